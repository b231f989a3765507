package com.beldara.removebackgroundauto.imaging;

import com.beldara.removebackgroundauto.paths.TimedLabel;

import java.util.Comparator;

/**
 * Orders files newest first by the modification time stored in each TimedLabel.
 */
public class FileDateComparator implements Comparator<TimedLabel> {

    @Override
    public int compare(TimedLabel lhs, TimedLabel rhs) {
        // Long.compare with swapped arguments gives newest first, and there is no overflow from
        // subtracting times.
        return Long.compare(rhs.getTimestamp(), lhs.getTimestamp());
    }
}
