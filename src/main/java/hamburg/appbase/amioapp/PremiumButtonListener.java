/*
 * Starts a premium purchase for the model chosen in the property line. Each click first registers
 * a new PremiumPurchaseListener on DataCache to catch the billing outcome. It then maps the shown
 * text to a product id and type, checking 3, 7 and 30 days, then the subscription, in that order.
 * Text that matches none of them requests nothing, but the listener is still registered.
 */
package hamburg.appbase.amioapp;

import android.view.View;

class PremiumButtonListener implements View.OnClickListener
{
    final PremiumFragment fragment;
    final PropertyLineView propertyLine;

    PremiumButtonListener(PremiumFragment fragment, PropertyLineView propertyLine)
    {
        this.fragment = fragment;
        this.propertyLine = propertyLine;
    }

    @Override
    public void onClick(View view)
    {
        DataCache.getInstance().addChangeListener(new PremiumPurchaseListener(this, MainActivity.getInstance()));
        if (propertyLine.getValue().contains("3 Tage"))
            DataCache.getBillingManager().requestPurchase("01_premium_3tage", "inapp");
        else if (propertyLine.getValue().contains("7 Tage"))
            DataCache.getBillingManager().requestPurchase("01_premium_10tage", "inapp");
        else if (propertyLine.getValue().contains("30 Tage"))
            DataCache.getBillingManager().requestPurchase("01_premium_30tage", "inapp");
        else if (propertyLine.getValue().contains("Abonnement"))
            DataCache.getBillingManager().requestPurchase("01_premium_abo", "subs");
    }
}
