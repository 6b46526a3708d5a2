/*
 * Static helpers for locating the app's unpacked data files, plus display metrics, path joining
 * and bitmap rotation. External storage state is read once when the class loads. checkData then
 * picks external or internal storage, and getResourceFile resolves names against that choice.
 * getForceResourceFile asks resUnpacker to unpack a file that is missing.
 */
package com.brirebex.mobile.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SWUtils {

	public static final String PACKAGE_NAME = "com.brirebex.mobile";

	public static final String INTERNAL_STORAGE_BASE = "/data/data/" + SWUtils.PACKAGE_NAME + "/";

	public static final String EXTERNAL_STORAGE_BASE = new File(Environment.getExternalStorageDirectory(), "/Android/data/" + SWUtils.PACKAGE_NAME + "/files/").getAbsolutePath();

	private static boolean mExternalStorageAvailable = false;
	private static boolean mExternalStorageWriteable = false;
	
	public static int densityDpi;
	public static int widthPixels;
	public static int heightPixels;
	public static float scaledDensity;

	public static void checkDimensions(DisplayMetrics dm){
		
		// 240 dpi is the platform's high-density bucket; any other density, higher ones included,
		// counts as not high-res.
		if(dm.densityDpi == 240)
			highRes = true;
		else
			highRes = false;
		
		densityDpi = dm.densityDpi;
		widthPixels= dm.widthPixels;
		heightPixels = dm.heightPixels;
		scaledDensity = dm.scaledDensity;
	}
	
	public static final int USE_EXTERNAL = 1;
	public static final int USE_INTERNAL = 2;
	
	/**
	 * Defaults to 0, which matches neither constant, so getResourceFile(String) resolves to
	 * internal storage until checkData runs.
	 */
	private static int storage;
	
	/**
	 * Joins with exactly one separator and drops one trailing slash: ("a", "b") and ("a/", "b")
	 * give "a/b", ("a", "c/") gives "a/c", and ("a", "") gives "a".
	 */
	public static String appendingPathComponent (String path, String component)
    {
        StringBuilder stringBuilder = new StringBuilder(path);

        // Throws StringIndexOutOfBoundsException when path is empty.
        if ( stringBuilder.charAt(stringBuilder.length() - 1) != '/' )
        {
            stringBuilder.append('/');
        }

        stringBuilder.append(component);

        if (stringBuilder.charAt(stringBuilder.length() - 1) == '/' )
        {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }

        return stringBuilder.toString();
    }
	
	static {
		String state = Environment.getExternalStorageState();
		
		if(Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need
			//  to know is we can neither read nor write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
	}
	
	public static final String PREFIX = "data";
	public static final String ZIP_ARCHIVE_NAME = PREFIX + ".zip";
	
	public static void checkData() {
		if(mExternalStorageAvailable && mExternalStorageWriteable) {
			storage = USE_EXTERNAL;
			// A .nomedia file tells the media scanner to skip this directory; createNewFile leaves
			// an existing file alone and throws if the directory does not exist yet.
			File nomedia = new File(EXTERNAL_STORAGE_BASE + "/.nomedia");
			if(nomedia!= null)
				try {
					nomedia.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		else {
			storage = USE_INTERNAL;
		}
	}
	
	/**
	 * Valid only when the saved zipLength file exists and the long it holds equals the length of
	 * data.zip in assets; a missing file or any IOException gives false.
	 */
	public static boolean cmpDataFile(AssetManager assets) {

		boolean valid = false;
		long zipLength = -1;
		long checkZipLength = -1;

		try {

			File zipLengthFile = getResourceFile("zipLength");
			if (zipLengthFile.exists()){
				DataInputStream dis = new DataInputStream(new FileInputStream(zipLengthFile));
				zipLength = dis.readLong();
				dis.close();

				checkZipLength = assets.openFd(SWUtils.ZIP_ARCHIVE_NAME).getLength();
				valid = zipLength == checkZipLength;
			}
		}  catch (IOException e) {
			e.printStackTrace();
		}

		return valid;
	}
	
	public static File getResourceFile(String filePath) {
		return getResourceFile(filePath, storage);
	}
	
	/**
	 * With external storage, a name absent there falls back to the internal path; the returned
	 * File may still not exist, so callers must check.
	 */
	public static File getResourceFile(String filePath, int storage) {
		File retFile;
		if (storage == USE_EXTERNAL) {
			retFile = new File (EXTERNAL_STORAGE_BASE, filePath);
			if(!retFile.exists()) {
				retFile = new File (INTERNAL_STORAGE_BASE, filePath);
			}
		} else {
			retFile = new File (INTERNAL_STORAGE_BASE, filePath);
		}

		return retFile;
	}

	private static boolean highRes;

	static ResourceUnpacker resUnpacker;

	/**
	 * The File is resolved before unpacking and not again afterwards, so it names the location
	 * chosen while the file was still missing.
	 */
	public static File getForceResourceFile(String filePath) {
		File retFile = getResourceFile(filePath);

		if (!retFile.exists() && resUnpacker != null) {
			resUnpacker.forceUnpack(filePath);
		}

		return retFile;
	}

	public static String getForceResourcePath(String filePath) {
		return getForceResourceFile(filePath).getAbsolutePath();
	}

	public static void createDirs(String dirName) {
		File directory;
		
		// Only creates directories on writable external storage; in every other case nothing is
		// made.
		if(mExternalStorageWriteable) {
			directory = new File(EXTERNAL_STORAGE_BASE, dirName);
			if (!directory.exists()) {
				directory.mkdirs();
			}
		}

	}

	public static boolean isHighRes() {
		return highRes;
	}
	
	/**
	 * Decodes the resource and rotates it about the origin by angle degrees, and createBitmap fits
	 * the result to the new bounds, so a 90-degree turn of a 100x40 image gives a 40x100 bitmap;
	 * filtering is on.
	 */
	public static Drawable rotateDrawable(Context context, float angle, int id) {
		
		   Bitmap imageToRotate = BitmapFactory.decodeResource(context.getResources(), id); //Get Bitmap from the Drawable
		   int width = imageToRotate.getWidth();
		   int height = imageToRotate.getHeight();
		   Matrix mtx = new Matrix();
		   mtx.postRotate(angle);
		   Bitmap rotatedBMP = Bitmap.createBitmap(imageToRotate, 0, 0, width, height, mtx, true);
		   
		  return new BitmapDrawable(rotatedBMP);

	}

}
