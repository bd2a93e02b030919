/*
 * Runs the drawing editor for one animation, taking its PageManager from the application's Globals
 * by the id passed in the Intent and showing it in a DrawPaint view. Toolbar clicks go to that
 * view, and the page counter is refreshed after each click. PenEditDialog returns a new pen
 * through onReturnPenEdit. setAnimation plays pages and gifCreate exports them, each on a worker
 * thread that posts view changes back with runOnUiThread. While playback runs, isAnimation blocks
 * every button, and onPause stores a thumbnail and saves the animation each time the activity is
 * left.
 */
package dalvelio.kabuto.animaker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Buttons are matched by reference in onClick, so each field must hold the exact view that got
	 * this activity as its listener.
	 */
	private ImageButton folderButton, recButton, nextButton, penButton,
			mRedoBtn, mUndoBtn, deleteButton, zoomButton, backButton;
	private TextView count;
	private LinearLayout ll;
	private DrawPaint showDraw;
	/**
	 * Kept in step with the delete button's icon and showDraw.Erase; the pen button also clears
	 * it.
	 */
	private boolean isDeleteMode = false;
	/**
	 * Set by setAnimation and cleared by the worker's last UI post; while it is true, onClick
	 * ignores every button.
	 */
	private boolean isAnimation = false;
	private boolean isZoom = false;
	private ProgressDialog progressDialog;
	/**
	 * Holds the GIF export worker; setAnimation starts its playback thread in a local of the same
	 * name instead.
	 */
	Thread thread;
	private Globals globals;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.content_main);

		// 広告の読み込み処理
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// 初期設定
		ll = (LinearLayout) findViewById(R.id.surfaceLL);
		showDraw = new DrawPaint(this);
		ll.addView(showDraw);
		globals = (Globals) getApplication();
		// ほかのアクティビティから持ってきた情報を元に初期化
		Intent intent = getIntent();
		// The id selects the animation from Globals; -1 is passed when the extra is absent.
		int id = intent.getIntExtra("id", -1);
		PageManager p = globals.searchList(id);
		// The page manager must be set before getCurrentPage is read for the counter below.
		showDraw.setPageManager(p);

		// ボタンとイベントリスナーの設定
		mUndoBtn = (ImageButton) findViewById(R.id.undoButton);
		mUndoBtn.setOnClickListener(this);

		zoomButton = (ImageButton) findViewById(R.id.zoomButton);
		zoomButton.setOnClickListener(this);

		count = (TextView) findViewById(R.id.countText);

		mRedoBtn = (ImageButton) findViewById(R.id.redoButton);
		mRedoBtn.setOnClickListener(this);

		penButton = (ImageButton) findViewById(R.id.penEditButton);
		penButton.setOnClickListener(this);

		deleteButton = (ImageButton) findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(this);

		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);

		nextButton = (ImageButton) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(this);

		folderButton = (ImageButton) findViewById(R.id.folderButton);
		folderButton.setOnClickListener(this);

		recButton = (ImageButton) findViewById(R.id.recButton);
		recButton.setOnClickListener(this);

		// The counter is 1-based, so page index 0 shows as "1/" followed by Globals.MAX_PAGE.
		count.setText(showDraw.getCurrentPage() + 1 + "/" + Globals.MAX_PAGE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			// The settings item is consumed without doing anything.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// During playback the whole dispatch is skipped, including the counter refresh at its end.
		if (!isAnimation) { // アニメーション中でないとき
			if (v == mUndoBtn) { // 1つ前の描画に戻す
				showDraw.undo();
			} else if (v == mRedoBtn) { // 1つ先の描画に進める
				showDraw.redo();
			} else if (v == penButton) { // 設定ダイアログの生成
				PenEditDialog p = new PenEditDialog();
				Bundle args = new Bundle();
				// Eraser mode is left before the settings are read, so the icon, flag and view
				// stay in step and the dialog gets values read after Erase(false).
				if (isDeleteMode) { // 消しゴムモードなら解除
					deleteButton.setImageResource(R.drawable.delete);
					isDeleteMode = false;
					showDraw.Erase(false);
				}
				// 設定ダイアログ側に今の設定を渡す
				args.putInt("a", showDraw.getDrawData().getA());
				args.putInt("r", showDraw.getDrawData().getR());
				args.putInt("g", showDraw.getDrawData().getG());
				args.putInt("b", showDraw.getDrawData().getB());
				args.putFloat("stroke", showDraw.getDrawData().getStroke());
				p.setArguments(args);
				// PenEditDialog is a support DialogFragment, so it needs the support fragment
				// manager, while AnimationDialog is shown through the platform one.
				p.show(getSupportFragmentManager(), "dialog");
			} else if (v == deleteButton) {
				if (!isDeleteMode) {
					// 消しゴムモードON
					deleteButton.setImageResource(R.drawable.delete2);
					isDeleteMode = true;
					showDraw.Erase(true);
				} else {
					// 消しゴムモードOFF
					deleteButton.setImageResource(R.drawable.delete);
					isDeleteMode = false;
					showDraw.Erase(false);
				}
			} else if (v == backButton) {
				// 前のページに戻る
				showDraw.prevPage();
				showDraw.invalidate();
			} else if (v == nextButton) {
				// 次のページに進む
				showDraw.nextPage();
				showDraw.invalidate();

			} else if (v == zoomButton) {
				// 拡大縮小への切り替え
				if (isZoom == false) {
					zoomButton.setImageResource(R.drawable.zoom2);
					isZoom = true;
				} else {
					zoomButton.setImageResource(R.drawable.zoom1);
					isZoom = false;
				}
				showDraw.zoom();
			} else if (v == folderButton) {
				// 戻る
				finish();
			} else if (v == recButton) {
				// ダイアログの生成
				// （アニメーションの設定を行うダイアログ）
				AnimationDialog d = new AnimationDialog();
				d.show(getFragmentManager(), "dialog");
			}
			count.setText(showDraw.getCurrentPage() + 1 + "/" + Globals.MAX_PAGE);
		}
	}

	/**
	 * Called by PenEditDialog's button with the values chosen there.
	 */
	public void onReturnPenEdit(int a, int r, int g, int b, float stroke) {
		// 描画設定ダイアログでなにか変更があったとき呼ばれる
		showDraw.setPen(a, r, g, b, stroke);
	}

	/**
	 * start and end are 1-based page numbers. The view jumps to start, then the worker advances
	 * one page every speed seconds, end - start times; for start=2, end=4, speed=0.5 it shows page
	 * 2, then page 3 at 0.5 s and page 4 at 1 s.
	 */
	public void setAnimation(final int start, final int end, final float speed) {
		showDraw.setCurrentPage(start - 1);
		showDraw.invalidate();
		count.setText(showDraw.getCurrentPage() + 1 + "/" + Globals.MAX_PAGE);
		isAnimation = true;
		showDraw.setAnimation(true);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = start; i < end; ++i) {
					try {
						// speed is in seconds: 0.5 becomes a 500 ms pause before each page.
						Thread.sleep((long) (speed * 1000));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Views may only be touched on the UI thread, so each page step is posted
					// there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDraw.nextPage();
							showDraw.invalidate();
							count.setText(showDraw.getCurrentPage() + 1
									+ "/" + Globals.MAX_PAGE);
						}
					});
				}
				// Cleared on the UI thread after the last page update posted above.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isAnimation = false;
						showDraw.setAnimation(false);
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * Writes pages start to end, both inclusive and 1-based as given to gifOut, as one animated
	 * GIF in the public Pictures folder; speed sets each frame's delay in seconds.
	 */
	public void gifCreate(final int start, final int end, final float speed) {
		// GIFの出力

		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getString(R.string.gif_output));
		progressDialog.show();
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String filePath = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES).getPath();// ギャラリーのファイルパスの取得
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy_MM_dd_HH_mm_ss");// yyyyは西暦、MMは月、ddは日、HH,mm,ssは時刻
				Date date = new Date(System.currentTimeMillis());
				String time = df.format(date);
				// The name is the current time to the second, so each export gets a new file
				// unless two finish within the same second.
				String fileName = "/" + time + ".gif";

				Log.d("pngPath", filePath + fileName);
				// The whole GIF is built in memory before anything is written to storage.
				ByteArrayOutputStream bos = new ByteArrayOutputStream(); // アニメーションgifのデータ
				AnimatedGifEncoder encoder = new AnimatedGifEncoder();
				encoder.setDelay((int) (speed * 1000));
				encoder.start(bos);
				// The end page is included here, so start=2, end=4 gives three frames.
				for (int i = start; i <= end; ++i) {
					encoder.addFrame(showDraw.gifOut(i));
				}
				encoder.finish();
				// SDカードへの書き出し
				try {
					FileOutputStream outStream = new FileOutputStream(filePath
							+ fileName);
					outStream.write(bos.toByteArray());
					outStream.close();
				} catch (Exception e) {
					e.printStackTrace();
					progressDialog.dismiss();
					return;
				}
				// The media scan broadcast lets the gallery list the new file.
				Intent mediaScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); // Android標準のギャラリーへの反映
				Uri contentUri = Uri.fromFile(new File(filePath + fileName));
				mediaScanIntent.setData(contentUri);
				sendBroadcast(mediaScanIntent);
				progressDialog.dismiss();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MainActivity.this,
								getString(R.string.gif_output_completion),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		thread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Saved on every pause, including leaving through the folder button's finish(), so edits
		// persist before the activity goes away. Page 1 becomes the list's thumbnail, at a quarter of
		// the view's size, once the view has one.
		int w = showDraw.getWidth();
		int h = showDraw.getHeight();
		// Before layout the view is 0 by 0, and then only the save below runs.
		if (w > 0 && h > 0) {
			// The thumbnail is page 1 at a quarter size plus one pixel, so it is never 0 wide; a
			// 1080 by 1920 view gives 271 by 481.
			showDraw.pageManager.setBitmap(Bitmap.createScaledBitmap(
					showDraw.pageManager.createBitmap(w, h, 1), w / 4 + 1, h / 4 + 1, true));
			// Refreshes the list so its row shows the new thumbnail.
			globals.managerAdapter.notifyDataSetChanged();
		}
		globals.save(showDraw.pageManager);
		super.onPause();
	}
}
