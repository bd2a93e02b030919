/*
 * Lists the saved drawings and lets the user create, open and delete them. onCreate builds a fresh
 * list in the shared Globals, fills it from the saved files and binds a PageAdapter to it, so
 * other screens reach the same list and adapter through Globals. The new button asks for a title,
 * and newPages gives the drawing the lowest unused id, saves it and refreshes the list. A tap
 * opens MainActivity with the drawing's id. A long press asks for confirmation, then removes the
 * item from the adapter and deletes its file.
 */
package dalvelio.kabuto.animaker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

//データをリスト表示などを担うリスト画面です
public class DrawList extends AppCompatActivity implements Serializable, View.OnClickListener,
                AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

    private static final long serialVersionUID = 2716114389322683849L;
    /**
     * The Application object, cast to Globals, which owns the shared list, the adapter and the
     * file storage.
     */
    Globals globals;
    private ListView listView;
    private Button newButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // レイアウトを設定
        setContentView(R.layout.draw_list);
        globals = (Globals) getApplication();

        // 各部品を設定
        listView = (ListView) findViewById(R.id.listView);
        newButton = (Button)findViewById(R.id.newButton);

        newButton.setOnClickListener(this);
        // 長押し有効化
        listView.setLongClickable(true);
        // イベントを登録する
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // The list is replaced before load because load appends to managerList; keeping an older
        // list would repeat its entries on each onCreate.
        globals.managerList = new ArrayList<PageManager>();
        // データ読み込み
        globals.load();

        // The adapter wraps the same list object, so items added in newPages appear once
        // notifyDataSetChanged runs.
        globals.managerAdapter = new PageAdapter(this, 0, globals.managerList);

        listView.setAdapter(globals.managerAdapter);
    }
    @Override
    public void onClick(View v) {
        if (v == newButton) {
            final EditText editView = new EditText(this);
            editView.setInputType(InputType.TYPE_CLASS_TEXT);
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(getString(R.string.set_title))
                    .setView(editView)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // An empty title creates nothing and only shows the prompt text again
                            // as a toast; the dialog still closes, so the user must tap new again.
                            if (editView.getText().toString().equals("")) {
                                Toast.makeText(DrawList.this, getString(R.string.set_title), Toast.LENGTH_SHORT).show();
                            } else {
                                newPages(editView.getText().toString());
                                Toast.makeText(DrawList.this, getString(R.string.new_page), Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
        }
        // 表示を更新
        listView.invalidate();
    }

    // アイテムの短押しができたとき
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // クリックされたアイテムを取得します
        ListView lv = (ListView) parent;
        PageManager pages = (PageManager) lv.getItemAtPosition(position);
        Intent intent = new Intent(this, MainActivity.class);
        // Only the numeric id is passed; MainActivity must find the drawing from it.
        intent.putExtra("id", pages.id);
        startActivity(intent);
    }

    // アイテムが長押しされたとき
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // クリックされたアイテムを取得します
        final ListView lv = (ListView) parent;
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(getString(R.string.delete_q))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The position is captured when the item is long-pressed and read again
                        // only when OK is tapped.
                        PageManager item = (PageManager) lv.getItemAtPosition(position);
                        // The item leaves the adapter and its saved file is deleted, so it stays
                        // gone after the next load.
                        globals.managerAdapter.remove(item);
                        globals.delete(item);
                        Toast.makeText(DrawList.this, getString(R.string.delete), Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
        // trueを設定すると長押し後に短押しイベントは発生しません
        return true;
    }

    /**
     * Builds a drawing with a "yyyy/MM/dd HH:mm:ss" timestamp and the given name, gives it a free
     * id, then adds it to the list, saves it and refreshes the view.
     */
    private void newPages(String name){
        PageManager pages = new PageManager();
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        pages.setLastUpdate(df.format(date));
        pages.init();
        pages.setName(name);
        // 未使用のIDが見つかるまで繰り返す
        int id = 0;
        boolean taken = true;
        while (taken) {
            taken = false;
            for (PageManager pageManager:globals.managerList){
                if (pageManager.id == id) { id++; taken = true; }
            }
        }
        pages.id = id;
        globals.managerList.add(pages);
        globals.save(pages);
        globals.managerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }



}
