package com.sytedor.fridaybase.server;

import android.content.Context;
import android.net.Uri;

import com.sytedor.fridaybase.response.FridayHttpPostResponse;
import com.sytedor.fridaybase.response.FridayHttpResponse;
import com.sytedor.fridaybase.response.FridaySyncCancelException;
import com.sytedor.fridaybase.response.PushResponse;
import com.sytedor.fridaybase.snaps.ImageSnap;
import com.sytedor.fridaybase.snaps.WrapperBase;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs the HTTP calls of ApiFactory. The pairs from getParamPair go in the query string,
 * after any the URL already has; bodies go raw, uploads as multipart/form-data. Returns the status
 * and the body text, null when the body is empty.
 */
public class CloudRestClient {

	/**
	 * A base URL such as http://127.0.0.1:8080 (no trailing slash) that replaces the scheme and
	 * host of every request, keeping the path. Null keeps the hosts ApiFactory names.
	 */
	public static String sServerOverride = System.getProperty("trail.server");

	private static final String BOUNDARY = "FridayFormBoundary7d93b1";

	public static FridayHttpResponse doGetRequest(String url,
			ArrayList<BasicNameValuePair> params) throws IOException {
		return readResponse(open("GET", url, params));
	}

	public static FridayHttpResponse doDeleteRequest(String url,
			ArrayList<BasicNameValuePair> params) throws IOException {
		return readResponse(open("DELETE", url, params));
	}

	/**
	 * A sync thread interrupted by a sync cancel gives up before uploading.
	 */
	public static FridayHttpPostResponse doPostRequest(String url, byte[] body,
			ArrayList<BasicNameValuePair> params) throws IOException,
			FridaySyncCancelException {
		if (Thread.interrupted()) {
			throw new FridaySyncCancelException();
		}
		return send("POST", url, body, "application/octet-stream", params);
	}

	public static FridayHttpPostResponse doPutRequest(byte[] body, String url,
			ArrayList<BasicNameValuePair> params) throws IOException {
		return send("PUT", url, body, "application/octet-stream", params);
	}

	/**
	 * Uploads the error logs. Success is a 200, and the reply's "timestamp" is the newest log the
	 * server stored.
	 */
	public static FridayHttpPostResponse dotempPostRequest(String url, byte[] body,
			ArrayList<BasicNameValuePair> params) throws IOException {
		FridayHttpPostResponse response = send("POST", url, body, "application/json", params);
		response.mSuccess = response.mResponseCode == 200;
		if (response.mSuccess && response.mContent != null) {
			try {
				response.mErrorTimestamp = new JSONObject(response.mContent).optLong("timestamp", -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return response;
	}

	/**
	 * Parts: "data" (userdata), "image_data" (image meta), "location" when known, and the file
	 * as "image".
	 */
	public static FridayHttpPostResponse doPostImageRequest(Context context, String url,
			WrapperBase snap, ArrayList<BasicNameValuePair> params) throws IOException {
		ImageSnap image = (ImageSnap) snap;
		HttpURLConnection connection = openMultipart(url, params);
		OutputStream out = connection.getOutputStream();
		writeTextPart(out, "data", String.valueOf(image.getUserdataForPost(context)));
		writeTextPart(out, "image_data", String.valueOf(image.getImageDataForPost()));
		if (image.getLocationForImagePost() != null) {
			writeTextPart(out, "location", image.getLocationForImagePost());
		}
		writeFilePart(out, image.getName(), image.getMimeType(),
				new FileInputStream(image.getLocalUrl()));
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		return readPostResponse(connection);
	}

	/**
	 * Parts: "data" (the JSON array of notes) and, when a note carries one, the image as "image".
	 */
	public static FridayHttpPostResponse doPostNoteRequest(Context context, String url,
			PushResponse push, ArrayList<BasicNameValuePair> params) throws IOException {
		HttpURLConnection connection = openMultipart(url, params);
		OutputStream out = connection.getOutputStream();
		writeTextPart(out, "data", push.mData);
		if (push.mImageUrl != null) {
			writeFilePart(out, push.mImageName, push.mImageMimeType, context
					.getContentResolver().openInputStream(Uri.parse(push.mImageUrl)));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		return readPostResponse(connection);
	}

	public static String convertStreamToString(SoftReference<InputStream> is)
			throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int read;
		while ((read = is.get().read(chunk)) != -1) {
			buffer.write(chunk, 0, read);
		}
		return buffer.toString("UTF-8");
	}

	private static HttpURLConnection open(String method, String url,
			ArrayList<BasicNameValuePair> params) throws IOException {
		if (sServerOverride != null) {
			url = sServerOverride + url.replaceFirst("^[a-zA-Z]+://[^/]*", "");
		}
		if (params != null && params.size() != 0) {
			url += (url.indexOf('?') == -1 ? "?" : "&") + URLEncodedUtils.format(params, "utf-8");
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		return connection;
	}

	private static FridayHttpPostResponse send(String method, String url, byte[] body,
			String contentType, ArrayList<BasicNameValuePair> params) throws IOException {
		HttpURLConnection connection = open(method, url, params);
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
		}
		return readPostResponse(connection);
	}

	private static HttpURLConnection openMultipart(String url,
			ArrayList<BasicNameValuePair> params) throws IOException {
		HttpURLConnection connection = open("POST", url, params);
		connection.setDoOutput(true);
		connection.setChunkedStreamingMode(0);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		return connection;
	}

	private static void writeTextPart(OutputStream out, String name, String value)
			throws IOException {
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name
				+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + value + "\r\n")
				.getBytes("UTF-8"));
	}

	private static void writeFilePart(OutputStream out, String fileName, String mimeType,
			InputStream in) throws IOException {
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\""
				+ fileName + "\"\r\nContent-Type: " + mimeType + "\r\n\r\n").getBytes("UTF-8"));
		byte[] chunk = new byte[8192];
		int read;
		try {
			while ((read = in.read(chunk)) != -1) {
				out.write(chunk, 0, read);
			}
		} finally {
			in.close();
		}
		out.write("\r\n".getBytes("UTF-8"));
	}

	/**
	 * Error codes carry their body on the error stream.
	 */
	private static String readBody(HttpURLConnection connection, int code) throws IOException {
		InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
		if (in == null) {
			return null;
		}
		try {
			String body = convertStreamToString(new SoftReference<InputStream>(in));
			return body.length() == 0 ? null : body;
		} finally {
			in.close();
		}
	}

	private static FridayHttpResponse readResponse(HttpURLConnection connection)
			throws IOException {
		FridayHttpResponse response = new FridayHttpResponse();
		response.mStatusCode = connection.getResponseCode();
		response.mContent = readBody(connection, response.mStatusCode);
		return response;
	}

	private static FridayHttpPostResponse readPostResponse(HttpURLConnection connection)
			throws IOException {
		FridayHttpPostResponse response = new FridayHttpPostResponse();
		response.mResponseCode = connection.getResponseCode();
		response.mContent = readBody(connection, response.mResponseCode);
		return response;
	}
}
