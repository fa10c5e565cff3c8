package com.galnotra.server;

import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Part of the publisher's server stand-in: the account service. Mails e-mail codes (logged as a
 * mail box would show them), logs in by e-mail + code (a new account on first use), e-mail +
 * password, Google id token (a new account on first use) or a saved uid + token (answering a
 * fresh token), binds an e-mail (with an optional password) or a Google account (7), links and
 * unlinks Play Games (320/321), tells a linked third party's user info (323), resets an e-mail
 * account's password with a code mailed to it, and deletes an account.
 * Errors: 100 bad request, 101 unknown user, 102 wrong password, 103 bound to another account,
 * 104 not linked, 107 bad token, 132 bad e-mail, 10020201 the account has an e-mail, 11010 wrong code.
 */
final class AccountPart {
    private static final Logger MAIL = Logger.getLogger("StandInServer.mail");

    private static final class Account {
        final long uid;
        String token;
        String nickname;
        String email;
        String password;
        String googleId;
        String googleEmail;
        String pgsId;
        String pgsName;
        final String lilithToken;

        Account(long uid, String nickname, String token, String lilithToken) {
            this.uid = uid;
            this.nickname = nickname;
            this.token = token;
            this.lilithToken = lilithToken;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<Long, Account> accounts = new HashMap<>();
    /** Codes mailed and not yet used, by e-mail. */
    private final Map<String, String> pendingCodes = new HashMap<>();
    /** The last code each e-mail got. */
    private final Map<String, String> mailbox = new HashMap<>();
    private long nextUid = 100001;

    void register(StandInServer server) {
        server.route("/account/send_code", this::sendCode);
        server.route("/account/login", p -> login(server, p));
        server.route("/account/bind", p -> bind(server, p));
        server.route("/account/pgs_link", this::pgsLink);
        server.route("/account/pgs_unlink", this::pgsUnlink);
        server.route("/account/third_user_info", this::thirdUserInfo);
        server.route("/account/reset_password", this::resetPassword);
        server.route("/account/delete", this::delete);
    }

    synchronized void reset() {
        accounts.clear();
        pendingCodes.clear();
        mailbox.clear();
    }

    synchronized String lastMailCode(String email) {
        return mailbox.get(email);
    }

    private synchronized JsonObject sendCode(Map<String, String> p) throws ApiError {
        String email = p.get("player_id");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(132, "bad e-mail");
        String code = String.format("%06d", random.nextInt(1_000_000));
        pendingCodes.put(email, code);
        mailbox.put(email, code);
        MAIL.info("mail to " + email + " (" + p.get("scene") + "): your verification code is " + code);
        return new JsonObject();
    }

    private synchronized JsonObject login(StandInServer server, Map<String, String> p) throws ApiError {
        Account account;
        boolean created = false;
        if (p.containsKey("app_uid") && p.containsKey("app_token")) {
            account = auth(p);
        } else if ("1".equals(p.get("type"))) {
            String email = p.get("player_id");
            account = find(a -> email != null && email.equals(a.email));
            if (p.containsKey("code")) {
                useCode(email, p.get("code"));
                if (account == null) {
                    account = create(email.substring(0, email.indexOf('@')));
                    account.email = email;
                    created = true;
                }
            } else if (account == null) {
                throw new ApiError(101, "unknown user");
            } else if (account.password == null || !account.password.equals(p.get("pass"))) {
                throw new ApiError(102, "wrong password");
            }
        } else if ("7".equals(p.get("type"))) {
            JsonObject claims = googleClaims(server, p);
            account = find(a -> p.get("player_id").equals(a.googleId));
            if (account == null) {
                account = create(claims.has("email") ? claims.get("email").getAsString() : "Google user");
                account.googleId = p.get("player_id");
                account.googleEmail = claims.has("email") ? claims.get("email").getAsString() : null;
                created = true;
            }
        } else {
            throw new ApiError(100, "unsupported login type");
        }
        account.token = newToken();
        JsonObject data = reply(account, p);
        data.addProperty("is_new", created);
        return data;
    }

    private synchronized JsonObject bind(StandInServer server, Map<String, String> p) throws ApiError {
        Account account = auth(p);
        String id = p.get("player_id");
        if (id == null) throw new ApiError(100, "no player_id");
        if ("1".equals(p.get("type"))) {
            if (account.email != null) throw new ApiError(10020201, "the account has an e-mail");
            if (find(a -> id.equals(a.email)) != null) throw new ApiError(103, "e-mail bound to another account");
            useCode(id, p.get("code"));
            account.email = id;
            account.password = p.get("pass");
        } else if ("7".equals(p.get("type"))) {
            JsonObject claims = googleClaims(server, p);
            if (find(a -> id.equals(a.googleId)) != null) throw new ApiError(103, "Google account bound to another account");
            account.googleId = id;
            account.googleEmail = claims.has("email") ? claims.get("email").getAsString() : null;
        } else {
            throw new ApiError(100, "unsupported bind type");
        }
        return reply(account, p);
    }

    private synchronized JsonObject pgsLink(Map<String, String> p) throws ApiError {
        Account account = auth(p);
        String id = p.get("player_id");
        if (id == null) throw new ApiError(100, "no player_id");
        Account other = find(a -> id.equals(a.pgsId));
        if (other != null && other != account) throw new ApiError(103, "Play Games bound to another account");
        account.pgsId = id;
        account.pgsName = p.getOrDefault("player_name", "Player " + id.substring(Math.max(0, id.length() - 4)));
        JsonObject data = new JsonObject();
        data.addProperty("pgs_nickname", account.pgsName);
        return data;
    }

    private synchronized JsonObject pgsUnlink(Map<String, String> p) throws ApiError {
        Account account = auth(p);
        if (account.pgsId == null) throw new ApiError(104, "Play Games not linked");
        account.pgsId = null;
        account.pgsName = null;
        return new JsonObject();
    }

    private synchronized JsonObject thirdUserInfo(Map<String, String> p) throws ApiError {
        Account account = auth(p);
        boolean pgs = "1".equals(p.get("auth_type"));
        String openId = pgs ? account.pgsId : account.googleId;
        if (!"7".equals(p.get("type"))) throw new ApiError(100, "unsupported type");
        if (openId == null) throw new ApiError(104, "not linked");
        JsonObject data = new JsonObject();
        data.addProperty("open_id", openId);
        data.addProperty("nickname", pgs ? account.pgsName : account.googleEmail);
        return data;
    }

    private synchronized JsonObject resetPassword(Map<String, String> p) throws ApiError {
        String email = p.get("player_id");
        String pass = p.get("pass");
        if (pass == null || pass.isEmpty()) throw new ApiError(100, "no password");
        Account account = find(a -> email != null && email.equals(a.email));
        if (account == null) throw new ApiError(101, "unknown user");
        useCode(email, p.get("code"));
        account.password = pass;
        return new JsonObject();
    }

    private synchronized JsonObject delete(Map<String, String> p) throws ApiError {
        accounts.remove(auth(p).uid);
        return new JsonObject();
    }

    Account auth(Map<String, String> p) throws ApiError {
        Account account;
        try {
            account = accounts.get(Long.parseLong(p.getOrDefault("app_uid", "")));
        } catch (NumberFormatException e) {
            throw new ApiError(100, "bad app_uid");
        }
        if (account == null) throw new ApiError(101, "unknown user");
        if (!account.token.equals(p.get("app_token"))) throw new ApiError(107, "bad token");
        return account;
    }

    private void useCode(String email, String code) throws ApiError {
        if (code == null || !code.equals(pendingCodes.get(email))) throw new ApiError(11010, "wrong verification code");
        pendingCodes.remove(email);
    }

    /** The claims of the request's Google id token ("pass"), signed for this env's client id and player_id. */
    private static JsonObject googleClaims(StandInServer server, Map<String, String> p) throws ApiError {
        String token = p.getOrDefault("pass", "");
        String[] parts = token.split("\\.");
        try {
            JsonObject claims = JsonParser.parseString(
                    new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            String email = claims.has("email") ? claims.get("email").getAsString() : null;
            String sub = claims.get("sub").getAsString();
            String aud = claims.get("aud").getAsString();
            if (sub.equals(p.get("player_id")) && aud.equals(server.configValue(p.get("env_id"), "google_client_id"))
                    && token.equals(SignInHubActivity.idToken(sub, email, aud))) {
                return claims;
            }
        } catch (RuntimeException e) {
            // not a token
        }
        throw new ApiError(107, "bad Google id token");
    }

    private Account create(String nickname) {
        Account account = new Account(nextUid++, nickname, newToken(), newToken());
        accounts.put(account.uid, account);
        return account;
    }

    private Account find(java.util.function.Predicate<Account> test) {
        for (Account a : accounts.values()) {
            if (test.test(a)) return a;
        }
        return null;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** What the handlers read: the account, its bindings, and the client's address. */
    private static JsonObject reply(Account a, Map<String, String> p) {
        JsonObject data = new JsonObject();
        data.addProperty("app_uid", a.uid);
        data.addProperty("app_token", a.token);
        data.addProperty("name", a.nickname);
        data.addProperty("player_id", p.get("player_id"));
        data.addProperty("client_ip", StandInServer.remoteAddress());
        data.addProperty("lilith_id", 7_000_000_000L + a.uid);
        data.addProperty("access_token", a.lilithToken);
        data.addProperty("sdk_region", "global"); // this stand-in is the one region's server
        data.addProperty("gm_open_id", p.get("app_id") + "-" + a.uid);
        if (a.email != null) data.addProperty("bind_email", a.email);
        if (a.pgsName != null) data.addProperty("pgs_nickname", a.pgsName);
        JsonArray bound = new JsonArray();
        if (a.email != null) bound.add(bound(1, 0, a.email));
        if (a.googleId != null) bound.add(bound(7, 0, a.googleId));
        if (a.pgsId != null) bound.add(bound(7, 1, a.pgsName));
        data.add("bound", bound);
        return data;
    }

    private static JsonObject bound(int type, int authType, String boundId) {
        JsonObject item = new JsonObject();
        item.addProperty("type", type);
        item.addProperty("auth_type", authType);
        item.addProperty("bound_id", boundId);
        return item;
    }
}
