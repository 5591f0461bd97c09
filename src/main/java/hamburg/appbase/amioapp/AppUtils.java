/*
 * Static helpers used across the app for file size, JPEG resizing and saving, date formatting and
 * parsing in the dd.MM.yyyy patterns, and current-address lookup. Images come from bitmapFromUri
 * or BitmapFactory and go into saveResizedBitmap, which scales them through resizeBitmap and
 * writes a JPEG. Location lookup runs from resetLocationAndLookup through LocationLookupTask into
 * lookupCurrentAddress and bestLastLocation, and the results land in DataCache. Several helpers
 * use MainActivity.getInstance() as their Context, so that instance has to exist.
 */
package hamburg.appbase.amioapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppUtils {
	/**
	 * Returns the size in whole kilobytes, rounded down, so 1500 bytes gives 1; any error, such as
	 * a missing file, yields 0.
	 */
	public static int fileSizeKb(String aFilename) {
		int size = 0;
		try {
			FileInputStream stream = new FileInputStream(aFilename);
			FileChannel channel = stream.getChannel();

			size = (int) (channel.size() / 1024L);
			stream.close();
		} catch (Exception e) {
			log("Error getting filesize of " + aFilename + " :" + e.getMessage());
		}
		return size;
	}

	/**
	 * Scales bmp on each axis independently to exactly newWidth by newHeight through a scale
	 * matrix; 4000x3000 to 1000x750 uses the factors 0.25 and 0.25.
	 */
	private static Bitmap resizeBitmap(Bitmap bmp, int newWidth, int newHeight) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();

		// calculate the scale
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		log("getResizedBitmap -> from " + width + "x" + height + " to " + scaleWidth + "x" + scaleHeight);

		// create matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);

		// recreate the new Bitmap
		return Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, false);
	}

	public static Bitmap bitmapFromUri(final Uri input) {
		Bitmap bitmap = null;
		try {
			// Any failure to open or decode the stream leaves the result null.
			InputStream stream = MainActivity.getInstance().getContentResolver().openInputStream(input);
			bitmap = BitmapFactory.decodeStream(stream, null, null);
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Returns null when the Pictures/Amio directory cannot be created. The timestamp has
	 * one-second resolution, so two calls within the same second give the same path.
	 */
	public static File createImageFile() {
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Amio");

		// Create the storage directory if it does not exist
		if(!mediaStorageDir.exists()) {
			if(!mediaStorageDir.mkdirs()) {
				Log.d("Amio", "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
	}

	public static String dateYearsAgo(int yearsAgo) {
		SimpleDateFormat out = new SimpleDateFormat("dd.MM.yyyy");
		Date now = new Date();
		// Subtracts yearsAgo 365-day years in milliseconds, and the long cast keeps the product
		// from overflowing int. Leap days are not counted, so 10 years lands two or three days
		// after the same calendar date.
		return out.format(new Date(now.getTime() - ((long) yearsAgo) * 365 * 24 * 60 * 60 * 1000));
	}

	/**
	 * Writes the bitmap as JPEG to file, or to a new image file from DataCache when file is null.
	 * Returns the absolute path, or null if no file was available or any step failed.
	 */
	public static String saveResizedBitmap(Bitmap anInputBitmap, int aTargetSize, String file, Priority priority) {

		String resultFile = null;

		try {


			File outputFile = null;

			if(file != null) {
				outputFile = new File(file);
			} else {
				outputFile = DataCache.createImageFile();
			}

			if(outputFile != null) {
				// Scales so the longer side equals aTargetSize and never upscales: 4000x3000 with
				// target 1000 gives ratio 0.25 and 1000x750, while 800x600 keeps ratio 1.
				int max = anInputBitmap.getWidth() > anInputBitmap.getHeight() ? anInputBitmap.getWidth() : anInputBitmap.getHeight();

				float newRatio = 1;
				if(max > aTargetSize) {
					newRatio = ((float) aTargetSize) / max;
				}
				log("bitmapToResizedFile -> newRatio=" + newRatio);

				anInputBitmap = resizeBitmap(anInputBitmap, (int) (anInputBitmap.getWidth() * newRatio), (int) (anInputBitmap.getHeight() * newRatio));
				log("bitmapToResizedFile -> new size=" + anInputBitmap.getWidth() + "x" + anInputBitmap.getHeight());
				ByteArrayOutputStream imageBuffer = new ByteArrayOutputStream();

				anInputBitmap.compress(Bitmap.CompressFormat.JPEG, priority == Priority.HIGH ? 90 : 50, imageBuffer);

				byte[] imageBytes = imageBuffer.toByteArray();

				FileOutputStream out = new FileOutputStream(outputFile);

				// The finally closes the stream even when the write fails; the exception still
				// reaches the outer catch and the method returns null.
				try {
					out.write(imageBytes);

					out.flush();
				} finally {
					out.close();
				}

				resultFile = outputFile.getAbsolutePath();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return resultFile;
	}

	public static String uriToResizedFile(final Uri anInput, int aTargetSize, Priority priority) {

		Bitmap inputBitmap = bitmapFromUri(anInput);

		return saveResizedBitmap(inputBitmap, aTargetSize, null, priority);
	}

	public static String formatDateTime(Date aDate) {
		return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(aDate);
	}

	/**
	 * Writes to filePath with outputPath appended as a suffix, not to outputPath alone, so
	 * photo.jpg and _s give photo.jpg_s.
	 */
	public static void resizeFileToPath(String filePath, String outputPath, int aTargetSize, Priority priority) {
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		saveResizedBitmap(bitmap, aTargetSize, filePath + outputPath, priority);
	}

	private static void log(String string) {
	}

	public static String formatDate(Date aDate) {
		return new SimpleDateFormat("dd.MM.yyyy").format(aDate);
	}

	/**
	 * The cached location fields are cleared before the lookup is queued, so readers see no stale
	 * address while it runs on the fetcher's executor.
	 */
	public static void resetLocationAndLookup() {
		DataCache.getInstance().setCountryCode(null);
		DataCache.getInstance().setCity(null);
		DataCache.getInstance().setPostalCode(null);
		DataCache.getInstance().setStreet(null);

		DataCache.getFetcher().executor.execute(new LocationLookupTask());
	}

	/**
	 * A null input also counts as in the future, because parseDate returns null for it.
	 */
	public static boolean isDateInFuture(String aDate) {
		Date convertedDate = parseDate(aDate);
		// if we cannot pars it well OK
		return convertedDate == null || convertedDate.getTime() > new Date().getTime();
	}

	/**
	 * Counts whole 365-day years elapsed, truncated toward zero, so 400 days gives 1; a future
	 * date gives zero or a negative count.
	 */
	public static int yearsSince(Date date) {
		return (int) ((new Date().getTime() - date.getTime()) / (365L * 24 * 60 * 60 * 1000));
	}

	public static boolean isDatePast(String aDate) {
		Date convertedDate = parseDate(aDate);
		// if we cannot pars it well OK
		return convertedDate == null || convertedDate.getTime() < new Date().getTime();
	}

	public static int yearsUntil(Date converedDate) {
		int years = (int) ((converedDate.getTime() - new Date().getTime()) / (365L * 24 * 60 * 60 * 1000));
		return years;
	}

	/**
	 * Reverse-geocodes the freshest last known fix into one Address. No fix (a null from
	 * bestLastLocation), no geocoder result or any exception all yield null, because those calls
	 * sit inside the try.
	 */
	static Address lookupCurrentAddress() {
		Geocoder geocoder = new Geocoder(MainActivity.getInstance(), Locale.getDefault());
		Address address = null;
		Location loc = bestLastLocation();

		try {
			List<Address> addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
			address = addresses.get(0);
		} catch(Exception e) {
			log("Error finding current location " + e.getMessage());
		}
		return address;
	}


	/**
	 *
	 * @return not null if parsing works
	 */
	public static Date parseDate(String aDate) {
		Date convertedDate = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			SimpleDateFormat sdfSimple = new SimpleDateFormat("dd.MM.yyyy");

			// Strings longer than 10 characters use the date-time pattern; "01.02.2020" is exactly
			// 10 characters, so it takes the date-only pattern. A null string throws inside the
			// try and returns null.
			if(aDate.length() > 10) {
				convertedDate = sdf.parse(aDate);
			} else {
				convertedDate = sdfSimple.parse(aDate);
			}
		} catch(Exception exception) {
			log("Date parsing failed for " + aDate + " :" + exception.getMessage());
		}
		return convertedDate;
	}

	private static Location bestLastLocation() {
		LocationManager locationManager = (LocationManager) MainActivity.getInstance().getSystemService(Context.LOCATION_SERVICE);
		Location locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location locationNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		long timeGPS = 0;

		if(locationGPS != null) {
			timeGPS = locationGPS.getTime();
		}

		long timeNet = 0;

		if(locationNet != null) {
			timeNet = locationNet.getTime();
		}
		// GPS wins only when it is strictly newer than the network fix. A missing fix counts as
		// time 0, so ties go to the network fix, and with neither fix the result is null.
		return 0 < (timeGPS - timeNet) ? locationGPS : locationNet;
	}

}
