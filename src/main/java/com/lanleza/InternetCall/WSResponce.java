/*
 * Queues web-service requests, runs them behind a progress indicator and wake lock, and hands the
 * results to callback runnables on the main thread. Setters return this, so a caller chains its
 * configuration and then calls Start or StartInBackGround. Start either runs all requests one
 * after another inside an AsyncTask, or starts one thread per request. Each finished request posts
 * its own callback, and the shared counter called decides when the batch callback runs, the lock
 * is released and the dialogs close. A separate path downloads queued URLs into cache files, and
 * loading texts are read from a resource-message database by code.
 */
package com.lanleza.InternetCall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.MainDB;
import com.lanleza.Databases.ResourceMessagesDB;
import com.lanleza.R;
import com.lanleza.bean.ResourceMessages;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.DonutProgress;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class WSResponce {
	/**
	 * Method tags that callers pass to WSRequest as its methodType.
	 */
	public static String METHOD_GET = "GET", METHOD_SOAP = "SOAP", METHOD_POST = "POST", METHOD_PATCH = "PATCH",
			METHOD_DELETE = "DELETE";

	/**
	 * Requests in the order they were added; setters that take a single value only change the
	 * first entry.
	 */
	private List<WSRequest> req = new ArrayList<WSRequest>();
	/**
	 * URLs that StartDownloadFiles fetches into the cache.
	 */
	private List<String> files = new ArrayList<String>();

	private PowerManager.WakeLock wl;
	private RunnableResponce performResponce;
	/**
	 * Field initializers run before the constructor body, so this first lookup happens while c is
	 * still null; each constructor repeats the lookup after c is set.
	 */
	private String Loadingmessage = getMessage("APP_Loading_dots");
	private Context c;
	/**
	 * Copied into showMsg when a batch starts; the copy is the value later narrowed per request.
	 */
	boolean showNetNotavalableMessage = false;
	/**
	 * Set only by StartInBackGround; in the thread path it suppresses every dialog and the wake
	 * lock.
	 */
	private boolean inbackground = false;
	private boolean inSync = false;
	private int gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

	private ProgressDialog pc = null;
	/**
	 * Number of finished requests; postExec compares it with req.size() to detect the end of a
	 * batch.
	 */
	private int called = 0;
	private boolean showCircleProgressBar = false;
	private Dialog dialog;
	private DonutProgress donutProgress;
	/**
	 * Average completion of all requests, from 0 to 100, shown by the circle dialog.
	 */
	float percentage =0;
	private TextView loadingTextWithPercentage;

	/**
	 * Creates an empty batch; requests are added later with AddRequest.
	 */
	public WSResponce(Context c) {
		this.c = c;
		if (c != null) {
			PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
			wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DoNotDimScreen");
		}
		Loadingmessage = getMessage("APP_Loading_dots");
	}

	/**
	 * Wraps a single request and gives it three headers (user name, password, language), fewer
	 * than AddRequest sets.
	 */
	public WSResponce(String URL, String FileName, String[] ParmsID, String[] ParamValues,
					  RunnableResponce performResponce, String methodType, Context c) {
		if (c != null) {
			PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
			wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DoNotDimScreen");
		}
		WSRequest reqObj = new WSRequest(URL, FileName, performResponce, methodType);
		reqObj.SetHeaders(new String[] { "UserName", "Password", "Language" },
				new String[] { "YOUR_WS_USERNAME", "YOUR_WS_PASSWORD", AppSharedPref.getAppLanguage() });
		reqObj.SetParameters(ParmsID, ParamValues);
		req.add(reqObj);
		this.c = c;
		Loadingmessage = getMessage("APP_Loading_dots");
	}

   /**
    * Evaluated during construction, before either constructor body adds a request, so it starts at
    * 0; both start paths refresh it before ShowProgress divides by it.
    */
   int reqCount=GetReqCount();

	public int GetReqCount() {
		return req.size();
	}

	public WSResponce SetNeedStringResponce(boolean NeedStringResponce) {
		if (req.size() > 0) {
			req.get(0).SetNeedStringResponce(NeedStringResponce);
		}
		return this;
	}

	public WSResponce SetdatabaseObj(MainDB databaseObj) {
		if (req.size() > 0) {
			req.get(0).SetdatabaseObj(databaseObj);
		}
		return this;
	}

	public WSResponce SetGravity(int gravity) {
		this.gravity = gravity;
		return this;
	}

	/**
	 * Calls c.getString, so this needs a non-null context; gives the request six headers,
	 * including JSON content type, user ID and the version string.
	 */
	public WSResponce AddRequest(WSRequest reqobj) {
		reqobj.SetHeaders(
				new String[] { "UserName", "Password", "Content-Type", "UserID", "Language", "Version" },
				new String[] { "YOUR_WS_USERNAME", "YOUR_WS_PASSWORD", "application/json", MainDB.GetUserID(),
						AppSharedPref.getAppLanguage(), c.getString(R.string.WsversionNo)});
		req.add(reqobj);
		return this;
	}

	public WSResponce AddDownloadFile(String file) {
		files.add(file);
		return this;
	}

	public WSResponce SetRunnableResponce(RunnableResponce performResponce) {
		this.performResponce = performResponce;
		return this;
	}

	public WSResponce SetLoadingMessage(String Loadingmessage) {
		this.Loadingmessage = Loadingmessage;
		return this;
	}

	public WSResponce SetShowNetNotavalableMessage(Boolean showNetNotavalableMessage) {
		this.showNetNotavalableMessage = showNetNotavalableMessage;
		return this;
	}

	public WSResponce showCircleProgressBar(Boolean showCircleProgressBar) {
		this.showCircleProgressBar = showCircleProgressBar;
		return this;
	}


	public WSResponce SetCallInSync(Boolean CallInSync) {
		this.inSync = CallInSync;
		return this;
	}

	/**
	 * inSync runs the requests one after another on the AsyncTask; otherwise each request gets its
	 * own thread.
	 */
	public void Start() {
		if (inSync) {
			new CallWebservice().execute(this.req);
		} else {
			StartInThread();
		}
	}

	/**
	 * Circle dialog 250dp wide, which cannot be dismissed by the user; postExec closes it when the
	 * batch ends.
	 */
	public void showDialog() {
		dialog = new Dialog(c);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.circle_progress_bar);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = CommonFunctions.convertDpToPixel(250, c);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.setAttributes(lp);

		donutProgress = dialog.findViewById(R.id.donut_progress);
		loadingTextWithPercentage=dialog.findViewById(R.id.loadingText);
		loadingTextWithPercentage.setText(getLoadingMessage());
		dialog.show();
	}

	/**
	 * In the thread path no dialog and no wake lock are used; the AsyncTask path still shows the
	 * circle dialog if it was requested.
	 */
	public void StartInBackGround() {
		inbackground = true;
		Start();
	}

	/**
	 * Choosing the circle dialog also skips acquiring the wake lock; the ProgressDialog branch
	 * takes the lock first.
	 */
	public void onPreExecute() {
		try {
			if (!inbackground) {
				if (showCircleProgressBar) {
					showDialog();
				}else if (c != null) {
					if (wl != null) {
						wl.acquire();
					}
					pc = new ProgressDialog(c);
					pc.setMessage(Loadingmessage);
					pc.setIndeterminate(false);
					pc.getWindow().setGravity(gravity);
					pc.setCancelable(false);
					pc.setCanceledOnTouchOutside(false);
					pc.setProgressStyle(android.R.attr.progressBarStyleSmallTitle);
					pc.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The order matters: dialogs first, then the showMsg snapshot, then reqCount refreshed before
	 * ShowProgress divides by it. Each thread gets a new Handler bound to the calling thread's
	 * Looper, so the per-request callbacks return to that thread.
	 */
	public void StartInThread() {
		try {
			onPreExecute();
			showMsg = showNetNotavalableMessage;
			reqCount = GetReqCount();
			ShowProgress();

			for (WSRequest reqObj : req) {
				// The last request with a non-empty message overwrites Loadingmessage.
				if (CommonFunctions.HasValue(reqObj.Loadingmessage)) {
					Loadingmessage = reqObj.Loadingmessage;
				}

				new getResponce(reqObj, new Handler()).start();
			}
		} catch (Exception e) {
			// If starting fails, run the same cleanup that postExec runs after the final request.
			e.printStackTrace();
			if (performResponce != null) {
				mhHandler.post(performResponce);
			}
			if (c != null) {
				if (wl != null && wl.isHeld()) {
					wl.release();
				}
				if (pc != null) {
					pc.dismiss();
				}
				if (dialog != null) {
					showCircleProgressBar = false;
					mhHandler.removeCallbacks(updateProgress);
					dialog.dismiss();
				}
				if (showMsg && !CommonFunctions.checkNetworkRechability(c)) {
					ShowAlert(getMessage("internetUnavailable"), getMessage("alertTitle"));
				}
			}
		}

	}

	/**
	 * Created with the object, so it posts to the Looper of the thread that built this WSResponce.
	 */
	Handler mhHandler = new Handler();
	/**
	 * Shared by all request threads. It is cleared by any request without a callback or with a
	 * successful one, so the offline alert needs every request to fail.
	 */
	boolean showMsg = showNetNotavalableMessage;

	/**
	 * One thread per request; the flag update, the callback post and postExec all run after the
	 * blocking call returns.
	 */
	class getResponce extends Thread {
		WSRequest reqObj;
		Handler mhHandler;

		public getResponce(WSRequest reqObj, Handler mhHandler) {
			this.reqObj = reqObj;
			this.mhHandler = mhHandler;
		}

		@Override
		public void run() {

			GetResponce(reqObj);
			if (reqObj.performResponce == null) {
				showMsg = false;
			}
			if (showMsg) {
				if (reqObj.performResponce != null && reqObj.performResponce.isSuccess) {
					showMsg = false;
				}
			}

			if (reqObj.performResponce != null) {
				mhHandler.post(reqObj.performResponce);
			}
			// postExec is synchronized, so concurrent threads each count exactly once toward
			// called.
			postExec();
			super.run();
		}
	}
	/**
	 * Integer math sets the initial percentage, e.g. called 1 of reqCount 3 gives 100/3 = 33;
	 * updateProgress then recomputes it.
	 */
	void ShowProgress() {
		if(showCircleProgressBar) {
			percentage = (called * 100) / reqCount;
			mhHandler.post(updateProgress);
		}
	}

	// Re-posts itself until the average progress of all requests is complete
	Runnable updateProgress= new Runnable () {
		@Override
		public void run() {

			try {
				// Sums each request's own percentage: string-response requests report it directly,
				// others through their database object's xmlResponse. Requests that have neither
				// add 0. Example: 100 + 50 + 0 over 3 requests gives 50.
				percentage=0;
				for (WSRequest reqObj : req) {
					if (reqObj.NeedStringResponce) {
						percentage +=reqObj.Percentage;
					}else
					{

						if (reqObj.databaseObj!=null && reqObj.databaseObj.xmlResponse!=null) {
							percentage += reqObj.databaseObj.xmlResponse.Percentage;
						}
					}

				}
				percentage = percentage/reqCount;
				 percentage=Math.abs(percentage);
				if(donutProgress!=null) {
					donutProgress.setProgress(Math.round(percentage));
				}
				loadingTextWithPercentage.setText(getLoadingMessage()+Math.round(percentage)+"%");
				// Re-posts until 100% or until all requests have been counted; postExec also
				// removes pending posts when it closes the dialog.
				if (percentage != 100 && called != reqCount)
					mhHandler.post(updateProgress);
			}
			catch (Exception ex)
			{

			}
		}
	};

	/**
	 * Only the call that brings called up to req.size() runs the batch callback, releases the lock
	 * and closes the dialogs.
	 */
	synchronized void postExec() {
		try {
			called++;
			if (called == req.size()) {
				if (performResponce != null) {
					mhHandler.post(performResponce);
				}
				if (c != null) {
					if (wl != null && wl.isHeld()) {
						wl.release();
					}
					if (pc != null) {
						pc.dismiss();
					}
					if (dialog != null) {
						showCircleProgressBar = false;
						mhHandler.removeCallbacks(updateProgress);
						dialog.dismiss();
					}
					if (showMsg && !CommonFunctions.checkNetworkRechability(c)) {
						ShowAlert(getMessage("internetUnavailable"), getMessage("alertTitle"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs only when the network is reachable; wl exists here because both constructors create it
	 * whenever c is non-null.
	 */
	public void StartDownloadFiles() {
		if (c != null && CommonFunctions.checkNetworkRechability(c)) {
			wl.acquire();
			new DownloadFilesTask().execute(files.toArray(new String[files.size()]));
		}
	}

	/**
	 * Sequential path: all requests run on a single background thread and share one showMsg and
	 * one ProgressDialog.
	 */
	private class CallWebservice extends AsyncTask<List<WSRequest>, String, String> {
		boolean showMsg = showNetNotavalableMessage;
		ProgressDialog pc = null;

		@Override
		protected String doInBackground(List<WSRequest>... params) {
			try {
				reqCount = GetReqCount();
				ShowProgress();
				for (WSRequest reqObj : req) {
					if (CommonFunctions.HasValue(reqObj.Loadingmessage)) {
						Loadingmessage = reqObj.Loadingmessage;
					}
					onProgressUpdate(Loadingmessage);
						// A shared static counter on WSRequest is advanced by 5 before each
						// request.
						WSRequest.Index += 5;
					GetResponce(reqObj);

					if (reqObj.performResponce == null) {
						showMsg = false;
					}
					if (showMsg) {
						if (reqObj.performResponce != null && reqObj.performResponce.isSuccess) {
							showMsg = false;
						}
					}

					if (reqObj.performResponce != null) {
						mhHandler.post(reqObj.performResponce);
					}
					// Counting happens here per request, because the postExec below is this inner
					// class's own method and does not touch called.
					called++;
				}
				// Resolves to CallWebservice.postExec, which runs once after the loop without
				// checking the count.
				postExec();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Unlike the thread path, the circle dialog is checked before inbackground, so it shows
		 * even for background calls.
		 */
		protected void onPreExecute() {
			try {
				if (showCircleProgressBar) {
					showDialog();
				}else if (!inbackground) {
					if (c != null) {
						if (wl != null) {
							wl.acquire();
						}
						pc = new ProgressDialog(c);
						pc.setMessage(Loadingmessage);
						pc.setIndeterminate(false);
						pc.getWindow().setGravity(gravity);
						pc.setCancelable(false);
						pc.setCanceledOnTouchOutside(false);
						pc.setProgressStyle(android.R.attr.progressBarStyleSmallTitle);
						pc.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		/**
		 * Called directly from doInBackground, so it switches to the UI thread through
		 * runOnUiThread; when c is not an Activity the message is never updated.
		 */
		protected void onProgressUpdate(final String... values) {
			try {
				if (c != null && c instanceof Activity) {
					((Activity) c).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (pc != null) {
								if (!pc.isShowing()) {
									pc.show();
								}
								pc.setMessage(values[0]);
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onProgressUpdate(values);
		}

		/**
		 * Leaves updateProgress to stop itself: by now called equals reqCount, which ends its
		 * re-posting.
		 */
		void postExec() {
			try {
				if (performResponce != null) {
					mhHandler.post(performResponce);
				}
				if (c != null) {
					if (wl != null && wl.isHeld()) {
						wl.release();
					}
					if (pc != null) {
						pc.dismiss();
					}
					if (dialog != null) {
						showCircleProgressBar = false;
						dialog.dismiss();
					}
					if (showMsg && !CommonFunctions.checkNetworkRechability(c)) {
						ShowAlert(getMessage("internetUnavailable"), getMessage("alertTitle"));
					} else if (!showMsg && !CommonFunctions.checkNetworkRechability(c)) {

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (dialog != null) {
					showCircleProgressBar = false;
					dialog.dismiss();
				}
			}

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Downloads each queued URL in turn into the cache and reports the batch result to
	 * performResponce.
	 */
	private class DownloadFilesTask extends AsyncTask<String, Void, String> {
		private boolean downloadFailed = false;

		@Override
		protected String doInBackground(String... params) {

			try {
				if (c != null) {
					for (String File : files) {
						InputStream input = null;
						OutputStream output = null;
						HttpURLConnection connection = null;
						try {

							URL url = new URL(File);
							connection = (HttpURLConnection) url.openConnection();
							connection.setReadTimeout(30000);
							connection.setConnectTimeout(30000);
							connection.connect();

							input = connection.getInputStream();
							// The cache name is the text after the last '/', e.g. "a/b/logo.png"
							// becomes "logo.png".
							output = new FileOutputStream(CommonFunctions.GetCatcheFilePath(
									File.substring(File.lastIndexOf("/") + 1), c));

							byte data[] = new byte[4096];
							int count;
							while ((count = input.read(data)) != -1) {
								output.write(data, 0, count);
							}
						} catch (Exception e) {
							// One failure marks the whole batch failed; the partial file is
							// deleted and the loop goes on with the next URL.
							downloadFailed = true;
							e.printStackTrace();
							if (output != null) {
								try {
									output.close();
								} catch (IOException ignored) {
								}
								new java.io.File(String.valueOf(CommonFunctions.GetCatcheFilePath(
										File.substring(File.lastIndexOf("/") + 1), c))).delete();
							}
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

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so the callback is invoked directly instead of being posted;
			// success is set only on failure and is otherwise left as it was.
			if (wl != null && wl.isHeld()) {
				wl.release();
			}
			if (performResponce != null) {
				if (downloadFailed) {
					performResponce.SetSuccess(false);
				}
				performResponce.run();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Casts c to Activity, so the context must be an Activity for the alert to show.
	 */
	public void ShowAlert(final String Message, final String Title) {
		if (c != null) {
			((Activity) c).runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(c);
					builder.setTitle(Title);
					builder.setMessage(Message);
					builder.setNeutralButton(getMessage("APP_OK"), null);
					builder.show();
				}
			});
		}
	}

	public void ShowToast(final String Message) {
		Toast.makeText(c, Message, Toast.LENGTH_LONG).show();
	}

	/**
	 * A null or empty response leaves the success flags untouched. A non-empty one marks both the
	 * request callback and the batch callback successful, so the batch callback ends up holding
	 * the last non-empty response.
	 */
	public void GetResponce(WSRequest reqObj) {
		String Responce = reqObj.excuteRequest(c);
		if (CommonFunctions.HasValue(Responce)) {
			if (reqObj.performResponce != null) {
				reqObj.performResponce.SetResponce(Responce);
				reqObj.performResponce.SetSuccess(true);
			}
			if (performResponce != null) {
				performResponce.SetResponce(Responce);
				performResponce.SetSuccess(true);
			}
		}
	}

	public String getMessage(String Code) {
		return getResourceMessage(Code).RESOURCE_TEXT;
	}

	/**
	 * If there are no rows, the code and text stay at their defaults; the cursor is passed to
	 * cursorDeactivate even when it is null.
	 */
	public ResourceMessages getResourceMessage(String Code) {
		ResourceMessagesDB rDB = new ResourceMessagesDB(c);
		Cursor cur = rDB.FetchResourceMessages(Code);
		ResourceMessages rMess = new ResourceMessages();
		if (cur != null) {
			try {
				if (cur.getCount() > 0) {
					rMess.RESOURCE_CODE = MainDB.getString(cur, "RESOURCE_CODE");
					rMess.RESOURCE_TEXT = MainDB.getString(cur, "RESOURCE_TEXT");
				}
			} catch (Exception e) {

			}
		}
		rDB.cursorDeactivate(cur);
		return rMess;
	}

	/**
	 * The regex matches a literal backslash followed by n, so stored "\n" sequences become real
	 * line breaks.
	 */
	public String replaceAll(String text) {
		if (text != null) {
			text = text.replaceAll("\\\\n", "\n");
		}
		return text;
	}

	/**
	 * True when the EVENT entry and at least one of SESSION, EXHIBITORS or SPEAKERS are stored;
	 * e.g. event code E1 reads keys such as E1_EVENT.
	 */
	public boolean isDataDownloaded() {
		return (CommonFunctions.HasValue(getFromPref("SESSION")) || CommonFunctions.HasValue(getFromPref("EXHIBITORS"))
				|| CommonFunctions.HasValue(getFromPref("SPEAKERS")))
				&& (CommonFunctions.HasValue(getFromPref("EVENT")));
	}

	public String GetEventCode() {
		return AppSharedPref.getString("EventCode", "");
	}

	public String getFromPref(String Tag) {
		return AppSharedPref.getString(GetEventCode() + "_" + Tag, "");
	}

	/**
	 * Shows "update" wording once event data exists, and "downloading" wording before that.
	 */
	private String getLoadingMessage() {
		String Message;
		if (isDataDownloaded()) {
			Message = getMessage("APP_Event_Update");
		} else {
			Message = getMessage("APP_Downloading_Data");
		}
		return replaceAll(Message);
	}

}
