/* Stand-in for the app's backend (its real server is not to be had here): a small HTTP server
 * that keeps its data in memory and does the work of each endpoint the app calls. Every reply is
 * {"Success":true,"Data":...} or {"Success":false,"Message":"..."}. Mail it would send is printed
 * on the console and kept in outbox. Runs alone with: main PORT [NEWEST_APP_VERSION]. */
package com.ixvoro.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Backend {
    public static final String BUCKET = "ixvoro-files";

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final String newestVersion;
    private HttpServer server;

    final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    final Map<String, JsonObject> profiles = new LinkedHashMap<>();
    final Map<String, JsonObject> awsKeys = new LinkedHashMap<>();
    public final List<String> outbox = Collections.synchronizedList(new ArrayList<String>());
    /** The action of each call received, in order. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public Backend(String newestVersion) {
        this.newestVersion = newestVersion;
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 1 ? args[1] : "1.0");
        backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + backend.baseUrl());
    }

    /** Starts on the port given, or on a free one for 0. */
    public Backend start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** What the last mail sent to this address said. */
    public String lastMailTo(String email) {
        synchronized (outbox) {
            for (int i = outbox.size() - 1; i >= 0; i--)
                if (outbox.get(i).startsWith("To: " + email + "\n"))
                    return outbox.get(i);
        }
        return null;
    }

    private void mail(String to, String text) {
        String mail = "To: " + to + "\n" + text;
        outbox.add(mail);
        System.out.println("[backend mail] " + mail.replace("\n", " | "));
    }

    static class Failure extends RuntimeException {
        Failure(String message) {
            super(message);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String action = path.substring(path.lastIndexOf('/') + 1);
        calls.add(action);
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (action.equals("Verify")) {
            String query = exchange.getRequestURI().getQuery();
            send(exchange, 200, "text/plain", verify(query == null ? "" : query.replaceFirst("^token=", "")));
            return;
        }
        JsonObject reply = new JsonObject();
        try {
            String text = new String(body, StandardCharsets.UTF_8);
            JsonObject request = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            reply.add("Data", answer(action, request));
            reply.addProperty("Success", true);
        } catch (Failure e) {
            reply.addProperty("Success", false);
            reply.addProperty("Message", e.getMessage());
        } catch (RuntimeException e) {
            reply.addProperty("Success", false);
            reply.addProperty("Message", "Bad request: " + e);
        }
        send(exchange, 200, "application/json", gson.toJson(reply));
    }

    private void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private JsonElement answer(String action, JsonObject r) {
        switch (action) {
            case "CheckAppVersion":
                return checkVersion(str(r, "Version"));
            case "Register":
                return register(r);
            case "Login":
                return login(str(r, "Email"), str(r, "Password"));
            case "ForgotPassword":
                return forgotPassword(str(r, "Email"));
            case "ResetPassword":
                return resetPassword(str(r, "Email"), str(r, "Code"), str(r, "Password"));
            case "ResendVerification":
                return resendVerification(str(r, "Email"));
            case "GetLocation":
                // No address database here: a caller on this machine has no location.
                return JsonNull.INSTANCE;
            case "FakeQuery":
                return JsonNull.INSTANCE;
            case "GetCountries":
                return countries();
            case "GetAWSCredentials":
                return awsCredentials(str(r, "UserId"));
            case "GetProfileList":
                return profileList(str(r, "UserId"));
            case "SaveProfilePersonal":
                return saveProfile(r);
            case "DeleteUserProfile":
                return deleteProfile(str(r, "Id"), str(r, "UserId"));
        }
        throw new Failure("Unknown action " + action);
    }

    // ----- accounts -----

    private JsonObject account(String email) {
        return email == null ? null : accounts.get(email.trim().toLowerCase(Locale.ROOT));
    }

    private JsonObject accountById(String id) {
        for (JsonObject account : accounts.values())
            if (str(account, "Id").equals(id))
                return account;
        throw new Failure("Unknown user");
    }

    private static int[] versionParts(String version) {
        String[] parts = version == null ? new String[0] : version.split("\\.");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
            numbers[i] = Integer.parseInt(parts[i].replaceAll("\\D", "0"));
        return numbers;
    }

    static int compareVersions(String a, String b) {
        int[] x = versionParts(a), y = versionParts(b);
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? x[i] : 0, q = i < y.length ? y[i] : 0;
            if (p != q)
                return Integer.compare(p, q);
        }
        return 0;
    }

    private JsonElement checkVersion(String version) {
        JsonObject info = new JsonObject();
        info.addProperty("NewVersion", newestVersion);
        info.addProperty("GetNewVersion", compareVersions(version, newestVersion) < 0);
        info.addProperty("AppStoreUrl", "market://details?id=com.ixvoro.ixvoro");
        return info;
    }

    private String newVerificationLink(JsonObject account) {
        String token = UUID.randomUUID().toString();
        account.addProperty("VerifyToken", token);
        return baseUrl() + "/mobileapi/api/UI/Verify?token=" + token;
    }

    private JsonElement register(JsonObject r) {
        String email = str(r, "Email");
        if (email == null || str(r, "Password") == null)
            throw new Failure("Email and password are required");
        if (account(email) != null)
            throw new Failure("Email Already Exists");
        JsonObject account = new JsonObject();
        account.addProperty("Id", UUID.randomUUID().toString());
        account.addProperty("FirstName", str(r, "FirstName"));
        account.addProperty("LastName", str(r, "LastName"));
        account.addProperty("Email", email.trim());
        account.addProperty("Password", str(r, "Password"));
        account.addProperty("Verified", false);
        accounts.put(email.trim().toLowerCase(Locale.ROOT), account);
        mail(email, "Verify your account: " + newVerificationLink(account));
        return JsonNull.INSTANCE;
    }

    private String verify(String token) {
        for (JsonObject account : accounts.values()) {
            if (token.equals(str(account, "VerifyToken"))) {
                account.addProperty("Verified", true);
                account.remove("VerifyToken");
                return "Your account is verified.";
            }
        }
        return "This link is not valid.";
    }

    private JsonElement login(String email, String password) {
        JsonObject account = account(email);
        if (account == null || !str(account, "Password").equals(password))
            throw new Failure("Invalid Login");
        if (!account.get("Verified").getAsBoolean())
            throw new Failure("Account Not Verified");
        account.addProperty("AppToken", UUID.randomUUID().toString());
        JsonObject user = new JsonObject();
        for (String key : new String[]{"Id", "FirstName", "LastName", "Email", "AppToken"})
            user.add(key, account.get(key));
        user.addProperty("RoleName", "User");
        user.addProperty("IsActive", true);
        return user;
    }

    private JsonObject knownAccount(String email) {
        JsonObject account = account(email);
        if (account == null)
            throw new Failure("No account with this email");
        return account;
    }

    private JsonElement forgotPassword(String email) {
        JsonObject account = knownAccount(email);
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        account.addProperty("ResetCode", code);
        mail(str(account, "Email"), "Your password reset code: " + code);
        return JsonNull.INSTANCE;
    }

    private JsonElement resetPassword(String email, String code, String password) {
        JsonObject account = knownAccount(email);
        if (code == null || !code.trim().equals(str(account, "ResetCode")))
            throw new Failure("Invalid Code");
        account.addProperty("Password", password);
        account.remove("ResetCode");
        return JsonNull.INSTANCE;
    }

    private JsonElement resendVerification(String email) {
        JsonObject account = knownAccount(email);
        if (account.get("Verified").getAsBoolean())
            throw new Failure("Account Already Verified");
        mail(str(account, "Email"), "Verify your account: " + newVerificationLink(account));
        return JsonNull.INSTANCE;
    }

    // ----- lookups -----

    private JsonElement countries() {
        List<String[]> list = new ArrayList<>();
        for (String iso : Locale.getISOCountries())
            list.add(new String[]{iso, new Locale("", iso).getDisplayCountry(Locale.ENGLISH)});
        list.sort((a, b) -> a[1].compareTo(b[1]));
        JsonArray countries = new JsonArray();
        for (int i = 0; i < list.size(); i++) {
            JsonObject country = new JsonObject();
            country.addProperty("Id", String.valueOf(i + 1));
            country.addProperty("Iso", list.get(i)[0]);
            country.addProperty("Nicename", list.get(i)[1]);
            countries.add(country);
        }
        return countries;
    }

    private JsonElement awsCredentials(String userId) {
        accountById(userId);
        JsonObject keys = awsKeys.get(userId);
        if (keys == null) {
            keys = new JsonObject();
            keys.addProperty("AWSAccessKey", "AK" + Long.toHexString(random.nextLong()).toUpperCase(Locale.ROOT));
            keys.addProperty("AWSSecretKey", UUID.randomUUID().toString());
            keys.addProperty("AWSBucket", BUCKET);
            awsKeys.put(userId, keys);
        }
        return keys;
    }

    // ----- profiles -----

    private JsonElement profileList(String userId) {
        accountById(userId);
        JsonArray list = new JsonArray();
        for (JsonObject profile : profiles.values())
            if (userId.equals(str(profile, "UserId")))
                list.add(profile);
        return list;
    }

    private JsonElement saveProfile(JsonObject info) {
        accountById(str(info, "UserId"));
        String id = str(info, "Id");
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            info.addProperty("Id", id);
        } else if (!profiles.containsKey(id)) {
            throw new Failure("Unknown profile");
        }
        profiles.put(id, info);
        return gson.toJsonTree(id);
    }

    private JsonElement deleteProfile(String id, String userId) {
        JsonObject profile = profiles.get(id);
        if (profile == null || !str(profile, "UserId").equals(userId))
            throw new Failure("Unknown profile");
        profiles.remove(id);
        return JsonNull.INSTANCE;
    }
}
