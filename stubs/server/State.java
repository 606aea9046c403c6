/*
 * Part of the back-end stand-in (see StandInServer): everything it knows, in memory — accounts, sessions,
 * events waiting for their receiver, groups, stored files and the gift catalogue.
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The stand-in's in-memory state; callers synchronise on the single instance. */
final class State {

    /** Points a new account starts with. */
    static final int START_POINTS = 100;
    /** Points a chat unlock (SignedRequest type 0) costs. */
    static final int UNLOCK_PRICE = 10;
    /** Points viewing a profile costs when the client asks to be charged without naming an amount. */
    static final int PROFILE_PRICE = 50;
    /** Points raising one's rank (brr) costs. */
    static final int RAISE_PRICE = 30;
    /** Level from which an account counts as premium: messages to it need an unlock. */
    static final int PREMIUM_LEVEL = 5;

    static final long HIDE_LOCATION = 0x2000000000L;
    /** "j" bit 36: a phone is bound; "nn" bits 47 and 48: WeChat and Weibo are bound. */
    static final long PHONE_BOUND = 0x1000000000L, WECHAT_BOUND = 1L << 47, WEIBO_BOUND = 1L << 48;
    /** Points a first WeChat or Weibo bind adds. */
    static final int BIND_BONUS = 20;

    static final State I = new State();

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Account> sessions = new HashMap<>();
    final Map<String, String> pins = new HashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    /** Voice rooms by key ("s_" and the owner's hi number), see VoiceRooms. */
    final Map<String, VoiceRooms.Room> voiceRooms = new LinkedHashMap<>();
    /** Uploaded files by name, served back by GET on any path ending in that name. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The info posts' object store (see InfoPosts): class name to objects by id, as JSON text. */
    final Map<String, Map<String, String>> parseObjects = new HashMap<>();
    /** The old chat rooms by number (see InfoPosts): who is where, and the room's recent events. */
    final Map<String, InfoPosts.Room> chatRooms = new HashMap<>();
    /** The gift catalogue by category: "name:price". */
    final Map<String, List<String>> giftCatalog = new HashMap<>();
    /** Leaderboard entries per category (location title): hi number to score. */
    final Map<String, Map<String, Long>> boards = new HashMap<>();
    /** When each entry took its place on the board (the app shows how long it has been there): category to hi number to time. */
    final Map<String, Map<String, Long>> boardTimes = new HashMap<>();
    /** Words the chat filter holds back (kw), the app settings (cfg) and the tracked screen views (trk). */
    final List<String> keywords = new ArrayList<>();
    final Map<String, String> settings = new LinkedHashMap<>();
    final Map<String, Integer> tracks = new HashMap<>();
    /** When each account last shook (PlugIns' shake). */
    final Map<String, Long> shakes = new HashMap<>();
    /** The flip-to-match queue (Live): who waits, the pairings not yet polled, the match reports. */
    final List<String> alohaQueue = new ArrayList<>();
    final Map<String, Json> alohaPairs = new HashMap<>();
    final List<Json> alohaReports = new ArrayList<>();
    /** Sign-in identities a test's own call gave the outside services: code to {id, name}; token to code. */
    final Map<String, String[]> identities = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    private long nextHi = 20000001L, nextGroup = 1, nextSession = 1;

    private State() {
        giftCatalog.put("common", list("rose:10", "coffee:20", "cake:30"));
        giftCatalog.put("cool", list("sunglasses:50", "guitar:80"));
        giftCatalog.put("flashy", list("diamond:200", "car:500"));
    }

    static List<String> list(String... s) {
        List<String> l = new ArrayList<>();
        for (String x : s) l.add(x);
        return l;
    }

    Account newAccount() {
        Account a = new Account(String.valueOf(nextHi++));
        accounts.put(a.hi, a);
        return a;
    }

    String newSession(Account a) {
        // drop the account's older sessions: one device signed in at a time
        sessions.values().removeIf(x -> x == a);
        String s = "S" + Long.toHexString(System.nanoTime()) + (nextSession++);
        sessions.put(s, a);
        a.session = s;
        return s;
    }

    /** A group's news posts, oldest first. */
    final Map<String, List<Json>> news = new HashMap<>();

    List<Json> newsOf(Group g) {
        return news.computeIfAbsent(g.id, k -> new ArrayList<>());
    }

    Group newGroup(Account owner) {
        // the app keeps group ids as numbers (recents row _id = -gid)
        Group g = new Group(String.valueOf(nextGroup++), owner.hi);
        groups.put(g.id, g);
        return g;
    }

    Price gift(String name) {
        for (Map.Entry<String, List<String>> e : giftCatalog.entrySet()) {
            for (String g : e.getValue()) {
                int c = g.indexOf(':');
                if (g.substring(0, c).equals(name)) return new Price(Integer.parseInt(g.substring(c + 1)));
            }
        }
        return null;
    }

    /** A gift's price. */
    static final class Price {
        final int points;

        Price(int points) {
            this.points = points;
        }
    }

    /** One user of the stand-in. */
    static final class Account {
        final String hi;
        String name = "", email, phone, pwdMd5 = "", thirdId, weiboId, wechatId, session;
        int gender, interest = 1, level = 1, points = START_POINTS, voiceDur;
        long userType, score, lastSeen = System.currentTimeMillis(), created = lastSeen, birthday = -1;
        long bonusDay, privacy, verifiedUntil;
        /** The "j" flags beside the score: PHONE_BOUND and the contact sync key (bits 45-48). */
        long flags;
        double lat = -1, lng = -1;
        String city = "", address = "", info = "", avatar, status = "", voiceKey, background, verifyPhoto;
        boolean deleted;
        /** Profile fields set by the options request (ud), served back as they were put. */
        final Map<String, String> fields = new LinkedHashMap<>();
        final List<String> photos = new ArrayList<>();
        final Set<String> blocked = new HashSet<>(), contacts = new HashSet<>(), unlocked = new HashSet<>();
        final Map<String, String> nicknames = new LinkedHashMap<>();
        final Map<String, Long> visitors = new LinkedHashMap<>();
        /** Prompts the user answered (dpm): link to 1 confirmed, 0 dismissed. */
        final Map<String, String> prompts = new HashMap<>();
        final List<Json> giftsReceived = new ArrayList<>();
        /** Events waiting for this account's next fetch, each with its sequence number "q". */
        final List<Json> events = new ArrayList<>();
        long eventSeq, ackSeq;

        Account(String hi) {
            this.hi = hi;
        }

        boolean hasLocation() {
            return !(Math.abs(lat + 1) < 0.001 && Math.abs(lng + 1) < 0.001) && !(lat == 0 && lng == 0);
        }

        boolean isVip() {
            return (userType & 3) != 0;
        }

        void event(Json e) {
            e.put("q", ++eventSeq);
            if (!e.containsKey("ts")) e.put("ts", System.currentTimeMillis());
            events.add(e);
            // keep the queue bounded: an account that never fetches loses the oldest
            while (events.size() > 500) events.remove(0);
        }

        /** Privacy bit 37 hides the location from others (the clients read it in "j" too). */
        boolean locationHidden() {
            return (privacy & HIDE_LOCATION) != 0;
        }

        /** The "j" word the clients read: the score with the hidden-location bit and the flags. */
        long j() {
            return score | (privacy & HIDE_LOCATION) | flags;
        }

        /** The fields a buddy list item carries (Buddy.fromJson). */
        Json buddy() {
            Json j = Json.of("h", hi, "n", name, "g", gender, "ls", lastSeen, "ut", userType, "v", level,
                    "sm", status, "p", points, "j", j(), "nn", privacy);
            if (avatar != null) j.put("img", avatar);
            if (!locationHidden()) location(j);
            return j;
        }

        void location(Json j) {
            if (!hasLocation()) return;
            j.put("lc", list2(lng, lat));
            if (city.length() > 0) {
                j.put("c", city);
                if (address.length() > 0) j.put("a", address);
                if (info.length() > 0) j.put("i", info);
            }
        }

        /** The whole profile (UserProfile.fromJson and the MyProfile/OthersProfile parsers). */
        Json profile(boolean mine, State st) {
            Json j = new Json();
            j.putAll(fields);
            j.putAll(buddy());
            if (mine) location(j);
            j.put("ii", interest);
            j.put("pts", points);
            if (birthday != -1) j.put("bir", birthday);
            j.put("plk", new ArrayList<>(photos));
            if (voiceKey != null) {
                j.put("k", voiceKey);
                j.put("ot", Json.of("voice", Json.of("k", voiceKey, "du", voiceDur)).toString());
            }
            List<Json> gl = new ArrayList<>();
            for (Group g : st.groups.values()) {
                if (g.members.contains(hi)) gl.add(Json.of("_id", g.id, "n", g.name, "img", g.image));
            }
            j.put("d", gl);
            if (mine) {
                if (email != null) j.put("em", email);
                j.put("et", 0);
            }
            return j;
        }
    }

    static List<Object> list2(Object a, Object b) {
        List<Object> l = new ArrayList<>();
        l.add(a);
        l.add(b);
        return l;
    }

    /** One group. */
    static final class Group {
        final String id, owner;
        String name = "", description = "", image = "", city = "", locInfo = "", locName = "", password, photoKey = "";
        String news = "";
        double lat = -1, lng = -1;
        long flags, created = System.currentTimeMillis(), active = created, newsTime;
        boolean closed;
        final List<String> members = new ArrayList<>(), admins = new ArrayList<>(), pending = new ArrayList<>();
        final List<String> images = new ArrayList<>(), packages = new ArrayList<>();
        /** The group's messages, oldest first (events with "gt", "gid", "h", "d", "ts"). */
        final List<Json> messages = new ArrayList<>();
        final List<Json> reports = new ArrayList<>();

        Group(String id, String owner) {
            this.id = id;
            this.owner = owner;
            members.add(owner);
            admins.add(owner);
        }

        /** The group's basic fields (Group.fromJson), with "des" that the detail reader needs. */
        Json basic() {
            Json j = Json.of("_id", id, "h", owner, "n", name, "st", flags, "ta", active, "tc", created,
                    "c", city, "lc", list2(lng, lat), "li", locInfo, "ln", locName, "des", description,
                    "gnum", members.size(), "img", image, "k", photoKey);
            if (newsTime > 0) j.put("sts", newsTime);
            return j;
        }
    }
}
