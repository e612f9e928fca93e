/*
 * Estimates the on-screen keyboard's rectangle from window layout changes. On each global layout
 * pass it measures the visible display frame of the activity's decor view and compares its height
 * with the previous pass. A shrink or growth of more than the threshold counts as the keyboard
 * opening or closing, and the rectangle returned by getVirtualKeyboardArea is updated in place.
 */
package com.selrarix.gameframework;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

class VirtualKeyboardHandler implements ViewTreeObserver.OnGlobalLayoutListener
{
    // +--------------------------------------------------------------------------------------------------------------------+
    // | MEMBERS

    private static final int            MIN_KEYBOARD_HEIGHT_IN_PX   = 150;

    private GameActivity                m_activity = null;
    private final  Rect                 m_windowVisibleDisplayFrame = new Rect();
    private        int                  m_lastVisibleDecorViewHeight = 0;
    /**
     * Returned by reference, so callers read the values written by later layout passes.
     */
    private        Rect                 m_virtualKeyboardArea = new Rect();

    // +--------------------------------------------------------------------------------------------------------------------+
    // | INTERFACE

    public VirtualKeyboardHandler(GameActivity activity)
    {
        m_activity = activity;
    }

    public Rect getVirtualKeyboardArea() { return m_virtualKeyboardArea; }

    @Override
    public void onGlobalLayout()
    {
        final View decorView = m_activity.getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(m_windowVisibleDisplayFrame);
        final int visibleDecorViewHeight = m_windowVisibleDisplayFrame.height();
        m_virtualKeyboardArea.left = m_windowVisibleDisplayFrame.left;
        m_virtualKeyboardArea.right = m_windowVisibleDisplayFrame.right;
        m_virtualKeyboardArea.bottom = decorView.getHeight();
        // The first pass only records a baseline height. Example: a previous height of 1920 px
        // dropping to 1100 px exceeds 1100 + 150, so it counts as opening and top becomes the
        // visible frame's bottom. Changes within 150 px leave top unchanged.
        if (m_lastVisibleDecorViewHeight != 0)
        {
            if (m_lastVisibleDecorViewHeight > visibleDecorViewHeight + MIN_KEYBOARD_HEIGHT_IN_PX)
            {
                //Opened keyboard
                m_virtualKeyboardArea.top = m_windowVisibleDisplayFrame.bottom;
            }
            else if (m_lastVisibleDecorViewHeight + MIN_KEYBOARD_HEIGHT_IN_PX < visibleDecorViewHeight)
            {
                //Closed keyboard
                m_virtualKeyboardArea.top = decorView.getHeight();
            }
        }

        m_lastVisibleDecorViewHeight = visibleDecorViewHeight;
    }

}
