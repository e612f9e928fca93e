package com.selrarix.input;

import android.annotation.TargetApi;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;
import java.util.ListIterator;

/**
 * Keeps up to four gamepads in fixed slots and forwards their axes and buttons to the native input
 * system.
 */
public final class GamepadSystem implements InputManager.InputDeviceListener
{
    // +-------------------------------------------------------------------------------------------------------------------+
    // | MEMBERS

    static final int                             GAMEPAD_COUNT     = 4;
    //Minimum value for axis to be recorded as input.
    //Normalized value of [-1.0 to 1.0]. Below this threshold we set the value to 0.0
    static final float                           DEADZONE_NORMALIZED = 0.1f;

    private long                                 m_nativeInputSystem = 0;
    private InputManager                         m_inputManager = null;
    /**
     * Key codes currently held long enough to repeat. A 0 marks a free slot, and when all 10 slots
     * are full new codes are not stored.
     */
    private int[]                                m_repeatedKeyCodes = new int[10];

    private Gamepad[]                            m_gamepads = new Gamepad[GAMEPAD_COUNT];


    // +-------------------------------------------------------------------------------------------------------------------+
    // | INTERFACE

    public GamepadSystem(InputManager inputManager)
    {
        m_inputManager = inputManager;
    }

    private Gamepad findGamepadForDeviceId(int deviceId)
    {
        //Find internal GamepadDevice for deviceId
        for (int i = 0; i < GAMEPAD_COUNT; ++i)
        {
            if (m_gamepads[i] == null)
                continue;

            if (m_gamepads[i].deviceId == deviceId)
                return m_gamepads[i];
        }
        return null;
    }

    public void initInputSystem(long nativeInputSystem)
    {
        // Must be set before the scan, because adding a device passes it to native code.
        m_nativeInputSystem = nativeInputSystem;
        //Scan for preexisting gamepads
        int[] devices = m_inputManager.getInputDeviceIds();
        for (int i = 0; i < devices.length; ++i)
        {
            int deviceId = devices[i];
            InputDevice dev = m_inputManager.getInputDevice(deviceId);

            //handle gamepads
            if (dev.getControllerNumber() != 0)
                onInputDeviceAdded(dev);
        }
    }

    public void shutdownInputSystem()
    {
        m_nativeInputSystem = 0;
    }

    public void setRumble( int deviceId, float amplitude)
    {
        Gamepad gamePad = findGamepadForDeviceId(deviceId);
        if(gamePad == null || gamePad.vibrator == null)
            return;

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && gamePad.vibrator.hasAmplitudeControl())
            setRumbleNew(gamePad, amplitude);
        else
            setRumbleOld(gamePad, amplitude);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void setRumbleNew(Gamepad gamePad, float amplitude)
    {
        // Example: 0.5 gives 127, and 1.2 gives 306, clamped to 255.
        int iAmplitude = (int)(255.f*amplitude);
        if(iAmplitude < 0) iAmplitude = 0;
        if(iAmplitude > 255) iAmplitude = 255;

        if(iAmplitude == 0)
        {
            gamePad.vibrator.cancel();
            return;
        }
        //Repeat a 1 millisecond step at the given amplitude until the next call
        VibrationEffect effect = VibrationEffect.createWaveform(new long[ ]{ 1 }, new int[]{ iAmplitude }, 0);
        gamePad.vibrator.vibrate(effect);
    }

    @SuppressWarnings("deprecation")
    private void setRumbleOld(Gamepad gamePad, float amplitude)
    {
        // Without amplitude control, only zero versus nonzero amplitude matters. The pattern is
        // off 0 ms, on 1 ms, repeated until the next call.
        if(amplitude == 0.0f)
            gamePad.vibrator.cancel();
        else
            gamePad.vibrator.vibrate(new long[]{ 0, 1 }, 0);
    }

    // +-------------------------------------------------------------------------------------------------------------------+
    // | MANAGE GAMEPADS

    // Plug in
    private void onInputDeviceAdded(InputDevice dev)
    {
        if (dev == null)
            return;

        int controllerNumber = dev.getControllerNumber();
        if (controllerNumber == 0)
            return;

        //Create new device
        Gamepad newDevice = new Gamepad(dev);

        //Store new device
        for (int i = 0; i < GAMEPAD_COUNT; ++i)
        {
            if (m_gamepads[i] == null)
            {
                m_gamepads[i] = newDevice;
                NativeGamepadSystem.gamepadAdded(m_nativeInputSystem, newDevice.deviceId, newDevice.uniqueDeviceId);
                break;
            }
        }
    }

    @Override
    public void onInputDeviceAdded(int deviceId)
    {
        InputDevice dev = InputDevice.getDevice(deviceId);
        onInputDeviceAdded(dev);
    }

    @Override
    public void onInputDeviceChanged(int deviceId)
    {
        //TODO: handle changed axisRanges ?
    }

    // Plug out
    @Override
    public void onInputDeviceRemoved(int deviceId)
    {
        for (int i = 0; i < GAMEPAD_COUNT; ++i)
        {
            //Remove the gamepad that was added with this deviceId
            if (m_gamepads[i] != null && m_gamepads[i].deviceId == deviceId) {
                NativeGamepadSystem.gamepadRemoved(m_nativeInputSystem, m_gamepads[i].uniqueDeviceId);
                m_gamepads[i] = null;
                return;
            }
        }
    }

    // +-------------------------------------------------------------------------------------------------------------------+
    // | GAMEPAD EVENT HANDLING

    public boolean onGenericMotion(MotionEvent event)
    {
        boolean processed = false;

        //We only focus on joystick based input
        int dataSource = event.getSource();
        int sourceMask = 0;
        sourceMask = sourceMask | InputDevice.SOURCE_JOYSTICK;

        // Every joystick source bit must be present.
        if ((dataSource & sourceMask) != sourceMask)
            return processed;

        int deviceId = event.getDeviceId();

        Gamepad gamePad = findGamepadForDeviceId(deviceId);
        if (gamePad == null)
            return false;

        //Read axis values into gamepad and keep the previous ones
        gamePad.updateAxis(event);

        //Iterate over all axis of the gamepad
        List<GamepadAxis> axes = gamePad.axis;
        for (ListIterator<GamepadAxis> iterator = axes.listIterator(); iterator.hasNext();)
        {
            GamepadAxis ax = iterator.next();

            //Apply change event to engine
            if (ax.calculateNormalizedUnsignedDelta() > 0.0f)
            {
                //axis value changed -> send to engine
                NativeGamepadSystem.handleAxisMovement(m_nativeInputSystem, gamePad.deviceId, ax.id, ax.value, ax.oldValue);
                processed = true;
            }
        }

        //Tests if digital pad is actually performed as motion event
        List<KeyEvent> androidEvents = gamePad.emulateDigitalPad(event);
        ListIterator<KeyEvent> it = androidEvents.listIterator();
        while (it.hasNext())
        {
            KeyEvent ev = it.next();
            //Process as usual events
            onKey(ev.getKeyCode(), ev);
            processed = true;
        }

        return processed;
    }

    public boolean onKey(int keyCode, KeyEvent event)
    {
        boolean processed = false;

        //We only focus on gamepad based keycodes
        int dataSource = event.getSource();
        int sourceMask = 0;
        sourceMask = sourceMask | InputDevice.SOURCE_GAMEPAD;

        if ((dataSource & sourceMask) != sourceMask)
            return processed;

        //get action type
        int actionKey = event.getAction();

        int flags = event.getFlags();

        if (actionKey == KeyEvent.ACTION_DOWN)
        {
            //Disable ASCII keyboard input events to be sent as repeated key event
            //So first check if this is repeated
            if (event.isLongPress()) {
                //Hold key is handled differently
                storeRepeatedKeyCode(keyCode);
            } else {
                if (isRepeatedKeyCode(keyCode)) {
                    //Discard
                } else {
                    Log.d("keen", "onKeyDown keyCode: " + keyCode + " .");
                    NativeGamepadSystem.handleButtonDown(m_nativeInputSystem, event.getDeviceId(), event.getKeyCode());
                    processed = true;
                }
            }
        }
        else if (actionKey == KeyEvent.ACTION_UP)
        {
            //Unset key from repeated flag
            Log.d("keen", "onKeyUp keyCode: " + keyCode + " .");
            // Release clears the repeat mark, so the next press is sent again.
            removeRepeatedKeyCode(keyCode);
            NativeGamepadSystem.handleButtonUp(m_nativeInputSystem, event.getDeviceId(), event.getKeyCode());
            processed = true;
        }

        return processed;
    }

    private void storeRepeatedKeyCode(int keyCode)
    {
        //store repeated keycode
        for (int i = 0; i < m_repeatedKeyCodes.length; ++i)
        {
            if (m_repeatedKeyCodes[i] == 0)
            {
                m_repeatedKeyCodes[i] = keyCode;
                break;
            }
        }
    }

    private boolean isRepeatedKeyCode(int keyCode)
    {
        for (int i = 0; i < m_repeatedKeyCodes.length; ++i)
        {
            if (m_repeatedKeyCodes[i] == keyCode)
                return true;
        }
        return false;
    }

    private void removeRepeatedKeyCode(int keyCode)
    {
        for (int i = 0; i < m_repeatedKeyCodes.length; ++i)
        {
            if (m_repeatedKeyCodes[i] == keyCode)
            {
                m_repeatedKeyCodes[i] = 0;
                break;
            }
        }
    }
}
