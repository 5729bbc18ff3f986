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
import java.time.LocalDate;
import java.time.Period;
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
    /** Section entries by their type (as the app's class or information type names them). */
    final Map<String, Map<String, JsonObject>> sections = new LinkedHashMap<>();
    /** Each account's addresses by type (1 billing, 2 delivery), by account id. */
    final Map<String, Map<Integer, JsonObject>> accountAddresses = new LinkedHashMap<>();
    /** The users each account holder added, by account id. */
    final Map<String, List<JsonObject>> accountUsers = new LinkedHashMap<>();
    /** The profile each user's panic button stands for, by user id. */
    final Map<String, String> panicProfiles = new LinkedHashMap<>();
    /** The short code of each profile's QR link, by profile id. */
    final Map<String, String> shortCodes = new LinkedHashMap<>();
    /** S3 objects by key, in the one bucket. */
    final Map<String, byte[]> objects = new LinkedHashMap<>();
    /** The largest profile picture a user may upload, in MB. */
    public int profilePicQuotaMB = 2;
    /** How many documents a user may keep, how large each may be in MB, and whether they may share them. */
    public int documentLimit = 10;
    public double documentSizeMB = 5;
    public boolean documentSharing = true;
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
        if (path.startsWith("/" + BUCKET + "/")) {
            s3(exchange, path.substring(BUCKET.length() + 2), body);
            return;
        }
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

    /** The section each save and remove action of the app's entities works on. */
    static final Map<String, String> SAVE_ACTIONS = Map.of("SaveUserProfileAddress", "Address", "LinkBracelet", "Bracelet",
            "SaveDocument", "Document", "SaveProfileEmergency", "EmergencyContact", "SaveGenericInfo", "GenericInfo",
            "SaveHospitalization", "Hospitalization", "SaveInsurance", "Insurance", "SaveMedication", "Medication",
            "SaveDoctor", "Doctor");

    private JsonElement answer(String action, JsonObject r) {
        if (SAVE_ACTIONS.containsKey(action))
            return saveEntry(SAVE_ACTIONS.get(action), r);
        String removed = action.replaceFirst("^Remove", "");
        if (action.startsWith("Remove") && (SAVE_ACTIONS.containsKey(removed) || SAVE_ACTIONS.containsKey("Save" + removed)))
            return removeEntry(str(r, "Id"), str(r, "UserId"));
        switch (action) {
            case "GetEntityList":
                return entries(str(r, "Type"), ownProfileId(r));
            case "GetGenericInfoList":
                return entries(str(r, "InformationType"), ownProfileId(r));
            case "FindPanicProfile": {
                String profileId = panicProfiles.get(signedIn(r));
                return profileId == null ? JsonNull.INSTANCE : asPanicProfile(profiles.get(profileId));
            }
            case "GetPanicProfileList": {
                JsonArray list = new JsonArray();
                for (JsonObject profile : profilesOf(signedIn(r)))
                    list.add(asPanicProfile(profile));
                return list;
            }
            case "SavePanicAlert": {
                JsonObject profile = ownProfile(str(r, "ProfileId"), signedIn(r));
                if (entries("EmergencyContact", str(profile, "Id")).size() == 0)
                    throw new Failure("This profile has no emergency contact");
                panicProfiles.put(str(r, "UserId"), str(profile, "Id"));
                return JsonNull.INSTANCE;
            }
            case "GetAccountAddresses":
                accountById(str(r, "UserId"));
                return array(accountAddresses.getOrDefault(str(r, "UserId"), Map.of()).values());
            case "SaveAppUserAddress":
                return saveAccountAddress(r);
            case "GetUsers":
                return array(accountUsers.getOrDefault(signedIn(r), List.of()));
            case "SaveUser":
                return saveUser(r);
            case "LinkProfileWithUser":
                return linkProfile(r);
            case "UpdateUserAccount":
                return updateAccount(r);
            case "GetProfileQRLink":
                return gson.toJsonTree(baseUrl() + "/p/" + shortCode(str(ownProfile(str(r, "Id"), str(r, "UserId")), "Id")));
            case "GetProfileFromURL":
                return card(str(r, "Url"));
            case "GetDocumentUploadPermission":
                return documentPermission(str(r, "UserId"), ownProfileId(r));
            case "GetAddressList":
                return entries("Address", ownProfileId(r));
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
            case "GetProfileById":
                return asProfile(ownProfile(str(r, "Id"), str(r, "UserId")));
            case "GetProfilePersonalInfo":
                return ownProfile(str(r, "Id"), str(r, "UserId"));
            case "GetHeights":
                return heights();
            case "GetColors":
                return colors();
            case "GetProfilePicQuota":
                return gson.toJsonTree(profilePicQuotaMB);
            case "SaveProfilePic":
                return saveProfilePic(str(r, "Id"), str(r, "UserId"), str(r, "ProfilePic"));
            case "GetProfileFullData":
                return fullData(ownProfile(str(r, "Id"), str(r, "UserId")));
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
        for (JsonObject profile : profilesOf(userId))
            list.add(asProfile(profile));
        return list;
    }

    private JsonElement saveProfile(JsonObject info) {
        accountById(str(info, "UserId"));
        String id = str(info, "Id");
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            info.addProperty("Id", id);
        } else {
            JsonObject saved = ownProfile(id, str(info, "UserId"));
            for (Map.Entry<String, JsonElement> field : info.entrySet())
                saved.add(field.getKey(), field.getValue());
            info = saved;
        }
        if (str(info, "ProfilePic") != null)
            info.addProperty("ProfilePicName", str(info, "ProfilePic"));
        profiles.put(id, info);
        return gson.toJsonTree(id);
    }

    private JsonElement deleteProfile(String id, String userId) {
        profiles.remove(str(ownProfile(id, userId), "Id"));
        return JsonNull.INSTANCE;
    }

    /** The profiles a user keeps, as saved. */
    public synchronized List<JsonObject> profilesOf(String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject profile : profiles.values())
            if (userId.equals(str(profile, "UserId")))
                list.add(profile.deepCopy());
        return list;
    }

    private JsonObject ownProfile(String id, String userId) {
        JsonObject profile = id == null ? null : profiles.get(id);
        if (profile == null || !str(profile, "UserId").equals(userId))
            throw new Failure("Unknown profile");
        return profile;
    }

    private static int age(String dateOfBirth) {
        if (dateOfBirth == null)
            return 0;
        LocalDate born = LocalDate.parse(dateOfBirth.substring(0, 10));
        return Period.between(born, LocalDate.now()).getYears();
    }

    /** What the home list shows of a profile: its personal info, age, description and city. */
    private JsonObject asProfile(JsonObject info) {
        JsonObject profile = info.deepCopy();
        int age = age(str(info, "DateOfBirth"));
        profile.addProperty("Age", age);
        if (str(info, "ShortDescription") == null) {
            String kind = "2".equals(str(info, "UserTypeId")) ? str(info, "Pet")
                    : Map.of("M", "Male", "F", "Female", "O", "Other").get(String.valueOf(str(info, "Gender_2")));
            profile.addProperty("ShortDescription", (kind == null ? "" : kind + ", ") + age + " years");
        }
        for (JsonObject address : section("Address").values()) {
            if (str(info, "Id").equals(str(address, "UserProfileId"))) {
                profile.add("AddressCity", address.get("AddressCity"));
                profile.add("AddressCountry", address.get("AddressCountry"));
            }
        }
        return profile;
    }

    private JsonElement heights() {
        JsonArray heights = new JsonArray();
        for (int cm = 50, id = 1; cm <= 220; cm += 5, id++) {
            JsonObject height = new JsonObject();
            height.addProperty("Id", id);
            height.addProperty("Height", cm + " cm");
            height.addProperty("IsActive", true);
            heights.add(height);
        }
        return heights;
    }

    private JsonElement colors() {
        JsonObject colors = new JsonObject();
        colors.add("HairColors", gson.toJsonTree(List.of("Black", "Brown", "Blonde", "Red", "Grey", "White", "None")));
        colors.add("EyeColors", gson.toJsonTree(List.of("Brown", "Blue", "Green", "Hazel", "Grey", "Amber")));
        return colors;
    }

    private JsonElement saveProfilePic(String id, String userId, String key) {
        if (key == null || !objects.containsKey(key))
            throw new Failure("No uploaded picture " + key);
        JsonObject profile = ownProfile(id, userId);
        profile.addProperty("ProfilePic", key);
        profile.addProperty("ProfilePicName", key);
        return JsonNull.INSTANCE;
    }

    Map<String, JsonObject> section(String type) {
        return sections.computeIfAbsent(type, t -> new LinkedHashMap<>());
    }

    static final List<String> SECTION_TYPES = List.of("Address", "EmergencyContact", "Doctor", "Medication",
            "MedicalCondition", "Allergies", "OtherInfo", "Hospitalization", "Insurance", "Document", "Bracelet");

    /** The section type an entry is kept under: generic info goes by its information type. */
    static String typeOf(String type, JsonObject entry) {
        return type.equals("GenericInfo") ? str(entry, "InformationType") : type;
    }

    /** A section's entries of the profile; a document's file is given as the URL it is served at. */
    private JsonArray entries(String type, String profileId) {
        JsonArray list = new JsonArray();
        for (JsonObject entry : section(type).values()) {
            if (profileId.equals(str(entry, "UserProfileId"))) {
                String path = str(entry, "UploadedFilePath");
                if (type.equals("Document") && path != null && !path.startsWith("http")) {
                    entry = entry.deepCopy();
                    entry.addProperty("UploadedFilePath", baseUrl() + "/" + BUCKET + "/" + path);
                }
                list.add(entry);
            }
        }
        return list;
    }

    private JsonElement documentPermission(String userId, String profileId) {
        int kept = 0;
        for (JsonObject document : section("Document").values())
            if (profiles.containsKey(str(document, "UserProfileId")) && userId.equals(str(profiles.get(str(document, "UserProfileId")), "UserId")))
                kept++;
        JsonObject permission = new JsonObject();
        permission.addProperty("IsUploadAllowed", kept < documentLimit);
        permission.addProperty("FileSizeAllowed", documentSizeMB);
        permission.addProperty("NoOfFilesUploadLimit", Math.max(0, documentLimit - kept));
        permission.addProperty("IsSharingAllowed", documentSharing);
        return permission;
    }

    private String ownProfileId(JsonObject r) {
        return str(ownProfile(str(r, "UserProfileId"), str(r, "UserId")), "Id");
    }

    /** Saves a section entry of the user's profile; a new one gets an id. Returns the id. */
    private JsonElement saveEntry(String type, JsonObject entry) {
        String profileId = ownProfileId(entry);
        String section = typeOf(type, entry);
        if (section == null || !SECTION_TYPES.contains(section))
            throw new Failure("Unknown information type");
        if (type.equals("Bracelet")) {
            for (JsonObject other : section("Bracelet").values())
                if (String.valueOf(str(other, "BraceletCode")).equalsIgnoreCase(str(entry, "BraceletCode"))
                        && !profileId.equals(str(other, "UserProfileId")))
                    throw new Failure("This product is already linked to another profile");
        }
        String id = str(entry, "Id");
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            entry.addProperty("Id", id);
        } else if (!section(section).containsKey(id)) {
            throw new Failure("Unknown entry");
        }
        entry.addProperty("DateUpdated", java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
        section(section).put(id, entry);
        return gson.toJsonTree(id);
    }

    private JsonElement removeEntry(String id, String userId) {
        for (Map<String, JsonObject> section : sections.values()) {
            JsonObject entry = section.get(id);
            if (entry != null) {
                ownProfile(str(entry, "UserProfileId"), userId);
                section.remove(id);
                return JsonNull.INSTANCE;
            }
        }
        throw new Failure("Unknown entry");
    }

    /** The id of the profile the user's panic button stands for, or null. */
    public synchronized String panicProfileOf(String userId) {
        return panicProfiles.get(userId);
    }

    /** The keys of the objects kept in the bucket. */
    public synchronized List<String> objectKeys() {
        return new ArrayList<>(objects.keySet());
    }

    /** A copy of the entries of a section, for checks. */
    public synchronized List<JsonObject> entriesOf(String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject entry : section(type).values())
            list.add(entry.deepCopy());
        return list;
    }

    private JsonElement fullData(JsonObject info) {
        JsonObject data = new JsonObject();
        data.add("PersonalInfo", info);
        for (String type : SECTION_TYPES)
            data.add(type, entries(type, str(info, "Id")));
        return data;
    }

    // ----- account -----

    private static JsonArray array(java.util.Collection<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items)
            array.add(item);
        return array;
    }

    private JsonElement saveAccountAddress(JsonObject address) {
        String userId = str(accountById(str(address, "UserId")), "Id");
        String name = String.valueOf(str(address, "AddressTypeName")).toLowerCase(Locale.ROOT);
        int type = address.has("AddressTypeId") && address.get("AddressTypeId").getAsInt() > 0 ? address.get("AddressTypeId").getAsInt()
                : name.contains("bill") ? 1 : name.contains("shipping") || name.contains("delivery") ? 2 : 0;
        if (type != 1 && type != 2)
            throw new Failure("Unknown address type");
        address.addProperty("AddressTypeId", type);
        accountAddresses.computeIfAbsent(userId, id -> new LinkedHashMap<>()).put(type, address);
        return JsonNull.INSTANCE;
    }

    private JsonObject accountUser(String accountId, String id) {
        for (JsonObject user : accountUsers.getOrDefault(accountId, List.of()))
            if (str(user, "Id").equals(id))
                return user;
        throw new Failure("Unknown user");
    }

    private JsonElement saveUser(JsonObject r) {
        JsonObject holder = new JsonObject();
        holder.add("UserId", r.get("AccountUserId"));
        holder.add("AppToken", r.get("AppToken"));
        String accountId = signedIn(holder);
        JsonObject user;
        if (str(r, "Id") == null) {
            user = new JsonObject();
            user.addProperty("Id", UUID.randomUUID().toString());
            user.addProperty("ChildUserId", UUID.randomUUID().toString());
            accountUsers.computeIfAbsent(accountId, id -> new ArrayList<>()).add(user);
        } else {
            user = accountUser(accountId, str(r, "Id"));
        }
        for (String key : new String[]{"FirstName", "LastName", "Email"})
            user.add(key, r.get(key));
        return gson.toJsonTree(str(user, "Id"));
    }

    private JsonElement linkProfile(JsonObject r) {
        String accountId = signedIn(r);
        JsonObject user = accountUser(accountId, str(r, "Id"));
        if (!str(user, "ChildUserId").equals(str(r, "ChildUserId")))
            throw new Failure("Unknown user");
        user.addProperty("UserProfileId", str(ownProfile(str(r, "ProfileId"), accountId), "Id"));
        return JsonNull.INSTANCE;
    }

    private JsonElement updateAccount(JsonObject r) {
        JsonObject account = accountById(str(r, "UserId"));
        String newPassword = str(r, "NewPassword");
        if (newPassword != null && !newPassword.isEmpty()) {
            if (!str(account, "Password").equals(str(r, "CurrentPassword")))
                throw new Failure("The current password is wrong");
            account.addProperty("Password", newPassword);
        }
        account.add("FirstName", r.get("FirstName"));
        account.add("LastName", r.get("LastName"));
        return JsonNull.INSTANCE;
    }

    // ----- panic -----

    /** The user's id, once the token the call carries is the one the user signed in with. */
    private String signedIn(JsonObject r) {
        JsonObject account = accountById(str(r, "UserId"));
        if (str(r, "AppToken") == null || !str(r, "AppToken").equals(str(account, "AppToken")))
            throw new Failure("Please sign in again");
        return str(account, "Id");
    }

    /** A profile with its emergency contacts; its description is its address where it has one. */
    private JsonObject asPanicProfile(JsonObject info) {
        JsonObject profile = asProfile(info);
        String id = str(info, "Id");
        profile.addProperty("ProfileId", id);
        profile.add("EmergencyContacts", entries("EmergencyContact", id));
        profile.addProperty("IsPanicProfile", id.equals(panicProfiles.get(str(info, "UserId"))));
        JsonArray addresses = entries("Address", id);
        if (addresses.size() > 0) {
            JsonObject address = addresses.get(0).getAsJsonObject();
            StringBuilder text = new StringBuilder();
            for (String part : new String[]{"Address1", "AddressCity", "AddressCountry"})
                if (str(address, part) != null && !str(address, part).isEmpty())
                    text.append(text.length() > 0 ? ", " : "").append(str(address, part));
            profile.addProperty("ShortDescription", text.toString());
        }
        return profile;
    }

    // ----- QR links and cards -----

    private String shortCode(String profileId) {
        return shortCodes.computeIfAbsent(profileId, id -> Long.toString(Math.abs(random.nextLong()) % 2176782336L, 36));
    }

    /** The card a link names: "/p/CODE" or "/p/product?id=PRODUCT&pin=PIN", on any host. */
    private JsonElement card(String url) {
        java.net.URI uri = java.net.URI.create(url == null ? "" : url);
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (path.equals("/p/product")) {
            Map<String, String> query = new LinkedHashMap<>();
            for (String pair : String.valueOf(uri.getQuery()).split("&"))
                query.put(pair.split("=", 2)[0], pair.contains("=") ? pair.split("=", 2)[1] : "");
            for (JsonObject product : section("Bracelet").values())
                if (String.valueOf(str(product, "BraceletCode")).equalsIgnoreCase(query.get("id"))) {
                    if (!String.valueOf(str(product, "BraceletPin")).equals(query.get("pin")))
                        throw new Failure("Wrong product ID or PIN");
                    return profiles.get(str(product, "UserProfileId"));
                }
            throw new Failure("Wrong product ID or PIN");
        }
        if (path.startsWith("/p/"))
            for (Map.Entry<String, String> code : shortCodes.entrySet())
                if (code.getValue().equals(path.substring(3)) && profiles.containsKey(code.getKey()))
                    return profiles.get(code.getKey());
        throw new Failure("This link names no profile");
    }

    // ----- S3: path-style objects in the one bucket -----

    private void s3(HttpExchange exchange, String key, byte[] body) throws IOException {
        // Any PUT, GET or HEAD is served without reading the Authorization header. S3 refuses a
        // request whose signature does not match a valid key, while the keys handed out by
        // awsCredentials are never checked here.
        if (exchange.getRequestMethod().equals("PUT")) {
            String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
            // Only the aws-chunked framing is stripped; the chunk signatures are not verified,
            // unlike S3, which checks each one.
            if (sha != null && sha.startsWith("STREAMING-"))
                body = unchunk(body);
            objects.put(key, body);
            exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        byte[] object = objects.get(key);
        if (object == null) {
            // A missing key gets a plain-text NoSuchKey body, where S3 answers 404 with an XML
            // error document. A GET on the bucket path with a trailing slash arrives as the empty
            // key and finds no object, where S3 would list the bucket.
            send(exchange, 404, "text/plain", "NoSuchKey");
            return;
        }
        exchange.getResponseHeaders().set("ETag", "\"" + md5(object) + "\"");
        exchange.sendResponseHeaders(200, exchange.getRequestMethod().equals("HEAD") ? -1 : object.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!exchange.getRequestMethod().equals("HEAD"))
                out.write(object);
        }
    }

    /** The payload of an aws-chunked body: "size;chunk-signature=...\r\n data \r\n", ending at size 0. */
    static byte[] unchunk(byte[] body) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int lineEnd = at;
            while (body[lineEnd] != '\r')
                lineEnd++;
            String header = new String(body, at, lineEnd - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0], 16);
            if (size == 0)
                break;
            out.write(body, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
