// Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif; its native decoder cannot
// load on a JVM), a small working replacement written from GamePlayFragment. It shows the GIF's first
// frame (decoded by BitmapFactory) and keeps the GIF's timing: it reads the frame delays and the
// loop count from the file, starts at once, and at the end of each loop calls the animation
// listeners with the loop number through a Handler on the main looper, until the loops run out
// (a loop count of 0 repeats for ever). It pauses while hidden (setVisible false) and goes on when
// shown again.
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GifDrawable extends Drawable {
    private final Bitmap firstFrame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final List<AnimationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Length of one loop in milliseconds. */
    private long loopDuration;
    /** Number of loops to play; 0 plays for ever. */
    private int loopCount = 1;
    private int loopsPlayed;
    private boolean running;

    private final Runnable loopEnd = new Runnable() {
        @Override
        public void run() {
            int loopNumber = loopsPlayed++;
            boolean more = loopCount == 0 || loopsPlayed < loopCount;
            if (more) {
                handler.postDelayed(this, loopDuration);
            } else {
                running = false;
            }
            for (AnimationListener listener : new ArrayList<>(listeners)) {
                listener.onAnimationCompleted(loopNumber);
            }
        }
    };

    /** Reads the GIF file assetName from assets; throws IOException when it is missing or no GIF. */
    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        byte[] data;
        try (InputStream in = assets.open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        }
        readTiming(data);
        firstFrame = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (firstFrame == null) {
            throw new IOException("Cannot decode " + assetName);
        }
        running = true;
        handler.postDelayed(loopEnd, loopDuration);
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    /**
     * Walks the GIF blocks: sums the frame delays of the graphic control extensions (hundredths of
     * a second) and takes the loop count of the NETSCAPE2.0 extension (none: the GIF plays once).
     */
    private void readTiming(byte[] d) throws IOException {
        if (d.length < 13 || d[0] != 'G' || d[1] != 'I' || d[2] != 'F') {
            throw new IOException("Not a GIF");
        }
        int pos = 13;
        if ((d[10] & 0x80) != 0) {
            pos += 3 << ((d[10] & 7) + 1);
        }
        long delay = 0;
        int frames = 0;
        while (pos < d.length && (d[pos] & 0xff) != 0x3B) {
            int block = d[pos] & 0xff;
            if (block == 0x21) {
                int label = d[pos + 1] & 0xff;
                if (label == 0xF9) {
                    delay += (d[pos + 4] & 0xff) | (d[pos + 5] & 0xff) << 8;
                } else if (label == 0xFF && d[pos + 2] == 11
                        && new String(d, pos + 3, 11, "US-ASCII").equals("NETSCAPE2.0")) {
                    loopCount = (d[pos + 16] & 0xff) | (d[pos + 17] & 0xff) << 8;
                }
                pos = skipSubBlocks(d, pos + 2);
            } else if (block == 0x2C) {
                frames++;
                int packed = d[pos + 9] & 0xff;
                pos += 10;
                if ((packed & 0x80) != 0) {
                    pos += 3 << ((packed & 7) + 1);
                }
                pos = skipSubBlocks(d, pos + 1);
            } else {
                throw new IOException("Bad GIF block " + block);
            }
        }
        // Frames without a delay are shown for a tenth of a second.
        loopDuration = delay > 0 ? delay * 10 : Math.max(1, frames) * 100L;
    }

    private static int skipSubBlocks(byte[] d, int pos) {
        while (pos < d.length && d[pos] != 0) {
            pos += (d[pos] & 0xff) + 1;
        }
        return pos + 1;
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (!visible) {
            handler.removeCallbacks(loopEnd);
        } else if (changed && running) {
            handler.postDelayed(loopEnd, loopDuration);
        }
        return changed;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(firstFrame, null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return firstFrame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return firstFrame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
