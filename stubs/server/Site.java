/*
 * Part of the back-end stand-in (see StandInServer): the site's endpoints (AppConfig.siteUrl + a path, several
 * told apart by "gt") — accounts and sessions, profiles, people, messages and events, points, gifts, boards.
 * What each answers is what the request classes put and what their callers read.
 * Paths: l (login, sign-up), reg_phone, e (events), s, sie, sg, t, b, fn, ft, ftP, ss, gp, guh, ab, getnn, setnn,
 * gmp, u, report_abuse, gpl, gl, ggr, cdbn, sht, wcmo, grl, captcha, cph, geoc, r (read receipts), kw, cfg, trk,
 * vem, g_r (rgl, rmb, rvp), group (see Groups), wxpay/HI/ORDER (no order), the outside services' paths (see
 * Outside) and
 * sop with gt = stamp, advs, get_contacts, rm_contact, gvl, ud, gmrr, brr, get_free_pts_stat, cntpmt, set_bgp,
 * gmbp, bem, vem, gbd, lkp and glk (photo likes), rate and get_rate (ratings), ush, gsl, gbl and gsbi (shows),
 * and for account requests written
 * later: logout, del_acc ("rea" reason), cpw ("d" old, "k" new password), vis ("on", "hide"), bph, chph, bwb,
 * bwc, ubwb, ubwc (bindings), lkc (link contacts), sal (alias), dpm (prompt answered) and, without a session,
 * fpw, rpw (password reset) and gwb (Weibo id of a hi number); ud also takes "hl" (hide location). Codes: 44 no
 * session, 101 bad signature, 102 unknown user or item, 119 wrong password, 120 not enough points, 98 unlock
 * needed, 193 wrong PIN, 160 already taken (and, to a login, no such user), 195 invalid phone or address,
 * 444 deleted account.
 */
package server;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import server.State.Account;

/** The site endpoints. */
final class Site {

    private static final State S = State.I;
    private static final int PAGE = 20;
    private static final long DAY = 86400000L;
    private static final long EMAIL_BOUND = 1L << 37, EMAIL_VERIFIED = 1L << 38;

    private Site() {
    }

    static Object handle(Req q) {
        if (q.segs.size() == 2 && "sayhi".equals(q.seg(0))) return Rewards.handle(q);
        Object info = InfoPosts.handle(q);
        if (info != null) return info;
        Object outside = Outside.handle(q);
        if (outside != null) return outside;
        Object plugIn = PlugIns.handle(q);
        if (plugIn != null) return plugIn;
        Object moxi = Moxi.handle(q);
        if (moxi != null) return moxi;
        Object dominoes = Dominoes.handle(q);
        if (dominoes != null) return dominoes;
        Object live = Live.handle(q);
        if (live != null) return live;
        // WeChat Pay's order (AppConfig.wxPayUrl + hi/order): none is made, so the app says paying is not available
        if (q.segs.size() == 3 && q.seg(0).equals("wxpay")) return new Json();
        if (q.segs.size() != 1) return Uploads.serve(q);
        String ep = q.seg(0);
        if (ep.equals("vem")) {
            // the e-mail check posted to its own path: the same as sop gt=vem
            ep = "sop";
            q.p.put("gt", "vem");
        }
        if (ep.equals("sop") && q.s("gt").equals("tiktok")) return Outside.tiktokToken(q);
        if (ep.equals("sop") && q.s("gt").matches("fpw|rpw|gwb")) return recovery(q);
        switch (ep) {
            case "l": return login(q);
            case "reg_phone": return register(q);
            case "e": return events(q);
            case "wcmo": return candidates(q);
            case "grl": return relationList(q);
            case "g_r": return board(q);
            case "group": return Groups.handle(q);
            case "vr": return VoiceRooms.handle(q);
            case "captcha": {
                // a code for the device, kept until a request answers it; "img" is its picture (PNG)
                String code = String.valueOf(1000 + (int) (Math.random() * 9000));
                S.pins.put("captcha:" + q.text("d"), code);
                return ok().with("d", code).with("h", code)
                        .with("img", java.util.Base64.getEncoder().encodeToString(Outside.digitsPng(code)));
            }
            case "r": {
                // "f" has read what "t" sent: a receipt event for "t"; without "t", the referral link's page
                Account f = S.accounts.get(q.s("f")), t = S.accounts.get(q.s("t"));
                if (f == null) return err(102);
                if (t != null) t.event(Json.of("e", "r", "f", f.hi));
                return ok().with("h", f.hi).with("n", f.name);
            }
            case "geoc": return Outside.geocode(q);
            case "kw": return ok().with("d", new ArrayList<>(S.keywords));
            case "cfg": return ok().with("d", new java.util.LinkedHashMap<>(S.settings));
            case "trk": {
                // a screen view of the tracking: counted per screen and point
                S.tracks.merge(q.text("sc") + "/" + q.text("pt"), 1, Integer::sum);
                return ok();
            }
            default:
        }
        if (!isEndpoint(ep)) return Uploads.serve(q);
        Account me = S.sessions.get(q.s("s"));
        if (me == null || me.deleted) return err(44);
        me.lastSeen = System.currentTimeMillis();
        Object shows = ep.equals("sop") ? Shows.handle(q, me) : null; if (shows != null) return shows;
        switch (ep) {
            case "s": return message(q, me);
            case "sie": return feedback(q, me);
            case "sg": return sendGift(q, me);
            case "sop": return sop(q, me);
            case "b": return signed(q, me);
            case "t": return typing(q, me);
            case "fn": return nearby(q, me);
            case "ft": return findBuddies(q, me);
            case "ftP": return placeBuddies(q, me);
            case "ss": return ok().with("d", setChatId(q, me));
            case "gp": return profileOf(q, me);
            case "guh": return users(q, me);
            case "ab": return block(q, me);
            case "getnn": return nicknames(me);
            case "setnn": return setNickname(q, me);
            case "gmp": return ok().withAll(me.profile(true, S));
            case "u": return updateLocation(q, me);
            case "report_abuse": return report(q, me);
            case "gpl": return ok().with("d", new ArrayList<>()).with("gt", q.l("gt", 0));
            case "gl": return giftList(q);
            case "ggr": return giftsReceived(q, me);
            case "cdbn": return bonus(me);
            case "sht": return shout(q, me);
            case "cph": return phoneCheck(q, me);
            default: return err(1);
        }
    }

    private static boolean isEndpoint(String ep) {
        switch (ep) {
            case "s": case "sie": case "sg": case "sop": case "b": case "t": case "fn": case "ft": case "ftP":
            case "ss": case "gp": case "guh": case "ab": case "getnn": case "setnn": case "gmp": case "u":
            case "report_abuse": case "gpl": case "gl": case "ggr": case "cdbn": case "sht": case "cph":
                return true;
            default:
                return false;
        }
    }

    static Reply ok() {
        return new Reply().with("r", 0);
    }

    static Reply err(int code) {
        return new Reply().with("r", code);
    }

    /** A reply object; withAll merges another object in. */
    static final class Reply extends Json {
        @Override
        Reply with(String key, Object value) {
            put(key, value);
            return this;
        }

        Reply withAll(Map<String, Object> m) {
            putAll(m);
            return this;
        }
    }

    static String md5(String s) {
        return md5hex(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static String md5hex(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Takes points for what a request asks; false (answer 120) when there are not enough. */
    static boolean spend(Account a, int pts) {
        if (pts <= 0) return true;
        if (a.points < pts) return false;
        a.points -= pts;
        return true;
    }

    /** The event fields that name the sender. */
    static Json from(Account a, String type) {
        return Json.of("e", type, "f", a.hi, "n", a.name, "g", a.gender);
    }

    // ---- accounts and sessions ----

    private static Object login(Req q) {
        Account a = find(q);
        String given = q.has("pwd") ? q.text("pwd") : q.text("d");
        boolean signUp = q.has("n") && q.has("lc");
        if (a == null && signUp) {
            a = S.newAccount();
            a.pwdMd5 = given.matches("[0-9a-f]{32}") ? given : md5(given);
            a.thirdId = q.has("u") ? q.text("u") : null;
            a.weiboId = q.has("wd") ? q.text("wd") : null;
            String h = q.text("h");
            if (h.indexOf('@') > 0) a.email = h;
            if (phone(q.text("k")).length() > 0) a.phone = phone(q.text("k"));
            a.name = q.text("n");
            a.gender = q.i("g", 0);
            a.interest = q.i("ii", 1 - a.gender);
            a.birthday = q.l("bir", -1);
            place(a, q);
        } else if (a == null) {
            // no such user: the client starts a sign-up on 160
            return err(160);
        } else if (!password(a, given) && !(q.has("u") && (q.text("u").equals(a.thirdId) || q.text("u").equals(a.wechatId)))) {
            return err(119);
        }
        if (a.deleted) return err(444);
        return loginReply(a);
    }

    /** Finds the account a login names: hi number, e-mail, phone or a third-party id. */
    private static Account find(Req q) {
        String h = q.text("h");
        for (Account a : S.accounts.values()) {
            if (a.hi.equals(h) || (a.email != null && a.email.equalsIgnoreCase(h))
                    || (a.phone != null && !a.phone.isEmpty() && (a.phone.equals(phone(h)) || a.phone.equals(phone(q.text("k"))) && h.isEmpty()))
                    || q.has("u") && (q.text("u").equals(a.thirdId) || q.text("u").equals(a.wechatId))
                    || (a.weiboId != null && a.weiboId.equals(q.text("wd")))) {
                return a;
            }
        }
        return null;
    }

    static Reply loginReply(Account a) {
        long now = System.currentTimeMillis();
        a.lastSeen = now;
        String base = System.getProperty("sayhi.server", "http://127.0.0.1/");
        String host = base.replaceFirst("^[a-z]+://", "").replaceAll("/+$", "");
        Reply r = ok().with("s", S.newSession(a)).with("h", a.hi).with("n", a.name).with("g", a.gender)
                .with("pts", a.points).with("j", a.j()).with("ut", a.userType).with("ii", a.interest)
                .with("v", a.level).with("type", "n").with("e", host).with("l", String.valueOf(a.ackSeq))
                .with("ls", now).with("ts", now).with("vn", 0).with("sm", a.fields.getOrDefault("cid", ""))
                .with("ed", Req.WRAPPED_KEY).with("k", "standin:" + a.hi);
        if (a.avatar != null) r.put("img", a.avatar);
        a.location(r);
        return r;
    }

    private static Object register(Req q) {
        String phone = phone(q.text("d"));
        if (!q.has("n")) {
            // the PIN step ("d" the number, "c" its country): the stand-in sends no text message; it keeps the
            // code it would send as the number's PIN (tests read it from this state)
            S.pins.put(phone, String.valueOf(1000 + (int) (Math.random() * 9000)));
            return ok();
        }
        String pin = S.pins.get(phone);
        if (pin == null || !pin.equals(q.text("response"))) return err(193);
        for (Account x : S.accounts.values()) {
            if (phone.equals(x.phone) && !x.deleted) return err(160);
        }
        S.pins.remove(phone);
        Account a = S.newAccount();
        a.phone = phone;
        a.flags |= State.PHONE_BOUND;
        a.name = q.text("n");
        a.gender = q.i("g", 0);
        a.interest = q.i("ii", 1 - a.gender);
        a.pwdMd5 = q.text("pwd");
        a.birthday = q.l("bir", -1);
        place(a, q);
        return ok().with("h", a.hi).with("pts", a.points).with("ii", a.interest).with("j", a.j())
                .with("ut", a.userType).with("g", a.gender);
    }

    /** A phone number by its digits (the client writes some with a raw "+", which form decoding turns to a space). */
    static String phone(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    /** Stores the location a request carries: "lc" as lng,lat and the place names c, a, i. */
    static void place(Account a, Req q) {
        double[] ll = q.lngLat("lc");
        if (ll == null) ll = q.lngLat("gt");
        if (ll != null && !(Math.abs(ll[0] + 1) < 0.001 && Math.abs(ll[1] + 1) < 0.001)) {
            a.lng = ll[0];
            a.lat = ll[1];
        }
        if (q.has("c")) a.city = q.text("c");
        if (q.p.containsKey("a")) a.address = q.text("a");
        if (q.p.containsKey("i")) a.info = q.text("i");
    }

    // ---- messages and events ----

    private static Object message(Req q, Account me) {
        Account to = S.accounts.get(q.s("t"));
        if (to == null && q.s("t").matches("1000[0-9]")) {
            // the support desk's ids: the text is kept as the sender's feedback
            me.fields.put("feedback", q.text("d"));
            return ok().with("ts", System.currentTimeMillis()).with("pts", me.points);
        }
        if (to == null || to.deleted) return err(102);
        Object gate = gate(me, to, q.i("pts", 0) > 0 ? 1 : 0);
        if (gate != null) return gate;
        deliver(me, to, from(me, "n").with("d", q.text("d")).with("m", q.l("m", 0)));
        return ok().with("ts", System.currentTimeMillis()).with("pts", me.points);
    }

    /**
     * What every 1:1 send passes: an account of premium level needs an unlock first (98) unless the sender is
     * VIP; a send that asks to pay takes its points (120 when not enough).
     */
    static Object gate(Account me, Account to, int price) {
        if (to.level >= State.PREMIUM_LEVEL && !me.isVip() && !me.unlocked.contains(to.hi)) return err(98);
        if (!spend(me, price)) return err(120);
        return null;
    }

    /**
     * Queues an event for the receiver. A block ("ab") doesn't stop it: the app keeps its blocked set itself
     * and drops what a blocked sender sends, and it has no request that would lift a block here.
     */
    static void deliver(Account me, Account to, Json ev) {
        // who one writes to is one's contact
        me.contacts.add(to.hi);
        to.event(ev);
    }

    /**
     * VerifyCodeTask (cph): how phone "p" is to be verified — "d" 2, on the device, as the stand-in sends no
     * text messages; 160 when another account has the number.
     */
    private static Object phoneCheck(Req q, Account me) {
        String ph = phone(q.text("p"));
        if (ph.isEmpty()) return err(1);
        for (Account a : S.accounts.values()) {
            if (a != me && !a.deleted && ph.equals(a.phone)) return err(160);
        }
        return ok().with("d", 2);
    }

    private static Object feedback(Req q, Account me) {
        // a note to the support desk: kept as the sender's last feedback
        me.fields.put("feedback", q.text("t"));
        return ok();
    }

    private static Object sendGift(Req q, Account me) {
        Account to = S.accounts.get(q.s("t"));
        if (to == null || to.deleted) return err(102);
        String gift = q.text("d");
        int type = q.i("gt", 0);
        State.Price price = S.gift(gift);
        long now = System.currentTimeMillis();
        if (price != null) {
            if (!spend(me, price.points)) return err(120);
            to.score += price.points;
            to.giftsReceived.add(0, Json.of("h", me.hi, "n", me.name, "g", me.gender, "d", gift, "gt", type,
                    "ts", now));
            deliver(me, to, from(me, "ng").with("d", gift).with("gt", type).with("j", to.score));
        } else {
            // a rating: the rater gives the points it names
            if (!spend(me, type)) return err(120);
            to.points += Math.max(type, 0);
            deliver(me, to, from(me, "n").with("d", "g://" + type + gift).with("m", q.l("m", 0)));
            // the receiver's balance moved: a system event with the points added
            to.event(Json.of("e", "esm", "gt", 3, "d", Math.max(type, 0)));
        }
        return ok().with("ts", now).with("pts", me.points);
    }

    private static Object typing(Req q, Account me) {
        Account to = S.accounts.get(q.s("t"));
        if (to == null) return err(102);
        Json ev = from(me, "t");
        if (q.p.containsKey("d")) ev.put("d", q.s("d"));
        deliver(me, to, ev);
        return ok();
    }

    /** ListFetchRequest: the events after the cursor "l"; the sender of each delivered message gets a receipt. */
    private static Object events(Req q) {
        Account me = S.sessions.get(q.s("s"));
        if (me == null || me.deleted) return err(44);
        me.lastSeen = System.currentTimeMillis();
        long cursor = q.l("l", -1);
        if (cursor < 0) cursor = me.ackSeq;
        me.ackSeq = Math.max(me.ackSeq, cursor);
        List<Json> out = new ArrayList<>();
        List<String> senders = new ArrayList<>();
        long last = cursor;
        for (Json e : me.events) {
            long seq = (Long) e.get("q");
            if (seq <= cursor) continue;
            out.add(e);
            last = seq;
            String type = (String) e.get("e");
            Object f = e.get("f");
            if (f != null && type.startsWith("n") && !senders.contains(f)) senders.add((String) f);
        }
        me.events.removeIf(e -> (Long) e.get("q") <= me.ackSeq);
        for (String h : senders) {
            Account s = S.accounts.get(h);
            if (s != null) s.event(Json.of("e", "r", "f", me.hi));
        }
        return ok().with("d", out).with("l", String.valueOf(last)).with("ts", System.currentTimeMillis());
    }

    private static Object shout(Req q, Account me) {
        // a shout reaches the people of the sender's city (at most a page of them)
        int n = 0;
        for (Account a : S.accounts.values()) {
            if (a == me || a.deleted || !a.city.equals(me.city) || n >= 50) continue;
            deliver(me, a, from(me, "n").with("d", q.text("d")).with("m", q.l("m", 0)));
            n++;
        }
        // with the sender's points, as the app shows how many the shout reached only then
        return ok().with("ts", System.currentTimeMillis()).with("d", n).with("pts", me.points);
    }

    // ---- the "sop" actions ----

    private static Object sop(Req q, Account me) {
        switch (q.s("gt")) {
            case "stamp": {
                Account to = S.accounts.get(q.s("t"));
                if (to == null) return err(102);
                Object gate = gate(me, to, q.i("pts", 0) > 0 ? 1 : 0);
                if (gate != null) return gate;
                String stamp = q.text("d").replace("_STAMP_SALT_PLACEHOLDER", "");
                deliver(me, to, from(me, "n").with("d", "W://" + stamp).with("m", q.l("m", 0)));
                return ok().with("ts", System.currentTimeMillis()).with("pts", me.points);
            }
            case "gbd":
                // what the account is bound to: "d" 1 the email, else the phone (+ and digits, as the finder formats it)
                String bound = q.i("d", 1) == 1 ? me.email : me.phone == null ? null : "+" + me.phone;
                return ok().with("d", bound == null ? "" : bound);
            case "lkp": return likePhoto(q, me);
            case "glk": return photoLikes(q, me);
            case "rate":
                // the app's ratings: the rater's stars, title and text, newest first
                RATINGS.add(0, Json.of("c", q.i("c", 0), "t", q.text("t"), "d", q.text("k"), "h", me.hi,
                        "n", me.name, "ts", System.currentTimeMillis()));
                return ok();
            case "get_rate": return ok().with("d", new ArrayList<>(RATINGS));
            case "advs": return advancedSearch(q, me);
            case "get_contacts": {
                // with "d" = 1 the buddies themselves, else their ids, which the app loads by "guh" where it lacks them
                boolean details = q.i("d", 0) == 1;
                List<Object> l = new ArrayList<>();
                for (String h : me.contacts) {
                    Account a = S.accounts.get(h);
                    if (a != null && !a.deleted) l.add(details ? a.buddy() : a.hi);
                }
                // the account's flags come back with the list, as with the login reply
                return ok().with("d", l).with("j", me.j());
            }
            case "rm_contact":
                me.contacts.remove(q.s("d"));
                return ok();
            case "gvl": {
                List<Map.Entry<String, Long>> v = new ArrayList<>(me.visitors.entrySet());
                v.sort((x, y) -> Long.compare(y.getValue(), x.getValue()));
                List<Json> l = new ArrayList<>();
                for (Map.Entry<String, Long> e : page(v, q.i("of", 0))) {
                    Account a = S.accounts.get(e.getKey());
                    if (a != null) l.add(a.buddy().with("ts", e.getValue()));
                }
                return ok().with("d", l);
            }
            case "ud": return setOptions(q, me);
            case "gmrr": {
                List<Account> city = ranked(me.city);
                return ok().with("d", city.indexOf(me) + 1).with("pts", State.RAISE_PRICE);
            }
            case "brr":
                if (!spend(me, State.RAISE_PRICE)) return err(120);
                me.lastSeen = System.currentTimeMillis() + 1;
                return ok().with("pts", me.points);
            case "get_free_pts_stat":
                return ok().with("img", me.avatar != null ? 1 : 0).with("d", me.bonusDay == today() ? 1 : 0)
                        .with("k", me.email != null ? 1 : 0).with("u", me.photos.size());
            case "cntpmt": {
                // promoted links: how many accounts carry the filter text in their status
                String f = q.text("k").length() > 0 ? q.text("k") : q.text("f");
                int n = 0;
                for (Account a : S.accounts.values()) {
                    if (f.length() > 0 && a.status.contains(f)) n++;
                }
                return ok().with("d", n);
            }
            case "set_bgp":
                me.background = q.text("k").length() > 0 ? q.text("k") : null;
                return ok();
            case "bem": {
                String em = q.text("em");
                if (em.indexOf('@') < 1) return err(1);
                for (Account a : S.accounts.values()) {
                    if (a != me && em.equalsIgnoreCase(a.email)) return err(160);
                }
                me.email = em;
                me.fields.remove("emv");
                // the account flags: e-mail bound (bit 37), not yet verified (bit 38)
                me.userType = (me.userType | EMAIL_BOUND) & ~EMAIL_VERIFIED;
                return ok().with("ut", me.userType);
            }
            case "vem":
                if (me.email == null || !me.email.equalsIgnoreCase(q.text("em"))) return err(1);
                me.fields.put("emv", q.text("d"));
                me.userType |= EMAIL_BOUND | EMAIL_VERIFIED;
                return ok().with("ut", me.userType);
            case "logout":
                S.sessions.remove(q.s("s"));
                return ok();
            case "del_acc":
                // with "rea" the account is gone; without it (a cancel) nothing changes
                if (!q.has("rea")) return ok();
                me.deleted = true;
                S.sessions.values().removeIf(x -> x == me);
                return ok();
            case "cpw":
                if (!password(me, q.text("d")) || q.text("k").isEmpty()) return err(119);
                me.pwdMd5 = q.text("k").matches("[0-9a-f]{32}") ? q.text("k") : md5(q.text("k"));
                return ok();
            case "vis":
                // visibility: "on" 0 shows the account offline (bit 45), "hide" 1 hides it from nearby (bit 46)
                me.privacy = (me.privacy & ~(3L << 45)) | ((q.l("on", 1) == 0 ? 1L : 0L) << 45)
                        | ((q.l("hide", 0) == 1 ? 1L : 0L) << 46);
                return ok().with("d", me.privacy);
            case "gmbp":
                return ok().with("d", me.points).with("k", me.score);
            case "ush": {
                // UploadShowRequest: a new show of mine, listed first, at its price "lk" and open "o" as sent;
                // its uploaded video "v" is served where players fetch it (the preview and the "_full" path
                // alike) and its thumbnail "th" where the show lists do; the reply is the show
                String k = me.hi + "_" + System.nanoTime();
                byte[] clip = S.files.get(q.s("v")), pic = S.files.get(q.s("th"));
                if (clip != null) {
                    S.files.put("video/" + k + ".mp4", clip);
                    S.files.put("video/" + k + Shows.FULL + ".mp4", clip);
                }
                if (pic != null) S.files.put("thumb/" + k, pic);
                Json show = Json.of("k", k, "h", me.hi, "st", 0,
                        "tc", 0, "ts", System.currentTimeMillis(), "w", q.i("w", 0), "hg", q.i("hg", 0),
                        "p", q.i("lk", 0), "o", q.i("o", 1));
                SHOWS.computeIfAbsent(me.hi, h -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(0, show);
                return ok().withAll(show);
            }
            case "gsl": {
                // ShowListRequest: a page of the shows of "t", mine without it
                if (q.has("t") && !S.accounts.containsKey(q.s("t"))) return err(102);
                List<Json> shows = SHOWS.get(q.has("t") ? q.s("t") : me.hi);
                return ok().with("d", shows == null ? new ArrayList<>() : new ArrayList<>(page(shows, q.i("of", 0))));
            }
            case "gbl":
                // BoughtListRequest: nothing sells shows here, so no account has bought one
                return ok().with("d", new ArrayList<>());
            case "gsbi": {
                // ShowsByIdRequest: the shows of the keys "d" that exist
                List<String> keys = java.util.Arrays.asList(q.text("d").split(","));
                List<Json> l = new ArrayList<>();
                for (List<Json> shows : SHOWS.values()) {
                    for (Json show : shows) if (keys.contains(show.get("k"))) l.add(show);
                }
                return ok().with("d", l);
            }
            case "bph": return bindPhone(q, me);
            case "chph": {
                // ChangePhoneRequest: "o" must be the bound phone; "p" the new one, 160 when another has it
                String ph = phone(q.text("p"));
                if (me.phone == null || !me.phone.equals(phone(q.text("o")))) return err(119);
                if (ph.isEmpty()) return err(195);
                if (owner(ph, me) != null) return err(160);
                me.phone = ph;
                me.flags |= State.PHONE_BOUND;
                return ok().with("j", me.j());
            }
            case "bwb": case "bwc": return bindSocial(q, me, q.s("gt").equals("bwb"));
            case "ubwb":
                me.weiboId = null;
                me.privacy &= ~State.WEIBO_BOUND;
                return ok().with("nn", me.privacy);
            case "ubwc":
                me.wechatId = null;
                me.privacy &= ~State.WECHAT_BOUND;
                return ok().with("nn", me.privacy);
            case "lkc": {
                // LinkContactRequest: the ids become contacts; the sync key (bits 45-48 of "j") steps on by one
                for (String h : q.s("d").split(",")) {
                    Account a = S.accounts.get(h.trim());
                    if (a != null && a != me && !a.deleted) me.contacts.add(a.hi);
                }
                me.flags = (me.flags & ~(0xFL << 45)) | (((me.flags >> 45) + 1 & 0xF) << 45);
                return ok().with("j", me.j());
            }
            case "sal": {
                // SetAliasRequest: the alias "n" I give buddy "h" (the nicknames getnn answers); empty removes it
                String h = q.s("h");
                if (!S.accounts.containsKey(h)) return err(102);
                if (q.has("n")) me.nicknames.put(h, q.text("n"));
                else me.nicknames.remove(h);
                return ok();
            }
            case "dpm":
                // PromptRequest: the prompt "lk" answered, confirmed ("c" 1) or dismissed, with its box "b"
                if (!q.has("lk")) return err(1);
                me.prompts.put(q.text("lk"), q.s("c").equals("1") ? "1" : "0");
                if (q.has("b")) me.prompts.put(q.text("lk") + "#b", q.text("b"));
                return ok();
            default:
                return err(1);
        }
    }

    /** The live account other than "me" that has phone "ph"; null when none. */
    private static Account owner(String ph, Account me) {
        for (Account a : S.accounts.values()) {
            if (a != me && !a.deleted && ph.equals(a.phone)) return a;
        }
        return null;
    }

    /**
     * BindPhoneRequest (bph): "a" the full number, "p" the code the device verified ("" when already verified;
     * else the PIN that the send-code step stored), the password in "d" or "lan" for an account without one.
     * The short form (no "d": BindPhoneActivity's send-code button) is the send-code step: it keeps a PIN for
     * the number, as the sign-up's PIN step does (no text message is sent), and binds nothing.
     */
    private static Object bindPhone(Req q, Account me) {
        String ph = phone(q.text("a"));
        if (ph.length() < 5) return err(195);
        if (!q.p.containsKey("d")) {
            S.pins.put(ph, String.valueOf(1000 + (int) (Math.random() * 9000)));
            return ok();
        }
        String pin = S.pins.get(ph);
        if (q.has("p") && !q.text("p").equals(pin)) return err(193);
        if (owner(ph, me) != null) return err(160);
        S.pins.remove(ph);
        String pwd = q.has("d") ? q.text("d") : q.text("lan");
        if (me.pwdMd5.isEmpty() && pwd.length() > 3) me.pwdMd5 = pwd.matches("[0-9a-f]{32}") ? pwd : md5(pwd);
        me.phone = ph;
        me.flags |= State.PHONE_BOUND;
        return ok().with("j", me.j());
    }

    /** BindWeiboRequest / BindWechatRequest: id "k" (160 when another account has it); a first bind adds points. */
    private static Object bindSocial(Req q, Account me, boolean weibo) {
        String id = q.text("k");
        if (id.isEmpty()) return err(1);
        for (Account a : S.accounts.values()) {
            if (a != me && !a.deleted && id.equals(weibo ? a.weiboId : a.wechatId)) return err(160);
        }
        if (weibo) {
            me.weiboId = id;
            me.privacy |= State.WEIBO_BOUND;
            if (q.has("lk")) me.fields.put("wlk", q.text("lk"));
        } else {
            me.wechatId = id;
            me.privacy |= State.WECHAT_BOUND;
        }
        // the bonus once per kind of binding
        int bonus = me.prompts.put(weibo ? "bonus:bwb" : "bonus:bwc", "1") == null ? State.BIND_BONUS : 0;
        me.points += bonus;
        return ok().with("d", bonus).with("pts", me.points).with("nn", me.privacy);
    }

    /**
     * The sop actions that need no session: fpw (ForgetPasswordRequest) keeps a reset code for the account "a"
     * (e-mail or phone; 195 when none has it) — the stand-in sends no mail or text message; rpw
     * (ChangePasswordRequest) sets password "k" for account "a" when the request comes from that account's
     * session or "c" is the reset code; gwb (GetWeiboRequest) answers the Weibo id bound to hi number "k".
     */
    private static Object recovery(Req q) {
        String gt = q.s("gt");
        if (gt.equals("gwb")) {
            Account a = S.accounts.get(q.s("k"));
            return a == null || a.deleted ? err(102) : ok().with("d", a.weiboId == null ? "" : a.weiboId);
        }
        String who = q.text("a");
        Account a = null;
        for (Account x : S.accounts.values()) {
            if (!x.deleted && (who.equalsIgnoreCase(x.email) || phone(who).length() > 0 && phone(who).equals(x.phone))) a = x;
        }
        if (a == null) return err(gt.equals("fpw") ? 195 : 102);
        if (gt.equals("fpw")) {
            S.pins.put("reset:" + a.hi, String.valueOf(100000 + (int) (Math.random() * 900000)));
            return ok();
        }
        // the request carries no session: the account must be signed in (the client checked the old password) or
        // "c" must be the reset code
        boolean signedIn = a.session != null && S.sessions.get(a.session) == a;
        if (!signedIn && !(q.has("c") && q.text("c").equals(S.pins.get("reset:" + a.hi)))) return err(44);
        if (q.text("k").isEmpty()) return err(119);
        S.pins.remove("reset:" + a.hi);
        a.pwdMd5 = q.text("k").matches("[0-9a-f]{32}") ? q.text("k") : md5(q.text("k"));
        return ok();
    }

    /** Photo likes: a photo's name and the accounts that like it; the app's ratings. */
    private static final Map<String, java.util.Set<String>> LIKES = new java.util.concurrent.ConcurrentHashMap<>();
    private static final List<Json> RATINGS = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The shows of each account (by hi number), newest first. */
    static final Map<String, List<Json>> SHOWS = new java.util.concurrent.ConcurrentHashMap<>();

    /** A photo name as the likes keep it: without the "hi-icon_" prefix. */
    private static String photoKey(String k) {
        return k.replace("hi-icon_", "");
    }

    private static Account photoOwner(String key) {
        for (Account a : S.accounts.values()) {
            if (a.photos.contains(key) || key.equals(a.avatar) || key.equals(a.hi)) return a;
        }
        return null;
    }

    /** PhotoViewActivity's like ("d" 1 takes it back); "d" 1 in the reply: the owner likes a photo of mine (a match). */
    private static Object likePhoto(Req q, Account me) {
        String key = photoKey(q.text("k"));
        Account owner = photoOwner(key);
        if (owner == null) return err(102);
        java.util.Set<String> who = LIKES.computeIfAbsent(key, x -> java.util.concurrent.ConcurrentHashMap.newKeySet());
        if (q.i("d", 0) == 1) {
            who.remove(me.hi);
            return ok();
        }
        who.add(me.hi);
        boolean match = false;
        for (Map.Entry<String, java.util.Set<String>> e : LIKES.entrySet()) {
            if (e.getValue().contains(owner.hi) && me == photoOwner(e.getKey())) match = true;
        }
        return ok().with("d", match ? 1 : 0);
    }

    /** The like counts of one account's photos ("d") and those of them I like ("z"). */
    private static Object photoLikes(Req q, Account me) {
        Account owner = S.accounts.get(q.s("t"));
        if (owner == null) return err(102);
        Json counts = new Json();
        List<String> mine = new ArrayList<>();
        for (Map.Entry<String, java.util.Set<String>> e : LIKES.entrySet()) {
            if (photoOwner(e.getKey()) != owner) continue;
            counts.put(e.getKey(), e.getValue().size());
            if (e.getValue().contains(me.hi)) mine.add(e.getKey());
        }
        return ok().with("d", counts).with("z", mine);
    }

    private static Object setOptions(Req q, Account me) {
        for (Map.Entry<String, String> e : q.p.entrySet()) {
            String k = e.getKey(), v = e.getValue();
            switch (k) {
                case "gt": case "h": case "s": case "ed": case "vts": case "lc": case "plk": case "pts": case "p":
                case "img": case "ut": case "j": case "v":
                    break;
                case "n": me.name = v; break;
                case "sm": me.status = v; break;
                case "g": me.gender = parse(v, me.gender); break;
                case "ii": me.interest = parse(v, me.interest); break;
                case "bir":
                    try {
                        me.birthday = Long.parseLong(v);
                    } catch (Exception ignore) {
                    }
                    break;
                case "em": me.email = v; break;
                case "hl":
                    // ApplyFlagRequest: 1 hides my location from others
                    me.privacy = parse(v, 0) == 1 ? me.privacy | State.HIDE_LOCATION : me.privacy & ~State.HIDE_LOCATION;
                    break;
                case "recv":
                    me.privacy = (me.privacy & ~(0x3ffL << 35)) | ((parse(v, 0) & 0x3ffL) << 35);
                    break;
                default: me.fields.put(k, v);
            }
        }
        return ok().with("d", me.privacy);
    }

    /** Whether a password (MD5 as the client sends it, or plain) is the account's. */
    static boolean password(Account a, String given) {
        return !given.isEmpty() && (a.pwdMd5.equals(given) || a.pwdMd5.equals(md5(given)));
    }

    private static int parse(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** SignedRequest: "u" must be MD5(session + "#1"); type 0 unlocks chatting with "t" for points. */
    private static Object signed(Req q, Account me) {
        if (!md5(q.s("s") + "#1").equals(q.s("u"))) return err(101);
        int type = q.i("d", -1);
        if (type == 3 || type == 4) {
            // a product key: a purchase, which only billing grants
            return err(121);
        }
        if (type == 0) {
            Account to = S.accounts.get(q.s("t"));
            if (to == null) return err(102);
            if (!me.unlocked.contains(to.hi)) {
                if (!spend(me, State.UNLOCK_PRICE)) return err(120);
                me.unlocked.add(to.hi);
            }
        }
        return ok().with("pts", me.points);
    }

    private static Object block(Req q, Account me) {
        String h = q.s("d");
        if (!S.accounts.containsKey(h)) return err(102);
        me.blocked.add(h);
        me.contacts.remove(h);
        return ok();
    }

    private static Object report(Req q, Account me) {
        Account a = S.accounts.get(q.s("t"));
        if (a == null) return err(102);
        a.fields.put("reports", String.valueOf(parse(a.fields.getOrDefault("reports", "0"), 0) + 1));
        return ok();
    }

    private static Object nicknames(Account me) {
        List<Json> l = new ArrayList<>();
        for (Map.Entry<String, String> e : me.nicknames.entrySet()) l.add(Json.of("t", e.getKey(), "n", e.getValue()));
        return ok().with("d", l);
    }

    private static Object setNickname(Req q, Account me) {
        String t = q.text("t");
        if (q.has("d")) me.nicknames.put(t, q.text("d"));
        else me.nicknames.remove(t);
        return ok();
    }

    private static String setChatId(Req q, Account me) {
        me.fields.put("cid", q.text("d"));
        return q.text("d");
    }

    private static Object updateLocation(Req q, Account me) {
        place(me, q);
        return ok().with("ts", System.currentTimeMillis());
    }

    // ---- profiles and people ----

    /** GetPlacesRequest (gp): another user's profile; asking to be charged takes "k" points (or the default). */
    private static Object profileOf(Req q, Account me) {
        Account a = S.accounts.get(q.s("d"));
        if (a == null || a.deleted) return err(102);
        if ("true".equals(q.s("pts")) && a != me) {
            int price = q.i("k", 0) > 0 ? q.i("k", 0) : State.PROFILE_PRICE;
            if (!spend(me, price)) return err(120);
        }
        if (a != me) a.visitors.put(me.hi, System.currentTimeMillis());
        return ok().withAll(a.profile(a == me, S)).with("r", 0);
    }

    private static Object users(Req q, Account me) {
        List<Json> l = new ArrayList<>();
        for (String h : q.s("d").split(",")) {
            Account a = S.accounts.get(h.trim());
            if (a != null && !a.deleted) l.add(a.buddy());
        }
        return ok().with("d", l);
    }

    /** The accounts others may see: not deleted, not me, not blocking me or blocked by me. */
    static List<Account> visible(Account me) {
        List<Account> l = new ArrayList<>();
        for (Account a : S.accounts.values()) {
            if (a == me || a.deleted || me.blocked.contains(a.hi) || a.blocked.contains(me.hi)) continue;
            if ((a.privacy >> 46 & 1) == 1) continue; // hidden from nearby
            l.add(a);
        }
        return l;
    }

    static boolean genderOk(int wanted, Account a) {
        return wanted != 0 && wanted != 1 || a.gender == wanted;
    }

    static double dist(double lng1, double lat1, Account a) {
        return Math.hypot(lng1 - a.lng, lat1 - a.lat);
    }

    static <T> List<T> page(List<T> all, int offset) {
        int from = Math.max(0, Math.min(offset, all.size()));
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }

    /** NearbyRequest (fn): within "dmax" degrees of "lc", nearest first, paged by count; without "lc", by last seen. */
    private static Object nearby(Req q, Account me) {
        double[] ll = q.lngLat("lc");
        if (ll != null) {
            me.lng = ll[0];
            me.lat = ll[1];
        }
        double dmax = q.d("dmax", -1);
        long of = q.l("of", 0);
        List<Account> l = new ArrayList<>();
        for (Account a : visible(me)) {
            if (!a.hasLocation() || a.locationHidden() || !genderOk(q.i("ii", -1), a)) continue;
            if (ll != null && dmax > 0 && dist(ll[0], ll[1], a) > dmax) continue;
            if (ll == null && of > 0 && a.lastSeen >= of) continue;
            l.add(a);
        }
        if (ll != null) {
            l.sort(Comparator.comparingDouble(a -> dist(ll[0], ll[1], a)));
        } else {
            l.sort((x, y) -> Long.compare(y.lastSeen, x.lastSeen));
        }
        List<Json> out = new ArrayList<>();
        for (Account a : page(l, ll != null ? (int) of : 0)) out.add(a.buddy());
        return ok().with("d", out);
    }

    /** NearbyBuddyRequest / FindBuddyRequest (ft): people of the country "c", last seen first, older than "ts". */
    private static Object findBuddies(Req q, Account me) {
        long ts = q.l("ts", 0);
        int of = q.i("of", 0);
        String c = q.text("c");
        List<Account> l = new ArrayList<>();
        for (Account a : visible(me)) {
            if (c.length() > 0 && !c.equals(a.city) || !genderOk(q.i("ii", -1), a)) continue;
            if (ts > 0 && a.lastSeen >= ts) continue;
            l.add(a);
        }
        l.sort((x, y) -> Long.compare(y.lastSeen, x.lastSeen));
        List<Json> out = new ArrayList<>();
        for (Account a : page(l, of)) out.add(a.buddy().with("pt", a.lastSeen));
        return ok().with("d", out).with("of", of + out.size() < l.size() ? of + out.size() : 0);
    }

    /** LocationRequest (ftP): people at the same place names. */
    private static Object placeBuddies(Req q, Account me) {
        List<Json> out = new ArrayList<>();
        for (Account a : visible(me)) {
            if (q.has("c") && !q.text("c").equals(a.city)) continue;
            if (q.has("a") && !q.text("a").equals(a.address)) continue;
            out.add(a.buddy());
            if (out.size() >= PAGE) break;
        }
        return ok().with("d", out);
    }

    /** AdvertiseSearchRequest (advs): by country, gender, age bounds, text and the custom fields. */
    private static Object advancedSearch(Req q, Account me) {
        List<Account> l = new ArrayList<>();
        String c = q.text("c"), what = q.text("i").toLowerCase();
        long born1 = q.l("f", 0), born2 = q.l("t", 0);
        for (Account a : visible(me)) {
            // "c" is the searcher's position (lat,lng) as the app sends it, else a country
            if (c.length() > 0 && !c.contains(",") && !c.equals(a.city) && !c.equals(a.fields.get("cy"))) continue;
            if (!genderOk(q.i("g", -1), a)) continue;
            if ((born1 > 0 || born2 > 0) && a.birthday == -1) continue;
            if (born1 > 0 && a.birthday > born1 || born2 > 0 && a.birthday < born2 - 365 * DAY) continue;
            if (what.length() > 0 && !(a.name + " " + a.status + " " + a.fields.values()).toLowerCase().contains(what)) {
                continue;
            }
            boolean match = true;
            for (Map.Entry<String, String> e : q.p.entrySet()) {
                String k = e.getKey();
                if (a.fields.containsKey(k) && !e.getValue().equals(a.fields.get(k))) match = false;
            }
            if (match) l.add(a);
        }
        l.sort((x, y) -> Long.compare(y.lastSeen, x.lastSeen));
        List<Json> out = new ArrayList<>();
        for (Account a : page(l, (int) Math.abs(q.l("of", 0)))) out.add(a.buddy().with("ts", a.lastSeen));
        return ok().with("d", out).with("pts", me.points).with("du", 0);
    }

    /** GetCandidatesRequest (wcmo): people of the country "c" of the other gender than "g", paged. */
    private static Object candidates(Req q) {
        Account me = S.accounts.get(q.s("h"));
        List<Json> out = new ArrayList<>();
        List<Account> l = new ArrayList<>();
        for (Account a : me != null ? visible(me) : new ArrayList<>(S.accounts.values())) {
            if (a.deleted || !a.city.equals(q.text("c")) || a.gender == q.i("g", -1)) continue;
            l.add(a);
        }
        l.sort((x, y) -> Long.compare(y.lastSeen, x.lastSeen));
        for (Account a : page(l, q.i("of", 0))) out.add(a.buddy());
        return ok().with("d", out);
    }

    /** GetRelationListRequest (grl): the country's ranking of one gender ("g"), highest score first. */
    private static Object relationList(Req q) {
        List<Account> l = new ArrayList<>();
        for (Account a : S.accounts.values()) {
            if (!a.deleted && a.city.equals(q.text("c")) && a.gender == q.i("g", 0)) l.add(a);
        }
        l.sort((x, y) -> Long.compare(y.score, x.score));
        List<Json> out = new ArrayList<>();
        for (Account a : page(l, q.i("of", 0))) out.add(a.buddy());
        return ok().with("d", out);
    }

    /** The people of a city, last seen (or rank raised) first. */
    static List<Account> ranked(String city) {
        List<Account> l = new ArrayList<>();
        for (Account a : S.accounts.values()) {
            if (!a.deleted && a.city.equals(city)) l.add(a);
        }
        l.sort((x, y) -> Long.compare(y.lastSeen, x.lastSeen));
        return l;
    }

    // ---- points, gifts, boards ----

    static long today() {
        return System.currentTimeMillis() / DAY;
    }

    /** The point prizes of the lucky wheel's slices (LuckyRotateTestActivity.setupWheel); its VIP slices are never drawn. */
    private static final int[] WHEEL = {10, 20, 20, 10, 20, 50, 100};

    /**
     * BonusRequest (cdbn): the day's bonus, a prize drawn from the wheel ("d", with the points "pts"); once taken,
     * code 1 without points. "ts": the seconds until the next day's bonus (the wheel's wait).
     */
    private static Object bonus(Account me) {
        long wait = ((today() + 1) * DAY - System.currentTimeMillis()) / 1000L;
        if (me.bonusDay == today()) return err(1).with("ts", wait);
        int bonus = WHEEL[(int) (Math.random() * WHEEL.length)];
        me.bonusDay = today();
        me.points += bonus;
        return ok().with("d", bonus).with("pts", me.points).with("ts", wait);
    }

    private static Object giftList(Req q) {
        List<String> l = S.giftCatalog.get(q.text("d"));
        return ok().with("d", l == null ? new ArrayList<>() : l);
    }

    private static Object giftsReceived(Req q, Account me) {
        return ok().with("d", new ArrayList<>(page(me.giftsReceived, q.i("of", 0))));
    }

    /** g_r: the leaderboard of a category (rgl), buying a place on it (rmb) and one's own entry (rvp). */
    private static Object board(Req q) {
        Account me = S.sessions.get(q.s("s"));
        Map<String, Long> b = S.boards.computeIfAbsent(q.text("c"), k -> new java.util.HashMap<>());
        switch (q.s("gt")) {
            case "rmb": {
                if (me == null) return err(44);
                int pts = q.i("pts", 0);
                if (pts <= 0) return err(1);
                if (!spend(me, pts)) return err(120);
                b.merge(me.hi, (long) pts, Long::sum);
                S.boardTimes.computeIfAbsent(q.text("c"), k -> new java.util.HashMap<>())
                        .putIfAbsent(me.hi, System.currentTimeMillis());
                return boardList(q.text("c"), b, 0).with("pts", me.points);
            }
            case "rvp": {
                if (me == null) return err(44);
                return ok().with("h", me.hi).with("n", me.name).with("g", String.valueOf(me.gender))
                        .with("ls", String.valueOf(me.lastSeen)).with("pts", String.valueOf(b.getOrDefault(me.hi, 0L)))
                        .with("img", me.avatar == null ? "" : me.avatar);
            }
            case "rgl":
                return boardList(q.text("c"), b, q.i("of", 0)).with("pts", me == null ? -1 : me.points);
            default:
                return err(1);
        }
    }

    /** The board's entries by score; "gt" is when each took its place, which the app reads as such. */
    private static Reply boardList(String c, Map<String, Long> b, int of) {
        List<Map.Entry<String, Long>> l = new ArrayList<>(b.entrySet());
        l.sort((x, y) -> Long.compare(y.getValue(), x.getValue()));
        List<Json> d = new ArrayList<>();
        List<String> gt = new ArrayList<>();
        for (Map.Entry<String, Long> e : page(l, of)) {
            Account a = S.accounts.get(e.getKey());
            if (a == null) continue;
            d.add(a.buddy());
            gt.add(String.valueOf(S.boardTimes.get(c).get(e.getKey())));
        }
        return ok().with("d", d).with("gt", gt);
    }
}
