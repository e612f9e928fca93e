package com.selrarix.base;

/**
 * A queue of work for the thread that talks to native code; GameThread runs each callback between
 * two updates.
 */
public interface INativeCallback
{
    public void queueCallback(Runnable callback);
}
