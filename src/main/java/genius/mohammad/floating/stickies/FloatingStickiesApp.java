/*
 * Holds the app-wide note store: a map from integer id to a JSON note, loaded from shared
 * preferences at startup and written back in full by saveData after each change made through this
 * class. When a Firebase user is signed in, saveData also pushes a reduced copy (id, text, title,
 * time) under that user's uid, and a value listener merges remote copies back, keeping the newer
 * text and title per note and dropping local notes missing remotely. Other methods open, close and
 * position floating note windows through StandOutWindow and enforce a five-note limit for non-pro
 * users. Small flags (tutorial, tips, shortcut, pro, migration) live in the same preferences.
 * getInstance returns null until onCreate has run.
 */
package genius.mohammad.floating.stickies;

import android.animation.Animator;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import wei.mark.standout.StandOutWindow;

public class FloatingStickiesApp extends Application{
    public static final boolean TESTING = false;
    private static FloatingStickiesApp sInstance;
    /**
     * Keyed by each note's "id"; callers of getData receive this same map and its JSON objects, so
     * their changes reach the next save.
     */
    private HashMap<Integer, JSONObject> mData;
    private SharedPreferences mSharedPreferences;
    private boolean mOpenedNotes;
    public float density;
    public float width, height;
    public static final boolean IS_LOGGING_ENABLED = true;
    private DatabaseReference mRef;
    /**
     * Last string this process wrote to Firebase, compared against incoming values so the listener
     * skips its own writes.
     */
    private String mLastFirebaseData = "";
    private boolean mLoggedIn;
    private FirebaseAuth mAuth;
    private boolean mPro;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // The singleton and preferences are set before loadData and loadFirebase, which both
        // depend on them.
        sInstance = this;
        mData = new HashMap<>();
        density = getResources().getDisplayMetrics().density;
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mPro = mSharedPreferences.getBoolean("pro", false);
        loadData();

        mAuth = FirebaseAuth.getInstance();
        loadFirebase();
    }

    public void loadFirebase(){
        mLoggedIn = mAuth != null;
        // With no signed-in user no database reference is created, so mRef stays null and saves go
        // to preferences only.
        FirebaseUser user = mAuth.getCurrentUser();
        mLoggedIn = user != null;
        if (mLoggedIn) {
            mRef = FirebaseDatabase.getInstance().getReference(user.getUid());
            mRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The remote value is a single string holding a JSON array, matching what
                    // saveData writes.
                    String data = dataSnapshot.getValue(String.class);
                    try {
                        // An incoming value equal to the last written one is treated as an echo,
                        // so no merge or RefreshEvent follows.
                        if (!mLastFirebaseData.equals(data)) {
                            loadDataFirebase(data);
                            EventBus.getDefault().post(new RefreshEvent());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    /**
     * Rebuilds the map from the "data" preference; the empty-array default makes a first run yield
     * no notes. A note without "id" is keyed 0, and with duplicate ids the later array entry wins.
     */
    private void loadData(){
        try {
            mData.clear();
            JSONArray array = new JSONArray(mSharedPreferences.getString("data", new JSONArray().toString()));
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                mData.put(obj.optInt("id"), obj);
            }
            Log.d("loadData", mData.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Merges a remote array into the map. For a shared id only title and text are copied, and only
     * when the remote time is larger: local time 100 and remote time 200 replace them, while local
     * x, y and floating stay. Remote-only notes are inserted as received, with id, text, title and
     * time. Nothing is saved here.
     */
    private void loadDataFirebase(String data){
        try {
            JSONArray array = new JSONArray(data);
            ArrayList<Integer> ids = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                int id = obj.optInt("id");
                ids.add(id);
                if (mData.containsKey(id)){
                    if (mData.get(id).optLong("time") < obj.optLong("time"))
                        mData.get(id).put("title", obj.optString("title")).put("text", obj.optString("text"));
                }else{
                    mData.put(id, obj);
                }
            }
            // Removing through the iterator avoids a ConcurrentModificationException; each local
            // note absent remotely is dropped and its window closed.
            Iterator<Integer> iterator = mData.keySet().iterator();
            while (iterator.hasNext()){
                int id = iterator.next();
                if (!ids.contains(id)) {
                    iterator.remove();
                    StandOutWindow.close(this, FloatingSticky.class, id);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void deleteNote(int id){
        mData.remove(id);
        Logger.d("deleting.." + id);
        StandOutWindow.close(this, FloatingSticky.class, id);
        saveData();
    }

    /**
     * A note whose text and title are both empty is discarded; otherwise a docked note loses its
     * stored x and y, and the docked and floating flags are cleared so openSavedNotes will not
     * reopen it. An unknown id makes the lookup null, the exception is caught, and the map is
     * saved unchanged.
     */
    public void closeFloatingNote(int id){
        try {
            JSONObject data = mData.get(id);
            if (data.optString("text").isEmpty() && data.optString("title").isEmpty()){
                mData.remove(id);
            }else{
                if (data.optBoolean("docked", false)) {
                    data.remove("x");
                    data.remove("y");
                }
                data.remove("docked");
                data.remove("floating");
                mData.put(id, data);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        saveData();
    }

    /**
     * Replaces the whole stored note under its own "id", which is 0 when absent.
     */
    public void setData(JSONObject object){
        int id = object.optInt("id");
        mData.put(id, object);
        Logger.d(id + " text = " + object.optString("text"));
        saveData();
    }

    public void setTextForId(int id, String s, String title){
        Logger.d(id + " text = " + s);
        try {
            // JSONObject.put returns the same object, so the map entry keeps its identity; a null
            // title leaves the stored title unchanged. An unknown id throws, is caught, and saving
            // still runs.
            mData.put(id, mData.get(id).put("text", s));
            if (title != null)
                mData.put(id, mData.get(id).put("title", title));
        }catch (Exception e){
            e.printStackTrace();
        }
        saveData();
    }

    public boolean limitReached(){
        // True once a non-pro user has five or more notes: four notes still allow one more.
        return !mPro && getData().size() >= 5;
    }


    public void addNewNote() {
        if (limitReached()) {
            StandOutWindow.show(this, LimitWindow.class, 1);
            return;
        }

        // New ids are one above the current largest, 0 for an empty map: ids {0, 3} give 4, and
        // gaps are never reused.
        int max = 0;
        for (Integer num : mData.keySet())
            max = Math.max(max, num + 1);

        StandOutWindow.show(this, FloatingSticky.class, max);
        try {
            mData.put(max, new JSONObject().put("id", max));
        }catch (Exception e){
            e.printStackTrace();
        }
        saveData();
    }

    public JSONObject addNewNoteNonFloating(){
        return addNewNoteNonFloating(null);
    }

    /**
     * Creates a note that opens no window, optionally with initial text. It returns null when the
     * limit is reached (after showing the limit window) or when building the JSON fails.
     */
    public JSONObject addNewNoteNonFloating(String data) {
        if (limitReached()) {
            StandOutWindow.show(this, LimitWindow.class, 1);
            return null;
        }

        int max = 0;
        for (Integer num : mData.keySet())
            max = Math.max(max, num + 1);
        try {
            JSONObject object = new JSONObject().put("id", max);
            if (data != null)
                object.put("text", data);
            mData.put(max, object);
            saveData();
            return object;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stamps every note with one shared current time, which also changes the in-memory objects,
     * then writes the full objects to preferences. Only id, text, title and time go to Firebase.
     * That single stamp makes every local note count as newer than any remote copy received
     * earlier.
     */
    private void saveData(){
        try {
            long time = System.currentTimeMillis();
            JSONArray array = new JSONArray();
            JSONArray firebaseOutput = new JSONArray();
            for (Map.Entry<Integer, JSONObject> entry : mData.entrySet()){
                JSONObject obj = entry.getValue();
                obj.put("time", time);
                array.put(obj);
                JSONObject newObject = new JSONObject();
                newObject.put("id", obj.optInt("id"));
                newObject.put("text", obj.optString("text"));
                newObject.put("title", obj.optString("title"));
                newObject.put("time", time);
                firebaseOutput.put(newObject);
            }
            mSharedPreferences.edit().putString("data", array.toString()).apply();
            Logger.d("saving data. " + array.toString());
            if (mRef != null) {
                mRef.setValue(firebaseOutput.toString());
                // Remembering the pushed string lets the value listener recognise the echo of this
                // write and ignore it.
                mLastFirebaseData = firebaseOutput.toString();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public HashMap<Integer, JSONObject> getData(){
        return mData;
    }

    public static int[] getColorsForID(int id){
        // For ids 0 and above, (id + 3) % 3 - 1 cycles through -1, 0 and 1: id 3 gives -1 and the
        // default set, id 4 gives 0 and set 1, id 5 gives 1 and set 2.
        switch ((id + 3) % 3 - 1){
            case 0:
                return new int[]{R.drawable.banner1, R.drawable.background1, Color.WHITE};
            case 1:
                return new int[]{R.drawable.banner2, R.drawable.background2, Color.WHITE};
            default:
                return new int[]{R.drawable.banner, R.drawable.background, Color.BLACK};
        }
    }

    public boolean seenTutorial(){
        return mSharedPreferences.getBoolean("splash", false);
    }

    public void tutorialDone(){
        mSharedPreferences.edit().putBoolean("splash", true).apply();
    }

    public static FloatingStickiesApp getInstance(){
        return sInstance;
    }

    public void setOpenedClosedNotes(boolean v){
        mOpenedNotes = v;
    }

    public boolean didOpenPreviousNotes(){
        return mOpenedNotes;
    }

    /**
     * Shows a window for each note whose "floating" is true; mOpenedNotes becomes true only if the
     * whole loop finishes without an exception.
     */
    public void openSavedNotes(){
        try {
            for (Map.Entry<Integer, JSONObject> entry : mData.entrySet()) {
                if (entry.getValue().optBoolean("floating"))
                    StandOutWindow.show(this, FloatingSticky.class, entry.getKey());
            }
            mOpenedNotes = true;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the window position and size, marks the note undocked, and creates the note when the
     * id is unknown. If the note is already floating, its JSON is also sent to the window as the
     * "data" string in a Bundle. The window is shown even when building the JSON fails.
     */
    public void showNote(int id, int x, int y, int w, int h){
        try {
            JSONObject data;
            if (!mData.containsKey(id)) {
                data = new JSONObject();
                data.put("id", id);
            }else{
                data = mData.get(id);
            }
            data.put("x", x);
            data.put("y", y);
            data.put("w", w);
            data.put("h", h);
            data.put("docked", false);
            if (!mData.containsKey(id)) {
                mData.put(id, data);
            }
            if (data.optBoolean("floating", false)){
                Bundle bundle = new Bundle();
                bundle.putString("data", data.toString());
                StandOutWindow.sendData(this, FloatingSticky.class, id, 44, bundle, FloatingSticky.class, 0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        StandOutWindow.show(this, FloatingSticky.class, id);
    }

    public int pxFromDp(float dp) {
        // The cast truncates: 10 dp at density 2.75 gives 27.5, stored as 27.
        return (int)(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Adds press feedback to each view. A press fades it to half opacity and/or shrinks it to 90%
     * scale, and the end listener springs it back to full size and then clears itself. Release or
     * cancel restores full opacity. The 100 ms duration is set on each view's animator and applies
     * to these later animations.
     */
    public static void setupTouchFeedback(final boolean alpha, final boolean scale, final View... views){
        for (final View view : views){
            view.animate().setDuration(100);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Non-clickable views get no feedback, and returning false in all cases lets
                    // clicks and other touch handling still run.
                    if (!view.isClickable())
                        return false;
                    switch (motionEvent.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            if (alpha)
                                view.setAlpha(.5f);
                            if (scale) {
                                final View v = view;
                                view.animate().scaleX(.9f).scaleY(.9f).setInterpolator(new DecelerateInterpolator())
                                        .setListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animator) {
                                                v.animate().scaleY(1).scaleX(1).setListener(null);
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animator) {

                                            }
                                        });
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (alpha)
                                view.animate().alpha(1);
                            break;
                    }
                    return false;
                }
            });
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Reads the platform's status bar dimension by name; 0 is returned when that resource is
        // not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public boolean hasShownTips(){
        return mSharedPreferences.getBoolean("tips_tricks", false);
    }

    public void seenTips(boolean b){
        mSharedPreferences.edit().putBoolean("tips_tricks", b).apply();
    }

    public boolean hasAddedShortcut() {
        return mSharedPreferences.getBoolean("shortcut", false);
    }

    public void addedShortcut(boolean b){
        mSharedPreferences.edit().putBoolean("shortcut", b).apply();
    }

    public void setPro(boolean b){
        mPro = b;
        mSharedPreferences.edit().putBoolean("pro", true).apply();
    }

    public boolean isPro(){
        return mPro;
    }

    public boolean hasOldNotes(){
        File notes = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/FloatingStickies/");
        // Old notes count as pending only while their folder exists and the migration flag has not
        // been set.
        return notes.exists() && !mSharedPreferences.getBoolean("migration", false);
    }

    /**
     * Turns each file in the old folder into a non-floating note whose text is the file's content.
     * A file added after the limit is reached is skipped, with the limit window shown. If listing
     * or reading fails, the exception reaches the caller before the migration flag is set.
     */
    public void restoreOldNotes() throws Exception{
        File notes = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/FloatingStickies/");
        Logger.d("File Path = " + notes.getAbsolutePath());
        File[] allNotes = notes.listFiles();
        Logger.d("Files found = " + allNotes.length);
        for (File f : allNotes){
            addNewNoteNonFloating(convertStreamToString(new FileInputStream(f)));
        }
        mSharedPreferences.edit().putBoolean("migration", true).apply();
    }

    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        // readLine drops line endings, and each line gets "\n" back, including the last: "a\r\nb"
        // becomes "a\nb\n". The stream is closed only when reading succeeds.
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        is.close();
        return sb.toString();
    }
}
