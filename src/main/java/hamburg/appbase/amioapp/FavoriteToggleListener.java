package hamburg.appbase.amioapp;

import android.view.View;

import hamburg.appbase.amioapp.model.MessageGroup;

/**
 * Toggle Favoriten flag
 * - fuege dem Contact die Konversation hinzu (Favoriten mode aktiv)
 * - entferne den Contact aus Konversation (Favoriten mode inaktiv)
 */
class FavoriteToggleListener implements View.OnClickListener {
    final MessageGroup item;
    /**
     * Kept so the click animates the very button bound to this group.
     */
    final ConversationViewHolder holder;
    final ConversationListAdapter adapter;


    FavoriteToggleListener(ConversationListAdapter adapter, MessageGroup item, ConversationViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;

    }

    @Override
    public void onClick(View v) {
        // The favourite state at click time decides the direction. A favourite gets
        // removeFavorite and the button unchecks; otherwise addFavorite runs and the button
        // checks.
        if (DataCache.getInstance().isFavorite(item.getOwner().profileId)) {
            DataCache.getInstance().removeFavorite(item.getOwner().profileId);
            holder.favButton.setCheckedAnimated(false);
        } else {
            DataCache.getInstance().addFavorite(item.getOwner().profileId);
            holder.favButton.setCheckedAnimated(true);
        }
    }
}
