/*
 * Waiting dialog inflated from layout_lobby_wait, with a hint line, a feedback link and a close
 * button. The constructor wires the views once. After that, setMessage and setHint only change the
 * hint text and its visibility.
 */
package com.zallarix.zmgamesdk.lobby.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.widget.dialog.BaseDialog;

public class WaitDialog extends BaseDialog {
    private TextView feedbackTv = null;
    private ImageView closeIv = null;
    private TextView hintTv = null;

    public WaitDialog(Activity activity) {
        super(activity, true, true);

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_lobby_wait, null);
        feedbackTv = (TextView) view.findViewById(R.id.tvFeedback);
        closeIv = (ImageView) view.findViewById(R.id.ivClose);
        hintTv = (TextView) view.findViewById(R.id.tv_hint);
        setContentView(view);

        // Tapping feedback only shows a toast; it does not close the dialog.
        feedbackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.show(R.string.zm_sdk_feedback_question_response_hint);
            }
        });
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void setMessage(int strId) {
        // A message given as a resource always makes the hint visible.
        hintTv.setVisibility(View.VISIBLE);
        hintTv.setText(strId);
    }
    public void setHint(String info) {
        // A null hint hides the line; any other string, even an empty one, shows it.
        hintTv.setVisibility(info == null ? View.GONE : View.VISIBLE);
        hintTv.setText(info);
    }
}
