/*
 * Edits the pen's alpha, red, green, blue and width with five seek bars and a colour preview, in a
 * borderless dialog as wide as the screen and 70% of its height. It starts from the values in its
 * arguments, and the bars then change only a private DrawData. The values reach MainActivity
 * through onReturnPenEdit only when the button is pressed, after which the dialog closes.
 */
package dalvelio.kabuto.animaker;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class PenEditDialog extends DialogFragment implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	SeekBar redBar, greenBar, blueBar, strokeBar, alphaBar;
	TextView redText, blueText, greenText, strokeText, alphaText;
	TextView colorPreview;
	Button button;
	/**
	 * Working copy of the pen; nothing is sent back until the button is pressed.
	 */
	DrawData drawData;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		drawData = new DrawData();
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.pen_edit);
		// Colour 0 is fully transparent, so only the layout's own content shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int dialogWidth = metrics.widthPixels;
		// On a 1920-pixel-high screen this gives 1344 pixels.
		int dialogHeight = (int) (metrics.heightPixels * 0.7);
		lp.width = dialogWidth;
		lp.height = dialogHeight;
		dialog.getWindow().setAttributes(lp);
		redText = (TextView) dialog.findViewById(R.id.redText);
		blueText = (TextView) dialog.findViewById(R.id.blueText);
		greenText = (TextView) dialog.findViewById(R.id.greenText);
		strokeText = (TextView) dialog.findViewById(R.id.strokeText);
		alphaText = (TextView) dialog.findViewById(R.id.alphaText);
		redBar = (SeekBar) dialog.findViewById(R.id.seekBarRed);
		redBar.setOnSeekBarChangeListener(this);
		blueBar = (SeekBar) dialog.findViewById(R.id.seekBarBlue);
		blueBar.setOnSeekBarChangeListener(this);
		greenBar = (SeekBar) dialog.findViewById(R.id.seekBarGreen);
		greenBar.setOnSeekBarChangeListener(this);
		strokeBar = (SeekBar) dialog.findViewById(R.id.seekBarStroke);
		strokeBar.setOnSeekBarChangeListener(this);
		colorPreview = (TextView) dialog.findViewById(R.id.testText);
		button = (Button) dialog.findViewById(R.id.button);
		alphaBar = (SeekBar) dialog.findViewById(R.id.seekBarA);
		alphaBar.setOnSeekBarChangeListener(this);

		// MainActivityから設定状態を持ってくる→各項目に反映する

		Bundle bundle = getArguments();
		// Every key must be present with the type MainActivity puts there, since each value is
		// cast and unboxed.
		int a = (int) bundle.get("a");
		int r = (int) bundle.get("r");
		int g = (int) bundle.get("g");
		int b = (int) bundle.get("b");
		float stroke = (float) bundle.get("stroke");

		// The listeners are already attached, so each setProgress call may run onProgressChanged
		// and change drawData part by part; the call below then sets all five values together.
		redBar.setProgress(r);
		blueBar.setProgress(b);
		greenBar.setProgress(g);
		alphaBar.setProgress(a);
		// The bar holds a whole number, so a fractional width shows truncated, while drawData
		// keeps the float until the stroke bar moves.
		strokeBar.setProgress((int) stroke);
		drawData.setColorAndStroke(a, r, g, b, stroke);
		colorPreview.setBackgroundColor(Color.argb(a, r, g, b));

		dialog.findViewById(R.id.button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The host must be MainActivity for this cast to succeed.
						MainActivity callingActivity = (MainActivity) PenEditDialog.this
								.getActivity();
						callingActivity.onReturnPenEdit(drawData.getA(),
								drawData.getR(), drawData.getG(),
								drawData.getB(), drawData.getStroke());
						// ダイアログを閉じる
						dismiss();
					}
				});

		return dialog;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// 設定を変更したときデータの変更と表示する文字の切り替え
		if (seekBar == redBar) {
			drawData.setR(progress);
		}
		if (seekBar == greenBar) {
			drawData.setG(progress);
		}
		if (seekBar == blueBar) {
			drawData.setB(progress);
		}
		if (seekBar == strokeBar) {
			drawData.setStroke(progress);
		}
		if (seekBar == alphaBar) {
			drawData.setA(progress);
		}
		textUpdate();
		colorPreview.setBackgroundColor(Color.argb(drawData.getA(),
				drawData.getR(), drawData.getG(), drawData.getB()));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Each label is its string resource followed by the current value, with the width truncated to
	 * a whole number.
	 */
	private void textUpdate() {
		redText.setText(getString(R.string.red)
				+ String.valueOf(drawData.getR()));
		blueText.setText(getString(R.string.blue)
				+ String.valueOf(drawData.getB()));
		greenText.setText(getString(R.string.green)
				+ String.valueOf(drawData.getG()));
		alphaText.setText(getString(R.string.depth)
				+ String.valueOf(drawData.getA()));
		strokeText.setText(getString(R.string.stroke)
				+ String.valueOf((int) drawData.getStroke()));
	}
}
