/*
 * Shows a piracy warning whose right button counts down from 30 seconds and ends the app process
 * when the count runs out. The close icon and the download button also end the process; the
 * download button first tries to open downloadUrl in an external viewer. Only the left button
 * stops the countdown, opens the FAQ page and lets the PiracyWarningPage callback finish.
 * setHintMessage must be called before createView, since the text is copied into the view there,
 * while downloadUrl is read only on click.
 */
package com.zallarix.zmgamesdk.account.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.misc.PiracyWarningPage;

public class PirateHintView extends BaseView {
    public static final int layoutId = R.layout.sdk_pirate_hint_layout;
    private String downloadUrl;
    private String hintMessage;

    private ImageView iconClose;
    private TextView hintText;
    private TextView leftButton;
    private TextView rightButton;

    /**
     * Created in createView; the what field of each message holds the seconds left.
     */
    private Handler countDownHandler = null;
    private PiracyWarningPage callback;

    public PirateHintView(PiracyWarningPage callback) {
        super(layoutId);
        this.callback = callback;
    }

    public static PirateHintView create(PiracyWarningPage piracyWarningPage) {
        return new PirateHintView(piracyWarningPage);
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        super.createView(inflater, container);
        iconClose = (ImageView) findViewById(R.id.iv_close);
        hintText = (TextView) findViewById(R.id.tv_pirate_hint);
        leftButton = (TextView) findViewById(R.id.tv_left);
        rightButton = (TextView) findViewById(R.id.tv_right);

        countDownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The first message carries 30 and is posted at once. Each pass shows the count
                // and posts time - 1 one second later, so the label runs from 30 down to 1. The
                // message with 0 arrives about 30 s after the start, resets the label and kills
                // the process.
                int time = msg.what;
                //转换值为0或false，为true则表时已转0
                boolean flag = !(time > 0);
                if (!flag) {
                    rightButton.setText(String.format(getString(R.string.to_download_count_down), time));
                    countDownHandler.sendEmptyMessageDelayed(time - 1, 1000);
                } else {
                    rightButton.setText(getString(R.string.to_download));
                    DebugLog.Logger.debug("dys kill self");
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        };
        countDownHandler.sendEmptyMessageDelayed(30, 0);
        hintText.setText(hintMessage);

        iconClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.Logger.debug("dys close kill self");
                //强制关闭
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing all pending messages stops the countdown, so the process is not killed
                // on this path.
                countDownHandler.removeCallbacksAndMessages(null);
                ZMGameSDK.defaultSDK().getFAQMgr().openFaqUrl();
                callback.finish();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转，到下载页
                if (!TextUtils.isEmpty(downloadUrl)) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(downloadUrl);
                    intent.setData(content_url);

                    try {
                        getHost().getActivity().startActivity(intent);
                    } catch (Exception e) {
                        DebugLog.Logger.error("apk download jump fail!");
                    }

                }
                DebugLog.Logger.debug("dys download kill self");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        return getView();
    }

    public void setHintMessage(String hintMessage) {
        this.hintMessage = hintMessage;
    }

    public void setDownloadUrl(String url) {
        this.downloadUrl = url;
    }

}
