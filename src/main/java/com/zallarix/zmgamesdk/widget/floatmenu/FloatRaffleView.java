/*
 * A small overlay window holding the raffle button. It is added to the current activity's window
 * manager as soon as it is constructed and placed at the top of the screen, left of the chat and
 * raffle widths measured from the right edge. updateStatus maps a status code to a plain show, a
 * show with a countdown, a pulsing wave reminder, or a hide. The countdown prints the remaining
 * seconds and switches to the wave when it finishes. Showing is gated by
 * FloatRaffleViewImpl.isRaffleEnabled, while hiding is not. removeView cancels the timer and
 * detaches the window.
 */
package com.zallarix.zmgamesdk.widget.floatmenu;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.misc.LifecycleInitializer;
import com.zallarix.zmgamesdk.core.misc.log.StackLogger;

public class FloatRaffleView {

    private CountDownTimer countDownTimer;
    private final ObjectAnimator blinkAnimator;
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    private View rootView;
    private WindowManager windowManager;

    private TextView timeText;
    private final View waveView1;
    private final View waveView2;
    private FloatRaffleViewImpl raffleViewImpl;

    public FloatRaffleView() {
        // Needs ZMGameSDK's current activity at construction, and the overlay belongs to that
        // activity's window.
        windowManager = ZMGameSDK.defaultSDK().getActivity().getWindowManager();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // 设置图片格式，效果为背景透明
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.alpha = 1.0f; // 透明度
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;// 调整悬浮窗口至左上角

        Context context = ZMGameSDK.defaultSDK().getActivity();

        //布局参数
        float chatWidth = context.getResources().getDimension(R.dimen.sdk_float_chat_width);
        float raffleWidth = context.getResources().getDimension(R.dimen.sdk_float_raffle_width);
        // Example: screen 1920, chat 200, raffle 120 gives x = 1600, which puts the button just
        // left of the chat area.
        int leftOffset = (int) (LifecycleInitializer.getScreenWidth() - chatWidth- raffleWidth);
        layoutParams.x = leftOffset;
        layoutParams.y = 0;

        rootView = ZMGameSDK.defaultSDK().getActivity().getLayoutInflater().inflate(R.layout.sdk_float_raffle_view, null);
        // Added immediately, so the layout's own default visibility applies until the first
        // updateStatus.
        windowManager.addView(rootView, layoutParams);
        // The impl wires the raffle button's click and registers the lobby and account listeners.
        raffleViewImpl = new FloatRaffleViewImpl(rootView,this);

        timeText = (TextView) rootView.findViewById(R.id.sdk_time_leave_dc);

        blinkAnimator = ObjectAnimator.ofFloat(rootView, "alpha", 1.0f, 0.4f);
        blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
        blinkAnimator.setDuration(300);

        waveView1 = rootView.findViewById(R.id.sdk_iv_wave1);
        waveView2 = rootView.findViewById(R.id.sdk_iv_wave2);
    }

    //永久显示
    public void show() {
        // Clears any running wave and resets alpha to 1 before showing, so the badge appears
        // steady.
        if (raffleViewImpl.isRaffleEnabled(rootView.getContext())) {
            //清除波动动画效果
            stopWaveAnimation();
            //透明度恢复到1
            rootView.setAlpha(1);
            //显示红点
            rootView.setVisibility(View.VISIBLE);
        }
    }

    //波动显示，提醒存在Raffle，和show差不多，只是多增加了一个呼吸效果
    public void showWithWave() {
        if (raffleViewImpl.isRaffleEnabled(rootView.getContext())) {
            rootView.setVisibility(View.VISIBLE);
            startWaveAnimation();
        }
    }

    //隐藏
    public void hide() {
        // Cancels the countdown so that its onFinish cannot bring the badge back with a wave after
        // a hide.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        //UI效果停止
        stopWaveAnimation();
        //不显示红点
        rootView.setVisibility(View.GONE);
        rootView.clearAnimation();
    }

    //倒计时
    public void startCountDown(long countDownTime) {

        // A zero remaining time falls back to 10 minutes, 600000 ms. Any earlier timer is
        // cancelled so only one countdown drives the text.
        if (countDownTime == 0) {
            countDownTime = 10 * 60 * 1000;
        }
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        StackLogger.info("startCountDownTime "+countDownTime);
        countDownTimer = new CountDownTimer(countDownTime, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the value, so 59999 ms shows as 59.
                long remain = millisUntilFinished / 1000;
                timeText.setText("还剩" + remain + "秒");
            }

            @Override
            public void onFinish() {
                timeText.setText("");
                showWithWave();
            }
        }.start();
    }

    public void reset() {
    }

    /**
     * Two rings pulse around their centres, each on a 1 s cycle repeating until stopWaveAnimation
     * clears them. The inner ring scales 0.9 to 1.1 while fading 0.9 to 0.5. The outer ring scales
     * 1.1 to 1.2 while fading 0.5 to 0.1.
     */
    private void startWaveAnimation() {

        AnimationSet animationSet1 = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.1f, 0.9f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.9f, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        animationSet1.setDuration(1000);
        animationSet1.addAnimation(scaleAnimation);
        animationSet1.addAnimation(alphaAnimation);
        waveView1.startAnimation(animationSet1);

        AnimationSet animationSet2 = new AnimationSet(true);
        ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.1f, 1.2f, 1.1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(0.5f, 0.1f);
        scaleAnimation2.setDuration(1000);
        scaleAnimation2.setRepeatCount(Animation.INFINITE);
        alphaAnimation2.setRepeatCount(Animation.INFINITE);
        animationSet2.setDuration(1000);
        animationSet2.addAnimation(scaleAnimation2);
        animationSet2.addAnimation(alphaAnimation2);
        waveView2.startAnimation(animationSet2);
    }

    private void stopWaveAnimation() {
        waveView1.clearAnimation();
        waveView2.clearAnimation();
    }

    public void updateStatus(int status, long remainTime) {
        StackLogger.info("FloatRaffleView status =" + status + " ; remainTime =" + remainTime);
        // Status codes outside -1, 0, 1 and 2 fall through the switch and change nothing.
        switch (status) {
            case -1:
                // 常显
                show();
                break;
            case 1:
                // 时间到，波动提醒
                showWithWave();
                break;
            case 0:
                // 显示并开始倒计时
                show();
                startCountDown(remainTime);
                break;
            case 2:
                // 隐藏
                hide();
                break;
        }
    }

    public void removeView() {
        // The timer is stopped before the view is removed, so onTick and onFinish no longer update
        // the button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(rootView != null){
            windowManager.removeViewImmediate(rootView);
        }
    }
}
