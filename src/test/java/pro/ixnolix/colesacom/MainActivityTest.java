/*
 * Drives MainActivity through Robolectric and checks what it shows and loads for each kind of
 * page. Each test builds the activity, then hands page HTML to processHTML the way the HTMLOUT
 * bridge would, or clicks toolbar views. It reads the results from the WebView's shadow (last
 * loaded URL), the title view and the toolbar visibility. The static fields of MainActivity
 * (isLoggedin, the survey ratings, comments and points) are shared state that both the activity
 * and these tests set, so each test resets or sets what it depends on first.
 */
package pro.ixnolix.colesacom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import pro.ixnolix.colesacom.review.Step1Activity;
import pro.ixnolix.colesacom.review.Step2Activity;
import pro.ixnolix.colesacom.review.Step3Activity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every address the activity loads is built on this base, so the assertions compare against it
     * plus a path.
     */
    private static final String SERVER = "https://mobile.carshare.example/";
    /**
     * A page is judged logged in or out by this meta tag's content; the two constants differ only
     * in "true" and "false".
     */
    private static final String LOGGED_IN = "<html><head><meta content=\"true\" name=\"user-logged-in\"></head></html>";
    private static final String LOGGED_OUT = "<html><head><meta content=\"false\" name=\"user-logged-in\"></head></html>";

    private MainActivity activity;
    private WebView web;

    @Before
    public void loggedOut() {
        // isLoggedin is static, so without this reset a value left by an earlier test would change
        // which page start() loads.
        MainActivity.isLoggedin = false;
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = (WebView) activity.findViewById(R.id.wvMain);
        // Runs the work posted to the main looper during setup, so the first page load has
        // happened before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a page's HTML to the HTMLOUT bridge, as the WebView does after each page. */
    private void read(String html) {
        activity.processHTML(html);
        // processHTML may post its UI changes to the main thread, so the looper is drained before
        // the test reads the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tvTitleMain)).getText().toString();
    }

    private String page() {
        return shadowOf(web).getLastLoadedUrl();
    }

    private void assertToolbars(int visibility) {
        assertEquals(visibility, activity.findViewById(R.id.rlToolbar).getVisibility());
        assertEquals(visibility, activity.findViewById(R.id.rlToolbar2).getVisibility());
    }

    private String startedActivity() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherIntentOpensTheWebViewOnTheLoginPage() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("pro.ixnolix.colesacom");
        activity = (MainActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        web = (WebView) activity.findViewById(R.id.wvMain);

        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(((RoboWebSettings) web.getSettings()).getGeolocationEnabled());
        // The activity itself must be registered as the "HTMLOUT" JavaScript interface, because
        // that name is how pages reach processHTML.
        assertEquals(activity, shadowOf(web).getJavascriptInterface("HTMLOUT"));
        assertTrue(shadowOf(web).getWebViewClient() instanceof MainActivity.GeoWebViewClient);
        assertTrue(shadowOf(web).getWebChromeClient() instanceof MainActivity.GeoWebChromeClient);
        assertToolbars(View.GONE);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(SERVER + "users/login", page());
        // The home button is not handled by this screen, so onOptionsItemSelected reports false.
        assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));

        // A second activity started while already logged in skips the login page and opens the
        // map.
        MainActivity.isLoggedin = true;
        start();
        assertEquals(SERVER + "online-map", page());
    }

    @Test
    public void loggedInPageShowsToolbarsAndLoadsTheMapOnce() {
        start();
        // Besides the meta tag, either of these two Russian page texts also counts as logged in;
        // each one alone must switch the state and load the map.
        for (String marker : new String[]{LOGGED_IN, "<p>Вы уже вошли в систему</p>", "<p>Вход в систему выполнен</p>"}) {
            MainActivity.isLoggedin = false;
            web.loadUrl(SERVER + "users/login");
            read(marker);
            assertTrue(MainActivity.isLoggedin);
            assertToolbars(View.VISIBLE);
            assertEquals("Map", title());
            assertEquals(SERVER + "online-map", page());
        }
        // Once logged in, a further logged-in page does not reload the map, so the profile page
        // stays loaded.
        web.loadUrl(SERVER + "profile");
        read(LOGGED_IN);
        assertEquals(SERVER + "profile", page());
    }

    @Test
    public void loggedOutPageLoadsTheLoginPageOncePerScreen() {
        MainActivity.isLoggedin = true;
        start();
        assertToolbars(View.VISIBLE);

        read(LOGGED_OUT);
        assertFalse(MainActivity.isLoggedin);
        assertToolbars(View.GONE);
        assertEquals("", title());
        assertEquals(SERVER + "users/login", page());

        // Already logged out, another logged-out page does not force the login page again, so the
        // password page stays.
        web.loadUrl(SERVER + "users/password");
        read(LOGGED_OUT);
        assertEquals(SERVER + "users/password", page());
    }

    @Test
    public void toolbarLoadsEachPageAndDimsThePressedIcon() {
        start();
        // While logged out, the map icon leads to the login page instead of the map.
        click(R.id.ivMap);
        assertEquals(SERVER + "users/login", page());
        click(R.id.ivArenda);
        assertEquals(SERVER + "rents", page());
        assertEquals("Rents history", title());
        click(R.id.ivMsg);
        assertEquals(SERVER + "/messages", page());
        assertEquals("Messages", title());
        click(R.id.ivSettings);
        assertEquals(SERVER + "profile", page());
        assertEquals("Profile", title());
        // Setting the flag directly and clicking the map icon again shows the map is loaded only
        // when logged in.
        MainActivity.isLoggedin = true;
        click(R.id.ivMap);
        assertEquals(SERVER + "online-map", page());
        assertEquals("Map", title());

        View icon = activity.findViewById(R.id.ivMsg);
        long now = SystemClock.uptimeMillis();
        // Pressing a toolbar icon halves its alpha to 0.5; releasing it restores 1.0.
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(0.5f, icon.getAlpha(), 0);
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(1.0f, icon.getAlpha(), 0);
    }

    @Test
    public void logoutClearsCacheAndCookiesOnTheNextPageAndCloses() {
        start();
        // A session cookie is set first so the test can see it removed after logout.
        CookieManager.getInstance().setCookie(SERVER, "session=abc");
        click(R.id.ivLogout);
        assertEquals(SERVER + "/users/logout", page());
        assertEquals("Logout", title());
        // The logout click only loads the logout page; the activity stays open until that page
        // arrives.
        assertFalse(activity.isFinishing());

        // The next page delivered after logout triggers the cache and cookie clearing and then
        // finishes the activity.
        read("<html><body>Bye</body></html>");
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertNull(CookieManager.getInstance().getCookie(SERVER));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void titleFollowsTheAddressInTheCodesOrder() {
        start();
        // The addresses are picked so that more than one title rule could match: "rents/7" also
        // contains "rents", and the last one contains both "online-map" and "rents/7". Their
        // expected titles show which rule wins.
        String[][] pages = {
                {"rents", "Rents history"},
                {"messages", "Messages"},
                {"cars/12", "Cars"},
                {"rents/7", "Rent details"},
                {"online-map?from=rents/7", "Map"},
        };
        for (String[] address : pages) {
            web.loadUrl(SERVER + address[0]);
            read("<html></html>");
            // The address is the failure message, so a mismatch names the page that got the wrong
            // title.
            assertEquals(address[0], address[1], title());
        }
    }

    @Test
    public void serverLinksStayOtherLinksGoOutBadCertificatesCancelAndOnlyTheServerGetsLocation() {
        start();
        MainActivity.GeoWebViewClient client = (MainActivity.GeoWebViewClient) shadowOf(web).getWebViewClient();
        // A link on the https server loads inside the WebView and the override returns true.
        assertTrue(client.shouldOverrideUrlLoading(web, SERVER + "cars"));
        assertEquals(SERVER + "cars", page());

        // The same host over plain http counts as an outside link: it goes to an ACTION_VIEW
        // intent and the WebView keeps its last page.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://mobile.carshare.example/cars"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://mobile.carshare.example/cars", view.getDataString());
        assertEquals(SERVER + "cars", page());

        // With activity checking on, Robolectric starts only intents that some activity can
        // handle, so this outside link starts nothing, yet the method still returns true.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        final boolean[] cancelled = {false};
        // Any certificate error is answered by cancelling; the SslError itself is not looked at,
        // so null is passed.
        client.onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);

        final Object[] granted = new Object[3];
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                granted[0] = origin;
                granted[1] = allow;
                granted[2] = retain;
            }
        };
        MainActivity.GeoWebChromeClient chrome = (MainActivity.GeoWebChromeClient) shadowOf(web).getWebChromeClient();
        // Location is granted to the server's origin without remembering the choice, and refused
        // to any other origin.
        chrome.onGeolocationPermissionsShowPrompt(SERVER, callback);
        assertEquals(SERVER, granted[0]);
        assertEquals(true, granted[1]);
        assertEquals(false, granted[2]);
        chrome.onGeolocationPermissionsShowPrompt("https://other.example/", callback);
        assertEquals(false, granted[1]);
    }

    @Test
    public void withoutConnectionTheDialogShowsAndItsButtonClosesTheApp() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi are reported as disconnected, so the activity finds no connection
        // when it starts.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's YES button both dismisses it and finishes the activity.
        dialog.findViewById(R.id.btn_popup_YES).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageAsksForTheSurveySteps() throws Exception {
        start();
        // Old values are planted so the test can see that a step1 request resets them.
        MainActivity.sendComment1 = "old";
        MainActivity.sendRating1 = 4;
        // A 403 meta whose error_param names a step opens that step's screen; error_type is kept
        // in reviewType.
        read("{\"meta\":{\"status\":403,\"error_type\":\"initial_car_survey_required\",\"error_param\":\"step1\"}}");
        assertEquals("initial_car_survey_required", MainActivity.reviewType);
        // Asking for step1 clears the comment, the rating and the left-side points, so the survey
        // starts empty.
        assertEquals("", MainActivity.sendComment1);
        assertEquals(0, MainActivity.sendRating1, 0);
        assertEquals(0, MainActivity.positionsLeft.length());
        assertEquals(Step1Activity.class.getName(), startedActivity());

        read("{\"meta\":{\"status\":403,\"error_type\":\"final_car_survey_required\",\"error_param\":\"step2\"}}");
        assertEquals("final_car_survey_required", MainActivity.reviewType);
        assertEquals(Step2Activity.class.getName(), startedActivity());

        // One point is added before asking for step3 to show that step3, unlike step1, keeps the
        // points already marked.
        MainActivity.positionsLeft.put(new JSONObject().put("x", 5).put("y", 5));
        read("{\"meta\":{\"status\":403,\"error_type\":\"final_car_survey_required\",\"error_param\":\"step3\"}}");
        assertEquals(1, MainActivity.positionsLeft.length());
        assertEquals(Step3Activity.class.getName(), startedActivity());
        // While a survey step is open the WebView is hidden.
        assertEquals(View.GONE, web.getVisibility());
    }
}
