/*
 * Binds a chat row that shows articles, with an optional time label and two card holders over the
 * same row view: one for a single article and one for a list. bind picks the card from the size of
 * the message body's article list; the view-pool methods add and remove nothing.
 */
package com.zallarix.zmgamesdk.core.chatMsg.view;

import android.view.View;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.chatMsg.misc.MultipleArticleViewHolder;
import com.zallarix.zmgamesdk.core.chatMsg.misc.SingleArticleViewHolder;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;

import java.util.ArrayList;
import java.util.LinkedList;

public class ArticleHolder extends ChatViewHolder {

	public static final int LAYOUT = R.layout.pub_act_article_item;

	private View itemView;
	private TextView timeView;
	
	private SingleArticleViewHolder singleArticle;
	private MultipleArticleViewHolder multiArticle;
	
	public ArticleHolder( View view) {
		itemView = view;
		timeView = (TextView) itemView.findViewById(R.id.time);
		singleArticle =  new SingleArticleViewHolder(itemView);
		multiArticle = new MultipleArticleViewHolder(itemView);

	}

	@Override
	public void bind(ChatMessage msg) {
		
		// The time label is hidden with GONE so it takes no space when not shown.
		if (msg.isShowTime()) {
			timeView.setVisibility(View.VISIBLE);
			timeView.setText(msg.getTimeText());
		} else {
			timeView.setVisibility(View.GONE);
		}	
		
		// If the list is null or empty, both cards stay hidden, so a reused row shows no
		// cards from the previous bind.
		ArrayList list = msg.getBody().getArticleSpans();
		singleArticle.setVisible(false);
		multiArticle.setVisible(false);
		DebugStackLogger.info("PublicAccountArticleViewHolder list != null" + list );
		if(list != null){
			int size = list.size();
			DebugStackLogger.info("PublicAccountArticleViewHolder size =" + size );
			// Two or more articles use the list card, which also receives the message; exactly one
			// uses the single card with just the list.
			if(size > 1){
				// 显示多条
				singleArticle.setVisible(false);
				multiArticle.setVisible(true);
				multiArticle.bind(msg, list);
			}else if(size == 1){
				//显示单条
				singleArticle.setVisible(true);
				multiArticle.setVisible(false);
				singleArticle.bind(list);
			}
		}
	}
	
	@Override
	public void addViews(LinkedList<View> viewPool) {
	
	}
	
	@Override
	public void removeViews(LinkedList<View> viewPool) {
		
	}


}
