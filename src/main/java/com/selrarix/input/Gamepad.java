/*
 * Wraps one Android input device as a gamepad. The constructor records its ids and vibrator and
 * sorts its motion ranges into analog axes and the two hat axes. Each motion event is fed to
 * updateAxis, which stores previous and dead-zone-corrected current values per analog axis, and to
 * emulateDigitalPad, which turns hat changes into synthetic dpad key events. Both keep per-axis
 * state between calls, so each compares against the values left by the previous event passed in.
 */
package com.selrarix.input;

import android.os.Vibrator;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.zip.CRC32;

final class Gamepad
{
    public int deviceId;
    /**
     * CRC32 of the device descriptor, unlike deviceId, which is the per-session id used to match
     * incoming events.
     */
    public long uniqueDeviceId;
    public int controllerNumber;
    /**
     * Null when the device reports no vibrator.
     */
    public Vibrator vibrator;
    public List<GamepadAxis> axis;
    /**
     * True only when both hat axes exist; emulateDigitalPad returns an empty list otherwise.
     */
    public boolean emulateDigiPad;
    public GamepadAxis digiPadAxisX;
    public GamepadAxis digiPadAxisY;

    // +--------------------------------------------------------------------------------------------------------------------+
    // | INTERFACE

    public Gamepad(InputDevice inputDevice)
    {
        axis = new ArrayList<GamepadAxis>();
        controllerNumber = 0;
        deviceId = 0;
        uniqueDeviceId = 0;
        vibrator = null;
        emulateDigiPad = false;
        digiPadAxisX = null;
        digiPadAxisY = null;

        deviceId = inputDevice.getId();
        uniqueDeviceId = computeUniqueDeviceId(inputDevice.getDescriptor());
        controllerNumber = inputDevice.getControllerNumber();
        if (inputDevice.getVibrator().hasVibrator())
            vibrator = inputDevice.getVibrator();

        List<InputDevice.MotionRange> ranges = inputDevice.getMotionRanges();
        for (ListIterator<InputDevice.MotionRange> iterator = ranges.listIterator(); iterator.hasNext();)
        {
            InputDevice.MotionRange motionRange = iterator.next();
            int axisId = motionRange.getAxis();

            // Hat axes feed only the dpad emulation and never enter the analog axis list.
            if(axisId == MotionEvent.AXIS_HAT_X || axisId == MotionEvent.AXIS_HAT_Y)
            {
                //Handle separately
                if(axisId == MotionEvent.AXIS_HAT_X)
                    digiPadAxisX = new GamepadAxis(axisId, motionRange.getRange());
                else
                    digiPadAxisY = new GamepadAxis(axisId, motionRange.getRange());
            }
            else
            {
                //Handle as normal analog stick
                GamepadAxis gampadAxis = new GamepadAxis(axisId, motionRange.getRange());
                // Y and RZ are sign-flipped when read, so pushing those sticks up gives positive
                // values.
                gampadAxis.negate = (axisId == MotionEvent.AXIS_Y || axisId == MotionEvent.AXIS_RZ);
                axis.add(gampadAxis);
            }
        }

        //Enable digipad emulation if we have both digipad axis
        emulateDigiPad = (digiPadAxisX != null && digiPadAxisY != null);
    }

    private long computeUniqueDeviceId(String deviceDescriptor)
    {
        CRC32 crc = new CRC32();
        // getBytes uses the platform default charset; getValue returns the 32-bit checksum as a
        // non-negative long.
        crc.update(deviceDescriptor.getBytes());
        return crc.getValue();
    }

    public void updateAxis(MotionEvent event)
    {
        for (ListIterator<GamepadAxis> iterator1 = axis.listIterator(); iterator1.hasNext();)
        {
            GamepadAxis gamepadAxis = iterator1.next();
            float value = gamepadAxis.readNormalizedValue(event);

            // The previous value is kept so GamepadSystem can detect and send the change.
            gamepadAxis.oldValue = gamepadAxis.value;

            //remove dead zone
            if (Math.abs(value) > GamepadSystem.DEADZONE_NORMALIZED) {
                // Values past the dead zone are rescaled so the magnitude still spans 0 to 1.
                // Example with dead zone 0.1: 0.55 gives (0.55 - 0.1) / 0.9 = 0.5, -1.0 stays
                // -1.0, and 0.05 becomes 0.
                if (value < 0.0f)
                    gamepadAxis.value = (value + GamepadSystem.DEADZONE_NORMALIZED) / (1.0f - GamepadSystem.DEADZONE_NORMALIZED);
                else
                    gamepadAxis.value = (value - GamepadSystem.DEADZONE_NORMALIZED) / (1.0f - GamepadSystem.DEADZONE_NORMALIZED);
            }
            else
                gamepadAxis.value = 0.0f;
        }
    }

    public List<KeyEvent> emulateDigitalPad(MotionEvent event)
    {
        //Translates changes of the hat axes into dpad key events
        List<KeyEvent> androidEvents = new ArrayList<KeyEvent>();

        if (!emulateDigiPad)
            return androidEvents;

        //Handle x axis
        digiPadAxisX.oldValue = digiPadAxisX.value;
        // Hat values are read raw, not normalized; only their sign and whether they are zero
        // matter.
        digiPadAxisX.value = event.getAxisValue(digiPadAxisX.id);

        // A change from zero to nonzero emits a down event, and a change from nonzero to zero
        // emits an up event. Up events take their direction from the old value, so the released
        // key matches the pressed one; for example, -1 then 0 gives a left up. The events carry
        // the gamepad source bits so that GamepadSystem.onKey accepts them.
        if (digiPadAxisX.oldValue == 0.0f && digiPadAxisX.value != 0.0f) {
            //Button down
            if (digiPadAxisX.value > 0.0f) //Right
                androidEvents.add(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 0, 0, event.getDeviceId(), 0, 0, InputDevice.SOURCE_CLASS_BUTTON | InputDevice.SOURCE_GAMEPAD));
            else
                androidEvents.add(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0, 0, event.getDeviceId(),  0, 0, InputDevice.SOURCE_CLASS_BUTTON | InputDevice.SOURCE_GAMEPAD));
        }
        else if (digiPadAxisX.oldValue != 0.0f && digiPadAxisX.value == 0.0f)
        {
            //Button up
            if (digiPadAxisX.oldValue > 0.0f) //Right
                androidEvents.add(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT, 0, 0, event.getDeviceId(), 0, 0, InputDevice.SOURCE_CLASS_BUTTON | InputDevice.SOURCE_GAMEPAD));
            else
                androidEvents.add(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT, 0, 0, event.getDeviceId(), 0, 0, InputDevice.SOURCE_CLASS_BUTTON | InputDevice.SOURCE_GAMEPAD));
        }

        //Handle y axis
        digiPadAxisY.oldValue = digiPadAxisY.value;
        // The y hat follows the same rules, with positive values mapped to down and negative
        // values to up.
        digiPadAxisY.value = event.getAxisValue(digiPadAxisY.id);

        if (digiPadAxisY.oldValue == 0.0f && digiPadAxisY.value != 0.0f)
        {
            //Button down
            if (digiPadAxisY.value > 0.0f) //Down
                androidEvents.add(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, 0, 0, event.getDeviceId(), 0, 0, InputDevice.SOURCE_CLASS_BUTTON | InputDevice.SOURCE_GAMEPAD));
            else
                androidEvents.add(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 0, 0, event.getDeviceId(), 0, 0, InputDevice.SOURCE_CLASS_BUTTON | InputDevice.SOURCE_GAMEPAD));
        }
        else if (digiPadAxisY.oldValue != 0.0f && digiPadAxisY.value == 0.0f)
        {
            //Button up
            if (digiPadAxisY.oldValue > 0.0f) //Down
                androidEvents.add(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN, 0, 0, event.getDeviceId(), 0, 0, InputDevice.SOURCE_CLASS_BUTTON | InputDevice.SOURCE_GAMEPAD));
            else
                androidEvents.add(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP, 0, 0, event.getDeviceId(), 0, 0, InputDevice.SOURCE_CLASS_BUTTON | InputDevice.SOURCE_GAMEPAD));
        }
        // Holds at most one event per hat axis, x before y. It is empty when nothing crossed zero
        // or emulation is off.
        return androidEvents;
    }
}
