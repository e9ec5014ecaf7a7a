package genius.mohammad.floating.stickies;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * This activity has no UI. It either answers a launcher's shortcut request or adds a new note,
 * then finishes.
 */
public class NewNoteActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())){
            setupShortcut();
        }else {
            FloatingStickiesApp.getInstance().addNewNote();
        }
        finish();
    }

    void setupShortcut(){
        // The shortcut to be created
        Intent shortcutIntent = new Intent(this, NewNoteActivity.class);
        // The shortcut icon
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_add);
        // The custom action differs from ACTION_CREATE_SHORTCUT, so launching the shortcut takes
        // the branch that adds a note.
        shortcutIntent.setAction("com.example.myShortcut1");

        // Set up the container intent
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.shortcut_label))
                .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        // Now, return the result to the launcher
        setResult(RESULT_OK, intent);
    }
}
