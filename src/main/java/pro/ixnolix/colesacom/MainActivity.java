/*
 * Hosts the service's mobile site in one WebView and steers navigation and a three-step car review
 * from what each loaded page contains. When a page from the server host finishes loading,
 * onPageFinished runs a script that passes the page's HTML to processHTML through the "HTMLOUT"
 * bridge. processHTML looks for fixed markers and posts codes to mainHandler, which loads the
 * login or map page, starts Step1–Step3 activities, submits review data through Api, or finishes
 * the activity. The public static fields hold review state that the step activities and
 * showCommentDialog share with this class, and mainHandler and ctx are set in onCreate, so they
 * must exist before processHTML, the dialogs or the buttons use them.
 */
package pro.ixnolix.colesacom;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.util.List;

import org.json.JSONArray;

import pro.ixnolix.colesacom.api.Api;
import pro.ixnolix.colesacom.api.WebkitCookieManagerProxy;
import pro.ixnolix.colesacom.review.Step1Activity;
import pro.ixnolix.colesacom.review.Step2Activity;
import pro.ixnolix.colesacom.review.Step3Activity;

public class MainActivity extends ActionBarActivity implements AboutFragment.OnFragmentInteractionListener {

    /**
     * Set to the newest instance in onCreate; used as the Context for intents and connectivity
     * checks inside listeners and the handler, where this would name the anonymous class.
     */
    private static MainActivity ctx;
    /**
     * Static, so it outlives the activity within the process; onCreate and the map button choose
     * between the map and login pages by it.
     */
    public static boolean isLoggedin = false;
    /**
     * Takes whichever error_type marker processHTML last saw; nothing here clears it.
     */
    public static String reviewType = "";
    /**
     * Comments for steps 1–3, filled by showCommentDialog according to its mode and reset to ""
     * when a step1 marker starts a new review.
     */
    public static String sendComment1;
    public static String sendComment2;
    public static String sendComment3;
    /**
     * Ratings are cast to int when submitted, so 3.5 is sent as 3.
     */
    public static float sendRating1 = 0;
    public static float sendRating2 = 0;
    /**
     * Eight position arrays are always created together; the step-3 submit sends only the four
     * without R in their names.
     */
    public static JSONArray positionsFront;
    public static JSONArray positionsBack;
    public static JSONArray positionsLeft;
    public static JSONArray positionsRight;
    public static JSONArray positionsRFront;
    public static JSONArray positionsRBack;
    public static JSONArray positionsRLeft;
    public static JSONArray positionsRRight;
    private CharSequence mTitle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    CustomDrawerAdapter adapter;
    List<DrawerItem> dataList;
    /**
     * Only its scheme and host matter to isServerUrl; the path is ignored.
     */
    private final String SERVER = "https://mobile.carshare.example/";
    private RelativeLayout toolbar;
    private RelativeLayout toolbarTop;
    private Api api;
    /**
     * Set by the logout button; the next page passed to processHTML then posts HANDLER_EXIT.
     */
    private boolean isExit;
    /**
     * Lets the logged-out marker trigger a login load only once per instance, so later pages
     * carrying the same marker do not reload the login page again.
     */
    private boolean firstRun = true;
    private TextView title;


    /**
     * Message codes for mainHandler; the step codes are public so other classes can post them.
     */
    private static final int HANDLER_UPDATE = 100;
    private static final int HANDLER_EXIT = 101;
    private static final int HANDLER_LOGIN = 102;
    private static final int HANDLER_MAP = 103;
    public static final int HANDLER_STEP1 = 104;
    public static final int HANDLER_STEP2 = 105;
    public static final int HANDLER_STEP3 = 106;
    public static final int HANDLER_STEP1_SEND = 107;
    public static final int HANDLER_STEP2_SEND = 108;
    public static final int HANDLER_STEP3_SEND = 109;
    private static final int HANDLER_SHOW_WV = 110;
    private static final int HANDLER_FINISH = 111;
    private static final int HANDLER_CHECK_URL = 112;
    /**
     * Replaced on each onCreate; it is built on the main thread, so every message handler below
     * runs there and may touch views.
     */
    public static Handler mainHandler;
    private boolean isNeedLoadMap;
    private WebView wvMain;

    // Receives the loaded page's HTML and derives login state and the required review step from it
    @JavascriptInterface
    public void processHTML(String html) {

        // A null page does nothing, not even the title check at the end.
        if (html != null) {
            // Exit is posted before the other checks, which still run on the same page.
            if (isExit) {
                mainHandler.obtainMessage(HANDLER_EXIT).sendToTarget();
            }

            // Either the meta marker or one of two fixed sign-in phrases counts; the !isLoggedin
            // guard posts the map only on the change, so the map page, which may carry the marker
            // again, does not reload itself.
            if ((html.contains("<meta content=\"true\" name=\"user-logged-in\"") || html.contains("Вы уже вошли в систему") || html.contains("Вход в систему выполнен")) && !isLoggedin) {
                isLoggedin = true;
                mainHandler.obtainMessage(HANDLER_MAP).sendToTarget();
            }
            if (html.contains("<meta content=\"false\" name=\"user-logged-in\"") && firstRun) {
                firstRun = false;
                isLoggedin = false;
                mainHandler.obtainMessage(HANDLER_LOGIN).sendToTarget();
            }

            // All error markers sit inside this test, so a page without the text "meta" anywhere
            // never starts a review step.
            if (html.contains("meta")) {
                if (html.contains("\"error_type\":\"initial_car_survey_required\"")) {
                    reviewType = "initial_car_survey_required";
                }
                if (html.contains("\"error_type\":\"final_car_survey_required\"")) {
                    reviewType = "final_car_survey_required";
                }

                // A step1 marker begins a new review, so every stored comment, rating and position
                // array is cleared before Step1Activity opens.
                if (html.contains("\"error_param\":\"step1\"")) {
                    sendComment1 = "";
                    sendRating1 = 0;
                    sendComment2 = "";
                    sendRating2 = 0;
                    sendComment3 = "";

                    positionsFront = new JSONArray();
                    positionsBack = new JSONArray();
                    positionsLeft = new JSONArray();
                    positionsRight = new JSONArray();
                    positionsRFront = new JSONArray();
                    positionsRBack = new JSONArray();
                    positionsRLeft = new JSONArray();
                    positionsRRight = new JSONArray();
                    mainHandler.obtainMessage(HANDLER_STEP1).sendToTarget();
                }
                // Each marker posts on its own; a page carrying both step1 and step2 markers would
                // post both codes in that order.
                if (html.contains("\"error_param\":\"step2\"")) {
                    mainHandler.obtainMessage(HANDLER_STEP2).sendToTarget();
                }
                if (html.contains("\"error_param\":\"step3\"")) {

                    // Step 3 can be reached without a step1 marker in this process, where the
                    // arrays would still be null; checking one is enough because all eight are
                    // assigned together.
                    if (positionsFront == null) {
                        positionsFront = new JSONArray();
                        positionsBack = new JSONArray();
                        positionsLeft = new JSONArray();
                        positionsRight = new JSONArray();
                        positionsRFront = new JSONArray();
                        positionsRBack = new JSONArray();
                        positionsRLeft = new JSONArray();
                        positionsRRight = new JSONArray();
                    }
                    mainHandler.obtainMessage(HANDLER_STEP3).sendToTarget();
                }
            }
            // Posted for every non-null page, so the title follows the current URL even when no
            // marker matched.
            mainHandler.obtainMessage(HANDLER_CHECK_URL).sendToTarget();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        api = new Api(this);
        // Turns on WebView cookies and installs the proxy, with ACCEPT_ALL, as the process-wide
        // java.net CookieHandler used by later java.net connections.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().setAcceptCookie(true);
        WebkitCookieManagerProxy coreCookieManager = new WebkitCookieManagerProxy(null, CookiePolicy.ACCEPT_ALL);
        java.net.CookieHandler.setDefault(coreCookieManager);

        wvMain = (WebView) findViewById(R.id.wvMain);
        wvMain.setWebViewClient(new GeoWebViewClient());
        wvMain.getSettings().setJavaScriptEnabled(true);
        wvMain.getSettings().setGeolocationEnabled(true);


        // The name must match window.HTMLOUT in the script injected by onPageFinished.
        wvMain.addJavascriptInterface(this, "HTMLOUT");
        wvMain.setWebChromeClient(new GeoWebChromeClient());

        toolbarTop = (RelativeLayout) findViewById(R.id.rlToolbar);
        toolbar = (RelativeLayout) findViewById(R.id.rlToolbar2);
        // Both toolbars stay hidden until HANDLER_MAP shows them; HANDLER_LOGIN hides them again.
        toolbar.setVisibility(View.GONE);
        toolbarTop.setVisibility(View.GONE);
        ImageView ivMap = (ImageView) findViewById(R.id.ivMap);
        ImageView ivArenda = (ImageView) findViewById(R.id.ivArenda);
        ImageView ivMsg = (ImageView) findViewById(R.id.ivMsg);
        ImageView ivSettings = (ImageView) findViewById(R.id.ivSettings);
        ImageView ivLogout = (ImageView) findViewById(R.id.ivLogout);

        fadeImage(ivMap);
        fadeImage(ivArenda);
        fadeImage(ivMsg);
        fadeImage(ivSettings);
        fadeImage(ivLogout);

        ivMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // connectionAllowed only shows a dialog when offline; the page load below still
                // goes ahead.
                connectionAllowed(ctx);
                if (isLoggedin) {
                    mainHandler.obtainMessage(HANDLER_MAP).sendToTarget();
                } else {
                    mainHandler.obtainMessage(HANDLER_LOGIN).sendToTarget();
                }
            }
        });
        ivArenda.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                connectionAllowed(ctx);
                mTitle = getString(R.string.menu_history);
                setTitle(mTitle);
                wvMain.loadUrl("https://mobile.carshare.example/rents");
            }
        });
        ivMsg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                connectionAllowed(ctx);
                mTitle = getString(R.string.menu_messages);
                setTitle(mTitle);
                wvMain.loadUrl("https://mobile.carshare.example//messages");
            }
        });
        ivSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                connectionAllowed(ctx);
                mTitle = getString(R.string.menu_profile);
                setTitle(mTitle);
                wvMain.loadUrl("https://mobile.carshare.example/profile");
            }
        });
        // The logout page loads first; isExit makes the processHTML call for that page post
        // HANDLER_EXIT, which clears cookies and closes.
        ivLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                connectionAllowed(ctx);
                mTitle = getString(R.string.menu_logout);
                setTitle(mTitle);
                wvMain.loadUrl("https://mobile.carshare.example//users/logout");
                isExit = true;
            }
        });

        title = (TextView) findViewById(R.id.tvTitleMain);
        // Assigned after the listeners are built but before any of them can fire.
        ctx = this;

        // The no-argument Handler binds to the looper of the calling thread, here the main thread.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The checks run in order and a later match overwrites the title: a URL ending in
                // rents/5 matches "rents" and then "rents/", giving the rent detail title.
                if (msg.what == HANDLER_CHECK_URL) {
                    String currentUrl = wvMain.getOriginalUrl();
                    if (currentUrl != null) {
                        if (currentUrl.contains("rents")) {
                            mTitle = getString(R.string.menu_history);
                            setTitle(mTitle);
                        }
                        if (currentUrl.contains("messages")) {
                            mTitle = getString(R.string.menu_messages);
                            setTitle(mTitle);
                        }
                        if (currentUrl.contains("/cars")) {
                            mTitle = getString(R.string.menu_cars);
                            setTitle(mTitle);
                        }
                        if (currentUrl.contains("rents/")) {
                            mTitle = getString(R.string.menu_rents_detail);
                            setTitle(mTitle);
                        }
                        if (currentUrl.contains("online-map")) {
                            mTitle = getString(R.string.menu_map);
                            setTitle(mTitle);
                        }
                    }
                }
                if (msg.what == HANDLER_SHOW_WV) {
                    wvMain.setVisibility(View.VISIBLE);
                }
                if(msg.what == HANDLER_STEP1) {
                    startActivity(new Intent(ctx, Step1Activity.class));
                }
                // Submits on the main thread and treats only a response containing that exact
                // status JSON as success; anything else reopens step 1.
                if(msg.what == HANDLER_STEP1_SEND) {
                    String result = api.step1((int)sendRating1, sendComment1);
                    if(result.contains("{\"meta\":{\"status\":200}}")) {
                        mainHandler.obtainMessage(HANDLER_STEP2).sendToTarget();
                    } else {
                        mainHandler.obtainMessage(HANDLER_STEP1).sendToTarget();
                    }
                }
                if(msg.what == HANDLER_STEP2) {
                    startActivity(new Intent(ctx, Step2Activity.class));
                }
                if(msg.what == HANDLER_STEP2_SEND) {
                    String result = api.step2((int)sendRating2, sendComment2);
                    if(result.contains("{\"meta\":{\"status\":200}}")) {
                        mainHandler.obtainMessage(HANDLER_STEP3).sendToTarget();
                    } else {
                        mainHandler.obtainMessage(HANDLER_STEP2).sendToTarget();
                    }
                }
                // The WebView stays hidden while step 3 is shown; onPageFinished makes it visible
                // again after the next load.
                if(msg.what == HANDLER_STEP3) {
                    wvMain.setVisibility(View.GONE);
                    startActivity(new Intent(ctx, Step3Activity.class));
                }
                // On success the map load is queued first, then Step3Activity is told through its
                // own static handler to finish, and the WebView is hidden until the map page
                // finishes loading.
                if(msg.what == HANDLER_STEP3_SEND) {
                    String result = api.step3(positionsFront,positionsBack,positionsLeft,positionsRight, sendComment3);
                    if(result.contains("{\"meta\":{\"status\":200}}")) {
                        mainHandler.obtainMessage(HANDLER_MAP).sendToTarget();
                        Step3Activity.mainHandler.obtainMessage(Step3Activity.HANDLER_FINISH).sendToTarget();
                        wvMain.setVisibility(View.GONE);
                    } else {
                        mainHandler.obtainMessage(HANDLER_STEP3).sendToTarget();
                    }
                }
                if (msg.what == HANDLER_MAP) {
                        // Called when the session starts or the map button is tapped; shows the
                        // navigation toolbars and opens the map page.
                        invalidateOptionsMenu();
                        toolbar.setVisibility(View.VISIBLE);
                        toolbarTop.setVisibility(View.VISIBLE);
                        mTitle = getString(R.string.menu_map);
                        setTitle(mTitle);
                        wvMain.loadUrl("https://mobile.carshare.example/online-map");

                }
                // Hides the navigation and blanks the title while the login page is shown.
                if (msg.what == HANDLER_LOGIN) {
                    toolbar.setVisibility(View.GONE);
                    toolbarTop.setVisibility(View.GONE);
                    mTitle = "";
                    setTitle(mTitle);
                    wvMain.loadUrl("https://mobile.carshare.example/users/login");
                }
                if(msg.what == HANDLER_UPDATE) {

                }
                if (msg.what == HANDLER_EXIT) {

                    // Clears the WebView cache, drops session and persistent cookies, and syncs
                    // them before closing the activity.
                    wvMain.clearCache(true);
                    CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(wvMain.getContext());
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptCookie(true);
                    cookieManager.removeSessionCookie();
                    cookieManager.removeAllCookie();
                    cookieSyncManager.sync();
                    finish();
                }
                if (msg.what == HANDLER_FINISH) {
                    finish();
                }
            }
        };

        // Starts on the map or login page depending on the static flag, which may still be true
        // from an earlier instance in the same process.
        mTitle = getTitle();
        connectionAllowed(ctx);
        if (isLoggedin) {
            mainHandler.obtainMessage(HANDLER_MAP).sendToTarget();
        } else {
            mainHandler.obtainMessage(HANDLER_LOGIN).sendToTarget();
        }
    }

    /**
     * Writes only to the custom tvTitleMain view without calling super, so the action bar title is
     * untouched; title must be assigned before the first call, as onCreate does.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        this.title.setText(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the drawer toggle take the item when one exists, otherwise falls back to default
        // handling.
        return mDrawerToggle != null ? mDrawerToggle.onOptionsItemSelected(item) : super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    public class GeoWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel(); // Refuse pages with invalid certificates
        }

        /**
         * Server-host links load in this WebView and any other URL goes to an external app;
         * returning true in both cases means the WebView never navigates on its own, and a link no
         * app can open is only logged.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isServerUrl(url)) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.e("test", url);
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        /**
         * Only server pages are handed to processHTML, but every finished page, including others,
         * makes the WebView visible.
         */
        @Override
        public void onPageFinished(WebView view, String url) {

            // Hand the page's HTML over to processHTML
            if (isServerUrl(url)) {
                // innerHTML leaves out the root element, so the script wraps it in html tags;
                // processHTML searches that whole string.
                wvMain.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            }

            Log.e("test", url);
            wvMain.setVisibility(View.VISIBLE);
        }
    }

    public class GeoWebChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Grants geolocation only to the server origin, and the false means the choice is not
            // retained.
            callback.invoke(origin, isServerUrl(origin), false);
        }
    }

    /**
     * Compares scheme and host case-insensitively and ignores port and path, so an http address on
     * the same host returns false; String.valueOf turns a missing scheme or host into "null", so
     * such URLs fail the match instead of throwing.
     */
    private boolean isServerUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Uri server = Uri.parse(SERVER);
        return server.getScheme().equalsIgnoreCase(String.valueOf(uri.getScheme()))
                && server.getHost().equalsIgnoreCase(String.valueOf(uri.getHost()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts cookie syncing while the activity is in front; onDestroy stops it.
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CookieSyncManager.getInstance().stopSync();
    }

    /**
     * Mode 1–3 picks which static comment is prefilled and written back; any other mode shows the
     * dialog but neither reads nor stores text. Only YES saves, so NO, back or an outside tap
     * leave the stored comment as it was.
     */
    public static void showCommentDialog(Context ctx, final int mode) {
        final Dialog nag = new Dialog(ctx, R.style.dialog);
        nag.setCancelable(true);
        nag.setContentView(R.layout.comment_dialog);
        TextView btnNO = (TextView) nag.findViewById(R.id.btn_popup_NO);
        TextView btnYES = (TextView) nag.findViewById(R.id.btn_popup_YES);
        EditText etComment = (EditText) nag.findViewById(R.id.etComment);
        switch (mode) {
            case 1:
                etComment.setText(sendComment1);
                break;
            case 2:
                etComment.setText(sendComment2);
                break;
            case 3:
                etComment.setText(sendComment3);
                break;
        }
        btnNO.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nag.cancel();
            }
        });
        btnYES.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The outer etComment is not final, so the listener looks the field up again from
                // the dialog.
                EditText etComment = (EditText) nag.findViewById(R.id.etComment);
                switch (mode) {
                    case 1:
                        sendComment1 = etComment.getText().toString();
                        break;
                    case 2:
                        sendComment2 = etComment.getText().toString();
                        break;
                    case 3:
                        sendComment3 = etComment.getText().toString();
                        break;
                }
                nag.cancel();
            }
        });
        nag.show();
    }
    /**
     * Whatever ctx is passed, the confirm button finishes MainActivity through mainHandler;
     * dismissing the cancelable dialog another way leaves the app open.
     */
    public static void showNoInetDialog(Context ctx) {
        final Dialog nag = new Dialog(ctx, R.style.dialog);
        nag.setCancelable(true);
        nag.setContentView(R.layout.noinet_dialog);
        TextView btnYES = (TextView) nag.findViewById(R.id.btn_popup_YES);

        btnYES.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nag.cancel();
                mainHandler.obtainMessage(HANDLER_FINISH).sendToTarget();
            }
        });
        nag.show();
    }
    /**
     * A null NetworkInfo counts as DISCONNECTED; with dataOnWifiOnly false, either mobile or Wi-Fi
     * being CONNECTED passes, otherwise the dialog shows. Nothing is returned, so callers carry on
     * either way.
     */
    public static void connectionAllowed(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        android.net.NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State mobile = NetworkInfo.State.DISCONNECTED;
        if (mobileInfo != null) {
            mobile = mobileInfo.getState();
        }
        android.net.NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        NetworkInfo.State wifi = NetworkInfo.State.DISCONNECTED;
        if (wifiInfo != null) {
            wifi = wifiInfo.getState();
        }
        boolean dataOnWifiOnly = false;

        if ((!dataOnWifiOnly && (mobile.equals(NetworkInfo.State.CONNECTED) || wifi.equals(NetworkInfo.State.CONNECTED)))
                || (dataOnWifiOnly && wifi.equals(NetworkInfo.State.CONNECTED))) {
            // A permitted network is connected
        } else {
            showNoInetDialog(context);
        }
    }

    /**
     * Only above Honeycomb, where View.setAlpha(float) exists; every touch first resets alpha to
     * 1, then down dims it to 0.5 and up restores it, so a cancelled press is undone by the next
     * event. Returning false lets the click listeners still fire.
     */
    public static void fadeImage(final ImageView image) {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
        image.setOnTouchListener(new View.OnTouchListener()

        {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                image.setAlpha(1.0f);
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    image.setAlpha(0.5f);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    image.setAlpha(1.0f);
                }
                return false;
            }


        });
    }
    }
}
