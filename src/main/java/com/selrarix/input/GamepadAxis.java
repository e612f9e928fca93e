/*
 * Holds one axis's id, reported range, and current and previous values. Both helpers scale by half
 * the range, so a range of 2.0 divides by 1.0.
 */
package com.selrarix.input;

import android.view.MotionEvent;

final class GamepadAxis
{
    public int id;
    public float value;
    public float oldValue;
    public float range;
    public boolean negate;

    // +--------------------------------------------------------------------------------------------------------------------+
    // | INTERFACE

    public GamepadAxis(int id, float range)
    {
        this.id = id;
        value = 0.0f; oldValue = 0.0f;
        this.range = range;
        negate = false;
    }

    public float calculateNormalizedUnsignedDelta()
    {
        float delta = value - oldValue;
        // Example: range 2.0, old value 0.5 and new value -0.3 gives |-0.8 / 1.0| = 0.8.
        return Math.abs(delta / (range * 0.5f));
    }

    public float readNormalizedValue(MotionEvent event)
    {
        float rawValue = event.getAxisValue(id) * (negate ? -1.0f : 1.0f);
        return rawValue / (range * 0.5f);
    }
}
