/*
 * Once an animation finishes, switches the activity's description to the given position unless
 * that position is already current, then passes the show event on to the optional caller listener.
 */
package com.bravolor.mainmodel;

class DescriptionAnimationEndListener implements MainActivity.DescriptionAnimationListener {
        final MainActivity activity;
        final int position;
        final MainActivity.OnDescriptionShowListener listener;
        DescriptionAnimationEndListener(MainActivity activity,int position,MainActivity.OnDescriptionShowListener listener){this.activity=activity;this.position=position;this.listener=listener;}
        @Override
        public void onAnimationEnd() {
            // When the position is already current, nothing is reloaded and the caller's listener
            // is not called.
            if (position != activity.currentDescriptionPosition) {
                activity.showDescriptionFragment(position);
                activity.showDescriptionLayout(new MainActivity.OnDescriptionShowListener() {
                    @Override
                    public void onShow() {
                        // The position is recorded only after the layout reports it is shown, so
                        // it keeps its old value while the layout is still appearing.
                        activity.currentDescriptionPosition = position;
                        if (listener != null) {
                            listener.onShow();
                        }
                    }
                });
            }
        }
    }
