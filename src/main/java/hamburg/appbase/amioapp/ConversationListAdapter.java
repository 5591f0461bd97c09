/*
 * Builds the rows of the conversation list from MessageGroup items, reusing inflated rows through
 * a ConversationViewHolder kept in each row's tag. Each row's background, unread marker, avatar,
 * loader, name colour, date, time and favourite button are set from the group, its owner and
 * DataCache state. Two flags, highlight and selection mode, change the colouring, and setting
 * either one makes the list redraw its rows. Clicks are wired per bind: a FavoriteToggleListener
 * goes on the favourite button and a ConversationClickListener on the avatar.
 */
package hamburg.appbase.amioapp;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hamburg.appbase.amioapp.model.MessageGroup;

import java.util.List;

/**
 * Adapter zur Anzeige einer 1:1 Konversation
 */
public class ConversationListAdapter extends ArrayAdapter {

	/**
	 * When false, rows ignore expanded and selected state and keep a transparent background.
	 */
	private boolean highlightEnabled = true;
	/**
	 * When false, no row gets the selected-conversation text colour, even on a tablet.
	 */
	private boolean selectionMode = true;


	/**
	 * Erzeugt den Adapter fuer die Konversationen.
	 */
	public ConversationListAdapter(Context context, List conversations) {
		super(context, 0, conversations);

	}

	public void setHighlightEnabled(boolean enabled) {
		highlightEnabled = enabled;
		// Invalidating makes the list redraw its rows with the new flag.
		notifyDataSetInvalidated();
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
		notifyDataSetInvalidated();
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The raw ArrayAdapter yields Object, so the list must hold only MessageGroup items for
		// this cast to work.
		final MessageGroup mGroup = (MessageGroup) getItem(position);

		ConversationViewHolder holder;

		// With no row to recycle, a new one is inflated and its child views are cached in a holder
		// tag, so later reuse skips the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.conversation_item_layout, parent, false);
			holder = new ConversationViewHolder(this);
			holder.nameView = (TextView) convertView.findViewById(R.id.nameTextView);
			holder.dateView = (TextView) convertView.findViewById(R.id.dateTextView);
			holder.timeView = (TextView) convertView.findViewById(R.id.timeTextView);
			holder.contactView = (TextView) convertView.findViewById(R.id.contactTextView);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.progressView = (AMIOLoader) convertView.findViewById(R.id.progressBar);
			holder.favButton = (AnimatedButton) convertView.findViewById(R.id.favButton);
			holder.unreadView = convertView.findViewById(R.id.unread);
			convertView.setTag(holder);
		} else {
			holder = (ConversationViewHolder) convertView.getTag();
		}

		// Expanded wins over selected: a group that is both expanded and selected shows the
		// delete-pending colour, and a group that is only selected shows the primary colour.
		if (mGroup.isExpanded() && highlightEnabled) {
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.message_delete_pending));
		} else {
      if (mGroup.isSelected() && highlightEnabled) {
			  convertView.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));
      } else {
			  convertView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
      }
		}

		if (mGroup.hasPendingMessage()) {
			holder.unreadView.setVisibility(View.VISIBLE);
		} else {
			holder.unreadView.setVisibility(View.GONE);
		}

		int color = 0;
		Log.d("AMIO", "LoadPic Conversation");
		// Asks the fetcher for the owner's image URL, then loadPicture fills the avatar view.
		DataCache.getFetcher().getImageUrl(mGroup.getOwner());
		mGroup.getOwner().loadPicture(holder.avatarView, 1);

		// A recycled row shows the loader again until its owner's image is there.
		if (mGroup.getOwner() != null && mGroup.getOwner().hasImageFilename()) {
			holder.progressView.setVisibility(View.GONE);
		} else {
			holder.progressView.setVisibility(View.VISIBLE);
		}

		// Selection here compares owner profileIds with DataCache's selected conversation, not
		// with the group's own selected flag used for the background.
		MessageGroup selected = DataCache.getInstance().getSelectedConversation();
		final boolean isSelected = selectionMode && selected != null &&
                mGroup.getOwner().profileId.contentEquals(selected.getOwner().profileId);
    // The secondary colour appears only on a tablet for the selected conversation. Every other
    // row, including the selected one on a phone, gets black.
    color = getContext().getResources().getColor(isSelected && MainActivity.getInstance().isTablet()
                ? R.color.colorSecondary
                : R.color.black);

        holder.nameView.setText(mGroup.getOwner().displayName);
        holder.nameView.setTextColor(color);

		// color change selected conversation
		if (holder.contactView != null) {
            holder.contactView.setTextColor(color);
        }
		if (holder.dateView != null) {
			// The first message's date text is split at spaces: for "D T", index 0 gives "D" for
			// the date view and index 1 gives "T" for the time view.
			holder.dateView.setText(mGroup.getMessages().get(0).date.split(" ")[0]);
            holder.dateView.setTextColor(color);
        }
		if (holder.timeView != null) {
            holder.timeView.setText(mGroup.getMessages().get(0).date.split(" ")[1]);
        }

		// Hide fav button when user not logged in
		if (holder.favButton != null) {
			// The button is hidden when no own profile is loaded or the owner is anonymous.
			// Otherwise its checked state mirrors DataCache's favourite flag for the owner's
			// profileId.
			if (DataCache.getInstance().getOwnProfile() == null || mGroup.getOwner().anonymous) {
				holder.favButton.setVisibility(View.GONE);
			} else {
				holder.favButton.setVisibility(View.VISIBLE);
				if (DataCache.getInstance().isFavorite(mGroup.getOwner().profileId)) {
					holder.favButton.setChecked(true);
				} else {
					holder.favButton.setChecked(false);
				}
			}
			// A new listener is set on each bind, so a recycled row never acts on the group it
			// showed before.
			holder.favButton.setOnClickListener(new FavoriteToggleListener(this, mGroup, holder));
		}

		if (holder.avatarView != null) {
            holder.avatarView.setOnClickListener(new ConversationClickListener(this, mGroup));
        }

		return convertView;
	}
}
