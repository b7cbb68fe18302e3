// Stand-in for the UrlImageViewHelper fork (view, localUrl, cloudUrl, ...): a small replacement.
// It shows the local file when it can be read, else downloads the cloud URL off the main thread,
// applies the BitmapCreater, sets the result on the ImageView on the main thread and calls the callback.
// The latest request per view wins, so recycled list views get the right image.
package com.koushikdutta.urlimageviewhelper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public final class UrlImageViewHelper {
	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	// The last URL asked for per view. Touched on the main thread only.
	private static final Map<View, String> sRequests = new WeakHashMap<View, String>();
	// Bitmaps loaded without a BitmapCreater, by URL.
	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static void setUrlDrawable(View view, String localUrl, String cloudUrl) {
		load(view, localUrl, cloudUrl, 0, null, null);
	}

	public static void setUrlDrawable(View view, String localUrl, String cloudUrl, int defaultResource) {
		load(view, localUrl, cloudUrl, defaultResource, null, null);
	}

	public static void setUrlDrawable(View view, String localUrl, String cloudUrl, BitmapCreater creater) {
		load(view, localUrl, cloudUrl, 0, creater, null);
	}

	public static void setUrlDrawable(View view, String localUrl, String cloudUrl, UrlImageViewCallback callback) {
		load(view, localUrl, cloudUrl, 0, null, callback);
	}

	/**
	 * defaultResource is shown while loading and on failure. Without one the view keeps what it shows,
	 * unless it was last asked for another URL (a recycled view), which is cleared.
	 */
	private static void load(final View view, String localUrl, String cloudUrl, int defaultResource,
			final BitmapCreater creater, final UrlImageViewCallback callback) {
		final ImageView imageView = (ImageView) view;
		final boolean local = localUrl != null && new File(localUrl).canRead();
		final String url = local ? localUrl : cloudUrl;
		String previous = url == null ? sRequests.remove(view) : sRequests.put(view, url);
		if (defaultResource != 0) {
			imageView.setImageResource(defaultResource);
		} else if (previous != null && !previous.equals(url)) {
			imageView.setImageDrawable(null);
		}
		if (url == null) {
			return;
		}
		Bitmap cached = creater == null ? sCache.get(url) : null;
		if (cached != null) {
			show(imageView, url, cached, callback, true);
			return;
		}
		DisplayMetrics metrics = view.getResources().getDisplayMetrics();
		final int maxSize = Math.max(metrics.widthPixels, metrics.heightPixels);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = local ? decode(null, url, maxSize) : decode(download(url), null, maxSize);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (bitmap != null && creater != null) {
					bitmap = creater.create(bitmap);
				}
				final Bitmap result = bitmap;
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result == null || !url.equals(sRequests.get(view))) {
							return;
						}
						if (creater == null) {
							sCache.put(url, result);
						}
						show(imageView, url, result, callback, false);
					}
				});
			}
		});
	}

	private static void show(ImageView imageView, String url, Bitmap bitmap, UrlImageViewCallback callback,
			boolean fromCache) {
		BitmapDrawable drawable = new BitmapDrawable(imageView.getResources(), bitmap);
		imageView.setImageDrawable(drawable);
		if (callback != null) {
			callback.onLoaded(imageView, drawable, url, fromCache);
		}
	}

	private static byte[] download(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}

	/** Decodes the bytes, or the file when bytes is null, halving the size until it fits the screen. */
	private static Bitmap decode(byte[] bytes, String path, int maxSize) {
		if (bytes == null && path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(bytes, path, options);
		int size = Math.max(options.outWidth, options.outHeight);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (maxSize > 0 && size / (options.inSampleSize * 2) >= maxSize) {
			options.inSampleSize *= 2;
		}
		return decode(bytes, path, options);
	}

	private static Bitmap decode(byte[] bytes, String path, BitmapFactory.Options options) {
		return bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options) : BitmapFactory
				.decodeFile(path, options);
	}
}
