/*
 * Shares app-wide state between activities: the list of drawings, its adapter and their storage.
 * Each PageManager is written as one serialized object to a private file named from its name and
 * id. load reads every file in the app's files directory back into managerList, so the list must
 * exist before load runs. save and delete build the same file name, so a drawing renamed after
 * saving no longer matches its old file.
 */
package dalvelio.kabuto.animaker;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class Globals extends Application {

    /**
     * Upper limit for page numbers; AnimationDialog clamps the page range to it.
     */
    public static final int MAX_PAGE=50;

    List<PageManager> managerList;
    PageAdapter managerAdapter;

    /**
     * Linear search by id; returns null when no drawing has that id.
     */
    public PageManager searchList(int id){
        for(PageManager m : managerList){
            if(m.id==id) return m;
        }
        return null;
    }

    public void save(PageManager pageManager) {
        try {
            // Locking the list lets only one save write at a time.
            synchronized (managerList) {
                // For example, name "cat" and id 2 give "cat_2.dat".
                String file = pageManager.getName() + "_" + String.valueOf(pageManager.id)+ ".dat";
                FileOutputStream fos = openFileOutput(file, Context.MODE_PRIVATE);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                Log.d("save", file + "セーブ開始");
                oos.writeObject(pageManager);
                Log.d("save", file + "セーブ終了");
                oos.close();
                fos.close();
            }
        } catch (Exception e) {
            Log.e("save", "セーブ失敗", e);
        }
    }

    public void load() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        // ファイルの一覧を得ます。
        String dirName = getFilesDir().getPath();
        Log.d("dirPath", dirName);
        File[] files = new File(dirName).listFiles();

        // Each file is read on its own; one that fails to open or deserialize is logged and
        // skipped, and the rest still load.
        for (File file : files) {
            try {
                Log.d("file", file.getPath());
                fis = openFileInput(file.getName());
                ois = new ObjectInputStream(fis);
                // オブジェクトを読み込みます。
                managerList.add((PageManager) ois.readObject());
                ois.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (fis != null && ois != null) {
            try {
                fis.close();
                ois.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void delete(PageManager pageManager) {
        String dirName = getFilesDir().getPath();
        // Same name pattern as save, resolved inside the files directory.
        String file = dirName + "/" + pageManager.getName() + "_" + String.valueOf(pageManager.id)+ ".dat";
        File f = new File(file);
        f.delete();
    }

    /**
     * Removes every file in the app's files directory, not only the drawing files.
     */
    public void allDelete() {
        String dirName = getFilesDir().getPath();
        File[] files = new File(dirName).listFiles();
        for (File file : files) {
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
