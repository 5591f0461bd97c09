/*
 * List adapter for the messages of one message group, using one row layout for the user's own
 * messages and another for the rest. Each row caches its views in a MessageViewHolder. The
 * background shows the expanded or selected state, the markers show whether the message is
 * unheard, and the play button toggles audio or spins while the message is orphaned.
 */
package hamburg.appbase.amioapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hamburg.appbase.amioapp.model.Message;
import hamburg.appbase.amioapp.model.MessageGroup;

public class MessageDetailAdapter extends ArrayAdapter<Message> {
	public MessageDetailAdapter(Context context, MessageGroup messageGroup) {
		super(context, 0, messageGroup.getMessages());
	}

	private int layoutFor(Message message) {
		return message.own ? R.layout.message_detail_item_self_layout : R.layout.message_detail_item_other_layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message message = getItem(position);

		// A recycled row is reused only if it was inflated for the same side. For example, an
		// own-message row offered for another user's message fails the isSelf check, so a fresh
		// row is inflated.
		if (convertView == null || ((MessageViewHolder) convertView.getTag()).isSelf != message.own) {
			convertView = LayoutInflater.from(getContext()).inflate(layoutFor(message), parent, false);
			MessageViewHolder holder = new MessageViewHolder(this);
			holder.dateText = (TextView)convertView.findViewById(R.id.messageDetailDateTextView);
			holder.timeText = (TextView)convertView.findViewById(R.id.messageDetailTimeTextView);
			holder.playButton = (ImageView)convertView.findViewById(R.id.playButton);
			holder.progressBar = (AMIOLoader)convertView.findViewById(R.id.progressBar);
			holder.unread = convertView.findViewById(R.id.unread);
			holder.readMarker = convertView.findViewById(R.id.readMarker);
			holder.isSelf = message.own;
			convertView.setTag(holder);
		}

		MessageViewHolder holder = (MessageViewHolder) convertView.getTag();

		// Expanded wins over selected, so a message that is both shows the delete-pending color.
		if (message.isExpanded())
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.message_delete_pending));
		else if (message.isSelected())
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));
		else
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));

		// unread and readMarker are always shown opposite each other, both driven by isUnheard.
		if(holder.unread != null)
			if (message.isUnheard()) {
				holder.unread.setVisibility(View.VISIBLE);
			}
			else {
				holder.unread.setVisibility(View.GONE);
			}

		if(holder.readMarker != null)
			if (message.isUnheard()) {
				holder.readMarker.setVisibility(View.GONE);
			}
			else {
				holder.readMarker.setVisibility(View.VISIBLE);
			}

		if(holder.playButton != null) {
			if(!message.isOrphan()) {
				holder.playButton.clearAnimation();
				if (message.isPlaying()) {
					holder.playButton.setImageResource(R.drawable.ic_action_av_stop_grey);
				}
				else {
					holder.playButton.setImageResource(R.drawable.ic_action_av_volume_up_grey);
				}
			} else {
				// An orphan message shows the loader animation on the play button. The
				// clearAnimation call in the other branch stops it when the row is reused.
				holder.playButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.amioloader));
			}

			// A new listener is set on every bind so that a recycled row's button acts on the
			// message now shown.
			holder.playButton.setOnClickListener(new PlayClickListener(this, message, holder));
		}
		// date holds "<date> <time>", shown in two separate views
		holder.dateText.setText(message.date.split(" ")[0]);
		// A date with no space has only one part, so index 1 would be out of range.
		holder.timeText.setText(message.date.split(" ")[1]);
		return convertView;
	}
}
