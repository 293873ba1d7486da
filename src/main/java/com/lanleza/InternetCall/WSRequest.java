/*
 * Builds and sends one HTTP request to a web service. It is either a GET with a form-encoded query
 * or a SOAP POST whose XML envelope is built from the stored headers, parameters and attached
 * files. Callers configure the instance through the setters, then call excuteRequest, which opens
 * the connection, writes the body, reads a successful response and hands it on. A string response
 * is stripped of SOAP envelope markup, cached to a file and passed to the database object if one
 * is set; otherwise the raw stream goes to the database for record insertion. When no successful
 * response stream was obtained, the cached file content is returned instead.
 */
package com.lanleza.InternetCall;

import android.content.Context;
import android.util.Log;

import com.lanleza.Databases.MainDB;
import com.lanleza.utility.AndroidLog;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.ProgressFilterInputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WSRequest {

	private static final String TAG = WSRequest.class.getSimpleName();
	/**
	 * Image width used when encoding attached files
	 */
	public static int FileWidth = 300;

	public static int Index = 0;
	private File[] file;
	private String[] HeaderValues;
	private String[] HeaderID;
	private List<String> ParmsID = new ArrayList<String>();
	private List<String> ParamValues = new ArrayList<String>();

	private String[] FileTag;
	public File SaveFile;
	private String URL;
	public String Loadingmessage = "";
	/**
	 * Progress of reading a string response, updated per line in excuteRequest and set to 100 once
	 * reading ends.
	 */
	public int Percentage = 0;
	protected boolean UploadJsonResponce = false;
	/**
	 * Need String Responce not need Image(Blob) from Server
	 */
	protected boolean NeedStringResponce = true;
	/**
	 * Server responce status Code e.g(HttpURLConnection.HTTP_ACCEPTED or ....)
	 */
	protected int SuccessStatuscode = 200; // HttpURLConnection.HTTP_OK;
	/**
	 * When set, receives the response; SetdatabaseObj also switches to stream mode by clearing
	 * NeedStringResponce.
	 */
	MainDB databaseObj = null;
	protected String FileName;
	private String methodType;
	/**
	 * Receives the success flag and the response header fields from excuteRequest.
	 */
	protected RunnableResponce performResponce;

	/**
	 * WSRequest
	 * 
	 * @param URL
	 *            means Server URL
	 * @param FileName
	 *            means Catch File Name
	 * @param performResponce
	 *            means Responce class
	 * @param methodType
	 *            means Request Method Type(WSResponce.METHOD_GET or WSResponce.METHOD_SOAP)
	 */
	public WSRequest(String URL, String FileName, RunnableResponce performResponce, String methodType) {
		super();
		this.methodType = methodType;
		this.performResponce = performResponce;
		this.URL = URL;
		this.FileName = FileName;
	}

	/**
	 * Response Save or Process by SqlLite DB
	 * 
	 * @param databaseObj
	 *            means SqlLite DB
	 */
	public void SetdatabaseObj(MainDB databaseObj) {
		this.databaseObj = databaseObj;
		// Stream mode: excuteRequest will pass the raw input stream to the database instead of
		// reading it as text.
		this.NeedStringResponce = false;
		databaseObj.close();
		this.databaseObj.close();
	}

	/**
	 * User Activity Visible Loader View To message(Loading message)(e.g
	 * "Upload Please Wait...")
	 * 
	 * @param Loadingmessage
	 *            means Loading message text
	 */
	public void SetLoadingMessage(String Loadingmessage) {
		this.Loadingmessage = Loadingmessage;
	}

	/**
	 * @param NeedStringResponce
	 *            Need String Response(true or false)
	 */
	public void SetNeedStringResponce(boolean NeedStringResponce) {
		this.NeedStringResponce = NeedStringResponce;
	}

	/**
	 * Set Parameter for request
	 *
	 * @param ParmsID
	 *            means Parameter ID List
	 * @param ParamValues
	 *            means Parameter value List
	 */
	public void SetParameters(String[] ParmsID, String[] ParamValues) {
		if (ParmsID != null) {
			// Copied into a new ArrayList because Arrays.asList is fixed-size and AddParameters
			// must be able to append afterwards; a null argument keeps the current list.
			this.ParmsID = new ArrayList<String>(Arrays.asList(ParmsID));
		}
		if (ParamValues != null) {
			this.ParamValues = new ArrayList<String>(Arrays.asList(ParamValues));
		}
	}

	public void AddParameters(String ParmsID, String ParamValue) {
		// Names and values are paired by index, so both lists must grow together.
		this.ParmsID.add(ParmsID);
		this.ParamValues.add(ParamValue);
	}

	/**
	 * Means Request to Attach Image (means user can upload photo IN Request)
	 * 
	 * @param FileTag
	 *            means Image Parameter value
	 * @param file
	 *            means Image file
	 */
	public void AttachFiles(String[] FileTag, File[] file) {
		// FileTag[i] names the parameter carrying file[i]; the two arrays are read by the same
		// index.
		this.FileTag = FileTag;
		this.file = file;
	}

	/**
	 * Set Header for request
	 * 
	 * @param HeaderID
	 *            means Parameter ID List
	 * @param HeaderValues
	 *            means Parameter value List
	 */
	public void SetHeaders(String[] HeaderID, String[] HeaderValues) {
		this.HeaderID = HeaderID;
		this.HeaderValues = HeaderValues;
	}

	/**
	 * @param UploadJsonResponce
	 *            true to send the first parameter value as a JSON body
	 */
	public void SetUploadJsonResponce(boolean UploadJsonResponce) {
		this.UploadJsonResponce = UploadJsonResponce;
	}

	/**
	 * @param Statuscode
	 *            status code treated as a successful response
	 */
	public void SetSuccessStatuscode(int Statuscode) {
		SuccessStatuscode = Statuscode;
	}

	public void SetHeaders(HttpURLConnection conn) {
		if (HeaderID != null) {
			for (int i = 0; i < HeaderID.length; i++) {
				// setRequestProperty replaces any earlier value for the same key; a null value is
				// sent as an empty string.
				conn.setRequestProperty(HeaderID[i], HeaderValues[i] == null ? "" : HeaderValues[i]);
			}
		}
	}

	/**
	 * Builds a form-encoded string: each name=value pair is URL-encoded in UTF-8 and joined with
	 * &, followed by one entry per attached file whose tag has a value and whose file exists. For
	 * example, names {a,b} with values {1,"x y"} give a=1&b=x+y.
	 */
	private String getQuery() {
		StringBuilder result = new StringBuilder();
		try {

			if (ParmsID != null) {
				for (int i = 0; i < ParmsID.size(); i++) {
					if (result.length() > 0) {
						result.append("&");
					}
					result.append(URLEncoder.encode(ParmsID.get(i), "utf-8"));
					result.append("=");
					result.append(URLEncoder.encode(ParamValues.get(i), "utf-8"));
				}
			}
			if (FileTag != null) {
				for (int i = 0; i < FileTag.length; i++) {
					if (CommonFunctions.HasValue(FileTag[i])) {
						if (file[i] != null) {
							if (file[i].exists()) {
								if (result.length() > 0) {
									result.append("&");
								}
								result.append(URLEncoder.encode(FileTag[i], "utf-8"));
								result.append("=");
								result.append(CommonFunctions.GetFileBase64(file[i], FileWidth));
							}
						}
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result.toString();
	}

	public String excuteRequest(Context c) {
		String URL = this.URL;
		HttpURLConnection connection = null;
		InputStream Response = null;
		String StringResponse = "";
		try {

			// Any method other than GET is turned into SOAP, so only the GET and SOAP paths remain
			// below.
			if (!methodType.equalsIgnoreCase(WSResponce.METHOD_GET)) {
				methodType = WSResponce.METHOD_SOAP;
			}

			URL uRL;
			// Other SOAP calls connect to the service URL without the method segment
			if (methodType.equalsIgnoreCase(WSResponce.METHOD_SOAP) && !URL.contains("GetData")
					 && !URL.contains("LoginGetProfile")
					 && !URL.contains("TwitterTimelineFeeds")
					 && !URL.contains("TwitterNameFeeds")
					 && !URL.contains("AppVersionInfo")
					 && !URL.contains("InsertUpdateRecord")
					 && !URL.contains("EditUserProfile")
					 && !URL.contains("UploadPhoto")
					 && !URL.contains("GetOrgInfo")
					) {
				uRL = new URL(CommonFunctions.HasValue(URL) && URL.contains("/") ? URL.substring(0, URL.lastIndexOf("/"))
						: "");
			} else {
				uRL = new URL(URL);
			}
			log(URL);
			connection = (HttpURLConnection) uRL.openConnection();
			// A timeout throws and ends in the catch block below.
			int timeoutRead = 1000 * 200;// Read 200 Seconds
			int timeoutConnection = 1000 * 30;// Connect to 30 Second
			connection.setReadTimeout(timeoutRead);
			connection.setConnectTimeout(timeoutConnection);
			String urlParameters = "";
			if (methodType.equalsIgnoreCase(WSResponce.METHOD_SOAP)) {
				// The last path segment names the SOAP operation, e.g. GetItems, used in the
				// SOAPAction header and as the body element.
				final String METHOD_NAME = URL.substring(URL.lastIndexOf("/") + 1);
				connection.setRequestMethod("POST");
				if (UploadJsonResponce) {
					connection.setRequestProperty("Content-Type", "application/json");
					// In JSON mode only the first parameter value is sent, as the whole body.
					urlParameters = ParamValues.get(0);

				} else {

					connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
					connection.setRequestProperty("SOAPAction", NameSpace + METHOD_NAME);
					urlParameters = getSOAPQuery(METHOD_NAME);
				}
			} else {

				if (methodType.equalsIgnoreCase(WSResponce.METHOD_GET)) {
					connection.setRequestMethod("GET");
					connection.setRequestProperty("User-agent", "mozilla");
				} else
					connection.setRequestMethod("POST");

				urlParameters = getQuery();
				if (UploadJsonResponce) {
					connection.setRequestProperty("Content-Type", "application/json");
					urlParameters = ParamValues.get(0);
				} else {
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					urlParameters = getQuery();
				}

			}
			// Headers go out as HTTP request properties on every path; for SOAP they are also
			// embedded in the envelope by getSOAPQuery.
			if (HeaderID != null) // Set Header request
				for (int i = 0; i < HeaderID.length; i++) {
					connection.addRequestProperty(HeaderID[i], HeaderValues[i] == null ? "" : HeaderValues[i]);
				}

			connection.setUseCaches(false);
			if (CommonFunctions.HasValue(urlParameters))
				connection.setDoInput(true);

			// Only the SOAP path writes a request body; the writer is closed before the response
			// code is read.
			if (!methodType.equalsIgnoreCase(WSResponce.METHOD_GET)) {
				connection.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
				wr.write(urlParameters);
				wr.close();
			}

			// getResponseCode sends the request if it has not gone yet and blocks until the status
			// line arrives.
			int sCode = connection.getResponseCode();
			long length = 0;
			AndroidLog.appendLog(TAG, "URL: " + uRL);
			AndroidLog.appendLog(TAG, "Response Code: " + sCode);
			// Only the configured success code opens the body stream; any other code leaves
			// Response null, which later triggers the cache fallback.
			if (sCode == SuccessStatuscode) {
				Response = connection.getInputStream();
				// getContentLength returns -1 when the server gives no length.
				length = connection.getContentLength();
			}

			if (Response != null) // Process the successful response
			{
				if (NeedStringResponce) {
					StringBuilder response = new StringBuilder();
					BufferedReader rd = new BufferedReader(new InputStreamReader(Response));
					String line;
					long total = 0;
					while ((line = rd.readLine()) != null) {
						total += line.getBytes().length;
						// Bytes read so far over Content-Length; e.g. 250 of 1000 bytes gives 25.
						// With an unknown length of -1 the quotient is negative and Math.max
						// clamps it to 0. Line terminators are not counted.
						Percentage = (int) Math.max(100 * total / length, 0);
						response.append(line);
						// Lines are rejoined with carriage returns, since readLine drops the
						// original terminators.
						response.append('\r');
					}
					rd.close();
					Percentage = 100;
					StringResponse = response.toString();
					if (RemoveString != null) {
						for (String s : RemoveString) {
							// replaceAll treats each entry as a regular expression; this removes
							// the envelope tags and namespace attributes listed in RemoveString.
							StringResponse = StringResponse.replaceAll(s, "");
						}
					}
					if (CommonFunctions.HasValue(FileName))
						CommonFunctions.SaveMessageToFile(CommonFunctions.GetCatcheFilePath(FileName, c),
								StringResponse);
					if (databaseObj != null)
						databaseObj.SetResponse(response.toString());

					if (performResponce != null && Percentage > 0)
						performResponce.SetSuccess(true);

				} else {
					if (databaseObj != null) {
						// The stream is wrapped with the content length for progress tracking and
						// consumed by InsertRecodsFromResponce, so nothing is read as text and
						// StringResponse stays empty.
						databaseObj.SetResponse(new ProgressFilterInputStream(Response, length));
						// Existing rows are cleared before insertion when the database object asks
						// for it.
						if (databaseObj.DeleteAllBeforeInsert)
							databaseObj.DeleteAll();
						databaseObj.InsertRecodsFromResponce();
						if (performResponce != null && databaseObj.xmlResponse != null
								&& databaseObj.xmlResponse.Percentage > 0)
							performResponce.SetSuccess(true);
					}
				}
			}

			if (performResponce != null)
				performResponce.headers = connection.getHeaderFields();

		} catch (Exception e) {
			// Failures are swallowed here; the caller learns the outcome only from the return
			// value and whether SetSuccess was called.
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// With no successful stream, the last cached response for FileName is returned instead of
		// an empty string.
		if (Response == null && CommonFunctions.HasValue(FileName)) {
			StringResponse = CommonFunctions.ReadMessageFromFile(CommonFunctions.GetCatcheFilePath(FileName, c));
		}

		return StringResponse;
	}

	private static final String NameSpace = "http://soapservice.example/";

	/**
	 * Escapes XML special characters in values; & is replaced first so the entities added after it
	 * are not escaped again. For example, a<b&c becomes a&lt;b&amp;c.
	 */
	String enCodeSOAPReq(String S) {
		return S.replace("&", "&amp;").replace("'", "&apos;").replace("<", "&lt;").replace(">", "&gt;").replace("\"",
				"&quot;");
	}

	/**
	 * Fragments stripped from string responses; the xmlns entry uses NameSpace so it matches what
	 * getSOAPQuery declares.
	 */
	private String[] RemoveString = { "<soap:Body>", "</soap:Body>", "</soap:Envelope>",
			" xmlns=\"" + NameSpace + "\"", " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"",
			" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"", " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"",
			" xsi:nil=\"true\"", "<soap:Envelope>", };

	/**
	 * Assembles a SOAP 1.1 envelope by concatenation. It holds an optional soap:Header with a
	 * WebserviceHeader element that has one child per header. Then comes soap:Body with a
	 * METHOD_NAME element containing one child per parameter and one per existing attached file.
	 * Only values are escaped; element names are inserted as given.
	 */
	String getSOAPQuery(String METHOD_NAME) {
		String SOAPRequestXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		SOAPRequestXML += "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		if (HeaderID != null && HeaderID.length > 0) {
			SOAPRequestXML += "<soap:Header>";
			SOAPRequestXML += "<WebserviceHeader xmlns=\"" + NameSpace + "\">";
			for (int i = 0; i < HeaderID.length; i++) {
				SOAPRequestXML += "<" + HeaderID[i] + ">";
				SOAPRequestXML += HeaderValues[i] == null ? "" : enCodeSOAPReq(HeaderValues[i]);
				SOAPRequestXML += "</" + HeaderID[i] + ">";
			}
			SOAPRequestXML += "</WebserviceHeader>";
			SOAPRequestXML += "</soap:Header>";
		}
		SOAPRequestXML += "<soap:Body>";
		SOAPRequestXML += "<" + METHOD_NAME + " xmlns=\"" + NameSpace + "\">";
		if (ParmsID != null) {
			for (int i = 0; i < ParmsID.size(); i++) {
				SOAPRequestXML += "<" + ParmsID.get(i) + ">";
				SOAPRequestXML += ParamValues.get(i) == null ? "" : enCodeSOAPReq(ParamValues.get(i));
				SOAPRequestXML += "</" + ParmsID.get(i) + ">";
			}
		}
		if (FileTag != null)
			for (int i = 0; i < FileTag.length; i++) {
				if (CommonFunctions.HasValue(FileTag[i])) {
					if (file[i] != null)
						if (file[i].exists()) {
							SOAPRequestXML += "<" + FileTag[i] + ">";
							SOAPRequestXML += CommonFunctions.GetFileBase64(file[i], FileWidth);
							SOAPRequestXML += "</" + FileTag[i] + ">";
						}
				}
			}
		SOAPRequestXML += "</" + METHOD_NAME + ">"; // METHOD_NAME ex: GetData
		SOAPRequestXML += "</soap:Body>";
		SOAPRequestXML += "</soap:Envelope>";

		return SOAPRequestXML;
	}

	public void log(String msg) {
		// Logs under the fixed tag test at debug level.
		Log.d("test", msg);
	}
}
