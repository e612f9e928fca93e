/*
 * Passes a keyboard-closed event to native code by queuing a call to nativeOnKeyboardClosed on an
 * INativeCallback, so the native call runs on whichever thread drains that queue, such as
 * GameThread's loop.
 */
package com.selrarix.gameframework;

import com.selrarix.base.INativeCallback;

class TextInputNative
{
    private INativeCallback m_nativeCallbacks;

    TextInputNative(INativeCallback nativeCallbacks)
    {
        m_nativeCallbacks = nativeCallbacks;
    }

    public void onKeyboardClosed()
    {
        m_nativeCallbacks.queueCallback(new Runnable()
        {
            @Override
            public void run()
            {
                nativeOnKeyboardClosed();
            }
        });
    }

    private static native void nativeOnKeyboardClosed();
}
