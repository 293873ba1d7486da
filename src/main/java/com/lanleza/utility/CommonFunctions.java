/*
 * Static helpers used across the app: string escaping and Base64, tolerant date parsing and day
 * arithmetic, screen and device checks, cache files and image decoding, connectivity and
 * geocoding, and JSON request bodies for the web service. Many helpers treat null or blank input
 * as empty and turn exceptions into "", null or a default, logging through DoCatchOperation
 * instead of throwing. Request bodies are built in two layers. makeParam turns parallel keys and
 * values into a flat JSON object of strings, and getRequestBody wraps that object, embedded raw
 * because it starts with "{", with Action and Search. ImageLoader and ImgLoader share one
 * configuration cached in the external "Photos" folder.
 */
package com.lanleza.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.MemberMessagesDB;
import com.lanleza.Databases.MessagesDB;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds no fields; every member is static.
 */
public class CommonFunctions {

	// ------------------------------------------------------------------
	// Strings / text
	// ------------------------------------------------------------------

	public static boolean HasValue(String value) {
		// Whitespace-only input counts as no value, so "  " gives false and " a " gives true.
		return value != null && value.trim().length() > 0;
	}

	public static String convertStringToLowerCase(String value) {
		// Null becomes "", and case is changed with the device's default locale.
		return value == null ? "" : value.toLowerCase();
	}

	public static String convertStringToUpperCase(String value) {
		return value == null ? "" : value.toUpperCase();
	}

	/**
	 * Uppercases the first character and every character that follows whitespace, leaving the rest
	 * untouched. "hello  wORLD\tx" becomes "Hello  WORLD\tX".
	 */
	public static String capitalizeFirstLetterOfEachWord(String value) {
		if (value == null)
			return "";
		StringBuilder sb = new StringBuilder(value.length());
		boolean wordStart = true;
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			sb.append(wordStart ? Character.toUpperCase(ch) : ch);
			wordStart = Character.isWhitespace(ch);
		}
		return sb.toString();
	}

	public static String capitalizeFirstLetterOfAString(String value) {
		// Null gives "", and a blank string comes back unchanged. Only the first character is
		// uppercased.
		if (!HasValue(value))
			return value == null ? "" : value;
		return Character.toUpperCase(value.charAt(0)) + value.substring(1);
	}

	/**
	 * Backslash, double quote and the named controls get two-character escapes. Any other control
	 * character, and any character above 0x7f, becomes a backslash, a u and four lowercase hex
	 * digits, so é (0xe9) gets hex 00e9. Single quotes pass through unchanged.
	 */
	public static String escapeJavaString(String value) {
		if (value == null)
			return "";
		// The capacity is doubled as an estimate, since each escape turns one character into two
		// or more.
		StringBuilder sb = new StringBuilder(value.length() * 2);
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (ch) {
			case '\\':
				sb.append("\\\\");
				break;
			case '"':
				sb.append("\\\"");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\f':
				sb.append("\\f");
				break;
			default:
				if (ch < 32 || ch > 0x7f)
					sb.append(String.format(Locale.US, "\\u%04x", (int) ch));
				else
					sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Reverses escapeJavaString. A lone backslash at the end is kept, and unknown escapes such as
	 * backslash-x keep their backslash.
	 */
	public static String unescapeString(String value) {
		if (value == null)
			return "";
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if (ch != '\\' || i + 1 >= value.length()) {
				sb.append(ch);
				continue;
			}
			char next = value.charAt(++i);
			switch (next) {
			case 'n':
				sb.append('\n');
				break;
			case 'r':
				sb.append('\r');
				break;
			case 't':
				sb.append('\t');
				break;
			case 'b':
				sb.append('\b');
				break;
			case 'f':
				sb.append('\f');
				break;
			case 'u':
				// Here i points at the u, so four hex digits need i+4 < length. For a
				// six-character escape of é, i is 1, the digits are substring(2, 6), and i moves
				// to 5 so the loop ends. Invalid or short hex leaves the backslash and u in the
				// text.
				if (i + 4 < value.length()) {
					try {
						sb.append((char) Integer.parseInt(value.substring(i + 1, i + 5), 16));
						i += 4;
						break;
					} catch (NumberFormatException e) {
					}
				}
				sb.append('\\').append(next);
				break;
			case '\\':
			case '"':
			// An escaped single quote is also accepted, although escapeJavaString never writes
			// one.
			case '\'':
				sb.append(next);
				break;
			default:
				sb.append('\\').append(next);
			}
		}
		return sb.toString();
	}

	public static String convertStringToBase64(String value) {
		if (value == null)
			return "";
		try {
			// NO_WRAP keeps the result on one line; "hi" becomes "aGk=".
			return Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public static String convertBase64ToString(String value) {
		if (!HasValue(value))
			return "";
		try {
			return new String(Base64.decode(value, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			// Input that fails to decode is returned unchanged, so plain text passes through.
			return value;
		}
	}

	public static String encodeXmlAttribute(String value) {
		if (value == null)
			return "";
		// The ampersand is replaced first so the entities added afterwards are not escaped again.
		// "<a&b>" becomes "&lt;a&amp;b&gt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	public static boolean isValidEmail(String email) {
		// Both this check and validateURL trim the input first and then use Android's Patterns
		// regular expressions.
		return HasValue(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	public static boolean validateURL(String url) {
		return HasValue(url) && Patterns.WEB_URL.matcher(url.trim()).matches();
	}

	public static boolean isUnitedStates(String country) {
		if (!HasValue(country))
			return false;
		String c = country.trim();
		// An exact, case-insensitive match on four spellings after trimming, so "u.s." gives
		// false.
		return c.equalsIgnoreCase("US") || c.equalsIgnoreCase("USA")
				|| c.equalsIgnoreCase("United States")
				|| c.equalsIgnoreCase("United States of America");
	}

	public static String FormatAddress(String address1, String address2, String city,
			String state, String zip, String country) {
		// State and zip are joined by a space and then trimmed, so if one is missing no stray
		// space is left.
		String stateZip = ((HasValue(state) ? state.trim() : "") + " "
				+ (HasValue(zip) ? zip.trim() : "")).trim();
		String[] parts = { address1, address2, city, stateZip, country };
		StringBuilder sb = new StringBuilder();
		// Blank parts are skipped and the rest are joined with ", ". ("A1", "", "C", "S", "Z",
		// "K") gives "A1, C, S Z, K".
		for (String part : parts) {
			if (HasValue(part)) {
				if (sb.length() > 0)
					sb.append(", ");
				sb.append(part.trim());
			}
		}
		return sb.toString();
	}

	public static String GetFieldFromXML(String xml, String tag) {
		// A plain text search, not an XML parser. Only the first <tag> written without attributes
		// is found, and its text runs to the next </tag>.
		if (!HasValue(xml) || !HasValue(tag))
			return "";
		String open = "<" + tag + ">";
		String close = "</" + tag + ">";
		int start = xml.indexOf(open);
		if (start == -1)
			return "";
		start += open.length();
		int end = xml.indexOf(close, start);
		if (end == -1)
			return "";
		// &amp; is decoded last, so "&amp;lt;" turns into "&lt;" and not into "<". The result is
		// trimmed.
		return xml.substring(start, end).replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&").trim();
	}

	// ------------------------------------------------------------------
	// Dates / locale (server dates: yyyy-MM-dd'T'HH:mm:ss, GMT)
	// ------------------------------------------------------------------

	public static String convertDateToString(String format, Date date) {
		return convertDateToString(format, date, Locale.getDefault());
	}

	public static String convertDateToString(String format, Date date, Locale locale) {
		if (date == null || format == null)
			return "";
		// A new SimpleDateFormat is made for each call, because that class keeps parsing state and
		// cannot be shared between threads.
		return new SimpleDateFormat(format, locale).format(date);
	}

	public static Date convertStringToDate(String format, String value) {
		if (!HasValue(value) || format == null)
			return null;
		try {
			// If the default locale cannot read the text, for example English month names on a
			// French device, English is tried next. The result is null when both fail.
			return new SimpleDateFormat(format, Locale.getDefault()).parse(value.trim());
		} catch (ParseException e) {
			try {
				return new SimpleDateFormat(format, Locale.ENGLISH).parse(value.trim());
			} catch (ParseException e1) {
				return null;
			}
		}
	}

	private static Date parseServerDate(String value) {
		// Patterns are tried from most to least specific. DateFormat.parse may stop before the end
		// of the text, so the date-only pattern would also accept a full timestamp and drop its
		// time if it were tried first.
		Date date = convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", value);
		if (date == null)
			date = convertStringToDate("yyyy-MM-dd HH:mm:ss", value);
		if (date == null)
			date = convertStringToDate("yyyy-MM-dd", value);
		return date;
	}

	/**
	 * @return &lt; 0 when first is earlier than second, 0 when equal, &gt; 0 when later
	 */
	public static int compareDate(String first, String second) {
		Date d1 = parseServerDate(first);
		Date d2 = parseServerDate(second);
		// An unreadable date sorts before any readable one, and two unreadable dates count as
		// equal.
		if (d1 == null || d2 == null) {
			if (d1 == null && d2 == null)
				return 0;
			return d1 == null ? -1 : 1;
		}
		return d1.compareTo(d2);
	}

	/**
	 * Calendar days from "from" to "to" (negative when "to" is an earlier day).
	 */
	public static int daysBetween(Date from, Date to) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(from);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(to);
		// Both ends are moved to local midnight so that only calendar days count; from 23:59 to
		// 00:01 the next day gives 1.
		for (Calendar c : new Calendar[] { c1, c2 }) {
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		// Rounding absorbs daylight-saving days of 23 or 25 hours. 23 hours is 0.958 days, which
		// rounds to 1.
		return (int) Math.round((c2.getTimeInMillis() - c1.getTimeInMillis()) / 86400000d);
	}

	public static String getGMTDate(String format) {
		// English names and the GMT zone keep the text the same on every device.
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(new Date());
	}

	/**
	 * Formats a server (GMT) date, parsed as local time, in the device's time zone.
	 */
	public static String getLocalDate(String format, Date gmtDate) {
		if (gmtDate == null)
			return "";
		// Adds the device zone's offset at that instant to the raw time. With an offset of -5 h, a
		// value showing 10:00 is formatted as 05:00.
		long time = gmtDate.getTime();
		return convertDateToString(format, new Date(time + TimeZone.getDefault().getOffset(time)));
	}

	public static String getDeviceDate(String format) {
		return convertDateToString(format, new Date());
	}

	public static Locale setLocale(Context context) {
		// Only "fr" selects French, and any other language falls back to English. The context is
		// not used.
		Locale loc = Locale.ENGLISH;
		if (AppSharedPref.getAppLanguage().equals("fr"))
			loc = Locale.FRENCH;
		return loc;
	}

	// ------------------------------------------------------------------
	// Device / UI
	// ------------------------------------------------------------------

	public static int convertDpToPixel(float dp, Context context) {
		// The cast truncates, so at density 1.5, 5 dp is 7.5 px and returns 7.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	public static boolean isTablet(Context context) {
		// The masked size bucket counts large and xlarge screens as tablets.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isBlackBerry() {
		// Matches "blackberry" in either the manufacturer or the brand, ignoring case.
		return (Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).contains("blackberry"))
				|| (Build.BRAND != null && Build.BRAND.toLowerCase(Locale.ENGLISH).contains("blackberry"));
	}

	public static Rect locateView(View view) {
		if (view == null)
			return null;
		int[] location = new int[2];
		// Before layout the width and height are 0, which gives an empty Rect at the view's
		// position.
		view.getLocationOnScreen(location);
		return new Rect(location[0], location[1], location[0] + view.getWidth(),
				location[1] + view.getHeight());
	}

	/**
	 * Colour from the server text "R,G,B" (or "#RRGGBB"); 0 when it can't be read.
	 */
	public static int GetColor(String colorCode) {
		return GetColor(colorCode, 0);
	}

	public static int GetColor(String colorCode, int defaultColor) {
		if (!HasValue(colorCode))
			return defaultColor;
		try {
			String code = colorCode.trim();
			// "#" forms go to Color.parseColor. Otherwise "255, 128, 0" gives Color.rgb(255, 128,
			// 0). Fewer than three parts, or parts that are not numbers, throw and return
			// defaultColor.
			if (code.startsWith("#"))
				return Color.parseColor(code);
			String[] rgb = code.split(",");
			return Color.rgb(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()),
					Integer.parseInt(rgb[2].trim()));
		} catch (Exception e) {
			return defaultColor;
		}
	}

	/**
	 * Shows the number of unread messages and alerts on the launcher icon.
	 */
	public static void setBadge(Context context) {
		try {
			// The total is new messages plus unread member messages. Each database is closed
			// before the next one opens.
			MessagesDB mdb = new MessagesDB(context);
			int count = mdb.GetNewMessageCount();
			mdb.close();
			MemberMessagesDB memberdb = new MemberMessagesDB(context);
			count += memberdb.MemberUnreadMemberMessageCount();
			memberdb.close();

			Intent launch = context.getPackageManager().getLaunchIntentForPackage(
					context.getPackageName());
			// Without a launcher activity there is no class name to report, so nothing is
			// broadcast.
			if (launch == null || launch.getComponent() == null)
				return;
			// Broadcasts the total, with the package name and the launcher activity class name as
			// extras.
			Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			intent.putExtra("badge_count", count);
			intent.putExtra("badge_count_package_name", context.getPackageName());
			intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
			context.sendBroadcast(intent);
		} catch (Exception e) {
			// Any failure, including a database error, is only logged.
			DoCatchOperation(e);
		}
	}

	// ------------------------------------------------------------------
	// Files / cache / images
	// ------------------------------------------------------------------

	public static File GetCatcheDir(String subDir, Context context) {
		// A blank subDir means the cache root itself. Missing folders are created on demand.
		File dir = HasValue(subDir) ? new File(context.getCacheDir(), subDir) : context.getCacheDir();
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	public static File GetExternalCatcheDir(String subDir, Context context) {
		File root = context.getExternalCacheDir();
		// getExternalCacheDir returns null when external storage is unavailable, so the internal
		// cache is used instead.
		if (root == null)
			root = context.getCacheDir();
		File dir = HasValue(subDir) ? new File(root, subDir) : root;
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	/**
	 * Cache file; characters a file name can't hold are replaced by "_".
	 */
	public static File GetCatcheFilePath(String fileName, Context context) {
		// The characters \ / : * ? " < > | each become "_", so "a/b:c" gives "a_b_c".
		return new File(GetCatcheDir("", context), fileName.replaceAll("[\\\\/:*?\"<>|]", "_"));
	}

	/**
	 * Cache file with the name exactly as given.
	 */
	public static File GetCatcheFilePathWithoutUpdate(String fileName, Context context) {
		// The name is used as given, so a "/" in it names a subfolder.
		return new File(GetCatcheDir("", context), fileName);
	}

	public static File GetExternalCatcheFilePath(String fileName, Context context) {
		return new File(GetExternalCatcheDir("", context), fileName);
	}

	public static String ReadMessageFromFile(File file) {
		// A missing file gives "". Read errors are logged and also give "".
		if (file == null || !file.exists())
			return "";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
				out.write(buffer, 0, count);
			// Bytes are decoded as UTF-8, the same encoding SaveMessageToFile writes.
			return out.toString("UTF-8");
		} catch (IOException e) {
			DoCatchOperation(e);
			return "";
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
	}

	public static void SaveMessageToFile(File file, String message) {
		if (file == null)
			return;
		OutputStream out = null;
		try {
			// Parent folders are created first. An existing file is overwritten, and a null
			// message writes an empty file.
			if (file.getParentFile() != null && !file.getParentFile().exists())
				file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			out.write((message == null ? "" : message).getBytes("UTF-8"));
		} catch (IOException e) {
			DoCatchOperation(e);
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}

	public static boolean deleteDir(File dir) {
		if (dir == null || !dir.exists())
			return false;
		if (dir.isDirectory()) {
			// Children are deleted first because File.delete fails on a non-empty directory. Only
			// the result for dir itself is returned.
			File[] children = dir.listFiles();
			if (children != null)
				for (File child : children)
					deleteDir(child);
		}
		return dir.delete();
	}

	/**
	 * Decodes the image sampled down to about width x height.
	 */
	public static Bitmap decodeFile(File file, int width, int height) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// The first pass reads only the image size and allocates no pixels.
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
			int scale = 1;
			// Doubles the sample size while halving once more still covers the target. A 4000x3000
			// image for 1000x750 gives 2, then 4 (1000x750), then stops because 500 < 1000. A
			// width or height of 0 or less decodes at full size.
			if (width > 0 && height > 0)
				while (bounds.outWidth / scale / 2 >= width && bounds.outHeight / scale / 2 >= height)
					scale *= 2;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		} catch (Exception e) {
			DoCatchOperation(e);
			return null;
		}
	}

	/**
	 * Base64 of the file; an image is scaled down to width (when wider) and sent as JPEG.
	 */
	public static String GetFileBase64(File file, int width) {
		if (file == null || !file.exists())
			return "";
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null) {
				if (width > 0 && bitmap.getWidth() > width) {
					// The height keeps the aspect ratio and is at least 1; 3000x2000 scaled to
					// width 1000 gives 667.
					int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
					bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Every decodable image is re-encoded as JPEG at quality 90, whatever its original
				// format.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
			}
			// Files that BitmapFactory cannot decode are sent as their raw bytes.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
				out.write(buffer, 0, count);
			in.close();
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			DoCatchOperation(e);
			return "";
		}
	}

	public static String getMimeType(String path) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(path);
		if (!HasValue(extension) && path != null && path.lastIndexOf('.') != -1)
			extension = path.substring(path.lastIndexOf('.') + 1);
		String type = HasValue(extension) ? MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension(extension.toLowerCase(Locale.ENGLISH)) : null;
		return type == null ? "*/*" : type;
	}

	public static boolean canOpenFile(Context context, String contentType, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), HasValue(contentType) ? contentType
				: getMimeType(file.getAbsolutePath()));
		// True when at least one installed activity handles ACTION_VIEW for this file Uri and
		// type.
		return !context.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which gives false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static ImageLoaderConfiguration getImageLoaderConfiguration(Context context, File cacheDir) {
		// Images are cached in memory and on disk and rotated by their EXIF orientation.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		// Loading runs below normal thread priority and keeps one size per image in memory. The
		// disk cache has no size limit, files are named by the MD5 of the image URI, and the
		// newest request is served first (LIFO).
		return new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(options).build();
	}

	public static void initImageLoader(Context context) {
		// The check keeps init to once per process, so later calls leave the first configuration
		// in place.
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(getImageLoaderConfiguration(context,
					GetExternalCatcheDir("Photos", context)));
	}

	public static void initImgLoader(Context context) {
		// The separate ImgLoader singleton gets the same configuration and the same Photos folder.
		if (!ImgLoader.getInstance().isInited())
			ImgLoader.getInstance().init(getImageLoaderConfiguration(context,
					GetExternalCatcheDir("Photos", context)));
	}

	// ------------------------------------------------------------------
	// Network / location / misc
	// ------------------------------------------------------------------

	public static boolean checkNetworkRechability(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No ConnectivityManager, or no active network, counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean checkWifiNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Also requires the active network to be Wi-Fi.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static Address getLocationInfo(String address, Context context) {
		if (!HasValue(address))
			return null;
		try {
			// Only the first match is requested. Geocoder errors, such as having no network, are
			// logged and give null.
			List<Address> list = new Geocoder(context).getFromLocationName(address, 1);
			return list != null && list.size() > 0 ? list.get(0) : null;
		} catch (Exception e) {
			DoCatchOperation(e);
			return null;
		}
	}

	public static Address getLocationInfo(double latitude, double longitude, Context context) {
		try {
			List<Address> list = new Geocoder(context).getFromLocation(latitude, longitude, 1);
			return list != null && list.size() > 0 ? list.get(0) : null;
		} catch (Exception e) {
			DoCatchOperation(e);
			return null;
		}
	}

	/**
	 * Keeps the push token where AlarmReceiver.getRegistrationId reads it.
	 */
	public static void storeRegistrationId(Context context, String token) {
		// The token is written to the file "RegistrationID" in the external cache, or in the
		// internal cache when external storage is unavailable.
		SaveMessageToFile(GetExternalCatcheFilePath("RegistrationID", context), token);
	}

	public static void DoCatchOperation(Exception e) {
		// String concatenation turns a null message into the text "null". The stack trace is
		// logged as well.
		Log.e("CommonFunctions", "" + e.getMessage(), e);
	}

	// ------------------------------------------------------------------
	// Web-service request builders
	//
	// getRequestBody(action, search, params)       -> {"Action","Search","Params"}
	// getRequestBody(action, search, params, data) -> {"Action","Search","Params","Data"}
	//   (params/data embedded raw when they start with "{", else as a JSON string)
	//
	// builder -> JSON keys
	// getOrgInfoParam            -> ORG_GROUP, VERSION_NO
	// getSmartSyncParam          -> MEETING_CODE
	// getLoginParam              -> USER_ID, WEB_LOGIN, PASSWORD
	// getEditUserInfoParam       -> ID, FIRST_NAME, LAST_NAME, WORK_PHONE, HOME_PHONE, FAX, EMAIL, ADDRESS_1, ADDRESS_2, CITY, STATE_PROVINCE, ZIP, COUNTRY, SUPPRESS_PHONE, SUPPRESS_EMAIL, ALLOW_MBRS_TO_CONNECT, PROFILE_DESCRIPTION, DO_NOT_DISTURB, OPT_OUT, PICTURE
	// getUploadPhotoParam        -> PHOTO_TYPE, PHOTO
	// getAppAnalyticsParam       -> MODULE, SUB_MODULE, PRODUCT_CODE, SUB_CODE, ANALYTIC_TYPE, ITEM_CODE, DEVICE, USER_ID
	// getAppMembersParam         -> RADIUS, LATITUDE, LONGITUDE, CATEGORY, SEARCH, SORT_BY, PAGE_NO, ID
	// getCompanyRosterParam      -> ID, COMPANY_ID, PAGE_NO
	// getAttendeesParam          -> MEETING_CODE
	// getConnectReqParam         -> LAST_UPDATED
	// getMessagesParam           -> MESSAGE_ID
	// getSendContactReqParam     -> RECEIVERID, MEETING_CODE
	// getUpdateConnectReqParam   -> USER_ID, CONNECT_ID, MEETING_CODE, REQUEST_STATUS, IS_MOBILE
	// getSendMsgParam            -> RECEIVERID, MESSAGE, MEETING_CODE, MESSAGE_ID, IS_ENCRYPTED
	// getMemberAlertParam        -> DEVICE, STATUS, ALERT_NUM, USER_ID
	// getMeetAppntReqParam       -> APPOINTMENT_ID, USER_ID, REQUEST_STATUS
	// getMeetApptAlertParam      -> APPOINTMENT_ID, USER_ID, STATUS
	// getMeetingParam            -> MEETING_CODE
	// getTrackParam              -> MEETING_CODE
	// getMeetMapParam            -> MEETING_CODE
	// getMeetMapCoordinateParam  -> MEETING_CODE
	// getEventMoreReqParam       -> MEETING_CODE
	// getLeadScanParam           -> MEETING_CODE
	// getGameParam               -> MEETING_CODE
	// getMySessionReqParam       -> LAST_UPDATED, MEETING_CODE, SESSION_LIST
	// getUserExbParam            -> EXB_LIST, LAST_UPDATED, MEETING_CODE
	// getUserSessionParam        -> BEGIN_DATE_TIME, DESCRIPTION, END_DATE_TIME, FLOORMAP_NUMBER, ATTENDEES, LOCATION, MEETING_CODE, ROOM_NUMBER, SELECT_ONLY, TITLE, EXTRA_1, EXTRA_2, EXTRA_3, SESSION
	// getDeleteUserSessionParam  -> SESSION
	// getInvitedAttndReqParam    -> SESSION
	// getEvalValidParam          -> MEETING_CODE, SESSION, SURVEY_ID
	// getFeedbackParam           -> MEETING_CODE, SESSION, SURVEY_ID
	// getSaveSurveyAnsParam      -> SURVEY_ID, ITEM_CODE, ANSWERS
	// getQuizValidationParam     -> GAME_ID, SURVEY_ID
	// getGameRuleParam           -> GAME_ID
	// getLeaderboardParam        -> GAME_ID
	// getMyBoardParam            -> GAME_ID
	// getPhotoGllryParam         -> MODULE, PRODUCT_CODE
	// getInsertPhotoGallParam    -> USER_ID, MODULE, PRODUCT_CODE, PHOTO_PATH, CAPTION, THUMBNAIL
	// getInsertScanInfoParam     -> SCAN_LIST
	// getInsertLeadScanParam     -> QR_ID, NOTES
	// getHandoutSecurityReqParam -> HANDOUT_ID
	// getRoomAvaiReqParam        -> MEETING_CODE, LAST_UPDATED
	// getImageSubParam           -> MODULE, MEETING_CODE
	// getResLibCatParam          -> LAST_UPDATED
	// getValidationCodeParam     -> CODE_TYPE
	// getLocalNewsParam          -> LOCAL_NUMBER
	// getTwitterFeedParam        -> SCREEN_NAME
	// getTwitterNameFeedParam    -> SCREEN_NAME
	// getUserDeviceParam         -> DEVICE_TOKEN, DEVICE, LANGUAGE, USER_ID
	// ------------------------------------------------------------------

	public static String getRequestBody(String operation, String searchFilter, String param) {
		// JSONObject.quote adds the quotes and the escapes. ("Login", "", "{\"A\":\"1\"}") gives
		// {"Action":"Login","Search":"","Params":{"A":"1"}}.
		return "{\"Action\":" + JSONObject.quote(operation == null ? "" : operation)
				+ ",\"Search\":" + JSONObject.quote(searchFilter == null ? "" : searchFilter)
				+ ",\"Params\":" + jsonValue(param) + "}";
	}

	public static String getRequestBody(String operation, String searchFilter, String param, String data) {
		String body = getRequestBody(operation, searchFilter, param);
		// Drops the closing brace of the three-key body and appends Data, so Data always comes
		// last.
		return body.substring(0, body.length() - 1) + ",\"Data\":" + jsonValue(data) + "}";
	}

	private static String jsonValue(String value) {
		if (value == null)
			return "\"\"";
		// Text that starts with "{" after trimming is embedded as a nested object without being
		// checked. Anything else, including text starting with "[", becomes a JSON string, and
		// null becomes "".
		if (value.trim().startsWith("{"))
			return value;
		return JSONObject.quote(value);
	}

	public static String getUserDeviceParam(String deviceToken, String device, String language, String userId) {
		// Values must be passed in the same order as the keys.
		return makeParam(new String[]{"DEVICE_TOKEN", "DEVICE", "LANGUAGE", "USER_ID"}, deviceToken, device, language, userId);
	}

	private static String makeParam(String[] keys, String... values) {
		// Keys and values pair by position, so values needs at least as many entries as keys.
		// Every value becomes a JSON string, even a number, and null becomes "". (["A","B"], "1",
		// null) gives {"A":"1","B":""}.
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < keys.length; i++) {
			if (i > 0)
				sb.append(",");
			sb.append(JSONObject.quote(keys[i])).append(":")
					.append(JSONObject.quote(values[i] == null ? "" : values[i]));
		}
		return sb.append("}").toString();
	}

	public static String getOrgInfoParam(String orgGroup, String versionNo) {
		return makeParam(new String[]{"ORG_GROUP", "VERSION_NO"}, orgGroup, versionNo);
	}

	public static String getSmartSyncParam(String meetingCode) {
		return makeParam(new String[]{"MEETING_CODE"}, meetingCode);
	}

	public static String getLoginParam(String userId, String webLogin, String password) {
		return makeParam(new String[]{"USER_ID", "WEB_LOGIN", "PASSWORD"}, userId, webLogin, password);
	}

	public static String getEditUserInfoParam(String id, String firstName, String lastName,
			String workPhone, String homePhone, String fax, String email, String address1,
			String address2, String city, String state, String zip, String country,
			String suppressPhone, String suppressEmail, String allowMembers, String profileDesc,
			String doNotDisturb, String optOut, String picture) {
		// Twenty keys pair by position with twenty arguments, so moving one in either list sends
		// that value under the wrong key.
		return makeParam(new String[]{"ID", "FIRST_NAME", "LAST_NAME", "WORK_PHONE", "HOME_PHONE",
						"FAX", "EMAIL", "ADDRESS_1", "ADDRESS_2", "CITY", "STATE_PROVINCE", "ZIP",
						"COUNTRY", "SUPPRESS_PHONE", "SUPPRESS_EMAIL", "ALLOW_MBRS_TO_CONNECT",
						"PROFILE_DESCRIPTION", "DO_NOT_DISTURB", "OPT_OUT", "PICTURE"},
				id, firstName, lastName, workPhone, homePhone, fax, email, address1, address2,
				city, state, zip, country, suppressPhone, suppressEmail, allowMembers,
				profileDesc, doNotDisturb, optOut, picture);
	}

	public static String getUploadPhotoParam(String photoType, String base64Photo) {
		// The photo text goes in as a JSON string with no encoding beyond JSON escaping.
		return makeParam(new String[]{"PHOTO_TYPE", "PHOTO"}, photoType, base64Photo);
	}

	public static String getAppAnalyticsParam(String module, String subModule, String productCode,
			String subCode, String analyticType, String itemCode, String device, String userId) {
		return makeParam(new String[]{"MODULE", "SUB_MODULE", "PRODUCT_CODE", "SUB_CODE",
						"ANALYTIC_TYPE", "ITEM_CODE", "DEVICE", "USER_ID"},
				module, subModule, productCode, subCode, analyticType, itemCode, device, userId);
	}

	public static String getAppMembersParam(String radius, String latitude, String longitude,
			String category, String search, String sortBy, String pageNo, String id) {
		return makeParam(new String[]{"RADIUS", "LATITUDE", "LONGITUDE", "CATEGORY", "SEARCH",
						"SORT_BY", "PAGE_NO", "ID"},
				radius, latitude, longitude, category, search, sortBy, pageNo, id);
	}

	public static String getCompanyRosterParam(String id, String companyId, String pageNo) {
		return makeParam(new String[]{"ID", "COMPANY_ID", "PAGE_NO"}, id, companyId, pageNo);
	}

	public static String getAttendeesParam(String meetingCode) {
		// Produces the same body as getSmartSyncParam: a single MEETING_CODE key.
		return makeParam(new String[]{"MEETING_CODE"}, meetingCode);
	}

	public static String getConnectReqParam(String lastUpdated) {
		return makeParam(new String[]{"LAST_UPDATED"}, lastUpdated);
	}

	public static String getMessagesParam(String messageId) {
		return makeParam(new String[]{"MESSAGE_ID"}, messageId);
	}

	public static String getSendContactReqParam(String receiverId, String meetingCode) {
		return makeParam(new String[]{"RECEIVERID", "MEETING_CODE"}, receiverId, meetingCode);
	}

	public static String getUpdateConnectReqParam(String userId, String connectId,
			String meetingCode, String status, String isMobile) {
		return makeParam(new String[]{"USER_ID", "CONNECT_ID", "MEETING_CODE", "REQUEST_STATUS",
				"IS_MOBILE"}, userId, connectId, meetingCode, status, isMobile);
	}

	public static String getSendMsgParam(String receiverId, String message, String meetingCode,
			String messageId, String isEncrypted) {
		return makeParam(new String[]{"RECEIVERID", "MESSAGE", "MEETING_CODE", "MESSAGE_ID",
				"IS_ENCRYPTED"}, receiverId, message, meetingCode, messageId, isEncrypted);
	}

	public static String getMemberAlertParam(String device, String status, String alertNum,
			String userId) {
		return makeParam(new String[]{"DEVICE", "STATUS", "ALERT_NUM", "USER_ID"},
				device, status, alertNum, userId);
	}

	public static String getMeetAppntReqParam(String appointmentId, String userId, String status) {
		return makeParam(new String[]{"APPOINTMENT_ID", "USER_ID", "REQUEST_STATUS"},
				appointmentId, userId, status);
	}

	public static String getMeetApptAlertParam(String appointmentId, String userId, String status) {
		return makeParam(new String[]{"APPOINTMENT_ID", "USER_ID", "STATUS"},
				appointmentId, userId, status);
	}

	public static String getMeetingParam(String meetingCode) {
		// This and the meeting builders below it all produce the same single MEETING_CODE body.
		return makeParam(new String[]{"MEETING_CODE"}, meetingCode);
	}

	public static String getTrackParam(String meetingCode) {
		return makeParam(new String[]{"MEETING_CODE"}, meetingCode);
	}

	public static String getMeetMapParam(String meetingCode) {
		return makeParam(new String[]{"MEETING_CODE"}, meetingCode);
	}

	public static String getMeetMapCoordinateParam(String meetingCode) {
		return makeParam(new String[]{"MEETING_CODE"}, meetingCode);
	}

	public static String getEventMoreReqParam(String meetingCode) {
		return makeParam(new String[]{"MEETING_CODE"}, meetingCode);
	}

	public static String getLeadScanParam(String meetingCode) {
		return makeParam(new String[]{"MEETING_CODE"}, meetingCode);
	}

	public static String getGameParam(String meetingCode) {
		return makeParam(new String[]{"MEETING_CODE"}, meetingCode);
	}

	public static String getMySessionReqParam(String lastUpdated, String meetingCode,
			String sessionList) {
		// SESSION_LIST is quoted like every other value, so a list "[1,2]" travels as the string
		// "[1,2]", not as a JSON array.
		return makeParam(new String[]{"LAST_UPDATED", "MEETING_CODE", "SESSION_LIST"},
				lastUpdated, meetingCode, sessionList);
	}

	public static String getUserExbParam(String exbList, String lastUpdated, String meetingCode) {
		// EXB_LIST is likewise sent as a JSON string, whatever text it holds.
		return makeParam(new String[]{"EXB_LIST", "LAST_UPDATED", "MEETING_CODE"},
				exbList, lastUpdated, meetingCode);
	}

	public static String getUserSessionParam(String beginDate, String description, String endDate,
			String floormapNumber, String attendees, String location, String meetingCode,
			String roomNumber, String selectOnly, String title, String extra1, String extra2,
			String extra3, String session) {
		// Fourteen keys pair by position with the fourteen arguments in the order written.
		return makeParam(new String[]{"BEGIN_DATE_TIME", "DESCRIPTION", "END_DATE_TIME",
						"FLOORMAP_NUMBER", "ATTENDEES", "LOCATION", "MEETING_CODE", "ROOM_NUMBER",
						"SELECT_ONLY", "TITLE", "EXTRA_1", "EXTRA_2", "EXTRA_3", "SESSION"},
				beginDate, description, endDate, floormapNumber, attendees, location,
				meetingCode, roomNumber, selectOnly, title, extra1, extra2, extra3, session);
	}

	public static String getDeleteUserSessionParam(String session) {
		return makeParam(new String[]{"SESSION"}, session);
	}

	public static String getInvitedAttndReqParam(String session) {
		return makeParam(new String[]{"SESSION"}, session);
	}

	public static String getEvalValidParam(String meetingCode, String session, String surveyId) {
		return makeParam(new String[]{"MEETING_CODE", "SESSION", "SURVEY_ID"},
				meetingCode, session, surveyId);
	}

	public static String getFeedbackParam(String meetingCode, String session, String surveyId) {
		return makeParam(new String[]{"MEETING_CODE", "SESSION", "SURVEY_ID"},
				meetingCode, session, surveyId);
	}

	public static String getSaveSurveyAnsParam(String surveyId, String itemCode, String answers) {
		// ANSWERS is sent as one JSON string, even when it holds structured text.
		return makeParam(new String[]{"SURVEY_ID", "ITEM_CODE", "ANSWERS"},
				surveyId, itemCode, answers);
	}

	public static String getQuizValidationParam(String gameId, String surveyId) {
		return makeParam(new String[]{"GAME_ID", "SURVEY_ID"}, gameId, surveyId);
	}

	public static String getGameRuleParam(String gameId) {
		return makeParam(new String[]{"GAME_ID"}, gameId);
	}

	public static String getLeaderboardParam(String gameId) {
		return makeParam(new String[]{"GAME_ID"}, gameId);
	}

	public static String getMyBoardParam(String gameId) {
		return makeParam(new String[]{"GAME_ID"}, gameId);
	}

	public static String getPhotoGllryParam(String module, String productCode) {
		return makeParam(new String[]{"MODULE", "PRODUCT_CODE"}, module, productCode);
	}

	public static String getInsertPhotoGallParam(String userId, String module, String productCode,
			String photoPath, String caption, String thumbnail) {
		return makeParam(new String[]{"USER_ID", "MODULE", "PRODUCT_CODE", "PHOTO_PATH",
				"CAPTION", "THUMBNAIL"}, userId, module, productCode, photoPath, caption, thumbnail);
	}

	public static String getInsertScanInfoParam(String scanList) {
		// SCAN_LIST is sent as one JSON string, even when it holds structured text.
		return makeParam(new String[]{"SCAN_LIST"}, scanList);
	}

	public static String getInsertLeadScanParam(String qrId, String notes) {
		return makeParam(new String[]{"QR_ID", "NOTES"}, qrId, notes);
	}

	public static String getHandoutSecurityReqParam(String handoutId) {
		return makeParam(new String[]{"HANDOUT_ID"}, handoutId);
	}

	public static String getRoomAvaiReqParam(String meetingCode, String lastUpdated) {
		return makeParam(new String[]{"MEETING_CODE", "LAST_UPDATED"}, meetingCode, lastUpdated);
	}

	public static String getImageSubParam(String module, String meetingCode) {
		return makeParam(new String[]{"MODULE", "MEETING_CODE"}, module, meetingCode);
	}

	public static String getResLibCatParam(String lastUpdated) {
		return makeParam(new String[]{"LAST_UPDATED"}, lastUpdated);
	}

	public static String getValidationCodeParam(String codeType) {
		return makeParam(new String[]{"CODE_TYPE"}, codeType);
	}

	public static String getLocalNewsParam(String localNumber) {
		return makeParam(new String[]{"LOCAL_NUMBER"}, localNumber);
	}

	public static String getTwitterFeedParam(String screenName) {
		return makeParam(new String[]{"SCREEN_NAME"}, screenName);
	}

	public static String getTwitterNameFeedParam(String screenName) {
		// Produces the same body as getTwitterFeedParam.
		return makeParam(new String[]{"SCREEN_NAME"}, screenName);
	}
}
