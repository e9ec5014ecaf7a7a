package wei.mark.standout.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import wei.mark.standout.R;
import wei.mark.standout.StandOutWindow;
import wei.mark.standout.StandOutWindow.StandOutLayoutParams;
import wei.mark.standout.constants.StandOutFlags;

/**
 * Stand-in for the floating-window library's Window (a modified StandOut, which no registry
 * serves): the view that StandOutWindow adds to the WindowManager for one id. With
 * FLAG_DECORATION_SYSTEM it holds the note frame and wires its buttons, drag handle, resize
 * corner and docked preview.
 */
public class Window extends FrameLayout {
    public final int id;
    /** False while docked: the window is then a small square and its full size is in dockW and dockH. */
    public boolean fullSize = true;
    public int dockW, dockH;
    final StandOutWindow mContext;
    final int mFlags;
    StandOutLayoutParams mParams;

    public Window(final StandOutWindow context, final int id) {
        super(context);
        mContext = context;
        this.id = id;
        mFlags = context.getFlags(id);
        FrameLayout body = this;
        if (hasFlag(StandOutFlags.FLAG_DECORATION_SYSTEM)) {
            inflate(context, R.layout.standout_decoration, this);
            body = findViewById(R.id.body);
            findViewById(R.id.titlebar).setOnTouchListener(new Mover(false));
            findViewById(R.id.corner).setOnTouchListener(new Resizer());
            findViewById(R.id.close).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Losing focus stores the typed text before the note is judged empty or not.
                    mContext.unfocus(Window.this);
                    mContext.closeFloatingNote(id);
                    mContext.close(id);
                }
            });
            findViewById(R.id.add).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.getAddRunnable(id).run();
                }
            });
            findViewById(R.id.maximize).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.onFullScreen(id);
                }
            });
            findViewById(R.id.preview).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDocked(false);
                }
            });
        }
        body.setOnTouchListener(new Mover(true));
        context.createAndAttachView(id, body);
        mParams = context.getParams(id, this);
    }

    public boolean hasFlag(int flag) {
        return (mFlags & flag) != 0;
    }

    @Override
    public StandOutLayoutParams getLayoutParams() {
        return mParams;
    }

    /** The note's text, or "" for a window without the note frame. */
    public String getText() {
        EditText text = findViewById(R.id.editText);
        return text == null ? "" : text.getText().toString();
    }

    public Editor edit() {
        return new Editor();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            mContext.unfocus(this);
            return mContext.onTouchBody(id, this, this, event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (hasFlag(StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TAP)) {
                // Posted: the window is added anew, which must not happen in the middle of its own touch.
                post(new Runnable() {
                    @Override
                    public void run() {
                        mContext.bringToFront(id);
                    }
                });
            }
            mContext.focus(id);
        }
        return super.dispatchTouchEvent(event);
    }

    /** Docks the window as a 40 dp square that shows only the preview, or gives it back its full size. */
    void setDocked(boolean docked) {
        fullSize = !docked;
        findViewById(R.id.preview).setVisibility(docked ? VISIBLE : GONE);
        findViewById(R.id.window).setVisibility(docked ? INVISIBLE : VISIBLE);
        if (docked) {
            dockW = mParams.width;
            dockH = mParams.height;
            int side = (int) (40 * getResources().getDisplayMetrics().density);
            edit().setSize(side, side).commit();
        } else {
            edit().setSize(dockW, dockH).commit();
        }
        mContext.save(id);
    }

    public class Editor {
        public Editor setPosition(int x, int y) {
            mParams.x = x;
            mParams.y = y;
            return this;
        }

        public Editor setSize(int width, int height) {
            mParams.width = width;
            mParams.height = height;
            return this;
        }

        public void commit() {
            mContext.updateViewLayout(Window.this);
        }
    }

    /**
     * Drags the window by its title bar, or by its body with FLAG_BODY_MOVE_ENABLE; a drag dropped
     * against the left edge of the screen docks a framed window. Touches on the body reach onTouchBody.
     */
    class Mover implements OnTouchListener {
        final boolean mBody;
        float mRawX, mRawY;
        int mX, mY;
        boolean mMoved;

        Mover(boolean body) {
            mBody = body;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean handled = mBody && mContext.onTouchBody(id, Window.this, view, event);
            if (mBody && !hasFlag(StandOutFlags.FLAG_BODY_MOVE_ENABLE))
                return handled;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mRawX = event.getRawX();
                    mRawY = event.getRawY();
                    mX = mParams.x;
                    mY = mParams.y;
                    mMoved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    mMoved = true;
                    edit().setPosition(mX + (int) (event.getRawX() - mRawX), mY + (int) (event.getRawY() - mRawY)).commit();
                    mContext.onMove(id, Window.this, view, event);
                    break;
                case MotionEvent.ACTION_UP:
                    if (mMoved && fullSize && mParams.x <= 0 && hasFlag(StandOutFlags.FLAG_DECORATION_SYSTEM))
                        setDocked(true);
                    else if (mMoved)
                        mContext.save(id);
                    break;
            }
            return true;
        }
    }

    /** Resizes the window by its corner, no smaller than its minimum size. */
    class Resizer implements OnTouchListener {
        float mRawX, mRawY;
        int mWidth, mHeight;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mRawX = event.getRawX();
                    mRawY = event.getRawY();
                    mWidth = getWidth();
                    mHeight = getHeight();
                    break;
                case MotionEvent.ACTION_MOVE:
                    edit().setSize(Math.max(mParams.minWidth, mWidth + (int) (event.getRawX() - mRawX)),
                            Math.max(mParams.minHeight, mHeight + (int) (event.getRawY() - mRawY))).commit();
                    break;
                case MotionEvent.ACTION_UP:
                    mContext.save(id);
                    break;
            }
            return true;
        }
    }
}
