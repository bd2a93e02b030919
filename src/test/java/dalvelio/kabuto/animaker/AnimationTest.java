/*
 * Tests the editor's animation dialog: its page-range fields, its speed bar, playback across
 * pages, and export of the range as a GIF to the public Pictures folder. Helpers open the dialog
 * and fill its fields. The play test polls the page counter while idling the main looper. The
 * export test reads the written file back with ImageIO to check the frame count, delay and pixels,
 * then blocks the file names to check how a failed export ends.
 */
package dalvelio.kabuto.animaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** The animation dialog: playback and GIF export. */
public class AnimationTest extends AppTest {

    /**
     * Clicks the editor's rec button, then runs the pending fragment transaction so that the
     * AnimationDialog tagged "dialog" is in place before it is looked up.
     */
    static Dialog recDialog(MainActivity main) {
        click(main, R.id.recButton);
        main.getFragmentManager().executePendingTransactions();
        return ((AnimationDialog) main.getFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    /** Types into a page field and confirms it as the keyboard's Done key does. */
    static String confirm(Dialog d, int field, String text) {
        EditText e = d.findViewById(field);
        e.setText(text);
        e.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Returns the text as it stands after the Done handling, which may have replaced what was
        // typed.
        return e.getText().toString();
    }

    /**
     * Sets both range fields without the Done action, so no clamping runs and the raw values reach
     * play or rec, even a minimum above the maximum.
     */
    static void set(Dialog d, String min, String max) {
        ((EditText) d.findViewById(R.id.minPage)).setText(min);
        ((EditText) d.findViewById(R.id.maxPage)).setText(max);
    }

    @Test
    public void playShowsTheClampedRangeInTurnAtTheChosenSpeed() throws Exception {
        MainActivity main = openNew();
        CanvasSurface.Holder surface = surface(main);
        Dialog d = recDialog(main);
        // Each confirmed value is checked. 70 drops to the 50-page limit, and 0 rises to 1 in
        // either field. A minimum of 9 above the current maximum of 1 falls back to 1. Empty text
        // becomes that field's bound, 1 or 50.
        assertEquals("50", confirm(d, R.id.maxPage, "70"));
        assertEquals("1", confirm(d, R.id.minPage, "0"));
        assertEquals("1", confirm(d, R.id.maxPage, "0"));
        assertEquals("1", confirm(d, R.id.minPage, "9"));
        assertEquals("1", confirm(d, R.id.minPage, ""));
        assertEquals("50", confirm(d, R.id.maxPage, ""));
        ((EditText) d.findViewById(R.id.maxPage)).setText("");
        ((SeekBar) d.findViewById(R.id.speedBar)).setProgress(1);
        // Speed bar position 1 reads 0.2 seconds, and the playback below expects about 200 ms per
        // page at that setting.
        assertEquals(app().getString(R.string.anime_speed) + ":0.2" + app().getString(R.string.second),
                ((TextView) d.findViewById(R.id.animeText)).getText().toString());
        d.findViewById(R.id.closeButton).performClick();
        assertFalse(d.isShowing());
        // Closing the dialog leaves the editor on page 1 of 50.
        assertEquals("1/50", counter(main));

        d = recDialog(main);
        ((SeekBar) d.findViewById(R.id.speedBar)).setProgress(1);
        set(d, "2", "4");
        // Time is measured from the play click, so later pages can be checked against 0.2 s steps.
        long start = System.currentTimeMillis();
        d.findViewById(R.id.playButton).performClick();
        // Play jumps to the first page of the range, 2, before any delay.
        assertEquals("2/50", counter(main));
        // A next click and a stroke are sent during playback. The recorded counters show the
        // sequence goes on unchanged, and the page check below shows page 2 got no stroke.
        click(main, R.id.nextButton);
        stroke(paint(main), 20, 100, 180, 100);
        List<String> shown = new ArrayList<String>();
        List<Long> at = new ArrayList<Long>();
        // Polls for up to five seconds, idling the main looper so queued page steps run. Each
        // counter value is recorded once, with the time it first appeared.
        while (!counter(main).equals("4/50") && System.currentTimeMillis() - start < 5000) {
            idle();
            if (!shown.contains(counter(main))) {
                shown.add(counter(main));
                at.add(System.currentTimeMillis() - start);
            }
            Thread.sleep(5);
        }
        assertEquals(List.of("2/50", "3/50", "4/50"), shown);
        // at[1] is when page 3 appeared and at[2] when page 4 did; at 0.2 s a page they come no
        // earlier than 200 and 400 ms.
        assertTrue(at.get(1) >= 200 && at.get(2) >= 400);
        // Waits for a frame drawn after the stroke before reading page 2's own picture.
        surface.frame();
        assertEquals(WHITE, paint(main).gifOut(2).getPixel(100, 100));
        // Retries the next button, idling between tries, for up to 100 rounds of 10 ms. The assert
        // expects the counter to pass page 4 within that time once playback has ended.
        for (int i = 0; i < 100 && counter(main).equals("4/50"); i++) {
            Thread.sleep(10);
            idle();
            click(main, R.id.nextButton);
        }
        assertEquals("5/50", counter(main));

        d = recDialog(main);
        set(d, "3", "2");
        // The range 3 to 2 was never confirmed, yet play still moves to the minimum, page 3.
        d.findViewById(R.id.playButton).performClick();
        assertEquals("3/50", counter(main));
    }

    @Test
    public void gifHoldsEachPageOfTheRangeAsAFrame() throws Exception {
        MainActivity main = openNew();
        CanvasSurface.Holder surface = surface(main);
        // The pen values run alpha, red, green, blue, width. Page 1 gets a red line at y 50, page
        // 2 a blue one at y 150, page 3 stays empty, and page 4 gets a blue line at y 100.
        main.onReturnPenEdit(255, 255, 0, 0, 10);
        stroke(paint(main), 20, 50, 180, 50);
        click(main, R.id.nextButton);
        main.onReturnPenEdit(255, 0, 0, 255, 10);
        stroke(paint(main), 20, 150, 180, 150);
        click(main, R.id.nextButton);
        click(main, R.id.nextButton);
        stroke(paint(main), 20, 100, 180, 100);
        surface.frame();

        Dialog d = recDialog(main);
        ((SeekBar) d.findViewById(R.id.speedBar)).setProgress(4);
        set(d, "1", "3");
        // The dialog's own rec button starts the export on main.thread and shows a progress dialog
        // while it runs.
        d.findViewById(R.id.recButton).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Joining the export thread, then idling, lets its completion post run: the progress
        // dialog closes and the toast appears.
        main.thread.join();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app().getString(R.string.gif_output_completion), ShadowToast.getTextOfLatestToast());

        // Exactly one file is expected, named from the export time as
        // year_month_day_hour_minute_second.gif, and a media-scanner broadcast for its path is
        // expected too.
        File[] gifs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, gifs.length);
        assertTrue(gifs[0].getName().matches("\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.gif"));
        List<Intent> sent = shadowOf(main.getApplication()).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(gifs[0].getPath(), scan.getData().getPath());

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(gifs[0])) {
            reader.setInput(in);
            // There are three frames, for pages 1 to 3. Speed position 4 gives a delayTime of 50,
            // and GIF counts delay in hundredths of a second.
            assertEquals(3, reader.getNumImages(true));
            Node control = ((Element) reader.getImageMetadata(0).getAsTree("javax_imageio_gif_image_1.0"))
                    .getElementsByTagName("GraphicControlExtension").item(0);
            assertEquals("50", ((Element) control).getAttribute("delayTime"));
            // Per frame, these are the colours expected at (100, 50) and (100, 150): page 1's red
            // line, page 2's blue line, and blank page 3. Page 4's line lies outside the range.
            int[][] expected = {{Color.RED, WHITE}, {WHITE, Color.BLUE}, {WHITE, WHITE}};
            for (int i = 0; i < 3; i++) {
                BufferedImage frame = reader.read(i);
                assertEquals(200, frame.getWidth());
                assertEquals(expected[i][0], frame.getRGB(100, 50));
                assertEquals(expected[i][1], frame.getRGB(100, 150));
            }
        }

        // The next exports' file names are taken by folders, so writing the GIF fails.
        SimpleDateFormat name = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        // Deletes the first export and makes folders under the names the next ten seconds would
        // produce, so the second export cannot create its file whichever second it starts in.
        assertTrue(gifs[0].delete());
        for (int s = 0; s < 10; s++) {
            new File(gifs[0].getParent(), name.format(new Date(System.currentTimeMillis() + s * 1000)) + ".gif").mkdir();
        }
        // A failed export is expected to close its progress dialog without a new toast. It must
        // also send no second scan broadcast, so only one scan intent is counted.
        int toasts = ShadowToast.shownToastCount();
        recDialog(main).findViewById(R.id.recButton).performClick();
        main.thread.join();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(1, shadowOf(main.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).count());
    }
}
