/*
 * Loads a landscape photo and its mask on a background thread and turns them into a pixel buffer
 * for a GL texture. doStart acquires the renderer's render target and starts the thread, and
 * loadPhoto picks the source: a ZIP read through a content URI, a ZIP file, or a plain directory.
 * It then measures the photo to choose a sample size, and decodes, masks and optionally blurs it,
 * doubling the sample size after each OutOfMemoryError. The result is posted back through the
 * task's thread controller, and doFinish either installs the buffer into the texture or releases
 * it. The nested factory builds a new task for each request.
 */
package yo.lib.gl.stage.landscape.photo;

import rs.lib.mp.Debug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import engine.core.App;
import engine.core.Config;
import engine.core.Log2;
import app.render.gl.SceneRenderer;
import app.render.gl.Texture;
import app.render.gl.TextureOwner;
import app.image.BitmapUtils;
import app.render.bitmap.BitmapData;
import app.render.util.memory.MemoryUtil;

import rs.lib.gl.TextureUtil;
import rs.lib.mp.ErrorReporter;
import rs.lib.mp.RsError;
import rs.lib.mp.event.Event;
import platform.io.util.StreamUtil;
import rs.lib.mp.locale.LocaleManager;
import app.render.target.RenderTarget;
import rs.lib.util.DisplayUtil;
import rs.lib.util.ObjectUtil;

import yo.lib.gl.stage.landscape.LandscapeHolder;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.utils.ExifUtils;
import yo.lib.utils.IoUtils;

class PhotoTextureLoadTask extends TextureOwner {
	/**
	 * Decoded photo and decoded mask for the current attempt; recycleBitmaps frees both after
	 * every attempt of the retry loop, successful or not.
	 */
	private Bitmap photoBitmap;
	private Bitmap maskBitmap;
	/**
	 * Passed to TextureUtil.createBuffer; the factory sets it to 0x0 for the night landscape.
	 */
	public int tintColor = 0xffffff;
	/**
	 * Owned by this task until doFinish hands it to the texture and clears the field, or
	 * releaseTexture frees it.
	 */
	private BitmapData buffer;
	public boolean extractAlpha = false;
	private boolean clearPixels = false;
	private LandscapeHolder landscape;
	/**
	 * Set only when extractAlpha is true, from the mask before that mask is recycled; getAlphaMask
	 * exposes it.
	 */
	private Bitmap alphaMask;
	/**
	 * Exactly one source is in use per load: fromContentUri, zipFile or directory, chosen in
	 * loadPhoto and read by openStream.
	 */
	private File directory;
	private ZipFile zipFile;
	private boolean fromContentUri;
	/**
	 * Shared by the measuring step, readPhotoBitmap, the mask report and doFinish, which also uses
	 * it as the texture anisotropy.
	 */
	private int sampleSize;

	public PhotoTextureLoadTask(Texture texture, LandscapeHolder landscape) {
		super(texture);
		this.landscape = landscape;
		setName("PhotoTextureLoadTask, url=" + landscape.getLandscape().getLandscapeId());
		texture.setSourceName(getName());
		setUserCanRetryAfterError(true);
	}

	private void finishWithError(final RsError error) {
		getThreadController().post(() -> {
			// Every post to the controller decrements Debug.pendingCallCount, keeping the counter
			// in step with the callbacks.
			Debug.pendingCallCount--;
			errorFinish(error);
		});
	}

	private void startLoading() {
		// Each start or retry runs on a new thread; the finally closes the ZIP so the next attempt
		// reopens it in loadPhoto.
		new Thread(() -> {
			try {
				loadPhoto();
			} finally {
				IoUtils.closeSilently(zipFile);
				zipFile = null;
			}
		}).start();
	}

	private void loadPhoto() {
		LandscapeInfo info = landscape.getLandscape();
		String zipLocalPath;
		try {
			// A content-URI id is read later as a ZIP stream; a path that is a regular file is
			// opened as a ZipFile, and any other path is used as a directory of loose entries.
			if (LandscapeInfo.isContentUri(info.getLandscapeId())) {
				fromContentUri = true;		
			} else {
				zipLocalPath = info.getPath();
				File zipFile = new File(zipLocalPath);
				if (zipFile.isFile()) {
					if (!zipFile.exists()) {
						finishWithError(new RsError("error", "file NOT found " + zipLocalPath));
						return;
					}
					this.zipFile = new ZipFile(zipFile.getAbsolutePath());
				}
				else {
					directory = zipFile;
				}
			}
		} catch (FileNotFoundException e) {
			finishWithError(new RsError("error", LocaleManager.translate("Error"), e.getMessage()));
			return;
		} catch (IOException e) {
			finishWithError(new RsError("error", LocaleManager.translate("Error"), e.getMessage()));
			return;
		}
		
        InputStream inputStream = null;
        sampleSize = 1;
        try {
			String photoTag = "photo.jpg";
			if (landscape.getId() != null) photoTag = landscape.getId() + "_photo.jpg";
			inputStream = openStream(photoTag);
			if (inputStream == null) {
				finishWithError(new RsError("error", "Can't open " + photoTag));
				return;
			}
			BitmapFactory.Options photoDecodeOptions = new BitmapFactory.Options();
			// Only the bounds are read here, so the photo width is known before any pixels are
			// decoded.
			photoDecodeOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(inputStream, null, photoDecodeOptions);
			IoUtils.closeSilently(inputStream);
			int requiredLength = Math.max(Config.getScreenWidth(), Config.getScreenHeight());
			// The sample size is the photo width divided by the longer screen side, rounded down
			// and then passed through ObjectUtil.toPowerOfTwo; for example 4000 / 1920 floors to
			// 2.
			sampleSize = (int)Math.floor(photoDecodeOptions.outWidth / (float)requiredLength);
			sampleSize = ObjectUtil.toPowerOfTwo(sampleSize);
        }
        catch (IOException e) {
        	IoUtils.closeSilently(inputStream);
			finishWithError(new RsError("error", LocaleManager.translate("Error"), e.getMessage()));
			return;
        }
        catch (IllegalArgumentException e) {
			finishWithError(new RsError("error", LocaleManager.translate("Error"), e.getMessage()));
			return;
        }
		// Each OutOfMemoryError leaves the loop body through the empty catch, and the step doubles
		// the sample size, for example 2, 4, 8, 16, after which the check below reports a load
		// error.
		for (;sampleSize <= 16; sampleSize *= 2) {
			try {				
				photoBitmap = readPhotoBitmap();
				ObjectUtil.checkNotNull(photoBitmap, "Can't load bitmap");
				if (photoBitmap == null) {
					Log2.log("Can't load bitmap");
					finishWithError(new RsError("error", "Can't load landscape"));
					return;
				}
				if (maskBitmap != null) maskBitmap.recycle();
				// The previous attempt's mask is recycled first; applyMask returns null after it
				// has already reported a decode error.
				maskBitmap = applyMask(photoBitmap, 0);
				if (photoBitmap == null) {
					throw new RuntimeException("myPictureBitmap is null");
				}
				Bitmap resultBitmap = composeLandscapeBitmap();
				if (resultBitmap == null) {
					throw new RuntimeException("landscapeBitmap is null, landscape.url=" + info.getLandscapeId());
				}
				// The buffer is built from the composed bitmap, which is recycled right away
				// because only the buffer is kept.
				buffer = TextureUtil.createBuffer(resultBitmap, getName(), this.tintColor);
				resultBitmap.recycle();
				break;
			}
			catch (IOException e) {
				finishWithError(new RsError("error", LocaleManager.translate("Error"), e.getMessage()));
				return;
			}
			catch (OutOfMemoryError e) {
			}
			finally {
				// Runs on success and on failure, so each attempt starts with no leftover photo or
				// mask bitmaps.
				recycleBitmaps();
			}
		}
		if (sampleSize > 16) {
			finishWithError(new RsError("error", LocaleManager.translate("Landscape load error")));
			return;
		}
		// Overwrites every byte of the RGBA buffer (width * height * 4) with zero, keeping its
		// size but making every pixel transparent.
		if (clearPixels) {
			java.nio.ByteBuffer pixels = buffer.getPixels();
			int textureSize = buffer.getWidth() * buffer.getHeight() * 4;
			for (int i = 0; i < textureSize; i++) {
				pixels.put(i, (byte) Color.TRANSPARENT);
			}
		}

		completeLoad();
	}

	private void completeLoad() {
		// With a disposed controller nothing can be posted, so cleanup happens inline, and only if
		// the task has already finished.
		if (getThreadController().isDisposed()) {
			if (isFinished()) {
				recycleBitmaps();
				if (!isSuccess()) {
					releaseTexture();
				}
			}
		    return;
		}
		// Runs on the controller's thread; if the task was finished meanwhile, for example by
		// cancellation, its bitmaps and buffer are freed instead of calling done().
		getThreadController().post(() -> {
			Debug.pendingCallCount--;
			if (isFinished()) {
				recycleBitmaps();
				if (!isSuccess()) {
					releaseTexture();
				}
				return;
			}
			done();
		});
	}

	private Bitmap readPhotoBitmap() throws IOException {
		InputStream inputStream = null;
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = sampleSize;
		decodeOptions.inMutable = true;
		Bitmap bitmap = null;
		try {
			String tag = "photo.jpg";
			String id = landscape.getId();
			// When the landscape has an id, the entry name gets the id as a prefix, for example
			// "<id>_photo.jpg". The bounds check in loadPhoto reads the same entry name.
			if (id != null) tag = id + "_photo.jpg";
			inputStream = openStream(tag);
			if (inputStream == null) {
				throw new IOException("Error opening stream for " + tag);
			}
			// The whole entry is read into memory once, so both the EXIF reader and the decoder
			// can use the bytes without reopening the stream.
			byte[] bytes = StreamUtil.readBytes(inputStream);
			inputStream.close();
            int exifOrientation = ExifUtils.getRotation(new ByteArrayInputStream(bytes));
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decodeOptions);
			if (bitmap == null) {
				// deleteFile only acts for a directory source, where it removes the file that
				// could not be decoded.
				deleteFile(tag);
				throw new IOException("Can't load photo");
			}
			return BitmapUtils.rotate(bitmap, exifOrientation);
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError the partial bitmap is freed and the error rethrown, so loadPhoto
			// retries with a larger sample size.
			if (bitmap != null) bitmap.recycle();
			throw e;
		}
	}

	private void recycleBitmaps() {
		if (photoBitmap != null) {
			photoBitmap.recycle();
			photoBitmap = null;
		}
				
		if (maskBitmap != null) {
			maskBitmap.recycle();
			maskBitmap = null;
		}
		
	}

	
	private void releaseTexture() {
		if (buffer != null) {
			// The buffer is released under this task's name and the field cleared, so a second
			// call does nothing.
			buffer.release(getName());
			buffer = null;
		}
	}

	private Bitmap composeLandscapeBitmap() {

		LandscapeInfo info = landscape.getLandscape();
		Bitmap bitmap = this.photoBitmap;

		String landscapeLocalPath = info.getPath();
		if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
			throw new RuntimeException("Unexpected bitmap dimensions, width=" + bitmap.getWidth() + ", height=" + bitmap.getHeight() + ", landscapeLocalPath=" + landscapeLocalPath);
		}

		
		// With no mask the photo is returned unchanged.
		boolean maskWasApplied = (maskBitmap != null);

        if (!maskWasApplied) {
            return bitmap;
        }


        bitmap.setHasAlpha(true);

		Canvas canvas = new Canvas();
		canvas.setBitmap(bitmap);
		Paint paint = new Paint();
		// DST_OUT keeps the photo's pixels scaled by one minus the mask's alpha, so opaque mask
		// areas become transparent in the photo.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		canvas.drawBitmap(maskBitmap, 0, 0, paint);
		if (extractAlpha) {
			// extractAlpha copies only the mask's alpha channel, and it must run before the mask
			// is recycled on the next lines.
			alphaMask = maskBitmap.extractAlpha();
		}
		maskBitmap.recycle();
		maskBitmap = null;

        if (landscape.getInfo().isOutlineBlurRequired()) {
            // Blur by downscaling and upscaling, then draw the photo over the blurred copy
            Bitmap temp = null;
            Bitmap blurBitmap;
            try {
                // Halving the size and scaling back up with filtering softens the outline; either
                // step returning null is turned into an OutOfMemoryError so the caller retries at
                // a larger sample size.
                temp = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                if (temp == null) {
                    ErrorReporter.setValue("landscapeId", landscape.getLandscape().getLandscapeId());
                    throw new OutOfMemoryError("blur1 is null");
                }
                blurBitmap = Bitmap.createScaledBitmap(temp, bitmap.getWidth(), bitmap.getHeight(), true);
                if (blurBitmap == null) {
                    ErrorReporter.setValue("landscapeId", landscape.getLandscape().getLandscapeId());
                    throw new OutOfMemoryError("blur2 is null");
                }
            }
            catch (OutOfMemoryError e) {
                if (temp != null) temp.recycle();
                throw e;
            }
            temp.recycle();
            Canvas tempCanvas = new Canvas();
            Paint tempPaint = new Paint();
            tempCanvas.setBitmap(blurBitmap);
            // SRC_ATOP keeps the blurred copy's alpha and paints the sharp photo's colours inside
            // it, so only the outline edge stays soft.
            tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            tempCanvas.drawBitmap(bitmap, 0, 0, tempPaint);
            bitmap.recycle();
            bitmap = blurBitmap;
        }

		// Clearing the field hands the bitmap to the caller, which recycles it after building the
		// buffer, and keeps recycleBitmaps from recycling it again.
		photoBitmap = null;
		return bitmap;
	}

	@Override
	protected void doFinish(rs.lib.mp.task.TaskEvent e) {
		super.doFinish(e);
		// On cancel or error the buffer is freed here; on success it moves into the texture and
		// the field is cleared so releaseTexture cannot free the texture's pixels.
		if (isCancelled() || getError() != null) {
			releaseTexture();
			return;
		}
		texture.replaceBuffer(buffer);
		buffer = null;
		texture.setAnisotropy(sampleSize);
	}

	@Override
	protected void doRetry(boolean isFullRestart) {
		// A retry reuses the render target acquired in doStart and only restarts the background
		// thread.
		startLoading();
	}

	@Override
	protected void doStart() {
		// A missing renderer or render target finishes the task with a "disposing" error before
		// any thread is started.
		SceneRenderer pixiRenderer = texture.getTextureManager().getRenderer();
		if (pixiRenderer == null) {
			ErrorReporter.report(new IllegalStateException("PixiRenderer is null"));
			errorFinish(new RsError("error", "disposing"));
			return;
		}
		RenderTarget renderTarget = pixiRenderer.getRenderTarget();
		if (renderTarget == null) {
			errorFinish(new RsError("error", "disposing"));
			return;
		}
		renderTarget.acquire();
		startLoading();
	}

	private void deleteFile(String tag) {
		if (zipFile != null) return;
		File file = new File(directory, tag);
		if (file.exists()) file.delete();
	}

	private InputStream openStream(String tag) throws IOException {
		ZipEntry entry;
		InputStream result = null;
		Context context = App.getInstance().getContext();
		if (fromContentUri) {
			String id = landscape.getLandscape().getLandscapeId();
			InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(id));
			
			ZipInputStream zipInputStream  = new ZipInputStream(inputStream);

			// The entries are scanned in order from the start of the content stream on every call,
			// and the ZipInputStream is returned positioned at the matching entry's data.
			while((entry = zipInputStream.getNextEntry())!=null){
			   if(entry.getName().equals(tag)){
			       result = zipInputStream; // found it
			       break;
			   }
			}
			if (result == null) zipInputStream.close(); // Close if not found
		}
		else  if(zipFile != null) {
			entry = zipFile.getEntry(tag);
			// A missing entry in a ZIP file, like a missing file in a directory, yields null
			// rather than an exception.
			if (entry != null) {
				result = zipFile.getInputStream(entry); 
			}
		} else {
			File file = new File(directory, tag);
			if (!file.exists()) return null;
			result = new FileInputStream(file);
		}
		return result;
	}

	public Bitmap getAlphaMask() {
		return alphaMask;
	}

	// Rewinds the stream to its mark, reopening the entry when that is not possible
	private InputStream rewindStream(InputStream inputStream, String tag) throws IOException {
		// The fallback covers the case where the bounds read went past the mark limit taken from
		// available(), so reset throws; the entry is then reopened from its start.
		try {
			inputStream.reset();
			return inputStream;
		}
		catch (IOException e) {
			IoUtils.closeSilently(inputStream);
			return openStream(tag);
		}
	}

	public Bitmap applyMask(Bitmap mainBitmap, int orientation) throws IOException {
        BitmapFactory.Options maskDecodeOptions;
        InputStream inputStream = null;
        Bitmap maskBitmap = null;
        try {
			String tag = "mask.png";
			String id = landscape.getId();
			if (id != null) tag = id + "_mask.png";
			inputStream = openStream(tag);
			if (inputStream == null) {
				throw new IOException("Error opening stream for " + tag);
			}
			maskDecodeOptions = new BitmapFactory.Options();
			maskDecodeOptions.inJustDecodeBounds = true;
            // Marking needs a stream that supports it, so the raw stream is wrapped in a
            // BufferedInputStream when necessary.
            if (!inputStream.markSupported()) inputStream = new BufferedInputStream(inputStream);
            inputStream.mark(inputStream.available());
            BitmapFactory.decodeStream(inputStream, null, maskDecodeOptions);
            int srcW;
            int srcH;
            srcW = maskDecodeOptions.outWidth;
            srcH = maskDecodeOptions.outHeight;
            inputStream = rewindStream(inputStream, tag);
            maskDecodeOptions = new BitmapFactory.Options();
            // A mask smaller than the photo in either dimension is decoded at full size and
            // upscaled later; otherwise it is subsampled, for example a 4000-wide mask over a
            // 1000-wide photo gives round(4.0) = 4 and a sample size of 4.
            boolean scale = srcH < mainBitmap.getHeight() || srcW < mainBitmap.getWidth();
            if (scale) {
                maskDecodeOptions.inSampleSize = 1;
            } else {
                int round = Math.round(srcW / (float) mainBitmap.getWidth());
                maskDecodeOptions.inSampleSize = roundToPowerOfTwo(round, false);
            }
            inputStream = rewindStream(inputStream, tag);
            maskBitmap = BitmapFactory.decodeStream(inputStream, null, maskDecodeOptions);
            if (maskBitmap == null) {
                deleteFile(tag);
                LandscapeInfo info = landscape.getLandscape();
				String error = "BitmapFactory.decodeStream() produced null, inputStream=" + inputStream + ", opt=" + maskDecodeOptions + ", landscape.url=" + info.getLandscapeId();
                Log2.report("mask_decode_error", "url=" + info.getLandscapeId());
                finishWithError(new RsError("error", LocaleManager.translate("Landscape load error"), error));
                return null;
            }
            else {
                float scaleFactor = 1;
                // For example an 800-wide mask over a 1000-wide photo gives a scale factor of
                // 1.25, and createBitmap makes a 1.25 times larger copy.
                if (scale) scaleFactor = mainBitmap.getWidth() / (float) srcW;
                if (orientation != 0 || scaleFactor > 1) {
                    try {
                        Matrix matrix = new Matrix();
                        matrix.setRotate(orientation);
                        matrix.setScale(scaleFactor, scaleFactor);
                        Bitmap rotatedMask = Bitmap.createBitmap(maskBitmap, 0, 0, maskBitmap.getWidth(), maskBitmap.getHeight(), matrix, false);
                        maskBitmap.recycle();
                        maskBitmap = rotatedMask;
                    } catch (NullPointerException npe) {
                        double availableMemory = MemoryUtil.getAvailableMemory();
                        int[] display = DisplayUtil.getScreenSize(App.getInstance().getContext());
                        String message1 = "available memory: " + availableMemory + "";
                        String message2 = "display: w=" + display[0] + "h=" + display[1] + "";
                        String message3 = (String.format("mySampleSize: %d", sampleSize) + ";");
                        String message4 = (String.format("photo: w=%d, h=%d", mainBitmap.getWidth(), mainBitmap.getHeight()) + ";");
                        String message5 = (String.format("mask: w=%d, h=%d", maskBitmap.getWidth(), maskBitmap.getHeight()) + ";");
                        String message6 = (String.format("orientation: %d", orientation) + ";");
                        Log2.report("NPE in readMask 2", message1 + ";" + message2 + ";" + message3 + message4 + message5 + message6);
                        throw new OutOfMemoryError("NPE in read mask");
                    }
                }
                return maskBitmap;
            }
        } catch (OutOfMemoryError e) {
            // The mask is freed before the error is rethrown; the finally closes whichever stream
            // is current, including one reopened by rewindStream.
            if (maskBitmap != null) maskBitmap.recycle();
            throw e;
        } catch (IllegalArgumentException e) {
            finishWithError(new RsError("error", LocaleManager.translate("Landscape load error"), e.getMessage()));
            return maskBitmap;
        } finally {
            IoUtils.closeSilently(inputStream);
        }
	}

	
	/**
	 * Returns the power of two at or below value, or at or above it when roundUpward is true; for
	 * example 5 gives 4, or 8 rounded upward, and any value of 0 or less gives 1.
	 */
	static public int roundToPowerOfTwo(int value, boolean roundUpward) {
		if (value <= 0) return 1;
		double exp = Math.log(value) / Math.log(2);
		return (int)Math.pow(2, roundUpward ? Math.ceil(exp) : Math.floor(exp));
	}

	
	public void setClearPixels(boolean value) {
		clearPixels = value;
	}

	
	/**
	 * Creates a new load task on each getOwner call, passing on the texture, the landscape and the
	 * clearPixels flag.
	 */
	public static class PhotoTextureLoadTaskFactory extends Owner {
		private final Texture texture;
		private final LandscapeHolder landscape;
		public boolean clearPixels = false;

		public PhotoTextureLoadTaskFactory(Texture texture, LandscapeHolder landscape) {
			this.texture = texture;
			this.landscape = landscape;
		}

		@Override
		public TextureOwner getOwner() {
			PhotoTextureLoadTask task = new PhotoTextureLoadTask(texture, landscape);
			// The night landscape gets a tint of 0x0 instead of the default 0xffffff.
			if (LandscapeHolder.NIGHT.equals(landscape.getId())){
				task.tintColor = 0x0;
			}
			
			task.setClearPixels(clearPixels);
			return task;
		}
	}
}
