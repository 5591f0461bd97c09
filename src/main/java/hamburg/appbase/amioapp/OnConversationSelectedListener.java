/*
 * Callback for a chosen conversation together with its list position.
 */
package hamburg.appbase.amioapp;

import hamburg.appbase.amioapp.model.MessageGroup;

public interface OnConversationSelectedListener {
    void onConversationSelected(MessageGroup conversation, int position);
}
