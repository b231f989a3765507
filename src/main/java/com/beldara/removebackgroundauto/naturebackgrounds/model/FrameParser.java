/*
 * Turns frame json text into FrameData objects, converting each frame's block1 and block2 into an
 * Ellipse and a matching integer square Rect around it. Parsing is lenient: a missing key leaves a
 * zero default, and an error stops the loop while keeping the frames already built.
 */
package com.beldara.removebackgroundauto.naturebackgrounds.model;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrameParser {

    /**
     * Values are read with getString and then Float.parseFloat, so both plain numbers and quoted
     * strings such as "12.5" are accepted. A missing key leaves that field at 0.
     */
    private static Ellipse parseEllipse(JSONObject obj) throws JSONException {
        Ellipse ellipse = new Ellipse();
        if (obj.has("cx")) {
            ellipse.setCx(Float.parseFloat(obj.getString("cx")));
        }
        if (obj.has("cy")) {
            ellipse.setCy(Float.parseFloat(obj.getString("cy")));
        }
        if (obj.has("r")) {
            ellipse.setR(Float.parseFloat(obj.getString("r")));
        }
        if (obj.has("rx")) {
            ellipse.setRx(Float.parseFloat(obj.getString("rx")));
        }
        return ellipse;
    }

    public static List<FrameData> parseFrames(String json) {
        List<FrameData> frameDatas = new ArrayList<>();
        try {
            // Only the text from the first "{" to the last "}" is parsed, so a wrapper such as
            // cb({...}); is stripped off. Text with no braces makes substring throw, which yields
            // an empty list.
            JSONObject obj = new JSONObject(json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1));
            if (obj.has("frames")) {
                JSONArray array = obj.getJSONArray("frames");
                for (int i = 0; i < array.length(); i++) {
                    ArrayList<Ellipse> ellipses = new ArrayList<>();
                    ArrayList<Rect> rects = new ArrayList<>();
                    FrameData data = new FrameData();
                    JSONObject frameObject = array.getJSONObject(i);
                    if (frameObject.has("frame_id")) {
                        data.setFrameId(frameObject.getString("frame_id"));
                    }
                    if (frameObject.has("base_width")) {
                        data.setBaseWidth(Integer.parseInt(frameObject.getString("base_width")));
                    }
                    if (frameObject.has("base_height")) {
                        data.setBaseHeight(Integer.parseInt(frameObject.getString("base_height")));
                    }

                    // Only block1 and block2 are read, so each frame has at most two shapes.
                    // Adding to both lists in the same step keeps circle i and rect i from the
                    // same block.
                    if (frameObject.has("block1")) {
                        JSONObject block1 = frameObject.getJSONObject("block1");
                        ellipses.add(parseEllipse(block1));
                        rects.add(parseRect(block1));
                    }
                    if (frameObject.has("block2")) {
                        JSONObject block2 = frameObject.getJSONObject("block2");
                        ellipses.add(parseEllipse(block2));
                        rects.add(parseRect(block2));
                    }

                    data.setRects(rects);
                    data.setCircles(ellipses);
                    // A frame is added only after both of its blocks parse, so a failure partway
                    // through drops that frame and every frame after it.
                    frameDatas.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return frameDatas;
    }

    /**
     * Builds a square with half-side r + rx around the centre after truncating each value to int.
     * For example, cx 100.7, cy 50, r 20 and rx 5 give left 75, top 25, right 125 and bottom 75.
     */
    private static Rect parseRect(JSONObject obj) throws JSONException {
        int cx = 0, cy = 0, r = 0, rx = 0;
        if (obj.has("cx")) {
            cx = (int) Float.parseFloat(obj.getString("cx"));
        }
        if (obj.has("cy")) {
            cy = (int) Float.parseFloat(obj.getString("cy"));
        }
        if (obj.has("r")) {
            r = (int) Float.parseFloat(obj.getString("r"));
        }
        if (obj.has("rx")) {
            rx = (int) Float.parseFloat(obj.getString("rx"));
        }
        return new Rect(cx - (r + rx), cy - (r + rx), cx + (r + rx),
                cy + (r + rx));
    }
}
