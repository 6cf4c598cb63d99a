/*
 * Checks ColorPickerDialog, Menu and PrefModel through their views under Robolectric. The picker
 * is driven by synthetic touches and hex editor actions, and its panels are read through their
 * backgrounds. Menu's buttons are found by type and label, and their effects are read from
 * callbacks, started intents, the latest dialog and the rate preference. The exit button is
 * checked through TestSupport.assertEndsProcess.
 */
package cnm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import hong.fire.screen.colorful.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Rule
	public TestSupport.OnlineParams params = new TestSupport.OnlineParams();
	/**
	 * Last colour reported to pickedListener.
	 */
	private int mPicked;
	/**
	 * Play and Setting callbacks appended in call order.
	 */
	private String mClicks = "";

	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search for the first view of the type. When text is given the match is cast to
	 * Button, so text searches work only for Button and its subclasses.
	 */
	private static <T extends View> T find(View root, Class<T> type, String text) {
		if (type.isInstance(root) && (text == null || text.equals(((Button) root).getText().toString()))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Panels are read through the ColorDrawable that setBackgroundColor leaves.
	 */
	private static int color(View panel) {
		return ((ColorDrawable) panel.getBackground()).getColor();
	}

	private ColorPickerDialog.OnColorChangedListener pickedListener() {
		return new ColorPickerDialog.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				mPicked = color;
			}
		};
	}

	@Test
	public void pickerPicksByTouchAndHexAndAppliesNewColour() {
		ColorPickerDialog dialog = new ColorPickerDialog(activity(), Color.BLUE);
		dialog.setOnColorChangedListener(pickedListener());
		dialog.show();
		idle();
		View picker = dialog.findViewById(R.id.color_picker_view);
		View newPanel = dialog.findViewById(R.id.new_color_panel);
		EditText hex = (EditText) dialog.findViewById(R.id.hex_val);
		assertEquals(Color.BLUE, color(dialog.findViewById(R.id.old_color_panel)));
		assertEquals(Color.BLUE, color(newPanel));

		// Top left of the square: no saturation, full brightness
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(Color.WHITE, color(newPanel));
		assertEquals("#FFFFFFFF", hex.getText().toString());
		// Top of the hue bar is red; the brightness stays
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, picker.getWidth() - 1, 0, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, picker.getHeight(), 0));
		assertEquals(Color.WHITE, color(newPanel));

		hex.setText("#FF00FF00");
		hex.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(Color.GREEN, color(newPanel));
		// Five digits do not parse, so the panel and the picker both keep green.
		hex.setText("#12345");
		hex.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(Color.GREEN, color(newPanel));
		assertEquals(Color.GREEN, ((ColorPickerView) picker).getColor());

		newPanel.performClick();
		assertEquals(Color.GREEN, mPicked);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void menuButtonsDoTheirJobs() throws Exception {
		Activity activity = activity();
		params.set(activity, "recommendAppList", "[{\"url\":\"market://details?id=com.example.one\"},"
				+ "{\"url\":\"market://details?id=com.example.two\"}]");
		final Menu menu = new Menu(activity);
		activity.setContentView(menu);
		idle();
		assertEquals(2, find(menu, GridView.class, null).getAdapter().getCount());
		menu.setOnSettingButtonClick(new Menu.OnButtonClick() {
			@Override
			public void onPlay() {
				mClicks += "play ";
			}

			@Override
			public void onSetting() {
				mClicks += "setting ";
			}
		});
		find(menu, Button.class, "Play").performClick();
		find(menu, Button.class, "Setting").performClick();
		// A click on the menu itself also calls onPlay.
		menu.performClick();
		assertEquals("play setting play ", mClicks);

		menu.setColor(Color.RED);
		Menu.ColorButton colorButton = find(menu, Menu.ColorButton.class, null);
		// The colour button shows its colour as the right-hand compound drawable, index 2.
		assertEquals(Color.RED, ((ColorDrawable) colorButton.getCompoundDrawables()[2]).getColor());
		menu.setColorChangeListener(pickedListener());
		colorButton.performClick();
		// The colour button opens a picker seeded with the menu's colour. Pressing the new panel
		// unchanged reports red back.
		Dialog picker = ShadowDialog.getLatestDialog();
		assertEquals(Color.RED, color(picker.findViewById(R.id.old_color_panel)));
		picker.findViewById(R.id.new_color_panel).performClick();
		assertEquals(Color.RED, mPicked);

		// Before any rate click, More is hidden. Rate sets the preference flag and opens this
		// app's store page.
		assertEquals(View.GONE, find(menu, Button.class, "More").getVisibility());
		find(menu, Button.class, "Rate this app").performClick();
		assertTrue(PrefModel.isRateHasClick(activity));
		assertEquals("market://details?id=dash.studio.firecircle", shadowOf(activity).getNextStartedActivity()
				.getDataString());

		// A Menu built after the rate click shows More, placed after Rate, and More opens the
		// first recommended app.
		Menu rated = new Menu(activity);
		Button more = find(rated, Button.class, "More");
		Button rate = find(rated, Button.class, "Rate this app");
		ViewGroup buttons = (ViewGroup) more.getParent();
		assertEquals(View.VISIBLE, more.getVisibility());
		assertTrue(buttons.indexOfChild(rate) < buttons.indexOfChild(more));
		more.performClick();
		assertEquals("market://details?id=com.example.one", shadowOf(activity).getNextStartedActivity()
				.getDataString());

		rated.hideColor();
		rated.setPlayBtnVisible(View.GONE);
		assertEquals(View.GONE, find(rated, Menu.ColorButton.class, null).getVisibility());
		assertEquals(View.GONE, find(rated, Button.class, "Play").getVisibility());

		// Exit must kill the process and call System.exit(0).
		TestSupport.assertEndsProcess(new Runnable() {
			@Override
			public void run() {
				find(menu, Button.class, "Exit").performClick();
			}
		});
	}

	@Test
	public void prefModelKeepsRateFlagAndColourBlueUntilSaved() {
		Context context = RuntimeEnvironment.getApplication();
		// The flag is expected to start false in each test.
		assertFalse(PrefModel.isRateHasClick(context));
		PrefModel.markRateClick(context);
		assertTrue(PrefModel.isRateHasClick(context));
		// The colour reads #6669FD until setColor stores another.
		assertEquals(Color.parseColor("#6669FD"), PrefModel.getColor(context));
		PrefModel.setColor(context, Color.RED);
		assertEquals(Color.RED, PrefModel.getColor(context));
	}
}
