/*
 * A LinearLayout that inflates the back_webview layout, holding a WebView and a back button. The
 * button is wired in the constructor. showUrl loads a URL and stores the callback that
 * BackButtonClickListener reads when the button is clicked.
 */
package hamburg.appbase.amioapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class BackWebView extends LinearLayout {

    /**
     * Package-visible so BackButtonClickListener can read it; it stays null until showUrl is
     * called.
     */
    WebBackCallback backListener;

    public BackWebView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.back_webview, this);
        View button = view.findViewById(R.id.backButton);
        // The listener holds this view rather than a callback, so a callback set later through
        // showUrl is still the one it calls.
        button.setOnClickListener(new BackButtonClickListener(this));
    }

    public void showUrl(String url, WebBackCallback callback) {
        WebView webview = (WebView) findViewById(R.id.webView);
        webview.loadUrl(url);
        backListener = callback;
    }

}
