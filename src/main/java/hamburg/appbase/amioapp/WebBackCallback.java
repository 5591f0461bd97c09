/*
 * Implemented by callers of BackWebView.showUrl; onBack runs on each back-button click.
 */
package hamburg.appbase.amioapp;

public abstract class WebBackCallback {
    public abstract void onBack();
}
