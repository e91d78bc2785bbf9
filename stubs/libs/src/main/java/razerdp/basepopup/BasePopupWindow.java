// Stand-in for BasePopup 2.x's BasePopupWindow: a PopupWindow holding the subclass's content (made by onCreateContentView in
// the constructor) over a dimmed mask, shown over the activity's window (by popupGravity) or next to an anchor view.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {
    private static final int MASK_COLOR = 0x8f000000;

    private final Context mContext;
    private final Activity mActivity;
    private final View mContentView;
    private final FrameLayout mMaskLayout;
    private final PopupWindow mPopupWindow;

    private int popupGravity = Gravity.NO_GRAVITY;
    private boolean alignBackground;
    private int alignBackgroundGravity = Gravity.TOP;
    private boolean allowDismissWhenTouchOutside = true;
    private boolean backPressEnable = true;
    private boolean dismissByCall;
    private OnDismissListener mOnDismissListener;
    private Runnable mPendingShow;

    public BasePopupWindow(Context context) {
        mContext = context;
        mActivity = findActivity(context);
        mContentView = onCreateContentView();
        mMaskLayout = new FrameLayout(context);
        mMaskLayout.setBackgroundColor(MASK_COLOR);
        ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
        FrameLayout.LayoutParams contentParams = lp instanceof ViewGroup.MarginLayoutParams
                ? new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp)
                : new FrameLayout.LayoutParams(lp != null ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT,
                lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT);
        mMaskLayout.addView(mContentView, contentParams);

        mPopupWindow = new PopupWindow(mMaskLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true) {
            @Override
            public void dismiss() {
                // Calls not made through BasePopupWindow.dismiss() come from the back key.
                if (dismissByCall || backPressEnable) {
                    super.dismiss();
                }
            }
        };
        mPopupWindow.setAnimationStyle(0);
        mPopupWindow.setTouchInterceptor(this::onTouchOutsideContent);
        mPopupWindow.setOnDismissListener(() -> {
            if (mOnDismissListener != null) {
                mOnDismissListener.onDismiss();
            }
        });
    }

    public abstract View onCreateContentView();

    protected Animation onCreateShowAnimation() {
        return null;
    }

    /**
     * Nothing in this stub calls this: dismiss removes the popup at once, whereas the library
     * plays this exit animation first.
     */
    protected Animation onCreateDismissAnimation() {
        return null;
    }

    /** Inflates a layout with the popup's context, keeping the root's layout params. */
    public View createPopupById(int layoutId) {
        return LayoutInflater.from(mContext).inflate(layoutId, new FrameLayout(mContext), false);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) mContentView.findViewById(id);
    }

    public Activity getContext() {
        return mActivity;
    }

    public int getPopupGravity() {
        return popupGravity;
    }

    public BasePopupWindow setPopupGravity(int popupGravity) {
        this.popupGravity = popupGravity;
        return this;
    }

    public boolean isAlignBackground() {
        return alignBackground;
    }

    public BasePopupWindow setAlignBackground(boolean alignBackground) {
        this.alignBackground = alignBackground;
        return this;
    }

    public int getAlignBackgroundGravity() {
        return alignBackgroundGravity;
    }

    /** With an anchor and align-background on, the mask ends at the content's edge on this side. */
    public BasePopupWindow setAlignBackgroundGravity(int alignBackgroundGravity) {
        this.alignBackgroundGravity = alignBackgroundGravity;
        return this;
    }

    public BasePopupWindow setAllowDismissWhenTouchOutside(boolean allow) {
        this.allowDismissWhenTouchOutside = allow;
        return this;
    }

    public BasePopupWindow setBackPressEnable(boolean backPressEnable) {
        this.backPressEnable = backPressEnable;
        return this;
    }

    public BasePopupWindow setOnDismissListener(OnDismissListener onDismissListener) {
        this.mOnDismissListener = onDismissListener;
        return this;
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void showPopupWindow() {
        showPopupWindow(null);
    }

    /** Without an anchor the content is placed in the window by popupGravity (centred when none); with one, above it for TOP, else below. */
    public void showPopupWindow(View anchor) {
        if (mActivity == null || isShowing()) {
            return;
        }
        View decor = mActivity.getWindow().getDecorView();
        if (mPendingShow != null) {
            decor.removeCallbacks(mPendingShow);
            mPendingShow = null;
        }
        if (decor.getWindowToken() == null) {
            // The activity's window is not attached yet: show once it is.
            mPendingShow = () -> {
                mPendingShow = null;
                showPopupWindow(anchor);
            };
            decor.post(mPendingShow);
            return;
        }
        int[] decorLocation = new int[2];
        decor.getLocationOnScreen(decorLocation);
        int screenHeight = decor.getHeight() > 0 ? decor.getHeight() : decor.getResources().getDisplayMetrics().heightPixels;
        int horizontal = popupGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = popupGravity & Gravity.VERTICAL_GRAVITY_MASK;
        int alignVertical = alignBackgroundGravity & Gravity.VERTICAL_GRAVITY_MASK;
        int windowY = 0;
        int windowHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        int paddingTop = 0;
        int paddingBottom = 0;
        int contentGravity;
        if (anchor == null) {
            contentGravity = popupGravity == Gravity.NO_GRAVITY ? Gravity.CENTER : popupGravity;
        } else {
            int[] anchorLocation = new int[2];
            anchor.getLocationOnScreen(anchorLocation);
            int anchorTop = anchorLocation[1] - decorLocation[1];
            int anchorBottom = anchorTop + anchor.getHeight();
            if (horizontal == 0) {
                horizontal = Gravity.CENTER_HORIZONTAL;
            }
            if (vertical == Gravity.TOP) {
                contentGravity = Gravity.BOTTOM | horizontal;
                if (alignBackground && alignVertical == Gravity.BOTTOM) {
                    windowHeight = Math.max(anchorTop, 0);
                } else {
                    paddingBottom = Math.max(screenHeight - anchorTop, 0);
                }
            } else {
                contentGravity = Gravity.TOP | horizontal;
                if (alignBackground && alignVertical == Gravity.TOP) {
                    windowY = anchorBottom;
                    windowHeight = Math.max(screenHeight - anchorBottom, 0);
                } else {
                    paddingTop = anchorBottom;
                }
            }
        }
        ((FrameLayout.LayoutParams) mContentView.getLayoutParams()).gravity = contentGravity;
        mMaskLayout.setPadding(0, paddingTop, 0, paddingBottom);
        mPopupWindow.setHeight(windowHeight);
        mPopupWindow.showAtLocation(decor, Gravity.TOP | Gravity.START, decorLocation[0], decorLocation[1] + windowY);
        Animation animation = onCreateShowAnimation();
        if (animation != null) {
            mContentView.startAnimation(animation);
        }
    }

    /** Safe when not showing; the dismiss listener hears every dismissal. */
    public void dismiss() {
        if (mActivity != null && mPendingShow != null) {
            mActivity.getWindow().getDecorView().removeCallbacks(mPendingShow);
            mPendingShow = null;
        }
        if (!isShowing()) {
            return;
        }
        dismissByCall = true;
        try {
            mPopupWindow.dismiss();
        } finally {
            dismissByCall = false;
        }
    }

    /** Touches outside the content dismiss the popup when allowed and never reach the content. */
    private boolean onTouchOutsideContent(View v, MotionEvent event) {
        Rect content = new Rect();
        mContentView.getHitRect(content);
        boolean outside = event.getAction() == MotionEvent.ACTION_OUTSIDE
                || (event.getAction() == MotionEvent.ACTION_DOWN && !content.contains((int) event.getX(), (int) event.getY()));
        if (outside && allowDismissWhenTouchOutside) {
            dismiss();
        }
        return outside;
    }

    protected Animation getTranslateVerticalAnimation(float fromY, float toY, int durationMillis) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(durationMillis);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    protected Animation getDefaultAlphaAnimation(boolean in) {
        Animation animation = new AlphaAnimation(in ? 0f : 1f, in ? 1f : 0f);
        animation.setDuration(300);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    /** Not a BasePopup member; the project's popups call it (VISIBLE when true, GONE when false). */
    protected void setGone(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public abstract static class OnDismissListener implements PopupWindow.OnDismissListener {
    }
}
