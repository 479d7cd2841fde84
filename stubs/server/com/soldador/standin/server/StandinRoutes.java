/*
 * Stand-in for the app's backend server (not part of the app): the routes of the stand-in server
 * in stubs/server - REST API (ApiService, OldApiService), ApiPod calls, issue files and read
 * tracking - each doing its work on the in-memory store.
 */
package com.soldador.standin.server;

import static com.soldador.standin.server.StandinStore.bool;
import static com.soldador.standin.server.StandinStore.dbl;
import static com.soldador.standin.server.StandinStore.ints;
import static com.soldador.standin.server.StandinStore.lng;
import static com.soldador.standin.server.StandinStore.num;
import static com.soldador.standin.server.StandinStore.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldador.standin.server.StandinServer.Call;
import com.soldador.standin.server.StandinServer.Fail;
import com.soldador.standin.server.StandinServer.Reply;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Routes over method + path pattern. A handler returns the payload of {@code data} (a JsonObject,
 * wrapped into the envelope {@code {"data": {"code": 100, ...}, "user": {...}}}) or a finished
 * {@link Reply}. Refusals are {@link Fail}s: REST routes answer them with HTTP 200 and the code,
 * ApiPod routes and files with the HTTP status.
 */
final class StandinRoutes {

    // =============================================================================================
    // Codes and subscription types
    // =============================================================================================

    static final int CODE_OK = 100;
    static final int CODE_WRONG_LOGIN = 101;
    static final int CODE_ACCOUNT_EXISTS = 103;
    static final int CODE_UNKNOWN_EMAIL = 104;
    static final int CODE_BAD_REQUEST = 110;
    static final int CODE_SIGN_IN_NEEDED = 120;
    static final int CODE_NOT_FOUND = 130;
    static final int CODE_ACCOUNT_INVALID = 140;
    static final int CODE_LOCKED = 150;

    private static final List<String> FULL_ACCESS = Arrays.asList(
            "subscribed with trial", "subscribed without trial", "trial", "unlimited_free", "paying guest");
    private static final List<String> KIDS_ONLY = Arrays.asList("kids with trial", "kids without trial");
    private static final List<String> MAGAZINES_ONLY = Arrays.asList("magazines with trial", "magazines without trial");
    private static final List<String> FREE = Arrays.asList(
            "free user", "free guest", "free with time left", "free with no time left");
    private static final List<String> LANGUAGES = Arrays.asList("en", "sv", "es", "ca");

    /**
     * How refusals are answered: REST (Retrofit) with HTTP 200 and the code; POD (ApiPod) and RAW
     * (files, tracking) with the HTTP status; SHARED (paths both clients call) with the HTTP status,
     * except code 140 (HTTP 200, so Retrofit logs out and ApiPod ignores it).
     */
    private enum Style { REST, POD, SHARED, RAW }

    private interface Handler {
        Object handle(Call c, String[] args);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Style style;
        final Handler handler;

        Route(String method, String template, Style style, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile("^" + template.replace("{}", "([^/]+)") + "$");
            this.style = style;
            this.handler = handler;
        }
    }

    private final List<Route> mRoutes = new ArrayList<>();
    private final StandinStore mStore;
    private final Supplier<String> mBaseUrl;
    private final StandinImages mImages = new StandinImages();

    /** The user of the call being handled (set by {@link #user}, or by a sign-in). */
    private JsonObject mCallUser;

    StandinRoutes(StandinStore store, Supplier<String> baseUrl) {
        mStore = store;
        mBaseUrl = baseUrl;

        // REST: ApiService ========================================================================
        rest("GET", "/users/{}", this::getUser);
        rest("PUT", "/users/{}", this::putUser);
        rest("GET", "/users/{}/subscription_banner", this::getSubscriptionBanner);
        route("GET", "/magazines", Style.SHARED, this::getMagazines);
        route("GET", "/magazines/{}", Style.SHARED, this::getMagazine);
        rest("GET", "/issues/years", this::getIssueYears);
        rest("GET", "/categories", this::getCategories);
        rest("GET", "/read_infos", this::getReadInfos);
        rest("POST", "/read_infos/read", this::postReadInfoRead);
        rest("POST", "/read_infos/{}/hide", this::postReadInfoHide);
        rest("GET", "/clips", this::getClips);
        rest("GET", "/clips/{}", this::getClip);
        rest("POST", "/clips", this::postClip);
        rest("PUT", "/clips/{}", this::putClip);
        rest("DELETE", "/clips/{}", this::deleteClip);
        rest("POST", "/clips/{}/share", this::shareClip);
        rest("GET", "/clip_boards", this::getBoards);
        rest("GET", "/clip_boards/{}", this::getBoard);
        rest("POST", "/clip_boards", this::postBoard);
        rest("PUT", "/clip_boards/{}", this::putBoard);
        rest("DELETE", "/clip_boards/{}", this::deleteBoard);
        rest("POST", "/referrals", this::postReferral);
        rest("PUT", "/notifications/{}", this::putNotification);

        // REST: OldApiService =====================================================================
        rest("POST", "/user/login", this::login);
        rest("POST", "/user/facebook_login", this::facebookLogin);
        rest("POST", "/user/sign_up", this::signUp);
        rest("POST", "/settings/change_magazine_languages", this::changeMagazineLanguages);
        rest("GET", "/settings", this::getSettings);
        rest("GET", "/search/publishers", this::searchPublishers);
        rest("GET", "/search/kids_titles", this::searchKidsTitles);
        rest("GET", "/magazine/access_by_id", this::magazineAccess);
        rest("GET", "/kids/home", this::kidsHome);
        rest("POST", "/favorite/add_publisher", (c, a) -> favorite(c, true));
        rest("POST", "/favorite/remove_publisher", (c, a) -> favorite(c, false));
        rest("POST", "/free_reading_sessions/read_start", this::freeReadStart);
        rest("POST", "/free_reading_sessions/read_heartbeat", (c, a) -> freeReadBeat(c, false));
        rest("POST", "/free_reading_sessions/read_end", (c, a) -> freeReadBeat(c, true));

        // ApiPod (paths of /work/apipod-paths.md) ================================================
        pod("GET", "/guests/login", this::guestLogin);
        pod("POST", "/user/session", (c, a) -> session(c, c.str("password")));
        pod("POST", "/storytel/session", (c, a) -> session(c, partnerPassword(c.str("password"))));
        pod("PATCH", "/users/{}", this::upgradeGuest);
        pod("POST", "/user/forgot_password", this::forgotPassword);
        pod("GET", "/issues", this::getIssues);
        pod("GET", "/issues/{}", (c, a) -> one("issue", issueJson(issueOf(intArg(a[0])))));
        pod("GET", "/issues/{}/for_reader", this::getIssueForReader);
        pod("GET", "/issues/{}/search", this::searchIssue);
        pod("GET", "/issues/{}/crossword_pages", this::getCrosswordPages);
        pod("GET", "/crosswords/{}", this::getCrossword);
        pod("GET", "/issue/unlocked", this::getIssuesUnlocked);
        pod("GET", "/offline_reading_info/{}", this::getOfflineReadingInfo);
        pod("GET", "/categories/{}", this::getCategory);
        pod("GET", "/profiles", this::getProfiles);
        pod("POST", "/profiles", this::postProfile);
        pod("PUT", "/profiles/{}", this::putProfile);
        pod("DELETE", "/profiles/{}", this::deleteProfile);

        // Read tracking and files =================================================================
        route("POST", "/v1/track.json", Style.RAW, this::track);
        route("GET", "/files/issues/{}/cover.png", Style.RAW, (c, a) -> issueImage(a, 1, StandinImages.COVER_W, StandinImages.COVER_H));
        route("GET", "/files/issues/{}/pages/{}.png", Style.RAW, (c, a) -> issueImage(a, intArg(a[1]), StandinImages.PAGE_W, StandinImages.PAGE_H));
        route("GET", "/files/issues/{}/thumbs/{}.png", Style.RAW, (c, a) -> issueImage(a, intArg(a[1]), StandinImages.THUMB_W, StandinImages.THUMB_H));
        route("GET", "/files/categories/{}.png", Style.RAW, this::categoryImage);
        route("GET", "/files/clips/{}/{}.png", Style.RAW, this::clipImage);
    }

    private void rest(String method, String template, Handler handler) {
        route(method, template, Style.REST, handler);
    }

    private void pod(String method, String template, Handler handler) {
        route(method, template, Style.POD, handler);
    }

    private void route(String method, String template, Style style, Handler handler) {
        mRoutes.add(new Route(method, template, style, handler));
    }

    // =============================================================================================
    // Dispatch and envelope
    // =============================================================================================

    Reply dispatch(Call c) {
        for (Route route : mRoutes) {
            final boolean methodOk = route.method.equals(c.method) || ("HEAD".equals(c.method) && "GET".equals(route.method));
            final Matcher m = route.pattern.matcher(c.path);
            if (!methodOk || !m.matches()) continue;
            final String[] args = new String[m.groupCount()];
            for (int i = 0; i < args.length; i++) args[i] = m.group(i + 1);
            synchronized (mStore) {
                mCallUser = null;
                try {
                    final Object out = route.handler.handle(c, args);
                    return out instanceof Reply ? (Reply) out : Reply.json(200, envelope((JsonObject) out));
                } catch (Fail f) {
                    return failReply(f, route.style);
                } catch (NumberFormatException | IllegalStateException | UnsupportedOperationException e) {
                    return failReply(new Fail(400, CODE_BAD_REQUEST, "Bad request: " + e.getMessage()), route.style);
                } finally {
                    mCallUser = null;
                }
            }
        }
        return failReply(new Fail(404, CODE_NOT_FOUND, "No such call: " + c.method + " " + c.path), Style.RAW);
    }

    /** {"data": {"code": 100, "message": "OK", ...payload}, "user": UserInfo of the call's user}. */
    private JsonObject envelope(JsonObject payload) {
        final JsonObject data = new JsonObject();
        data.addProperty("code", CODE_OK);
        data.addProperty("message", "OK");
        for (String key : payload.keySet()) data.add(key, payload.get(key));
        final JsonObject body = new JsonObject();
        body.add("data", data);
        if (mCallUser != null) body.add("user", userInfoJson(mCallUser));
        return body;
    }

    static Reply failReply(Fail f, Style style) {
        final JsonObject data = new JsonObject();
        data.addProperty("code", f.code);
        data.addProperty("message", f.getMessage());
        final JsonArray messages = new JsonArray();
        messages.add(f.getMessage());
        data.add("messages", messages);
        final JsonObject body = new JsonObject();
        body.add("data", data);
        final boolean http200 = style == Style.REST || (style == Style.SHARED && f.code == CODE_ACCOUNT_INVALID);
        return Reply.json(http200 ? 200 : f.status, body);
    }

    static Reply failReply(Fail f) {
        return failReply(f, Style.RAW);
    }

    // =============================================================================================
    // Who is calling
    // =============================================================================================

    /** The signed-in user from paperton_uid / paperton_token, or null when none was sent. */
    private JsonObject user(Call c) {
        final String uid = c.str("paperton_uid");
        final String token = c.str("paperton_token");
        if (uid == null || uid.isEmpty()) return null;
        mCallUser = checkToken(uid, token);
        return mCallUser;
    }

    private JsonObject needUser(Call c) {
        final JsonObject user = user(c);
        if (user == null) throw new Fail(401, CODE_SIGN_IN_NEEDED, "Please sign in first.");
        return user;
    }

    private JsonObject checkToken(String uid, String token) {
        JsonObject user = null;
        try {
            user = mStore.row("users", Integer.parseInt(uid.trim()));
        } catch (NumberFormatException ignored) {
        }
        if (user == null || token == null || !token.equals(str(user, "token"))) {
            throw new Fail(401, CODE_ACCOUNT_INVALID, "Your session is no longer valid. Please sign in again.");
        }
        return user;
    }

    /** The own-account check of /users/{id}/... calls. */
    private JsonObject needSelf(Call c, String idArg) {
        final JsonObject user = needUser(c);
        if (intArg(idArg) != id(user)) throw new Fail(403, CODE_NOT_FOUND, "This is not your account.");
        return user;
    }

    /** Rows of a user's own table, or a not-found refusal. */
    private JsonObject owned(String table, String idArg, JsonObject user, String what) {
        final JsonObject row = mStore.row(table, intArg(idArg));
        if (row == null || num(row, "user_id", -1) != id(user)) throw new Fail(404, CODE_NOT_FOUND, what + " not found.");
        return row;
    }

    // =============================================================================================
    // Users and accounts
    // =============================================================================================

    private Object getUser(Call c, String[] a) {
        return one("user", localUserJson(needSelf(c, a[0])));
    }

    private Object putUser(Call c, String[] a) {
        final JsonObject user = needSelf(c, a[0]);
        if (c.has("name")) user.addProperty("name", c.str("name"));
        if (c.has("gender")) {
            final int gender = c.num("gender", 0);
            if (gender != 1 && gender != 2) throw new Fail(422, CODE_BAD_REQUEST, "Gender must be 1 or 2.");
            user.addProperty("gender", gender);
        }
        if (c.has("birth_year")) user.addProperty("birth_year", c.num("birth_year", 0));
        if (c.has("category_ids")) {
            for (int id : ints(c.params, "category_ids")) {
                if (mStore.row("categories", id) == null) throw new Fail(422, CODE_NOT_FOUND, "No category " + id + ".");
            }
            user.add("category_ids", StandinStore.toArray(ints(c.params, "category_ids")));
        }
        user.addProperty("updated_at", now());
        return one("user", localUserJson(user));
    }

    private Object getSubscriptionBanner(Call c, String[] a) {
        needSelf(c, a[0]);
        return one("subscription_banner", mStore.single("subscription_banner").deepCopy());
    }

    private Object login(Call c, String[] a) {
        final JsonObject user = findByEmail(c.str("username"));
        if (user == null || c.str("password") == null || !c.str("password").equals(str(user, "password"))) {
            throw new Fail(401, CODE_WRONG_LOGIN, "Wrong e-mail or password.");
        }
        return signedIn(user);
    }

    private Object facebookLogin(Call c, String[] a) {
        final String accessToken = c.str("access_token");
        for (JsonObject user : mStore.rows("users")) {
            if (accessToken != null && accessToken.equals(str(user, "facebook_access_token"))) return signedIn(user);
        }
        throw new Fail(401, CODE_WRONG_LOGIN, "No account is linked to this Facebook login.");
    }

    private Object signUp(Call c, String[] a) {
        final String email = checkNewCredentials(c.str("email"), c.str("password"), null);
        final JsonObject user = createUser(email, c.str("password"), c.str("name"), null);
        return signedIn(user);
    }

    /** Sign-in answer: data.authentication {token_key: uid (int), token_secret: token}. */
    private JsonObject signedIn(JsonObject user) {
        mCallUser = user;
        final JsonObject auth = new JsonObject();
        auth.addProperty("token_key", id(user));
        auth.addProperty("token_secret", str(user, "token"));
        final JsonObject out = new JsonObject();
        out.add("authentication", auth);
        out.add("user", localUserJson(user));
        return out;
    }

    private JsonObject findByEmail(String email) {
        if (email == null) return null;
        for (JsonObject user : mStore.rows("users")) {
            if (email.trim().equalsIgnoreCase(str(user, "email"))) return user;
        }
        return null;
    }

    /** Checks e-mail and password of a new account; answers 422 when the e-mail is taken. */
    private String checkNewCredentials(String email, String password, JsonObject self) {
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fail(400, CODE_BAD_REQUEST, "Please enter a valid e-mail address.");
        }
        if (password == null || password.length() < 4) {
            throw new Fail(400, CODE_BAD_REQUEST, "The password needs at least 4 characters.");
        }
        final JsonObject other = findByEmail(email);
        if (other != null && other != self) {
            throw new Fail(422, CODE_ACCOUNT_EXISTS, "An account with this e-mail already exists.");
        }
        return email.trim();
    }

    /** A new free account (guest when email is null) with one regular profile. */
    private JsonObject createUser(String email, String password, String name, String deviceId) {
        final long now = now();
        final long freeTime = lng(mStore.single("settings"), "total_free_time", 1200);
        final JsonObject user = new JsonObject();
        if (email != null) {
            user.addProperty("email", email);
            user.addProperty("password", password);
        } else {
            user.addProperty("guest", true);
            user.addProperty("device_id", deviceId);
        }
        user.addProperty("token", "tok-" + UUID.randomUUID());
        user.addProperty("name", name != null && !name.isEmpty() ? name : email != null ? email.split("@")[0] : "Guest");
        user.addProperty("subscription_type", email != null ? "free with time left" : "free guest");
        user.addProperty("simple_subscription_type", "free");
        user.addProperty("free_time_left", freeTime);
        user.add("magazine_languages", new JsonArray());
        user.getAsJsonArray("magazine_languages").add("en");
        user.add("favorites", new JsonArray());
        user.add("category_ids", new JsonArray());
        user.addProperty("created_at", now);
        user.addProperty("updated_at", now);
        mStore.insert("users", user);

        final JsonObject profile = new JsonObject();
        profile.addProperty("user_id", id(user));
        profile.addProperty("name", str(user, "name"));
        profile.addProperty("for_kids", false);
        profile.addProperty("avatar_url", "");
        profile.addProperty("email", email != null ? email : "");
        profile.addProperty("age", 0);
        profile.addProperty("gender", 0);
        mStore.insert("profiles", profile);
        return user;
    }

    private Object changeMagazineLanguages(Call c, String[] a) {
        final JsonObject user = needUser(c);
        final JsonArray languages = new JsonArray();
        if (c.params.has("magazine_languages") && c.params.get("magazine_languages").isJsonArray()) {
            for (JsonElement e : c.params.getAsJsonArray("magazine_languages")) {
                if (!LANGUAGES.contains(e.getAsString())) throw new Fail(422, CODE_BAD_REQUEST, "Unknown language " + e.getAsString() + ".");
                languages.add(e.getAsString());
            }
        }
        if (languages.size() == 0) throw new Fail(422, CODE_BAD_REQUEST, "Choose at least one language.");
        user.add("magazine_languages", languages);
        return one("magazine_languages", languages);
    }

    private Object getSettings(Call c, String[] a) {
        final JsonObject user = user(c);
        final JsonObject settings = mStore.single("settings");
        final JsonObject out = new JsonObject();
        for (String key : new String[] {"current_version", "needs_update", "upgrade_features", "kids_enabled", "total_free_time"}) {
            if (settings.has(key)) out.add(key, settings.get(key));
        }
        out.addProperty("is_admin", user != null && bool(user, "is_admin", false));
        if (user != null) out.addProperty(str(user, "token") + "_is_admin", bool(user, "is_admin", false));
        return out;
    }

    // =============================================================================================
    // Magazines, issues, categories
    // =============================================================================================

    private Object getMagazines(Call c, String[] a) {
        final JsonObject user = user(c);
        final List<JsonObject> out = new ArrayList<>();
        for (JsonObject magazine : mStore.rows("magazines")) {
            if (c.has("category_id") && c.num("category_id", 0) > 0
                    && !ints(magazine, "category_ids").contains(c.num("category_id", 0))) continue;
            if (c.has("for_kids") && bool(magazine, "for_kids", false) != c.bool("for_kids", false)) continue;
            if (c.bool("favorites", false) && (user == null || !ints(user, "favorites").contains(id(magazine)))) continue;
            out.add(magazineJson(magazine, user));
        }
        return one("magazines", page(order(out, c.str("order") != null ? c.str("order") : "release_date-DESC"), c, 20));
    }

    private Object getMagazine(Call c, String[] a) {
        return one("magazine", magazineJson(magazineOf(intArg(a[0])), user(c)));
    }

    private Object getIssueYears(Call c, String[] a) {
        user(c);
        final TreeSet<Integer> years = new TreeSet<>(Comparator.reverseOrder());
        for (JsonObject issue : issuesOf(magazineOf(c.num("magazine_id", -1)))) years.add(year(issue));
        final JsonArray out = new JsonArray();
        for (Integer y : years) out.add(y);
        return one("years", out);
    }

    private Object getCategories(Call c, String[] a) {
        user(c);
        final List<JsonObject> out = new ArrayList<>();
        for (JsonObject category : mStore.rows("categories")) {
            if (c.has("for_kids") && bool(category, "for_kids", false) != c.bool("for_kids", false)) continue;
            out.add(categoryJson(category));
        }
        return one("categories", page(out, c, 20));
    }

    private Object searchPublishers(Call c, String[] a) {
        user(c);
        final String keyword = keyword(c);
        final JsonArray magazines = new JsonArray();
        final JsonArray issues = new JsonArray();
        for (JsonObject magazine : mStore.rows("magazines")) {
            if (bool(magazine, "for_kids", false)) continue;
            if (contains(str(magazine, "name"), keyword) || contains(str(magazine, "description"), keyword)) {
                magazines.add(searchedMagazine(magazine));
            }
            for (JsonObject issue : issuesOf(magazine)) {
                boolean hit = contains(str(issue, "name"), keyword);
                for (JsonElement text : pages(issue)) hit |= contains(text.getAsString(), keyword);
                if (hit) issues.add(issueJson(issue));
            }
        }
        final JsonObject out = new JsonObject();
        out.add("results", magazines);
        out.add("issue_results", issues);
        return out;
    }

    private Object searchKidsTitles(Call c, String[] a) {
        user(c);
        final String keyword = keyword(c);
        final JsonArray titles = new JsonArray();
        for (JsonObject magazine : mStore.rows("magazines")) {
            if (!bool(magazine, "for_kids", false)) continue;
            boolean hit = contains(str(magazine, "name"), keyword) || contains(str(magazine, "description"), keyword);
            for (JsonObject issue : issuesOf(magazine)) hit |= contains(str(issue, "name"), keyword);
            if (hit) titles.add(searchedMagazine(magazine));
        }
        return one("results", titles);
    }

    private Object magazineAccess(Call c, String[] a) {
        final JsonObject user = user(c);
        final JsonObject magazine = magazineOf(c.num("magazine_id", -1));
        final JsonObject out = magazineJson(magazine, user);
        boolean access = false;
        for (JsonObject issue : issuesOf(magazine)) access |= unlocked(user, issue);
        out.addProperty("has_access", access);
        return one("magazine", out);
    }

    private Object kidsHome(Call c, String[] a) {
        final JsonObject user = user(c);
        final String lang = language(c);
        final JsonArray categories = new JsonArray();
        for (JsonObject category : mStore.rows("categories")) {
            if (!bool(category, "for_kids", false)) continue;
            final JsonArray titles = new JsonArray();
            for (JsonObject magazine : mStore.rows("magazines")) {
                if (!bool(magazine, "for_kids", false) || !ints(magazine, "category_ids").contains(id(category))) continue;
                final JsonObject title = new JsonObject();
                title.addProperty("id", id(magazine));
                title.addProperty("name", str(magazine, "name"));
                final JsonObject image = new JsonObject();
                image.addProperty("url", str(magazineJson(magazine, user), "cover_url"));
                image.addProperty("ratio", StandinImages.PAGE_RATIO);
                final JsonArray images = new JsonArray();
                images.add(image);
                title.add("images", images);
                titles.add(title);
            }
            final JsonObject out = new JsonObject();
            out.addProperty("id", id(category));
            out.addProperty("name", localized(category.getAsJsonObject("name"), lang));
            out.add("titles", titles);
            categories.add(out);
        }
        return one("categories", categories);
    }

    private Object favorite(Call c, boolean add) {
        final JsonObject user = needUser(c);
        final int magazineId = id(magazineOf(c.num("publisher_id", -1)));
        final List<Integer> favorites = ints(user, "favorites");
        favorites.remove(Integer.valueOf(magazineId));
        if (add) favorites.add(magazineId);
        user.add("favorites", StandinStore.toArray(favorites));
        final JsonObject out = new JsonObject();
        out.addProperty("result", true);
        return out;
    }

    // =============================================================================================
    // Read infos
    // =============================================================================================

    private Object getReadInfos(Call c, String[] a) {
        final JsonObject user = needUser(c);
        final List<Integer> issueIds = ints(c.params, "issue_id");
        final List<JsonObject> out = new ArrayList<>();
        for (JsonObject info : mStore.rowsWhere("read_infos", "user_id", id(user))) {
            if (issueIds.isEmpty() || issueIds.contains(num(info, "issue_id", -1))) out.add(readInfoJson(info));
        }
        return one("read_infos", page(order(out, "updated_at-DESC"), c, 20));
    }

    private Object postReadInfoRead(Call c, String[] a) {
        final JsonObject user = needUser(c);
        final JsonObject issue = issueOf(c.num("issue_id", -1));
        JsonObject info = null;
        for (JsonObject row : mStore.rowsWhere("read_infos", "user_id", id(user))) {
            if (num(row, "issue_id", -1) == id(issue)) info = row;
        }
        final long now = now();
        if (info == null) {
            info = new JsonObject();
            info.addProperty("user_id", id(user));
            info.addProperty("issue_id", id(issue));
            info.addProperty("created_at", now);
            mStore.insert("read_infos", info);
        }
        final int lastPage = c.num("last_page", 1);
        if (lastPage < 1 || lastPage > pages(issue).size()) throw new Fail(422, CODE_BAD_REQUEST, "No page " + lastPage + " in this issue.");
        info.addProperty("last_page", lastPage);
        info.addProperty("last_read_at", c.lng("last_read_at", now));
        info.addProperty("updated_at", c.lng("updated_at", now));
        info.addProperty("hidden", false);
        return one("read_info", readInfoJson(info));
    }

    private Object postReadInfoHide(Call c, String[] a) {
        final JsonObject info = owned("read_infos", a[0], needUser(c), "Read info");
        info.addProperty("hidden", true);
        info.addProperty("hidden_at", c.lng("hidden_at", now()));
        info.addProperty("updated_at", now());
        return one("read_info", readInfoJson(info));
    }

    // =============================================================================================
    // Clips and boards
    // =============================================================================================

    private Object getClips(Call c, String[] a) {
        final JsonObject user = needUser(c);
        final List<JsonObject> out = new ArrayList<>();
        for (JsonObject clip : mStore.rowsWhere("clips", "user_id", id(user))) {
            if (c.has("clip_board_id") && num(clip, "clip_board_id", -1) != c.num("clip_board_id", -1)) continue;
            out.add(clipJson(clip));
        }
        return one("clips", page(order(out, c.str("order") != null ? c.str("order") : "created_at-DESC"), c, 20));
    }

    private Object getClip(Call c, String[] a) {
        return one("clip", clipJson(owned("clips", a[0], needUser(c), "Clip")));
    }

    private Object postClip(Call c, String[] a) {
        final JsonObject user = needUser(c);
        final JsonObject clip = new JsonObject();
        clip.addProperty("user_id", id(user));
        clip.addProperty("title", "");
        clip.addProperty("description", "");
        clip.addProperty("created_at", c.lng("created_at", now()));
        fillClip(c, user, clip);
        mStore.insert("clips", clip);
        return one("clip", clipJson(clip));
    }

    private Object putClip(Call c, String[] a) {
        final JsonObject user = needUser(c);
        final JsonObject clip = owned("clips", a[0], user, "Clip");
        fillClip(c, user, clip);
        return one("clip", clipJson(clip));
    }

    /** Copies the sent clip fields (board, issue, page, area, description) after checking them. */
    private void fillClip(Call c, JsonObject user, JsonObject clip) {
        if (c.has("clip_board_id")) {
            final int boardId = c.num("clip_board_id", -1);
            if (boardId > 0 || boardId < -1) owned("clip_boards", String.valueOf(boardId), user, "Clip board");
            clip.addProperty("clip_board_id", boardId > 0 ? boardId : -1);
        }
        final JsonObject issue = issueOf(c.has("issue_id") ? c.num("issue_id", -1) : num(clip, "issue_id", -1));
        clip.addProperty("issue_id", id(issue));
        final int page = c.has("page") ? c.num("page", 1) : num(clip, "page", 1);
        if (page < 1 || page > pages(issue).size()) throw new Fail(422, CODE_BAD_REQUEST, "No page " + page + " in this issue.");
        clip.addProperty("page", page);
        for (String key : new String[] {"start_x", "start_y", "end_x", "end_y"}) {
            final double value = c.has(key) ? c.dbl(key, 0) : dbl(clip, key, key.startsWith("end") ? 1 : 0);
            if (value < 0 || value > 1) throw new Fail(422, CODE_BAD_REQUEST, key + " must be between 0 and 1.");
            clip.addProperty(key, value);
        }
        if (dbl(clip, "end_x", 1) <= dbl(clip, "start_x", 0) || dbl(clip, "end_y", 1) <= dbl(clip, "start_y", 0)) {
            throw new Fail(422, CODE_BAD_REQUEST, "The clip area is empty.");
        }
        if (c.has("description")) clip.addProperty("description", c.str("description"));
        if (c.has("name") && !c.str("name").isEmpty()) clip.addProperty("title", c.str("name"));
        clip.addProperty("updated_at", c.lng("updated_at", now()));
    }

    private Object deleteClip(Call c, String[] a) {
        mStore.delete("clips", id(owned("clips", a[0], needUser(c), "Clip")));
        return new JsonObject();
    }

    private Object shareClip(Call c, String[] a) {
        final JsonObject user = needUser(c);
        final JsonObject clip = owned("clips", a[0], user, "Clip");
        final JsonArray emails = new JsonArray();
        if (c.params.has("emails") && c.params.get("emails").isJsonArray()) {
            for (JsonElement e : c.params.getAsJsonArray("emails")) {
                if (!e.getAsString().matches("[^@\\s]+@[^@\\s]+")) throw new Fail(422, CODE_BAD_REQUEST, "Not an e-mail address: " + e.getAsString());
                emails.add(e.getAsString());
            }
        }
        if (emails.size() == 0) throw new Fail(422, CODE_BAD_REQUEST, "Add at least one e-mail address.");
        final JsonObject share = new JsonObject();
        share.addProperty("user_id", id(user));
        share.addProperty("clip_id", id(clip));
        share.add("emails", emails);
        share.addProperty("message", c.str("message"));
        share.addProperty("created_at", now());
        mStore.insert("shares", share);
        return new JsonObject();
    }

    private Object getBoards(Call c, String[] a) {
        final List<JsonObject> out = new ArrayList<>();
        for (JsonObject board : mStore.rowsWhere("clip_boards", "user_id", id(needUser(c)))) out.add(boardJson(board));
        return one("clip_boards", page(order(out, c.str("order") != null ? c.str("order") : "created_at-DESC"), c, 20));
    }

    private Object getBoard(Call c, String[] a) {
        return one("clip_board", boardJson(owned("clip_boards", a[0], needUser(c), "Clip board")));
    }

    private Object postBoard(Call c, String[] a) {
        final JsonObject user = needUser(c);
        final JsonObject board = new JsonObject();
        board.addProperty("user_id", id(user));
        board.addProperty("name", boardName(c));
        board.addProperty("created_at", c.lng("created_at", now()));
        board.addProperty("updated_at", c.lng("updated_at", now()));
        mStore.insert("clip_boards", board);
        return one("clip_board", boardJson(board));
    }

    private Object putBoard(Call c, String[] a) {
        final JsonObject board = owned("clip_boards", a[0], needUser(c), "Clip board");
        if (c.has("name")) board.addProperty("name", boardName(c));
        board.addProperty("updated_at", c.lng("updated_at", now()));
        return one("clip_board", boardJson(board));
    }

    private Object deleteBoard(Call c, String[] a) {
        final JsonObject board = owned("clip_boards", a[0], needUser(c), "Clip board");
        for (JsonObject clip : mStore.rowsWhere("clips", "clip_board_id", id(board))) mStore.delete("clips", id(clip));
        mStore.delete("clip_boards", id(board));
        return new JsonObject();
    }

    private static String boardName(Call c) {
        final String name = c.str("name");
        if (name == null || name.trim().isEmpty()) throw new Fail(422, CODE_BAD_REQUEST, "The board needs a name.");
        return name.trim();
    }

    // =============================================================================================
    // Referrals, notifications, free reading
    // =============================================================================================

    private Object postReferral(Call c, String[] a) {
        final JsonObject user = needUser(c);
        final String email = c.str("email");
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+")) throw new Fail(422, CODE_BAD_REQUEST, "Please enter a valid e-mail address.");
        final JsonObject referral = new JsonObject();
        referral.addProperty("user_id", id(user));
        referral.addProperty("type", c.str("type"));
        referral.addProperty("email", email.trim());
        referral.addProperty("message", c.str("message"));
        if (c.params.has("extra") && c.params.get("extra").isJsonObject()) {
            final JsonObject extra = c.params.getAsJsonObject("extra");
            if (extra.has("issue_id")) issueOf(num(extra, "issue_id", -1));
            referral.add("extra", extra);
        }
        referral.addProperty("created_at", now());
        mStore.insert("referrals", referral);
        final JsonObject out = referral.deepCopy();
        out.remove("user_id");
        return one("referral", out);
    }

    private Object putNotification(Call c, String[] a) {
        final JsonObject notification = owned("notifications", a[0], needUser(c), "Notification");
        if (c.has("read")) notification.addProperty("read", c.bool("read", true));
        if (c.has("read_via")) notification.addProperty("read_via", c.str("read_via"));
        if (bool(notification, "read", false) && !notification.has("read_at")) notification.addProperty("read_at", now());
        notification.addProperty("updated_at", now());
        final JsonObject out = notification.deepCopy();
        out.remove("user_id");
        return one("notification", out);
    }

    private Object freeReadStart(Call c, String[] a) {
        final JsonObject user = needUser(c);
        final JsonObject magazine = magazineOf(c.num("magazine_id", -1));
        final JsonObject session = new JsonObject();
        session.addProperty("user_id", id(user));
        session.addProperty("magazine_id", id(magazine));
        session.addProperty("started_at", now());
        session.addProperty("last_beat_ms", System.currentTimeMillis());
        session.addProperty("ended", false);
        mStore.insert("free_sessions", session);
        return one("id", id(session));
    }

    /** Heartbeat or end: charges the time since the last beat to a free user's free time. */
    private Object freeReadBeat(Call c, boolean end) {
        final JsonObject user = needUser(c);
        final JsonObject session = owned("free_sessions", String.valueOf(c.num("id", -1)), user, "Reading session");
        if (bool(session, "ended", false)) throw new Fail(409, CODE_NOT_FOUND, "This reading session has ended.");
        final long nowMs = System.currentTimeMillis();
        final long seconds = Math.max(0, (nowMs - lng(session, "last_beat_ms", nowMs)) / 1000);
        session.addProperty("last_beat_ms", lng(session, "last_beat_ms", nowMs) + seconds * 1000);
        final JsonObject magazine = mStore.row("magazines", num(session, "magazine_id", -1));
        final long left = lng(user, "free_time_left", 0);
        if (FREE.contains(str(user, "subscription_type")) && !bool(magazine, "is_partner_magazine", false) && left > 0) {
            user.addProperty("free_time_left", Math.max(0, left - seconds));
            if (left - seconds <= 0 && "free with time left".equals(str(user, "subscription_type"))) {
                user.addProperty("subscription_type", "free with no time left");
            }
        }
        if (end) session.addProperty("ended", true);
        return one("id", id(session));
    }

    // =============================================================================================
    // ApiPod: accounts
    // =============================================================================================

    /** The guest account of a device (made on first call); 401 when it has become a full account. */
    private Object guestLogin(Call c, String[] a) {
        final String deviceId = c.str("device_id");
        if (deviceId == null || deviceId.trim().isEmpty()) throw new Fail(400, CODE_BAD_REQUEST, "device_id is missing.");
        JsonObject guest = null;
        for (JsonObject user : mStore.rows("users")) {
            if (deviceId.equals(str(user, "device_id"))) guest = user;
        }
        if (guest != null && !bool(guest, "guest", false)) {
            throw new Fail(401, CODE_WRONG_LOGIN, "The guest account of this device has become a full account.");
        }
        if (guest == null) guest = createUser(null, null, null, deviceId);
        final JsonObject out = signedIn(guest);
        out.remove("user");
        out.add("guest", one("id", id(guest)));
        return out;
    }

    /** E-mail + password sign-in: 404 for an unknown e-mail, 401 for a wrong password. */
    private Object session(Call c, String password) {
        final JsonObject user = findByEmail(c.str("email"));
        if (user == null) throw new Fail(404, CODE_WRONG_LOGIN, "There is no account with this e-mail.");
        if (password == null || !password.equals(str(user, "password"))) throw new Fail(401, CODE_WRONG_LOGIN, "Wrong e-mail or password.");
        return signedIn(user);
    }

    /**
     * The partner login sends the password encrypted with the key of the system property
     * soldador.partner_login_key (random 16-byte IV + AES-128-CBC/PKCS5, key = the key string
     * repeated to 16+ chars, SHA-256 applied length times, first 16 bytes; Base64).
     */
    private static String partnerPassword(String sent) {
        final String key = System.getProperty("soldador.partner_login_key");
        if (key == null || key.isEmpty() || sent == null) throw new Fail(401, CODE_WRONG_LOGIN, "Partner sign-in is not set up.");
        try {
            String longKey = key;
            while (longKey.length() < 16) longKey += longKey;
            byte[] keyBytes = longKey.getBytes(StandardCharsets.UTF_8);
            final MessageDigest sha = MessageDigest.getInstance("SHA-256");
            for (int i = 0; i < longKey.length(); i++) keyBytes = sha.digest(keyBytes);
            final byte[] all = Base64.getDecoder().decode(sent);
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(keyBytes, 16), "AES"), new IvParameterSpec(all, 0, 16));
            return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Fail(401, CODE_WRONG_LOGIN, "Wrong e-mail or password.");
        }
    }

    /** Sign-up: the signed-in guest gets an e-mail and password (422 when taken or no guest). */
    private Object upgradeGuest(Call c, String[] a) {
        final JsonObject user = needSelf(c, a[0]);
        if (!bool(user, "guest", false)) throw new Fail(422, CODE_ACCOUNT_EXISTS, "This account already has an e-mail and password.");
        final String email = checkNewCredentials(c.str("email"), c.str("password"), user);
        user.addProperty("email", email);
        user.addProperty("password", c.str("password"));
        user.remove("guest");
        if ("paying guest".equals(str(user, "subscription_type"))) {
            user.addProperty("subscription_type", "subscribed without trial");
        } else if ("free guest".equals(str(user, "subscription_type"))) {
            user.addProperty("subscription_type", lng(user, "free_time_left", 0) > 0 ? "free with time left" : "free with no time left");
        }
        user.addProperty("updated_at", now());
        return one("user", localUserJson(user));
    }

    /** Code 100 (HTTP 200) when the e-mail has an account, else code 104 (also HTTP 200). */
    private Object forgotPassword(Call c, String[] a) {
        final JsonObject user = findByEmail(c.str("email"));
        final JsonObject out = new JsonObject();
        if (user == null) {
            out.addProperty("code", CODE_UNKNOWN_EMAIL);
            out.addProperty("message", "There is no account with this e-mail.");
            return out;
        }
        final JsonObject reset = new JsonObject();
        reset.addProperty("user_id", id(user));
        reset.addProperty("email", str(user, "email"));
        reset.addProperty("created_at", now());
        mStore.insert("password_resets", reset);
        out.addProperty("message", "We have sent you an e-mail to reset your password.");
        return out;
    }

    // =============================================================================================
    // ApiPod: issues, crosswords, access
    // =============================================================================================

    private Object getIssues(Call c, String[] a) {
        user(c);
        final int year = c.num("year", -1);
        final List<JsonObject> out = new ArrayList<>();
        for (JsonObject issue : issuesOf(magazineOf(c.num("magazine_id", -1)))) {
            if (year <= 0 || year(issue) == year) out.add(issueJson(issue));
        }
        return one("issues", page(out, c, 20));
    }

    private Object getIssueForReader(Call c, String[] a) {
        final JsonObject issue = readableIssue(c, a[0]);
        final JsonArray pages = new JsonArray();
        for (int i = 1; i <= pages(issue).size(); i++) {
            final JsonObject page = new JsonObject();
            page.addProperty("page", i);
            page.addProperty("image_url", pageUrl(issue, i, "pages"));
            page.addProperty("thumbnail_url", pageUrl(issue, i, "thumbs"));
            pages.add(page);
        }
        final JsonArray articles = new JsonArray();
        final JsonArray issueArticles = new JsonArray();
        if (issue.has("articles")) {
            for (JsonElement e : issue.getAsJsonArray("articles")) {
                final JsonObject seed = e.getAsJsonObject();
                final JsonObject article = new JsonObject();
                article.addProperty("title", str(seed, "title"));
                article.addProperty("start_page", num(seed, "start_page", 1));
                article.addProperty("article_id", id(seed));
                articles.add(article);
                final JsonObject issueArticle = new JsonObject();
                issueArticle.addProperty("name", str(seed, "title"));
                issueArticle.addProperty("start_page", num(seed, "start_page", 1));
                issueArticle.addProperty("end_page", num(seed, "end_page", num(seed, "start_page", 1)));
                issueArticle.addProperty("issue_id", id(issue));
                issueArticle.add("text_article", one("id", id(seed)));
                issueArticles.add(issueArticle);
            }
        }
        final JsonObject out = new JsonObject();
        out.add("pages", pages);
        out.add("articles", articles);
        out.add("issue_articles", issueArticles);
        return one("issue_for_reader", out);
    }

    /** Hits of the keyword in the issue's page texts: one per page, the words marked {{...}}. */
    private Object searchIssue(Call c, String[] a) {
        final JsonObject issue = readableIssue(c, a[0]);
        final String keyword = keyword(c);
        final Pattern word = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        final JsonArray results = new JsonArray();
        final JsonArray pages = pages(issue);
        for (int i = 0; i < pages.size(); i++) {
            final String text = pages.get(i).getAsString();
            final Matcher first = word.matcher(text);
            if (!first.find()) continue;
            final int from = Math.max(0, first.start() - 40);
            final int to = Math.min(text.length(), first.end() + 80);
            final String snippet = (from > 0 ? "..." : "") + word.matcher(text.substring(from, to)).replaceAll("{{$0}}")
                    + (to < text.length() ? "..." : "");
            final JsonObject hit = new JsonObject();
            hit.addProperty("page", i + 1);
            hit.addProperty("result", snippet);
            results.add(hit);
        }
        return one("results", results);
    }

    /** The issue of the path, if the caller may read it (403 otherwise). */
    private JsonObject readableIssue(Call c, String idArg) {
        final JsonObject user = user(c);
        final JsonObject issue = issueOf(intArg(idArg));
        if (!unlocked(user, issue)) throw new Fail(403, CODE_LOCKED, "This issue is not part of your subscription.");
        return issue;
    }

    private Object getCrosswordPages(Call c, String[] a) {
        user(c);
        final JsonArray pages = new JsonArray();
        for (JsonObject crossword : mStore.rowsWhere("crosswords", "issue_id", id(issueOf(intArg(a[0]))))) {
            final JsonObject page = new JsonObject();
            page.addProperty("crossword_id", id(crossword));
            page.addProperty("page", num(crossword, "page", 1));
            pages.add(page);
        }
        return one("pages", pages);
    }

    private Object getCrossword(Call c, String[] a) {
        user(c);
        final JsonObject crossword = mStore.row("crosswords", intArg(a[0]));
        if (crossword == null) throw new Fail(404, CODE_NOT_FOUND, "Crossword not found.");
        final JsonObject out = new JsonObject();
        out.addProperty("id", id(crossword));
        out.addProperty("issue_id", num(crossword, "issue_id", -1));
        out.addProperty("page", num(crossword, "page", 1));
        out.add("rows", crossword.has("rows") ? crossword.get("rows").deepCopy() : new JsonArray());
        return one("crossword", out);
    }

    private Object getIssuesUnlocked(Call c, String[] a) {
        final JsonObject user = user(c);
        final JsonArray issues = new JsonArray();
        for (int id : ints(c.params, "ids")) {
            final JsonObject issue = mStore.row("issues", id);
            if (issue == null) continue;
            final JsonObject out = new JsonObject();
            out.addProperty("id", id);
            out.addProperty("unlocked", unlocked(user, issue));
            issues.add(out);
        }
        return one("issues", issues);
    }

    /**
     * Offline reading of a magazine (the app sends the magazine id; an issue id is taken too):
     * allowed for the settings' offline_reading_days when the subscription covers it, else
     * depleted.
     */
    private Object getOfflineReadingInfo(Call c, String[] a) {
        final JsonObject user = needUser(c);
        JsonObject magazine = mStore.row("magazines", intArg(a[0]));
        if (magazine == null && mStore.row("issues", intArg(a[0])) != null) {
            magazine = mStore.row("magazines", num(mStore.row("issues", intArg(a[0])), "magazine_id", -1));
        }
        if (magazine == null) throw new Fail(404, CODE_NOT_FOUND, "Magazine not found.");
        final boolean allowed = entitled(user, bool(magazine, "for_kids", false));
        final long nowMs = System.currentTimeMillis();
        final long days = lng(mStore.single("settings"), "offline_reading_days", 30);
        final JsonObject out = new JsonObject();
        out.addProperty("magazine_id", id(magazine));
        out.addProperty("end_timestamp", allowed ? nowMs + days * 24 * 3600 * 1000 : nowMs);
        out.addProperty("depleted", !allowed);
        return one("offline_reading_info", out);
    }

    private Object getCategory(Call c, String[] a) {
        user(c);
        final JsonObject category = mStore.row("categories", intArg(a[0]));
        if (category == null) throw new Fail(404, CODE_NOT_FOUND, "Category not found.");
        final JsonObject out = categoryJson(category);
        out.addProperty("name", localized(category.getAsJsonObject("name"), language(c)));
        return one("category", out);
    }

    // =============================================================================================
    // ApiPod: profiles
    // =============================================================================================

    private Object getProfiles(Call c, String[] a) {
        final JsonArray out = new JsonArray();
        for (JsonObject profile : mStore.rowsWhere("profiles", "user_id", id(needUser(c)))) out.add(profileJson(profile));
        return one("profiles", out);
    }

    private Object postProfile(Call c, String[] a) {
        final JsonObject profile = new JsonObject();
        profile.addProperty("user_id", id(needUser(c)));
        fillProfile(c, profile, true);
        mStore.insert("profiles", profile);
        return one("profile", profileJson(profile));
    }

    private Object putProfile(Call c, String[] a) {
        final JsonObject profile = owned("profiles", a[0], needUser(c), "Profile");
        fillProfile(c, profile, false);
        return one("profile", profileJson(profile));
    }

    /** Deletes a profile; the last one of an account stays (the app needs at least one). */
    private Object deleteProfile(Call c, String[] a) {
        final JsonObject user = needUser(c);
        final JsonObject profile = owned("profiles", a[0], user, "Profile");
        if (mStore.rowsWhere("profiles", "user_id", id(user)).size() <= 1) {
            throw new Fail(422, CODE_BAD_REQUEST, "The last profile of an account cannot be deleted.");
        }
        mStore.delete("profiles", id(profile));
        return new JsonObject();
    }

    private static void fillProfile(Call c, JsonObject profile, boolean create) {
        if (create || c.has("name")) {
            final String name = c.str("name");
            if (name == null || name.trim().isEmpty()) throw new Fail(422, CODE_BAD_REQUEST, "The profile needs a name.");
            profile.addProperty("name", name.trim());
        }
        if (c.has("for_kids")) profile.addProperty("for_kids", c.bool("for_kids", false));
        else if (create) throw new Fail(422, CODE_BAD_REQUEST, "for_kids is missing.");
        if (c.has("email")) profile.addProperty("email", c.str("email"));
        if (c.has("avatar_url")) profile.addProperty("avatar_url", c.str("avatar_url"));
        if (c.has("age")) {
            if (c.num("age", -1) < 0) throw new Fail(422, CODE_BAD_REQUEST, "The age cannot be negative.");
            profile.addProperty("age", c.num("age", 0));
        }
        if (c.has("gender")) {
            final int gender = c.num("gender", -1);
            if (gender < 0 || gender > 2) throw new Fail(422, CODE_BAD_REQUEST, "Gender must be 1 or 2.");
            profile.addProperty("gender", gender);
        }
    }

    private static JsonObject profileJson(JsonObject profile) {
        final JsonObject o = new JsonObject();
        o.addProperty("id", id(profile));
        o.addProperty("name", str(profile, "name"));
        o.addProperty("for_kids", bool(profile, "for_kids", false));
        o.addProperty("avatar_url", str(profile, "avatar_url") != null ? str(profile, "avatar_url") : "");
        o.addProperty("email", str(profile, "email") != null ? str(profile, "email") : "");
        o.addProperty("age", num(profile, "age", 0));
        o.addProperty("gender", num(profile, "gender", 0));
        return o;
    }

    // =============================================================================================
    // Read tracking and files
    // =============================================================================================

    private Object track(Call c, String[] a) {
        final JsonObject user;
        try {
            user = checkToken(String.valueOf(c.str("auth_id")), c.str("auth_token"));
        } catch (Fail f) {
            return received(401, false, f.getMessage());
        }
        if (!c.params.has("reading_sessions") || !c.params.get("reading_sessions").isJsonArray()) {
            return received(400, false, "reading_sessions missing");
        }
        for (JsonElement e : c.params.getAsJsonArray("reading_sessions")) {
            final JsonObject session = e.getAsJsonObject().deepCopy();
            if (mStore.row("issues", num(session, "issue_id", -1)) == null) return received(422, false, "unknown issue_id");
            session.remove("id");
            session.addProperty("user_id", id(user));
            session.addProperty("received_at", now());
            mStore.insert("reading_sessions", session);
        }
        return received(200, true, null);
    }

    private static Reply received(int status, boolean received, String error) {
        final JsonObject out = new JsonObject();
        out.addProperty("received", received);
        if (error != null) out.addProperty("error", error);
        return Reply.json(status, out);
    }

    private Object issueImage(String[] a, int pageNo, int width, int height) {
        final JsonObject issue = issueOf(intArg(a[0]));
        if (pageNo < 1 || pageNo > pages(issue).size()) throw new Fail(404, CODE_NOT_FOUND, "No such page.");
        return Reply.png(mImages.page(colour(issue), pageNo, width, height));
    }

    private Object categoryImage(Call c, String[] a) {
        final JsonObject category = mStore.row("categories", intArg(a[0]));
        if (category == null) throw new Fail(404, CODE_NOT_FOUND, "No such category.");
        final String colour = str(category, "color") != null ? str(category, "color") : defaultColour(id(category));
        return Reply.png(mImages.page(colour, id(category), 200, 200));
    }

    private Object clipImage(Call c, String[] a) {
        final JsonObject clip = mStore.row("clips", intArg(a[0]));
        final int width = "small".equals(a[1]) ? 150 : "medium".equals(a[1]) ? 300 : "large".equals(a[1]) ? 600 : -1;
        if (clip == null || width < 0) throw new Fail(404, CODE_NOT_FOUND, "No such clip image.");
        final JsonObject issue = issueOf(num(clip, "issue_id", -1));
        return Reply.png(mImages.crop(colour(issue), num(clip, "page", 1), dbl(clip, "start_x", 0), dbl(clip, "start_y", 0),
                dbl(clip, "end_x", 1), dbl(clip, "end_y", 1), width));
    }

    // =============================================================================================
    // Access rules
    // =============================================================================================

    /**
     * Whether the user may read the issue: free issues always; otherwise what the subscription
     * covers ({@link #entitled}), and for free accounts everything while free reading time is
     * left (the app's free reading session counts it down).
     */
    private boolean unlocked(JsonObject user, JsonObject issue) {
        if (bool(issue, "free", false)) return true;
        if (user == null) return false;
        if (entitled(user, forKids(issue))) return true;
        return FREE.contains(str(user, "subscription_type")) && lng(user, "free_time_left", 0) > 0;
    }

    /** Full subscriptions cover everything, kids-only the kids titles, magazines-only the others. */
    private static boolean entitled(JsonObject user, boolean kids) {
        final String type = str(user, "subscription_type");
        if (FULL_ACCESS.contains(type)) return true;
        if (KIDS_ONLY.contains(type)) return kids;
        if (MAGAZINES_ONLY.contains(type)) return !kids;
        return false;
    }

    // =============================================================================================
    // JSON of the entities as the app reads them
    // =============================================================================================

    private JsonObject magazineJson(JsonObject magazine, JsonObject user) {
        final List<JsonObject> issues = issuesOf(magazine);
        final JsonObject latest = issues.isEmpty() ? null : issues.get(0);
        final JsonObject o = new JsonObject();
        o.addProperty("id", id(magazine));
        o.addProperty("name", str(magazine, "name"));
        o.addProperty("description", str(magazine, "description"));
        o.addProperty("latest_issue_id", latest == null ? -1 : id(latest));
        o.addProperty("cover_url", latest == null ? "" : coverUrl(latest));
        o.addProperty("cover_ratio", StandinImages.PAGE_RATIO);
        o.addProperty("release_date", latest == null ? lng(magazine, "created_at", 0) : lng(latest, "release_date", 0));
        o.addProperty("is_new", bool(magazine, "is_new", false));
        o.addProperty("is_favorited", user != null && ints(user, "favorites").contains(id(magazine)));
        o.addProperty("is_partner_magazine", bool(magazine, "is_partner_magazine", false));
        o.addProperty("for_kids", bool(magazine, "for_kids", false));
        o.add("category_ids", StandinStore.toArray(ints(magazine, "category_ids")));
        o.addProperty("created_at", lng(magazine, "created_at", 0));
        o.addProperty("updated_at", lng(magazine, "updated_at", 0));
        return o;
    }

    private JsonObject issueJson(JsonObject issue) {
        final JsonObject magazine = mStore.row("magazines", num(issue, "magazine_id", -1));
        final JsonObject o = new JsonObject();
        o.addProperty("id", id(issue));
        o.addProperty("name", str(issue, "name"));
        o.addProperty("description", str(issue, "description"));
        o.addProperty("author", str(issue, "author"));
        o.addProperty("illustrator", str(issue, "illustrator"));
        o.addProperty("cover_url", coverUrl(issue));
        o.addProperty("cover_ratio", StandinImages.PAGE_RATIO);
        o.addProperty("magazine_id", num(issue, "magazine_id", -1));
        o.addProperty("magazine_name", str(magazine, "name"));
        o.addProperty("release_date", lng(issue, "release_date", 0));
        o.addProperty("created_at", lng(issue, "release_date", 0));
        o.addProperty("updated_at", lng(issue, "release_date", 0));
        o.addProperty("for_kids", forKids(issue));
        o.addProperty("page_count", pages(issue).size());
        return o;
    }

    private JsonObject categoryJson(JsonObject category) {
        final JsonObject o = new JsonObject();
        o.addProperty("id", id(category));
        o.add("name", category.has("name") ? category.get("name").deepCopy() : new JsonObject());
        o.addProperty("image", url("/files/categories/" + id(category) + ".png"));
        o.addProperty("for_kids", bool(category, "for_kids", false));
        o.addProperty("created_at", lng(category, "created_at", 0));
        o.addProperty("updated_at", lng(category, "updated_at", 0));
        return o;
    }

    private JsonObject clipJson(JsonObject clip) {
        final JsonObject issue = mStore.row("issues", num(clip, "issue_id", -1));
        final JsonObject owner = mStore.row("users", num(clip, "user_id", -1));
        final int page = num(clip, "page", 1);
        final String base = "/files/clips/" + id(clip) + "/";
        final JsonObject o = new JsonObject();
        o.addProperty("id", id(clip));
        o.addProperty("title", str(clip, "title") != null ? str(clip, "title") : "");
        o.addProperty("description", str(clip, "description") != null ? str(clip, "description") : "");
        for (String key : new String[] {"start_x", "start_y", "end_x", "end_y"}) o.addProperty(key, dbl(clip, key, 0));
        o.addProperty("page", page);
        o.addProperty("issue_id", num(clip, "issue_id", -1));
        o.addProperty("magazine_id", issue == null ? -1 : num(issue, "magazine_id", -1));
        o.addProperty("clip_board_id", num(clip, "clip_board_id", -1));
        o.addProperty("ratio", StandinImages.PAGE_RATIO);
        o.addProperty("link", url(base + "large.png"));
        o.addProperty("created_at", lng(clip, "created_at", 0));
        o.addProperty("updated_at", lng(clip, "updated_at", 0));
        final JsonObject creator = new JsonObject();
        creator.addProperty("id", id(owner));
        creator.addProperty("name", str(owner, "name"));
        creator.addProperty("thumbnail", "");
        creator.addProperty("created_at", lng(owner, "created_at", 0));
        creator.addProperty("updated_at", lng(owner, "updated_at", 0));
        o.add("creator", creator);
        final JsonObject links = new JsonObject();
        links.addProperty("cover", issue == null ? "" : coverUrl(issue));
        links.addProperty("current_page", issue == null ? "" : pageUrl(issue, page, "pages"));
        links.addProperty("next_page", issue == null || page >= pages(issue).size() ? "" : pageUrl(issue, page + 1, "pages"));
        o.add("links", links);
        final JsonObject thumbnails = new JsonObject();
        thumbnails.addProperty("small", url(base + "small.png"));
        thumbnails.addProperty("medium", url(base + "medium.png"));
        thumbnails.addProperty("large", url(base + "large.png"));
        o.add("thumbnails", thumbnails);
        return o;
    }

    private static JsonObject boardJson(JsonObject board) {
        final JsonObject o = new JsonObject();
        o.addProperty("id", id(board));
        o.addProperty("name", str(board, "name"));
        o.addProperty("created_at", lng(board, "created_at", 0));
        o.addProperty("updated_at", lng(board, "updated_at", 0));
        return o;
    }

    private static JsonObject readInfoJson(JsonObject info) {
        final JsonObject o = new JsonObject();
        o.addProperty("id", id(info));
        o.addProperty("issue_id", num(info, "issue_id", -1));
        o.addProperty("last_page", num(info, "last_page", 1));
        o.addProperty("last_read_at", lng(info, "last_read_at", 0));
        o.addProperty("hidden", bool(info, "hidden", false));
        o.addProperty("created_at", lng(info, "created_at", 0));
        o.addProperty("updated_at", lng(info, "updated_at", 0));
        return o;
    }

    private static JsonObject localUserJson(JsonObject user) {
        final JsonObject o = new JsonObject();
        o.addProperty("id", id(user));
        o.addProperty("name", str(user, "name") != null ? str(user, "name") : "");
        o.addProperty("email", str(user, "email"));
        o.addProperty("thumbnail", "");
        o.add("category_ids", StandinStore.toArray(ints(user, "category_ids")));
        o.addProperty("gender", num(user, "gender", 0));
        o.addProperty("birth_year", num(user, "birth_year", 0));
        o.addProperty("created_at", lng(user, "created_at", 0));
        o.addProperty("updated_at", lng(user, "updated_at", 0));
        return o;
    }

    /** The "user" block of every answer to a signed-in call (UserInfo). */
    private JsonObject userInfoJson(JsonObject user) {
        final JsonObject o = new JsonObject();
        o.addProperty("free_time_left", lng(user, "free_time_left", 0));
        o.addProperty("subscription_type", str(user, "subscription_type"));
        o.addProperty("simple_subscription_type", str(user, "simple_subscription_type"));
        if (str(user, "channel") != null) o.addProperty("channel", str(user, "channel"));
        o.add("magazine_languages", user.has("magazine_languages") ? user.get("magazine_languages").deepCopy() : new JsonArray());
        o.add("available_magazine_languages", mStore.single("available_magazine_languages").deepCopy());
        return o;
    }

    private JsonObject searchedMagazine(JsonObject magazine) {
        final JsonObject o = new JsonObject();
        o.addProperty("id", id(magazine));
        o.addProperty("name", str(magazine, "name"));
        o.addProperty("cover", str(magazineJson(magazine, null), "cover_url"));
        o.addProperty("ratio", StandinImages.PAGE_RATIO);
        return o;
    }

    // =============================================================================================
    // Small helpers
    // =============================================================================================

    private String url(String path) {
        return mBaseUrl.get() + path;
    }

    private String coverUrl(JsonObject issue) {
        return url("/files/issues/" + id(issue) + "/cover.png");
    }

    private String pageUrl(JsonObject issue, int page, String kind) {
        return url("/files/issues/" + id(issue) + "/" + kind + "/" + page + ".png");
    }

    private JsonObject issueOf(int id) {
        final JsonObject issue = mStore.row("issues", id);
        if (issue == null) throw new Fail(404, CODE_NOT_FOUND, "Issue not found.");
        return issue;
    }

    private JsonObject magazineOf(int id) {
        final JsonObject magazine = mStore.row("magazines", id);
        if (magazine == null) throw new Fail(404, CODE_NOT_FOUND, "Magazine not found.");
        return magazine;
    }

    /** The magazine's issues, newest first. */
    private List<JsonObject> issuesOf(JsonObject magazine) {
        final List<JsonObject> issues = mStore.rowsWhere("issues", "magazine_id", id(magazine));
        issues.sort(Comparator.comparingLong((JsonObject i) -> lng(i, "release_date", 0)).reversed());
        return issues;
    }

    private boolean forKids(JsonObject issue) {
        return bool(mStore.row("magazines", num(issue, "magazine_id", -1)), "for_kids", false);
    }

    private static JsonArray pages(JsonObject issue) {
        return issue.has("pages") ? issue.getAsJsonArray("pages") : new JsonArray();
    }

    private static String colour(JsonObject issue) {
        return str(issue, "color") != null ? str(issue, "color") : defaultColour(id(issue));
    }

    private static String defaultColour(int id) {
        return String.format("#%06x", (id * 2654435761L) & 0x7f7f7fL);
    }

    private static int year(JsonObject issue) {
        return Instant.ofEpochSecond(lng(issue, "release_date", 0)).atZone(ZoneOffset.UTC).getYear();
    }

    private static int id(JsonObject row) {
        return num(row, "id", -1);
    }

    private static int intArg(String arg) {
        try {
            return Integer.parseInt(arg);
        } catch (NumberFormatException e) {
            throw new Fail(404, CODE_NOT_FOUND, "Not found: " + arg);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JsonObject one(String key, Object value) {
        final JsonObject o = new JsonObject();
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else if (value instanceof Number) o.addProperty(key, (Number) value);
        else o.addProperty(key, String.valueOf(value));
        return o;
    }

    private static String keyword(Call c) {
        final String keyword = c.str("keyword");
        if (keyword == null || keyword.trim().isEmpty()) throw new Fail(400, CODE_BAD_REQUEST, "Type something to search for.");
        return keyword.trim();
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    /** The first language of Accept-Language that the data has, else "en". */
    private static String language(Call c) {
        if (c.acceptLanguage != null) {
            for (String part : c.acceptLanguage.split(",")) {
                final String lang = part.trim().split("[-;_]")[0].toLowerCase(Locale.ROOT);
                if (LANGUAGES.contains(lang)) return lang;
            }
        }
        return "en";
    }

    private static String localized(JsonObject names, String lang) {
        if (names == null) return "";
        return str(names, lang) != null ? str(names, lang) : str(names, "en") != null ? str(names, "en") : "";
    }

    /** Sorts by "field-ASC" / "field-DESC" of the output objects (numbers as numbers). */
    private static List<JsonObject> order(List<JsonObject> list, String order) {
        final String[] parts = order.split("-");
        final String field = parts[0];
        final Comparator<JsonObject> cmp = (x, y) -> {
            final String a = str(x, field), b = str(y, field);
            if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
            try {
                return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
            } catch (NumberFormatException e) {
                return a.compareToIgnoreCase(b);
            }
        };
        list.sort(parts.length > 1 && "DESC".equalsIgnoreCase(parts[1]) ? cmp.reversed() : cmp);
        return list;
    }

    /** One page of the list by page (1-based) and per_page. */
    private static JsonArray page(List<JsonObject> list, Call c, int defaultPerPage) {
        final int perPage = Math.max(1, c.num("per_page", defaultPerPage));
        final int page = Math.max(1, c.num("page", 1));
        final JsonArray out = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(list.size(), page * perPage); i++) out.add(list.get(i));
        return out;
    }
}
