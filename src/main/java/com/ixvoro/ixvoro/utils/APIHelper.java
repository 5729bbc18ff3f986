/*
 * Every backend call goes through post, which runs on a cached thread pool. It serializes the body
 * with the shared Gson, or sends a String body as is, and request sends it as a POST that carries
 * the signed-in user's AppToken header. The reply's Success flag then selects onTaskDone with the
 * parsed Data or onTaskFailed with Message. An IOException, an unreadable reply included, becomes
 * onConnectionError, and any other runtime error becomes onTaskFailed; all three reach the
 * listener through mainHandler on the main thread. Parsers run on the worker thread, and several
 * also store what they read in static state for later calls, so init must run before any method
 * that reads preferences or appContext.
 */
package com.ixvoro.ixvoro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ixvoro.ixvoro.AppConfig;
import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.entities.AppUser;
import com.ixvoro.ixvoro.entities.AppUserAddress;
import com.ixvoro.ixvoro.entities.Country;
import com.ixvoro.ixvoro.entities.DocumentUploadPermissionResult;
import com.ixvoro.ixvoro.entities.Entity;
import com.ixvoro.ixvoro.entities.Height;
import com.ixvoro.ixvoro.entities.LocationDetails;
import com.ixvoro.ixvoro.entities.User;
import com.ixvoro.ixvoro.entities.VersionInfo;
import com.ixvoro.ixvoro.entities.profile.Address;
import com.ixvoro.ixvoro.entities.profile.Bracelet;
import com.ixvoro.ixvoro.entities.profile.Doctor;
import com.ixvoro.ixvoro.entities.profile.Document;
import com.ixvoro.ixvoro.entities.profile.EmergencyContact;
import com.ixvoro.ixvoro.entities.profile.EntityGroup;
import com.ixvoro.ixvoro.entities.profile.GenericInfo;
import com.ixvoro.ixvoro.entities.profile.Hospitalization;
import com.ixvoro.ixvoro.entities.profile.Insurance;
import com.ixvoro.ixvoro.entities.profile.Medication;
import com.ixvoro.ixvoro.entities.profile.PanicProfile;
import com.ixvoro.ixvoro.entities.profile.PersonalInfo;
import com.ixvoro.ixvoro.entities.profile.PreviewProfile;
import com.ixvoro.ixvoro.entities.profile.Profile;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend's client: each call posts JSON off the main thread and answers its TaskListener on
 * the main thread. It also keeps the session, the saved credentials and the intro flag.
 */
public class APIHelper {

    /**
     * Exactly one of the three is delivered for each post, always on the main thread, and none is
     * delivered when the listener is null.
     */
    public interface TaskListener {
        void onTaskDone(Object object);

        void onTaskFailed(String problem);

        void onConnectionError();
    }

    /**
     * Receives whole percentages that rise to 100 while getProfileFullDataInBackground builds its
     * groups.
     */
    public interface ProgressUpdate {
        void onProgressUpdate(int progress);
    }

    /**
     * Reads a reply's data into what onTaskDone gets; runs off the main thread.
     */
    private interface Parser {
        Object parse(JsonElement data);
    }

    /**
     * Dates travel as "2020-03-12T00:00:00"; a local File is never part of the API.
     */
    public static Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // Fields whose declared type is File are skipped both when request bodies are
                    // written and when replies are read. Only the declared type counts, so a field
                    // typed Object that holds a File would still be written.
                    return f.getDeclaredClass() == File.class;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    // No class is skipped as a whole; exclusion works by field type alone.
                    return false;
                }
            })
            .create();

    /**
     * Empty until getColorsInBackground succeeds; that call then replaces both lists with new ones
     * rather than adding to these.
     */
    public static List<String> hairColors = new ArrayList<>();
    public static List<String> eyeColors = new ArrayList<>();

    /**
     * The ISO codes of the currencies an insurance can be in.
     */
    public static final List<String> CURRENCIES = new ArrayList<>();

    static {
        // Built once when the class loads, from every currency the Java runtime knows, and then
        // sorted so codes appear alphabetically, for example EUR before USD.
        for (java.util.Currency currency : java.util.Currency.getAvailableCurrencies())
            CURRENCIES.add(currency.getCurrencyCode());
        java.util.Collections.sort(CURRENCIES);
    }

    /**
     * Each endpoint below is this prefix plus a name. post passes every address through url, so
     * only the path of this string reaches the network and AppConfig.backendUrl supplies the
     * scheme and host.
     */
    private static final String API = "https://backend.example/mobileapi/api/UI/";
    private static final String PREFS = "ixvoro";
    private static final String PREF_INTRO = "intro_completed";
    private static final String PREF_EMAIL = "email";
    private static final String PREF_PASSWORD = "password";

    /**
     * A cached pool starts a new thread whenever all threads are busy, so calls run in parallel
     * and their replies can arrive in any order.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper so that every listener callback can touch views.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * init stores the application context rather than the context it is given, so this static
     * field never holds an Activity.
     */
    private static Context appContext;
    private static SharedPreferences preferences;
    private static VersionInfo versionInfo;
    /**
     * The last result of getLocationInBackground. loginInBackground copies it onto the user who
     * signs in, so the user gets a location only if that request finished first.
     */
    private static LocationDetails locationDetails;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Loads only when Country reports it has no table, so a repeated init does not fetch
        // again. With no listener, the result only fills Country's table.
        if (!Country.isLoaded())
            getCountriesInBackground(null, null);
    }

    /**
     * Puts the backend setting in place of the scheme and host of a URL, keeping its path.
     */
    public static String url(String url) {
        return AppConfig.backendUrl + url.replaceFirst("^https?://[^/]+", "");
    }

    private static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> params = new LinkedHashMap<>();
        // Arguments are read in pairs as key, value, key, value, and the LinkedHashMap keeps that
        // order in the JSON. Keys must be Strings and the count must be even.
        for (int i = 0; i < keysAndValues.length; i += 2)
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return params;
    }

    /**
     * Reads the reply's data as this type.
     */
    private static Parser as(final Type type) {
        // A Type rather than a Class lets callers pass TypeToken types such as ArrayList<Profile>,
        // which keep the element type that erasure would otherwise lose.
        return new Parser() {
            @Override
            public Object parse(JsonElement data) {
                return gson.fromJson(data, type);
            }
        };
    }

    private static void post(final String url, final Object body, final TaskListener listener, final Parser parser) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A String body is taken as ready JSON, as saveUserInBackground and the
                    // entities' getJson supply; any other body, usually a params map, is
                    // serialized here. With Gson's default settings, null map values are left out
                    // of the body.
                    JsonObject reply = request(url(url), body instanceof String ? (String) body : gson.toJson(body));
                    // A reply without Success makes get return null and the unboxing throw a
                    // NullPointerException, which is reported through onTaskFailed.
                    if (reply.get("Success").getAsBoolean()) {
                        JsonElement data = reply.get("Data");
                        // With no parser, onTaskDone receives the raw Data element, which may be a
                        // JsonNull or null when the reply carries no Data.
                        done(listener, parser == null ? data : parser.parse(data));
                    } else {
                        failed(listener, reply.get("Message").getAsString());
                    }
                } catch (IOException e) {
                    // Covers timeouts, no network, an error status with no body and a body that is
                    // not a JSON object, because request turns each of these into an IOException.
                    connectionError(listener);
                } catch (RuntimeException e) {
                    // Any other runtime error, including one thrown inside a parser, becomes
                    // onTaskFailed with the exception's message, which may be null.
                    failed(listener, e.getMessage());
                }
            }
        });
    }

    private static JsonObject request(String url, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The token header is added only while a signed-in user has a token, so Login and
            // Register go without it.
            AppUser user = AppUser.getCurrentUser();
            if (user != null && user.getAppToken() != null)
                connection.setRequestProperty("AppToken", user.getAppToken());
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.close();
            // Status 400 and above is read from the error stream, so a backend error that still
            // returns JSON with Success false reaches onTaskFailed with its Message rather than
            // onConnectionError. getErrorStream gives null when there is no body, and that case
            // becomes an IOException.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null)
                throw new IOException("HTTP " + connection.getResponseCode());
            try {
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                // A body that is not a JSON object, for example an HTML error page, makes Gson
                // throw. It is rewrapped here so post counts it as a connection error.
                throw new IOException("Unreadable reply", e);
            } finally {
                in.close();
            }
        } finally {
            // Runs on every path, including after an exception.
            connection.disconnect();
        }
    }

    private static void done(final TaskListener listener, final Object result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null listener is allowed, as init passes for the countries; the result is then
                // dropped after the parser has already stored what it reads.
                if (listener != null)
                    listener.onTaskDone(result);
            }
        });
    }

    private static void failed(final TaskListener listener, final String problem) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onTaskFailed(problem);
            }
        });
    }

    private static void connectionError(final TaskListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onConnectionError();
            }
        });
    }

    // ----- session -----

    public static boolean isIntroCompleted() {
        // False until setIntroCompleted has stored true, and logout does not reset it.
        return preferences.getBoolean(PREF_INTRO, false);
    }

    public static void setIntroCompleted() {
        // apply writes to disk in the background, but the new value can be read at once.
        preferences.edit().putBoolean(PREF_INTRO, true).apply();
    }

    public static void saveCredentialForAutoLogin(String email, String password) {
        // This pair is what processAutoLogin reads back; loginInBackground stores it after each
        // successful sign-in.
        preferences.edit().putString(PREF_EMAIL, email).putString(PREF_PASSWORD, password).apply();
    }

    /**
     * Ends the session and forgets the saved credentials, so the next launch asks to sign in.
     */
    public static void logout() {
        // Clearing the current user also makes request stop sending an AppToken header.
        AppUser.setCurrentUser(null);
        preferences.edit().remove(PREF_EMAIL).remove(PREF_PASSWORD).apply();
    }

    public static VersionInfo getVersionInfo() {
        // Null until a checkAppVersionInBackground call succeeds.
        return versionInfo;
    }

    /**
     * Signs in with the saved credentials; fails when there are none.
     */
    public static void processAutoLogin(TaskListener listener) {
        String email = preferences.getString(PREF_EMAIL, null);
        String password = preferences.getString(PREF_PASSWORD, null);
        // Either value missing counts as no credentials. failed still goes through the main
        // handler, so the listener hears back later, as it would from a real request.
        if (email == null || password == null)
            failed(listener, "No saved credentials");
        else
            loginInBackground(email, password, listener);
    }

    /**
     * On success the user, with its new token, becomes the current user, and the credentials are
     * kept for auto-login.
     */
    public static void loginInBackground(final String email, final String password, TaskListener listener) {
        post(API + "Login", params("Email", email, "Password", password), listener, new Parser() {
            @Override
            public Object parse(JsonElement data) {
                AppUser user = gson.fromJson(data, AppUser.class);
                // The kept location, possibly null, is copied on, and the user becomes current on
                // the worker thread before onTaskDone runs, so the listener already sees it as the
                // current user.
                user.setLocationDetails(locationDetails);
                AppUser.setCurrentUser(user);
                saveCredentialForAutoLogin(email, password);
                return user;
            }
        });
    }

    public static void registerUserInBackground(String firstName, String lastName, String email, String password, TaskListener listener) {
        // With no parser, nothing is stored and nobody is signed in; onTaskDone gets the raw Data.
        post(API + "Register", params("FirstName", firstName, "LastName", lastName, "Email", email, "Password", password), listener, null);
    }

    public static void requestPasswordResetMailInBackground(String email, TaskListener listener) {
        post(API + "ForgotPassword", params("Email", email), listener, null);
    }

    public static void requestPasswordResetInBackground(String email, String code, String newPassword, TaskListener listener) {
        post(API + "ResetPassword", params("Email", email, "Code", code, "Password", newPassword), listener, null);
    }

    public static void resendVerificationMailInBackground(String email, TaskListener listener) {
        post(API + "ResendVerification", params("Email", email), listener, null);
    }

    public static void checkAppVersionInBackground(String versionName, TaskListener listener) {
        post(API + "CheckAppVersion", params("Version", versionName), listener, new Parser() {
            @Override
            public Object parse(JsonElement data) {
                // Stored for getVersionInfo, where UpdateAppFragment reads it when its button is
                // clicked.
                versionInfo = gson.fromJson(data, VersionInfo.class);
                return versionInfo;
            }
        });
    }

    /**
     * Keeps the location for the user who signs in later; none is known for some addresses.
     */
    public static void getLocationInBackground(TaskListener listener) {
        post(API + "GetLocation", params(), listener, new Parser() {
            @Override
            public Object parse(JsonElement data) {
                locationDetails = gson.fromJson(data, LocationDetails.class);
                // When nobody is signed in yet, the location is only kept for loginInBackground to
                // copy.
                if (AppUser.getCurrentUser() != null)
                    AppUser.getCurrentUser().setLocationDetails(locationDetails);
                return locationDetails;
            }
        });
    }

    /**
     * A light request that wakes the backend up before the user signs in.
     */
    public static void runFakeQueryInBackground(TaskListener listener) {
        post(API + "FakeQuery", params(), listener, null);
    }

    // ----- profiles and lookups -----

    public static void getProfileListInBackground(String userId, TaskListener listener) {
        // onTaskDone gets an ArrayList<Profile>.
        post(API + "GetProfileList", params("UserId", userId), listener, as(new TypeToken<ArrayList<Profile>>() {
        }.getType()));
    }

    public static void deleteProfileInBackground(Profile profile, TaskListener listener) {
        // Goes to the profile's own delete address rather than an endpoint under API, and needs a
        // signed-in user for the UserId.
        post(profile.getDeleteUrl(), params("Id", profile.getId(), "UserId", AppUser.getCurrentUser().getId()), listener, null);
    }

    /**
     * A section's entries of this class for the profile.
     */
    public static <T> void getEntityListInBackground(String profileId, String userId, final Class<T> entityClass, TaskListener listener) {
        // Type is the class's simple name, so Medication.class sends "Medication" and renaming an
        // entity class changes the request. Each item is parsed as entityClass and cast to Entity,
        // so a class outside Entity fails with a ClassCastException that is reported through
        // onTaskFailed.
        post(API + "GetEntityList", params("UserProfileId", profileId, "UserId", userId, "Type", entityClass.getSimpleName()), listener, new Parser() {
            @Override
            public Object parse(JsonElement data) {
                List<Entity> entities = new ArrayList<>();
                for (JsonElement item : data.getAsJsonArray())
                    entities.add((Entity) gson.fromJson(item, entityClass));
                return entities;
            }
        });
    }

    /**
     * infoType is one of GenericInfo's INFO_ types.
     */
    public static void getGenericInfoListInBackground(String profileId, String userId, String infoType, TaskListener listener) {
        post(API + "GetGenericInfoList", params("UserProfileId", profileId, "UserId", userId, "InformationType", infoType), listener, as(new TypeToken<ArrayList<GenericInfo>>() {
        }.getType()));
    }

    public static void getAddressListInBackground(String profileId, String userId, TaskListener listener) {
        post(API + "GetAddressList", params("UserProfileId", profileId, "UserId", userId), listener, as(new TypeToken<ArrayList<Address>>() {
        }.getType()));
    }

    /**
     * Posts the entity to its save URL; a new entity takes the id the backend gives it.
     */
    public static void saveEntityInBackground(final Entity entity, TaskListener listener) {
        post(entity.getSaveUrl(), entity.getJson(), listener, new Parser() {
            @Override
            public Object parse(JsonElement data) {
                // The id is set on the given object itself, on the worker thread, and that same
                // object goes to onTaskDone. A Data that is a JSON object makes getAsString throw,
                // which is reported as onTaskFailed.
                entity.setId(data.getAsString());
                return entity;
            }
        });
    }

    /**
     * Links the product, named by its code and PIN, to the profile.
     */
    public static void saveLinkProductInBackground(Bracelet bracelet, TaskListener listener) {
        // The bracelet's own getSaveUrl and getJson decide the endpoint and the body.
        saveEntityInBackground(bracelet, listener);
    }

    /**
     * How many more documents the user may upload to the profile, how large, and whether they may
     * be shared.
     */
    public static void getUserCanUploadDocumentInBackground(String userId, String profileId, TaskListener listener) {
        post(API + "GetDocumentUploadPermission", params("UserId", userId, "UserProfileId", profileId), listener, as(DocumentUploadPermissionResult.class));
    }

    public static void deleteEntityInBackground(Entity entity, TaskListener listener) {
        // Needs a signed-in user; the entity's profile id is sent together with its id.
        post(entity.getDeleteUrl(), params("Id", entity.getId(), "UserId", AppUser.getCurrentUser().getId(), "UserProfileId", entity.getUserProfileId()), listener, null);
    }

    public static void getProfileByIdInBackground(String profileId, String userId, TaskListener listener) {
        post(API + "GetProfileById", params("Id", profileId, "UserId", userId), listener, as(Profile.class));
    }

    public static void getProfilePersonalInfoInBackground(String profileId, String userId, TaskListener listener) {
        post(API + "GetProfilePersonalInfo", params("Id", profileId, "UserId", userId), listener, as(PersonalInfo.class));
    }

    /**
     * Saves at the profile's URL; onTaskDone gets the profile's id, the new one for a new profile.
     */
    public static void saveProfilePersonalInfoInBackground(PersonalInfo personalInfo, TaskListener listener) {
        // A fresh Profile is built only for its save address; the body is the personal info's own
        // JSON.
        post(new Profile().getSaveUrl(), personalInfo.getJson(), listener, new Parser() {
            @Override
            public Object parse(JsonElement data) {
                return data.getAsString();
            }
        });
    }

    /**
     * Also fills Height.allHeights with the same objects, so lookups find the listed ones.
     */
    public static void getHeightsInBackground(String userId, TaskListener listener) {
        post(API + "GetHeights", params("UserId", userId), listener, new Parser() {
            @Override
            public Object parse(JsonElement data) {
                List<Height> heights = gson.fromJson(data, new TypeToken<ArrayList<Height>>() {
                }.getType());
                // The same list object goes both to allHeights and to onTaskDone, so an item
                // picked from the listener's list is identical to the one found through
                // allHeights.
                Height.allHeights = heights;
                return heights;
            }
        });
    }

    /**
     * Fills hairColors and eyeColors.
     */
    public static void getColorsInBackground(String userId, TaskListener listener) {
        post(API + "GetColors", params("UserId", userId), listener, new Parser() {
            @Override
            public Object parse(JsonElement data) {
                Type type = new TypeToken<ArrayList<String>>() {
                }.getType();
                // Both lists are replaced before onTaskDone, which gets null. A reply without
                // HairColors or EyeColors leaves that list null, because get returns null and Gson
                // turns a null element into null.
                hairColors = gson.fromJson(data.getAsJsonObject().get("HairColors"), type);
                eyeColors = gson.fromJson(data.getAsJsonObject().get("EyeColors"), type);
                return null;
            }
        });
    }

    /**
     * The largest picture the user may upload, in MB.
     */
    public static void getUserCanUploadProfilePicInBackground(String userId, TaskListener listener) {
        post(API + "GetProfilePicQuota", params("UserId", userId), listener, new Parser() {
            @Override
            public Object parse(JsonElement data) {
                // onTaskDone gets an Integer.
                return data.getAsInt();
            }
        });
    }

    public static void saveProfilePicInBackground(String profileId, String userId, String uploadedKey, TaskListener listener) {
        post(API + "SaveProfilePic", params("Id", profileId, "UserId", userId, "ProfilePic", uploadedKey), listener, null);
    }

    /**
     * The profile the user's panic button stands for, with its emergency contacts, or null when
     * none is chosen.
     */
    public static void findPanicProfileInBackground(String userId, String appToken, TaskListener listener) {
        post(API + "FindPanicProfile", params("UserId", userId, "AppToken", appToken), listener, new Parser() {
            @Override
            public Object parse(JsonElement data) {
                // A JSON null Data gives null, not a PanicProfile with empty fields.
                return data.isJsonNull() ? null : gson.fromJson(data, PanicProfile.class);
            }
        });
    }

    /**
     * The user's profiles, each with its emergency contacts.
     */
    public static void getPanicProfileListInBackground(String userId, String appToken, TaskListener listener) {
        post(API + "GetPanicProfileList", params("UserId", userId, "AppToken", appToken), listener, as(new TypeToken<ArrayList<PanicProfile>>() {
        }.getType()));
    }

    public static void savePanicAlertInBackground(String userId, String appToken, String profileId, TaskListener listener) {
        post(API + "SavePanicAlert", params("UserId", userId, "AppToken", appToken, "ProfileId", profileId), listener, null);
    }

    // ----- account -----

    /**
     * Puts the account's billing and delivery addresses on the current user.
     */
    public static void getAccountAddresses(String userId, String email, TaskListener listener) {
        post(API + "GetAccountAddresses", params("UserId", userId, "Email", email), listener, new Parser() {
            @Override
            public Object parse(JsonElement data) {
                AppUser user = AppUser.getCurrentUser();
                // Both addresses are cleared first, so one the backend no longer returns does not
                // remain. Each item then goes from Gson to org.json through its string form
                // because AppUserAddress.fromJson takes a JSONObject, and setAddress decides which
                // slot it fills. This needs a signed-in user.
                user.setBillingAddress(null);
                user.setDeliveryAddress(null);
                for (JsonElement item : data.getAsJsonArray()) {
                    try {
                        user.setAddress(AppUserAddress.fromJson(new JSONObject(item.toString())));
                    } catch (JSONException e) {
                        // Rethrown unchecked so post reports it through onTaskFailed; addresses
                        // set before the failing item stay set.
                        throw new IllegalStateException(e);
                    }
                }
                return null;
            }
        });
    }

    public static void saveAppUserAddressInBackground(AppUserAddress address, TaskListener listener) {
        post(API + "SaveAppUserAddress", address.getJson(), listener, null);
    }

    public static void getUsers(String userId, String appToken, TaskListener listener) {
        post(API + "GetUsers", params("UserId", userId, "AppToken", appToken), listener, as(new TypeToken<ArrayList<User>>() {
        }.getType()));
    }

    /**
     * Adds the user to the current account, or changes it when it has an id.
     */
    public static void saveUserInBackground(User user, TaskListener listener) {
        // The user's own fields are serialized first, then the account's id and token are added,
        // and addProperty replaces any field with the same name. Passing the string form keeps
        // post from serializing a second time, and a signed-in user is needed.
        JsonObject body = gson.toJsonTree(user).getAsJsonObject();
        body.addProperty("AccountUserId", AppUser.getCurrentUser().getId());
        body.addProperty("AppToken", AppUser.getCurrentUser().getAppToken());
        post(API + "SaveUser", body.toString(), listener, null);
    }

    public static void linkProfileWithUserInBackground(String currentUserId, String childUserId, String appToken, String profileId, String userId, TaskListener listener) {
        // currentUserId is sent as UserId and the userId argument as Id.
        post(API + "LinkProfileWithUser", params("UserId", currentUserId, "ChildUserId", childUserId, "AppToken", appToken, "ProfileId", profileId, "Id", userId), listener, null);
    }

    /**
     * Changes the account's names; with a current and a new password, the password too.
     */
    public static void updateUserAccountInBackground(String email, String userId, String firstName, String lastName, String currentPassword, String newPassword, TaskListener listener) {
        // With null passwords, Gson's default leaves both keys out of the body, so only the names
        // are sent.
        post(API + "UpdateUserAccount", params("Email", email, "UserId", userId, "FirstName", firstName, "LastName", lastName,
                "CurrentPassword", currentPassword, "NewPassword", newPassword), listener, null);
    }

    /**
     * The link that the profile's QR code holds.
     */
    public static void getProfileQRLinkInBackground(String profileId, String userId, TaskListener listener) {
        post(API + "GetProfileQRLink", params("Id", profileId, "UserId", userId), listener, new Parser() {
            @Override
            public Object parse(JsonElement data) {
                return data.getAsString();
            }
        });
    }

    /**
     * The card of the profile that a scanned or built link names.
     */
    public static void getProfileFromURLInBackground(String url, TaskListener listener) {
        post(API + "GetProfileFromURL", params("Url", url), listener, as(PersonalInfo.class));
    }

    /**
     * The whole profile for the preview: a group for the personal info and one for each section,
     * each with its title and icon; progress is reported as the groups are built.
     */
    public static void getProfileFullDataInBackground(String profileId, String userId, TaskListener listener, final ProgressUpdate progressUpdate) {
        post(API + "GetProfileFullData", params("Id", profileId, "UserId", userId), listener, new Parser() {
            @Override
            public Object parse(JsonElement data) {
                // The personal info group comes first, then addresses, then the ten sections in
                // the table's order. Section lists missing from the reply still give an empty
                // group, and appContext must already be set by init.
                JsonObject sections = data.getAsJsonObject();
                PreviewProfile preview = new PreviewProfile();
                preview.personalInfo = gson.fromJson(sections.get("PersonalInfo"), PersonalInfo.class);
                preview.addresses = gson.fromJson(sections.get("Address"), new TypeToken<ArrayList<Address>>() {
                }.getType());
                EntityGroup personal = group(appContext.getString(R.string.personal_info), R.drawable.ic_img_personal_info);
                personal.addEntity(preview.personalInfo);
                preview.addEntityGroup(personal);
                EntityGroup addresses = group(appContext.getString(R.string.addresses), R.drawable.ic_img_address);
                addresses.addEntities(new ArrayList<Entity>(preview.addresses));
                preview.addEntityGroup(addresses);
                Object[][] groups = {
                        {Entity.EntityCode.EMERGENCY_CONTACT, EmergencyContact.class, R.drawable.ic_img_emergency_contact},
                        {Entity.EntityCode.MEDICAL_CONDITION, GenericInfo.class, R.drawable.ic_img_medical_condition},
                        {Entity.EntityCode.MEDICATION, Medication.class, R.drawable.ic_img_medication},
                        {Entity.EntityCode.ALLERGY, GenericInfo.class, R.drawable.ic_image_allergy},
                        {Entity.EntityCode.DOCTOR, Doctor.class, R.drawable.ic_img_doctor},
                        {Entity.EntityCode.HOSPITALIZATION, Hospitalization.class, R.drawable.ic_img_hospitalization},
                        {Entity.EntityCode.INSURANCE, Insurance.class, R.drawable.ic_img_insurance},
                        {Entity.EntityCode.DOCUMENT, Document.class, R.drawable.ic_img_document},
                        {Entity.EntityCode.OTHER_INFO, GenericInfo.class, R.drawable.ic_img_other_info},
                        {Entity.EntityCode.BRACELET, Bracelet.class, R.drawable.ic_img_product},
                };
                for (int i = 0; i < groups.length; i++) {
                    Entity.EntityCode code = (Entity.EntityCode) groups[i][0];
                    EntityGroup group = group(Entity.getPluralTitle(appContext, code), (Integer) groups[i][2]);
                    // A GenericInfo section is looked up under its info type from
                    // GENERIC_INFO_TYPES; any other section is looked up under its class's simple
                    // name, so Doctor is read from "Doctor".
                    String key = groups[i][1] == GenericInfo.class ? GENERIC_INFO_TYPES.get(code) : ((Class<?>) groups[i][1]).getSimpleName();
                    JsonElement list = sections.get(key);
                    if (list != null)
                        for (JsonElement item : list.getAsJsonArray())
                            group.addEntity((Entity) gson.fromJson(item, (Class<?>) groups[i][1]));
                    preview.addEntityGroup(group);
                    // Integer division: with ten rows, i = 2 gives 3 * 100 / 10 = 30, and the last
                    // row always gives 100. These posts share mainHandler's queue with done, so
                    // every update arrives before onTaskDone.
                    reportProgress(progressUpdate, (i + 1) * 100 / groups.length);
                }
                return preview;
            }
        });
    }

    /**
     * Filled when the class loads, before any parser can run. Its keys are the three codes that
     * the table pairs with GenericInfo; a code missing here would look up a null key and give an
     * empty group.
     */
    private static final Map<Entity.EntityCode, String> GENERIC_INFO_TYPES = new LinkedHashMap<>();

    static {
        GENERIC_INFO_TYPES.put(Entity.EntityCode.MEDICAL_CONDITION, GenericInfo.INFO_MEDICAL_CONDITION);
        GENERIC_INFO_TYPES.put(Entity.EntityCode.ALLERGY, GenericInfo.INFO_ALLERGIES);
        GENERIC_INFO_TYPES.put(Entity.EntityCode.OTHER_INFO, GenericInfo.INFO_OTHER_INFO);
    }

    private static EntityGroup group(String title, int image) {
        EntityGroup group = new EntityGroup();
        group.title = title;
        group.image = image;
        return group;
    }

    private static void reportProgress(final ProgressUpdate progressUpdate, final int progress) {
        // Each value is posted on its own, so updates arrive in the order they were reported,
        // while parsing goes on in the background.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                progressUpdate.onProgressUpdate(progress);
            }
        });
    }

    /**
     * Also fills the table behind Country's lookups.
     */
    public static void getCountriesInBackground(String userId, TaskListener listener) {
        post(API + "GetCountries", params("UserId", userId), listener, new Parser() {
            @Override
            public Object parse(JsonElement data) {
                List<Country> countries = gson.fromJson(data, new TypeToken<ArrayList<Country>>() {
                }.getType());
                // The lookup table is replaced before onTaskDone runs, and this is also the path
                // init uses with no listener.
                Country.setAllCountries(countries);
                return countries;
            }
        });
    }

    public static void getAWSCredentials(String userId, TaskListener listener) {
        post(API + "GetAWSCredentials", params("UserId", userId), listener, as(AWSCredentials.class));
    }
}
