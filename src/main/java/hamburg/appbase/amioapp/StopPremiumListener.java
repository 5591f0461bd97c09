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
        // Clicking only asks the fetcher to reload own matches.
        DataCache.getFetcher().stopPremium();
    }
}
