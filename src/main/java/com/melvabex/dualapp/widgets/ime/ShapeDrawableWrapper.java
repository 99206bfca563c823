/*
 * Holds a ShapeDrawable with x and y offsets that callers set and read, and passes size changes to
 * the drawable's shape. resize and the size getters need the drawable to have a shape: getShape()
 * returns null without one and the call throws.
 */
package com.melvabex.dualapp.widgets.ime;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

public class ShapeDrawableWrapper {

    private float offsetX = 0;
    private float offsetY = 0;
    private float scale = 1.0f;

    private ShapeDrawable shapeDrawable;

    private Paint paint;

    public ShapeDrawableWrapper(ShapeDrawable shapeDrawable) {
        this.shapeDrawable = shapeDrawable;
    }


    public float getOffsetX() {
        return offsetX;
    }


    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }


    public void resize(float width, float height) {
        // Changes the shape object itself, so getWidth and getHeight return these values from then
        // on.
        shapeDrawable.getShape().resize(width, height);
    }


    public void setPaint(Paint paint) {
        this.paint = paint;
    }


    public float getOffsetY() {
        return offsetY;
    }


    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public ShapeDrawable getShapeDrawable() {
        return shapeDrawable;
    }

    /**
     * Reads from the shape, so the value reflects the last resize call.
     */
    public float getWidth() {
        return shapeDrawable.getShape().getWidth();
    }

    /**
     * Same source as getWidth, so it also follows the last resize of the shape.
     */
    public float getHeight() {
        return shapeDrawable.getShape().getHeight();
    }

}
