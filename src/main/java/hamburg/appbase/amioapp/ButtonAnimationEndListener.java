package hamburg.appbase.amioapp;

import android.view.animation.Animation;

class ButtonAnimationEndListener implements Animation.AnimationListener {
    private final AnimatedButton button;

    ButtonAnimationEndListener(AnimatedButton button) {
        this.button = button;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        // When the animation ends, the button background goes back to the drawable given by its
        // backgroundResource.
        button.setBackground(button.getResources().getDrawable(button.backgroundResource));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
