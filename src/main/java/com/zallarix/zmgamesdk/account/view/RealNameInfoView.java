/*
 * Shows a real-name label for the account, reusing a cached answer or requesting it. The answer
 * arrives as a LabelledEvent. receiveMessage stores its state and label in RealNameController's
 * static fields, which outlive this view, so a later createView can fill the label without a new
 * request. The close button only goes back.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.account.controller.RealNameController;
import com.zallarix.zmgamesdk.account.event.LabelledEvent;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.protocol.RealNameRequest;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RealNameInfoView extends BaseView {
    private static final int layoutId = R.layout.view_real_name_info;
    private TextView closeTv = null;
    private TextView hideIdCardTv;

    public static RealNameInfoView create() {
        return new RealNameInfoView();
    }

    private RealNameInfoView() {
        super(layoutId);
    }


    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        super.createView(inflater, container);
        closeTv = (TextView) findViewById(R.id.close_tv);
        hideIdCardTv = (TextView) findViewById(R.id.zm_sdk_hide_id_card_tv);
        //还原页面数据
        if(RealNameController.state!=-1&&RealNameController.pendingAccount!=null){
           // Taken when an earlier event left a state other than -1 and a non-null label. Any
           // cached state qualifies, including states that receiveMessage does not display.
           hideIdCardTv.setText(RealNameController.pendingAccount);
        }else{
            // With no usable cache, request the data for the account in the SDK config store. The
            // label keeps its layout text until a matching event arrives.
            RealNameRequest.send(SDKCore.getInstance().getConfigStore().account);
        }

        bindCloseListener();
        return getView();
    }

    private void bindCloseListener() {
        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugLog.info("RealNameInfoView, close click");
                goBack();
            }
        });
    }

    /**
     * Runs on the main thread because it touches hideIdCardTv. Events with any subcode other than
     * 2 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void receiveMessage(LabelledEvent event) {
        if(event.getSubCode()==2){
            DebugLog.info("RealNameInfoView, receiveMsg, ret: "+event.getCode() +", state: " +event.getState());
            // The cache is written for every state before the switch. The next createView sees it
            // even when this event's label is not shown now.
            RealNameController.state = event.getState();
            RealNameController.pendingAccount = event.getLabel();
            // Only states 0 and 1 update the label; other states leave the view unchanged.
            switch (event.getState()){
                case 0:
                case 1:
                    String label = event.getLabel();
                    hideIdCardTv.setText(label);
            }

        }

    }


}
