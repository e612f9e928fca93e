/*
 * Shows a wait dialog over the given activity and schedules dismiss to run five seconds later.
 * Calling dismiss earlier closes the dialog sooner.
 */
package com.zallarix.zmgamesdk.faq;

import android.app.Activity;

import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.widget.dialog.WaitDialog;

public class FaqLoadingHelper
{
    private MessageHandler timer;
    private WaitDialog dialog;
    private Activity activity;

    public FaqLoadingHelper(Activity activity)
    {
        this.activity = activity;
        this.timer = new MessageHandler();
    }

    public void show()
    {
        if(dialog == null)
            dialog = new WaitDialog(activity);
        // A dialog that is already showing is left alone, so repeated calls don't post extra
        // timeouts.
        if(!dialog.isShowing()){
            dialog.showWithMode(0);
            timer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            },5 * 1000);
        }
    }

    public void dismiss()
    {
        // Clears the timer's callbacks before closing, so the scheduled dismiss is dropped along
        // with the dialog.
        timer.removeCallbacks();
        if(dialog != null){
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            // Dropping the reference makes the next show build a fresh dialog.
            dialog = null;
        }
    }

}
