/*
 * Opens a ProfileDetailFragment without editing for the contact whose picture was tapped;
 * anonymous contacts open nothing.
 */
package hamburg.appbase.amioapp;

import android.view.View;

import hamburg.appbase.amioapp.model.Profile;

class ProfileClickListener implements View.OnClickListener {
    final MessageListFragment fragment;
    final Profile contact;
    ProfileClickListener(MessageListFragment instance, Profile contact) {
        fragment = instance;
        this.contact = contact;

    }

    @Override
    public void onClick(View v) {
        if (!contact.anonymous) {
            ProfileDetailFragment profileFragment = new ProfileDetailFragment();
            profileFragment.setProfile(contact);
            profileFragment.setWithEdit(false);
            MainActivity.getInstance().showFragment(profileFragment);
        }
    }
}
