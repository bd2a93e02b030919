/*
 * Draws a PageManager's current page on a SurfaceView from a background thread and forwards
 * touches to it. surfaceCreated starts a thread whose run loop redraws continuously until
 * surfaceDestroyed clears the thread field and waits for the loop to finish. Each frame clears the
 * canvas, fills it white, applies the zoom matrix and lets the PageManager draw; the canvas size
 * is recorded for gifOut. Touches go to the pinch detector in zoom mode and to the PageManager
 * otherwise, and are ignored while an animation plays. Most other public methods pass straight
 * through to the PageManager.
 */
package dalvelio.kabuto.animaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class DrawPaint extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * Written on the UI thread and read by the render loop; volatile makes the null written in
     * surfaceDestroyed visible to that loop.
     */
    private volatile Thread thread;
    private SurfaceHolder holder;

    public PageManager pageManager = new PageManager();
    //アニメーション再生中かどうか
    private boolean isAnimation = false;
    private float scale = 1f;
    private boolean isZoom = false;
    private float transX = 0;
    private float transY = 0;
    private int canvasW = 0;
    private int canvasH = 0;
    private Matrix matrix;
    private ScaleGestureDetector gestureDetector;
    private MediaRecorder myRecorder;


    public DrawPaint(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Sets up the zoom matrix, the pinch detector and the surface callback; the two-argument
     * constructor does none of this.
     */
    public DrawPaint(Context context) {
        super(context);
        matrix = new Matrix();
        gestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale builds up across pinch events and is held at 1 or more. For example,
                // 1.5 times 0.5 gives 0.75, which is raised to 1. The focus point becomes the zoom
                // pivot.
                scale *= detector.getScaleFactor();
                if(scale <= 1){
                    scale = 1;

                }
                transX = detector.getFocusX();
                transY = detector.getFocusY();
                invalidate();
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                invalidate();
            }
        });
        myRecorder = new MediaRecorder();
        holder = getHolder();
        holder.addCallback(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if(!isAnimation) {
            // In Matrix's value layout, index 0 is the x scale and indexes 2 and 5 are the x and y
            // translation; these are passed with each drawing touch.
            float[] values = new float[9];
            matrix.getValues(values);
            if (isZoom) {
                gestureDetector.onTouchEvent(e);
            } else {
                Log.d("matrix", String.format("transX:%s  scaleX:%s", String.valueOf(values[2]), values[0]));
                pageManager.TouchEvent(e, values[0], values[2], values[5]);
            }
            // The matrix is rebuilt from the current scale and pivot after every touch, in both
            // modes, and doDraw reads it on the next frame.
            matrix.setScale(scale, scale, transX, transY);
            invalidate();
        }
        return true;
    }
    public void redo() {
        pageManager.redo();
        invalidate();
    }

    public void undo() {
        pageManager.undo();
        invalidate();
    }

    //ペイントデータをセット
    public void setPen(int alpha, int r, int g, int b, float pen) {
        pageManager.setPen(alpha, r, g, b, pen);
    }

    //消しペンの有効化
    public void Erase(boolean erase) {
        pageManager.Erase(erase);
    }

    public DrawData getDrawData(){
        return pageManager.getDrawData();
    }

    //次のページをセット
    public void nextPage(){
        pageManager.nextPage();
    }
    //前のページをセット
    public void prevPage(){
        pageManager.prevPage();
    }

    //ページの取得
    public int getCurrentPage(){
        return pageManager.getCurrentPage();
    }

    public void setPageManager(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    public void setCurrentPage(int currentPage) {
        pageManager.setCurrentPage(currentPage);
    }

    /**
     * While this is true, onTouchEvent does nothing, so playback cannot be drawn over or zoomed.
     */
    public void setAnimation(boolean animation) {
        isAnimation = animation;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the field ends the run() loop on its next check; the surface goes only after
        // the render thread has stopped drawing on it.
        Thread renderThread = thread;
        thread = null;
        try {
            renderThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        //スレッドを監視
        while (thread != null) {
            //再描画
            doDraw(holder);
        }
    }

    private void doDraw(SurfaceHolder holder) {
        Canvas canvas = holder.lockCanvas();
        //手動で透明で初期化
        if (canvas != null) {
            // The canvas is cleared and then filled white, because the surface keeps the previous
            // frame's content.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            canvas.drawColor(Color.WHITE);
            canvas.setMatrix(matrix);
            Log.d("canvas:", String.format("canvasX:%d    canvasY:%d", canvas.getWidth(), canvas.getHeight()));
            // Kept for gifOut; both values stay 0 until the first frame has been drawn.
            canvasW = canvas.getWidth();
            canvasH = canvas.getHeight();
            pageManager.draw(canvas);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Each call toggles between drawing and pinch-zoom mode for later touches.
     */
    public void zoom(){
        isZoom = !isZoom;
    }

    /**
     * Renders the requested page at the size of the last drawn frame.
     */
    public Bitmap gifOut(int pageOut){
        return pageManager.createBitmap(canvasW,canvasH,pageOut);
    }

}
