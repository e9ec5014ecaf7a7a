/*
 * Reopens every saved note marked floating whenever any broadcast arrives, using the application
 * singleton's stored notes.
 */
package genius.mohammad.floating.stickies;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        FloatingStickiesApp.getInstance().openSavedNotes();
    }
}
