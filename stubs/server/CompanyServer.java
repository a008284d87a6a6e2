/*
 * Stand-in for the company's sign-in and subscription server (company.php, Login.php, check.php,
 * deactive.php), which can't be had here. It serves the contact from stubs/company.json and holds
 * no account of its own: every sign-in is refused until a test adds an account with addAccount.
 * Runs in-process for the tests and the start command, or by itself:
 * java stubs/server/CompanyServer.java [port]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CompanyServer {

    static class Account {
        String id, number, password, name, validity, device;
        boolean active;
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final HttpServer server;

    public CompanyServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/API/company.php", ex -> reply(ex, contact()));
        server.createContext("/API/Login.php", ex -> reply(ex, login(query(ex))));
        server.createContext("/API/check.php", ex -> reply(ex, update(query(ex), "c")));
        server.createContext("/API/deactive.php", ex -> reply(ex, update(query(ex), "b")));
    }

    /** Starts serving and returns the base address, such as http://127.0.0.1:8080/API/. */
    public String start() {
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/API/";
    }

    public void stop() {
        server.stop(0);
    }

    public void addAccount(String number, String password, String name, String validity, boolean active) {
        Account account = new Account();
        account.id = "" + (accounts.size() + 1);
        account.number = number;
        account.password = password;
        account.name = name;
        account.validity = validity;
        account.active = active;
        accounts.put(number, account);
    }

    public boolean isActive(String number) {
        return accounts.get(number).active;
    }

    /** The device id that check.php last recorded for the account, or null. */
    public String device(String number) {
        return accounts.get(number).device;
    }

    // The app drops the reply's last two characters and closes the object itself.
    private static String contact() throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/company.json")), StandardCharsets.UTF_8).trim() + "\n";
    }

    private String login(Map<String, String> q) {
        Account account = accounts.get(q.getOrDefault("a", ""));
        if (account == null || !account.password.equals(q.get("b"))) {
            return json("message", "invalid phone number and password");
        }
        if (!account.active) {
            return json("status", "false");
        }
        return json("status", "true", "userid", account.id, "username", account.name, "password", account.password,
                "phone", account.number, "validity", account.validity);
    }

    // check.php records the device (c); deactive.php sets the account's state (b=N: inactive).
    private String update(Map<String, String> q, String field) {
        Account account = accounts.get(q.getOrDefault("a", ""));
        if (account == null) {
            return json("status", "false");
        }
        if (field.equals("c")) {
            account.device = q.get("c");
        } else {
            account.active = !"N".equals(q.get("b"));
        }
        return json("status", "true");
    }

    private static String json(String... pairs) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append(quote(pairs[i])).append(':').append(quote(pairs[i + 1]));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private static void reply(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        CompanyServer server = new CompanyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Company server stand-in at " + server.start());
    }
}
