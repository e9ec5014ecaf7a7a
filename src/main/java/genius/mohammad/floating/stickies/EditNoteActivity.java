/*
 * Edits one note's text and title in a screen coloured to match that note, reading the note from
 * the application's shared map by the "id" extra and writing both fields back on every pause.
 * refresh reloads the fields from the same map, so changes already stored there replace what the
 * screen shows.
 */
package genius.mohammad.floating.stickies;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.androidadvance.topsnackbar.TSnackbar;

import org.json.JSONObject;

public class EditNoteActivity extends BaseActivity {

    private EditText mEditText;
    private EditText mTitle;
    private int mId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_text);

        // A missing "id" extra falls back to 0, so the screen then edits the note whose id is 0.
        mId = getIntent().getIntExtra("id", 0);
        skipShow = getIntent().getBooleanExtra("skipShow", false);
         JSONObject data = FloatingStickiesApp.getInstance().getData().get(mId);

        mTitle = findViewById(R.id.title);
        mEditText = findViewById(R.id.editText);

        mEditText.setText(data.optString("text"));
        mTitle.setText(data.optString("title"));
        // Places the cursor after the last character so typing continues the existing text.
        mEditText.setSelection(mEditText.getText().length());


        View banner = findViewById(R.id.titlebar);
        // The array holds banner drawable, background drawable and text colour, in that order.
        int[] colors = FloatingStickiesApp.getColorsForID(mId);
        banner.setBackgroundResource(colors[0]);
        mEditText.setBackgroundResource(colors[1]);
        mEditText.setTextColor(colors[2]);


        // For non-pro users the title field is disabled, and touching the pro area shows a
        // snackbar whose action opens ProActivity.
        if (!FloatingStickiesApp.getInstance().isPro()) {
            mTitle.setEnabled(false);
            findViewById(R.id.pro).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                        TSnackbar.make(findViewById(R.id.content), R.string.upgrade_title, TSnackbar.LENGTH_LONG)
                                .setAction(R.string.pro_caps, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startActivity(new Intent(EditNoteActivity.this, ProActivity.class));
                                    }
                                }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).show();
                    // Returning false leaves the touch unconsumed, so other handling of the same
                    // event still runs.
                    return false;
                }
            });
        }


    }

    @Override
    protected void refresh(){
        super.refresh();
        JSONObject data = FloatingStickiesApp.getInstance().getData().get(mId);
        mEditText.setText(data.optString("text"));
        mTitle.setText(data.optString("title"));

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause stores both the text and the title, since the title argument here
        // is never null.
        FloatingStickiesApp.getInstance().setTextForId(mId, mEditText.getText().toString(), mTitle.getText().toString());
    }
}
