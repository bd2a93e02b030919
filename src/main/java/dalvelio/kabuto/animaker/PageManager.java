/*
 * Keeps one animation as a fixed list of Globals.MAX_PAGE pages, each holding a current pen and
 * undo and redo stacks of strokes. Touch events build strokes on the current page, and undo and
 * redo move whole strokes between its stacks. It is saved through Java serialization, so transient
 * fields are reset after loading, and restorePaths rebuilds every stroke's path from its recorded
 * actions before the first draw or bitmap. init() must run on a new instance before any other
 * call, since pages is null until then. Locks are taken on pages first and then on a page's
 * undoStack.
 */
package dalvelio.kabuto.animaker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;

import dalvelio.kabuto.animaker.CustomPath.PathAction;
import dalvelio.kabuto.animaker.CustomPath.PathAction.PathActionType;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class PageManager implements Serializable {
	// シリアライズを行う（オブジェクトをファイルに書き込む）際にはtransientが変数に付けられたものは無視される

	private static final float TOUCH_TOLERANCE = 2f;
	private static final long serialVersionUID = -4393806402528377779L;
	private ArrayList<DrawPage> pages;
	private int currentPage = 0;
	public int id = 0;
	/**
	 * Last accepted touch point, in page coordinates.
	 */
	private transient float posx = 0, posy = 0;
	/**
	 * Pen colour saved while eraser mode swaps in a white pen.
	 */
	private int a, r, g, b;
	private String name;
	/**
	 * PNG bytes of the thumbnail; they are serialized, while bitmap is only a decoded cache.
	 */
	private byte[] thumbnail;
	private transient Bitmap bitmap;
	private String lastUpdate;
	private transient boolean load = false;

	public void init() {
		pages = new ArrayList<DrawPage>();
		// Every page starts with an opaque black pen (a=255, r=g=b=0) of width 10.
		for (int i = 0; i < Globals.MAX_PAGE; ++i) {
			DrawData d = new DrawData();
			d.setColorAndStroke(255, 0, 0, 0, 10);
			pages.add(new DrawPage(d));
		}
	}

	public void draw(Canvas canvas) {
		// 本描画
		if (pages.get(currentPage).undoStack.size() != 0) {
			synchronized (pages) {
				restorePaths();
				synchronized (pages.get(currentPage).undoStack) {
					for (DrawData draw : pages.get(currentPage).undoStack) {
						canvas.drawPath(draw.path, draw.getPen());
					}
				}
			}
		}
	}

	private void restorePaths() {
		synchronized (pages) {
			// load is transient, so it is false after creation or loading. On the first draw
			// where the current page has strokes, or the first page rendered to a Bitmap, every
			// stored path on all 50 pages is rebuilt from its recorded actions.
			if (load == false) {
				for (int i = 0; i < Globals.MAX_PAGE; ++i) {
					// Each page's strokes are held while rebuilt, so a stroke being drawn is not lost.
					synchronized (pages.get(i).undoStack) {
						for (DrawData d : pages.get(i).undoStack) {
							CustomPath pa = new CustomPath();
							for (PathAction action : d.path.actions) {
								if (action.getType() == PathActionType.MOVE_TO) {
									pa.moveTo(action.getX(), action.getY());
								} else if (action.getType() == PathActionType.LINE_TO) {
									pa.lineTo(action.getX(), action.getY());
								} else if (action.getType() == PathActionType.QUAD_TO) {
									pa.quadTo(action.getX(), action.getY(),
											action.getX2(), action.getY2());
								}
							}
							d.path = pa;
						}
					}
				}
				load = true;
			}
		}
	}

	public void TouchEvent(MotionEvent event, float scale, float transX,
			float transY) {
		// 描画時の点座標を取得
		synchronized (pages.get(currentPage).undoStack) {
			// Screen coordinates are turned into page coordinates by removing the translation,
			// then the scale; x=300, transX=100, scale=2 gives 100.
			float x = (event.getX() - transX) / scale;
			float y = (event.getY() - transY) / scale;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each touch-down starts a new stroke that takes the page pen's current numbers,
				// so a later pen change does not alter it.
				pages.get(currentPage).undoStack.addLast(new DrawData());
				DrawData d = pages.get(currentPage).drawData;
				pages.get(currentPage).undoStack.getLast().setColorAndStroke(
						d.getA(), d.getR(), d.getG(), d.getB(), d.getStroke());
				pages.get(currentPage).undoStack.getLast().moveTo(x, y);
				posx = x;
				posy = y;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(x - posx);
				float dy = Math.abs(y - posy);
				// 誤差の許容範囲
				if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
					// The previous point is used as the control point and the midpoint as the end,
					// which smooths the line; posx=10 and x=20 end the curve at 15.
					pages.get(currentPage).undoStack.getLast().quadTo(posx,
							posy, (x + posx) / 2, (y + posy) / 2);
					posx = x;
					posy = y;
				}
				break;
			case MotionEvent.ACTION_UP:
				// A finished stroke closes at the last accepted point and clears redo, so strokes
				// undone before it cannot come back.
				pages.get(currentPage).undoStack.getLast().lineTo(posx, posy);
				pages.get(currentPage).redoStack.clear();
				break;
			}
		}
	}

	public void redo() {
		synchronized (pages.get(currentPage).undoStack) {
			if (pages.get(currentPage).redoStack.isEmpty()) {
				return;
			}
			DrawData lastRedoDrawData = pages.get(currentPage).redoStack
					.removeLast();
			pages.get(currentPage).undoStack.addLast(lastRedoDrawData);
		}
	}

	public void undo() {
		synchronized (pages.get(currentPage).undoStack) {
			if (!pages.get(currentPage).undoStack.isEmpty()) {
				DrawData lastUndoDrawData = pages.get(currentPage).undoStack
						.removeLast();
				pages.get(currentPage).redoStack.addLast(lastUndoDrawData);
			}
		}
	}

	public void setPen(int a, int r, int g, int b, float penWidth) {
		// ペイントの設定変更
		pages.get(currentPage).drawData.setColorAndStroke(a, r, g, b, penWidth);
	}

	public void Erase(boolean bool) {
		// boolがtrueのとき消しゴムモード
		if (bool) {
			// Eraser mode keeps the pen width, saves the colour and draws opaque white;
			// Erase(false) puts the saved colour back.
			r = pages.get(currentPage).drawData.getR();
			g = pages.get(currentPage).drawData.getG();
			b = pages.get(currentPage).drawData.getB();
			a = pages.get(currentPage).drawData.getA();
			setPen(255, 255, 255, 255,
					pages.get(currentPage).drawData.getStroke());
		} else {
			setPen(a, r, g, b, pages.get(currentPage).drawData.getStroke());
		}
	}

	public DrawData getDrawData() {
		return pages.get(currentPage).drawData;
	}

	public void nextPage() {
		if (currentPage < Globals.MAX_PAGE - 1) {
			// The same pen object is handed to the next page, so colour and width carry on; on the
			// last page nothing changes.
			pages.get(currentPage + 1).drawData = pages.get(currentPage).drawData;
			++currentPage;
		}
	}

	public void prevPage() {
		if (currentPage > 0) {
			pages.get(currentPage - 1).drawData = pages.get(currentPage).drawData;
			--currentPage;
		}
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setName(String s) {
		name = s;
	}

	public void setLastUpdate(String d) {
		lastUpdate = d;
	}

	public String getName() {
		return name;
	}

	public String getDate() {
		return lastUpdate;
	}

	public Bitmap getBitmap() {
		// After loading, the thumbnail is made again from its stored bytes.
		if (bitmap == null && thumbnail != null) {
			bitmap = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
		}
		return bitmap;
	}

	public void setBitmap(Bitmap b) {
		bitmap = b;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		thumbnail = out.toByteArray();
	}

	public void setCurrentPage(int c) {
		// c is 0-based; the pen is carried to page c just as nextPage does.
		pages.get(c).drawData = pages.get(currentPage).drawData;
		currentPage = c;
	}

	@SuppressWarnings("deprecation")
	public Bitmap createBitmap(int w, int h, int index) {
		Log.d("bitmapSize =", String.format("width=%d   height=%d", w, h));
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		restorePaths();
		for (DrawData draw : pages.get(index - 1).undoStack) {
			canvas.drawPath(draw.path, draw.getPen());
		}
		return bitmap;
	}
}
