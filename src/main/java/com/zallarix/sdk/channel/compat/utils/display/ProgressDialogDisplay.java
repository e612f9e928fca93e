/*
 * Shows a ProgressDialog on the main thread while callers may be on any thread. show first closes
 * whatever is pending or visible, then posts a new task and records it in showTask. When the task
 * runs it takes this object's lock and builds the dialog only if it is still the current showTask,
 * so a later show or a dismiss turns it into a no-op. dismiss removes the queued task and closes
 * any open dialog.
 */
package com.zallarix.sdk.channel.compat.utils.display;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;

import com.zallarix.sdk.channel.compat.utils.MainThreadUtil;

public class ProgressDialogDisplay implements DisplayDevice
{
    private Application application = null;
    private ProgressDialog progressDialog = null;
    private Runnable showTask = null;

    @Override
    public void attach(Activity activity)
    {
        application = activity.getApplication();
    }

    @Override
    public synchronized void show(Activity activity, final String message)
    {
        dismiss();

        final Activity owner = activity;
        showTask = new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (ProgressDialogDisplay.this)
                {
                    // Catches a task that had already left the main-thread queue when dismiss or a
                    // newer show tried to remove it.
                    if (showTask != this)
                    {
                        return;
                    }
                    progressDialog = new ProgressDialog(owner);
                    showMessage(message);
                }
            }
        };
        // The dialog is built and shown on the main thread.
        MainThreadUtil.post(showTask);
    }

    /**
     * A null message leaves the dialog's default text; must only be called after progressDialog
     * has been created.
     */
    private synchronized void showMessage(String message)
    {
        if (message != null)
        {
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    @Override
    public synchronized void dismiss()
    {
        if (showTask != null)
        {
            MainThreadUtil.remove(showTask);
            showTask = null;
        }

        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
