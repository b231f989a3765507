/*
 * Holds the centre and radius values of one circular block read from frame json, filled in field
 * by field through setters.
 */
package com.beldara.removebackgroundauto.naturebackgrounds.model;

public class Ellipse {
    private float cx;
    private float cy;
    private float r;
    private float rx;

    public void setCx(float cx) {
        this.cx = cx;
    }

    public void setCy(float cy) {
        this.cy = cy;
    }

    public void setR(float r) {
        this.r = r;
    }

    public void setRx(float rx) {
        this.rx = rx;
    }
}
