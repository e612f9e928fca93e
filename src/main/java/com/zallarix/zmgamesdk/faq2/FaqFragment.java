/*
 * Shows a ForumView page for a URL inside the SDK page system. newInstance stores the URL.
 * onCreate inflates view_faq and builds a centred, touch-absorbing RelativeLayout covering 90% of
 * the screen, and ForumView creates its view inside that layout. A back action from the forum
 * removes the layout and calls onContainerClosed, which stops the session, shows the buy float
 * menu and finishes the page. setUrl must run before onCreate, because the ForumView is
 * constructed with the URL during setup.
 */
package com.zallarix.zmgamesdk.faq2;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.account.view.OnContainerCloseListener;
import com.zallarix.zmgamesdk.account.view.ViewContainer;
import com.zallarix.zmgamesdk.core.misc.SdkSessionManager;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.page.PageArgs;
import com.zallarix.zmgamesdk.widget.floatmenu.FloatMenuManager;
import com.renletra.misc.BackListener;
import com.renletra.view.ForumView;

public class FaqFragment extends PageArgs implements OnContainerCloseListener {
    /**
     * Defaults to an empty string, so a page created without setUrl hands ForumView "".
     */
    private String url = "";
    private ViewContainer listener = null;
    private ViewGroup rootView;
    private ForumView forumView;
    private RelativeLayout container;

    public static FaqFragment newInstance(String url) {
        FaqFragment faqFragment = new FaqFragment();
        faqFragment.setUrl(url);
        return faqFragment;
    }

    @Override
    protected void onCreate(@NonNull Activity activity) {
        super.onCreate(activity);


        rootView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.view_faq, null);
        setContentView(rootView);
        setupForumView();

    }

    /**
     * Builds the ForumView and its holder, and must run after rootView is inflated because it
     * reads resources and measurements from it.
     */
    private void setupForumView() {
        container = new RelativeLayout(getHost().getActivity());
        forumView = new ForumView(url);
        float radius = rootView.getResources().getDimension(R.dimen.sdk_web_activity_round_radiu); //圆角半径

        DisplayMetrics dm = rootView.getResources().getDisplayMetrics(); //屏幕参数
        // For example, a 1080x1920 screen gives a 972x1728 holder.
        int width = (int) (dm.widthPixels * 0.9); //区域宽度
        int height = (int) (dm.heightPixels * 0.90); //区域高度

        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(width, height);
        fParams.gravity = Gravity.CENTER;
        // Returning true consumes every touch on the holder, so taps inside it never fall through
        // to views underneath.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 拦截点击事件
                return true;
            }
        });

        //树立一个容器处于界面中央
        ViewParent parent = container.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(container);
        }
        // The FrameLayout params with CENTER gravity only centre the holder if rootView lays out
        // its children as a FrameLayout.
        rootView.addView(container, fParams);

        //初始化并添加webView框
        forumView.createView(getHost().getActivity(), container, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());

        // Applied after createView, once ForumView has built its view inside the holder.
        forumView.setCornerRadius(radius);

        //返回时移除容器并关闭页面
        forumView.setBackListener(new BackListener() {
            @Override
            public void onBack() {
                // Removes the holder before closing, so the forum view is detached from rootView
                // ahead of finish.
                rootView.removeView(container);
                onContainerClosed();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("ZMGameSDK onActivityResult");
        // Results are forwarded only after setup has created forumView; earlier results are
        // dropped.
        if (forumView != null) forumView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        Logger.debug("ZMGameSDK onBackKeyDown");
        // Returns false before forumView exists; otherwise ForumView decides whether it consumed
        // the back press.
        return forumView != null && forumView.onBackPressed();
    }


    @Override
    public void onContainerClosed() {
        // Stops the session and restores the buy float menu before finishing.
        SdkSessionManager.getInstance().onStop();
        FloatMenuManager.getInstance().showBuyMenu();
        finish();
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
