/*
 * Runs the three survey step screens end to end: a page asking for a step makes MainActivity start
 * that screen, the test builds the screen from the started intent, works its views, and checks
 * which screen opens next. Requests go over HTTP to a local SurveyServer on a free port, which Api
 * finds through the "colesacom.api" system property and which refuses requests without a session
 * cookie. The MainActivity statics that carry ratings, comments and points between screens are
 * read and set directly to check what each screen keeps.
 */
package pro.ixnolix.colesacom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import carshare.SurveyServer;
import pro.ixnolix.colesacom.api.Api;
import pro.ixnolix.colesacom.review.Step1Activity;
import pro.ixnolix.colesacom.review.Step2Activity;
import pro.ixnolix.colesacom.review.Step3Activity;

/** The survey's screens against the stand-in server of stubs/, with MainActivity behind them. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    /**
     * One server on a free port serves every test in the class; it is started once and stopped
     * after the last test.
     */
    private static SurveyServer server;
    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new SurveyServer(0);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startSurvey() {
        // Api reads this property when it is constructed, so it is set before MainActivity, and
        // through it the step screens, can build one.
        System.setProperty("colesacom.api", server.url());
        MainActivity.isLoggedin = true;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The server answers 401 without a session cookie, and Api's requests take their cookies
        // from the WebView's store, so one is placed there for the server's address.
        CookieManager.getInstance().setCookie(server.url(), "session=abc");
        // Every test begins with a step1 request, so Step1Activity is the first started screen
        // waiting in the queue.
        page("initial_car_survey_required", "step1");
    }

    /** Hands the page that asks for a survey step to the HTMLOUT bridge. */
    private void page(String type, String step) {
        main.processHTML("{\"meta\":{\"status\":403,\"error_type\":\"" + type + "\",\"error_param\":\"" + step + "\"}}");
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the screen that MainActivity started last, from its intent. */
    private <T extends Activity> T opened(Class<T> screen) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built with the started intent, so anything MainActivity put in it reaches
        // the screen as on a device.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point make one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static int resource(View image) {
        // Returns the resource id the ImageView's drawable was created from, which tells which
        // picture is shown.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void stepOneShowsTheRatingCommentsAndSendsToOpenStepTwo() {
        MainActivity.sendRating1 = 3;
        MainActivity.sendComment1 = "dirty seats";
        Step1Activity step1 = opened(Step1Activity.class);
        RatingBar stars = (RatingBar) step1.findViewById(R.id.rbStars);
        // The stars start from the value held in MainActivity.sendRating1.
        assertEquals(3, stars.getRating(), 0);

        click(step1, R.id.btComment);
        Dialog comment = ShadowDialog.getLatestDialog();
        assertEquals("dirty seats", ((EditText) comment.findViewById(R.id.etComment)).getText().toString());
        comment.findViewById(R.id.btn_popup_NO).performClick();

        // The half-star value is kept as is in sendRating1; sending it succeeds and Step2Activity
        // opens.
        stars.setRating(4.5f);
        click(step1, R.id.btNext);
        assertTrue(step1.isFinishing());
        assertEquals(4.5f, MainActivity.sendRating1, 0);
        opened(Step2Activity.class);
    }

    @Test
    public void refusedOrUnsentStepOpensAgain() throws Exception {
        Step1Activity step1 = opened(Step1Activity.class);
        ((RatingBar) step1.findViewById(R.id.rbStars)).setRating(0.5f);
        click(step1, R.id.btNext);
        opened(Step1Activity.class);

        // Starting and stopping a server yields a local port where nothing listens, so Api's
        // connection fails and returns text without the success meta.
        SurveyServer stopped = new SurveyServer(0);
        stopped.start();
        stopped.stop();
        System.setProperty("colesacom.api", stopped.url());
        // A new MainActivity is built and assigned to main, so opened() reads the screens that
        // this activity starts.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page("initial_car_survey_required", "step2");
        Step2Activity step2 = opened(Step2Activity.class);
        ((RatingBar) step2.findViewById(R.id.rbStars)).setRating(5);
        click(step2, R.id.btNext);
        opened(Step2Activity.class);
    }

    @Test
    public void stepTwoSendsToOpenStepThreeAndPrevGoesBack() {
        page("initial_car_survey_required", "step2");
        Step2Activity step2 = opened(Step2Activity.class);
        ((RatingBar) step2.findViewById(R.id.rbStars)).setRating(2);
        click(step2, R.id.btNext);
        assertTrue(step2.isFinishing());
        opened(Step3Activity.class);

        page("initial_car_survey_required", "step2");
        step2 = opened(Step2Activity.class);
        // A reopened step two shows the rating sent before, taken from the shared static.
        assertEquals(2, ((RatingBar) step2.findViewById(R.id.rbStars)).getRating(), 0);
        ((RatingBar) step2.findViewById(R.id.rbStars)).setRating(4);
        // Prev stores the current rating in sendRating2 without sending it and goes back to step
        // one.
        click(step2, R.id.btPrev);
        assertTrue(step2.isFinishing());
        assertEquals(4, MainActivity.sendRating2, 0);
        opened(Step1Activity.class);
    }

    @Test
    public void stepThreeMarksDamagePerSideAndClearsTheShownSide() throws Exception {
        page("final_car_survey_required", "step3");
        Step3Activity step3 = opened(Step3Activity.class);
        // A final survey shows the ic_destroy2 title; an initial one shows ic_destroy, checked at
        // the end.
        assertEquals(R.drawable.ic_destroy2, resource(step3.findViewById(R.id.ivTitle)));
        View car = step3.findViewById(R.id.ivCar);
        ViewGroup markers = (ViewGroup) step3.findViewById(R.id.rlStep3);
        assertEquals(R.drawable.ic_car_left, resource(car));

        touch(car, 60, 30);
        assertEquals(1, markers.getChildCount());
        RelativeLayout.LayoutParams marker = (RelativeLayout.LayoutParams) markers.getChildAt(0).getLayoutParams();
        // The marker is placed 16 pixels up and left of the touch point.
        assertEquals(60 - 16, marker.leftMargin);
        assertEquals(30 - 16, marker.topMargin);
        // The stored point is a percentage of the car image: 60,30 gives 25,25 and 120,60 later
        // gives 50,50, which fits an image 240 wide and 120 high. The pixel position is kept apart
        // in positionsRLeft.
        assertEquals("[{\"x\":25,\"y\":25}]", MainActivity.positionsLeft.toString());
        assertEquals("[{\"x\":60,\"y\":30}]", MainActivity.positionsRLeft.toString());

        int[] sides = {R.drawable.ic_car_front, R.drawable.ic_car_right, R.drawable.ic_car_back, R.drawable.ic_car_left};
        // The right arrow cycles left, front, right, back and back to left; markers are shown only
        // for the current side, so only the left side shows its one marker again.
        for (int side : sides) {
            click(step3, R.id.ivArrowRight);
            assertEquals(side, resource(car));
            assertEquals(side == R.drawable.ic_car_left ? 1 : 0, markers.getChildCount());
        }
        click(step3, R.id.ivArrowLeft);
        assertEquals(R.drawable.ic_car_back, resource(car));
        touch(car, 120, 60);
        assertEquals("[{\"x\":50,\"y\":50}]", MainActivity.positionsBack.toString());
        // Clear empties only the side on screen: the back points go, both percentage and pixel
        // lists, while the left point stays.
        click(step3, R.id.ivClear);
        assertEquals(0, markers.getChildCount());
        assertEquals(0, MainActivity.positionsBack.length());
        assertEquals(0, MainActivity.positionsRBack.length());
        assertEquals(1, MainActivity.positionsLeft.length());

        page("initial_car_survey_required", "step3");
        step3 = opened(Step3Activity.class);
        assertEquals(R.drawable.ic_destroy, resource(step3.findViewById(R.id.ivTitle)));
    }

    @Test
    public void stepThreeSendsTheSidesToLoadTheMapAndPrevGoesBack() {
        page("initial_car_survey_required", "step3");
        Step3Activity step3 = opened(Step3Activity.class);
        View car = step3.findViewById(R.id.ivCar);
        // One point is marked on the left side and, after one turn to the right, one on the front,
        // so step three sends points for two sides.
        touch(car, 10, 10);
        click(step3, R.id.ivArrowRight);
        touch(car, 230, 110);
        MainActivity.sendComment3 = "scratch on the door";
        click(step3, R.id.btNext);
        // A successful step three loads the map in MainActivity's WebView.
        assertEquals("https://mobile.carshare.example/online-map",
                shadowOf((WebView) main.findViewById(R.id.wvMain)).getLastLoadedUrl());
        assertTrue(step3.isFinishing());

        page("initial_car_survey_required", "step3");
        step3 = opened(Step3Activity.class);
        click(step3, R.id.btPrev);
        assertTrue(step3.isFinishing());
        opened(Step2Activity.class);
    }

    @Test
    public void commentDialogKeepsTheEditOnOkAndTheOldTextOnCancel() {
        MainActivity.sendComment2 = "before";
        // The second argument picks which comment the dialog edits, here sendComment2.
        MainActivity.showCommentDialog(main, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = (EditText) dialog.findViewById(R.id.etComment);
        assertEquals("before", text.getText().toString());
        text.setText("after");
        dialog.findViewById(R.id.btn_popup_YES).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("after", MainActivity.sendComment2);

        MainActivity.showCommentDialog(main, 2);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etComment)).setText("lost");
        // NO drops the edit, so the earlier text stays.
        dialog.findViewById(R.id.btn_popup_NO).performClick();
        assertEquals("after", MainActivity.sendComment2);
    }

    @Test
    public void apiRequestsCarryTheWebViewsCookiesAndStoreTheReplysCookies() {
        // Only a request carrying the session cookie gets the success meta, so this shows the
        // WebView's cookie went out with Api's request.
        assertTrue(new Api(main).step1(5, "").contains("{\"meta\":{\"status\":200}}"));
        String session = CookieManager.getInstance().getCookie(server.url());
        assertTrue(session, session.startsWith("session="));
        // The server sends a new session cookie with every reply; a value other than the planted
        // one shows the reply's cookie was written into the WebView.
        assertNotEquals("session=abc", session);
    }

    @Test
    public void stepScreensInflateTheSettingsMenuAndIgnoreBack() {
        for (Class<? extends Activity> screen : new Class[]{Step1Activity.class, Step2Activity.class, Step3Activity.class}) {
            // Each screen is built without an intent, so these checks don't depend on anything
            // MainActivity passes.
            Activity step = Robolectric.buildActivity(screen).setup().get();
            RoboMenu menu = new RoboMenu(step);
            assertTrue(step.onCreateOptionsMenu(menu));
            MenuItem settings = menu.findItem(R.id.action_settings);
            assertTrue(step.onOptionsItemSelected(settings));
            // Back is ignored, so the screen does not finish.
            step.onBackPressed();
            assertFalse(step.isFinishing());
        }
    }
}
