package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Firebase realtime database, a remote service that can't be had here: a value
 * kept per path in this process, and every listener on a path told its value when it is added and
 * at each change, on the main thread, as the real one does.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase sInstance = new FirebaseDatabase();
    private final Map<String, Object> mValues = new HashMap<>();
    private final Map<String, List<ValueEventListener>> mListeners = new HashMap<>();

    public static FirebaseDatabase getInstance() {
        return sInstance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized void setValue(String path, Object value) {
        // Only listeners on this exact path string are told, unlike Firebase, where a listener on
        // a path also hears changes below it.
        mValues.put(path, value);
        for (ValueEventListener listener : listeners(path))
            tell(listener, value);
    }

    synchronized void addListener(String path, ValueEventListener listener) {
        listeners(path).add(listener);
        tell(listener, mValues.get(path));
    }

    private List<ValueEventListener> listeners(String path) {
        if (!mListeners.containsKey(path))
            mListeners.put(path, new ArrayList<ValueEventListener>());
        return mListeners.get(path);
    }

    private void tell(final ValueEventListener listener, final Object value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(value));
            }
        });
    }
}
