/*
 * Per-row cache of the views found in a message row, plus the side it was inflated for, so the
 * adapter can skip repeated lookups and check whether a recycled row fits.
 */
package hamburg.appbase.amioapp;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class MessageViewHolder {
	final MessageDetailAdapter adapter;
	public TextView dateText;
	public TextView timeText;
	public ImageView playButton;
	public AMIOLoader progressBar;
	public View unread;
	public View readMarker;
	public boolean isSelf;

	MessageViewHolder(MessageDetailAdapter adapter) {
		this.adapter = adapter;
	}
}
