/*
 * Lets the user pick a colour with a ColorPickerView, a hex text field and a panel for the new
 * colour, and keeps the three in step. Both the picker's touch callback and a hex entry go through
 * showNewColor, which repaints the panel and rewrites the hex text. A hex entry also pushes the
 * colour into the picker, so the picker holds the colour the panel click hands on.
 */
package cnm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import hong.fire.screen.colorful.R;

/**
 * Shows the colour it opened with beside the picked one. Pressing the picked colour hands it to
 * the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {
	private ColorPickerView mColorPicker;
	private View mNewColorPanel;
	private EditText mHexVal;
	private OnColorChangedListener mListener;

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		setContentView(R.layout.dialog_color_picker);
		setTitle(R.string.dialog_color_picker);
		mColorPicker = (ColorPickerView) findViewById(R.id.color_picker_view);
		mNewColorPanel = findViewById(R.id.new_color_panel);
		mHexVal = (EditText) findViewById(R.id.hex_val);
		findViewById(R.id.old_color_panel).setBackgroundColor(initialColor);

		// ColorPickerView.setColor does not call its listener, so the panel and hex field are
		// filled here directly.
		mColorPicker.setColor(initialColor);
		showNewColor(initialColor);
		mColorPicker.setOnColorChangedListener(new OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				showNewColor(color);
			}
		});
		mHexVal.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				try {
					// Any '#' is stripped and one is put back, so 'FF00FF00' and '#FF00FF00' parse
					// alike. Color.parseColor throws IllegalArgumentException for bad input such
					// as '#12345', and that case is ignored below.
					int color = Color.parseColor("#" + v.getText().toString().replace("#", ""));
					mColorPicker.setColor(color);
					showNewColor(color);
				} catch (IllegalArgumentException e) {
					// An invalid hex changes nothing.
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
		mNewColorPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a click still closes the dialog.
				if (mListener != null) {
					mListener.onColorChanged(mColorPicker.getColor());
				}
				dismiss();
			}
		});
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	private void showNewColor(int color) {
		mNewColorPanel.setBackgroundColor(color);
		// %08X writes all four bytes with alpha first, so opaque blue shows as #FF0000FF.
		mHexVal.setText(String.format("#%08X", color));
	}
}
