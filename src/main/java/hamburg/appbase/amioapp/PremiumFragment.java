/*
 * Shows the premium screen: a benefits list, a picker of premium models, a buy button and a stop
 * button, with sections shown or hidden by the own profile's verified and premium flags.
 * onCreateView builds the views, wires the buttons to PremiumButtonListener and
 * StopPremiumListener, and applies the current state once. Later PREMIUM_CHANGED tickets apply it
 * again. updatePremiumViews is where the two flags become visibilities.
 */
package hamburg.appbase.amioapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PremiumFragment extends BaseFragment
{

    public void updatePremiumViews(View rootView, boolean isVerified, boolean isPremium)
    {
        int visNotVer = isVerified ? View.GONE : View.VISIBLE;
        int visVer = !isVerified ? View.GONE : View.VISIBLE;
        // Example: verified and not premium gives visNotVer GONE, visVer VISIBLE, visNotPremium
        // VISIBLE, visPremium GONE. Unverified gives visNotPremium GONE, because it needs both
        // verified and not premium. visPremium looks only at isPremium.
        int visNotPremium = !(isVerified && !isPremium) ? View.GONE : View.VISIBLE;
        int visPremium = isPremium ? View.VISIBLE : View.GONE;

        // getView() can return null when the fragment has no view yet or any more; then no view is
        // touched.
        if (rootView == null)
            return;

        // Main info views
        rootView.findViewById(R.id.premiumTable).setVisibility(visNotVer);
        rootView.findViewById(R.id.divider2).setVisibility(visNotVer);
        rootView.findViewById(R.id.premiumModelHeadline).setVisibility(visNotVer);

        // Premium info
        rootView.findViewById(R.id.premiumHeadline1TextView).setVisibility(visVer);
        rootView.findViewById(R.id.premiumHeadline2TextView).setVisibility(visVer);
        ((TextView) rootView.findViewById(R.id.premiumDate)).setText(DataCache.getInstance().getOwnProfile().secondaryId);

        // Premium buy views
        rootView.findViewById(R.id.noPremiumHeadlineTextView).setVisibility(visNotVer);
        rootView.findViewById(R.id.premiumPriceTextView).setVisibility(visNotVer);
        rootView.findViewById(R.id.premiumButton).setVisibility(visNotVer);
        rootView.findViewById(R.id.premiumModelSelect).setVisibility(visNotVer);
        rootView.findViewById(R.id.premiumNonAbo).setVisibility(visNotPremium);
        rootView.findViewById(R.id.premiumAboUnsubscribeInfo).setVisibility(visPremium);
        rootView.findViewById(R.id.premiumAbo).setVisibility(visPremium);
    }

    @Override
    public void onTicket(Ticket ticket)
    {
        // Only PREMIUM_CHANGED redraws, and the state is read fresh from DataCache each time.
        if (ticket.type == TicketType.PREMIUM_CHANGED)
            updatePremiumViews(getView(), DataCache.getInstance().isOwnProfileVerified(), DataCache.getInstance().isOwnProfilePremium());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Expects the menu to already hold an item whose action view is a TextView; only its text
        // is set here, and nothing is inflated.
        MenuItem tipItem = menu.getItem(0);
        TextView tipTextView = (TextView) tipItem.getActionView();
        tipTextView.setText(getString(R.string.premiumActionBarTitle));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.premium_container, container, false);

        LinearLayout linLayout = (LinearLayout)root.findViewById(R.id.premiumBenefitsLinearLayout);
        String[] infotexts = getResources().getStringArray(R.array.premium_benefits);

        // Each benefit string becomes its own TextView with 15sp text and 10px bottom padding.
        for (String t : infotexts)
        {
            TextView text = new TextView(linLayout.getContext());
            text.setText(t);
            text.setTextSize(15);
            text.setPadding(0, 0, 0, 10);
            linLayout.addView(text);
        }

        PropertyLineView prem = (PropertyLineView) root.findViewById(R.id.propertyLinePremium);

        // The picker is filled from the stored PremiumModelle map. If the view is missing, the buy
        // listener below receives prem as null.
        if (prem != null) {
            prem.setEntriesFromMap(DataCache.getFetcher().getStoredMapCopy("PremiumModelle"));
            prem.setEditable(true);
        }

        Button purchase = (Button) root.findViewById(R.id.premiumButton);

        if (purchase != null)
            purchase.setOnClickListener(new PremiumButtonListener(this, prem));

        Button stopPremium = (Button) root.findViewById(R.id.stopPremiumButton);

        if (stopPremium != null)
            stopPremium.setOnClickListener(new StopPremiumListener(this));

        // Check premium state
        updatePremiumViews(root, DataCache.getInstance().isOwnProfileVerified(), DataCache.getInstance().isOwnProfilePremium());

        return root;
    }


}
