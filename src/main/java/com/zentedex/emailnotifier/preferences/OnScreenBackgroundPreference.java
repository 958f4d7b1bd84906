/*
 * A dialog preference that lets the user pick an ARGB background color with four seek bars and
 * stores it as a "#aarrggbb" string. showDialog replaces the base dialog: it reads the stored
 * string, splits it into alpha, red, green and blue, loads those into the bars and opens an
 * AlertDialog. Moving a bar calls onProgressChanged, which updates that bar's label and the
 * preview swatch through doRefresh. Only the OK button writes a value.
 */
package com.zentedex.emailnotifier.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zentedex.emailnotifier.Log;
import com.zentedex.emailnotifier.R;

public class OnScreenBackgroundPreference extends DialogPreference
		implements SeekBar.OnSeekBarChangeListener {

	private final static String TAG = "OnScreenBackgroundPreference";

	/**
	 * The color string as last read or built; showDialog loads it and the OK handler rebuilds it
	 * before persisting.
	 */
	private String mValue;

	private Context context = null;

	/**
	 * The views are looked up again on every showDialog call and shared with doRefresh and the OK
	 * handler.
	 */
	private SeekBar transparencySeekBar;
	private SeekBar redSeekBar;
	private SeekBar greenSeekBar;
	private SeekBar blueSeekBar;

	private TextView transparencyText;
	private TextView redText;
	private TextView greenText;
	private TextView blueText;

	private ImageView colorPreview;

	public OnScreenBackgroundPreference(Context c, AttributeSet attrs) {
		super(c, attrs);
		context = c;
	}

	// Handle storing state when necessary
	public void setValue(String value) {
		mValue = value;
		Log.i(TAG, "setValue setting mValue persistent");
		// The only write path in this class, reached from the OK button.
		persistString(value);
	}

	@Override
	protected void showDialog(Bundle state) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Retrieve current value from persistent storage
		mValue = getPersistedString("#DD444444");
		Log.i(TAG, "showDialog() mValue=" + mValue);

		// Fallback for a stored string that cannot be parsed: Color.parseColor throws on a
		// malformed value, the empty catch swallows it, and color keeps 0xDD444444, the same as
		// the persisted default.
		int color = 0xDD444444;
		try {
			color = Color.parseColor(mValue);
		} catch (Exception e) {
		}

		// Each channel comes out in 0..255; for example, 0xDD444444 gives alpha 221 and 68 for
		// each of red, green and blue.
		int alpha = Color.alpha(color);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);

		View v = inflater.inflate(R.layout.onscreen_bg_dialog, null);

		transparencySeekBar = (SeekBar) v
				.findViewById(R.id.transparency_seekbar);
		redSeekBar = (SeekBar) v.findViewById(R.id.red_seekbar);
		greenSeekBar = (SeekBar) v.findViewById(R.id.green_seekbar);
		blueSeekBar = (SeekBar) v.findViewById(R.id.blue_eeekbar);

		transparencyText = (TextView) v.findViewById(R.id.transparency_text);
		redText = (TextView) v.findViewById(R.id.red_text);
		greenText = (TextView) v.findViewById(R.id.green_text);
		blueText = (TextView) v.findViewById(R.id.blue_text);

		colorPreview = (ImageView) v.findViewById(R.id.color_preview);

		// Progress is set before the listeners are attached, so no onProgressChanged fires here;
		// the doRefresh calls below fill in the labels and the preview instead.
		transparencySeekBar.setProgress(alpha);
		redSeekBar.setProgress(red);
		greenSeekBar.setProgress(green);
		blueSeekBar.setProgress(blue);

		transparencySeekBar.setOnSeekBarChangeListener(this);
		redSeekBar.setOnSeekBarChangeListener(this);
		greenSeekBar.setOnSeekBarChangeListener(this);
		blueSeekBar.setOnSeekBarChangeListener(this);

		// Initializing TextView
		doRefresh(transparencySeekBar, transparencySeekBar.getProgress());
		doRefresh(redSeekBar, redSeekBar.getProgress());
		doRefresh(greenSeekBar, greenSeekBar.getProgress());
		doRefresh(blueSeekBar, blueSeekBar.getProgress());

		// The neutral button has a null listener, so it only dismisses the dialog and nothing is
		// stored.
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.select_notification_toast_background)
				.setView(v)
				.setNeutralButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								int alpha = transparencySeekBar.getProgress();
								int red = redSeekBar.getProgress();
								int green = greenSeekBar.getProgress();
								int blue = blueSeekBar.getProgress();

								Log.i(TAG, "alpha=" + alpha);
								Log.i(TAG, "red=" + red);
								Log.i(TAG, "green=" + green);
								Log.i(TAG, "blue=" + blue);

								// mValue deve avere questo formato # alpha red
								// green blue, es. #aarrggbb
								// e.g. 0xDD444444
								mValue = "#";
								// Each channel is written as exactly two lowercase hex digits:
								// values under 16 get a leading 0, and 0 itself becomes "00". For
								// alpha 221, red 5, green 0 and blue 255, the result is
								// "#dd0500ff".
								if (alpha > 0) {
									if (alpha < 16) {
										mValue += "0";
									}
									mValue += Integer.toHexString(alpha);
								} else {
									mValue += "00";
								}
								if (red > 0) {
									if (red < 16) {
										mValue += "0";
									}
									mValue += Integer.toHexString(red);
								} else {
									mValue += "00";
								}
								if (green > 0) {
									if (green < 16) {
										mValue += "0";
									}
									mValue += Integer.toHexString(green);
								} else {
									mValue += "00";
								}
								if (blue > 0) {
									if (blue < 16) {
										mValue += "0";
									}
									mValue += Integer.toHexString(blue);
								} else {
									mValue += "00";
								}

								Log.i(TAG, "storing mValue=" + mValue);

								// Persist current value to local storage
								setValue(mValue);
							}
						}).show();

		return;
	}

	public void onStartTrackingTouch(SeekBar seekbar) {
		// do nothing
	}

	public void onStopTrackingTouch(SeekBar seekbar) {
		// do nothing
	}

	public void onProgressChanged(SeekBar seekbar, int progress,
			boolean fromTouch) {
		// fromTouch is ignored, so progress changes made in code update the labels just as
		// dragging does.
		doRefresh(seekbar, progress);
	}

	private void doRefresh(SeekBar seekbar, int progress) {
		// Only the label of the bar that moved is rewritten, but the preview is always recomputed
		// from all four bars. It therefore needs every field set, which showDialog does before its
		// first call.
		if (seekbar.equals(transparencySeekBar)) {
			transparencyText.setText(context.getString(R.string.transparency)
					+ ": " + progress);
		} else if (seekbar.equals(redSeekBar)) {
			redText.setText(context.getString(R.string.red) + ": " + progress);
		} else if (seekbar.equals(greenSeekBar)) {
			greenText.setText(context.getString(R.string.green) + ": "
					+ progress);
		} else if (seekbar.equals(blueSeekBar)) {
			blueText.setText(context.getString(R.string.blue) + ": " + progress);
		}
		colorPreview.setBackgroundColor(Color.argb(
				transparencySeekBar.getProgress(), redSeekBar.getProgress(),
				greenSeekBar.getProgress(), blueSeekBar.getProgress()));
	}
}
