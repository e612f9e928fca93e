/*
 * Puts a share page's own content layout inside a shared frame that has a close button. Closing
 * runs onClose, which closes the host when there is one, and then shows the float menu's buy menu
 * again.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.widget.floatmenu.FloatMenuManager;

/**
 * Base view for share pages (close button, content)
 *
 */
public class ShareBaseView extends BaseView {

    /**
     * layout id.
     */
    private static final int layoutId = R.layout.sdk_view_share_base_view;

    /**
     * 0 means no content layout is inflated into the container.
     */
    private int contentLayoutId = 0;
    private View closeView = null;

    ShareBaseView(@LayoutRes int contentLayoutId) {
        super(layoutId);
        this.contentLayoutId = contentLayoutId;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {

        super.createView(inflater, parent);

        closeView = findViewById(R.id.closeBtn);


        if (contentLayoutId != 0) {
            RelativeLayout contentLayout = findViewById(R.id.containerLayout);
            // Content is inflated before the subclass's createView continues, so subclasses can
            // find its views right after calling super.
            inflater.inflate(contentLayoutId, contentLayout);
        }

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClose runs first and the buy menu is shown afterwards, so subclasses that
                // override onClose still bring the menu back.
                onClose();
                // 关闭后重新显示浮动菜单
                FloatMenuManager.getInstance().showBuyMenu();
            }
        });


        return getView();
    }

    protected void onClose() {
        // With no host nothing is closed, but the click handler still shows the buy menu.
        if (getHost() != null) {
            getHost().close();
        }

    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void onShow() {
        super.onShow();
    }
}
