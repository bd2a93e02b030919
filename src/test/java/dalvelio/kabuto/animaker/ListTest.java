/*
 * Tests the DrawList screen: launching, listing works saved in the app's files folder, creating
 * works with a title and id, deleting by long press, opening and leaving the editor, and reloading
 * strokes and thumbnails. Works are stored as name_id.dat files in getFilesDir. The tests check
 * those files directly and read rows from the adapter or from the shown row views.
 */
package dalvelio.kabuto.animaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The list of works, new, delete, open, back, and what survives saving. */
public class ListTest extends AppTest {

    static File file(String name) {
        return new File(app().getFilesDir(), name);
    }

    static TextView rowText(ListView rows, int row, int id) {
        // Builds the row view from the adapter directly, so the row need not be laid out on
        // screen.
        return rows.getAdapter().getView(row, null, rows).findViewById(id);
    }

    /** The thumbnail of a row as the list shows it. */
    static Bitmap thumbnail(ListView rows, int row) {
        // Idles first so any thumbnail posted to the main looper is set. Returns null when the row
        // has no image.
        idle();
        ImageView image = rows.getChildAt(row).findViewById(R.id.thumbnail);
        return image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void launcherStartsTheListWithItsNewButton() {
        assertEquals(DrawList.class.getName(), app().getPackageManager()
                .getLaunchIntentForPackage(app().getPackageName()).getComponent().getClassName());
        DrawList list = startList();
        assertTrue(list.findViewById(R.id.newButton).isShown());
        assertTrue(rows(list).isShown());
        assertEquals(0, rows(list).getCount());
    }

    @Test
    public void listShowsEverySavedWorkAndSkipsFilesThatDoNotRead() throws Exception {
        // Saves a work built by hand. The first save meets a folder holding its file name and must
        // log an error under the tag "save"; the second save writes the file once the folder is
        // gone.
        Globals g = (Globals) app();
        g.managerList = new ArrayList<PageManager>();
        PageManager p = new PageManager();
        p.init();
        p.setName("saved");
        p.setLastUpdate("2026/01/02 03:04:05");
        p.id = 7;
        file("saved_7.dat").mkdir();
        g.save(p);
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("save").get(0).type);
        file("saved_7.dat").delete();
        g.save(p);
        // junk.dat holds plain text that does not read as a work, so the list must skip it and
        // show only the saved work.
        try (FileOutputStream junk = new FileOutputStream(file("junk.dat"))) {
            junk.write("not a work".getBytes());
        }

        ListView rows = rows(startList());
        assertEquals(1, rows.getCount());
        assertEquals("saved", rowText(rows, 0, R.id.nameText).getText().toString());
        assertEquals("2026/01/02 03:04:05", rowText(rows, 0, R.id.timeText).getText().toString());
    }

    @Test
    public void newWorkNeedsATitleAndTakesTheFirstFreeId() {
        DrawList list = startList();
        // An empty title only shows the set_title toast and adds no row; cancelling the dialog
        // adds none either.
        newWork(list, "");
        assertEquals(app().getString(R.string.set_title), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(list).getCount());

        list.findViewById(R.id.newButton).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, rows(list).getCount());

        // Ids count up from 0, so "a" is saved as a_0.dat and "b" as b_1.dat.
        newWork(list, "a");
        assertEquals(app().getString(R.string.new_page), ShadowToast.getTextOfLatestToast());
        newWork(list, "b");
        assertEquals(2, rows(list).getCount());
        assertEquals("b", rowText(rows(list), 1, R.id.nameText).getText().toString());
        assertTrue(file("a_0.dat").exists());
        assertTrue(file("b_1.dat").exists());
        assertNotNull(((PageManager) rows(list).getItemAtPosition(0)).getDate());
    }

    @Test
    public void longPressDeletesTheWorkAndItsFileOnlyOnOk() {
        DrawList list = startList();
        newWork(list, "a");
        newWork(list, "b");
        ListView rows = rows(list);

        // The long-press listener is called directly. Cancel keeps both rows; OK removes row 0 and
        // its file.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, rows.getCount());

        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, rows.getCount());
        assertEquals("b", ((PageManager) rows.getItemAtPosition(0)).getName());
        assertFalse(file("a_0.dat").exists());
        assertTrue(file("b_1.dat").exists());
        assertEquals(app().getString(R.string.delete), ShadowToast.getTextOfLatestToast());

        // After id 0 is deleted, the next new work takes the freed id 0 rather than 2.
        newWork(list, "c");
        assertTrue(file("c_0.dat").exists());
    }

    @Test
    public void tapOpensTheEditorOfThatWorkAndTheFolderButtonLeavesIt() {
        DrawList list = startList();
        newWork(list, "a");
        newWork(list, "b");
        MainActivity main = open(list, 1);
        // Row 1 opens the work with id 1, passed as the "id" extra. The drawing view holds the
        // same PageManager object that the app's list returns for that id.
        assertEquals(1, main.getIntent().getIntExtra("id", -1));
        assertEquals("1/50", counter(main));
        assertTrue(main.findViewById(R.id.adView) instanceof AdView);
        assertSame(((Globals) app()).searchList(1), paint(main).pageManager);

        // The folder button finishes the editor. Running the rest of its lifecycle must leave the
        // work's file in place.
        click(main, R.id.folderButton);
        assertTrue(main.isFinishing());
        editor.pause().stop().destroy();
        assertTrue(file("b_1.dat").exists());
    }

    @Test
    public void strokesAndThumbnailSurviveLeavingAndReloading() throws Exception {
        DrawList list = startList();
        newWork(list, "a");
        MainActivity main = open(list, 0);
        CanvasSurface.Holder surface = surface(main);
        // Draws a line near the top of page 1 and a lower one on page 2, then leaves through the
        // folder button.
        stroke(paint(main), 20, 20, 180, 20);
        click(main, R.id.nextButton);
        stroke(paint(main), 20, 150, 180, 150);
        click(main, R.id.folderButton);
        editor.pause().stop().destroy();
        surface.destroy();

        idle();
        // The checks read thumbnails at a quarter of the page coordinates, so page point (100, 20)
        // is thumbnail pixel (25, 5). The thumbnail shows page 1's line and not page 2's.
        Bitmap shown = thumbnail(rows(list), 0);
        assertNotNull(shown);
        ListView reloaded = rows(startList());
        Bitmap thumb = thumbnail(reloaded, 0);
        assertEquals(shown.getWidth(), thumb.getWidth());
        assertEquals(BLACK, thumb.getPixel(100 / 4, 20 / 4));
        assertEquals(WHITE, thumb.getPixel(100 / 4, 150 / 4));

        // Opening and closing the work without drawing must keep its thumbnail.
        list = startList();
        open(list, 0);
        editor.pause().stop().destroy();
        idle();
        assertEquals(BLACK, thumbnail(rows(list), 0).getPixel(100 / 4, 20 / 4));

        // The editor reopens on page 2, the page it was left on. The frame shows that page's line,
        // and back shows page 1 with only its own line.
        main = open(startList(), 0);
        assertEquals("2/50", counter(main));
        surface = surface(main);
        Bitmap page2 = surface.frame();
        assertEquals(BLACK, page2.getPixel(100, 150));
        assertEquals(WHITE, page2.getPixel(100, 20));
        click(main, R.id.backButton);
        Bitmap page1 = surface.frame();
        assertEquals(BLACK, page1.getPixel(100, 20));
        assertEquals(WHITE, page1.getPixel(100, 150));
    }
}
