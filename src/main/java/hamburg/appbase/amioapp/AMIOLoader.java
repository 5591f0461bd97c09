/*
 * Image view that sets the loader drawable and starts the amioloader animation while it is being
 * constructed, whether it is built from code or inflated from a layout, so callers never have to
 * start it.
 */
package hamburg.appbase.amioapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * Loading indicator in list rows: the loader image, running the amioloader animation.
 */
public class AMIOLoader extends ImageView {

	public AMIOLoader(Context context) {
		super(context);
		init();
	}

	public AMIOLoader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setImageResource(R.drawable.loader);
		startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.amioloader));
	}
}
