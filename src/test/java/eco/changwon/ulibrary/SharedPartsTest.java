/*
 * Checks parts the screens share: a stored library read back by its code after the app has
 * launched, the distance sort putting the library at the user's position first with distance 0,
 * and the web page's answer to a certificate error.
 */
package eco.changwon.ulibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import app.common.AppUtil;

import eco.changwon.ulibrary.activity.lib.model.LibRecord;
import eco.changwon.ulibrary.common.web.HomePageWebView;
import eco.changwon.ulibrary.db.LibraryDb;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Parts the screens share: the stored libraries, the nearest-first order and the in-app web page. */
@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    @Test
    public void aStoredLibraryComesBackUnderItsCode() throws Exception {
        // The lookups run only after the app has started as Android starts it.
        TestSupport.launch();
        LibraryDb db = new LibraryDb(RuntimeEnvironment.getApplication());
        assertEquals("CW02", db.getLibrary("CW02").getLibCode());
        assertEquals("CW02", db.getLibraryDetail("CW02").getLibCode());
    }

    @Test
    public void theLibraryWhereTheUserStandsIsNearest() {
        LibRecord far = new LibRecord();
        // Coordinates go to LibRecord as strings and to Location as doubles; the user stands
        // exactly on the second record.
        far.setLatitude("35.2279");
        far.setLongitude("128.6817");
        LibRecord here = new LibRecord();
        here.setLatitude("35.017");
        here.setLongitude("128.6");
        Location user = new Location("gps");
        user.setLatitude(35.017);
        user.setLongitude(128.6);

        // The sort also writes each record's distance, so the nearest one's distance must come out
        // exactly 0.0.
        assertSame(here, AppUtil.sortByDistance(new ArrayList<LibRecord>(Arrays.asList(far, here)), user).get(0));
        assertEquals(0.0, here.getDistance(), 0.0);
    }

    @Test
    public void aCertificateErrorStopsTheWebPage() {
        String url = "https://library.example:8443/WebService/library/CW01/index.html";
        HomePageWebView page = Robolectric.buildActivity(HomePageWebView.class,
                new Intent(RuntimeEnvironment.getApplication(), HomePageWebView.class).putExtra("webViewUrl", url)).setup().get();
        WebView web = page.findViewById(R.id.libWebView);
        // Slot 0 records a call to proceed and slot 1 a call to cancel, so the test can check that
        // only cancel ran.
        final boolean[] answer = new boolean[2];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = true;
            }

            @Override
            public void cancel() {
                answer[1] = true;
            }
        };
        // The error is sent straight to the page's WebViewClient with an expired-certificate code
        // and no certificate.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, new SslError(SslError.SSL_EXPIRED, (SslCertificate) null, url));
        // Tapping the dialog's positive button must lead to cancel, never to proceed.
        TestSupport.confirm();
        assertFalse(answer[0]);
        assertTrue(answer[1]);
    }
}
