/*
 * Handles the dialog's send button. With a recording present, it stops a recording in progress.
 * For another profile it sends the message directly when the user's profile is verified; otherwise
 * it registers SendMessageIabListener and requests a purchase, and the sending happens later. For
 * the user's own profile it uploads the recording through uploadBgt. Cleanup and dismissal happen
 * on every click.
 */
package hamburg.appbase.amioapp;

import android.app.Dialog;
import android.view.View;

class SendMessageClickListener implements View.OnClickListener {

    final Dialog dialog;
    final AudioDialogFragment outer;

    SendMessageClickListener(AudioDialogFragment audioDialogFragment, Dialog dialog) {
        this.outer = audioDialogFragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if(outer.audioHandler != null) {
            // A null path means startRecording was never called, since the path is only generated
            // there.
            if (outer.audioHandler.getRecordingPath() != null) {
                if (outer.audioHandler.isRecording()) {
                    outer.audioHandler.stopAll();
                }
                if (!DataCache.getFetcher().isOwnProfile(outer.profile)) {
                    if (DataCache.getInstance().isOwnProfileVerified()) {
                        DataCache.getFetcher().sendMessageTo(outer.profile, outer.audioHandler);
                    } else {
                        // user has not been verified, start an in-app purchase first
                        DataCache.getInstance().addChangeListener(new SendMessageIabListener(this, MainActivity.getInstance()));
                        DataCache.getBillingManager().requestPurchase("01_neue_nachricht_senden", "inapp");
                    }
                } else {
                    DataCache.getFetcher().uploadBgt(outer.audioHandler);
                }
            }
        }
        // Runs even with no recording, and even while a purchase is still pending;
        // SendMessageIabListener reaches profile and audioHandler through this listener's
        // fragment.
        outer.cleanup();
        dialog.dismiss();
    }
}
