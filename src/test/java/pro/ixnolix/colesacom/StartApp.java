package pro.ixnolix.colesacom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import carshare.SurveyServer;

/**
 * The start: Robolectric is the app's host here. With the stand-in server running and Api pointed
 * at it, this launches the app through the manifest's launcher intent and prints what the screen
 * shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        SurveyServer server = new SurveyServer(0);
        server.start();
        System.setProperty("colesacom.api", server.url());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("pro.ixnolix.colesacom");
        Activity app = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("screen:   " + app.getClass().getName());
        System.out.println("title:    '" + ((TextView) app.findViewById(R.id.tvTitleMain)).getText() + "'");
        System.out.println("toolbars: " + (app.findViewById(R.id.rlToolbar).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        System.out.println("page:     " + shadowOf((WebView) app.findViewById(R.id.wvMain)).getLastLoadedUrl());
        server.stop();
    }
}
