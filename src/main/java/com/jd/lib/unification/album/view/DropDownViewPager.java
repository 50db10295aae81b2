/*
 * A ViewPager for a full-screen image gallery that grows the current page out of a thumbnail
 * rectangle on entry and lets the user drag the page downward to dismiss it. On first layout it
 * reads the thumbnail's screen rectangle from the launching Intent, places the current page over
 * it and animates it to full size. Touch handling moves the page with a downward drag, shrinking
 * it and fading the black background. On release it either dismisses the page or animates it back
 * to rest. The host supplies the current page view, the Intent and permission to drag, and
 * receives page and drag events, through DropViewPagerListener.
 */
package com.jd.lib.unification.album.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import com.weltetia.common.DpiUtil;

/**
 * 自定义下拉显示
 */
public class DropDownViewPager extends ViewPager {
    public static final String TAG = "DropDownViewPager";

    /**
     * Downward distance in raw pixels that a move must exceed before onTouchEvent switches from
     * paging to dragging.
     */
    public static final int DRAG_GAP_PX = 50;
    public static final int BACK_DURATION = 300;//回退动画时长

    /**
     * Lower bound for the page scale while dragging, so a long drag never shrinks the page below a
     * quarter of its size.
     */
    public static final float MIN_SCALE_WEIGHT = 0.25f;

    /**
     * Key under which the launching Intent carries the Bundle built by captureValues; LEFT, TOP,
     * WIDTH and HEIGHT are the int keys inside that Bundle.
     */
    public static final String EXTRA_VIEW_INFO = "EXTRA_VIEW_INFO";
    public static final String LEFT = "left";
    public static final String TOP = "top";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";

    /**
     * currentStatus goes from NORMAL to MOVING on a drag step, from MOVING to BACK on a release
     * that does not dismiss, and to NORMAL when the return animation reaches the down point; while
     * it is BACK, onTouchEvent returns false.
     */
    public static final int STATUS_NORMAL = 0;//正常不滑动状态
    public static final int STATUS_MOVING = 1;//以下拉的方式拖动
    public static final int STATUS_BACK = 2;//从当前位置下拉回退

    private int currentStatus = STATUS_NORMAL;//当前状态
    public boolean canScroll = true; //标记可否允许滑动，大图缩放时候设置为false

    /**
     * Raw screen coordinates of the last ACTION_DOWN, used as the drag origin; every offset in
     * setupMoving is measured from here, and both are set back to 0 once the page has returned to
     * rest.
     */
    private float mLastMotionX;//记录上一次的xy
    private float mLastMotionY;
    @Nullable
    private VelocityTracker mVelocityTracker;

    //记录点击图片的左上宽高  用于动画
    private int mOriginLeft;
    private int mOriginTop;
    private int mOriginWidth;
    private int mOriginHeight;
    /**
     * Size of the page view at first layout; mScaleX and mScaleY are the thumbnail size divided by
     * these, and mTranslationX and mTranslationY are the thumbnail centre minus the page centre,
     * both reused by the exit animation.
     */
    private float mTargetWidth;
    private float mTargetHeight;
    private int mOriginCenterX;
    private int mOriginCenterY;
    private float mScaleX;
    private float mScaleY;
    private float mTranslationX;
    private float mTranslationY;

    //其他
    private int touchSlop;

    private String mUniqueIdentifier;// 当前页的唯一标识，用于和跳转进来时候的页面比对，以便在退出的时候选择缩回或者宽高拉伸
    /**
     * Last ViewPager scroll state; a drag is not started while it is SCROLL_STATE_DRAGGING, so a
     * horizontal swipe is not turned into a drop-down.
     */
    private int currentPageStatus;

    private static final int DURATION = 300;
    /**
     * These two flags gate both exit methods: they run only after the enter animation, and only
     * once, because finishWithAnimationStart is set but never cleared in this class.
     */
    private boolean enterAnimationEnd = true;//进入动画是否结束
    private boolean finishWithAnimationStart = false;//退出动画是否正在执行

    @Nullable
    private DropViewPagerListener dropViewPagerListener;
    /**
     * Set from the background value in setupMoving; finishWithAnimationFromDropDown multiplies it
     * by the shrinking scale so the fade continues from where the drag left it.
     */
    private float currentAlpha = 1;//记录拖动状态下的透明度，用于释放后公用
    /**
     * Set only in the layout callback: true when the Intent carried a thumbnail rectangle and a
     * current view existed. When it is false, finishWithAnimation reports an unanimated release.
     */
    private boolean supportAnimation = false;//是否执行缩放动画
    private Context context;

    public DropDownViewPager(Context context) {
        super(context);
        onInit(context);
        this.context = context;
    }

    public DropDownViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(context);
        this.context = context;
    }

    /**
     * DropViewPager初始化
     *
     * @param context Context
     */
    private void onInit(Context context) {
        // Touch slop scaled for the display; the intercept check compares the total drag length
        // against it.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Starts transparent so the page can grow over the previous screen; it turns black at once
        // when no animation can run, or gradually through setupBackground.
        setBackgroundColor(Color.TRANSPARENT);
        // Forwards all three page events to the listener and keeps the scroll state locally for
        // the drag check in onTouchEvent.
        addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (dropViewPagerListener != null) {
                    dropViewPagerListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (dropViewPagerListener != null) {
                    dropViewPagerListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                currentPageStatus = state;

                if (dropViewPagerListener != null) {
                    dropViewPagerListener.onPageScrollStateChanged(state);
                }
            }
        });

        // Runs after layout, when the current view's size and screen position are known; the
        // listener removes itself (on API 16 and higher, where removeOnGlobalLayoutListener
        // exists) so the entry setup happens once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                //此处添加进入动画
                if (dropViewPagerListener == null) {
                    //无可用接口
                    supportAnimation = false;
                    setBackgroundColor(Color.BLACK);
                    return;
                }

                // Saved so finishWithAnimation can tell whether the page shown at exit is the page
                // that was opened.
                mUniqueIdentifier = dropViewPagerListener.getUniqueIdentifier();

                Bundle viewInfoBundle = null;
                if (dropViewPagerListener.getIntent() != null) {
                    viewInfoBundle = dropViewPagerListener.getIntent().getBundleExtra(EXTRA_VIEW_INFO);
                }

                //宽高和left信息未传递，无法执行动画
                if (viewInfoBundle == null || viewInfoBundle.getInt(LEFT, -1) == -1) {
                    supportAnimation = false;
                    setBackgroundColor(Color.BLACK);
                    dropViewPagerListener.onDropDownRecovered(true);
                    return;
                }

                View currentView = dropViewPagerListener.getCurrentView();
                if (currentView == null) {
                    supportAnimation = false;
                    setBackgroundColor(Color.BLACK);
                    dropViewPagerListener.onDropDownRecovered(true);
                    return;
                }

                supportAnimation = true;

                mOriginLeft = viewInfoBundle.getInt(LEFT, 0);
                mOriginTop = viewInfoBundle.getInt(TOP, 0);
                mOriginWidth = viewInfoBundle.getInt(WIDTH, 0);
                mOriginHeight = viewInfoBundle.getInt(HEIGHT, 0);
                //本地图片在中心的位置
                mOriginCenterX = mOriginLeft + mOriginWidth / 2;
                mOriginCenterY = mOriginTop + mOriginHeight / 2;

                int[] viewLocation = new int[2];
                currentView.getLocationOnScreen(viewLocation);

                mTargetWidth = currentView.getWidth();
                mTargetHeight = currentView.getHeight();

                //计算缩放比例
                mScaleX = mOriginWidth / mTargetWidth;
                mScaleY = mOriginHeight / mTargetHeight;

                //大图的在中心的位置
                float targetCenterX = viewLocation[0] + mTargetWidth / 2f;
                float targetCenterY = viewLocation[1] + mTargetHeight / 2f;

                //计算位置偏移
                mTranslationX = mOriginCenterX - targetCenterX;
                mTranslationY = mOriginCenterY - targetCenterY;

                //设置初始位置
                currentView.setTranslationX(mTranslationX);
                currentView.setTranslationY(mTranslationY);
                //设置初始缩放
                currentView.setScaleX(mScaleX);
                currentView.setScaleY(mScaleY);

                //执行动画
                performEnterAnimation(currentView);

            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // An IllegalArgumentException from the pager's own intercept handling is logged, and the
        // event is then not intercepted.
        try {
            // When canScroll is false, nothing is intercepted and the child receives every
            // gesture.
            if (canScroll) {
                switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // The down point is recorded even when the pager does not intercept, so
                        // later MOVE checks and onTouchEvent measure from it.
                        mLastMotionX = ev.getRawX();
                        mLastMotionY = ev.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (dropViewPagerListener != null && ev.getPointerCount() == 1) {
                            float dy = ev.getRawY() - mLastMotionY;
                            float dx = Math.abs(ev.getRawX() - mLastMotionX);
                            float ady = Math.abs(dy);
                            // A drop-down starts only for one finger moving downward, farther than
                            // touch slop in total, more vertically than horizontally, and only if
                            // canDropDown allows it. For example, dx 5 and dy 30 with slop 16
                            // qualifies, while dx 40 and dy 30 is left to paging.
                            if (dy > 0 && (Math.sqrt(dx * dx + ady * ady) >= touchSlop) && ady > dx && dropViewPagerListener.canDropDown()) {
                                dropViewPagerListener.onDropDownStart(false);
                                // Returning onTouchEvent's result intercepts the gesture, so later
                                // events of it come to this view's onTouchEvent.
                                return onTouchEvent(ev);
                            } else {
                                return super.onInterceptTouchEvent(ev);
                            }
                        }
                        break;
                    default:
                        break;
                }
                return super.onInterceptTouchEvent(ev);
            }
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }

        return false;
    }

    /**
     * 设置监听和接口定义
     *
     * @param dropViewPagerListener DropViewPagerListener
     */
    public void setDropViewPagerListener(@Nullable DropViewPagerListener dropViewPagerListener) {
        this.dropViewPagerListener = dropViewPagerListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While the page animates back (STATUS_BACK), or when canScroll is false, the event is
        // neither handled here nor passed to the pager.
        if (canScroll && currentStatus != STATUS_BACK) {
            int action = ev.getAction();
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    mLastMotionX = ev.getRawX();
                    mLastMotionY = ev.getRawY();
                    // Velocity tracking starts with the down event so the release speed covers the
                    // whole drag.
                    addIntoVelocity(ev);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A release with no drag in progress is ordinary paging.
                    if (currentStatus != STATUS_MOVING) {
                        return super.onTouchEvent(ev);
                    }
                    float curX = ev.getRawX();
                    float curY = ev.getRawY();
                    // computeYVelocity reports pixels per second and recycles the tracker, so the
                    // next drag obtains a fresh one.
                    float yVelocity = computeYVelocity();
                    // Dismiss when the release is a downward fling of 500 px/s or more, or lies
                    // more than a quarter of DpiUtil.getHeight above or below the down point;
                    // otherwise the page returns. With a height of 2000, a slow release 600 px
                    // down dismisses and one 400 px down goes back.
                    if (yVelocity >= 500 || Math.abs(curY - mLastMotionY) > (DpiUtil.getHeight(context) / 4)) {
                        if (dropViewPagerListener != null) {
                            finishWithAnimationFromDropDown("2");
                        }
                    } else {
                        setupBack(curX, curY);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    addIntoVelocity(ev);
                    int dy = (int) (ev.getRawY() - mLastMotionY);
                    // Moves of 50 px or less downward, and any upward move, stay with the pager
                    // until a drag has begun; once the state is MOVING, every move follows the
                    // finger.
                    if (dy <= DRAG_GAP_PX && currentStatus != STATUS_MOVING) {
                        return super.onTouchEvent(ev);
                    }
                    // 下层拖动冲突
                    if (currentPageStatus != ViewPager.SCROLL_STATE_DRAGGING && (dy > DRAG_GAP_PX || currentStatus == STATUS_MOVING)) {
                        setupMoving(ev.getRawX(), ev.getRawY());
                        return true;
                    }
                    break;
            }
            return super.onTouchEvent(ev);
        }
        return false;
    }

    /**
     * Animates the drag point from the release point back to the down point over BACK_DURATION,
     * with the other coordinate following the straight line between them. For example, with down
     * at (100, 200) and up at (130, 500), y runs from 500 to 200; at y 350 the ratio is 0.5, so x
     * is 115.
     */
    private void setupBack(final float upX, final float upY) {
        currentStatus = STATUS_BACK;
        // y drives the animation unless it already matches the down point; then x drives it, and
        // when both match nothing animates. This ordering keeps the ratio's divisor from being
        // zero.
        if (upY != mLastMotionY) {
            ValueAnimator backAnimator = ValueAnimator.ofFloat(upY, mLastMotionY);
            backAnimator.setDuration(BACK_DURATION);
            backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float animatedY = (float) valueAnimator.getAnimatedValue();

                    float ratio = (animatedY - mLastMotionY) / (upY - mLastMotionY);
                    float animatedX = ratio * (upX - mLastMotionX) + mLastMotionX;

                    setupMoving(animatedX, animatedY);
                    // The animator's last frame delivers exactly the end value, so this equality
                    // marks completion; the state check makes the reset and the recovered(false)
                    // callback happen once.
                    if (animatedY == mLastMotionY && currentStatus != STATUS_NORMAL) {
                        mLastMotionY = 0;
                        mLastMotionX = 0;
                        currentStatus = STATUS_NORMAL;

                        if (dropViewPagerListener != null) {
                            dropViewPagerListener.onDropDownRecovered(false);
                        }
                    }
                }
            });
            backAnimator.start();
        } else if (upX != mLastMotionX) {
            ValueAnimator backAnimator = ValueAnimator.ofFloat(upX, mLastMotionX);
            backAnimator.setDuration(BACK_DURATION);
            backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedX = (float) animation.getAnimatedValue();

                    float ratio = (animatedX - mLastMotionX) / (upX - mLastMotionX);
                    float animatedY = ratio * (upY - mLastMotionY) + mLastMotionY;

                    setupMoving(animatedX, animatedY);
                    if (animatedX == mLastMotionX && currentStatus != STATUS_NORMAL) {
                        mLastMotionY = 0;
                        mLastMotionX = 0;
                        currentStatus = STATUS_NORMAL;

                        if (dropViewPagerListener != null) {
                            dropViewPagerListener.onDropDownRecovered(false);
                        }
                    }
                }
            });
            backAnimator.start();
        } else {
            // Released where it went down: nothing to animate back.
            setupMoving(upX, upY);
            mLastMotionY = 0;
            mLastMotionX = 0;
            currentStatus = STATUS_NORMAL;
            if (dropViewPagerListener != null) {
                dropViewPagerListener.onDropDownRecovered(false);
            }
        }
    }

    /**
     * Moves the current page by the offset from the down point. For downward offsets it also
     * shrinks the page and lightens the black background in proportion; upward offsets only
     * translate, at full scale and opaque black. With DpiUtil.getHeight at 2000 and an offsetY of
     * 500, scale is 0.75 and background is 0.5.
     */
    private void setupMoving(float x, float y) {
        if(dropViewPagerListener==null||dropViewPagerListener.getCurrentView()==null){
            return;
        }
        // Each call sets the state to MOVING, including the calls from the return animation in
        // setupBack.
        currentStatus = STATUS_MOVING;
        float offsetX = x - mLastMotionX;
        float offsetY = y - mLastMotionY;
        float scale;
        float background;
        if (offsetY > 0) {
            scale = 1 - (Math.abs(offsetY) / DpiUtil.getHeight(context));
            background = 1.0f - Math.abs(offsetY) / (DpiUtil.getHeight(context) / 2);
        } else {
            scale = 1;
            background = 1;
        }
        ViewCompat.setTranslationX(dropViewPagerListener.getCurrentView(), offsetX);
        ViewCompat.setTranslationY(dropViewPagerListener.getCurrentView(), offsetY);
        setupScale(scale);
        setupBackground(background);
        currentAlpha = background;
    }

    /**
     * Clamps the scale to [MIN_SCALE_WEIGHT, 1] and applies the same factor to both axes, so the
     * image keeps its aspect ratio.
     */
    private void setupScale(float scale) {
        if(dropViewPagerListener==null||dropViewPagerListener.getCurrentView()==null){
            return;
        }
        scale = Math.max(scale, MIN_SCALE_WEIGHT);
        scale = Math.min(scale, 1);

        ViewCompat.setScaleX(dropViewPagerListener.getCurrentView(), scale);
        ViewCompat.setScaleY(dropViewPagerListener.getCurrentView(), scale);
    }

    //设置背景
    private void setupBackground(float background) {
        setBackgroundColor(convertPercentToBlackAlphaColor(background));
    }

    /**
     * Builds black with the fraction as alpha: the fraction is clamped to [0, 1], scaled to 0-255,
     * padded to two hex digits and used as the alpha byte. For example, 0.5 gives 127, "7f" and
     * "#7f000000", while 0.02 gives 5, padded to "05".
     */
    private int convertPercentToBlackAlphaColor(float percent) {
        percent = Math.min(1, percent);
        percent = Math.max(0, percent);
        int alpha = (int) (percent * 255);
        String hex = Integer.toHexString(alpha).toLowerCase();
        return Color.parseColor("#" + (hex.length() < 2 ? "0" : "") + hex + "000000");
    }

    /**
     * Obtains the tracker lazily; it is released in computeYVelocity.
     */
    private void addIntoVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        if (mVelocityTracker != null && ev != null) {
            mVelocityTracker.addMovement(ev);
        }
    }

    @SuppressWarnings("WeakerAccess")
    private float computeYVelocity() {
        float yVelocity = 0;
        if (mVelocityTracker != null) {
            // 1000 sets the units to pixels per second; a positive Y velocity means downward
            // movement.
            mVelocityTracker.computeCurrentVelocity(1000);
            yVelocity = mVelocityTracker.getYVelocity();
            releaseVelocity();
        }
        return yVelocity;
    }

    private void releaseVelocity() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * 执行进入动画
     */
    private void performEnterAnimation(final View currentView) {

        // Moves the page from its offset position to x and y 0 in its parent and grows it to scale
        // 1, with all four animators playing together over DURATION. The background alpha follows
        // the x scale, so it fades in from nearly clear to black.
        ValueAnimator xAnimator = ValueAnimator.ofFloat(currentView.getX(), 0);
        xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (currentView != null) {
                    ViewCompat.setX(currentView, (Float) animation.getAnimatedValue());
                }
            }
        });

        ValueAnimator yAnimator = ValueAnimator.ofFloat(currentView.getY(), 0);
        yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (currentView != null) {
                    ViewCompat.setY(currentView, (Float) animation.getAnimatedValue());
                }
            }
        });

        // Both axes start from the larger of the two thumbnail ratios so the growing image keeps
        // one uniform scale; with ratios 0.09 and 0.12, both axes start at 0.12.
        ValueAnimator scaleXAnimator = ValueAnimator.ofFloat(Math.max(mScaleX, mScaleY), 1);
        scaleXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                if (currentView != null) {
                    ViewCompat.setScaleX(currentView, value);
                }
                setupBackground(value);
            }
        });

        ValueAnimator scaleYAnimator = ValueAnimator.ofFloat(Math.max(mScaleX, mScaleY), 1);
        scaleYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (currentView != null) {
                    ViewCompat.setScaleY(currentView, (Float) animation.getAnimatedValue());
                }
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(DURATION);
        animatorSet.play(xAnimator).with(yAnimator).with(scaleXAnimator).with(scaleYAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Clearing enterAnimationEnd blocks both exit methods until the end callback;
                // onDropDownStart(true) marks this as the showing animation.
                enterAnimationEnd = false;
                if (dropViewPagerListener != null) {
                    dropViewPagerListener.onDropDownStart(true);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Listeners are removed before the callback so the end is reported once.
                animation.removeAllListeners();
                enterAnimationEnd = true;
                if (dropViewPagerListener != null) {
                    dropViewPagerListener.onDropDownRecovered(true);
                }
            }
        });
        animatorSet.start();
    }

    /**
     * 执行退出动画
     */
    public void finishWithAnimation(final String entrance) {
        // Reverses the entry. If the page is the one that was opened, it moves back over the
        // thumbnail and shrinks to fit it; otherwise it shrinks to nothing in place. With no
        // listener, only the guard flag is set; without animation support or a current view,
        // onDropDownRelease(entrance, false) is reported at once.
        if (enterAnimationEnd && !finishWithAnimationStart) {
            finishWithAnimationStart = true;
            if (dropViewPagerListener == null) {
                return;
            }

            final View currentView = dropViewPagerListener.getCurrentView();
            if (!supportAnimation || currentView == null) {
                //兜底方案
                dropViewPagerListener.onDropDownRelease(entrance, false);
                return;
            }

            //判断当前是否为同一页，如果不是同一页则此处直接执行缩放关闭（有可能无法缩放到原到位置。。因为是同一页时坐标不会改变）
            int status;
            // status 0 means the identifiers are non-empty and equal, so the saved thumbnail
            // position still applies; status 1 covers an empty saved identifier or any other page.
            if (TextUtils.isEmpty(mUniqueIdentifier) || !TextUtils.equals(mUniqueIdentifier, dropViewPagerListener.getUniqueIdentifier())) {
                status = 1;
            } else {
                status = 0;
            }

            // x and y run from 0 to the saved centre offsets and are applied through setX and
            // setY.
            ValueAnimator xAnimator = ValueAnimator.ofFloat(0, mTranslationX);
            xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (currentView != null) {
                        ViewCompat.setX(currentView, (Float) animation.getAnimatedValue());
                    }
                }
            });

            ValueAnimator yAnimator = ValueAnimator.ofFloat(0, mTranslationY);
            yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (currentView != null) {
                        ViewCompat.setY(currentView, (Float) animation.getAnimatedValue());
                    }
                }
            });

            // On the same page the image shrinks to the larger thumbnail ratio; otherwise it
            // shrinks to 0. The background alpha tracks the same value.
            ValueAnimator scaleXAnimator = ValueAnimator.ofFloat(1, status == 0 ? Math.max(mScaleX, mScaleY) : 0);
            scaleXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    if (currentView != null) {
                        ViewCompat.setScaleX(currentView, value);
                    }
                    setupBackground(value);
                }
            });

            ValueAnimator scaleYAnimator = ValueAnimator.ofFloat(1, status == 0 ? Math.max(mScaleX, mScaleY) : 0);
            scaleYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (currentView != null) {
                        ViewCompat.setScaleY(currentView, (Float) animation.getAnimatedValue());
                    }
                }
            });

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(DURATION);

            // For another page only the scale animators play, so the view shrinks where it stands.
            if (status != 0) {
                //不是同位置的动画
                animatorSet.play(scaleXAnimator).with(scaleYAnimator);
            } else {
                //位置相同，执行目标缩放动画
                animatorSet.play(xAnimator).with(yAnimator).with(scaleXAnimator).with(scaleYAnimator);
            }
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (dropViewPagerListener != null) {
                        dropViewPagerListener.onDropDownStart(false);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeAllListeners();
                    if (dropViewPagerListener != null) {
                        // true tells the host that the exit animation ran to its end.
                        dropViewPagerListener.onDropDownRelease(entrance, true);
                    }
                }
            });
            animatorSet.start();

        }
    }

    /**
     * 下拉执行退出动画
     */
    public void finishWithAnimationFromDropDown(final String entrance) {
        // Dismisses after a drag: shrinks the page from the scale the drag left to 0 where it
        // stands, without moving it to the thumbnail. Uses the same once-only guard as
        // finishWithAnimation, but does not check supportAnimation; only a missing current view
        // skips the animation. onTouchEvent passes "2" as the entrance.
        if (enterAnimationEnd && !finishWithAnimationStart) {
            finishWithAnimationStart = true;
            if (dropViewPagerListener == null) {
                return;
            }

            final View currentView = dropViewPagerListener.getCurrentView();
            if (currentView == null) {
                //兜底方案
                dropViewPagerListener.onDropDownRelease(entrance, false);
                return;

            }

            ValueAnimator scaleXAnimator = ValueAnimator.ofFloat(currentView.getScaleX(), 0);
            scaleXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    if (currentView != null) {
                        ViewCompat.setScaleX(currentView, value);
                    }
                    // For example, released at currentAlpha 0.4 and scale 0.8, the background is
                    // 0.32 at the start and 0.16 halfway, at scale 0.4, and becomes clear as the
                    // view vanishes.
                    setupBackground(currentAlpha * value);
                }
            });

            ValueAnimator scaleYAnimator = ValueAnimator.ofFloat(currentView.getScaleY(), 0);
            scaleYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (currentView != null) {
                        ViewCompat.setScaleY(currentView, (Float) animation.getAnimatedValue());
                    }
                }
            });

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(DURATION);
            animatorSet.play(scaleXAnimator).with(scaleYAnimator);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (dropViewPagerListener != null) {
                        dropViewPagerListener.onDropDownStart(false);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeAllListeners();
                    if (dropViewPagerListener != null) {
                        dropViewPagerListener.onDropDownRelease(entrance, true);
                    }
                }
            });
            animatorSet.start();
        }
    }

    /**
     * Run on the thumbnail before launching: records its screen position and size for the
     * EXTRA_VIEW_INFO extra. A null view yields an empty Bundle, which the receiving pager treats
     * as no animation.
     */
    public static Bundle captureValues(View view) {
        Bundle bundle = new Bundle();

        if (view != null) {
            int[] screenLocation = new int[2];
            view.getLocationOnScreen(screenLocation);

            //本地图片在屏幕中的位置
            bundle.putInt(LEFT, screenLocation[0]);
            bundle.putInt(TOP, screenLocation[1]);
            bundle.putInt(WIDTH, view.getWidth());
            bundle.putInt(HEIGHT, view.getHeight());
        }
        return bundle;
    }

    /**
     * Activity 与 DropDown的接口
     */

    public interface DropViewPagerListener {
        /**
         * Read during the first layout to fetch EXTRA_VIEW_INFO.
         */
        Intent getIntent();

        /**
         * Queried again on every drag step and at every animation start, so it must return the
         * page that is visible now.
         */
        @Nullable
        View getCurrentView();

        @Nullable
        String getUniqueIdentifier();

        /**
         * Checked on each qualifying downward move in onInterceptTouchEvent; false leaves the
         * gesture to the pager.
         */
        boolean canDropDown();

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);

        /**
         * isShow is true only when the enter animation starts; drags and exits pass false.
         */
        void onDropDownStart(boolean isShow);

        /**
         * true after the enter animation or when the enter animation is skipped; false after a
         * drag returns to rest.
         */
        void onDropDownRecovered(boolean comeInAnimation);//图片回复原样

        /**
         * outAnimation is false when the exit was reported without animating.
         */
        void onDropDownRelease(String entrance, boolean outAnimation);//放手退出
    }
}
