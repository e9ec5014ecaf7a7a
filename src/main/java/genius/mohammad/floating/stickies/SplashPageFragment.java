/*
 * Builds one tutorial page from its id argument, choosing the title, description and image by id.
 * Ids 1, 2 and 3 have their own text, -1 is the floating-sticky demo page, and 0 or any other id
 * falls back to the app name, the intro text and the page0 image.
 */
package genius.mohammad.floating.stickies;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class SplashPageFragment extends Fragment {
    public int mId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before this runs; a missing id key reads as 0, which gives the
        // intro page.
        mId = getArguments().getInt("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.item_splash_page, container, false);

        String titleText = getString(R.string.app_name);
        String descText = "Quickly jot down anything from simple reminders " +
                "to that one thing you just can't remember.";
        int imageId = R.drawable.page0;
        switch (mId) {
            case 1:
                titleText = "Gestures";
                descText = "Drag notes to the left side to minimize. Pinch/zoom to resize, or drag by the corner.";
                imageId = R.drawable.page1;
                break;

            case 2:
                titleText = "Pro Features";
                descText = "Keep your notes saved, sync across multiple devices, add titles and more!";
                imageId = R.drawable.page_pro;
                break;

            case 3:
                titleText = "First things first...";
                descText = "The app needs permission to draw over other apps. This allows your notes to be floating!";
                imageId = R.drawable.page2;
                break;

            // The demo page keeps the default image id, but the image is hidden below.
            case -1:
                titleText = "Look, a Floating Sticky!";
                descText = getString(R.string.page_4);
        }

        ImageView image = root.findViewById(R.id.image);
        image.setImageResource(imageId);
        TextView title = root.findViewById(R.id.title);
        title.setText(titleText);
        TextView desc = root.findViewById(R.id.desc);
        desc.setText(descText);

        // The pro button shows only for id 2; a tap casts the host to BaseActivity, so any other
        // host makes that cast fail.
        root.findViewById(R.id.pro).setVisibility(mId == 2 ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.pro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).getPro();
            }
        });

        root.findViewById(R.id.image).setVisibility(mId == -1 ? View.GONE : View.VISIBLE);
        // The demo page uses the background color instead of yellow.
        root.findViewById(R.id.content).setBackgroundResource(mId == -1 ? R.color.background : R.color.yellow);

        return root;
    }
}
