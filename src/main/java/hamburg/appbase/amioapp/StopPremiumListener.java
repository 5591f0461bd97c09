package hamburg.appbase.amioapp;

import android.view.View;

class StopPremiumListener implements View.OnClickListener
{
    final PremiumFragment fragment;

    StopPremiumListener(PremiumFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        // Asks the fetcher to end the member's current premium model.
        DataCache.getFetcher().stopPremium();
    }
}
