/*
 * A WebFragment whose loadUrl either loads the address at once or keeps it in its arguments until
 * the view exists.
 */
package id;

import android.os.Bundle;

import app.booking.WebFragment;

/**
 * The payment provider's payment page, shown in the payment screen. The address may be given
 * before the fragment has its view: it is then loaded when the view is made.
 */
public class WebPaymentFragment extends WebFragment {
    public void loadUrl(String url) {
        if (getWebView() != null) {
            getWebView().loadUrl(url);
            return;
        }
        // Arguments are created when missing so that "target_url" can be stored; a later call
        // replaces an earlier address.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putString("target_url", url);
    }
}
