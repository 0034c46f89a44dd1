/*
 * Stand-in for the app's feedback backend (the remote API behind LambdaAPI's base URL, which is not
 * reachable here). This is a stand-in: a small local HTTP server on the JDK's
 * com.sun.net.httpserver that takes the feedback POST at <base>/feedback, checks it (a JSON object
 * with a non-blank "message"), keeps each accepted one with its User-Agent and X-Version headers
 * where a run or a test can read it, and answers "{}" with 200, or an error body with 400 for a bad
 * request. Point the app at it with -Dlambda.api.url=<url()>.
 */
package feedback;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class FeedbackServer {
    /** The path the base URL ends in; the app's relative paths resolve beneath it. */
    public static final String BASE_PATH = "/1/";
    public static final String FEEDBACK_PATH = BASE_PATH + "feedback";

    /** One accepted feedback request. */
    public static final class Feedback {
        public final String email;
        public final String message;
        public final String userAgent;
        public final String version;

        Feedback(String email, String message, String userAgent, String version) {
            this.email = email;
            this.message = message;
            this.userAgent = userAgent;
            this.version = version;
        }

        @Override
        public String toString() {
            return "email=" + email + " message=" + message + " User-Agent=" + userAgent
                    + " X-Version=" + version;
        }
    }

    private final List<Feedback> received = new ArrayList<>();
    private HttpServer server;

    /** Starts listening on the loopback address; port 0 takes any free port. */
    public synchronized void start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        created.createContext(BASE_PATH, this::handle);
        created.start();
        server = created;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The base URL to give the app, e.g. "http://127.0.0.1:40123/1/". */
    public synchronized String url() {
        if (server == null) {
            throw new IllegalStateException("not started");
        }
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + BASE_PATH;
    }

    /** The accepted requests so far, oldest first. */
    public List<Feedback> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void clearReceived() {
        synchronized (received) {
            received.clear();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!FEEDBACK_PATH.equals(exchange.getRequestURI().getPath())) {
                respond(exchange, 404, error("NotFound", "No such resource"));
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Allow", "POST");
                respond(exchange, 405, error("MethodNotAllowed", "Use POST"));
                return;
            }
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType == null || !contentType.toLowerCase().startsWith("application/json")) {
                respond(exchange, 400, error("BadRequest", "Expected a JSON body"));
                return;
            }

            JsonObject body;
            try {
                JsonElement parsed = JsonParser.parseString(readBody(exchange.getRequestBody()));
                if (!parsed.isJsonObject()) {
                    respond(exchange, 400, error("BadRequest", "Expected a JSON object"));
                    return;
                }
                body = parsed.getAsJsonObject();
            } catch (JsonParseException e) {
                respond(exchange, 400, error("BadRequest", "Malformed JSON"));
                return;
            }

            String message = stringMember(body, "message");
            if (message == null || message.isBlank()) {
                respond(exchange, 400, error("BadRequest", "A non-blank \"message\" is required"));
                return;
            }
            JsonElement emailElement = body.get("email");
            if (emailElement != null && !emailElement.isJsonNull() && stringMember(body, "email") == null) {
                respond(exchange, 400, error("BadRequest", "\"email\" must be a string"));
                return;
            }

            Feedback feedback = new Feedback(stringMember(body, "email"), message,
                    exchange.getRequestHeaders().getFirst("User-Agent"),
                    exchange.getRequestHeaders().getFirst("X-Version"));
            synchronized (received) {
                received.add(feedback);
            }
            System.out.println("feedback server: received " + feedback);
            respond(exchange, 200, "{}");
        } finally {
            exchange.close();
        }
    }

    /** The member's value when it is a JSON string, else null. */
    private static String stringMember(JsonObject object, String name) {
        JsonElement element = object.get(name);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            return null;
        }
        return element.getAsString();
    }

    private static String error(String type, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errorType", type);
        error.addProperty("errorMessage", message);
        return error.toString();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
