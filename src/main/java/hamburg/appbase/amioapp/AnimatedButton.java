/*
 * Toggle button that shows its state only through its background drawable. Every setChecked,
 * including the framework's own call when the button is toggled by a click, swaps the star image.
 * setCheckedAnimated adds a pop animation on top.
 */
package hamburg.appbase.amioapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ToggleButton;

/**
 * Favourite star: the background shows the checked or unchecked star, and no text is shown.
 */
public class AnimatedButton extends ToggleButton {

	/**
	 * Drawable of the current state; the animation listeners restore it when the animation ends.
	 */
	int backgroundResource;

	/**
	 * Both state texts are cleared, because a ToggleButton would otherwise print its on and off
	 * labels over the star.
	 */
	public AnimatedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextOn("");
		setTextOff("");
		setText("");
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		backgroundResource = checked ? R.drawable.favorite_checked : R.drawable.favorite_unchecked;
		setBackgroundResource(backgroundResource);
	}

	public void setCheckedAnimated(boolean checked) {
		setChecked(checked);
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.favorite_pop);
		// The listener type depends on the new state, but both get this button.
		animation.setAnimationListener(checked ? new ButtonAnimationListener(this) : new ButtonAnimationEndListener(this));
		startAnimation(animation);
	}
}
