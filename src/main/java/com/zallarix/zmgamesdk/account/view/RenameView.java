/*
 * Lets the user choose a new nickname. A byte filter limits input while typing. On confirm, the
 * nickname is checked for its first character, allowed characters, weighted length and sensitive
 * words, then confirmed on a separate RenameCheckView page before RenameController sends it. A
 * failed request cancels the wait dialog and shows a toast; success goes back.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.NonNull;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.callback2.ByteLengthFilter;
import com.zallarix.zmgamesdk.account.controller.RenameController;
import com.zallarix.zmgamesdk.core.misc.ArrayUtils;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.page.PageFactory;

/**
 * 重命名窗口
 */
public class RenameView extends SimpleFriendView {

    private static final int layoutId = R.layout.view_acct_rename;

    private EditText nicknameInput = null;
    private View cancelView = null;
    private View confirmView = null;

    public static RenameView create(){
        RenameView renameView = new RenameView();
        return renameView;
    }

    private RenameView(){
        super(layoutId);
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container){
        super.createView(inflater, container);
        nicknameInput = (EditText) findViewById(R.id.et_content);
        cancelView = findViewById(R.id.cancelTv);
        confirmView = findViewById(R.id.confirmTv);
        TextView hintView = (TextView) findViewById(R.id.hintTv);

        setWidth(getDimensionPixelSize(R.dimen.zm_sdk_window_acct_rename_width));
        setTitle(R.string.modify_nickname);
        hintView.setText(Html.fromHtml(getString(R.string.first_rename_is_free_new_nickname_will_replace_zm_name)));
        initListeners();

        return getView();
    }

    private void initListeners(){
        // The filter limits entry while typing, and confirm still applies its own length rule
        // below.
        nicknameInput.setFilters(new InputFilter[]{
                new ByteLengthFilter(14, true, true)
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugLog.info("renameView, cancel click");
                goBack();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugLog.info("renameView, confirm click");
                final String nickname = nicknameInput.getText().toString();
                if(TextUtils.isEmpty(nickname)){
                    ToastUtil.show(R.string.please_input_nickname);
                }else{
                    boolean nicknameOK = true;
                    // The first character must be an ASCII letter or lie in U+4E00–U+9FA5. A
                    // leading digit is therefore refused, even though digits are allowed later.
                    if(!nickname.substring(0, 1).matches("[a-zA-Z\\u4e00-\\u9fa5]")){
                        nicknameOK = false;
                        ToastUtil.show(R.string.nickname_first_character_should_be_chinese_or_character);
                    }else{
                        char tmpChar = '\0';
                        int len = 0;
                        // Weighted length: ASCII letters and digits count 1, and characters in
                        // 0x4E00–0x9FA5 count 2. Anything else stops the loop with an error.
                        // "cd张三" weighs 1+1+2+2 = 6 and passes, while "张三" weighs 4 and fails the
                        // 6-to-14 range.
                        for(int i=0; i<nickname.length(); i++){
                            tmpChar = nickname.charAt(i);
                            if(ArrayUtils.inRange(tmpChar, 'a', 'z') || ArrayUtils.inRange(tmpChar, 'A', 'Z') || ArrayUtils.inRange(tmpChar, '0', '9')){
                                len += 1;
                            }else if(ArrayUtils.inRange(tmpChar, 0x4E00, 0x9FA5)){
                                len += 2;
                            }else{
                                nicknameOK = false;
                                ToastUtil.show(R.string.nickname_only_accept_digit_chinese_and_character);
                                break;
                            }
                        }

                        if(nicknameOK){
                            if(len < 6 || len > 14){
                                nicknameOK = false;
                                ToastUtil.show(R.string.nickname_length_limit);
                            }
                        }
                    }

                    // The sensitive-word check runs only after the local checks pass, so each
                    // confirm shows at most one error toast.
                    if(nicknameOK) {
                        if (ZMGameSDK.defaultSDK().checkSensitiveWordByAllLib(nickname)) {
                            nicknameOK = false;
                            ToastUtil.show(R.string.nickname_contains_sensitive_word);
                        }
                    }

                    if(nicknameOK){
                        showDoubleCheck(nickname);
                    }
                }
            }
        });
    }

    /**
     * The nickname is sent only after the user confirms on a RenameCheckView page that the SDK
     * switches to. The second constructor argument is null.
     */
    private void showDoubleCheck(final String nickname){
        RenameCheckView checkView = new RenameCheckView(nickname, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugLog.info("renameView, doubleCheck click");
                requestRename(nickname);
            }
        });
        ZMGameSDK.defaultSDK().switchTo(PageFactory.create(checkView));
    }

    /**
     * A new controller is made for each request. On failure, wait state 1 is cancelled and the
     * server message shown; on success the view just goes back.
     */
    private void requestRename(final String nickname){
        showWaitDialog(1);
        RenameController controller = new RenameController();
        controller.rename(nickname, new RenameController.RenameCallback() {
            @Override
            public void onSuccess() {
                goBack();
            }

            @Override
            public void onFailure(int code, String message) {
                cancelWaitDialog();
                showToast(message);
            }
        });
    }

}
