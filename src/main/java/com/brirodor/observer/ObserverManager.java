/*
 * Keeps one process-wide map from a fixed set of screen ids to callback objects, and lets code
 * push any values to one of them or to all of them. register checks the id against the ObserverId
 * constants before storing, so only those six ids can hold an observer, and a second register for
 * the same id replaces the first. The map is created on the first register; until then every
 * lookup or notify returns quietly.
 */
package com.brirodor.observer;

import java.util.HashMap;
import java.util.Map;

public final class ObserverManager {

    private static HashMap<String, ObserverObj> mObs;

    private ObserverManager(){}

    public static void register(ObserverObj ob, String mobId) {
        if (mObs == null) {
            mObs = new HashMap<>();
        }
        // An id outside the ObserverId list throws IllegalArgumentException after the map has
        // already been created. A null id fails earlier inside existed, because a switch on a null
        // String throws NullPointerException.
        if (!existed(mobId)) {
            throw new IllegalArgumentException("The id " + mobId + " must be declared in ObserverId class");
        }
        if (mObs.containsKey(mobId)) {
            mObs.remove(mobId);
        }
        mObs.put(mobId, ob);
    }

    public static void unregister(String mobId) {
        if (mObs == null) {
            return;
        }
        if (mObs.containsKey(mobId)) {
            mObs.remove(mobId);
        }
    }

    /**
     * With reset true the old entry is removed first; plain register already replaces an existing
     * entry, so the stored result is the same.
     */
    public static void register(ObserverObj ob, String mobId, boolean reset) {
        if (reset) {
            unregister(mobId);
        }
        register(ob, mobId);
    }

    public static Object getObj(String mobId) {
        if (mObs == null) {
            return null;
        }
        if (mObs.containsKey(mobId)) {
            return mObs.get(mobId);
        }
        return null;
    }

    public static boolean existed(String mobId) {
        switch (mobId) {
            case ObserverId.ACTIVITY_MAIN:
            case ObserverId.ACTIVITY_HOME:
            case ObserverId.ACTIVITY_UTILITIES:
            case ObserverId.ACTIVITY_SERVICES:
            case ObserverId.ACTIVITY_APPS:
            case ObserverId.ACTIVITY_MORE:
                return true;
            default:
                return false;
        }

    }

    public static void notifyAll(Object... datas) {
        if (mObs == null) {
            return;
        }
        // Visits observers in HashMap order, which has no defined sequence, and passes the same
        // varargs array to each one.
        for (Map.Entry<String, ObserverObj> entry : mObs.entrySet()) {
            entry.getValue().notification(datas);
        }
    }

    public static void notifyOne(String mobId, Object... datas) {
        if (mObs == null) {
            return;
        }
        if (mObs.containsKey(mobId)) {
            mObs.get(mobId).notification(datas);
        }
    }

    public final class ObserverId {
        public static final String ACTIVITY_MAIN = "ACTIVITY_MAIN";
        public static final String ACTIVITY_HOME = "ACTIVITY_HOME";
        public static final String ACTIVITY_UTILITIES = "ACTIVITY_UTILITIES";
        public static final String ACTIVITY_SERVICES = "ACTIVITY_SERVICES";
        public static final String ACTIVITY_APPS = "ACTIVITY_APPS";
        public static final String ACTIVITY_MORE = "ACTIVITY_MORE";

        private ObserverId() {
        }
    }

    public interface ObserverObj {
        void notification(Object... values);
    }
}
