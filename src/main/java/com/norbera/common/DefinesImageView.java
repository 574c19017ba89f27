package com.norbera.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Loads an image of the DownloadLibrary into an ImageView: a local image is shown at once,
 * otherwise the placeholder is shown until the download ends. Base of the photo cells.
 */
public class DefinesImageView extends DefinesView implements DownloadLibraryHandler
{
	protected boolean storeImages = true;

	private DefinesImageViewHandler imageHandler = null;
	private DownloadLibraryHandler handler = null;
	private DownloadLibrary imageLibrary = null;
	private ImageView iv = null;
	private String url = "";
	private int defaultRes = 0;
	private ImageView.ScaleType scaleType = null;

	public DefinesImageView()
	{
	}

	public DefinesImageView(Context context, DefinesImageViewHandler handler)
	{
		imageHandler = handler;
	}

	/**
	 * Shows img in iv: a local image at once, otherwise defaultRes while this view listens to the
	 * library and queues the download; the end of it goes on to handler. False when img is empty.
	 */
	boolean BuildImageView(Context context, String img, ImageView iv, boolean storeImages, int defaultRes, Object unknown, DownloadLibraryHandler handler, boolean flag)
	{
		this.iv = iv;
		this.url = img;
		this.defaultRes = defaultRes;
		this.handler = handler;
		this.storeImages = storeImages;
		imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
		// Only a scale type given by SetScaleType is applied; null leaves the ImageView's own.
		if (scaleType != null)
			iv.setScaleType(scaleType);

		DownloadLibraryItem item = imageLibrary.GetItem(img);
		// GetItem returns null only for a null or empty name; a local file is shown at once, and
		// no listener is registered.
		if (item != null && item.GetLocal())
		{
			DownloadLibraryUpdate(img, img, iv, imageLibrary, this);
			return true;
		}

		// The placeholder is set before the false return too, so an empty name still replaces what
		// iv showed.
		iv.setImageResource(defaultRes);
		if (item == null)
			return false;

		// Register ignores a handler that is already listening, so building the same view again
		// does not double the callbacks. AddItem does nothing while img is running, but this view
		// still hears when that download ends.
		imageLibrary.Register(this);
		imageLibrary.AddItem(img);
		return true;
	}

	public void DownloadLibraryAuthenticationError(String url)
	{
	}

	public void DownloadLibraryPermissionError(String fileName)
	{
	}

	public void DownloadLibraryUpdate(Context context, String newUrl)
	{
		// The library tells every registered handler about every file, so only the current url is
		// handled here.
		if (!newUrl.equals(url))
			return;

		// The image goes into iv first, then the outer handler and the image handler are told.
		DownloadLibraryUpdate(url, newUrl, iv, imageLibrary, this);
		if (handler != null)
			handler.DownloadLibraryUpdate(context, newUrl);
		if (imageHandler != null)
			imageHandler.OnDefinesImageViewUpdate(newUrl);
	}

	/**
	 * When newUrl is the image of iv: h stops listening and the downloaded image goes into iv.
	 */
	static void DownloadLibraryUpdate(String url, String newUrl, ImageView iv, DownloadLibrary lib, DownloadLibraryHandler h)
	{
		// A view whose BuildImageView never ran has no iv or library, and nothing happens.
		if (newUrl == null || !newUrl.equals(url) || iv == null || lib == null)
			return;

		// h is unregistered even when decoding fails; a null bitmap leaves the placeholder in iv.
		lib.UnRegister(h);
		Bitmap bitmap = BitmapFactory.decodeFile(lib.GetItem(url).GetFilePath());
		if (bitmap != null)
			iv.setImageBitmap(bitmap);
	}

	/**
	 * When newUrl is the image of iv: h stops listening and iv shows the placeholder.
	 */
	static void DownloadLibraryUpdateFailed(String url, String newUrl, ImageView iv, int defaultRes, DownloadLibrary lib, DownloadLibraryHandler h)
	{
		if (newUrl == null || !newUrl.equals(url))
			return;

		if (lib != null)
			lib.UnRegister(h);
		if (iv != null)
			iv.setImageResource(defaultRes);
	}

	public void DownloadLibraryUpdateFailed(String newUrl, boolean bNoSpace)
	{
		// Failures of other files are ignored, because this view only listens for its own url.
		if (!newUrl.equals(url))
			return;

		DownloadLibraryUpdateFailed(url, newUrl, iv, defaultRes, imageLibrary, this);
		if (handler != null)
			handler.DownloadLibraryUpdateFailed(newUrl, bNoSpace);
		if (imageHandler != null)
			imageHandler.OnDefinesImageViewUpdateFailed(newUrl);
	}

	public void DownloadLibraryUpdatePercent(String url, int percent)
	{
	}

	/**
	 * Applied to the ImageView of the next BuildImageView.
	 */
	public void SetScaleType(ImageView.ScaleType scaleType)
	{
		this.scaleType = scaleType;
	}
}
