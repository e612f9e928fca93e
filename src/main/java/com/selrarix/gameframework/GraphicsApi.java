package com.selrarix.gameframework;

/**
 * The graphics API that native code is asked to use; DontCare leaves the choice to it.
 */
public enum GraphicsApi
{
	DontCare
}
