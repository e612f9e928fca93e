/*
 * Declares hooks that match Activity lifecycle, key, touch, activity-result and permission-result
 * events, so another object can receive these events from an activity; the key and touch methods
 * return a boolean like their Activity counterparts.
 */
package com.selrarix.base;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

public interface IActivityResultListener
{
    public void onDestroy();
    public boolean onKeyDown(int keyCode, KeyEvent event);
    public void onPause();
    public void onResume();
    public void onStart();
    public void onStop();
    public void onActivityResult(int requestCode, int resultCode, Intent data);
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    public boolean dispatchTouchEvent(MotionEvent ev);
}
