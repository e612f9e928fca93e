/*
 * Confirmation dialog view asking whether to rename to a given name, with cancel and confirm
 * buttons. Each button first asks the hosting container to close and then calls the matching
 * listener passed to the constructor, if one was given.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

/**
 * show change name dialog
 */
public class RenameCheckView extends BaseView {

    private static final int layoutId = R.layout.widget_acct_rename_check;

    private View.OnClickListener cancelListener = null;

    private View.OnClickListener confirmListener = null;

    private String newName = null;

    private TextView cancelTextView = null;

    private TextView confirmTextView = null;

    /**
     * Either listener may be null; that button then only closes the container.
     */
    public RenameCheckView(String newName, View.OnClickListener cancelListener, View.OnClickListener confirmListener) {
        super(layoutId);
        this.newName = newName;
        this.cancelListener = cancelListener;
        this.confirmListener = confirmListener;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        super.createView(inflater, container);

        cancelTextView = (TextView) findViewById(R.id.cancelTv);
        confirmTextView = (TextView) findViewById(R.id.confirmTv);
        TextView hintTextView = (TextView) findViewById(R.id.hintTv);

        bindClickListeners();
        // Prompt text is the string resource, a line break, the new name styled in the cyanblue
        // color through clickableText, then a question mark.
        hintTextView.setText(JsonBuilder.concat(new CharSequence[]{getString(R.string.sure_about_modifying_name_to_be),
                "\n", JsonBuilder.clickableText(newName, getColor(R.color.cyanblue), false, null), "?"}));

        return getView();
    }

    private void bindClickListeners() {
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("renameCView, cancel click");
                // The host is asked to close before the listener runs, so any UI the listener
                // opens comes after this container's close request.
                getHost().close();
                if(cancelListener != null)
                    cancelListener.onClick(v);
            }
        });
        confirmTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.info("renameCView, confirm click");
                getHost().close();
                if(confirmListener != null)
                    confirmListener.onClick(v);
            }
        });
    }
}
