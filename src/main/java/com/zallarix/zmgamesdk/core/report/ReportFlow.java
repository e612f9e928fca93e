/*
 * Activity delegate that hosts a report dialog. create and createWithType store the account name
 * and an optional type. onCreate opens a ViewContainer holding a ReportDialog and shows its root
 * view, and closing the container finishes the delegate.
 */
package com.zallarix.zmgamesdk.core.report;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.core.page.BaseActivityDelegate;
import com.zallarix.zmgamesdk.account.view.OnContainerCloseListener;
import com.zallarix.zmgamesdk.account.view.ViewContainer;

public class ReportFlow extends BaseActivityDelegate implements OnContainerCloseListener {
    private String accountName = null;
    /**
     * Stays 0 when built with create. onCreate treats 0 as no type, so createWithType with 0
     * behaves like create.
     */
    private byte type;
    private ViewContainer container = null;

    public static ReportFlow create(String accountName) {
        return new ReportFlow(accountName);
    }

    public static ReportFlow createWithType(String accountName, byte type) {
        return new ReportFlow(accountName, type);
    }

    private ReportFlow(String accountName) {
        this.accountName = accountName;
    }

    private ReportFlow(String accountName, byte type) {
        this.accountName = accountName;
        this.type = type;
    }

    @Override
    protected void onCreate(@NonNull Activity activity) {
        super.onCreate(activity);
        if (type != 0) {
            // Passing this as the close listener is what lets onContainerClosed end the flow.
            container = ViewContainer.open(activity, ReportDialog.newInstance(accountName, type), this);
        } else {
            container = ViewContainer.open(activity, ReportDialog.newInstance(accountName), this);
        }
        setContentView(container.getRootView());
    }

    @Override
    public void onContainerClosed() {
        finish();
    }
}
