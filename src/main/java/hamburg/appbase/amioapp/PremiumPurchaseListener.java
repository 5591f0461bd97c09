/*
 * Waits for the billing result of one premium purchase. On IAB_SUCCESS it unregisters itself and
 * asks the fetcher to request premium for the key selected in the button's property line. On
 * IAB_FAILED it unregisters and shows a cancel toast. Any other ticket type is ignored and leaves
 * it registered.
 */
package hamburg.appbase.amioapp;

import android.app.Activity;

class PremiumPurchaseListener extends ChangeListener
{
    final PremiumButtonListener buttonListener;

    PremiumPurchaseListener(PremiumButtonListener buttonListener, Activity activity)
    {
        super(activity);
        this.buttonListener = buttonListener;
    }

    @Override
    public void onTicket(Ticket ticket)
    {
        switch (ticket.type)
        {
            case IAB_SUCCESS:
                DataCache.getInstance().removeChangeListener(this);
                DataCache.getFetcher().requestPremium(buttonListener.propertyLine.getSelectedKey().toString());
                break;

            case IAB_FAILED:
                DataCache.getInstance().removeChangeListener(this);
                MainActivity.getInstance().showToast("Premium-Antrag abgebrochen");
                break;
        }
    }
}
