/*
 * Stand-in for the car-sharing server's survey endpoints, which can't be had here. It serves the
 * three POSTs that pro.ixnolix.colesacom.api.Api sends, api/car_survey/step1, step2 and step3, on
 * a local port and checks them for real: a session cookie, a rating of 1 to 5 for steps 1 and 2,
 * and for step 3 four arrays (front, back, left, right) of points whose x and y lie in 0-100. A
 * good step gets {"meta":{"status":200}}, any other an error meta naming the step. Every reply
 * renews the session cookie.
 */
package carshare;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SurveyServer {

    private final HttpServer server;

    /** Port 0 takes a free one. */
    public SurveyServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/car_survey/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String step = exchange.getRequestURI().getPath().substring("/api/car_survey/".length());
                int status = check(step, exchange);
                String reply = status == 200 ? "{\"meta\":{\"status\":200}}"
                        : "{\"meta\":{\"status\":" + status + ",\"error_type\":\"car_survey_invalid\",\"error_param\":\"" + step + "\"}}";
                byte[] body = reply.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Set-Cookie", "session=" + UUID.randomUUID() + "; Path=/");
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    private static int check(String step, HttpExchange exchange) throws IOException {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie == null || !cookie.matches("(.*; )?session=[^;]+.*")) {
            return 401;
        }
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (step.equals("step1") || step.equals("step2")) {
                int rating = body.getInt("rating");
                return rating >= 1 && rating <= 5 ? 200 : 422;
            }
            if (step.equals("step3")) {
                for (String side : new String[]{"front", "back", "left", "right"}) {
                    JSONArray points = body.getJSONArray(side);
                    for (int i = 0; i < points.length(); i++) {
                        int x = points.getJSONObject(i).getInt("x");
                        int y = points.getJSONObject(i).getInt("y");
                        if (x < 0 || x > 100 || y < 0 || y > 100) {
                            return 422;
                        }
                    }
                }
                return 200;
            }
            return 404;
        } catch (JSONException e) {
            return 422;
        }
    }

    /** The address to give Api through the system property "colesacom.api". */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
