// Backend stand-in: a small working replacement, on this machine, for the app's backend, which
// can't be had here: the chain login (authenticate), the IP check, logout, the head-office
// identity server (IdentitySendCode, IdentityToken), the chain logo and the portal's pages.
// Its users are in stubs/users.txt; codes and tokens are made anew at random, and a code "sent"
// is printed as a phone would show it. Run alone: java stubs/backend/BackendStub.java
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackendStub {
    /** The port that the addresses in src/main/res/values/strings.xml name. */
    public static final int PORT = 8089;
    private static final Path FOLDER = Paths.get("stubs");
    private static BackendStub running;

    private final SecureRandom random = new SecureRandom();
    private final List<String[]> users = new ArrayList<>();
    private final Map<String, String> lastLoginAddress = new HashMap<>();
    /** Per user: the last code sent and the way it went. */
    private final Map<String, String[]> lastCode = new HashMap<>();
    private final Set<String> refreshTokens = new HashSet<>();

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Backend stand-in on http://localhost:" + PORT + "/");
    }

    /** Starts the stand-in once in this process, or clears what the running one remembers. */
    public static synchronized BackendStub start() throws IOException {
        if (running == null) {
            running = new BackendStub();
        }
        running.reset();
        return running;
    }

    private BackendStub() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/authenticate", this::authenticate);
        server.createContext("/checkip", this::checkIp);
        server.createContext("/logoutws", exchange -> reply(exchange, 200, "{\"ok\":\"true\"}"));
        server.createContext("/identity/sendcode", this::sendCode);
        server.createContext("/identity/token", this::token);
        server.createContext("/logo/", this::logo);
        server.createContext("/portal/", this::page);
        server.createContext("/headoffice/", this::page);
        server.start();
    }

    /** Reads the users anew and forgets the addresses, codes and tokens of earlier runs. */
    public synchronized void reset() throws IOException {
        users.clear();
        for (String line : Files.readAllLines(FOLDER.resolve("users.txt"))) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                users.add(line.split("\\|", -1));
            }
        }
        lastLoginAddress.clear();
        lastCode.clear();
        refreshTokens.clear();
    }

    /** The last code sent to the user, as the user's phone or mailbox shows it. */
    public synchronized String codeSentTo(String username) {
        String[] sent = lastCode.get(username);
        return sent == null ? null : sent[0];
    }

    private synchronized void authenticate(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        for (String[] user : users) {
            if (user[0].equals("chain") && user[1].equals(form.get("username"))
                    && user[2].equals(form.get("chain")) && user[3].equals(form.get("pass"))) {
                lastLoginAddress.put(user[1], address(exchange));
                if (!user[5].isEmpty()) {
                    reply(exchange, 200, json("ok", user[5]));
                } else {
                    String logo = "http://localhost:" + PORT + "/logo/" + user[2] + ".png";
                    reply(exchange, 200, json("ok", "true", "chainname", user[4], "urlimage", logo));
                }
                return;
            }
        }
        reply(exchange, 200, json("ok", "false"));
    }

    private synchronized void checkIp(HttpExchange exchange) throws IOException {
        String last = lastLoginAddress.get(form(exchange).get("username"));
        String same = String.valueOf(address(exchange).equals(last));
        reply(exchange, 200, json("userIP", last == null ? "" : last, "result", same));
    }

    private synchronized void sendCode(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String[] user = headOfficeUser(form);
        if (user == null) {
            reply(exchange, 400, json("error", "invalid_user"));
            return;
        }
        String way = form.getOrDefault("authType", user[3]);
        if (!way.equals("0") && !way.equals("1")) {
            reply(exchange, 400, json("error", "invalid_auth_type"));
            return;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        lastCode.put(user[1], new String[]{code, way});
        System.out.println("[backend stand-in] code " + code + " sent to " + user[1]
                + (way.equals("0") ? " by SMS" : " by e-mail"));
        reply(exchange, 200, "{\"sentVia\":" + way + "}");
    }

    private synchronized void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String grant = form.get("grant_type");
        if (!"client".equals(form.get("client_id")) || !"secret".equals(form.get("client_secret"))) {
            reply(exchange, 400, json("error", "invalid_client"));
        } else if ("password".equals(grant)) {
            String[] user = headOfficeUser(form);
            String[] sent = user == null ? null : lastCode.get(user[1]);
            // Like IdentitySendCode, a request that names no way means the user's default way.
            String way = user == null ? null : form.getOrDefault("authType", user[3]);
            if (sent == null || !sent[0].equals(form.get("code")) || !sent[1].equals(way)) {
                reply(exchange, 400, json("error", "invalid_grant"));
                return;
            }
            lastCode.remove(user[1]);
            String refreshToken = newToken();
            refreshTokens.add(refreshToken);
            reply(exchange, 200, json("access_token", newToken(), "refresh_token", refreshToken));
        } else if ("refresh_token".equals(grant) && refreshTokens.contains(form.get("refresh_token"))) {
            reply(exchange, 200, json("access_token", newToken()));
        } else {
            reply(exchange, 400, json("error", "invalid_grant"));
        }
    }

    private synchronized void logo(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/logo/".length());
        for (String[] user : users) {
            if (user[0].equals("chain") && name.equals(user[2] + ".png")) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                byte[] png = Files.readAllBytes(FOLDER.resolve("chainlogo.png"));
                exchange.sendResponseHeaders(200, png.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(png);
                }
                return;
            }
        }
        reply(exchange, 404, json("error", "no_logo"));
    }

    /** A portal page: names itself and the fields posted or given to it. */
    private void page(HttpExchange exchange) throws IOException {
        StringBuilder html = new StringBuilder("<html><body><h1>")
                .append(escape(exchange.getRequestURI().getPath())).append("</h1><ul>");
        for (Map.Entry<String, String> field : form(exchange).entrySet()) {
            html.append("<li>").append(escape(field.getKey())).append(" = ")
                    .append(escape(field.getValue())).append("</li>");
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        reply(exchange, 200, html.append("</ul></body></html>").toString());
    }

    private String[] headOfficeUser(Map<String, String> form) {
        for (String[] user : users) {
            if (user[0].equals("headoffice") && user[1].equals(form.get("username"))
                    && user[2].equals(form.get("password"))) {
                return user;
            }
        }
        return null;
    }

    private String newToken() {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            token.append(Integer.toHexString(random.nextInt(16)));
        }
        return token.toString();
    }

    private static String address(HttpExchange exchange) {
        return exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    /** The form fields of the query and the url-encoded body. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int equals = part.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(part.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String json(String... keysAndValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.append(i == 0 ? "" : ",").append('"').append(keysAndValues[i]).append("\":\"")
                    .append(keysAndValues[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return json.append('}').toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
