/*
 * Starts other activities from web content. dial turns a loosely formatted phone string into a
 * tel: URI for the dialer. openWebView hands a decoded URL to HomePageWebView.
 */
package eco.changwon.ulibrary.common.web.link;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.common.AppUtil;

import eco.changwon.ulibrary.common.web.HomePageWebView;

public class LinkHandler {
    private Activity activity = null;

    public LinkHandler(Activity activity) {
        this.activity = activity;
    }

    public void dial(String phone) {
        if (phone != null) {
            // Keep only the first number of a "~" range and drop closing parentheses
            if (phone.contains("~")) {
                // Example: "055)123-4567~9" becomes "055)123-4567", then "055123-4567", then
                // "tel:055123-4567".
                phone = phone.substring(0, phone.indexOf("~"));
            }
            if (phone.contains(")")) {
                phone = phone.replace(")", "");
            }
            // A string already containing "tel" anywhere is used unchanged as the URI.
            if (!phone.contains("tel")) {
                phone = "tel:" + phone;
            }
            try {
                Intent dial;
                dial = new Intent(Intent.ACTION_DIAL, Uri.parse(phone));
                // Any failure to start the dialer, such as no app handling ACTION_DIAL, is
                // silently ignored.
                activity.startActivity(dial);
            } catch (Exception ignore) {
            }
        }
    }

    public void openWebView(String url) {
        Intent intent = new Intent(activity, HomePageWebView.class);
        // The URL is decoded before it is stored under the webViewUrl extra key.
        intent.putExtra("webViewUrl", AppUtil.urlDecode(url));
        activity.startActivity(intent);
    }
}
