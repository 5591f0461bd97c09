/*
 * Puts an AnimatedButton's background back to the drawable named by its backgroundResource
 * whenever an animation finishes; start and repeat events do nothing.
 */
package hamburg.appbase.amioapp;

import android.view.animation.Animation;

class ButtonAnimationListener implements Animation.AnimationListener {

	final AnimatedButton button;

	ButtonAnimationListener(AnimatedButton button) {
		this.button = button;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		button.setBackground(button.getResources().getDrawable(button.backgroundResource));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
