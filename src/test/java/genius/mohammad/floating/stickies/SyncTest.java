package genius.mohammad.floating.stickies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import wei.mark.standout.StandOutWindow;

public class SyncTest extends AppTestBase {
    /**
     * Latest value seen on the user's node, as a JSON array string; null until the node holds a
     * value.
     */
    private String mRemote;

    /** Signs the user in, starts the app, and listens on the user's node as another device would. */
    private DatabaseReference signIn(String uid) {
        // Set before onCreate so that the app starts already signed in as uid.
        FirebaseAuth.getInstance().setCurrentUser(new FirebaseUser(uid));
        app().onCreate();
        DatabaseReference other = FirebaseDatabase.getInstance().getReference(uid);
        other.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mRemote = dataSnapshot.getValue(String.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return other;
    }

    @Test
    public void notesSyncWithTheUsersNodeWhileSignedIn() throws Exception {
        DatabaseReference other = signIn("user-a");
        app().addNewNoteNonFloating("milk");
        app().setTextForId(0, "milk", "Shop");
        idle();
        JSONObject sent = new JSONArray(mRemote).getJSONObject(0);
        assertEquals(0, sent.getInt("id"));
        assertEquals("milk", sent.getString("text"));
        assertEquals("Shop", sent.getString("title"));
        assertEquals(note(0).getLong("time"), sent.getLong("time"));
        // Exactly the id, text, title and time keys are uploaded, and nothing more.
        assertEquals(4, sent.length());

        EditText open = Robolectric.buildActivity(EditNoteActivity.class).setup().get().findViewById(R.id.editText);
        // One second newer than the local copy, so the remote note 0 should win; note 7 has no
        // title and does not exist locally yet.
        long newer = note(0).getLong("time") + 1000;
        other.setValue(new JSONArray()
                .put(new JSONObject().put("id", 0).put("text", "eggs").put("title", "Farm").put("time", newer))
                .put(new JSONObject().put("id", 7).put("text", "new").put("time", newer)).toString());
        idle();
        assertEquals("eggs", note(0).optString("text"));
        assertEquals("Farm", note(0).optString("title"));
        assertEquals("new", note(7).optString("text"));
        assertEquals("eggs", open.getText().toString());
    }

    @Test
    public void olderRemoteTextAndTheEchoOfOwnWritesChangeNothing() throws Exception {
        DatabaseReference other = signIn("user-b");
        app().addNewNoteNonFloating("local");
        app().addNewNoteNonFloating("second");
        StandOutWindow.show(app(), FloatingSticky.class, 1);
        runServices();
        EditText open = Robolectric.buildActivity(EditNoteActivity.class).setup().get().findViewById(R.id.editText);
        open.setText("draft");
        // The app's own write with a null title; its echo back from the node must not replace the
        // editor's unsaved draft.
        app().setTextForId(1, "second!", null);
        idle();
        assertEquals("draft", open.getText().toString());

        // A time of 1 is older than the local note 0, so its text must be ignored; note 1 is
        // absent from this array.
        other.setValue(new JSONArray().put(new JSONObject().put("id", 0).put("text", "old").put("time", 1)).toString());
        idle();
        assertEquals("local", note(0).optString("text"));
        // A note missing from the remote array is removed locally.
        assertNull(note(1));
        // Lets the service handle the close of note 1's floating window, which must then be gone.
        runServices();
        assertNull(window(1));
    }
}
