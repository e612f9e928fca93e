/*
 * Builds a dialog-style page with a single checkbox that shows the stored voice switch and a
 * button that closes the page. Each toggle is saved at once, so closing the page needs no save
 * step and keeps the last state.
 */
package com.zallarix.zmgamesdk.core.ad.page;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.page.PageArgs;
import com.zallarix.zmgamesdk.core.friend.bar.emotion.PrefsManager;

/**
 * The SDK's settings for a bound account: the voice in rooms switch (preference "open_rtv", on
 * when unset, which RtvWindow and RtvManager read).
 */
public class SettingPage extends PageArgs {

    public static SettingPage create() {
        return new SettingPage();
    }

    @Override
    protected void onCreate(@NonNull Activity activity) {
        super.onCreate(activity);
        View root = activity.getLayoutInflater().inflate(R.layout.sdk_setting_page, null);
        // The preferences come from the SDK's activity rather than the activity passed in.
        final PrefsManager prefs = PrefsManager.getInstance(ZMGameSDK.defaultSDK().getActivity());
        CheckBox rtvSwitch = (CheckBox) root.findViewById(R.id.cb_setting_rtv);
        // The default true makes an unset preference show as checked.
        rtvSwitch.setChecked(prefs.getBoolean("open_rtv", true));
        rtvSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written on every toggle; there is no cancel, so a change is kept even if the
                // player closes the page right after.
                prefs.putBoolean("open_rtv", isChecked);
            }
        });
        root.findViewById(R.id.btn_setting_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(root);
    }

    @Override
    protected boolean isDialogStyle() {
        return true;
    }
}
