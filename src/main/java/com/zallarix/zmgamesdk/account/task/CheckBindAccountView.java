/*
 * Builds the dialog that asks the user to bind an account and reports the answer to a
 * ResultListener. The hint text depends on bindType. Each button first asks the host to dismiss
 * the dialog and then notifies the listener. The listener is cleared after its first use, so a
 * given view calls it at most once.
 */
package com.zallarix.zmgamesdk.account.task;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.account.callback2.ResultListener;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.widget.dialog.BaseView;

public class CheckBindAccountView extends BaseView {
   private final static int layoutId = R.layout.widget_check_bind_account;

   private ResultListener listener = null;
   /**
    * Selects the hint in createView. Only 2 picks the payment hint; 1 and any other value pick the
    * general hint.
    */
   private int bindType = 1;

   public CheckBindAccountView(ResultListener listener) {
      super(layoutId);
      this.listener = listener;
      // The two-argument constructor runs this line through this(listener) and then overwrites
      // bindType, so the default of 1 holds only for the single-argument form.
      bindType = 1;
   }

   public CheckBindAccountView(ResultListener listener, int bindType) {
      this(listener);
      this.bindType = bindType;
   }

   @Override
   protected View createView(LayoutInflater inflater) {
      super.createView(inflater);

      int hintResId;
      // For example, bindType 5 falls to default and shows the same text as 1.
      switch (bindType) {
         case 1:
            hintResId = R.string.account_need_binding_in_case_of_safety;
            break;
         case 2:
            hintResId = R.string.account_need_binding_in_case_of_safety_pay;
            break;
         default:
            hintResId = R.string.account_need_binding_in_case_of_safety;
            break;
      }
      ((TextView)findViewById(R.id.voiceVerifyHintTv)).setText(hintResId);
      ((TextView)findViewById(R.id.cancelTv)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            DebugLog.info("checkBindAcctView, cancel, click");
            // Dismissal is requested before the listener runs, so the listener sees the dialog
            // already on its way out.
            getCallback().onDismissRequested();
            if( null != listener ){
               // Cancel reports failure with code 1000001. Nulling the listener afterwards means a
               // second cancel or confirm click only dismisses.
               listener.onFail(1000001);
               listener = null;
            }
         }
      });

      ((TextView)findViewById(R.id.confirmTv)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            DebugLog.info("checkBindAcctView, confirm, click");
            getCallback().onDismissRequested();
            if( null != listener ){
               // Confirm reports success, and the listener is cleared the same way as on cancel.
               listener.onSuccess();
               listener = null;
            }
         }
      });

      return getRootView();
   }
}
