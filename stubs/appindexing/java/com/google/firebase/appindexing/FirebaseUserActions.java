/*
 * Stand-in for the app-indexing library (not served here). The real one reports the actions to the
 * search index service; this one only keeps the actions that are under way.
 */
package com.google.firebase.appindexing;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUserActions {

    private static final FirebaseUserActions INSTANCE = new FirebaseUserActions();
    public final List<Action> started = new ArrayList<>();

    public static FirebaseUserActions getInstance() {
        return INSTANCE;
    }

    /**
     * Returns nothing, unlike the library, whose start returns a Task.
     */
    public void start(Action action) {
        started.add(action);
    }

    public void end(Action action) {
        for (int i = 0; i < started.size(); i++) {
            if (started.get(i).url.equals(action.url)) {
                started.remove(i);
                return;
            }
        }
    }
}
