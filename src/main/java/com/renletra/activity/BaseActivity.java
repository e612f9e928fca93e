package com.renletra.activity;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * Base of the album pages: the back key goes through onBackKey.
 */
public class BaseActivity extends Activity {

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && onBackKey()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @return whether the key was handled; a page that closes itself has handled it
     */
    protected boolean onBackKey() {
        return isFinishing();
    }

    protected void closePage() {
        finish();
    }
}
