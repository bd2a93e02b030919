/*
 * Shows a dialog that collects a page range and a frame delay, then hands them to MainActivity to
 * play or to record. The seek bar sets the delay in tenths of a second and updates the label. The
 * two page fields are clamped against each other when an editor action fires. A play or record
 * click clamps the range again, stores it in startPage and endPage, dismisses the dialog and then
 * calls the activity, so a range is accepted even if no editor action ran.
 */
package dalvelio.kabuto.animaker;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.math.BigDecimal;

public class AnimationDialog extends DialogFragment implements DialogInterface.OnClickListener, SeekBar.OnSeekBarChangeListener,TextView.OnEditorActionListener,View.OnClickListener {

    private Button recButton;
    private Button playButton;
    private EditText minText;
    private EditText maxText;
    private SeekBar speedBar;
    private TextView animeText;
    private Button closeButton;

    /**
     * Defaults span the whole range, 0 to 50; they are overwritten only by a play or record click.
     */
    private int startPage=0;
    private int endPage=Globals.MAX_PAGE;
    /**
     * 0.1 equals the seek bar formula at progress 0, so the first label matches the bar's starting
     * position.
     */
    private float animeSpeed = 0.1F;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.rec_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int dialogWidth = metrics.widthPixels;
        // The dialog takes the full screen width and 70% of its height, for example 1000 of 1428
        // pixels.
        int dialogHeight = (int) (metrics.heightPixels * 0.7);
        lp.width = dialogWidth;
        lp.height = dialogHeight;
        dialog.getWindow().setAttributes(lp);

        minText = (EditText)dialog.findViewById(R.id.minPage);
        maxText = (EditText)dialog.findViewById(R.id.maxPage);
        playButton = (Button) dialog.findViewById(R.id.playButton);

        speedBar = (SeekBar) dialog.findViewById(R.id.speedBar);
        animeText = (TextView) dialog.findViewById(R.id.animeText);

        recButton = (Button) dialog.findViewById(R.id.recButton);
        speedBar.setOnSeekBarChangeListener(this);
        minText.setOnEditorActionListener(this);
        maxText.setOnEditorActionListener(this);
        recButton.setOnClickListener(this);

        playButton.setOnClickListener(this);
        closeButton=(Button) dialog.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);


        // The label is filled here because onProgressChanged only runs once the bar moves.
        animeText.setText(getString(R.string.anime_speed)+":"+String.valueOf(animeSpeed)+getString(R.string.second));

        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each step adds 0.1 seconds: progress 0 gives 0.1 and progress 4 gives about 0.5.
        animeSpeed = 0.1F * progress + 0.1F;
        BigDecimal speedDecimal = new BigDecimal(animeSpeed);
        // Float sums leave long fractions, so the value is cut toward zero to one decimal place
        // before it is shown and passed on.
        BigDecimal scaledSpeed = speedDecimal.setScale(1, BigDecimal.ROUND_DOWN);
        animeSpeed = scaledSpeed.floatValue();
        animeText.setText(getString(R.string.anime_speed)+":"+String.valueOf(animeSpeed)+getString(R.string.second));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both fields are parsed whichever one was edited, because each clamp compares against the
        // other. A field that holds no number counts as its bound, 50 or 1.
        int max =parsePage(maxText, Globals.MAX_PAGE);
        int min =parsePage(minText, 1);
        // Only the edited field is adjusted. Max is held to at least min, then at most 50. Min is
        // held to at least 1 and at most max.
        if(v==maxText){
            if(max<min){max=min;}
            if(max>Globals.MAX_PAGE){max=Globals.MAX_PAGE;}
        }
        if(v==minText){
            if(min<1){min=1;}
            if(min>max){min=max;}
        }
        maxText.setText(String.valueOf(max));
        minText.setText(String.valueOf(min));
        // Returning false leaves the event unconsumed, so the field's own handling of the key
        // still runs.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Close only dismisses; the activity is not called.
        if(v==closeButton){
            dismiss();
            return;
        }
        // The cast assumes the dialog was opened from MainActivity.
        MainActivity callingActivity = (MainActivity) getActivity();
        int max =parsePage(maxText, Globals.MAX_PAGE);
        int min =parsePage(minText, 1);
        // Both bounds are clamped here, whichever field was last edited. For min "30" and max
        // "10", max rises to 30 and min stays 30. For min "0" and max "70", they become 1 and 50.
        if(max<min){max=min;}
        if(max>Globals.MAX_PAGE){max=Globals.MAX_PAGE;}
        if(min<1){min=1;}
        if(min>max){min=max;}

        startPage=min;
        endPage=max;

        dismiss();
        // Play and record pass the same three values; only the activity method differs.
        if(v==playButton){
            callingActivity.setAnimation(startPage,endPage,animeSpeed);

        }
        if(v==recButton){
            callingActivity.gifCreate(startPage,endPage,animeSpeed);
        }


    }

    /**
     * Empty or non-numeric text returns the given bound. A negative number passes through and is
     * fixed by the callers' clamps.
     */
    private int parsePage(EditText pageText, int bound) {
        try {
            return Integer.parseInt(pageText.getText().toString());
        } catch (NumberFormatException e) {
            return bound;
        }
    }
}
