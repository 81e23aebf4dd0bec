/*
 * Animates an ImageView to mirror speech playback, moving one static STATUS through INIT, WAIT,
 * PLAY and STOP. startInit plays the init animation and, once it has run, reports onInitAnimEnd
 * and loops the wait animation. startPlay moves from WAIT to the playing animation, while
 * completed and forceStop play the stop animation and then the init-stop one. Each delay is
 * derived from the current drawable's first frame duration times its frame count, so the drawables
 * used must be AnimationDrawables for the casts to succeed.
 */
package com.bravolor.mainmodel.tts;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.widget.ImageView;

import com.bravolor.model.R;

public class SpeechHelperButton {

    private ImageView view;
    private static final int INIT = R.drawable.tts_init_start;
    private static final int WAIT = R.drawable.tts_init_wait_anim;
    private static final int PLAYING = R.drawable.tts_playing;
    private static final int DEFAULT = R.drawable.ic_volume_high_grey600_36dp;
    private static final int STOP = R.drawable.tts_stop;
    private static final int INIT_STOP = R.drawable.tts_init_stop;

    /**
     * Static, so every button shares one state; it stays null until startInit first sets it.
     */
    public static STATUS status;

    public enum STATUS {
        INIT, WAIT, STOP, PLAY, PAUSE
    }

    public SpeechHelperButton(ImageView view) {
        this.view = view;
    }

    public static SpeechHelperButton add(ImageView view) {
        return new SpeechHelperButton(view);
    }

    public static STATUS getStatus() {
        return SpeechHelperButton.status;
    }

    /**
     * Acts only in PLAY or WAIT, and posts to the UI thread since completion can arrive from the
     * speech engine's thread.
     */
    public void completed(final Activity activity) {
        if (SpeechHelperButton.status == STATUS.PLAY || SpeechHelperButton.status == STATUS.WAIT) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.setImageResource(STOP);
                    startAnimDrawable(view);

                    AnimationDrawable animationDrawable = (AnimationDrawable) view.getDrawable();

                    int frameCount = animationDrawable.getNumberOfFrames();
                    // Length of one pass, assuming equal frames: 8 frames of 50 ms give 400 ms.
                    int sum = animationDrawable.getDuration(0) * frameCount;

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        	// STOP is set only after the stop animation, so during it the status
                        	// is still PLAY or WAIT and a second completed call starts the
                        	// animation again.
                        	SpeechHelperButton.status = STATUS.STOP;
                            view.setImageResource(INIT_STOP);
                            startAnimDrawable(view);
                        }
                    }, sum);
                }
            });
        }
    }

    /**
     * Same sequence as completed but with no status check, so it runs from any state.
     */
    public void forceStop(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setImageResource(STOP);
                startAnimDrawable(view);

                AnimationDrawable animationDrawable = (AnimationDrawable) view.getDrawable();

                int frameCount = animationDrawable.getNumberOfFrames();
                int sum = animationDrawable.getDuration(0) * frameCount;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	SpeechHelperButton.status = STATUS.STOP;
                        view.setImageResource(INIT_STOP);
                        startAnimDrawable(view);
                    }
                }, sum);
            }
        });
    }

    public void setDefault() {
        view.setImageResource(DEFAULT);
    }

    public void startAnimDrawable(ImageView view) {
        ((Animatable) view.getDrawable()).start();
    }

    /**
     * Touches the view and creates a Handler directly on the calling thread, so it needs the UI
     * thread.
     */
    public void startInit(final OnSpeechButtonListener listener) {
    	SpeechHelperButton.status = STATUS.INIT;
        view.setImageResource(INIT);
        startAnimDrawable(view);
        view.setClickable(false);

        AnimationDrawable animationDrawable = (AnimationDrawable) view.getDrawable();

        if (animationDrawable != null) {
            int frameCount = animationDrawable.getNumberOfFrames();
            int sum = animationDrawable.getDuration(0) * frameCount;

            // The extra 10 ms lets the last init frame show before onInitAnimEnd fires, the wait
            // animation is set to loop and clicks are enabled again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onInitAnimEnd();
                    SpeechHelperButton.status = STATUS.WAIT;
                    view.setImageResource(WAIT);
                    startAnimDrawable(view);
                    ((AnimationDrawable) view.getDrawable()).setOneShot(false);
                    view.setClickable(true);
                }
            }, sum + 10);
        }

    }

    /**
     * Ignored unless in WAIT. The looping wait animation is set to one-shot so it stops after its
     * current cycle, and 200 ms later the playing animation replaces it.
     */
    public void startPlay(final Activity activity) {
        if (SpeechHelperButton.status != STATUS.WAIT) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AnimationDrawable animationDrawable = (AnimationDrawable) view.getDrawable();
                animationDrawable.setOneShot(true);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	SpeechHelperButton.status = STATUS.PLAY;
                        view.setImageResource(PLAYING);
                        startAnimDrawable(view);
                        animationDrawable.setOneShot(true);
                    }
                }, 200);

            }
        });
    }

    /**
     * Maps a status to a lowercase name, or "none" for null.
     */
    public String status(STATUS status) {
        if (status == STATUS.INIT) {
            return "init";
        } else if (status == STATUS.PAUSE) {
            return "pause";
        } else if (status == STATUS.PLAY) {
            return "play";
        } else if (status == STATUS.STOP) {
            return "stop";
        } else if (status == STATUS.WAIT) {
            return "wait";
        }
        return "none";
    }

    /**
     * Within this file only onInitAnimEnd is called.
     */
    public interface OnSpeechButtonListener {

        public void onSpeechInit(int status);

        public void onInitAnimEnd();

        public void onPlay();

        public void onForceStop();

        public void onCompleted();
        
        public void onActivityStopped();
    }
}
