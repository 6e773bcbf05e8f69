/*
 * Connects a WebView to its hosting Activity's UI. It shows a progress dialog while pages load. It
 * turns new-window requests into popup WebViews placed in a container layout. It also replaces
 * JavaScript alerts and geolocation prompts with native dialogs. Popup WebViews reuse this same
 * client, so they share the progress dialog, the container and the activity. Whenever a native
 * dialog cannot attach to the window, the pending page callback is answered with a refusal so the
 * page is not left waiting.
 */
package eco.changwon.ulibrary.common.web.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class ProgressChromeClient extends WebChromeClient {
    /**
     * Setting any WebViewClient makes links load inside the popup rather than going to another
     * app; this one adds nothing to the default behaviour.
     */
    private class DefaultWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private Activity activity = null;
    private ProgressDialog progressDialog = null;
    /**
     * Holds popup WebViews; when null, new-window requests fall back to the default handling.
     */
    private LinearLayout popupContainer = null;

    public ProgressChromeClient(Activity activity, ProgressDialog progressDialog, LinearLayout popupContainer) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.popupContainer = popupContainer;
    }

    @Override
    public void onCloseWindow(WebView window) {
        if (popupContainer != null) {
            // Closing any window clears every popup in the container, not only the one that asked
            // to close.
            popupContainer.removeAllViews();
        }
        super.onCloseWindow(window);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        boolean rtn;
        if (popupContainer != null) {
            // Open the new window as a popup web view inside the container
            WebView webViewPopup = new WebView(activity);
            WebSettings settings = webViewPopup.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setSupportMultipleWindows(true);

            // Reusing this client lets a popup open further windows into the same container and
            // close itself through onCloseWindow.
            webViewPopup.setWebChromeClient(this);
            webViewPopup.setWebViewClient(new DefaultWebViewClient());

            // The transport carried by resultMsg must receive the new WebView before the message
            // is sent, or the page's new window has no view to load into.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(webViewPopup);

            resultMsg.sendToTarget();

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Match-parent sizing makes the popup cover the whole container.
            popupContainer.addView(webViewPopup, layoutParams);
            rtn = true;
        } else {
            // Without a container, the default implementation decides, and it declines to open a
            // window.
            rtn = super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        return rtn;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        try {
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setMessage(origin + "\n위치 정보 사용을 허용하시겠습니까?");
            b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // A false last argument means the choice is not retained, so the prompt
                    // returns on the origin's next request.
                    callback.invoke(origin, true, false);
                }
            });
            b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, false, false);
                }
            });
            // With Back disabled, the callback is answered only by a button press or by the
            // failure path below.
            b.setCancelable(false);
            b.create();
            b.show();
        } catch (WindowManager.BadTokenException ignore) {
            // If the activity's window token is no longer valid, the dialog cannot attach, so
            // location access is denied.
            callback.invoke(origin, false, false);
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        try {
            android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(activity);
            b.setMessage(message);
            b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            // Non-cancelable so the page's script resumes only through the OK button's confirm.
            b.setCancelable(false);
            b.create();
            b.show();
        } catch (WindowManager.BadTokenException ignore) {
            result.cancel();
        }

        // Returning true tells WebView this alert is handled here. If the dialog failed to show,
        // the result is cancelled so the page's script goes on.
        return true;
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (view != null) {
            // Runs on every progress event while the dialog is hidden and still referenced. If the
            // first event already reports 100, the dialog is shown and then dismissed in the same
            // call.
            if((progressDialog != null) && (!progressDialog.isShowing())) {
                try {
                    progressDialog.setMessage("로딩 중입니다.");
                    progressDialog.show();
                } catch (WindowManager.BadTokenException | IllegalArgumentException ignore) {
                }
            }

            // Example: progress 40 leaves the dialog up; progress 100 dismisses it.
            if (newProgress >= 100) {
                try {
                    if ((progressDialog != null) && (progressDialog.isShowing())) {
                        progressDialog.dismiss();
                        // Dropping the reference means the dialog appears only for the first
                        // completed load; later loads through this client or its popups show none.
                        progressDialog = null;
                    }
                } catch (WindowManager.BadTokenException | IllegalArgumentException ignore) {
                }
            }
        }
    }
}
