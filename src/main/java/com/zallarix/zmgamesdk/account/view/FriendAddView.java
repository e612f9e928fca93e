/*
 * Lets the user look up another player by an eight-digit id, then either start a chat with an
 * existing friend or move on to the friend-request page. The search click checks the input and the
 * connection state, runs a SearchFriendTask, stores the outcome in foundFriendId and isFriend, and
 * calls refreshInfo to show or hide the result panel. The view registers with the friend cache in
 * its constructor under the key "FriendAddView" and removes itself in release. While the page is
 * open, onFriendsChanged can therefore switch the action button between adding and chatting.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.page.PageFactory;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.data.FriendInfoCache;
import com.zallarix.zmgamesdk.core.friend.request.SearchFriendTask;
import com.zallarix.zmgamesdk.core.misc.ImageLoader;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

/**
 * search conenction and add by friendId
 */

public class FriendAddView extends SimpleFriendView
        implements FriendInfoCache.Listener {
    private static final int LAYOUT_ID = R.layout.view_friend_add;

    public static FriendAddView newInstance(OnFriendAddListener listener) {
        return new FriendAddView(listener);
    }

    private EditText searchInput = null;
    private View clearButton = null;
    private View searchButton = null;
    private View infoLayout = null;
    private ImageView headImage = null;
    private TextView nameText = null;
    private TextView addButton = null;

    private OnFriendAddListener listener = null;
    /**
     * -1 means there is no search result; refreshInfo shows the result panel only for ids above
     * zero.
     */
    private int foundFriendId = -1;
    /**
     * Whether foundFriendId is already in the friend cache; it decides both the action button
     * label and what the add click does.
     */
    private boolean isFriend = false;

    private FriendAddView(OnFriendAddListener listener) {
        super(LAYOUT_ID);
        this.listener = listener;

        // Registered before any view exists, so onFriendsChanged can run before createView; it
        // then returns early because foundFriendId is still -1.
        friendManager().addListener("FriendAddView", this);
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        super.createView(inflater, parent);

        searchInput = (EditText) findViewById(R.id.et_content);
        clearButton = findViewById(R.id.layout_clear);
        searchButton = findViewById(R.id.ivSearch);
        infoLayout = findViewById(R.id.layoutInformation);
        headImage = (ImageView) findViewById(R.id.ivHead);
        nameText = (TextView) findViewById(R.id.tvName);
        addButton = (TextView) findViewById(R.id.addTv);

        setWidth(getDimensionPixelSize(R.dimen.zm_sdk_window_friend_add_width));

        bindClickListeners();
        // On first build foundFriendId is -1, so this only sets the title and hides the result
        // panel.
        refreshInfo();

        return getView();
    }

    private void bindClickListeners() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("friAddView, search click");

                String userIdStr = searchInput.getText().toString();
                // matches requires the whole string to fit the pattern, so only exactly eight
                // digits pass: 12345678 is accepted, while 1234567 or 12345678a is rejected with a
                // toast.
                if (!userIdStr.matches("[0-9]{8}")) {
                    ToastUtil.show(R.string.zm_sdk_only_accept_zm_id_for_searching);
                    return;
                }

                // Searches go out only while the state machine reports state 3; any other state
                // shows the network error toast.
                if (SDKCore.getInstance().getStateMachine().getState() != 3) {
                    ToastUtil.show(R.string.network_error);
                    return;
                }

                // cannot search self
                if (userIdStr.equals(String.valueOf(SDKCore.getInstance().getConfigStore().uid))) {
                    ToastUtil.show(R.string.zm_sdk_cannot_search_self);
                    return;
                }

                // start search progress
                showWaitDialog(0);
                new SearchFriendTask().start(userIdStr, new SearchFriendTask.SearchCallback() {
                    @Override
                    public void onResult(FriendInfo rsp) {
                        cancelWaitDialog();

                        // A null result resets both fields, so an earlier hit is cleared from the
                        // panel when refreshInfo runs.
                        if (rsp == null) {
                            foundFriendId = -1;
                            isFriend = false;
                            ToastUtil.show(R.string.zm_sdk_not_user_meet_the_condition);
                        } else {
                            foundFriendId = rsp.getUid();
                            isFriend = friendManager().isFriend(foundFriendId);
                        }

                        refreshInfo();
                    }
                });
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("friAddView, add click: " + isFriend);

                // For an existing friend the listener receives the id and the whole host closes;
                // otherwise the verify page for foundFriendId replaces this one.
                if (isFriend) {
                    if (listener != null) {
                        listener.onFriendAdded(foundFriendId);
                    }

                    getHost().close();
                } else {
                    ZMGameSDK.defaultSDK().switchTo(
                        PageFactory.create(
                                FriendAddVerifyView.newInstance(foundFriendId)));
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("friAddView, clear click");

                // Emptying the text also fires afterTextChanged, which hides the clear button
                // again.
                searchInput.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the clear button visible exactly while the input holds text.
                boolean bClear = !TextUtils.isEmpty(searchInput.getText());
                clearButton.setVisibility(bClear ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void refreshInfo() {
        setTitle(R.string.zm_sdk_add_zm_friend);

        boolean hasSearchResult = foundFriendId > 0;
        infoLayout.setVisibility(hasSearchResult ? View.VISIBLE : View.GONE);

        if (hasSearchResult) {
            // Reads the FriendInfo back from the data helper by id rather than from the search
            // result object, and uses it without a null check.
            FriendInfo friendInfo =
                    SDKCore.getInstance().getDataHelper().getFriend(foundFriendId);

            // initHead
            ImageLoader.loadRoundHead(friendInfo, headImage);

            // init name
            String nameStr = JsonBuilder.encode(friendInfo.getNickname());
            nameText.setText(nameStr);

            // set action button
            addButton.setText(isFriend ? R.string.zm_sdk_start_chat : R.string.zm_sdk_add);
        }
    }

    @Override
    public void onFriendsChanged() {
        if (foundFriendId < 0) {
            // no search result
            return;
        }

        // Redraws only when the friendship status actually flipped; for example, once the cache
        // reports the found id as a friend, the button label switches from the add string to the
        // start-chat string.
        boolean isFriendNow = friendManager().isFriend(foundFriendId);
        if (isFriend != isFriendNow) {
            isFriend = isFriendNow;

            refreshInfo();
        }
    }

    private FriendInfoCache friendManager() {
        return SDKCore.getInstance().getDataHelper().getFriendCache();
    }

    @Override
    public void release() {
        // Uses the same key as the constructor's addListener, so the registration is dropped
        // before the base release runs.
        friendManager().removeListener("FriendAddView");

        super.release();
    }

    public interface OnFriendAddListener {
        void onFriendAdded(int friendId);
    }
}
