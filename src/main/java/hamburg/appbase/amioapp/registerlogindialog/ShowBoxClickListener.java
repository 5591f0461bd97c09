/*
 * Toggles a RegisterLoginLayout between mail and box input on each click; RegisterLoginLayout
 * passes itself for both constructor arguments.
 */
package hamburg.appbase.amioapp.registerlogindialog;

import android.view.View;

class ShowBoxClickListener implements View.OnClickListener {
    final RegisterLoginLayout owner;
    final RegisterLoginLayout layout;

    ShowBoxClickListener(RegisterLoginLayout owner, RegisterLoginLayout layout){
        this.owner = owner;
        this.layout = layout;
    }

    public void onClick(View v) {
        this.layout.toggleMode();
    }
}
