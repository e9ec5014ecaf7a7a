/*
 * Adds a new note through the app's shared instance, then closes immediately.
 */
package genius.mohammad.floating.stickies.util;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import genius.mohammad.floating.stickies.FloatingStickiesApp;

public class NewNoteActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FloatingStickiesApp.getInstance().addNewNote();
        // Finishing inside onCreate ends the activity before it is ever displayed.
        finish();
    }
}
