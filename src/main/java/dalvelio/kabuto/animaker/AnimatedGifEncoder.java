package dalvelio.kabuto.animaker;

import android.graphics.Bitmap;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.concurrent.TimeUnit;

/**
 * Writes Bitmaps as the frames of one looping animated GIF, each shown for the delay set before
 * it is added. The GIF's size is the first frame's; gifencoder does the encoding.
 */
public class AnimatedGifEncoder {
    private int delay;
    private OutputStream out;
    private GifEncoder encoder;

    public void setDelay(int ms) {
        delay = ms;
    }

    public void start(OutputStream os) {
        out = os;
        encoder = null;
    }

    public void addFrame(Bitmap frame) {
        int w = frame.getWidth();
        int h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            if (encoder == null) {
                encoder = new GifEncoder(out, w, h, 0);
            }
            encoder.addImage(pixels, w, new ImageOptions().setDelay(delay, TimeUnit.MILLISECONDS));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void finish() {
        try {
            encoder.finishEncoding();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
