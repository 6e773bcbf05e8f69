/*
 * Full-screen activity that shows one web page, taking its address from the launching intent's
 * "webViewUrl" extra and an optional header text from "title". onCreate reads both, wires the
 * history and close buttons, then configures and loads the WebView. The inner UrlWebViewClient
 * leaves web-scheme links to the view and hands every other scheme to the system. The main WebView
 * and a popup container share the back and forward buttons, while onPause and onResume detach and
 * reattach the chrome client and stop and restart cookie syncing.
 */
package eco.changwon.ulibrary.common.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.common.web.client.ProgressChromeClient;

import java.net.URISyntaxException;
import java.util.regex.Pattern;

public class HomePageWebView extends Activity {
    // ===========================================================
    // Fields
    // ===========================================================
    private final Pattern urlPattern  = Pattern.compile("(?i)((?:http|https|file):\\/\\/|(?:inline|data|about|javascript):)(.*)");

    /**
     * Context handed to toasts, dialogs and the chrome client from inside the inner classes.
     */
    private Activity        activity        = this;
    private WebView         webView         = null;
    private ProgressDialog  progressDialog  = null;
    /**
     * Container whose first child, when it is a WebView, steps through history together with the
     * main view under the bottom buttons.
     */
    private LinearLayout    popupLayout     = null;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_homepage);
        // Default header colour; the blank-title branch below replaces it with the bg_top
        // drawable.
        findViewById(R.id.layoutTitle).setBackgroundColor(Color.parseColor("#29649E"));

        String loadUrl = null;
        if ( getIntent().hasExtra("webViewUrl") ) {
            loadUrl = getIntent().getStringExtra("webViewUrl");
            Log.d("webViewUrl", loadUrl);
        }

        String title = null;
        // Without a "title" extra the library name resource is used; an extra that is present but
        // null or whitespace still reaches the blank branch below.
        if ( getIntent().hasExtra("title") ) {
            title = getIntent().getStringExtra("title");
        } else {
            title = getResources().getString(R.string.lib_name);
        }

        TextView txtViewMenuTitle;
        if ( title == null || title.trim().length() == 0) {
            title = "";
            findViewById(R.id.layoutTitle).setBackgroundResource(R.drawable.bg_top);
            txtViewMenuTitle = (TextView)findViewById(R.id.textMenuTitle);
        } else {
            txtViewMenuTitle = (TextView)findViewById(R.id.textMenuTitle);
        }
        txtViewMenuTitle.setText(title);

        // The header is filled in first; with no URL the activity ends here, before any listener,
        // cookie manager or WebView is set up.
        if (loadUrl == null) {
            Toast.makeText(activity, "관리자에게 문의하세요.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        popupLayout = (LinearLayout) findViewById(R.id.layoutPopup);

        findViewById(R.id.btnMyLibrary).setVisibility(View.INVISIBLE);
        findViewById(R.id.bottomHistoryNextBtn).setOnClickListener(clickListener);
        findViewById(R.id.bottomHistoryPreBtn).setOnClickListener(clickListener);
        findViewById(R.id.bottomHistoryNextLayout).setOnClickListener(clickListener);
        findViewById(R.id.bottomHistoryPreLayout).setOnClickListener(clickListener);

        findViewById(R.id.layoutClose).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutClose).setOnClickListener(clickListener);

        // Has to run before the CookieSyncManager.getInstance calls in onPause and onResume.
        CookieSyncManager.createInstance(this);

        webView = (WebView)findViewById(R.id.libWebView);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebViewClient(new UrlWebViewClient());
        // Receives the progressDialog field as it stands now, and that field is assigned only at
        // the end of onCreate; onResume later builds a fresh client with the values current at
        // that moment.
        webView.setWebChromeClient(new ProgressChromeClient(activity, progressDialog, popupLayout));
        webView.setVerticalScrollbarOverlay(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);

        webView.getSettings().setSavePassword(false);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.clearCache(true);
        // Pages that do not declare a charset are decoded as EUC-KR.
        webView.getSettings().setDefaultTextEncodingName("euc-kr");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(loadUrl);

        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("로딩 중입니다.");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back stops any load in progress and dismisses a showing dialog, ignoring the errors
        // dismiss throws when its window is already gone; in every case the key then goes on to
        // the default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            if (webView != null) webView.stopLoading();
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                    // Clearing the field makes later null checks skip the dismissed dialog.
                    progressDialog = null;
                } catch (final WindowManager.BadTokenException e) {
                } catch ( IllegalArgumentException ignore ) {
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The chrome client is dropped while the activity is paused, and onResume installs a newly
        // built one.
        if (webView != null) webView.setWebChromeClient(null);
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (webView != null) webView.setWebChromeClient(new ProgressChromeClient(activity, progressDialog, popupLayout));
        CookieSyncManager.getInstance().startSync();
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    private class UrlWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
        {
            String  message = "SSL 인증 오류";
            StringBuffer sb = new StringBuffer();

            AlertDialog.Builder builder = new AlertDialog.Builder( activity );
            builder.setPositiveButton("확인", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    handler.cancel();
                }
            }).setNegativeButton("취소", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    handler.cancel();
                }
            });

            // The four listed certificate problems share the "cannot be trusted" wording and any
            // other primary error gets the generic line; the question is appended after either
            // one.
            switch (error.getPrimaryError())
            {
                case SslError.SSL_UNTRUSTED:      // 신용되지 않은 발행기관
                case SslError.SSL_EXPIRED:        // 만료
                case SslError.SSL_IDMISMATCH:     // 호스트명 불일치
                case SslError.SSL_NOTYETVALID:    // 아직 유효하지 않은 인증서
                    sb.append("이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n");
                    break;
                default:
                    sb.append("보안 인증서에 오류가 있습니다.\n");
            }
            sb.append("계속 진행하시겠습니까?");

            builder.setTitle(message);
            builder.setMessage(sb.toString());
            builder.create().show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Returning super's result lets the WebView load a matching URL itself, whereas every
            // other branch returns true, telling the WebView the app has dealt with the URL.
            if (urlPattern.matcher(url).matches()) {
                return super.shouldOverrideUrlLoading(view, url);
            } else if (url.toLowerCase().startsWith("intent://")) {
                // intent stays null when parsing fails, so the store fallback runs only when
                // parsing succeeded but no activity matched; a URISyntaxException is ignored and
                // the page stays as it is.
                Intent intent = null;
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // Adding BROWSABLE and clearing the component and selector leave the system to
                    // pick among activities that accept browsable launches, instead of a target
                    // named inside the URI.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (URISyntaxException e) {
                } catch (ActivityNotFoundException e) {
                    // App not installed: open its store page instead
                    if (intent != null && intent.getPackage() != null) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getPackage())));
                    }
                }
            } else {
                try {
                    // Any other scheme, for example "tel:123", goes to whichever app handles
                    // ACTION_VIEW for it; failures, including having no handler, are ignored.
                    final Uri    uri    = Uri.parse(url);
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch ( Exception ignore ) {

                }
            }

            return true;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
            // For next and previous, a popup WebView that is first in popupLayout moves too, then
            // the main view does; when the main view cannot move, the return has the same effect
            // as the break.
            switch ( view.getId() ) {
                case R.id.bottomHistoryNextLayout :
                case R.id.bottomHistoryNextBtn :
                    if (popupLayout.getChildCount() != 0 && popupLayout.getChildAt(0) instanceof WebView && ((WebView) popupLayout.getChildAt(0)).canGoForward()) {
                        ((WebView) popupLayout.getChildAt(0)).goForward();
                    }
                    if (webView != null && webView.canGoForward()) {
                        webView.goForward();
                    } else {
                        return;
                    }
                    break;
                case R.id.bottomHistoryPreLayout :
                case R.id.bottomHistoryPreBtn :
                    if (popupLayout.getChildCount() != 0 && popupLayout.getChildAt(0) instanceof WebView && ((WebView) popupLayout.getChildAt(0)).canGoBack()) {
                        ((WebView) popupLayout.getChildAt(0)).goBack();
                    }
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        return;
                    }
                    break;

                case R.id.layoutClose :
                    if (webView != null) webView.stopLoading();
                    finish();
                    return;
                default :
                    return;
            }
        }
    };
}
