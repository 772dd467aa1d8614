package com.briratro.lzn.core.display.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads local image files (the photo picker's grid and strip) into ImageViews: decoded on a small
 * thread pool, sampled down to the view's size and kept in a memory cache keyed by path.
 * loadImage tags the ImageView with the path, so a recycled view only receives the bitmap of the
 * path it was last asked to show, and callers can find the view again by that tag.
 */
public class ImageLoader {

	/**
	 * Order in which queued paths are decoded: FIFO first asked first, LIFO last asked first (the
	 * rows just scrolled into view).
	 */
	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoader instance;

	private final LruCache<String, Bitmap> cache;
	private final ExecutorService threadPool;
	private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
	private final Type type;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	protected ImageLoader(int threadCount, Type type) {
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		threadPool = Executors.newFixedThreadPool(threadCount);
		this.type = type == null ? Type.LIFO : type;
	}

	public static ImageLoader getInstance() {
		return getInstance(3, Type.LIFO);
	}

	/**
	 * The first call fixes the thread count and order; later calls return the same loader.
	 */
	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (instance == null) {
			instance = new ImageLoader(threadCount, type);
		}
		return instance;
	}

	/**
	 * Shows the image at path in imageView, from the cache at once or decoded in the background.
	 */
	public void loadImage(final String path, final ImageView imageView) {
		imageView.setTag(path);
		Bitmap cached = cache.get(path);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		final int[] size = targetSize(imageView);
		addTask(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(path, size[0], size[1]);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Decodes the file at path, sampled down to about reqWidth x reqHeight, on the calling thread;
	 * the result is cached. Null when the file can't be decoded.
	 */
	public Bitmap loadBitmap(String path, int reqWidth, int reqHeight) {
		if (path == null) {
			return null;
		}
		Bitmap cached = cache.get(path);
		if (cached != null) {
			return cached;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			cache.put(path, bitmap);
		}
		return bitmap;
	}

	/**
	 * Each worker run takes the task to decode only when it starts, so the FIFO or LIFO order
	 * applies to the tasks still waiting at that moment.
	 */
	private synchronized void addTask(Runnable task) {
		tasks.add(task);
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				Runnable next = nextTask();
				if (next != null) {
					next.run();
				}
			}
		});
	}

	private synchronized Runnable nextTask() {
		if (tasks.isEmpty()) {
			return null;
		}
		return type == Type.FIFO ? tasks.removeFirst() : tasks.removeLast();
	}

	/**
	 * Largest power of two that keeps both sides at least the requested size; 1 when no size is
	 * known. A 4000 x 3000 photo for a 300 x 300 view gives 8.
	 */
	private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int width = options.outWidth;
		int height = options.outHeight;
		int sample = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return sample;
		}
		while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * The view's laid-out size, else its layout params, else the screen size.
	 */
	protected int[] targetSize(ImageView imageView) {
		DisplayMetrics metrics = imageView.getContext().getResources().getDisplayMetrics();
		int width = imageView.getWidth();
		int height = imageView.getHeight();
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		if (width <= 0 && params != null) {
			width = params.width;
		}
		if (height <= 0 && params != null) {
			height = params.height;
		}
		if (width <= 0) {
			width = metrics.widthPixels;
		}
		if (height <= 0) {
			height = metrics.heightPixels;
		}
		return new int[]{width, height};
	}
}
