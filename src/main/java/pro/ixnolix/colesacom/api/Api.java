package pro.ixnolix.colesacom.api;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Sends the steps of the car review survey to the server and returns its reply body. A failed
 * connection or an error status returns a text without the success meta, never null. Requests go
 * through java.net, so the default CookieHandler that MainActivity installs adds the session
 * cookie.
 */
public class Api {

    /** The system property "colesacom.api" points the requests at another server. */
    private final String server = System.getProperty("colesacom.api", "https://mobile.carshare.example/");

    public Api(Context context) {
    }

    public String step1(int rating, String comment) {
        return post("step1", "rating", rating, "comment", comment);
    }

    public String step2(int rating, String comment) {
        return post("step2", "rating", rating, "comment", comment);
    }

    public String step3(JSONArray front, JSONArray back, JSONArray left, JSONArray right, String comment) {
        return post("step3", "front", front, "back", back, "left", left, "right", right, "comment", comment);
    }

    /**
     * fields alternate names and values of the JSON body. The caller is the main thread, which on
     * a device may not touch the network, so the request runs on its own thread and this waits.
     */
    private String post(final String step, final Object... fields) {
        FutureTask<String> request = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                JSONObject body = new JSONObject();
                for (int i = 0; i < fields.length; i += 2) {
                    body.put((String) fields[i], fields[i + 1]);
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(server + "api/car_survey/" + step).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
                int status = connection.getResponseCode();
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                if (in == null) {
                    return "HTTP " + status;
                }
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    reply.write(buffer, 0, n);
                }
                in.close();
                return reply.toString("UTF-8");
            }
        });
        new Thread(request).start();
        try {
            return request.get();
        } catch (Exception e) {
            return e.toString();
        }
    }
}
