package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.data;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import si.inova.inuit.android.io.IOUtil;
import si.inova.inuit.android.ui.Utils;

/**
 * Stores images under a hash of their idx and decodes them downsampled toward a target size.
 */
public class ImageFileCache {

	/** FileCache implementation. */
	private FileCache fileCache;

	private Resources resources;

	/** Number of times to retry if downloaded image does not fit into memory. */
	private final int retryCount;

	/**
	 * Creates ImageFileCache.
	 *
	 * @param fileCache FileCache implementation to use for loading file from the cache.
	 * @param resources Resources needed for creating drawable from bitmap.
	 * @param retryCount Number of times to retry if downloaded image does
	 *   not fit into memory.
	 */
	public ImageFileCache(final FileCache fileCache, final Resources resources, final int retryCount) {
		this.fileCache = fileCache;
		this.resources = resources;
		this.retryCount = retryCount;
	}

	/**
	 * Loads drawable from input stream and save the file to the cache.
	 *
	 * @param idx Index of Drawable. Used for creating filename for cache.
	 * @param targetWidth Width to scale the bitmap to. If both sizes are not positive, image won't be scaled.
	 * @param targetHeight Height to scale the bitmap to. If both sizes are not positive, image won't be scaled.
	 * @param stream InputStream from Drawable data.
	 * @return Drawable from input stream.
	 * @throws IOException Thrown when image could not be loaded.
	 */
	public Drawable put(final String idx, final int targetWidth, final int targetHeight, final InputStream stream) throws IOException {
		// Hashing the idx makes any string usable as a file name, and the same idx always maps to
		// the same file.
		final String key = Utils.createHash(idx);

		final File downloaded = fileCache.put(key, stream);

		final Drawable img;
		// Null when FileCache could not store the stream.
		if (downloaded == null) {
			img = null;
		} else {
			// The sample size comes from the stored file's header, before the full decode.
			final int inSampleSize = calculateInSampleSize(downloaded, targetWidth, targetHeight);
			img = loadImage(downloaded, targetWidth, targetHeight, inSampleSize);
		}
		return img;
	}

	/**
	 * Returns unscaled drawable from cache or null if not found.
	 *
	 * @param idx Index of Drawable. Used for creating filename to search from cache.
	 * @return Drawable from cache or null if not found.
	 * @throws IOException Thrown when error loading image from cache.
	 */
	public Drawable get(final String idx) throws IOException {
		return get(idx, -1, -1);
	}

	/**
	 * Returns drawable from cache or null if not found.
	 *
	 * @param idx Index of Drawable. Used for creating filename to search from cache.
	 * @param targetWidth Width to scale the image to. If both sizes are not positive, bitmap won't be scaled
	 * @param targetHeight Height to scale the image to. If both sizes are not positive, bitmap won't be scaled
	 * @return Drawable from cache or null if not found.
	 * @throws IOException Thrown when error loading image from cache.
	 */
	public Drawable get(final String idx, final int targetWidth, final int targetHeight) throws IOException {
		final String key = Utils.createHash(idx);

		Drawable img = null;
		final File cached = fileCache.getFile(key);
		if (cached != null && cached.exists()) {
			int inSampleSize = 1;
			try {
				inSampleSize = calculateInSampleSize(cached, targetWidth, targetHeight);
			} catch (IOException e) {
				// Fall back to sample size 1.
			}
			// Thread.interrupted clears the interrupt flag. An interrupted load returns null
			// without decoding.
			if (!Thread.interrupted()) {
				try {
					img = loadImage(cached, targetWidth, targetHeight, inSampleSize);
				} catch (IllegalArgumentException iae) {
					// IllegalArgumentException means the bytes were not a decodable image. The
					// entry is deleted so later lookups miss instead of failing again.
					fileCache.remove(key);
					Logger.logWarning("ImageFileCache - Invalid image in cache:" + idx, iae);
				}
			}
		}

		return img;
	}

	/**
	 * Calculates final sample size for bitmap.
	 *
	 * @param file Image file.
	 * @param targetWidth Width to scale bitmap to.
	 * @param targetHeight Height to scale bitmap to.
	 * @return Sample size to use with BitmapFactory.
	 * @throws IOException Thrown when image could not be loaded from stream.
	 */
	private int calculateInSampleSize(final File file, int targetWidth, int targetHeight) throws IOException {
		// Get only image size from stream.
		final BitmapFactory.Options o = new BitmapFactory.Options();
		// Fills outWidth and outHeight without allocating pixels.
		o.inJustDecodeBounds = true;

		// Open new stream for getting image size.
		final FileInputStream fis = new FileInputStream(file);
		BitmapFactory.decodeStream(fis, null, o);
		IOUtil.close(fis);

		int scale = 1;
		if (targetWidth > 0 || targetHeight > 0) {
			// Doubles scale while halving again still keeps both dimensions at or above the
			// targets. For example, 2000x1500 with a 300x300 target gives scale 4, so the image
			// decodes at 500x375. A non-positive target never limits its own dimension.
			while (o.outWidth / scale / 2 >= targetWidth && o.outHeight / scale / 2 >= targetHeight) { // Assumes failure at 0
				scale *= 2;
			}
		}
		return scale;
	}

	/**
	 * Loads drawable from file. Samplesize is increased if the image does not fit into memory.
	 *
	 * @param file Image file.
	 * @param targetWidth Width to scale bitmap to.
	 * @param targetHeight Height to scale bitmap to.
	 * @param inSampleSize Size of the sample being taken from image.
	 * @return Drawable
	 * @throws IOException If loading fails.
	 */
	private Drawable loadImage(final File file,
	                           final int targetWidth,
	                           final int targetHeight,
	                           final int inSampleSize) throws IOException {
		return loadImage(file, targetWidth, targetHeight, inSampleSize, 0);
	}

	/**
	 * Loads drawable from file. Uses recursion with a doubled samplesize
	 * if the image does not fit into memory.
	 *
	 * @param file Image file.
	 * @param targetWidth Width to scale bitmap to.
	 * @param targetHeight Height to scale bitmap to.
	 * @param inSampleSize Size of the sample being taken from image.
	 * @param retry Number of times this method is called before throwing OOM.
	 * @return Drawable
	 * @throws IOException If loading fails.
	 */
	private Drawable loadImage(final File file,
	                           final int targetWidth,
	                           final int targetHeight,
	                           final int inSampleSize,
	                           final int retry) throws IOException {
		Drawable d;
		try {
			d = createDrawable(file, targetWidth, targetHeight, inSampleSize);
		} catch (OutOfMemoryError oom) {
			// Each retry doubles the sample size (1, 2, 4...), so retryCount 2 allows three
			// attempts. An interrupt stops the retries and rethrows the error.
			if (retry >= retryCount || Thread.interrupted()) {
				throw oom;
			} else {
				Logger.logWarning("ImageLoader - Could not load image into memory with inSampleSize " + inSampleSize + ", retrying:" + retry, oom);
				d = loadImage(file, targetWidth, targetHeight, inSampleSize * 2, retry + 1);
			}
		}
		return d;
	}

	/**
	 * Creates drawable from given file with given inSampleSize.
	 *
	 * @param file Image file.
	 * @param targetWidth Width to scale bitmap to.
	 * @param targetHeight Height to scale bitmap to.
	 * @param inSampleSize Size of the sample being taken from image.
	 * @return Drawable
	 * @throws IOException If loading fails.
	 */
	private Drawable createDrawable(final File file,
	                                int targetWidth,
	                                int targetHeight,
	                                final int inSampleSize) throws IOException {
		Drawable ret;
		Bitmap img;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;

		FileInputStream fis = new FileInputStream(file);
		try {
			img = BitmapFactory.decodeStream(fis, null, options);
			if (img == null) {
				throw new IllegalArgumentException("Not a valid image stream");
			}
		} finally {
			IOUtil.close(fis);
		}

		if (targetWidth > 0 || targetHeight > 0) {
			// Recycle image and replace with scaled version
			double factor = (double) options.outWidth / (double) options.outHeight;
			if (targetWidth <= 0) {
				targetWidth = (int) ((double) targetHeight * factor);
			}
			if (targetHeight <= 0) {
				targetHeight = (int) ((double) targetWidth / factor);
			}

			// An interrupt here returns null rather than throwing, and clears the flag.
			if (Thread.interrupted()) {
				Logger.logWarning("ImageFileCache - image decoding interruppted - " + file.getName());
				return null;
			}
			// Scales and center-crops to exactly the target size. The decoded input bitmap is
			// recycled, so only the returned one is used.
			img = ThumbnailUtils.extractThumbnail(img, targetWidth, targetHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}

		if (img == null) {
			Logger.logWarning("ImageFileCache - Could not decode image");
			ret = null;
		} else {
			ret = new BitmapDrawable(resources, img);
		}
		return ret;
	}
}
