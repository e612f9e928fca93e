/*
 * Builds the report dialog for a chat key. It lists that chat's messages through ChatReportAdapter
 * and lets the user pick a reason. On submit it fills the shared ReportInfo and sends it with
 * ReportProtocol. The reported object id comes from the key's status text, the reporter is the
 * logged-in uid, and the content of the selected messages becomes a JSON array of strings. A wait
 * dialog covers the request. The callback switches to the main thread to drop the dialog and toast
 * the outcome, and it closes the dialog only on success.
 */
package com.zallarix.zmgamesdk.core.report;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.account.view.BaseView;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMsgManager;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.protocol.ReportProtocol;

import org.json.JSONArray;

/**
 * Reports the user or room of a chat: a reason, and at most 10 of the other side's messages as
 * evidence. Type is the kind of object reported (0 a chat, 11 a user's page).
 */
public class ReportDialog extends BaseView {
    private final String key;
    private final byte type;
    private ChatReportAdapter adapter;
    private RadioGroup reasons;

    public static ReportDialog newInstance(String key) {
        return new ReportDialog(key, (byte) 0);
    }

    public static ReportDialog newInstance(String key, byte type) {
        return new ReportDialog(key, type);
    }

    private ReportDialog(String key, byte type) {
        super(R.layout.dialog_report);
        this.key = key;
        this.type = type;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        View view = super.createView(inflater, root);
        adapter = new ChatReportAdapter(new ChatMsgManager(key, null));
        ((ListView) findViewById2(R.id.lv_report)).setAdapter(adapter);
        reasons = (RadioGroup) findViewById2(R.id.rg_report_reason);
        findViewById2(R.id.tv_report_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        findViewById2(R.id.tv_report_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHost().close();
            }
        });
        return view;
    }

    private byte getReason() {
        int checked = reasons.getCheckedRadioButtonId();
        // Any id other than the second and third buttons falls back to the first reason, including
        // -1 when nothing is checked.
        if (checked == R.id.rb_report_second) {
            return ReportInfo.TYPE_SECOND;
        }
        if (checked == R.id.rb_report_third) {
            return ReportInfo.TYPE_THIRD;
        }
        return ReportInfo.TYPE_FIRST;
    }

    private void submit() {
        JSONArray evidence = new JSONArray();
        for (ChatMessage message : adapter.getSelected().values()) {
            // One entry per message chosen in the adapter. With none chosen, the evidence is an
            // empty array, "[]".
            evidence.put(message.getContent().toString());
        }
        // ReportInfo is one shared instance, so every field is set again on each submit rather
        // than left from a previous report.
        ReportInfo info = ReportInfo.getInstance();
        info.setReportId(SDKCore.getInstance().getConfigStore().uid);
        // parseInt throws NumberFormatException if the key's status text is not a decimal integer,
        // which happens before the wait dialog shows.
        info.setRepObject(Integer.parseInt(Account.parseKey(key).statusText));
        info.setObjType(type);
        info.setRepType(getReason());
        info.setRepInfo(evidence.toString());
        info.setImageUrl("");
        showWaitDialog(1);
        ReportProtocol.send(SDKCore.getInstance(), info, new ReportProtocol.Callback2() {
            @Override
            public void onSuccess() {
                finish(R.string.zm_sdk_report_success, true);
            }

            @Override
            public void onFailure() {
                finish(R.string.zm_sdk_report_fail, false);
            }
        });
    }

    /**
     * Posted to the main thread so the report callbacks can arrive from any thread. On failure the
     * dialog stays open, so the user can try again.
     */
    private void finish(final int text, final boolean close) {
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                cancelWaitDialog();
                ToastUtil.show(text);
                if (close) {
                    getHost().close();
                }
            }
        });
    }
}
