package com.zallarix.zmgamesdk.achievement;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.account.view.AchievementHintView;
import com.zallarix.zmgamesdk.account.view.OnContainerCloseListener;
import com.zallarix.zmgamesdk.account.view.PopupContainer;
import com.zallarix.zmgamesdk.core.panel.PageArgs;

/**
 * Full-screen panel showing the hint popup for one achievement. Create it with newInstance so the
 * id is set before onEnter.
 */
public class AchievementDetailPanel extends PageArgs implements OnContainerCloseListener {
    private PopupContainer presenter = null;
    private String achievementId;
    private AchievementHintView request;

    public static AchievementDetailPanel newInstance(String achievementId) {
        AchievementDetailPanel detailPanel = new AchievementDetailPanel();
        detailPanel.achievementId = achievementId;
        return detailPanel;
    }

    @Override
    protected void onEnter(@NonNull Activity activity) {
        super.onEnter(activity);
        request = AchievementHintView.newInstance(achievementId);
        presenter = PopupContainer.show(activity, request, this);

        setContentView(presenter.getRootView());

        // The popup is shown only after its root has become the content view.
        request.show();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void onExit() {
        presenter.close();
        presenter = null;
        super.onExit();
    }

    @Override
    public void onContainerClosed() {
        finishPanel();
    }
}
