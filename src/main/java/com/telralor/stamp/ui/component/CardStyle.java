/*
 * A mutable value holder for a card's look: an integer type code and a float corner radius,
 * elevation and alpha, each readable and replaceable through a getter and setter pair.
 */
package com.telralor.stamp.ui.component;

public class CardStyle {

    private int type;
    private float radius, elevation, alpha;

    private boolean enabled;

    public CardStyle(int type, float radius, float elevation, float alpha) {
        this.type = type;
        this.radius = radius;
        this.elevation = elevation;
        this.alpha = alpha;

    }

    /**
     * Sets the enabled flag and returns this same instance, so the call can be chained straight
     * after the constructor.
     */
    public CardStyle enable() {
        enabled = true;
        return this;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getElevation() {
        return elevation;
    }

    public void setElevation(float elevation) {
        this.elevation = elevation;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
