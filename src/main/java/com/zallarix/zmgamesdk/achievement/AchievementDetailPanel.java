/*
 * Dialog-style page that shows the hint view for one achievement inside a PopupContainer. The page
 * registers itself as the container's close listener, so closing the container finishes the page.
 * Destroying the page closes the container.
 */
package com.zallarix.zmgamesdk.achievement;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.account.view.AchievementHintView;
import com.zallarix.zmgamesdk.account.view.OnContainerCloseListener;
import com.zallarix.zmgamesdk.account.view.PopupContainer;
import com.zallarix.zmgamesdk.core.page.PageArgs;

public class AchievementDetailPanel extends PageArgs implements OnContainerCloseListener {
    private PopupContainer presenter = null;
    private String achievementId;
    private AchievementHintView request;

    /**
     * The id is stored on the new panel and used only once onCreate runs.
     */
    public static AchievementDetailPanel newInstance(String achievementId) {
        AchievementDetailPanel detailPanel = new AchievementDetailPanel();
        detailPanel.achievementId = achievementId;
        return detailPanel;
    }

    @Override
    protected void onCreate(@NonNull Activity activity) {
        super.onCreate(activity);
        request = AchievementHintView.newInstance(achievementId);
        // Passing this as the close listener routes onContainerClosed back here.
        presenter = PopupContainer.show(activity, request, this);

        setContentView(presenter.getRootView());

        // Called after the container's root becomes the content view, so the hint shows inside an
        // attached hierarchy.
        request.show();
    }

    @Override
    protected boolean isDialogStyle() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Assumes onCreate already ran. presenter is set only there, so destroying an uncreated
        // panel would hit a null here.
        presenter.close();
        presenter = null;
        super.onDestroy();
    }

    @Override
    public void onContainerClosed() {
        finish();
    }
}
