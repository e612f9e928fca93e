/*
 * Binds a sent voice message row: a play-state icon, the duration in seconds, a download-failure
 * marker and, when translation is enabled, the transcribed or translating text. The constructor
 * wires three touch paths. Tapping the row forwards the message to the listener's onSendClick. A
 * long press opens a dialog to copy the text or request translation. Tapping the failure icon
 * retries the download. bind must run before any of these, because the handlers read msg,
 * fileName, fileHash and downloadState, which bind fills in.
 */
package com.zallarix.zmgamesdk.core.chatMsg.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.chatMsg.element.Element;
import com.zallarix.zmgamesdk.core.chatMsg.element.PlainElement;
import com.zallarix.zmgamesdk.core.chatMsg.parse.AudioSpanParser;
import com.zallarix.zmgamesdk.core.friend.BaseFriendView;
import com.zallarix.zmgamesdk.core.misc.ClipboardUtil;
import com.zallarix.zmgamesdk.core.misc.ImageLoader;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

public class AudioSendViewHolder extends SendMessageHolder {

    public final static int LAYOUT_ID = R.layout.audio_msg_send_item;

    private LinearLayout rootLayout;
    private ImageView audioIcon;
    private TextView audioLengthText;
    private ImageView downloadFailIcon;
    private TextView contentText;
    private View translateProgress; //自动翻译时的进度

    /**
     * Filled by bind from the PlainElement; both this and fileHash must be non-empty for the
     * failure icon to retry a download.
     */
    private String fileName;
    private String fileHash;
    /**
     * Copy of the message's download state, taken in bind; the failure icon's handler treats 2 as
     * the failed state.
     */
    private int downloadState = 1;

    public AudioSendViewHolder(View itemView, BaseFriendView friendService) {
        super(itemView, friendService);
        rootLayout = (LinearLayout) itemView.findViewById(R.id.layout_root_send);
        audioIcon = (ImageView) itemView.findViewById(R.id.iv_audio);
        audioLengthText = (TextView) itemView.findViewById(R.id.textView_audio_len_rec);
        downloadFailIcon = (ImageView) itemView.findViewById(R.id.iv_audio_download_fail);
        contentText = (TextView) itemView.findViewById(R.id.tv_audio_content);
        translateProgress = itemView.findViewById(R.id.translate_progress);

        // Reads msg at click time, so the event carries whatever message was last bound to this
        // reused row; nothing is sent when no listener is set.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (listener != null) {
                    ViewHolderEvent event = new ViewHolderEvent();
                    event.setMsg(msg);
                    listener.onSendClick(event);
                }
            }
        });

        // Returning true consumes the long press, so the row's click listener does not also fire.
        itemView.findViewById(R.id.layout_root_send).setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext()).setTitle(R.string.zm_sdk_record_opt).setCancelable(true)
                    .setPositiveButton(R.string.copy, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialogInterface, int i) {
                            // Only a PlainElement with non-null text is copied; any other body
                            // leaves the clipboard untouched and shows no toast.
                            Element e = msg.getBody().getElement();
                            if (e instanceof PlainElement) {
                                String str = ((PlainElement) e).getText();
                                if (str != null) {
                                    ClipboardUtil.copyText(itemView.getContext(), str);
                                    ToastUtil.show(R.string.copy_success);
                                }
                            }
                        }
                    });

                // The translate button is added only when translation is enabled. Without a
                // listener, pressing it does nothing. With one, the row switches to the
                // translating text and spinner at once, before any result arrives.
                if (SDKConfig.translateEnabled) {
                    builder.setNegativeButton(R.string.translate, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                ViewHolderEvent event = new ViewHolderEvent();
                                event.setMsg(msg);
                                listener.onTranslate(event);
                                contentText.setText(R.string.translating);
                                translateProgress.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                builder.show();
                return true;
            }
        });
        downloadFailIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //2: 下载失败
                if(downloadState != 2) {
                    // Any state other than 2 hides the icon and shows the retry toast without
                    // starting a download.
                    downloadFailIcon.setVisibility(View.GONE);
                    SDKCore.getInstance().showToast(R.string.record_download_fail_retry);
                } else {
                    if(!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(fileHash) && msg != null) {
                        // Codes 1 and 3 show the retry toast, 2 shows the exception toast and
                        // logs, and any other code shows nothing.
                        int result = AudioSpanParser.downloadAudio(fileName, fileHash, msg);
                        switch (result) {
                            case 1:
                            case 3:
                                SDKCore.getInstance().showToast(R.string.record_download_fail_retry);
                                break;
                            case 2:
                                SDKCore.getInstance().showToast(R.string.record_download_exception);
                                Logger.error("AudioMsgRecViewHolder AudioSegParser.DOWNLOAD_AUDIO_RET_URL_NO_EXIST");
                                break;
                        }
                    } else {
                        // Reached when bind has not supplied a file name or hash, or no message is
                        // bound.
                        SDKCore.getInstance().showToast(R.string.record_download_exception);
                        Logger.error("AudioMsgRecViewHolder mFileName =" + fileName + ",mFileHash =" + fileHash + ",mChatMsg == null =" + (msg == null));
                    }
                }
            }
        });
    }

    /**
     * Picks the animated asset GIF while the message is playing and the static drawable otherwise;
     * if the image loader has no request manager, the icon is left as it was.
     */
    private void loadAudioIcon() {
        com.bumptech.glide.RequestManager requestManager = ImageLoader.getRequestManager();
        if (requestManager != null) {
            if (msg.isPlaying()) {
                requestManager.load("file:///android_asset/image/voice_send1080.gif").asGif().into(audioIcon);
            } else {
                requestManager.load(R.drawable.voice_send_default_xxh).into(audioIcon);
            }
        }
    }

    /**
     * Divides by 1000 and rounds up, so 1500 gives 2, 1000 gives 1, 1 gives 1, and 0 or any
     * negative value gives 0.
     */
    private int toSeconds(int duration) {
        return duration > 0 ? (int) Math.ceil(duration / 1000.0) : 0;
    }

    @Override
    public void bind(ChatMessage msg) {
        super.bind(msg);
        // Stored so the failure icon's click handler, which runs later, can tell whether a retry
        // is allowed; the icon itself is shown only for state 2.
        downloadState = msg.getDownloadState();
        downloadFailIcon.setVisibility(msg.getDownloadState() == 2 ? View.VISIBLE : View.GONE);
        loadAudioIcon();

        // Only a PlainElement body is read.
        Element e = msg.getBody().getElement();
        if (e instanceof PlainElement) {
            PlainElement plainElement = (PlainElement) e;
            // Kept for download retries; the hash is also passed to the translate request below.
            fileName = plainElement.getFileName();
            fileHash = plainElement.getHash();
            int len = toSeconds(plainElement.getDuration());
            // Shown as seconds followed by two apostrophes, so a duration of 2300 gives 3''.
            audioLengthText.setText(len + "''");

            String text =  plainElement.getText();
            if (SDKConfig.translateEnabled) {
                if (!TextUtils.isEmpty(text)) {
                    //过滤敏感词
                    if (ZMGameSDK.defaultSDK().isInitSensitiveWordFinish()) {
                        // Filtering runs only once the sensitive-word list has finished
                        // initializing; before that, the text is shown unfiltered.
                        text = ZMGameSDK.defaultSDK().filterSensitiveWordByPubLib(text);
                    }
                    translateProgress.setVisibility(View.GONE);
                } else {
                    // An empty text means no transcription yet. The row then shows the translating
                    // placeholder and spinner and asks the translate helper to process this audio
                    // by its hash, passing the failure text it should use.
                    text = itemView.getContext().getString(R.string.translating);
                    translateProgress.setVisibility(View.VISIBLE);
                    SDKCore.getInstance().getPayHelper().getTranslateHelper().translate(fileHash, itemView.getResources().getString(R.string.auto_translate_fail));
                }
                contentText.setText(text);
            } else {
                // With translation off, both the text and the spinner are hidden.
                contentText.setVisibility(View.GONE);
                translateProgress.setVisibility(View.GONE);
            }
        }
    }
}
