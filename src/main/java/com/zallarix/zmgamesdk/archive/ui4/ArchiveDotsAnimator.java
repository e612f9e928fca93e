/*
 * Animates trailing dots after a fixed text in a TextView by reposting one task on a
 * MessageHandler every 600 ms until stop is called. The dot count runs from 0 up to maxDots and
 * then wraps to 0.
 */
package com.zallarix.zmgamesdk.archive.ui4;

import android.support.annotation.NonNull;
import android.widget.TextView;

import com.zallarix.zmgamesdk.core.misc.MessageHandler;

public class ArchiveDotsAnimator {
    private TextView textView;
    private int dotCount;
    private String text;
    private int maxDots;
    private Runnable dotsTask;
    private MessageHandler handler;
    public ArchiveDotsAnimator(@NonNull TextView textView, @NonNull String text, int maxDots) {
        this.textView = textView;
        this.handler = new MessageHandler();
        this.text = text;
        this.maxDots = maxDots;
    }

    /**
     * With maxDots 3 the view shows "text", "text.", "text..", "text..." and then starts again at
     * "text". The first frame is posted at once, and the following frames come 600 ms apart.
     */
    public void start() {
        dotsTask = new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                for(int i = 0; i < dotCount; i++) {
                    builder.append(".");
                }
                textView.setText(text + builder.toString());
                dotCount++;
                if (dotCount > maxDots) {
                    dotCount = 0;
                }
                // The task reposts itself, so the loop runs until stop cancels it.
                handler.postDelayed(dotsTask, 600);
            }
        };
        handler.post(dotsTask);
    }

    /**
     * dotCount is not reset here, so a later start resumes the cycle where it stopped.
     */
    public void stop() {
        handler.removeCallbacks();
    }

    public static ArchiveDotsAnimator startAnimation(@NonNull TextView textView, @NonNull String text, int maxDots) {
        ArchiveDotsAnimator animator = new ArchiveDotsAnimator(textView, text, maxDots);
        animator.start();
        return animator;
    }
}
