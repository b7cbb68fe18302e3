// Stand-in for the ActionsContentView sliding-menu library: a small ViewGroup that inflates the
// actions_layout (menu) and content_layout attrs and slides the content aside to show the actions,
// by call or by a horizontal swipe. Attrs come from the app's R.styleable.ActionsContentView.
package shared.ui.actionscontentview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sytedor.trail.R;

public class ActionsContentView extends ViewGroup {
	// spacing_type enum values: spacing is the content left visible on the right, or the actions' width.
	private static final int SPACING_RIGHT_OFFSET = 0;
	private static final int SPACING_ACTIONS_WIDTH = 1;

	private final FrameLayout mActionsContainer;
	private final FrameLayout mContentContainer;
	private final View mShadow;
	private final int mSpacingType;
	private final int mSpacing;
	private final int mActionsSpacing;
	private final int mShadowWidth;
	private final int mTouchSlop;
	private boolean mSwipingEnabled;
	private boolean mContentShown = true;
	private float mOffset;
	private ValueAnimator mAnimator;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;

	public ActionsContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionsContentView);
		mSpacingType = a.getInt(R.styleable.ActionsContentView_spacing_type, SPACING_RIGHT_OFFSET);
		mSpacing = a.getDimensionPixelSize(R.styleable.ActionsContentView_spacing,
				res.getDimensionPixelSize(R.dimen.default_actionscontentview_spacing));
		mActionsSpacing = a.getDimensionPixelSize(R.styleable.ActionsContentView_actions_spacing,
				res.getDimensionPixelSize(R.dimen.default_actionscontentview_actions_spacing));
		int actionsLayout = a.getResourceId(R.styleable.ActionsContentView_actions_layout, 0);
		int contentLayout = a.getResourceId(R.styleable.ActionsContentView_content_layout, 0);
		Drawable shadow = a.getDrawable(R.styleable.ActionsContentView_shadow_drawable);
		mShadowWidth = shadow == null ? 0 : a.getDimensionPixelSize(R.styleable.ActionsContentView_shadow_width, 0);
		mSwipingEnabled = a.getBoolean(R.styleable.ActionsContentView_enable_swipe, true);
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mActionsContainer = new FrameLayout(context);
		mContentContainer = new FrameLayout(context);
		mShadow = new View(context);
		mShadow.setBackground(shadow);
		addView(mActionsContainer);
		addView(mShadow);
		addView(mContentContainer);
		if (actionsLayout != 0) {
			inflate(context, actionsLayout, mActionsContainer);
		}
		if (contentLayout != 0) {
			inflate(context, contentLayout, mContentContainer);
		}
	}

	public ViewGroup getActionsContainer() {
		return mActionsContainer;
	}

	public ViewGroup getContentContainer() {
		return mContentContainer;
	}

	public boolean isActionsShown() {
		return !mContentShown;
	}

	public boolean isContentShown() {
		return mContentShown;
	}

	public void showActions() {
		mContentShown = false;
		slideTo(getActionsWidth() - mActionsSpacing);
	}

	public void showContent() {
		mContentShown = true;
		slideTo(0);
	}

	public void toggleActions() {
		if (mContentShown) {
			showActions();
		} else {
			showContent();
		}
	}

	public void setSwipingEnabled(boolean enabled) {
		mSwipingEnabled = enabled;
	}

	private int getActionsWidth() {
		return mSpacingType == SPACING_ACTIONS_WIDTH ? mSpacing : getWidth() - mSpacing;
	}

	private void slideTo(float offset) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(mOffset, offset);
		mAnimator.setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void setOffset(float offset) {
		mOffset = Math.max(0, Math.min(getActionsWidth() - mActionsSpacing, offset));
		mContentContainer.setTranslationX(mOffset);
		mShadow.setTranslationX(mOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		int actionsWidth = mSpacingType == SPACING_ACTIONS_WIDTH ? mSpacing : width - mSpacing;
		mActionsContainer.measure(MeasureSpec.makeMeasureSpec(Math.max(0, actionsWidth), MeasureSpec.EXACTLY),
				exactHeight);
		mShadow.measure(MeasureSpec.makeMeasureSpec(mShadowWidth, MeasureSpec.EXACTLY), exactHeight);
		mContentContainer.measure(MeasureSpec.makeMeasureSpec(width - mActionsSpacing, MeasureSpec.EXACTLY),
				exactHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		mActionsContainer.layout(0, 0, mActionsContainer.getMeasuredWidth(), height);
		mShadow.layout(mActionsSpacing - mShadowWidth, 0, mActionsSpacing, height);
		mContentContainer.layout(mActionsSpacing, 0, r - l, height);
		// Keeps the content where the state says after a size change.
		setOffset(mContentShown ? 0 : getActionsWidth() - mActionsSpacing);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// While the actions are shown, a touch on the content belongs to this view (tap closes).
			return !mContentShown && ev.getX() >= mActionsSpacing + mOffset;
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startDrag(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragging || startDrag(ev)) {
				setOffset(mOffset + ev.getX() - mLastX);
				mLastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				if (mOffset > (getActionsWidth() - mActionsSpacing) / 2f) {
					showActions();
				} else {
					showContent();
				}
			} else if (!mContentShown && mDownX >= mActionsSpacing + mOffset) {
				showContent();
			}
			mDragging = false;
			return true;
		}
		return false;
	}

	private boolean startDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (mSwipingEnabled && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			mDragging = true;
			mLastX = ev.getX();
		}
		return mDragging;
	}
}
