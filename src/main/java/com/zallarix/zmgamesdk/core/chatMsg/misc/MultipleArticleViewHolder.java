/*
 * Fills the multi-article card. The first element becomes a header with an image and a title, and
 * every later element goes to an embedded ListView through one ArticleListAdapter. Tapping the
 * header opens the first article's URL in the web view dialog. setVisible shows or hides the whole
 * block.
 */
package com.zallarix.zmgamesdk.core.chatMsg.misc;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.chatMsg.element.CardElement;
import com.zallarix.zmgamesdk.core.misc.ImageLoader;
import com.zallarix.zmgamesdk.widget.webview.dialog.WebViewDialogManager;

import java.util.ArrayList;

/**
 * 多图文消息的ViewHolder
 */
public class MultipleArticleViewHolder {
    private LinearLayout multipleLayout;
    private LinearLayout firstArticleLayout;
    private RelativeLayout titleLayout;
    private TextView titleView;
    private ImageView imageView;
    private ListView listView;
    private ArticleListAdapter adapter;
    /**
     * The header article's URL. bind sets it and the header's click listener reads it, so a rebind
     * changes where the next tap goes.
     */
    private String articleUrl;


    public MultipleArticleViewHolder(View view) {
        multipleLayout = (LinearLayout) view.findViewById(R.id.ll_multiple);
        firstArticleLayout = (LinearLayout) view.findViewById(R.id.ll_first_article);
        titleLayout = (RelativeLayout) multipleLayout.findViewById(R.id.rl_title);
        titleView = (TextView) multipleLayout.findViewById(R.id.tv_title);
        imageView = (ImageView) multipleLayout.findViewById(R.id.sdv_img);
        listView = (ListView) multipleLayout.findViewById(R.id.lv);
        // One adapter is created per holder and reused across binds. Only its list is swapped in
        // bind.
        adapter = new ArticleListAdapter();
        listView.setAdapter(adapter);

        firstArticleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(articleUrl)) {
                    WebViewDialogManager.getInstance().show(articleUrl);
                }
            }
        });
    }


    /**
     * Shows the first element as the header article and lists the rest. elementList must not be
     * empty, or get(0) throws IndexOutOfBoundsException.
     */
    public void bind(ChatMessage message, ArrayList<CardElement> elementList) {
        CardElement firstArticle = elementList.get(0);
        String title = firstArticle.getTitle();
        String imageUrl = firstArticle.getImageUrl();
        articleUrl = firstArticle.getArticleUrl();

        // With an empty image URL the image view is left as it was.
        if(!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.loadImage(imageUrl,imageView);
        }

        // A missing title hides the whole title bar instead of showing empty text.
        if(TextUtils.isEmpty(title)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        // The header element is skipped when the list rows are built. For 3 elements, the adapter
        // gets elements 1 and 2. With a single element, the adapter is not touched and keeps any
        // list it held before.
        if(elementList.size() > 1) {
            ArrayList<CardElement> eleList = new ArrayList<>();
            for(int i=1;i<elementList.size();i++) {
                eleList.add(elementList.get(i));
            }
            adapter.setArticles(eleList);
            // Tells the ListView its data changed so it redraws the rows.
            adapter.notifyDataSetChanged();
        }
    }

    public void setVisible(boolean visible) {
        multipleLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
