/*
 * Shows a short notice for one achievement key. createView fills the name, description and icon
 * from the achievement map and wires a tap on the box. show() slides the box in from above and has
 * the shared MessageHandler close the view after 5000 ms. A tap opens the achievement panel
 * through the SDK, closes this view and clears that pending close. show() must run after
 * createView, because createView is where achieveLayout is bound.
 */
package com.zallarix.zmgamesdk.account.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.achievement.Achievement;
import com.zallarix.zmgamesdk.achievement.AchievementManager;
import com.zallarix.zmgamesdk.achievement.AchievementPanel;
import com.zallarix.zmgamesdk.core.misc.ImageLoader;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

/**
 * 成就提醒界面
 */
public class AchievementHintView extends BaseView {
    private static final int layoutId = R.layout.view_achievement_hint;

    /**
     * Looked up in AchievementManager.achievementMap when the view is created. If no entry
     * matches, the name, description and icon keep what the layout gives them.
     */
    private final String achieveKey; // 成就ID

    /**
     * Created in the constructor, so it exists before createView or show() use it. It holds the
     * delayed close that scheduleHide posts.
     */
    private MessageHandler timer; // 定时器
    private ImageView iconImage; // 成就图标
    private TextView nameText; // 成就名称
    private TextView destText; // 成就介绍
    private View achieveLayout;

    public static AchievementHintView newInstance(String achieveKey) {
        return new AchievementHintView(achieveKey);
    }

    private AchievementHintView(String key) {
        super(layoutId);
        this.achieveKey = key;
        timer = new MessageHandler();
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup group) {
        super.createView(inflater, group);

        // 绑定
        iconImage = (ImageView) this.findViewById(R.id.iv_achieve_hint_icon);
        nameText = (TextView) this.findViewById(R.id.tx_achieve_name);
        destText = (TextView) this.findViewById(R.id.tx_achieve_dest);
        // Runs after the icon and text views are bound, because loadAchievement writes into them.
        loadAchievement(group.getContext()); // 根据成就ID加载成就信息
        achieveLayout = this.findViewById(R.id.rl_achieve);
        achieveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("achHintView, achieve click");

                // 显示成就浮窗
                ZMGameSDK.defaultSDK().switchTo(AchievementPanel.newInstance());
                getHost().closeView(AchievementHintView.this);
                // Clearing the timer keeps the delayed close from calling closeView a second time
                // for a view the tap has already closed.
                timer.removeCallbacks();
            }
        });

        return this.getView();
    }

    /**
     * 根据成就ID加载成就信息
     */
    private void loadAchievement(Context context) {
        Achievement achieve = AchievementManager.achievementMap.get(achieveKey);
        if (achieve != null) {
            nameText.setText(achieve.getName());
            destText.setText(achieve.getDescription());
            Logger.debug("AchievementHintView icon url =" + achieve.getImageUrl());
            RequestManager requestManager = ImageLoader.getRequestManager();
            // The loader can be null. In that case the texts are still set and only the icon is
            // left as the layout has it.
            if (null != requestManager) {
                requestManager.load(achieve.getImageUrl()).into(iconImage);
            }
        }
    }

    /**
     * 显示成就提醒界面
     */
    public void show() {
        // 成就浮窗展开动画
        achieveLayout.setVisibility(View.VISIBLE);
        // The box starts 500 px above its resting place (translationY -500) and moves to 0 over
        // 300 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(achieveLayout, "translationY",-500f, 0);
        anim.setDuration(300);
        anim.start();

        // 定时消失
        scheduleHide();
    }

    /**
     * 定时隐藏
     */
    private void scheduleHide(){
        // Clears any close posted earlier, so calling show() again leaves one close, due 5000 ms
        // after the latest call.
        timer.removeCallbacks();
        timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                getHost().closeView(AchievementHintView.this);
            }
        }, 5000);
    }

}
