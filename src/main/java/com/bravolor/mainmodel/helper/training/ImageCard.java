/*
 * A fragment that shows one drawable, whose resource id is passed through the arguments. When it
 * enters with the card_flip_right_in animator, it tells the hosting activity, as a Listener, once
 * the animation ends. The flag it passes is whether the drawable is the grey heart. If setting the
 * image throws, the grey heart is shown instead.
 */
package com.bravolor.mainmodel.helper.training;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bravolor.model.R;

public class ImageCard extends Fragment {

    public static final String TAG = "image_card_fragment";
    ImageView imageView;
    /**
     * Read from "res_id" in onCreate, so it is 0 when that argument is missing.
     */
    int resId;

    public static ImageCard newInstance(int resId) {
        ImageCard card = new ImageCard();
        Bundle bundle = new Bundle();
        bundle.putInt("res_id", resId);
        card.setArguments(bundle);
        return card;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            resId = getArguments().getInt("res_id");
        }
    }


    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Only this animator is built here; any other transition uses the default from the
        // superclass.
        if (nextAnim == R.animator.card_flip_right_in) {
            Animator animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
            // Only the entering animation gets an end listener, so leaving with this animator
            // reports nothing.
            if (enter) {
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {
                            // After a detach there is no activity and no call is made. Any
                            // exception from the cast or the callback is caught and dropped, so a
                            // host that is not a Listener gets no call.
                            if (getActivity() != null) {
                                ((Listener) getActivity()).onLikeAnimationEnd(resId == R.drawable.ic_heart_grey_276);
                            }
                        } catch (Exception exc) {

                        }
                    }
                });
            }
            return animator;
        }

        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_image_card, null);
        imageView = view.findViewById(R.id.image_view);

        // If setting this resource throws, the grey heart drawable is used instead.
        try {
            imageView.setImageResource(resId);
        } catch (Exception exc) {
            imageView.setImageResource(R.drawable.ic_heart_grey_276);
        }

        ((LinearLayout) view).setClipChildren(false);
        ((LinearLayout) view).setClipToPadding(false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ViewGroup) view).setClipChildren(false);
        ((ViewGroup) view).setClipToPadding(false);
    }

    /**
     * Implemented by the hosting activity to learn when the flip-in animation has finished.
     */
    public interface Listener {
        void onLikeAnimationEnd(boolean isLiked);
    }

}
