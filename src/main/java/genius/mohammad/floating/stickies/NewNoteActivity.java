package genius.mohammad.floating.stickies;

import android.app.Activity;
import android.content.Context;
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
        // Now, return the result to the launcher
        setResult(RESULT_OK, getShortcut(this));
    }

    /**
     * The shortcut's name, icon and intent, as extras.
     */
    static Intent getShortcut(Context context){
        // The shortcut to be created
        Intent shortcutIntent = new Intent(context, NewNoteActivity.class);
        // The shortcut icon
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_add);
        // The custom action differs from ACTION_CREATE_SHORTCUT, so launching the shortcut takes
        // the branch that adds a note.
        shortcutIntent.setAction("com.example.myShortcut1");

        // Set up the container intent
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.shortcut_label))
                .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        return intent;
    }
}
