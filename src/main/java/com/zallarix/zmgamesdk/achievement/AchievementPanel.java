/*
 * Full-screen page that hosts the achievement list view inside a ViewContainer. It finishes when
 * the container reports it closed, and closes the container when the page is destroyed.
 */
package com.zallarix.zmgamesdk.achievement;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.account.view.AchievementView;
import com.zallarix.zmgamesdk.account.view.OnContainerCloseListener;
import com.zallarix.zmgamesdk.account.view.ViewContainer;
import com.zallarix.zmgamesdk.core.page.BaseActivityDelegate;

public class AchievementPanel extends BaseActivityDelegate implements OnContainerCloseListener {
    private ViewContainer presenter = null;

    public static AchievementPanel newInstance() {
        return new AchievementPanel();
    }

    @Override
    protected void onCreate(@NonNull Activity activity) {
        super.onCreate(activity);

        // Passing this as the close listener makes the container's close end the page.
        presenter = ViewContainer.open(activity, AchievementView.newInstance(), this);
        setContentView(presenter.getRootView());
    }

    @Override
    protected boolean isDialogStyle() {
        // False selects the full-page form, while AchievementDetailPanel returns true.
        return false;
    }

    @Override
    protected void onDestroy() {
        this.presenter.close();
        this.presenter = null;
        super.onDestroy();
    }

    @Override
    public void onContainerClosed() {
        finish();
    }
}
