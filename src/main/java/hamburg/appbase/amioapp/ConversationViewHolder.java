/*
 * Caches a conversation row's child views, found once at inflation and kept in the row's tag, so
 * ConversationListAdapter can rebind recycled rows without new lookups.
 */
package hamburg.appbase.amioapp;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ConversationViewHolder {
    public TextView nameView;
    public TextView dateView;
    public TextView timeView;
    public TextView contactView;
    public ImageView avatarView;
    public AMIOLoader progressView;
    public AnimatedButton favButton;
    public View unreadView;
    final ConversationListAdapter adapter;

    ConversationViewHolder(ConversationListAdapter adapter) {
        this.adapter = adapter;
    }
}
