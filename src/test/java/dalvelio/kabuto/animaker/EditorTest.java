/*
 * Tests the editor on a new work with its surface running: stroke colour and width, undo and redo,
 * the 50-page limit, the pen dialog, the eraser, zoom mode and the options menu. Most checks draw
 * with the stroke helper, wait for a new frame from CanvasSurface and read pixels of the 200x200
 * picture. gifOut reads a page's own picture, which the zoom test shows is not shifted by zoom.
 */
package dalvelio.kabuto.animaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

/** The editor's jobs, on a new work opened from the list, with the surface drawing. */
public class EditorTest extends AppTest {

    /**
     * Reads the resource id the button's current drawable was made from, to tell which icon a
     * toggle shows.
     */
    static int icon(MainActivity main, int button) {
        return shadowOf(((ImageButton) main.findViewById(button)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Two fingers centred on (fx, fy): they land a little off, start scaling at span from, and
     * scale by to / from.
     */
    static void pinch(View v, float fx, float fy, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // Spans per event: one finger down, the second down at from moved by off against the pinch
        // direction, then back to from, halfway, at to, held for the pointer up, and one finger
        // up. For example, from 200 and to 100 give 200, 200-off, 200, 150, 100, 100, 100.
        float off = ViewConfiguration.get(v.getContext()).getScaledTouchSlop() * 2 + 4;
        float[] spans = {from, from + (to > from ? -off : off), from, (from + to) / 2, to, to, to};
        // Pointer actions carry the pointer index from bit 8 up, so (1 << 8) marks the second
        // pointer going down and up.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << 8),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | (1 << 8), MotionEvent.ACTION_UP};
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(),
                new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        for (int i = 0; i < actions.length; i++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = fx - spans[i] / 2;
            at[1].x = fx + spans[i] / 2;
            at[0].y = at[1].y = fy;
            // The first and last events carry one pointer, the finger that stays down; the others
            // carry both. Events are 20 ms apart.
            int count = i == 0 || i == 6 ? 1 : 2;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void strokeIsDrawnInThePensColourAndWidth() throws Exception {
        MainActivity main = openNew();
        CanvasSurface.Holder surface = surface(main);
        main.onReturnPenEdit(255, 255, 0, 0, 20);
        stroke(paint(main), 20, 100, 60, 100, 100, 100, 140, 100, 180, 100);
        Bitmap f = surface.frame();
        // A 20-wide red stroke along y 100 covers y 90 to 110: y 108 is inside it, while y 113 and
        // y 50 stay white.
        assertEquals(Color.RED, f.getPixel(100, 100));
        assertEquals(Color.RED, f.getPixel(100, 108));
        assertEquals(WHITE, f.getPixel(100, 113));
        assertEquals(WHITE, f.getPixel(100, 50));
    }

    @Test
    public void undoAndRedoWorkPerStrokeAndANewStrokeClearsRedo() throws Exception {
        MainActivity main = openNew();
        CanvasSurface.Holder surface = surface(main);
        // The default pen is black, as the checks at y 50 and y 150 show.
        stroke(paint(main), 20, 50, 180, 50);
        stroke(paint(main), 20, 150, 180, 150);
        // Undo removes only the last stroke, the one at y 150.
        click(main, R.id.undoButton);
        Bitmap f = surface.frame();
        assertEquals(BLACK, f.getPixel(100, 50));
        assertEquals(WHITE, f.getPixel(100, 150));
        click(main, R.id.redoButton);
        assertEquals(BLACK, surface.frame().getPixel(100, 150));

        click(main, R.id.undoButton);
        // A new stroke after an undo empties the redo history. The redo that follows does nothing,
        // so y 150 stays white, while the new vertical stroke shows at (100, 30).
        stroke(paint(main), 100, 20, 100, 40);
        click(main, R.id.redoButton);
        f = surface.frame();
        assertEquals(WHITE, f.getPixel(100, 150));
        assertEquals(BLACK, f.getPixel(100, 30));
    }

    @Test
    public void pagesStayWithinFiftyKeepTheirStrokesAndCarryThePen() throws Exception {
        MainActivity main = openNew();
        CanvasSurface.Holder surface = surface(main);
        // Back on page 1 does nothing; the counter stays at 1/50.
        click(main, R.id.backButton);
        assertEquals("1/50", counter(main));
        stroke(paint(main), 20, 50, 180, 50);
        // The pen set on page 1 carries to page 2, where the line at y 150 is blue. Page 1's black
        // line is not drawn on page 2.
        main.onReturnPenEdit(255, 0, 0, 255, 10);
        click(main, R.id.nextButton);
        assertEquals("2/50", counter(main));
        stroke(paint(main), 20, 150, 180, 150);
        Bitmap f = surface.frame();
        assertEquals(WHITE, f.getPixel(100, 50));
        assertEquals(Color.BLUE, f.getPixel(100, 150));

        click(main, R.id.backButton);
        f = surface.frame();
        assertEquals(BLACK, f.getPixel(100, 50));
        assertEquals(WHITE, f.getPixel(100, 150));
        // Sixty presses from page 1 stop at page 50.
        for (int i = 0; i < 60; i++) {
            click(main, R.id.nextButton);
        }
        assertEquals("50/50", counter(main));
    }

    @Test
    public void penDialogShowsThePenAndItsButtonSetsIt() throws Exception {
        MainActivity main = openNew();
        CanvasSurface.Holder surface = surface(main);
        // Sets pen values, then turns the eraser on. The test expects opening the pen dialog to
        // turn the eraser off, as the icon check shows, and the bars to show the pen values.
        main.onReturnPenEdit(200, 10, 20, 30, 12);
        click(main, R.id.deleteButton);
        click(main, R.id.penEditButton);
        idle();
        assertEquals(R.drawable.delete, icon(main, R.id.deleteButton));
        Dialog d = ((PenEditDialog) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        // The bars read alpha 200, red 10 and width 12 from the pen.
        assertEquals(200, ((SeekBar) d.findViewById(R.id.seekBarA)).getProgress());
        assertEquals(10, ((SeekBar) d.findViewById(R.id.seekBarRed)).getProgress());
        assertEquals(12, ((SeekBar) d.findViewById(R.id.seekBarStroke)).getProgress());

        ((SeekBar) d.findViewById(R.id.seekBarA)).setProgress(255);
        ((SeekBar) d.findViewById(R.id.seekBarRed)).setProgress(0);
        ((SeekBar) d.findViewById(R.id.seekBarGreen)).setProgress(128);
        ((SeekBar) d.findViewById(R.id.seekBarBlue)).setProgress(0);
        ((SeekBar) d.findViewById(R.id.seekBarStroke)).setProgress(30);
        // Each bar's label follows its value, and testText previews the colour the bars give:
        // alpha 255, red 0, green 128, blue 0.
        assertEquals(app().getString(R.string.green) + "128",
                ((TextView) d.findViewById(R.id.greenText)).getText().toString());
        assertEquals(app().getString(R.string.stroke) + "30",
                ((TextView) d.findViewById(R.id.strokeText)).getText().toString());
        int green = Color.rgb(0, 128, 0);
        assertEquals(green, ((ColorDrawable) d.findViewById(R.id.testText).getBackground()).getColor());
        d.findViewById(R.id.button).performClick();
        idle();
        assertFalse(d.isShowing());

        // The dialog's button applied the pen. The 30-wide green stroke centred on y 100 reaches y
        // 113, inside 85 to 115, but not y 117.
        stroke(paint(main), 20, 100, 180, 100);
        Bitmap f = surface.frame();
        assertEquals(green, f.getPixel(100, 113));
        assertEquals(WHITE, f.getPixel(100, 117));
    }

    @Test
    public void eraserDrawsWhiteAndGivesBackThePen() throws Exception {
        MainActivity main = openNew();
        CanvasSurface.Holder surface = surface(main);
        stroke(paint(main), 20, 100, 180, 100);
        // With the eraser on (icon delete2), the vertical stroke paints white across the black
        // line at (100, 100), and the line stays black at x 50.
        click(main, R.id.deleteButton);
        assertEquals(R.drawable.delete2, icon(main, R.id.deleteButton));
        stroke(paint(main), 100, 20, 100, 180);
        Bitmap f = surface.frame();
        assertEquals(WHITE, f.getPixel(100, 100));
        assertEquals(BLACK, f.getPixel(50, 100));

        // Toggling again gives back the black pen.
        click(main, R.id.deleteButton);
        assertEquals(R.drawable.delete, icon(main, R.id.deleteButton));
        stroke(paint(main), 20, 30, 180, 30);
        assertEquals(BLACK, surface.frame().getPixel(50, 30));
    }

    @Test
    public void zoomModePinchesInsteadOfDrawingAndNeverShrinksBelowOne() throws Exception {
        MainActivity main = openNew();
        CanvasSurface.Holder surface = surface(main);
        DrawPaint view = paint(main);
        // In zoom mode strokes draw nothing. A shrinking pinch from span 2s to s is expected to
        // keep the scale at 1, so after zoom mode ends, a stroke at y 30 lands at the same point
        // on the page.
        click(main, R.id.zoomButton);
        assertEquals(R.drawable.zoom2, icon(main, R.id.zoomButton));
        // The span is 40 px above the system's minimum scaling span, so each pinch is big enough
        // to count as scaling.
        float span = ViewConfiguration.get(main).getScaledMinimumScalingSpan() + 40;
        stroke(view, 20, 100, 180, 100);
        pinch(view, 100, 100, 2 * span, span);
        click(main, R.id.zoomButton);
        assertEquals(R.drawable.zoom1, icon(main, R.id.zoomButton));
        stroke(view, 20, 30, 60, 30);
        Bitmap f = surface.frame();
        assertEquals(WHITE, f.getPixel(100, 100));
        assertEquals(BLACK, view.gifOut(1).getPixel(40, 30));

        click(main, R.id.zoomButton);
        // A growing pinch from s to 2s doubles the scale about (100, 100).
        pinch(view, 100, 100, span, 2 * span);
        click(main, R.id.zoomButton);
        // Scale 2 about (100, 100): the screen point (160, 160) is the page point (130, 130).
        stroke(view, 140, 160, 180, 160);
        // The screen shows the stroke under the finger, at (160, 160). The page holds it at the
        // mapped point (130, 130) and nothing at (160, 160).
        assertEquals(BLACK, surface.frame().getPixel(160, 160));
        Bitmap page = view.gifOut(1);
        assertEquals(BLACK, page.getPixel(130, 130));
        assertEquals(WHITE, page.getPixel(160, 160));
    }

    @Test
    public void optionsMenuHasSettings() {
        MainActivity main = openNew();
        // RoboMenu lets the menu be filled and the settings item selected without an action bar.
        // Both calls must report true.
        RoboMenu menu = new RoboMenu(main);
        assertTrue(main.onCreateOptionsMenu(menu));
        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }
}
