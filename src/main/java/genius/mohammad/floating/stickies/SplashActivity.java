/*
 * Runs a four-page tutorial pager whose Next button advances pages and, on the permission page,
 * asks for the draw-over-other-apps permission. Once that permission is present,
 * showFloatingSticky rebuilds the pager so its last page becomes a demo page, locks paging and
 * tabs, and floats a note over a placeholder view. mPermissionGranted is shared by next, the
 * adapter and showFloatingSticky, and the tutorial can only finish after it is set.
 */
package genius.mohammad.floating.stickies;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.LinearLayout;

public class SplashActivity extends BaseActivity {
    public static int             ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;
    private       CustomViewPager mViewPager;
    private       SplashAdapter   mAdapter;
    private       boolean         mPermissionGranted;
    private final Handler         mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        mViewPager = findViewById(R.id.content);
        mAdapter = new SplashAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // A limit of 10 exceeds the four pages, so every page fragment stays created while
        // swiping.
        mViewPager.setOffscreenPageLimit(10);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(mViewPager, true);
    }

    public void requestPermission() {
        // Below API 23 this permission comes with install, so the note is shown at once.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);

                // Poll until the overlay permission has been granted
                // The activity result is not read; this polls instead, first after 1 s, then every
                // 500 ms for as long as permission is still missing. A new request drops the earlier
                // poll, and the screen's end stops it.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!Settings.canDrawOverlays(SplashActivity.this)) {
                            mHandler.postDelayed(this, 500);
                        } else {
                            startActivity(new Intent(SplashActivity.this, SplashActivity.class));
                            showFloatingSticky();
                        }
                    }
                }, 1000);
            } else {
                showFloatingSticky();
            }
        } else {
            showFloatingSticky();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    private void showFloatingSticky() {
        mPermissionGranted = true;
        // A new adapter is needed because fragments already built keep their old id; the new
        // getItem sees mPermissionGranted and maps position 3 to id -1.
        mAdapter = new SplashAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Index 4 is past the four pages; ViewPager clamps it to the last page, position 3.
        mViewPager.setCurrentItem(4);
        mViewPager.setPagingEnabled(false);

        TabLayout layout = findViewById(R.id.tab_layout);
        // The tab strip is the TabLayout's first child; disabling it and each tab view stops taps
        // from leaving the demo page.
        LinearLayout tabStrip = (LinearLayout) layout.getChildAt(0);
        tabStrip.setEnabled(false);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setClickable(false);
        }

        skipHide = true;
        int[] pos = new int[2];
        View view = findViewById(R.id.placeholder);
        view.setVisibility(View.VISIBLE);
        view.getLocationInWindow(pos);
        Logger.d("window data: " + pos[0] + ", " + pos[1] + ", " + view.getWidth() + ", " + view.getHeight());
        // The note covers the placeholder, with y shifted up by the status bar height and width
        // and height each grown by 5 dp.
        FloatingStickiesApp.getInstance().showNote(0, pos[0], pos[1] - FloatingStickiesApp.getInstance().getStatusBarHeight(),
                view.getWidth() + FloatingStickiesApp.getInstance().pxFromDp(5),
                view.getHeight() + FloatingStickiesApp.getInstance().pxFromDp(5));
    }

    /**
     * Opens MainActivity, records completion with the app object, then closes this screen.
     */
    private void done() {
        startActivity(new Intent(this, MainActivity.class));
        FloatingStickiesApp.getInstance().tutorialDone();
        finish();
    }

    /**
     * currentItem is read before moving, so every check below tests the page Next was pressed on;
     * on page 3 the tutorial ends only once permission is granted.
     */
    public void next(View view) {
        int currentItem = mViewPager.getCurrentItem();
        if (currentItem < mAdapter.getCount() - 1) {
            mViewPager.setCurrentItem(currentItem + 1);
        } else if (currentItem == mAdapter.getCount() - 1 && mPermissionGranted) {
            done();
        }

        // Below API 23 the request fires when leaving page 2, so page 3 turns straight into the
        // demo; from API 23 it fires on page 3 while permission is missing.
        if (Build.VERSION.SDK_INT < 23) {
            if (currentItem == 2) {
                requestPermission();
            }
        } else if (currentItem == 3 && !mPermissionGranted) {
            requestPermission();
        }
    }

    /**
     * Builds four pages whose id is the position, except position 3 gets -1 once permission is
     * granted.
     */
    private class SplashAdapter extends FragmentStatePagerAdapter {
        public SplashAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            SplashPageFragment page = new SplashPageFragment();
            Bundle args = new Bundle();
            args.putInt("id", mPermissionGranted && position == 3 ? -1 : position);
            page.setArguments(args);
            return page;
        }

        @Override
        public int getCount() {
            return 4;
        }
    }
}
