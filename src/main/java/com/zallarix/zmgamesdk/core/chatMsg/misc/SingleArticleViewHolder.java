/*
 * Fills the single-article card with the title, the cover image and the summary of the first
 * element. Tapping the card logs and opens that element's article URL in the web view dialog. A
 * long press is not consumed.
 */
package com.zallarix.zmgamesdk.core.chatMsg.misc;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.chatMsg.element.CardElement;
import com.zallarix.zmgamesdk.core.misc.ImageLoader;
import com.zallarix.zmgamesdk.core.misc.log.LogUtil;
import com.zallarix.zmgamesdk.widget.webview.dialog.WebViewDialogManager;

import java.util.ArrayList;

/**
 * 单张图文消息的ViewHolder
 */
public class SingleArticleViewHolder {
    private LinearLayout container;
    private TextView titleView;
    private ImageView imageView;
    private TextView abstractView;
    /**
     * Set by bind and read by the click listener at tap time.
     */
    private String articleUrl;


    public SingleArticleViewHolder(View view) {
        container = (LinearLayout) view.findViewById(R.id.ll_single);
        titleView = (TextView) container.findViewById(R.id.tv_title);
        imageView = (ImageView) container.findViewById(R.id.sdv_img);
        abstractView = (TextView) container.findViewById(R.id.tv_abstract);
        // The listeners are attached once here. They read articleUrl when they fire, so rebinding
        // needs no new registration.
        bindListeners();
    }

    private void bindListeners() {
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.print("url="+articleUrl);
                if(!TextUtils.isEmpty(articleUrl)) {
                    WebViewDialogManager.getInstance().show(articleUrl);
                }
            }
        });

        container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }


    /**
     * Only the first element is used, so the list must not be empty.
     */
    public void bind(ArrayList<CardElement> elementList) {
        CardElement singleArticle = elementList.get(0);
        String singleTitle = singleArticle.getTitle();
        String imgUrl = singleArticle.getImageUrl();
        String singleSummary = singleArticle.getSummary();
        articleUrl = singleArticle.getArticleUrl();

        LogUtil.print("imgUrl=" + imgUrl);

        // A null or empty title or summary is set as "", so both text views are always overwritten
        // and a reused holder never shows old text.
        if(TextUtils.isEmpty(singleTitle)) {
            singleTitle = "";
        }

        // With an empty image URL the image view keeps its current image.
        if(!TextUtils.isEmpty(imgUrl)) {
            ImageLoader.loadImage(imgUrl,imageView);
        }

        if(TextUtils.isEmpty(singleSummary)) {
            singleSummary = "";
        }

        titleView.setText(singleTitle);
        abstractView.setText(singleSummary);
    }

    public void setVisible(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
