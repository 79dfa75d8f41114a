/*
 * Loads local images into views through one shared instance. loadImage tags the view and serves
 * the image from the memory cache when it can; otherwise it queues a decode job and schedules one
 * pool task, which picks a waiting job by the configured order. That job decodes, caches, and
 * posts the bitmap to the main thread.
 */
package me.gold.day.android.image.photochoice.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.gold.day.util.ScreenUtils;

/**
 * Shows pictures of local files: from a memory cache, else decoded on a pool of threads, scaled down to
 * the view's width; waiting loads are taken first-in (FIFO) or last-in (LIFO) first.
 */
public class LocalImageLoader {

    public enum Type {
        FIFO, LIFO
    }

    private static LocalImageLoader instance;

    private Type type;
    private ExecutorService pool;
    private LinkedList<Runnable> waiting = new LinkedList<Runnable>();
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The cache holds up to an eighth of the heap limit, counted in bytes; with a 256 MB limit
     * that is about 32 MB of bitmaps.
     */
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String path, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    private LocalImageLoader(int threadCount, Type type) {
        this.type = type;
        pool = Executors.newFixedThreadPool(threadCount);
    }

    /**
     * Only the first call's thread count and order take effect; later calls get that same instance
     * back.
     */
    public static synchronized LocalImageLoader getInstance(int threadCount, Type type) {
        if (instance == null) {
            instance = new LocalImageLoader(threadCount, type);
        }
        return instance;
    }

    /** The picture is set only if the view still waits for this path when it is ready. */
    public void loadImage(final String path, final ImageView view) {
        // Tagging the view first lets a recycled view that is later asked for another path reject
        // this result.
        view.setTag(path);
        Bitmap cached = cache.get(path);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // A view not yet laid out has width 0, so the screen width is used in its place.
        final int width = view.getWidth() > 0 ? view.getWidth() : ScreenUtils.getScreenWidth(view.getContext());
        synchronized (waiting) {
            waiting.add(new Runnable() {
                public void run() {
                    final Bitmap bitmap = decode(path, width);
                    if (bitmap == null) {
                        return;
                    }
                    cache.put(path, bitmap);
                    handler.post(new Runnable() {
                        public void run() {
                            if (path.equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        }
        // Each loadImage adds exactly one job and one pool task, so a task always finds a job,
        // though not necessarily its own; under LIFO the newest request runs first.
        pool.execute(new Runnable() {
            public void run() {
                Runnable load;
                synchronized (waiting) {
                    load = type == Type.FIFO ? waiting.pollFirst() : waiting.pollLast();
                }
                load.run();
            }
        });
    }

    /**
     * Reads only the image size first, then doubles inSampleSize while the halved width still
     * reaches the target: a 4000-wide image for a width of 360 goes 2, 4, 8, then stops because
     * 4000/16 = 250 < 360, so it decodes 500 wide. An undecodable file gives null.
     */
    private static Bitmap decode(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
