/*
 * Part of the back-end stand-in (see StandInServer): the call plug-in's path.
 * mxc: the caller (session "s") calls "h" ("t" v video, a audio, q test). The callee gets the invite as a
 * message event whose text is "x://0,<caller>,<t>,<room>" (the video control message the chat service
 * turns into the invite screen; a test call sends none); the answer's "d" is the room both join on the
 * signalling server. 102: no such user; 203: the callee can't be reached (blocked the caller).
 */
package server;

import server.State.Account;

import java.util.concurrent.atomic.AtomicLong;

/** The call plug-in's endpoint. */
final class Moxi {

    private static final State S = State.I;
    private static final AtomicLong ROOMS = new AtomicLong(System.currentTimeMillis() % 100000);

    private Moxi() {
    }

    /** The answer to a call plug-in path, or null when the path is not one of them. */
    static Object handle(Req q) {
        if (q.segs.size() != 1 || !"mxc".equals(q.seg(0))) return null;
        Account me = S.sessions.get(q.s("s"));
        if (me == null || me.deleted) return Site.err(44);
        me.lastSeen = System.currentTimeMillis();
        Account to = S.accounts.get(q.s("h"));
        if (to == null || to.deleted || to == me) return Site.err(102);
        if (to.blocked.contains(me.hi)) return Site.err(203);
        String type = q.s("t");
        String room = "mx" + ROOMS.incrementAndGet();
        if (!"q".equals(type)) {
            Site.deliver(me, to, Site.from(me, "n").with("d", "x://0," + me.hi + "," + type + "," + room)
                    .with("m", System.currentTimeMillis()));
        }
        return Site.ok().with("d", room);
    }
}
