package stubs.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the stand-in for the maker's web service: its accounts (guest, e-mail and third-party
 * sign-in), their sessions and the login codes it mails. Callers hold the stand-in's lock.
 */
class Accounts {
    static final long CODE_LIFETIME = 10 * 60 * 1000L;

    static final class User {
        final int id;
        /** The sign-in grants, each as the app's UserInfo.GrantsBean, the latest first. */
        final List<JsonObject> grants = new ArrayList<>();
        final UserData data;

        User(int id) {
            this.id = id;
            data = new UserData(id);
        }
    }

    private final SecureRandom random = new SecureRandom();
    private int nextId = 10001;
    /** Users by sign-in key: "guest:" + install id, "email:" + address, grant type + ":" + open id. */
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    /** Login codes by e-mail address: the code and when it expires. */
    private final Map<String, Object[]> codes = new HashMap<>();
    /** The last mail sent to each address. */
    final Map<String, String> mailbox = new HashMap<>();

    User session(String ssid) {
        return ssid == null ? null : sessions.get(ssid);
    }

    /**
     * The park place with this id, whoever parked it (a shared park link is open to anyone), or
     * null.
     */
    JsonObject park(String parkId) {
        for (User user : users.values()) {
            JsonObject park = user.data.parks.get(parkId);
            if (park != null) {
                return park;
            }
        }
        return null;
    }

    /**
     * Signs in under the key, making the user on first use, and opens a new session. The grant of
     * this sign-in comes first in the reply, the way the settings screen shows it.
     */
    JsonObject signIn(String key, String grantType, String name, String avatar) {
        User user = users.get(key);
        if (user == null) {
            user = new User(nextId++);
            users.put(key, user);
        }
        JsonObject grant = null;
        for (Iterator<JsonObject> it = user.grants.iterator(); it.hasNext(); ) {
            JsonObject g = it.next();
            if (grantType.equals(g.get("grantType").getAsString())) {
                grant = g;
                it.remove();
                break;
            }
        }
        if (grant == null) {
            grant = new JsonObject();
            grant.addProperty("userId", String.valueOf(user.id));
            grant.addProperty("grantType", grantType);
        }
        if (name != null && !name.isEmpty()) {
            grant.addProperty("name", name);
        }
        if (avatar != null && !avatar.isEmpty()) {
            grant.addProperty("avater", avatar);
        }
        user.grants.add(0, grant);
        JsonArray grants = new JsonArray();
        for (JsonObject g : user.grants) {
            grants.add(g.deepCopy());
        }

        String ssid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(ssid, user);
        JsonObject info = new JsonObject();
        info.addProperty("userId", String.valueOf(user.id));
        info.addProperty("ssid", ssid);
        info.add("grants", grants);
        return info;
    }

    /**
     * Makes a six-digit code for the address and "mails" it: the stand-in keeps the mail in its
     * mailbox and prints it.
     */
    void mailCode(String email, long now) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(email.toLowerCase(), new Object[]{code, now + CODE_LIFETIME});
        String mail = "Your login code is " + code + ". It is valid for 10 minutes.";
        mailbox.put(email.toLowerCase(), mail);
        System.out.println("[web service stand-in] mail to " + email + ": " + mail);
    }

    /**
     * True once for the code last mailed to the address, within its lifetime.
     */
    boolean useCode(String email, String code, long now) {
        Object[] sent = codes.get(email.toLowerCase());
        if (sent == null || code == null || !sent[0].equals(code.trim()) || now > (Long) sent[1]) {
            return false;
        }
        codes.remove(email.toLowerCase());
        return true;
    }
}
