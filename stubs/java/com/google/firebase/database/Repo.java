// Part of the Firebase Realtime Database stand-in (firebase-database is not served here): the in-memory
// tree, push keys, and the listeners, which are told of changes on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Holds the whole database as a local tree of TreeMaps in key order, with no server, network or
 * persistence. Each write compares every live registration's fresh snapshot with the last one it
 * was given, and posts any difference to the main looper. onCancelled is never called from here,
 * because nothing can deny a read.
 */
final class Repo {
    /** Database key order: keys that are 32-bit integers first, by value, then the rest as strings. */
    static final Comparator<String> KEYS = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.equals(y) ? 0 : (x < y ? -1 : 1);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private TreeMap<String, Object> root = new TreeMap<>(KEYS);
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private long lastPushTime = -1;
    private final int[] lastRandom = new int[12];

    static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean single;
        volatile boolean active = true;
        DataSnapshot last;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean single) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.single = single;
        }
    }

    static Integer asInt(String key) {
        if (key.isEmpty() || key.length() > 11 || (key.length() > 1 && (key.charAt(0) == '0' || key.startsWith("-0")))) return null;
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(s);
        }
        return sb.toString();
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static Object copy(Object o) {
        if (!(o instanceof Map)) return o;
        TreeMap<String, Object> m = new TreeMap<>(KEYS);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) m.put((String) e.getKey(), copy(e.getValue()));
        return m;
    }

    synchronized Object copyAt(String path) {
        Object node = root;
        for (String s : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        }
        return copy(node);
    }

    /** Writes every (path, plain value) at once, then tells the listeners whose view changed. */
    synchronized void write(Map<String, Object> plainByPath) {
        for (Map.Entry<String, Object> e : plainByPath.entrySet()) put(e.getKey(), e.getValue());
        for (Registration r : new ArrayList<>(registrations)) {
            DataSnapshot now = r.query.snapshot();
            if (!Objects.equals(now.raw(), r.last.raw())) {
                DataSnapshot old = r.last;
                r.last = now;
                deliver(r, old, now);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void put(String path, Object plain) {
        String[] segs = segments(path);
        if (segs.length == 0) {
            root = plain instanceof Map ? (TreeMap<String, Object>) plain : new TreeMap<>(KEYS);
            return;
        }
        List<TreeMap<String, Object>> chain = new ArrayList<>();
        TreeMap<String, Object> node = root;
        for (int i = 0; i < segs.length - 1; i++) {
            chain.add(node);
            Object next = node.get(segs[i]);
            if (!(next instanceof Map)) {
                if (plain == null) return;
                next = new TreeMap<String, Object>(KEYS);
                node.put(segs[i], next);
            }
            node = (TreeMap<String, Object>) next;
        }
        if (plain == null) node.remove(segs[segs.length - 1]);
        else node.put(segs[segs.length - 1], plain);
        // Empty branches don't exist in the database.
        for (int i = segs.length - 2; i >= 0 && node.isEmpty(); i--) {
            chain.get(i).remove(segs[i]);
            node = chain.get(i);
        }
    }

    /** 20 characters: 8 of time in milliseconds, then 12 random ones, bumped within one millisecond. */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) lastRandom[i] = random.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        }
        for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(key);
    }

    synchronized void add(Registration r) {
        r.last = r.query.snapshot();
        if (!r.single) registrations.add(r);
        deliver(r, null, r.last);
    }

    synchronized void remove(String path, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if ((r.valueListener == listener || r.childListener == listener) && r.query.path.equals(path)) {
                r.active = false;
                it.remove();
            }
        }
    }

    private void deliver(final Registration r, final DataSnapshot old, final DataSnapshot now) {
        main.post(() -> {
            if (!r.active) return;
            if (r.single) r.active = false;
            if (r.valueListener != null) r.valueListener.onDataChange(now);
            else childEvents(r, old, now);
        });
    }

    private static void childEvents(Registration r, DataSnapshot old, DataSnapshot now) {
        Map<String, DataSnapshot> before = new HashMap<>();
        List<String> beforeOrder = new ArrayList<>();
        if (old != null) {
            for (DataSnapshot c : old.getChildren()) {
                before.put(c.getKey(), c);
                beforeOrder.add(c.getKey());
            }
        }
        List<DataSnapshot> after = new ArrayList<>();
        for (DataSnapshot c : now.getChildren()) after.add(c);
        List<String> afterKeys = new ArrayList<>();
        for (DataSnapshot c : after) afterKeys.add(c.getKey());
        for (String k : beforeOrder) {
            if (!afterKeys.contains(k) && r.active) r.childListener.onChildRemoved(before.get(k));
        }
        beforeOrder.retainAll(afterKeys);
        List<String> kept = new ArrayList<>(afterKeys);
        kept.retainAll(before.keySet());
        String prev = null;
        for (DataSnapshot c : after) {
            String k = c.getKey();
            if (!r.active) return;
            DataSnapshot was = before.get(k);
            if (was == null) {
                r.childListener.onChildAdded(c, prev);
            } else if (!Objects.equals(was.raw(), c.raw())) {
                // A child moves only when its own value changed its place among the others.
                int i = kept.indexOf(k), j = beforeOrder.indexOf(k);
                String keptPrev = i > 0 ? kept.get(i - 1) : null, oldPrev = j > 0 ? beforeOrder.get(j - 1) : null;
                if (!Objects.equals(keptPrev, oldPrev)) r.childListener.onChildMoved(c, prev);
                r.childListener.onChildChanged(c, prev);
            }
            prev = k;
        }
    }
}
