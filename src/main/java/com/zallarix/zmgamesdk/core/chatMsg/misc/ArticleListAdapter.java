/*
 * Shows a list of article cards, one row per CardElement. Each row view is inflated once and
 * reused, with its holder kept in the view tag. A row's title and cover are set on every bind.
 * Tapping a row opens that row's article URL in the web view dialog.
 */
package com.zallarix.zmgamesdk.core.chatMsg.misc;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.chatMsg.element.CardElement;
import com.zallarix.zmgamesdk.core.misc.ImageLoader;
import com.zallarix.zmgamesdk.widget.webview.dialog.WebViewDialogManager;

import java.util.List;

public class ArticleListAdapter extends BaseAdapter{
    private List<CardElement> articles;
    private LayoutInflater inflater;
    private Activity activity;


    /**
     * The activity and the inflater are taken from the SDK's current activity when the adapter is
     * built, and are kept for every later row.
     */
    public ArticleListAdapter() {
        activity  = ZMGameSDK.defaultSDK().getActivity();
        inflater = ZMGameSDK.defaultSDK().getActivity().getLayoutInflater();
    }

    public void setArticles(List<CardElement> articles) {
        this.articles = articles;
    }

    @Override
    public int getCount() {
        // A list that was never set counts as zero rows, so the adapter can be attached to a
        // ListView before setArticles is called.
        return articles == null ? 0 : articles.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside the list return null instead of throwing.
        if(position >= 0 && position < articles.size()) {
            return articles.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArticleItemHolder holder = null;
        if(convertView == null) {
            // On first use the row is inflated and its holder is stored in the tag. Recycled rows
            // reuse that holder and skip the view lookups.
            convertView = inflater.inflate(R.layout.public_account_article_item,null);
            holder = new ArticleItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ArticleItemHolder) convertView.getTag();
        }
        // Rebinding on every call keeps the holder's article field pointing at the element now
        // shown in this row.
        holder.bind(articles.get(position));
        return convertView;
    }


    /**
     * Holds one row's views and the element bound to it. The click listener reads that element
     * when the row is tapped.
     */
    public class ArticleItemHolder {
        private TextView titleView;
        private ImageView coverView;
        private CardElement article;

        public ArticleItemHolder(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.tv_title);
            coverView = (ImageView) convertView.findViewById(R.id.iv);

            // The listener is registered once per inflated view but reads the article field at
            // click time, so a recycled row opens whatever was bound last. An empty URL does
            // nothing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String artUrl = article.getArticleUrl();

                    if(!TextUtils.isEmpty(artUrl)) {
                        WebViewDialogManager.getInstance().show(artUrl);
                    }
                }
            });
        }

        public void bind(CardElement article) {
            this.article = article;
            titleView.setText(article.getTitle());
            // The image URL is the cover. Unlike the view holders, it is loaded here
            // without an emptiness check.
            ImageLoader.loadImage(article.getImageUrl(),coverView);
        }

    }

}
