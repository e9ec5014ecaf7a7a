/*
 * Without a seen tutorial, the list hands off to SplashActivity and finishes. Otherwise it reopens
 * floating notes once, imports old notes, binds a NoteAdapter to the RecyclerView and wires the
 * add button to it. The shortcut request and the tip are one-time steps, each guarded by an app
 * flag that is set right after the step runs. refresh() reloads the adapter both on onRestart and
 * on every RefreshEvent.
 */
package genius.mohammad.floating.stickies;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

/**
 * The launcher: every note in a list, and an add button. A first run goes to the tutorial instead.
 */
public class MainActivity extends BaseActivity {
    private NoteAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FloatingStickiesApp app = FloatingStickiesApp.getInstance();
        if (!app.seenTutorial()) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            // The return stops the rest of setup, so no layout is inflated and no adapter is made
            // for an activity that is already finishing.
            return;
        }
        setContentView(R.layout.activity_main);

        // The flag makes reopening happen once, so a window closed later stays closed when the
        // list opens again.
        if (!app.didOpenPreviousNotes())
            app.openSavedNotes();
        if (app.hasOldNotes()) {
            // A failed import is only printed, so the list still opens.
            try {
                app.restoreOldNotes();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new NoteAdapter(this);
        list.setAdapter(mAdapter);
        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.addNote();
            }
        });

        // Asks the launcher once for a home-screen shortcut that adds a note.
        if (!app.hasAddedShortcut()) {
            Intent intent = NewNoteActivity.getShortcut(this);
            // The broadcast goes out without waiting for any answer, and the flag is set right
            // after it, so later launches send nothing.
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            sendBroadcast(intent);
            app.addedShortcut(true);
        }
        if (!app.hasShownTips()) {
            Toast.makeText(this, "Tip: long press a note to float it over other apps", Toast.LENGTH_LONG).show();
            app.seenTips(true);
        }
    }

    /**
     * Back from the editor or another app: the notes may have changed since the adapter loaded them.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        refresh();
    }

    @Override
    protected void refresh() {
        super.refresh();
        // The adapter reloads its data first; notifyDataSetChanged then makes the RecyclerView
        // rebind every row from it.
        mAdapter.refresh();
        mAdapter.notifyDataSetChanged();
    }
}
