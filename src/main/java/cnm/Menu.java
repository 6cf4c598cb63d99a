/*
 * Builds a menu panel in code: a black vertical column centred in this RelativeLayout holding
 * Play, a hidden Setting button, a Color button, a row for a recommendation grid, and Exit, More
 * and Rate buttons. Taps go to an OnButtonClick listener, to JEngine, or to a ColorPickerDialog
 * that receives the listener set with setColorChangeListener. The rate flag from PrefModel is read
 * once while building, and it decides whether More shows and where Rate sits. The grid is filled
 * later by updateRecommend, which posts its work to the view's message queue.
 */
package cnm;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Menu extends RelativeLayout implements View.OnClickListener {
	private LinearLayout mCenterContainer;
	private Button mBtnPlay;
	private Button mButtonSetting;
	/**
	 * Receives Play and Setting taps; every use is null-checked, so the menu works with no
	 * listener set.
	 */
	private OnButtonClick mButtonClickListener;
	/**
	 * Read only in showDialog, when each dialog is built.
	 */
	private ColorPickerDialog.OnColorChangedListener mListener;
	private ColorPickerDialog mDialog;
	private LinearLayout mRecommendAppContainer;
	private ColorButton mColorButton;
	/**
	 * Last color passed to setColor and the starting color of the picker; it is 0 until setColor
	 * is called.
	 */
	private int mColor;
	private TextView mTextView;
	private GridView mGridView;

	/**
	 * Unlike the Context-only constructor, this one does not register the menu as its own click
	 * listener.
	 */
	public Menu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Menu(Context context) {
		super(context);
		// A tap on the menu itself then reaches onClick below, which acts like Play.
		setOnClickListener(this);
		init();
	}

	/**
	 * Stores the color for the next dialog and repaints the swatch on the Color button.
	 */
	public void setColor(int color) {
		mColor = color;
		if (mColorButton != null)
			mColorButton.setColor(color);
	}

	public void setColorChangeListener(ColorPickerDialog.OnColorChangedListener l) {
		this.mListener = l;
	}

	public void setOnSettingButtonClick(OnButtonClick l) {
		this.mButtonClickListener = l;
	}

	/**
	 * Only hides the button; a color already stored with setColor is kept.
	 */
	public void hideColor() {
		mColorButton.setVisibility(GONE);
	}

	/**
	 * Builds the menu layout and its buttons
	 */
	private void init() {
		// Vertical padding for the column, converted by Density.dip2px before it is applied to the
		// top and bottom.
		int padding = Density.dip2px(getContext(), 12);
		final Context context = getContext();
		final LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		root.setPadding(0, padding, 0, padding);
		// The column is added to this layout with a centring rule at the end of init.
		mCenterContainer = root;
		// Create title
		mTextView = new TextView(context);
		mTextView.setText("Do you enjoy this free app? Let us know how many stars this app should receive");
		LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tvLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		mTextView.setLayoutParams(tvLayoutParams);
		// Play button
		final Button btnPlay = createButton("Play");
		root.addView(btnPlay);
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mButtonClickListener != null)
					mButtonClickListener.onPlay();
			}
		});
		mBtnPlay = btnPlay;

		// Built and wired, but hidden, so onSetting fires only once the button is made visible.
		mButtonSetting = createButton("Setting");
		mButtonSetting.setVisibility(View.GONE);
		root.addView(mButtonSetting);
		mButtonSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mButtonClickListener != null)
					mButtonClickListener.onSetting();
			}
		});
		mButtonSetting.setVisibility(View.GONE);

		mColorButton = createColorButton("Color");
		root.addView(mColorButton);

		mColorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a fresh picker seeded with the last color from setColor.
				showDialog(null, mColor);
			}
		});

		// Empty placeholder row; updateRecommend swaps a recommendation grid into it.
		LinearLayout recommendContainer = new LinearLayout(context);
		LayoutParams recommendContainerLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		recommendContainer.setLayoutParams(recommendContainerLP);

		recommendContainer.setOrientation(LinearLayout.HORIZONTAL);

		mRecommendAppContainer = recommendContainer;
		root.addView(mRecommendAppContainer);

		// Holds the Exit, More and Rate buttons, stacked vertically under the recommendation row.
		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);

		Button btnExit = createButton("Exit");
		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtil.exit();
			}
		});
		Button btnMore = createButton(createBoldText("More"));
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JEngine.showRecommend(getContext());
			}
		});

		// More appears only after Rate has been tapped once, as saved in preferences; the flag is
		// read only while building, so a later tap shows up only in a newly built Menu.
		if (PrefModel.isRateHasClick(context)) {
			btnMore.setVisibility(VISIBLE);
		} else {
			btnMore.setVisibility(GONE);
		}

		Button btnRate = createButton(createBoldText("Rate this app"));
		btnRate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is committed before JEngine.rate is called.
				PrefModel.markRateClick(v.getContext());
				JEngine.rate(context);
			}
		});

		// Same flag sets the order: before rating it is Exit, More (hidden), Rate; after rating it
		// is Exit, Rate, More.
		if (PrefModel.isRateHasClick(context)) {
			ll.addView(btnExit, createLPWeight(1));
			ll.addView(btnRate, createLPWeight(1));
			ll.addView(btnMore, createLPWeight(1));
		} else {
			ll.addView(btnExit, createLPWeight(1));
			ll.addView(btnMore, createLPWeight(1));
			ll.addView(btnRate, createLPWeight(1));
		}

		root.addView(ll);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The panel is centred both ways.
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		this.addView(root, lp);
		// Requests the first recommendation grid; the work runs later from the message queue.
		updateRecommend();
	}

	public void setPlayBtnVisible(int visible) {
		mBtnPlay.setVisibility(visible);
	}

	/**
	 * Returns the text with one bold span over its full length, usable wherever a CharSequence is
	 * accepted, such as createButton.
	 */
	public static SpannableStringBuilder createBoldText(String text) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		StyleSpan sp = new StyleSpan(android.graphics.Typeface.BOLD);
		ssb.setSpan(sp, 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return ssb;
	}

	public static class ColorButton extends Button {

		public ColorButton(Context context) {
			super(context);
			setColor(Color.WHITE);
		}

		/**
		 * The drawable gets explicit 50 by 50 pixel bounds because setCompoundDrawables draws with
		 * the bounds already set; the swatch appears to the right of the label.
		 */
		public void setColor(int color) {
			Drawable right = new ColorDrawable(color);
			Rect bl = new Rect();
			bl.set(0, 0, 50, 50);
			right.setBounds(bl);
			setCompoundDrawables(null, null, right, null);
		}

	}

	/**
	 * Builds a new dialog on every call instead of reusing mDialog, so each one opens at the given
	 * color with the current mListener.
	 */
	protected void showDialog(Bundle args, int defaultValue) {
		System.out.println("defaultValue = " + defaultValue);
		mDialog = new ColorPickerDialog(getContext(), defaultValue);
		mDialog.setOnColorChangedListener(mListener);
		mDialog.show();
	}

	/**
	 * Width fills the parent and height wraps; these are LinearLayout params because each button
	 * here goes into a LinearLayout.
	 */
	public Button createButton(CharSequence text) {
		Button btn = new Button(getContext());
		btn.setText(text);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btn.setLayoutParams(lp);
		return btn;
	}

	public ColorButton createColorButton(String text) {
		ColorButton btn = new ColorButton(getContext());
		btn.setText(text);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btn.setLayoutParams(lp);
		return btn;
	}

	/**
	 * Same full-width, wrap-height params, plus the given layout weight.
	 */
	public LinearLayout.LayoutParams createLPWeight(int weight) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = weight;
		return lp;
	}

	/**
	 * Posting defers the swap until the message queue runs it on the UI thread. Any previous grid
	 * is removed from its parent first. If JEngine returns null, the row is left without that
	 * grid; otherwise the row is cleared and gets the new one.
	 */
	public void updateRecommend() {
		post(new Runnable() {
			@Override
			public void run() {
				if (mGridView != null) {
					ViewGroup vg = ((ViewGroup) mGridView.getParent());
					vg.removeView(mGridView);
				}

				mGridView = JEngine.getInstance().createGridView(Menu.this.getContext());
				if (mGridView != null) {
					mRecommendAppContainer.removeAllViews();
					mRecommendAppContainer.addView(mGridView);
				}
			}
		});
	}

	public interface OnButtonClick {
		void onPlay();

		void onSetting();
	}

	/**
	 * Runs only when registered by the Context-only constructor, and acts like the Play button.
	 */
	@Override
	public void onClick(View v) {
		if (mButtonClickListener != null)
			mButtonClickListener.onPlay();
	}

}
