/*
 * Loads profile pictures, either from a fixed capture file in the album directory or from a
 * gallery URI, shrinking them while decoding and turning them upright from their EXIF orientation.
 * It also writes bitmaps back to the album directory. Both loaders first read only the image
 * bounds, pick a power-of-two sample size with calculateInSampleSize, then decode the pixels.
 * getAlbumDir supplies the output folder for saveToInternalStorage and createImageFile. The static
 * mCurrentPhotoPath is shared by every instance.
 */
package com.zensavo.bodypartner.legacy.beans;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.exifinterface.media.ExifInterface;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.application.BodyPartnerApp;
import com.zensavo.bodypartner.legacy.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PhotoProfile {

	private Context context;
	private static String mCurrentPhotoPath;

	/**
	 * Target pixel count for a resized album picture; width and height are chosen so their product
	 * comes close to it.
	 */
	public static final int PROFILE_SIZE = 1200000;
	private static final int MIN_SIZE = 500;

	public static final String PROFILE_TEMP_PIC_FILENAME = "capture.jpg";
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	private static final String CROPPED_JPEG_FILE_SUFFIX = "_cropped";
	private static final int COMPRESS_RATE = 90;

	private static final String TAG_LOG = PhotoProfile.class.getSimpleName();

	public PhotoProfile(Context contextParam){

		this.context = contextParam;

	}

	public Bitmap getScaledAndRotatedPictureFromAlbum(){

	    // From API level M the permission is checked against the application context, not the
	    // constructor's, and null is returned when it is missing.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (BodyPartnerApp.bodyPartnerAppContext.checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
        }

		Bitmap bmTempRessource = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			String TempPictureTakenPath = Utils.Photo.getAlbumStorageDir().getPath()+"/"+ PROFILE_TEMP_PIC_FILENAME;

			int largeur, hauteur;
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();

			// With inJustDecodeBounds set, this pass only fills outWidth and outHeight for
			// calculateInSampleSize and allocates no pixels.
			bmpFactoryOptions.inJustDecodeBounds = true;
			bmpFactoryOptions.inMutable = true;
			bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			BitmapFactory.decodeFile(TempPictureTakenPath, bmpFactoryOptions);

			bmpFactoryOptions.inSampleSize = calculateInSampleSize(bmpFactoryOptions);

			//PASS 2 : Loading of the Bitmap reduced for pixel computing
			bmpFactoryOptions.inJustDecodeBounds = false;
			// Only an image that was sampled down is resized to the PROFILE_SIZE area; one small
			// enough for a sample size of 1 is decoded as is.
			if (bmpFactoryOptions.inSampleSize > 1) {

				/* Charge l'image de maniere reduite pour le calcul de pixels */
				Bitmap bmPreScaledBitmap = BitmapFactory.decodeFile(TempPictureTakenPath, bmpFactoryOptions);

				if (bmPreScaledBitmap == null) return null;

				/* Redimensionnement de l'image */
				hauteur = bmPreScaledBitmap.getHeight();
				largeur = bmPreScaledBitmap.getWidth();

				double ratioPicture = largeur / (double) hauteur;

				// Height is sqrt(area / ratio) and width is that height times the ratio, so their
				// product is about PROFILE_SIZE. A 4000x3000 file sampled by 4 decodes at 1000x750
				// with a ratio of 1.333, giving a height of sqrt(900000) ≈ 948.7 and a width of ≈
				// 1264.9, truncated to 1264x948.
				double newHeightPicture = Math.sqrt(PROFILE_SIZE / ratioPicture);
				double newWidthPicture = newHeightPicture
						/ hauteur * largeur;

				bmTempRessource = Bitmap.createScaledBitmap(bmPreScaledBitmap,
						(int) newWidthPicture, (int) newHeightPicture, true);

			} else {

				bmTempRessource = BitmapFactory.decodeFile(TempPictureTakenPath, bmpFactoryOptions);

			}

			if (bmTempRessource == null) return null;

			// Rotating picture
			Matrix matrix = new Matrix();
			// Orientations other than the three rotations leave the matrix as identity. An
			// IOException while reading EXIF is only logged, so the unrotated bitmap is returned.
			try {
				ExifInterface exif = new ExifInterface(TempPictureTakenPath);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						matrix.postRotate(90);
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						matrix.postRotate(180);
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						matrix.postRotate(270);
						break;
				}

				bmTempRessource = Bitmap.createBitmap(bmTempRessource, 0, 0, bmTempRessource.getWidth(), bmTempRessource.getHeight(), matrix, true);

			} catch (IOException e1) {
				e1.printStackTrace();
			}

		}

		return bmTempRessource;

	}

	/**
	 * Writes the bitmap into the album directory under a timestamped name and returns its absolute
	 * path. A failed compress or an IOException shows a toast and returns null, and unmounted
	 * storage returns null with no toast.
	 */
	public static String saveToInternalStorage(Context context, Bitmap bmTempRessource){

		try {

			String timeStamp = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss", Locale.getDefault()).format(Calendar.getInstance().getTime());
			String imageFileName =  JPEG_FILE_PREFIX + timeStamp + CROPPED_JPEG_FILE_SUFFIX + JPEG_FILE_SUFFIX;

			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){

				File PictureStore = getAlbumDir();
				File pictureFile = new File(PictureStore, imageFileName);
				try (FileOutputStream fos = new FileOutputStream(pictureFile)) {

				if(bmTempRessource.compress(Bitmap.CompressFormat.PNG, COMPRESS_RATE, fos)){
					return pictureFile.getAbsolutePath();
				}else{
					Toast.makeText(context,R.string.congratulation_error_saving_photo, Toast.LENGTH_LONG).show();
				}
				}

			}

		} catch (IOException e) {
			Toast.makeText(context, R.string.congratulation_error_saving_photo, Toast.LENGTH_LONG).show();
		}

		return null;

	}

	/**
	 * Doubles the sample size while both half dimensions divided by it stay above MIN_SIZE. For
	 * 3000x4000 the halves are 1500 and 2000, giving 2, then 4, and the loop stops because 1500/4
	 * = 375. For 600x800 the halves are 300 and 400, so the loop never runs and 1 is returned.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options) {

		// Raw height and width of image
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		if (height > MIN_SIZE || width > MIN_SIZE) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// half dimensions larger than MIN_SIZE.
			while ((halfHeight / inSampleSize) > MIN_SIZE
					&& (halfWidth / inSampleSize) > MIN_SIZE) {
				inSampleSize *= 2;
			}

		}

		return inSampleSize;
	}

	/**
	 * Each decode pass opens a new stream because the bounds pass consumes the first one. The
	 * bitmap stays null if a stream cannot be opened or decoding fails, and the rotation step then
	 * leaves it null.
	 */
	public Bitmap getPictureFromGallery(Intent data) {

		Uri selectedImage = data.getData();
		// Set from the URI first; createImageFile repoints it at the written copy.
		mCurrentPhotoPath = selectedImage.getPath();

		Bitmap bitmap = null;
		InputStream input = null;

		try {

			input = context.getContentResolver().openInputStream(selectedImage);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			opts.inMutable = true;
			opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
			BitmapFactory.decodeStream(input, null, opts);
			opts.inSampleSize = calculateInSampleSize(opts);
			opts.inJustDecodeBounds = false;
			input.close();
			input = context.getContentResolver().openInputStream(selectedImage);
			bitmap = BitmapFactory.decodeStream(input, null, opts);

			if (bitmap != null) {
				// Writing the copy repoints mCurrentPhotoPath at the new file.
				createImageFile(bitmap);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Rotating image if needed
		try (InputStream exifInput = context.getContentResolver().openInputStream(selectedImage)) {

			// EXIF is read from a fresh stream of the original URI; the copy written earlier holds
			// the pixels before rotation.
			Matrix matrix = new Matrix();
			ExifInterface exif = new ExifInterface(exifInput);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					matrix.postRotate(90);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					matrix.postRotate(180);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					matrix.postRotate(270);
					break;
			}

			if (bitmap!=null) {
				bitmap = Bitmap.createBitmap(bitmap, 0,0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return bitmap;

	}

	/**
	 * File.createTempFile puts generated characters between the prefix and suffix, so calls within
	 * the same second get distinct files. A null directory from getAlbumDir falls back to the
	 * system temporary directory.
	 */
	private void createImageFile(Bitmap bitmap) throws IOException {

		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Calendar.getInstance().getTime());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp;
		File image = File.createTempFile(
				imageFileName,  // prefix
				JPEG_FILE_SUFFIX,         // suffix
				getAlbumDir()      // directory
		);

		mCurrentPhotoPath = image.getAbsolutePath();

		FileOutputStream out = new FileOutputStream(image);
		bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_RATE, out);
		out.flush();
		out.close();

	}

	/**
	 * mkdirs also returns false when the folder already exists, so exists() separates that case
	 * from a real failure. A real failure returns null, and so does unmounted storage.
	 */
	private static File getAlbumDir() {

		File storageDir = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			storageDir = Utils.Photo.getAlbumStorageDir();

			if (!storageDir.mkdirs()){

				if (!storageDir.exists()){
					Log.d(TAG_LOG, "failed to create directory");
					return null;
				}

			}

		} else {
			Log.v(TAG_LOG, "External storage is not mounted READ/WRITE.");
		}

		return storageDir;
	}

}
