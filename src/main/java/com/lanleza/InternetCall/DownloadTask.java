/*
 * Downloads one URL into a local file on a background thread. While it runs, it shows a progress
 * dialog and, when a nonzero id is given, a progress notification. onPreExecute builds the
 * notification, takes a partial wake lock and shows the dialog. doInBackground streams the body
 * into the file and publishes percentages, which SetProgress pushes to both the dialog and the
 * notification. onPostExecute reports to the listener, where a null result means success and any
 * returned string describes the error. Cancel, reached from the dialog button or from a destroyed
 * activity, deletes the partial file and clears the shared Constants.DownloadingFiles entry for
 * the id.
 */
package com.lanleza.InternetCall;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.lanleza.Databases.MainDB;
import com.lanleza.Databases.ResourceMessagesDB;
import com.lanleza.bean.ResourceMessages;
import com.lanleza.utility.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {

	private Context context;
	private PowerManager.WakeLock mWakeLock;
	private File filePath;
	/**
	 * Expected size in bytes; 0 makes the download use the server's Content-Length instead, and
	 * any value other than -1 selects a horizontal progress bar in the dialog.
	 */
	private long contentLength;
	/**
	 * Zero, which the three-argument constructor leaves in place, means no notification builder
	 * and no DownloadingFiles entry; otherwise it doubles as the notification id.
	 */
	private int UniqueID;

	private ProgressDialog mProgressDialog;
	private DownloadTaskListner listner;
	public void SetListner(DownloadTaskListner listner) {
		this.listner = listner;
	}

	private NotificationManager mNotifyManager;
	private NotificationCompat.Builder mBuilder;

	public DownloadTask(Context context, File filePath, long contentLength,
			int UniqueID) {
		this.context = context;
		this.filePath = filePath;
		this.contentLength = contentLength;
		this.UniqueID = UniqueID;
	}

	public DownloadTask(Context context, File filePath, long contentLength) {
		this.context = context;
		this.filePath = filePath;
		this.contentLength = contentLength;
	}

	@Override
	protected String doInBackground(String... sUrl) {
		String Url = sUrl[0];
		return DownloadFile(Url);
	}

	private String DownloadFile(String Url) {
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		try {
			// Spaces are percent-encoded here because URL does not escape them itself.
			Url = Url.replace(" ", "%20");
			URL url = new URL(Url);
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();
			long fileLength = -1;
			boolean isRedirection = false;
			int statusResponce = connection.getResponseCode();
			// Only 302, 301 and 303 are followed; any other non-200 code ends the download with a
			// "Server returned HTTP ..." string, which onPostExecute treats as an error.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				if (statusResponce == HttpURLConnection.HTTP_MOVED_TEMP
						|| statusResponce == HttpURLConnection.HTTP_MOVED_PERM
						|| statusResponce == HttpURLConnection.HTTP_SEE_OTHER) {
					// if the url returned is redirected to another
					isRedirection = true;
				} else {
					return "Server returned HTTP "
							+ connection.getResponseCode() + " "
							+ connection.getResponseMessage();
				}
			}

			if (isRedirection) {
				String newUrl = connection.getHeaderField("Location");
				// Follows the Location header by recursing with a new connection; the finally
				// block still disconnects this one.
				return DownloadFile(newUrl);
			} else {
				fileLength = contentLength == 0 ? connection.getContentLength()
						: contentLength;
				input = connection.getInputStream();
				output = new FileOutputStream(filePath);
				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					// Checked once per 4096-byte chunk; on cancellation the partial file is
					// deleted and null is returned.
					if (isCancelled()) {
						input.close();
						filePath.delete();
						return null;
					}
					total += count;
					// For example, 2048 of 8192 bytes gives 25 percent; skipped when the length is
					// unknown (-1) or zero so there is no division by zero.
					if (fileLength > 0)
						publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}
			}
		} catch (Exception e) {
			// Any exception becomes its string form, so the caller receives a non-null result and
			// reports an error.
			return e.toString();
		} finally {
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ignored) {
			}
			if (connection != null)
				connection.disconnect();
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mNotifyManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (UniqueID != 0) {
			mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setContentTitle(getMessage(context, "APP_Downloading_file"))
					.setContentText(getMessage(context, "APP_Download_prog"))
					.setSmallIcon(android.R.drawable.stat_sys_download);
			// Marks this id as in progress in the shared map; Cancel and onPostExecute remove it
			// again.
			Constants.DownloadingFiles.put(UniqueID, true);
		}

		// keep the CPU awake while the download runs
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// The partial wake lock keeps the CPU running with the screen off; it is released in
		// Cancel or onPostExecute.
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass()
				.getName());
		mWakeLock.acquire();
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(replaceAll(getMessage(context, "APP_Download_File")));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setButton(getMessage(context, "APP_Cancel"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Cancel();
					}
				});
		if (contentLength != -1)
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		else
			mProgressDialog
					.setProgressStyle(android.R.attr.progressBarStyleSmallTitle);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		mProgressDialog.show();
		SetProgress(0);
	}

	public String getMessage(Context c, String Code) {
		// Returns whatever RESOURCE_TEXT the lookup filled in for the code.
		return getResourceMessage(c, Code).RESOURCE_TEXT;
	}

	public ResourceMessages getResourceMessage(Context c, String Code) {
		ResourceMessagesDB rDB = new ResourceMessagesDB(c);
		Cursor cur = rDB.FetchResourceMessages(Code);
		ResourceMessages rMess = new ResourceMessages();
		// Fields are copied only when the cursor exists and has at least one row; a read failure
		// is swallowed and the unfilled ResourceMessages is returned.
		if (cur != null)
			try {
				if (cur.getCount() > 0) {
					rMess.RESOURCE_CODE = MainDB.getString(cur, "RESOURCE_CODE");
					rMess.RESOURCE_TEXT = MainDB.getString(cur, "RESOURCE_TEXT");
				}
			} catch (Exception e) {
			}
		;
		rDB.cursorDeactivate(cur);
		return rMess;
	}
	
	private void Cancel() {
		try {
			if (listner != null)
				listner.oncancel();
			// cancel(true) interrupts the worker thread, and the read loop's isCancelled check
			// then stops the copy.
			cancel(true);
			filePath.delete();
			mNotifyManager.cancel(UniqueID);
			Constants.DownloadingFiles.remove(UniqueID);
			mWakeLock.release();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		SetProgress(progress[0]);
	}

	/**
	 * If context is not an Activity, the cast throws, the exception is swallowed, and the activity
	 * is treated as alive.
	 */
	void SetProgress(int Progress) {
		try {
			boolean activityDestroyed = false;
			try {
				// isDestroyed only exists from API 18, so older versions fall back to isFinishing.
				if (android.os.Build.VERSION.SDK_INT >= 18) {
					activityDestroyed = ((Activity) context).isDestroyed();
				} else {
					activityDestroyed = ((Activity) context).isFinishing();
				}
			} catch (Exception e) {
			}
			if (activityDestroyed) {
				Cancel();
				return;
			}
			if (mProgressDialog.isShowing()) {
				// The first real update switches the indeterminate spinner to a 0–100 bar.
				mProgressDialog.setIndeterminate(false);
				mProgressDialog.setMax(100);
				mProgressDialog.setProgress(Progress);
			}
			if (UniqueID != 0) {
				mBuilder.setProgress(100, Progress, false);
				mNotifyManager.notify(UniqueID, mBuilder.build());
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			mNotifyManager.cancel(UniqueID);
			Constants.DownloadingFiles.remove(UniqueID);
			// DownloadFile returns null only on a completed copy, so any string here is an error
			// message.
			if (result != null) {
				if (listner != null)
					listner.onError();
			} else {
				if (listner != null)
					listner.onCompleted(filePath);
			}
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			mWakeLock.release();
		} catch (Exception e) {
		}
	};

	@Override
	protected void onCancelled() {
		try {
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		} catch (Exception e) {
		}
		mNotifyManager.cancel(UniqueID);
		super.onCancelled();
	}

	public interface DownloadTaskListner {
		public void onCompleted(File filePath);

		public void onError();

		public void onDismiss();

		public void oncancel();
	}
	/**
	 * Turns literal backslash-n sequences stored in message text into real line breaks.
	 */
	public String replaceAll(String text){
		return text.replaceAll("\\\\n", "\n");
	}
}
