/*
 * Checks ImageSizeCalculator's sample-size, scale and target-size rules on fixed sizes: a
 * 4000×3000 landscape source against a 500×500 square target, swapped sizes for enlargement, and a
 * few edge cases. Each assertion is a worked case of the rule its test names.
 */
package com.beldara.removebackgroundauto;

import static org.junit.Assert.assertEquals;

import com.lanvitec.loader.utils.ImageSizeCalculator;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sizing rules ImageSizeCalculator's comments state, through UIL's size types. */
@RunWith(RobolectricTestRunner.class)
public class ImageSizeCalculatorTest {

    private final ImageSize src = new ImageSize(4000, 3000);
    private final ImageSize target = new ImageSize(500, 500);

    @Test
    public void sampleSizeByScaleType() {
        // With power-of-two sampling both scale types expect 4 here, not the plain ratios checked
        // below.
        assertEquals(4, ImageSizeCalculator.computeSampleSize(src, target, ViewScaleType.FIT_INSIDE, true));
        assertEquals(4, ImageSizeCalculator.computeSampleSize(src, target, ViewScaleType.CROP, true));
        // Without power-of-two sampling FIT_INSIDE follows the larger ratio, 4000/500 = 8, while
        // CROP follows the smaller, 3000/500 = 6.
        assertEquals(8, ImageSizeCalculator.computeSampleSize(src, target, ViewScaleType.FIT_INSIDE, false));
        assertEquals(6, ImageSizeCalculator.computeSampleSize(src, target, ViewScaleType.CROP, false));
        // A target larger than the source still samples at 1.
        assertEquals(1, ImageSizeCalculator.computeSampleSize(target, src, ViewScaleType.CROP, false));
        // The 2048 cap raises the sample: 10000 wide at 4 is 2500, so it doubles to 8.
        assertEquals(8, ImageSizeCalculator.computeSampleSize(new ImageSize(10000, 100), new ImageSize(2500, 100), ViewScaleType.FIT_INSIDE, true));
    }

    @Test
    public void maxSampleSizeRoundsUp() {
        // 5000 over the 2048 cap is about 2.44, which rounds up to 3.
        assertEquals(3, ImageSizeCalculator.getMaxSampleSize(new ImageSize(5000, 100)));
    }

    @Test
    public void scaleFitsInsideOrCrops() {
        // FIT_INSIDE takes the smaller scale: 500/4000 = 0.125, so the 3000 side ends at 375.
        assertEquals(0.125f, ImageSizeCalculator.computeScale(src, target, ViewScaleType.FIT_INSIDE, false), 1e-6);
        // CROP fills the square, so the 3000 side becomes 500 and the width 4000·500/3000 ≈ 666;
        // the scale is about 0.1665, checked to within 1e-3.
        assertEquals(666f / 4000, ImageSizeCalculator.computeScale(src, target, ViewScaleType.CROP, false), 1e-3);
        // Without power-of-two sampling an enlargement is never returned.
        assertEquals(1f, ImageSizeCalculator.computeScale(target, src, ViewScaleType.FIT_INSIDE, false), 1e-6);
    }

    @Test
    public void nonPositiveTargetSideFallsBackToDefault() {
        // The aware reports width 0 and height 300; only the non-positive width takes the
        // default's 800, and the height 300 is kept.
        ImageSize size = ImageSizeCalculator.resolveTargetSize(new NonViewAware(new ImageSize(0, 300), ViewScaleType.CROP), new ImageSize(800, 600));
        assertEquals(800, size.getWidth());
        assertEquals(300, size.getHeight());
    }
}
