/*
 * Loads an image for an ImageView on a background thread and keeps a copy in an app cache
 * directory, named after the last path segment of the URL. doInBackground decodes the cached file
 * if it exists. Otherwise, when the network is reported connected and the string starts with
 * "http", it downloads and decodes the stream and writes it back as PNG or JPEG. onPostExecute
 * then puts the result, which may be null, on the view.
 */
package com.lorbevel.ringtone.iphone_free.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.lorbevel.ringtone.iphone_free.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	
	private static String TAG = "DownloadImageTask";
	private Context mContext;
	private ImageView mImage;

	
	private static final String DIR_IMAGE = "images";
	
	public DownloadImageTask(Context context, ImageView bmImage) {
		mContext = context;
		mImage = bmImage;
	}
	
	/**
	 * Opens the file at saveLocation, creating or truncating it, and writes through the stream
	 * overload; a null bitmap or a failure to open or write gives false.
	 */
	public static boolean saveBitmap(Bitmap toSave, CompressFormat format,
			String saveLocation) {
		boolean mSave = false;
		if (toSave != null) {

			try {
				FileOutputStream mOutputStream = new FileOutputStream(
						saveLocation);
				mSave = saveBitmap(toSave, format, mOutputStream);
				mOutputStream.close();
			} catch (IOException e) {
				Log.e(TAG, "saveBitmap Error", e);
			}
		}

		return mSave;
	}
	
	/**
	 * Quality 100 is passed, which Bitmap.compress ignores for lossless PNG; the stream is left
	 * open for the caller to close.
	 */
	public static boolean saveBitmap(Bitmap toSave, CompressFormat format,
			FileOutputStream saveFOStream) {
		boolean mSave = false;
		if (toSave != null) {
			CompressFormat mFormat = format;
			if (mFormat == null) {
				mFormat = CompressFormat.JPEG;
			}
			try {
				mSave = toSave.compress(mFormat, 100, saveFOStream);
			} catch (Exception e) {
				Log.e(TAG, "saveBitmap Error", e);
			}
		}
		return mSave;
	}
	
	/**
	 * inSampleSize 1 decodes at full size; an unreadable or undecodable file gives null.
	 */
	public static Bitmap getBitmapFromLocalPath(String filePath) {
		Bitmap bitMap = null;
		Options options;
		try {
			options = new Options();
			options.inSampleSize = 1;
			bitMap = BitmapFactory.decodeFile(filePath, options);
		} catch (Exception e) {
			Log.e(TAG, "saveBitmap Error", e);
		}

		return bitMap;

	}

	protected Bitmap doInBackground(String... urls) {
		String urldisplay = urls[0];
		Bitmap bitmapImg = null;
		try {
			// Two URLs ending in the same name share one cache file: .../a/cover.png and
			// .../b/cover.png both map to cover.png.
			String fileName = urldisplay.substring(urldisplay.lastIndexOf("/") + 1);
			File fileImg = fileImage(mContext, fileName);
			if (fileImg.exists()) {
				bitmapImg = getBitmapFromLocalPath(fileImg.getPath());
			} else {
				if (Utils.isNetworkConnected(mContext)) {
					if (urldisplay.indexOf("http") == 0) {
						InputStream in = new URL(urldisplay)
								.openStream();
						bitmapImg = BitmapFactory.decodeStream(in);
						in.close();
                        CompressFormat format = CompressFormat.JPEG;
                        // indexOf > 0 matches ".png" anywhere after the first character, including
                        // a query string.
                        if(urldisplay.indexOf(".png")>0){
                            format = CompressFormat.PNG;
                            bitmapImg.setHasAlpha(true);
                        }

						fileImg.createNewFile();
                        // No file is kept for content that gives no image, so it is fetched again
                        if (!saveBitmap(bitmapImg, format, fileImg.getPath())) {
                            fileImg.delete();
                        }
					}
				}
			}
		} catch (Exception e) {
			Log.e("Error 1", e.getMessage(), e);
		}
		return bitmapImg;
	}

	protected void onPostExecute(Bitmap result) {
		mImage.setImageBitmap(result);
	}
	
	/**
	 * The directory is built with mContext's package name, not the context argument.
	 */
	public File fileImage(Context context, String fileNameWithExt) {
		return new File(Utils.dirCache(context, DIR_IMAGE,
				mContext.getPackageName()), fileNameWithExt);
	}

}
