package com.selrarix.input;

/**
 * Implemented in native code. Each call takes the input system handle given to
 * GamepadSystem.initInputSystem.
 */
class NativeGamepadSystem
{
    public static native void gamepadAdded(long nativeInputSystem, int deviceId, long uniqueDeviceId);
    public static native void gamepadRemoved(long nativeInputSystem, long uniqueDeviceId);
    public static native void handleAxisMovement(long nativeInputSystem, int deviceId, int axisId, float value, float oldValue);
    public static native void handleButtonDown(long nativeInputSystem, int deviceId, int keyCode);
    public static native void handleButtonUp(long nativeInputSystem, int deviceId, int keyCode);
}
