package pro.ixnolix.colesacom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboWebSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void loggedOut() {
        MainActivity.isLoggedin = false;
    }

    @Test
    public void launcherIntentStartsOnTheLoginPage() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("pro.ixnolix.colesacom");
        MainActivity activity = (MainActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        WebView web = (WebView) activity.findViewById(R.id.wvMain);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(((RoboWebSettings) web.getSettings()).getGeolocationEnabled());
        assertEquals(activity, shadowOf(web).getJavascriptInterface("HTMLOUT"));
        assertTrue(shadowOf(web).getWebViewClient() instanceof MainActivity.GeoWebViewClient);
        assertTrue(shadowOf(web).getWebChromeClient() instanceof MainActivity.GeoWebChromeClient);
        assertEquals(View.GONE, activity.findViewById(R.id.rlToolbar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rlToolbar2).getVisibility());
        assertEquals("https://mobile.carshare.example/users/login", shadowOf(web).getLastLoadedUrl());
    }
}
