/*
 * Filters the cached friend list by the text in the search field after each edit and shows the
 * matches. A tapped match opens a chat view on the parent main view, and the back button returns
 * to the parent. results is the list the adapter reads; search empties and refills it in place and
 * then notifies the adapter, so one adapter serves every search.
 */
package com.zallarix.zmgamesdk.core.friend;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.friend.adapter.FriendListAdapter;
import com.zallarix.zmgamesdk.core.misc.collect.HashList;
import com.zallarix.zmgamesdk.core.model.FriendInfo;

/**
 * Finds friends in the friend list whose name or id contains the typed text; a tap opens the
 * chat with one.
 */
public class FriendSearchView extends BaseFriendSubView {
    /**
     * Shared with the adapter by reference, so it is changed in place and never reassigned.
     */
    private final HashList<String, FriendInfo> results = new HashList<>();
    private FriendListAdapter adapter;

    public static FriendSearchView newInstance(BaseFriendMainView mainView) {
        return new FriendSearchView(mainView);
    }

    private FriendSearchView(BaseFriendMainView mainView) {
        super(mainView, R.layout.friend_search_view);
    }

    @Override
    public View inflateView() {
        super.inflateView();
        ListView listView = (ListView) rootView.findViewById(R.id.lv_search);
        adapter = new FriendListAdapter(results, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FriendParams params = new FriendParams();
                // The tapped position is used as an index into results, the list the adapter was
                // built on.
                params.put("hashkey", results.getAt(position).getHashKey());
                // The chat is created for the parent main view and switched there, not on this
                // search view.
                ChatView chatView = ChatView.newInstance(getParentView());
                chatView.setParams(params);
                getParentView().switchToView(chatView);
            }
        });
        ((EditText) rootView.findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed first, so text of only spaces becomes empty and clears the results.
                search(s.toString().trim());
            }
        });
        rootView.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToParent();
            }
        });
        return rootView;
    }

    private void search(String text) {
        results.clear();
        // Empty text lists no friends rather than every friend.
        if (text.length() > 0) {
            HashList<String, FriendInfo> friends = SDKCore.getInstance().getDataHelper().getFriendCache().getFriends();
            for (int i = 0; i < friends.size(); i++) {
                FriendInfo friend = friends.getAt(i);
                // A plain case-sensitive substring test on name or id; for example, "12" matches
                // the id "3124".
                if (friend.getName().contains(text) || friend.getId().contains(text)) {
                    results.put(friend.getHashKey(), friend);
                }
            }
        }
        // Notified even when nothing matched, so the previous matches disappear.
        adapter.notifyDataSetChanged();
    }
}
