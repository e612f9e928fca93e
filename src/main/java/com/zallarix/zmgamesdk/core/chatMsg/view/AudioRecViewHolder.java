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

/**
 * Row for a received voice message. It shows the length in seconds, an unread dot, a retry icon
 * for a failed download and, when translation is on, the voice text under the bubble.
 */
public class AudioRecViewHolder extends ChatRecViewHolder {

    public final static int LAYOUT_ID = R.layout.audio_msg_rec_item;

    private LinearLayout rootLayout;
    private ImageView audioIcon;
    private TextView audioLengthText;
    private ImageView unreadIcon;
    private ImageView downloadFailIcon;
    private TextView contentText;
    private View translateProgress; //自动翻译时的进度
    private String fileName;
    private String fileHash;
    /**
     * Copied from the message in bind. The retry click treats 2 as a failed download.
     */
    private int downloadState = 1;

    public AudioRecViewHolder(View view, BaseFriendView friendService) {
        super(view, friendService);
        rootLayout = (LinearLayout) itemView.findViewById(R.id.layout_root_rec);
        audioIcon = (ImageView) itemView.findViewById(R.id.iv_audio);
        audioLengthText = (TextView) itemView.findViewById(R.id.textView_audio_len_rec);
        unreadIcon = (ImageView) itemView.findViewById(R.id.imageView_unread);
        downloadFailIcon = (ImageView) itemView.findViewById(R.id.iv_audio_download_fail);
        contentText = (TextView) itemView.findViewById(R.id.tv_audio_content);
        translateProgress = itemView.findViewById(R.id.translate_progress);
        // A tap only reports onReceiveClick with the bound message. What the tap does is decided
        // by the listener.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (listener != null) {
                    ViewHolderEvent event = new ViewHolderEvent();
                    event.setMsg(msg);
                    listener.onReceiveClick(event);
                }
            }
        });

        itemView.findViewById(R.id.layout_root_rec).setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View view) {
                // A long press offers Copy for the element's extra text. A Translate button is
                // added only when SDKConfig.translateEnabled is set.
                AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext()).setTitle(R.string.zm_sdk_record_opt).setCancelable(true)
                    .setPositiveButton(R.string.copy, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialogInterface, int i) {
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
                if (SDKConfig.translateEnabled) {
                    builder.setNegativeButton(R.string.translate, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                ViewHolderEvent event = new ViewHolderEvent();
                                event.setMsg(msg);
                                listener.onTranslate(event);
                                // This placeholder stays until a later bind brings the text. It is
                                // shown only when a listener is there to request the translation.
                                contentText.setText(itemView.getContext().getString(R.string.translating));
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
                    // Any state other than 2 just hides the icon and asks the user to try again.
                    // Only state 2 starts a new download.
                    downloadFailIcon.setVisibility(View.GONE);
                    SDKCore.getInstance().showToast(R.string.record_download_fail_retry);
                } else {
                    if(!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(fileHash) && msg != null) {
                        // Results 1 and 3 ask for a retry, 2 logs a missing URL, and any other
                        // result shows nothing.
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
                        SDKCore.getInstance().showToast(R.string.record_download_exception);
                        Logger.error("AudioMsgRecViewHolder mFileName =" + fileName + ",mFileHash =" + fileHash + ",mChatMsg == null =" + (msg == null));
                    }
                }
            }
        });
    }

    /**
     * A message that is playing gets the animated asset, otherwise the static drawable. Nothing
     * loads when ImageLoader returns no request manager.
     */
    private void loadAudioIcon() {
        com.bumptech.glide.RequestManager requestManager = ImageLoader.getRequestManager();
        if (requestManager != null) {
            if (msg.isPlaying()) {
                requestManager.load("file:///android_asset/image/voice_receive1080.gif").asGif().into(audioIcon);
            } else {
                requestManager.load(R.drawable.voice_receive_default_xxh).into(audioIcon);
            }
        }
    }

    /**
     * Converts milliseconds to whole seconds, rounding up: 1500 gives 2, 1000 gives 1, and 0 or a
     * negative value gives 0.
     */
    private int toSeconds(int duration) {
        return duration > 0 ? (int) Math.ceil(duration / 1000.0) : 0;
    }

    @Override
    public void bind(ChatMessage msg) {
        super.bind(msg);
        // Kept in a field because the retry click runs later and reads this value, not the
        // message.
        downloadState = msg.getDownloadState();
        unreadIcon.setVisibility(msg.isRead() ? View.GONE : View.VISIBLE);//未读时显示红点
        downloadFailIcon.setVisibility(msg.getDownloadState() == 2 ? View.VISIBLE : View.GONE);
        loadAudioIcon();

        // Only a PlainElement carries voice data; its duration is in ms.
        Element e = msg.getBody().getElement();
        if (e instanceof PlainElement) {
            final PlainElement plainElement = (PlainElement) e;
            fileName = plainElement.getFileName();
            fileHash = plainElement.getHash();
            int len = toSeconds(plainElement.getDuration());
            audioLengthText.setText(len + "''");

            if (SDKConfig.translateEnabled) {
                String text = plainElement.getText();
                if (!TextUtils.isEmpty(text)) {
                    //过滤敏感词
                    if (ZMGameSDK.defaultSDK().isInitSensitiveWordFinish()) {
                        text = ZMGameSDK.defaultSDK().filterSensitiveWordByPubLib(text);
                    }
                    translateProgress.setVisibility(View.GONE);
                } else {
                    text = itemView.getContext().getString(R.string.translating);
                    translateProgress.setVisibility(View.VISIBLE);
                    itemView.postDelayed(new Runnable() {
                        @Override public void run() {
                            // A text that arrived in the meantime stays.
                            if (!TextUtils.isEmpty(plainElement.getText())) {
                                return;
                            }
                            String fail_text = itemView.getResources().getString(R.string.auto_translate_fail);
                            plainElement.setText(fail_text);
                            contentText.setText(fail_text);
                            translateProgress.setVisibility(View.GONE);
                        }
                    }, 10000);
                    SDKCore.getInstance().getPayHelper().getTranslateHelper().translate(fileHash, itemView.getResources().getString(R.string.auto_translate_fail));
                }
                contentText.setText(text);
            } else {
                // With translation off, both the text and the progress view are hidden.
                contentText.setVisibility(View.GONE);
                translateProgress.setVisibility(View.GONE);
            }
        }
    }
}
