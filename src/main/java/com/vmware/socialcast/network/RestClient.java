/*
 * Sends authenticated HTTP requests over HttpURLConnection and returns response bodies as strings.
 * The public verbs go through requestWithRefresh, then requestWithRetry, then request. request
 * opens the connection through openConnection, which sets headers, the session's bearer token and
 * any JSON body, and then turns the status code into an exception or a body. A SecurityException
 * from a 401 sends the call into refreshAndRequest, which asks the session for a token and runs
 * the retrying request again. upload builds a multipart body by hand, streams a content-resolver
 * file while posting progress events, and repeats itself after a 401 when the token changed.
 */
package com.vmware.socialcast.network;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.vmware.socialcast.api.OAuthProvider;
import com.vmware.socialcast.api.IxlerioApi.HttpMethod;
import com.vmware.ixlerio.counter.Counter;
import com.vmware.socialcast.model.UriItem;
import com.vmware.socialcast.util.AttachmentValidator;
import com.vmware.socialcast.util.Logger;
import com.vmware.socialcast.util.NetworkChecker;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 
 * The basic http rest client
 * 
 * 
 */
public class RestClient {
	public static final String TAG = RestClient.class.getSimpleName();
	/**
	 * Shared empty string, used as the starting value of every result and as the marker for an
	 * unset user agent or access token.
	 */
	private static final String EMPTY = String.valueOf("");

	/**
	 * Suffix placed after the app marker in the User-Agent; because userAgent is cached once
	 * built, changing this afterwards does not alter later requests.
	 */
	public static String appVersion = "3";

	/**
	 * Static, so every RestClient shares it; openConnection fills it from the http.agent system
	 * property the first time it is still empty.
	 */
	public static String userAgent = "";
	/**
	 * Supplies the bearer token for each connection and is asked for a refreshed token after a
	 * 401.
	 */
	private final OAuthProvider session;
	/**
	 * Creates the raw connection for every request and upload.
	 */
	HttpConnector connectionFactory;

	/**
	 * Constructor for the class, takes in a users session
	 */
	public RestClient(OAuthProvider config) {
		this.session = config;
		connectionFactory = new HttpConnector();

	}

	public static String getAppVersion() {
		return appVersion;
	}

	public static void setAppVersion(String appVersion) {
		RestClient.appVersion = appVersion;
	}

	/**
	 * Appends the app marker to the platform agent, e.g. "Dalvik/x" becomes "Dalvik/x
	 * IxlerioAndroid/3" with the default version. A null curUserAgent makes the StringBuilder
	 * constructor throw NullPointerException.
	 */
	public static String buildUserAgent(String curUserAgent) {
		return new StringBuilder(curUserAgent)
				.append(" IxlerioAndroid/").append(getAppVersion())
				.toString();
	}

	/**
	 * Method for reading a http stream into a String
	 */
	public static final String readStream(InputStream is) {
		// Lines are collected first and their lengths summed so the final StringBuilder is sized
		// exactly; readLine strips line terminators, so a body of the two lines "{" and "}" comes
		// back as "{}".
		List<String> responseList = new ArrayList<String>();
		int len = 0;
		String strLine;
		BufferedReader rd = null;
		InputStreamReader isr = null;
		try {
			isr = new InputStreamReader(is);
			rd = new BufferedReader(isr);
			strLine = EMPTY;
			while ((strLine = rd.readLine()) != null) {
				responseList.add(strLine);
				len += strLine.length();
			}
			isr.close();
			rd.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing again in finally covers the path where reading threw before the explicit
			// close.
			if (rd != null) {
				try {
					rd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		StringBuilder sb = new StringBuilder(len);
		for (String str : responseList) {
			sb.append(str);
		}
		return sb.toString();
	}

	/*
	 * HTTP REST Methods
	 */
	/**
	 * Performs an HTTP request
	 * 
	 * @param uri
	 *            to be requested
	 * @return String result of the request
	 * @throws SecurityException
	 *             on failure of the request from an unauthroized user.
	 */
	public String request(Uri uri, HttpMethod requestType)
			throws SecurityException {
		// Everything runs inside a catch-all that rethrows through sneakyThrow, so IOException and
		// the status exceptions leave undeclared; callers that catch Exception can still test for
		// them with instanceof.
		try {
			String json = EMPTY;
			int responseCode;
			NetworkChecker.check();
			HttpURLConnection httpconnection = openConnection(uri, requestType,
					null);
			// If reading the status throws, it is read a second time; a second IOException reaches
			// the outer catch and is rethrown.
			try {
				responseCode = httpconnection.getResponseCode();
			} catch (IOException e) {
				responseCode = httpconnection.getResponseCode();
			}
			if (isSuccessCode(responseCode)) {
				json = readResponse(httpconnection);
			} else {
				// For a 401 the error body picks the exception: the exact password-expired JSON
				// gives PasswordExpiredException, the exact company-policies JSON gives
				// TermsUpdatedException, and anything else gives a SecurityException, which
				// requestWithRefresh treats as the cue to refresh the token. Matching is exact
				// string equality, so an extra field or space falls through to SecurityException.
				if (responseCode == 401) {
					InputStream errorStream = httpconnection.getErrorStream();
					String response = errorStream == null ? EMPTY : readStream(errorStream);
					if ("{\"reason\":\"password_expired\"}".equals(response)) {
						httpconnection.disconnect();
						// This overload posts a Counter event before each of these throws; the
						// JSON-body overload throws the same exceptions without posting.
						EventBus.getDefault().post(new Counter(405));// PASSWORD_EXPIRED
						throw new PasswordExpiredException("password_expired");
					}
					if ("{\"reason\":\"must_accept_company_policies\"}"
							.equals(response)) {
						httpconnection.disconnect();
						EventBus.getDefault().post(new Counter(406));// UPDATED_TERMS
						throw new TermsUpdatedException(
								"{\"reason\":\"must_accept_company_policies\"}");
					}
					httpconnection.disconnect();
					throw new SecurityException("While attempting "
							+ uri.toString());
				} else if (responseCode == 404) {
					httpconnection.disconnect();
					throw new ResourceNotFoundException("While attempting "
							+ uri.toString(), responseCode);
				} else {
					httpconnection.disconnect();
					throw new BadServerResponseException("While attempting "
							+ uri.toString(), responseCode);
				}
			}
			return json;
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Same status handling as the two-argument request, but with a JSON body, declared checked
	 * exceptions instead of a sneaky rethrow, no NetworkChecker call and no event posts.
	 */
	public String request(Uri uri, HttpMethod requestType, JSONObject postData)
			throws BadServerResponseException, PasswordExpiredException,
			SecurityException, TermsUpdatedException, IOException {
		String json = EMPTY;
		int responseCode;
		HttpURLConnection httpconnection = openConnection(uri, requestType,
				postData);

		try {
			responseCode = httpconnection.getResponseCode();
		} catch (IOException e) {
			responseCode = httpconnection.getResponseCode();
		}

		if (isSuccessCode(responseCode)) {
			json = readResponse(httpconnection);
		} else {
			if (responseCode == 401) {
				InputStream errorStream = httpconnection.getErrorStream();
				String response = errorStream == null ? EMPTY : readStream(errorStream);
				if ("{\"reason\":\"password_expired\"}".equals(response)) {
					httpconnection.disconnect();
					throw new PasswordExpiredException("password_expired");
				}
				if ("{\"reason\":\"must_accept_company_policies\"}"
						.equals(response)) {
					httpconnection.disconnect();
					throw new TermsUpdatedException(
							"{\"reason\":\"must_accept_company_policies\"}");
				}
				httpconnection.disconnect();
				throw new SecurityException("While attempting "
						+ uri.toString());
			} else {
				httpconnection.disconnect();
				throw new BadServerResponseException("While attempting "
						+ uri.toString(), responseCode);
			}
		}
		return json;
	}

	/**
	 * At most two attempts: a second request is made only after an IOException or
	 * BadServerResponseException, and any exception from the second attempt reaches the caller.
	 */
	public String requestWithRetry(Uri uri, HttpMethod requestType)
			throws SecurityException {
		String json = EMPTY;
		try {
			json = request(uri, requestType);
		} catch (Exception e) {
			// request() rethrows checked exceptions undeclared; retry once on
			// I/O failures and bad server responses only
			if (!(e instanceof IOException)
					&& !(e instanceof BadServerResponseException)) {
				// Compiles without a throws clause for checked types because request declares only
				// SecurityException, so the compiler's precise rethrow treats e as unchecked even
				// when it is not.
				throw e;
			}
			json = request(uri, requestType);
		}
		return json;
	}

	/**
	 * Declared-exception twin of the retry above; failures of the second attempt propagate.
	 */
	public String requestWithRetry(Uri uri, HttpMethod requestType,
			JSONObject postData) throws BadServerResponseException,
			PasswordExpiredException, SecurityException,
			TermsUpdatedException, IOException {
		String json = EMPTY;
		try {
			json = request(uri, requestType, postData);
		} catch (IOException e) {
			json = request(uri, requestType, postData);
		} catch (BadServerResponseException e) {
			json = request(uri, requestType, postData);
		}
		return json;

	}

	/**
	 * A SecurityException, from a 401 whose body matched neither special reason, leads to one
	 * refresh and a new retried request; other failures pass straight through.
	 */
	public String requestWithRefresh(Uri uri, HttpMethod requestType) {
		String json = EMPTY;
		try {
			json = requestWithRetry(uri, requestType);
		} catch (SecurityException e) {
			json = refreshAndRequest(uri, requestType);
		}
		return json;
	}

	public String requestWithRefresh(Uri uri, HttpMethod requestType,
			JSONObject postData) throws BadServerResponseException,
			PasswordExpiredException, TermsUpdatedException,
			UserNotLoggedInException, IOException {
		String json = EMPTY;
		try {
			json = requestWithRetry(uri, requestType, postData);
		} catch (SecurityException e) {
			json = refreshAndRequest(uri, requestType, postData);
		}
		return json;
	}

	/**
	 * If the refresh token has expired, posts a Counter event and throws UserNotLoggedInException
	 * without contacting the server. Otherwise session.getPreference is called with the refresh
	 * token, its return value ignored, and the retried request runs again. A RestException along
	 * the way becomes UserNotLoggedInException after the same event, and the outer catch rethrows
	 * undeclared.
	 */
	private String refreshAndRequest(Uri uri, HttpMethod requestType) {
		try {
			try {
				if (session.isRefreshTokenExpired()) {
					EventBus.getDefault().post(new Counter(404));// OAUTH_REFRESH_TOKEN_EXPIRED
					throw new UserNotLoggedInException("While attempting "
							+ uri.toString());
				} else {
					session.getPreference(session.getRefreshToken());
				}
				return requestWithRetry(uri, requestType);
			} catch (RestException e) {
				EventBus.getDefault().post(new Counter(404));// OAUTH_REFRESH_TOKEN_EXPIRED
				throw new UserNotLoggedInException(
						"Unable to refresh bearer token", e);
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Same flow as the overload above with a JSON body, its exceptions declared rather than
	 * rethrown sneakily.
	 */
	private String refreshAndRequest(Uri uri, HttpMethod requestType,
			JSONObject postData) throws UserNotLoggedInException, IOException {
		try {
			if (session.isRefreshTokenExpired()) {
				EventBus.getDefault().post(new Counter(404));// OAUTH_REFRESH_TOKEN_EXPIRED
				throw new UserNotLoggedInException("While attempting "
						+ uri.toString());
			} else {
				session.getPreference(session.getRefreshToken());
			}
			return requestWithRetry(uri, requestType, postData);
		} catch (RestException e) {
			EventBus.getDefault().post(new Counter(404));// OAUTH_REFRESH_TOKEN_EXPIRED
			throw new UserNotLoggedInException(
					"Unable to refresh bearer token", e);
		}
	}

	/**
	 * The connection is disconnected in finally after the body is read; an IOException is logged
	 * and an empty string returned instead of throwing.
	 */
	private String readResponse(HttpURLConnection httpconnection) {
		InputStream is;
		String json = EMPTY;
		try {
			is = httpconnection.getInputStream();
			json = readStream(is);
			is.close();
		} catch (IOException e) {
			Log.e(TAG, "Exception closing http read stream.", e);
		} finally {
			httpconnection.disconnect();
		}
		return json;
	}

	private HttpURLConnection openConnection(Uri uri, HttpMethod method,
			JSONObject data) throws IOException {
		// Below Lollipop the process-wide default HTTPS socket factory is replaced on every call
		// with a TlsSocketFactory; if building it fails the error is printed and the existing
		// default stays.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			try {
				HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		HttpURLConnection connection = connectionFactory.openConnection3(uri);
		String accessToken;
		connection.setRequestMethod(method.toString());
		// The emptiness test runs outside the lock, so concurrent first calls may each build the
		// same string.
		if (EMPTY.equals(userAgent)) {
			synchronized (RestClient.class) {
				String curAgent = System.getProperty("http.agent");
				userAgent = buildUserAgent(curAgent);
			}
		}
		connection.setRequestProperty("http.useragent", userAgent);
		connection.setRequestProperty("User-Agent", userAgent);
		// Form-encoded is the default; a JSON body below replaces it with application/json.
		connection.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		connection.setRequestProperty("Accept",
				"application/vnd.ixlerio-v1+json, application/json");
		// An empty access token sends no Authorization header.
		accessToken = session.getAccessToken();
		if (!EMPTY.equals(accessToken)) {
			connection.setRequestProperty("Authorization", "Bearer "
					+ accessToken);
		}
		// Opening the output stream starts the request, so every header must be set before this
		// block.
		if (data != null) {
			connection.setRequestProperty("Content-Type", "application/json");
			byte[] jsonBytes = data.toString().getBytes("UTF-8");
			connection.setDoOutput(true);
			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(jsonBytes);

		}
		// Logs method and URL, plus the whole JSON body when one is sent.
		logRequest(connection, data);
		return connection;
	}

	private void logRequest(HttpURLConnection connection, JSONObject postData) {
		String message = String.format("%s %s", connection.getRequestMethod(),
				connection.getURL().toString());
		Logger.log(TAG, message);

		if (postData != null) {
			Logger.log(TAG, "Post JSON Data: " + postData.toString());
		}
	}

	private boolean isSuccessCode(int responseCode) {
		// Any 2xx counts, so a 204 succeeds and readResponse returns whatever body there is,
		// possibly empty.
		boolean isSuccess = (responseCode >= 200) && (responseCode <= 299);
		return isSuccess;
	}

	/**
	 * Thin verb wrappers, all going through token refresh and the one retry; post2 and put send no
	 * body.
	 */
	final public String get2(Uri uri) {
		String response = requestWithRefresh(uri, HttpMethod.GET);
		return response;
	}

	final public String post2(Uri uri) {
		return requestWithRefresh(uri, HttpMethod.POST);
	}

	final public String delete(Uri uri) {
		return requestWithRefresh(uri, HttpMethod.DELETE);
	}

	final public String postJson(Uri uri, JSONObject dataObj)
			throws BadServerResponseException, PasswordExpiredException,
			TermsUpdatedException, UserNotLoggedInException, IOException {
		return requestWithRefresh(uri, HttpMethod.POST, dataObj);
	}

	final public String put(Uri uri) {
		return requestWithRefresh(uri, HttpMethod.PUT);
	}

	/**
	 * Takes the last path segment and adds an extension looked up from the resolver's MIME type,
	 * so a segment 42 of type image/jpeg gives 42.jpg; with no type or no known extension the bare
	 * segment is used. A URI with no path segments throws from get(-1).
	 */
	private String getFileName(Context context, Uri attachmentUri) {
		String lastPathSegment = attachmentUri.getPathSegments().get(
				attachmentUri.getPathSegments().size() - 1);
		ContentResolver cR = context.getContentResolver();
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		String extension = mime.getExtensionFromMimeType(cR
				.getType(attachmentUri));
		StringBuilder sb = new StringBuilder();
		sb.append(lastPathSegment);
		if (extension != null)
			sb.append(".").append(extension);
		return sb.toString();

	}

	/**
	 * Method to post an attachment, along with data to a URI
	 * 
	 * @param uri
	 *            to which the data will be posted
	 * 
	 * @param formData
	 *            list of data to be sent
	 * 
	 * @param attachmentUri
	 *            URi of on device resource to be sent to server
	 * @param fileFieldName
	 *            Mime field name of the file uri to be sent
	 * @param isNew
	 *            tells if the call should be a post for files or a put
	 */
	public String upload(Context context, Uri uri,
			List<? extends NameValuePair> formData, Uri attachmentUri,
			String fileFieldName, boolean isNew) {
		// Order matters: acquire a partial wake lock, open the connection, set headers and method,
		// build the form and part-header text, fix the streaming length when known, write form
		// fields, file part and closing boundary, then read the status.
		try {
			PowerManager.WakeLock wakeLock = null;
			String LINE_FEED = "\r\n";
			// The boundary is a dash run plus the current Unix time in seconds, so two uploads
			// started in the same second use the same boundary.
			String boundary = "----------------------------"
					+ Long.toString(System.currentTimeMillis() / 1000L);
			String boundaryDelimiter = "--" + boundary + LINE_FEED;
			String result = EMPTY;
			String endBoundary = "--" + boundary + "--" + LINE_FEED;

			HttpURLConnection connection = null;
			try {
				PowerManager pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"Wake Lock");
				// Keeps the CPU running while the file streams.
				wakeLock.acquire();
				connection = connectionFactory.openConnection3(uri);

				// Allow Inputs
				connection.setDoInput(true);
				// Allow Outputs
				connection.setDoOutput(true);
				// no read timeout
				connection.setReadTimeout(0);
				connection.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=\"" + boundary + "\"");
				connection.setRequestProperty("Accept",
						"application/vnd.ixlerio-v1+json, application/json");
				// This token is kept for comparison after a 401, to tell whether the refresh
				// produced a different one.
				String accessToken = session.getAccessToken();
				if (!EMPTY.equals(accessToken)) {
					connection.setRequestProperty("Authorization", "Bearer "
							+ accessToken);
				}
				// POST for new files, PUT otherwise.
				if (isNew) {
					connection.setRequestMethod(HttpMethod.POST.toString());
				} else {
					connection.setRequestMethod(HttpMethod.PUT.toString());
				}

				StringBuilder sb = buildFormFields(formData, boundary);
				StringBuilder partHeader = buildFilePartHeader(context,
						attachmentUri, fileFieldName, boundaryDelimiter);

				// A fixed length is declared only for non-streamed attachments whose computed
				// length is positive; otherwise HttpURLConnection's default body handling applies.
				if (!AttachmentValidator.isStreamed(attachmentUri, context)) {
					int contentLength = computeContentLength(context, attachmentUri,
							endBoundary, sb, partHeader);

					if (contentLength > 0) {
						connection.setFixedLengthStreamingMode(contentLength);
					}
				}
				OutputStream output = connection.getOutputStream();

				// Form fields go before the file part; buildFormFields begins each field with a
				// CRLF ahead of its boundary.
				if (formData != null) {
					output.write(sb.toString().getBytes());
				}
				// Here we create a buffer of 1024 bytes from our image.
				// So every pass in a While loop writes 1k to the server

				if (attachmentUri != null) {
					output.write(partHeader.toString().getBytes());

					UriItem image = new UriItem(attachmentUri);
					int read;

					ContentResolver contentResolver = context
							.getContentResolver();
					InputStream is = contentResolver
							.openInputStream(attachmentUri);
					try {
					// available() serves as the total for progress; when it reports 0 no progress
					// events are posted.
					int fileLength = is.available();

					byte[] buffer = new byte[1024];
					int totalWritten = 0;
					int newprogress = -1;
					while ((read = is.read(buffer)) != -1) {
						output.write(buffer, 0, read);
						totalWritten += read;
						// A percent is posted only when it changes, reusing the same UriItem, so a
						// 10240-byte file read in 1024-byte chunks posts 10, 20 and so on up to
						// 100.
						if (fileLength > 0 && read <= fileLength) {
							// post the upload progress in percent whenever it changes
							float percentFloat = ((float) totalWritten / (float) fileLength) * 100;
							int percent = (int) (percentFloat);
							if (newprogress != percent) {
								newprogress = percent;
								image.setIndex(newprogress);
								EventBus.getDefault().post(image);
							}

						}
					}

					} finally {
						is.close();
					}
					// This CRLF ends the file part before the closing boundary and is counted in
					// computeContentLength.
					output.write(LINE_FEED.getBytes());
				}

				// Write finally the last line for the end bundary to indicate
				// the end of the data-stream.
				output.write(endBoundary.getBytes());

				output.close();

				// The status is read only after the whole body is written and the stream closed.
				int responseCode = connection.getResponseCode();
				if (isSuccessCode(responseCode)) {
					result = readResponse(connection);
				} else if (responseCode == 401) {
					final String refreshedAccessToken = session
							.getPreference(session.getRefreshToken());
					if (accessToken.equals(refreshedAccessToken)) {
						EventBus.getDefault().post(new Counter(404));// OAUTH_REFRESH_TOKEN_EXPIRED
						throw new UserNotLoggedInException(
								"Unable to refresh bearer token");
					} else {
						result = upload(context, uri, formData, attachmentUri,
								fileFieldName, isNew);
					}
				} else {
					throw new BadServerResponseException("While attempting "
							+ uri.toString(), responseCode);
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				wakeLock.release();
				connection.disconnect();
			}

			return result;
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * The length is the sum of file bytes, form text bytes, part header bytes, closing boundary
	 * and the CRLF after the file. A file size of 0 returns 0, which leaves the length undeclared.
	 * Text lengths come from getBytes with the platform default charset, the same conversion
	 * upload uses when writing.
	 */
	private int computeContentLength(Context context, Uri attachmentUri,
			String endBoundary, StringBuilder sb, StringBuilder partHeader) {
		int fileBytes = AttachmentValidator.getFileSize(context,
				attachmentUri);
		if (fileBytes == 0) {
			return 0;
		}
		int formLength = sb.toString().getBytes().length;
		int headerLen = partHeader.toString().getBytes().length;
		int tailLen = endBoundary.length();
		if (attachmentUri != null) {
			tailLen += "\r\n".length();
		}
		// E.g. 5000 file bytes, 120 form bytes, a 150-byte part header and a 44-byte tail plus the
		// 2-byte CRLF after the file give 5316.
		final int contentLength = fileBytes + tailLen + formLength + headerLen;
		return contentLength;
	}

	/**
	 * Returns an empty builder when there is no attachment, so it adds nothing to the length or
	 * the output. Otherwise it holds the boundary line, a Content-Disposition naming the field and
	 * file, and an octet-stream type, ending with the blank line that precedes the raw bytes.
	 */
	private StringBuilder buildFilePartHeader(Context context, Uri attachmentUri,
			String fileFieldName, String boundaryDelimiter) {
		StringBuilder connectArgs = new StringBuilder();
		if (attachmentUri != null) {
			String fileName = getFileName(context, attachmentUri);
			connectArgs.append(boundaryDelimiter);
			connectArgs.append("Content-Disposition: form-data; name=\"")
					.append(fileFieldName).append("\"; filename=\"")
					.append(fileName)
					.append("\"\r\nContent-Type: application/octet-stream")
					.append("\r\n\r\n");
		}
		return connectArgs;
	}

	/**
	 * Each pair becomes CRLF, the dashed boundary, CRLF, a Content-Disposition line naming the
	 * field, a blank line, the value and a closing CRLF; a null list gives an empty builder.
	 */
	private StringBuilder buildFormFields(List<? extends NameValuePair> formData,
			String boundary) {
		StringBuilder fieldParts = new StringBuilder();
		if (formData != null) {
			for (NameValuePair formDataField : formData) {
				fieldParts.append("\r\n").append("--").append(boundary)
						.append("\r\n")
						.append("Content-Disposition: form-data; name=\"")
						.append(formDataField.getName()).append("\"")
						.append("\r\n\r\n").append(formDataField.getValue())
						.append("\r\n");
			}
		}
		return fieldParts;
	}

	/**
	 * Rethrows any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		// The cast to T is erased, so nothing is checked at run time and a checked exception
		// leaves undeclared; the RuntimeException return type lets callers write throw
		// sneakyThrow(e) so the compiler sees the path end.
		throw (T) thrown;
	}

}
