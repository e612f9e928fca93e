/*
 * Collects a real name and ID number, checks them locally and, after a second confirmation dialog,
 * sends them with the account and region index to the real-name service. Domestic users must give
 * 2 to 6 Chinese characters and an 18-character ID that passes the date, age and checksum tests;
 * other regions only have 64-character limits. The completion callback fires through dismiss() on
 * success or on close, and at most once. The close button appears only when the "cls" feature is
 * enabled.
 */
package com.zallarix.zmgamesdk.account.view;

import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.achievement.callback.SetAchieveCallback;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.protocol.RealNameProtocol;
import com.zallarix.zmgamesdk.funccontrol.FuncControlCenter;
import com.zallarix.zmgamesdk.widget.CommonInputLayout;
import com.zallarix.zmgamesdk.widget.dialog.ViewBoundDialog;
import com.zallarix.zmgamesdk.widget.dialog.WaitDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RealNameConfirmView extends BaseView
{
    private static final int layoutId = R.layout.view_real_name_confirm;

    public static RealNameConfirmView create(boolean isMainland, RealNameConfirmCallback callback) {
        return new RealNameConfirmView(isMainland, callback);
    }

    public interface RealNameConfirmCallback {
        public void onFinished();
    }

    private CommonInputLayout nameInput;
    private CommonInputLayout idInput;
    private Spinner areaSpinner;
    private TextView defaultAreaTv;
    private TextView tipTv;
    private TextView faqTv;
    private WaitDialog progressDialog = null;

    /**
     * True means mainland rules and a fixed area label; false shows the area spinner instead.
     */
    private boolean domestic = true;
    private RealNameConfirmCallback callback = null;

    private TextView agreeTv = null;
    private View closeBtn = null;

    private RealNameConfirmView(boolean isMainland, RealNameConfirmCallback callback) {
        super(layoutId);
        this.callback = callback;
        this.domestic = isMainland;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        super.createView(inflater, container);

        agreeTv = findViewById(R.id.agreeTv);
        areaSpinner = findViewById(R.id.select_area);
        defaultAreaTv = findViewById(R.id.default_area);
        nameInput = findViewById(R.id.nameInputLayout);
        idInput = findViewById(R.id.idInputLayout);
        tipTv = findViewById(R.id.tipViewLayout);
        faqTv = findViewById(R.id.faqViewLayout);
        faqTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        closeBtn = (ImageView) findViewById(R.id.closeBtn);

        if(!domestic){
            areaSpinner.setVisibility(View.VISIBLE);
            defaultAreaTv.setVisibility(View.GONE);
        }
        if (FuncControlCenter.getInstance().isEnabled("cls")) {
            closeBtn.setVisibility(View.VISIBLE);
        }
        bindListeners();

        return getView();
    }

    private void bindListeners() {
        agreeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.hideKeyboard();
                idInput.hideKeyboard();
                // Domestic pages always use index 0; otherwise the spinner position is used, so
                // choosing position 0 there also applies the strict mainland checks.
                final int areaIndex = domestic ? 0 : areaSpinner.getSelectedItemPosition();
                final String name = nameInput.getText();

                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(R.string.name_cannt_empty);
                    return;
                }
                if(areaIndex==0) {
                    if (name.length() < 2 || name.length() > 6) {
                        ToastUtil.show(R.string.zm_sdk_name_length_limit);
                        return;
                    }
                    // Each of the 2 to 6 characters must be in the common CJK unified ideograph
                    // range; any letter, digit or space is rejected.
                    if(!name.matches("[\u4e00-\u9fa5]{2,6}")) {
                    ToastUtil.show(R.string.zm_sdk_should_chinese);
                    return;
                    }
                }
                else {
                    // Other regions only cap the name at 64 characters, with no content check.
                    if (name.length() > 64) {
                        ToastUtil.show(R.string.zm_sdk_name_length_limit);
                        return;
                    }
                }

                final String id = idInput.getText();
                if (TextUtils.isEmpty(id)) {
                    ToastUtil.show(R.string.id_cannt_empty);
                    return;
                }
                if(areaIndex==0) {
                    if(id.length()!=18){
                        ToastUtil.show(R.string.zm_sdk_id_length_limit);
                        return;
                    }
                    // Only digits and uppercase X pass here; the checksum later allows X only in
                    // the last place.
                    if(!id.matches("[0-9X]{18}")) {
                        ToastUtil.show(R.string.zm_sdk_id_content);
                        return;
                    }
                    // Checks the embedded birth date for age 18 or over and the final check
                    // character; either failure shows the same age-limit toast.
                    if(!isValidId(id)){
                        ToastUtil.show(R.string.zm_sdk_id_age_limit);
                        return;
                    }
                }
                else{
                    // Other regions only cap the ID at 64 characters.
                    if (id.length() > 64) {
                        ToastUtil.show(R.string.text_num_greater_than_max);
                        return;
                    }
                }

                // The request is sent only when the user confirms in the second dialog; the area
                // index goes with it so the server can tell the region.
                new ViewBoundDialog(getHost().getActivity(), new RealNameSecondConfirmView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                            // 调用实名认证接口

                            RealNameProtocol.send(SDKCore.getInstance().getConfigStore().account, name, id, areaIndex, new SetAchieveCallback() {
                                @Override
                                public void onSuccess(String text) {
                                    // Success closes this page and fires the completion callback
                                    // through dismiss().
                                    dismiss();
                                    dismissProgress();
                                    ToastUtil.show(R.string.zm_sdk_set_real_name_success);
                                }

                                @Override
                                public void onFail(int code, String msg) {
                                    dismissProgress();
                                    // A null message means the name and ID didn't match, so a
                                    // fixed toast and an on-page tip are shown; a server message
                                    // is shown as given, and the page stays open for another try.
                                    if(null==msg)
                                    {
                                        ToastUtil.show(R.string.zm_sdk_real_name_no_match);
                                        tipTv.setText(R.string.zm_sdk_real_name_error_tip);
                                    }
                                    else {
                                        ToastUtil.show(msg);
                                    }
                                }
                            });
                    }
                })).showWithMode(0);
            }
        });
        faqTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZMGameSDK.defaultSDK().getFAQMgr().openFaqUrl();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("RealNameConfirmView, close click");
                // Closing fires the completion callback too, so the caller goes on whether or not
                // verification finished.
                dismiss();
                goBack();
            }
        });
    }
    /**
     * The ID counts as valid only when the holder is at least 18 and the check character matches.
     */
    private boolean isValidId(String id){
        boolean valid = false;
        if(isAdult(id)&&id.length()==18&&checkIdChecksum(id)){
            valid = true;
        }
        return valid;
    }
    private boolean isAdult(String id){
        boolean adult = false;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        // Characters 6 to 13 hold the birth date as yyyyMMdd; a string that can't be parsed counts
        // as not adult.
        String birthDay = id.substring(6,14);
        Date date;
        try {
            date = simpleDateFormat.parse(birthDay);
        } catch (ParseException e) {
            e.printStackTrace();
            return adult;
        }
        int age = getAge(date);
        if(age>=18){
            adult = true;
        }
        return adult;
    }
    /**
     * Counts full years: the year difference, minus one when this year's birthday hasn't come yet.
     */
    public int getAge (Date birthDay)  {
        Calendar cal = Calendar.getInstance();
        if (cal.before(birthDay)) {
            throw new IllegalArgumentException(
                    "The birthDay is before Now.It's unbelievable!");
        }

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
        cal.setTime(birthDay);

        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;

        // Example: birth month equals this month, birth day 20 and today 19, so one is subtracted;
        // a later birth month also subtracts one.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }
        return age;
    }
    private static boolean checkIdChecksum(String idcard){
        boolean flag = false;
        if(idcard.length() == 18) {
            String idc17 = idcard.substring(0, 17);
            // Each of the first 17 digits is multiplied by its weight, and the sum mod 11 picks
            // the expected last character from ValCodeArr.
            String[] ValCodeArr = {"1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2"};
            String[] Wi = {"7", "9", "10", "5", "8", "4", "2", "1", "6", "3", "7", "9", "10", "5", "8", "4", "2"};
            int TotalmulAiWi = 0;
            for (int i = 0; i < 17; i++) {
                // only the last character may be 'X'
                if (!Character.isDigit(idc17.charAt(i))) {
                    return false;
                }
                // Example: for seventeen 1s the weights add to 100, and 100 % 11 = 1 picks "0", so
                // "111111111111111110" passes this check.
                TotalmulAiWi += Integer.parseInt(String.valueOf(idc17.charAt(i)))
                        * Integer.parseInt(Wi[i]);
            }
            int modValue = TotalmulAiWi % 11;
            String strVerifyCode = ValCodeArr[modValue];
            if(strVerifyCode.equals(String.valueOf(idcard.charAt(17)))) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Closes this view, then fires the callback once; clearing it stops a later success or close
     * from firing it again.
     */
    private void dismiss() {
        Logger.info("RealNameConfirmView, agree click");

        getHost().closeView(this);
        if(null != callback) {
            callback.onFinished();
            callback = null;
        }
    }
    private void dismissProgress() {
        // Hides the dialog only if it is showing and drops the reference; it does nothing when no
        // dialog is set.
        if(null != progressDialog) {
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    public void release() {
        super.release();
    }
}
