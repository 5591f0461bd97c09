/*
 * Opens the profile detail of a conversation's owner when the row's avatar is clicked. The adapter
 * attaches one instance per bound row, carrying that row's MessageGroup.
 */
package hamburg.appbase.amioapp;

import android.view.View;

import hamburg.appbase.amioapp.model.MessageGroup;

/**
 * Ansagen auf "Bild" Click, in der Conversation Item Liste
 */
class ConversationClickListener implements View.OnClickListener {
    final MessageGroup item;
    final ConversationListAdapter adapter;


    ConversationClickListener(ConversationListAdapter adapter, MessageGroup item) {
        this.adapter = adapter;
        this.item = item;
    }


    @Override
    public void onClick(View v) {
        // Clicks on anonymous owners are ignored.
        if (!item.getOwner().anonymous) {
            final ProfileDetailFragment profileFragment = new ProfileDetailFragment();
            profileFragment.setProfile(item.getOwner());
            // False opens the profile without edit controls, and showFragment then puts it on
            // screen.
            profileFragment.setWithEdit(false);
            MainActivity.getInstance().showFragment(profileFragment);
        }
    }
}
