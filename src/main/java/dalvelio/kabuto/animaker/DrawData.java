/*
 * Keeps one stroke's geometry and pen values together, so a finished stroke can be saved and
 * redrawn later. Callers set the pen with setColorAndStroke or the single setters, and add
 * geometry through moveTo, lineTo and quadTo, which forward to the recording path. When the stroke
 * is drawn, they call getPen.
 */
package dalvelio.kabuto.animaker;

import android.graphics.Color;
import android.graphics.Paint;

import java.io.Serializable;

/**
 * One stroke and the pen it is drawn with: the ARGB colour, the width and the path. Paint is not
 * Serializable, so getPen builds it from the stored values.
 */
public class DrawData implements Serializable {
    private static final long serialVersionUID = 5093382750174622186L;
    /**
     * Created with the object, so the drawing methods below always have a path to add to.
     */
    public CustomPath path = new CustomPath();
    /**
     * Each channel is kept as its own int, and getPen packs them with Color.argb, which takes each
     * in 0..255; for example (255, 255, 0, 0) gives opaque red.
     */
    private int a, r, g, b;
    private float stroke;

    public void setColorAndStroke(int a, int r, int g, int b, float stroke) {
        this.a = a;
        this.r = r;
        this.g = g;
        this.b = b;
        this.stroke = stroke;
    }

    /**
     * Builds a new Paint on each call, so changing the returned pen does not change this stroke.
     * STROKE style outlines the path and never fills it.
     */
    public Paint getPen() {
        Paint pen = new Paint();
        pen.setStyle(Paint.Style.STROKE);
        pen.setColor(Color.argb(a, r, g, b));
        pen.setStrokeWidth(stroke);
        return pen;
    }

    public void moveTo(float x, float y) {
        path.moveTo(x, y);
    }

    public void lineTo(float x, float y) {
        path.lineTo(x, y);
    }

    public void quadTo(float x1, float y1, float x2, float y2) {
        path.quadTo(x1, y1, x2, y2);
    }

    public int getA() {
        return a;
    }

    public void setA(int a) {
        this.a = a;
    }

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

    public int getG() {
        return g;
    }

    public void setG(int g) {
        this.g = g;
    }

    public int getB() {
        return b;
    }

    public void setB(int b) {
        this.b = b;
    }

    public float getStroke() {
        return stroke;
    }

    public void setStroke(float stroke) {
        this.stroke = stroke;
    }
}
