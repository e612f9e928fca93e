/*
 * A dialog-style page that opens ArchiveDetectFragment in a ViewContainer and, one second later,
 * moves the container's root view into this page's own FrameLayout content. The page itself is
 * handed to the fragment as its arguments, which is where the fragment reads the archive key. When
 * the container closes, the page finishes.
 */
package com.zallarix.zmgamesdk.cloud.detect.page;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.zallarix.zmgamesdk.account.view.OnContainerCloseListener;
import com.zallarix.zmgamesdk.account.view.ViewContainer;
import com.zallarix.zmgamesdk.archive.ui2.ArchiveConfig;
import com.zallarix.zmgamesdk.cloud.detect.view.ArchiveDetectFragment;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.page.PageArgs;

/**
 * 拉取云存档的page
 *
 */

public class ArchiveDetectPage extends PageArgs implements OnContainerCloseListener {
    private String archiveKey;
    private ViewContainer presenter = null;
    private ViewGroup container = null;
    private MessageHandler handler;

    /**
     * The key is the SDK archive path. getArchiveKey returns it, and the fragment passes it to
     * startDetect as the archive key.
     */
    public static ArchiveDetectPage create() {
        ArchiveDetectPage page = new ArchiveDetectPage();
        page.archiveKey = ArchiveConfig.getArchivePathForSdk();
        return page;
    }

    public String getArchiveKey() {
        return archiveKey;
    }

    @Override
    protected boolean isDialogStyle() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Pending callbacks are dropped before presenter is cleared, because the delayed runnable
        // in onCreate reads presenter and would meet null after destroy.
        handler.removeCallbacks();
        presenter.close();
        presenter = null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(@NonNull Activity activity) {
        super.onCreate(activity);
        handler = new MessageHandler();
        // Passing this gives the fragment its page, so the cast to ArchiveDetectPage in the
        // fragment's create holds.
        presenter = ViewContainer.open(activity, ArchiveDetectFragment.create(this), this);
        container = new FrameLayout(activity);
        setContentView(container);
        // 延迟一秒后把视图挂到容器上
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewParent parent = presenter.getRootView().getParent();
                // Android refuses to add a view that still has a parent, so the root view is first
                // removed from whatever currently holds it.
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(presenter.getRootView());
                }
                container.addView(presenter.getRootView(), new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
            }
        }, 1000L);
    }

    @Override
    public void onContainerClosed() {
        finish();
    }
}
