// Replacement server (not the app's code): a stand-in for the app's backend, for runs and tests. See the class comment.
package com.sytedor.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * A replacement for the app's backend (api.service.example/api/..., img.service.example/api/photo/ and
 * logs.service.example/upload_client_crash_logs/), for runs and tests; Google's directions and static map paths get
 * plain answers. It listens on loopback, keeps in memory what the app pushes, per user, and computes every answer
 * from that. Google sign-in is a stand-in: id_token must be "stub-token:" + the account's email.
 * Run: java com.sytedor.stubserver.ReplacementServer PORT
 */
public class ReplacementServer implements HttpHandler {
	public static final String TOKEN_PREFIX = "stub-token:";
	private static final long DAY = 86400000L;
	/** High-water mark streams; the first five are those of snap types 0..4. */
	private static final String[] STREAMS = { "Call", "Sms", "Song", "Note", "Image", "BatteryLog", "SystemEvent", "Travelog" };
	private static final Set<String> NOT_SEARCHED = new HashSet<String>(Arrays.asList("signature", "cloud_path", "local_path"));
	private static final Comparator<Map<String, Object>> BY_TIME = (a, b) -> Long.compare(ts(a), ts(b));

	private final HttpServer mServer;
	private final Map<String, User> mUsers = new HashMap<String, User>();
	private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
	private int mNextUserId = 1;

	private static class User {
		final int mId;
		final String mEmail, mName;
		String mScope, mUuid;
		boolean mDeviceIdSaved, mGmtDeltaSaved;
		/** Snaps by "type:signature", tags by the same key. */
		final Map<String, Map<String, Object>> mSnaps = new HashMap<String, Map<String, Object>>();
		final Map<String, Map<String, Object>> mTags = new HashMap<String, Map<String, Object>>();
		final TreeMap<Long, double[]> mFixes = new TreeMap<Long, double[]>();
		final Map<String, Long> mMarks = new HashMap<String, Long>();
		final Map<String, Object> mPrefs = new LinkedHashMap<String, Object>();
		final List<Map<String, Object>> mAccounts = new ArrayList<Map<String, Object>>();
		/** friday_id by normalized phone or email. */
		final Map<String, Long> mPeople = new HashMap<String, Long>();

		User(int id, String email, String uuid) {
			mId = id;
			mEmail = email;
			mName = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
			mUuid = uuid == null ? "" : uuid;
		}
	}

	/** One request: its parameters (query and multipart text parts), raw body and uploaded file. */
	private static class Req {
		final HttpExchange mEx;
		final Map<String, List<String>> mParams = new LinkedHashMap<String, List<String>>();
		byte[] mBody, mFile;
		User mUser;

		Req(HttpExchange ex) {
			mEx = ex;
		}

		void add(String name, String value) {
			if (!mParams.containsKey(name))
				mParams.put(name, new ArrayList<String>());
			mParams.get(name).add(value);
		}

		void addEncoded(String pairs) throws UnsupportedEncodingException {
			if (pairs != null)
				for (String pair : pairs.split("&"))
					if (!pair.isEmpty()) {
						int eq = pair.indexOf('=');
						add(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
								eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
		}

		List<String> all(String name) {
			return mParams.containsKey(name) ? mParams.get(name) : Collections.<String> emptyList();
		}

		String get(String name) {
			List<String> values = all(name);
			return values.isEmpty() ? null : values.get(0);
		}

		long get(String name, long absent) {
			return get(name) == null ? absent : Long.parseLong(get(name).trim());
		}

		/** The raw body as text, gunzipped when it is gzip (AppUtils.compress). */
		String payload() throws IOException {
			if (mBody == null)
				return "";
			InputStream in = new ByteArrayInputStream(mBody);
			if (mBody.length > 1 && (mBody[0] & 0xff) == 0x1f && (mBody[1] & 0xff) == 0x8b)
				in = new GZIPInputStream(in);
			return new String(readAll(in), StandardCharsets.UTF_8);
		}

		String base() {
			String host = mEx.getRequestHeaders().getFirst("Host");
			return "http://" + (host != null ? host : "127.0.0.1:" + mEx.getLocalAddress().getPort());
		}

		void send(int code, Object body) throws IOException {
			byte[] b = body == null ? null : body instanceof byte[] ? (byte[]) body : Json.write(body).getBytes(StandardCharsets.UTF_8);
			if (!(body instanceof byte[]))
				mEx.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			mEx.sendResponseHeaders(code, b == null ? -1 : b.length);
			if (b != null)
				mEx.getResponseBody().write(b);
		}
	}

	private ReplacementServer(HttpServer server) {
		mServer = server;
	}

	/** Starts the server on a loopback port; 0 takes a free one. */
	public static ReplacementServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		ReplacementServer replacement = new ReplacementServer(server);
		server.createContext("/", replacement);
		server.start();
		return replacement;
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println("Replacement server on http://127.0.0.1:" + start(Integer.parseInt(args[0])).getPort());
	}

	// Requests are handled one at a time on the server's own thread, so the stores need no locks.
	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Req r = read(ex);
			String path = ex.getRequestURI().getPath();
			if (path.endsWith("/"))
				path = path.substring(0, path.length() - 1);
			if (path.startsWith("/media/")) {
				media(r, path);
				return;
			}
			// Google's road routing, map images and profile pictures are outside services: plain stand-ins,
			// no route and a one-pixel image of the maps stand-in's colour.
			if (path.equals("/maps/api/directions/json")) {
				r.send(200, obj("routes", new ArrayList<Object>()));
				return;
			}
			if (path.equals("/maps/api/staticmap") || path.equals("/profile.png")) {
				r.send(200, Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGN4+vg+AAVYAqhyXHCrAAAAAElFTkSuQmCC"));
				return;
			}
			if (path.equals("/upload_client_crash_logs")) {
				errorLogs(r);
				return;
			}
			if (!signedIn(r, path.equals("/api/gplusunioauth"))) {
				// 401, not 403: the app logs out on 403.
				r.send(401, status(401, "Not signed in"));
				return;
			}
			User u = r.mUser;
			String snapKey = r.get("snaptype") + ":" + r.get("signature");
			switch (ex.getRequestMethod() + " " + path) {
			case "GET /api/gplusunioauth":
				signIn(r);
				break;
			case "POST /api/timeline/all":
				bulk(u, m(Json.parse(r.payload())));
				r.send(200, status(200, ""));
				break;
			case "DELETE /api/timeline/all":
				mUsers.remove(u.mEmail.toLowerCase(Locale.ROOT));
				mFiles.keySet().removeIf(p -> p.startsWith("/media/" + u.mId + "/"));
				r.send(204, null);
				break;
			case "GET /api/timeline/lasttimestamp":
				lastTimestamps(r);
				break;
			case "GET /api/search":
				search(r);
				break;
			case "GET /api/trail":
				trail(r);
				break;
			case "GET /api/infograph":
				digest(r);
				break;
			case "GET /api/ml":
				if ("dialer".equals(r.get("app_id")))
					dialer(r);
				else
					recommend(r);
				break;
			case "GET /api/snapaction":
				if (u.mSnaps.containsKey(snapKey))
					r.send(200, obj("data", withTag(u, u.mSnaps.get(snapKey))));
				else
					r.send(404, status(404, "Event not found"));
				break;
			case "PUT /api/snapaction":
				tag(r, snapKey);
				break;
			case "DELETE /api/snapaction":
				u.mSnaps.remove(snapKey);
				u.mTags.remove(snapKey);
				r.send(204, null);
				break;
			case "GET /api/user/thirdparty":
				r.send(200, ok(u.mAccounts));
				break;
			case "DELETE /api/user/thirdparty":
			case "DELETE /api/user/google":
				unlink(r);
				break;
			case "GET /api/user/preference":
				preferences(r);
				break;
			case "PUT /api/user/preference":
				u.mUuid = (String) or(r.get("UUID"), u.mUuid);
				r.send(200, status(200, "This phone is now your active device"));
				break;
			case "POST /api/photo":
				photo(r);
				break;
			case "POST /api/note":
				notes(r);
				break;
			default:
				r.send(404, status(404, "Not found"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			byte[] b = Json.write(status(400, "Bad request: " + e)).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(400, b.length);
			ex.getResponseBody().write(b);
		} finally {
			ex.close();
		}
	}

	private static Req read(HttpExchange ex) throws IOException {
		Req r = new Req(ex);
		r.addEncoded(ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher boundary = Pattern.compile("multipart/.*boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (boundary.find())
			multipart(r, body, ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1));
		else if (body.length > 0)
			r.mBody = body;
		return r;
	}

	/** Text parts become parameters; the part with a file name is the file. */
	private static void multipart(Req r, byte[] body, byte[] delimiter) {
		int at = indexOf(body, delimiter, 0);
		while (at >= 0 && at + delimiter.length + 1 < body.length && body[at + delimiter.length] != '-') {
			int start = at + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0)
				return;
			String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(head);
			if (head.contains("filename="))
				r.mFile = content;
			else if (name.find())
				r.add(name.group(1), new String(content, StandardCharsets.UTF_8));
			at = next;
		}
	}

	private boolean signedIn(Req r, boolean signIn) {
		String token = r.get("id_token"), email = r.get("email");
		if (email == null || token == null || !token.startsWith(TOKEN_PREFIX))
			return false;
		String who = token.substring(TOKEN_PREFIX.length());
		r.mUser = mUsers.get(who.toLowerCase(Locale.ROOT));
		// Only sign-in takes an unknown user, and only a known one may name another account (to add it).
		boolean same = who.equalsIgnoreCase(email);
		if (r.mUser == null ? !signIn || !same : !signIn && !same)
			return false;
		if (r.mUser != null) {
			r.mUser.mDeviceIdSaved |= r.get("DEVICE_ID") != null;
			r.mUser.mGmtDeltaSaved |= r.get("user_tz_delta") != null;
		}
		return true;
	}

	private void signIn(Req r) throws IOException {
		String email = r.get("email"), scope = r.get("scope");
		User u = r.mUser;
		if (u != null && !u.mEmail.equalsIgnoreCase(email)) {
			link(u, email, scope);
			r.send(200, ok(obj("status", true, "signup", false, "account", email, "name", email.split("@")[0], "scope", scope)));
			return;
		}
		boolean signup = false;
		if (r.get("check_user") == null) {
			if (u == null && r.get("code") != null) {
				u = new User(mNextUserId++, email, r.get("UUID"));
				mUsers.put(email.toLowerCase(Locale.ROOT), u);
				signup = true;
			}
			if (u != null && (signup || scope != null)) {
				u.mScope = scope;
				link(u, u.mEmail, scope);
			}
		}
		// The side menu needs the Google profile's picture and gender (its placeholder); stand-ins: this server's
		// own plain image and Google's neutral "other".
		r.send(200, ok(u == null ? obj("status", false, "signup", false)
				: obj("status", true, "signup", signup, "account", u.mEmail, "name", u.mName, "scope", u.mScope,
						"gender", "other", "image", r.base() + "/profile.png")));
	}

	private static void link(User u, String email, String scope) {
		u.mAccounts.removeIf(a -> "google".equals(a.get("account")) && email.equalsIgnoreCase((String) a.get("account_id")));
		u.mAccounts.add(obj("account", "google", "account_id", email, "name", email.split("@")[0], "status", "true",
				"scope", scope == null ? "" : scope));
	}

	private static void unlink(Req r) throws IOException {
		String account = r.get("ACCOUNT"), id = r.get("ACCOUNTID");
		if ("google".equals(account) && r.mUser.mEmail.equalsIgnoreCase(id)) {
			r.send(409, status(409, "The primary account can't be removed"));
			return;
		}
		r.mUser.mAccounts.removeIf(a -> a.get("account").equals(account) && String.valueOf(a.get("account_id")).equalsIgnoreCase(id));
		r.send(204, null);
	}

	private static void preferences(Req r) throws IOException {
		User u = r.mUser;
		List<Object> list = new ArrayList<Object>();
		list.add(obj("key", "UUID", "value", u.mUuid));
		for (Map.Entry<String, Object> e : u.mPrefs.entrySet())
			list.add(obj("key", e.getKey(), "value", e.getValue()));
		list.add(obj("key", "calllastts", "value", mark(u, "Call")));
		list.add(obj("key", "smslastts", "value", mark(u, "Sms")));
		list.add(obj("key", "imagelastts", "value", mark(u, "Image")));
		r.send(200, ok(list));
	}

	private static void lastTimestamps(Req r) throws IOException {
		User u = r.mUser;
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		for (String stream : STREAMS)
			data.put(stream, mark(u, stream));
		data.put("UUID", u.mUuid);
		data.put("BulksyncState", false);
		data.put("isDeviceIdSaved", u.mDeviceIdSaved ? 1 : 0);
		data.put("isGmtDeltaSaved", u.mGmtDeltaSaved ? 1 : 0);
		r.send(200, ok(data));
	}

	private static long mark(User u, String stream) {
		return u.mMarks.containsKey(stream) ? u.mMarks.get(stream) : 0L;
	}

	private static void advance(User u, String stream, long ts) {
		u.mMarks.put(stream, Math.max(ts, mark(u, stream)));
	}

	/** Keeps the bulk upload (RainSync): the snaps, the fixes, the marks of battery rows and events, and the settings. */
	private void bulk(User u, Map<String, Object> sync) {
		for (String stream : STREAMS) {
			List<Object> rows = l(sync.get(stream));
			for (int i = 0; rows != null && i < rows.size(); i++) {
				Map<String, Object> row = m(rows.get(i));
				if (stream.equals("Call") || stream.equals("Sms") || stream.equals("Song"))
					ingest(u, row, null, null);
				else
					advance(u, stream, num(row.get("timestamp")));
				if (stream.equals("Travelog") && coords(row) != null)
					u.mFixes.put(num(row.get("timestamp")), coords(row));
			}
		}
		List<Object> prefs = l(sync.get("Preferences"));
		for (int i = 0; prefs != null && i < prefs.size(); i++) {
			String key = (String) m(prefs.get(i)).get("key");
			Object value = m(prefs.get(i)).get("value");
			if (value instanceof String && ((String) value).matches("-?\\d{1,18}"))
				value = Long.valueOf((String) value);
			// The active device changes only through PUT preference; the last timestamps come from the marks.
			if (!Arrays.asList("UUID", "calllastts", "smslastts", "imagelastts").contains(key))
				u.mPrefs.put(key, value);
		}
	}

	/** Stores a pushed snap (or note, with its uploaded image), giving it a signature and its people friday ids. */
	private void ingest(User u, Map<String, Object> pushed, byte[] file, String base) {
		int type = (int) num(pushed.get("type"));
		Map<String, Object> data = new LinkedHashMap<String, Object>(m(pushed.get("data")));
		long ts = num(data.get("timestamp"));
		String signature = type + "_" + ts;
		data.put("signature", signature);
		Map<String, Object> snap = obj("type", type, "data", data, "location", place(pushed.get("location")));
		List<Object> people = people(u, pushed.get(type == 3 ? "ttag_multi_people" : "people"));
		if (!people.isEmpty())
			snap.put("people", people);
		if (type == 3) {
			data.remove("raw_content");
			data.remove("sharing_services");
			if (data.get("content") == null)
				data.put("content", "");
			data.put("note_id", signature);
			snap.put("count", people.size());
			Map<String, Object> image = m(pushed.get("image"));
			if (image != null && m(image.get("meta_data")) != null && file != null) {
				Map<String, Object> stored = image(u, m(image.get("meta_data")), file, base);
				stored.put("supported_size", new ArrayList<Object>());
				snap.put("images", new ArrayList<Object>(Collections.singletonList(stored)));
			}
		}
		u.mSnaps.put(type + ":" + signature, snap);
		if (type < 5)
			advance(u, STREAMS[type], ts);
	}

	/** Keeps an uploaded image file and returns its image_data, with the URL this server serves it at. */
	private Map<String, Object> image(User u, Map<String, Object> meta, byte[] file, String base) {
		String signature = String.valueOf(meta.get("signature")), name = meta.get("name") == null ? "" : (String) meta.get("name");
		String path = "/media/" + u.mId + "/" + signature.replaceAll("[^A-Za-z0-9_-]", "_") + "."
				+ (name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).replaceAll("[^A-Za-z0-9]", "") : "jpg");
		mFiles.put(path, file);
		return obj("name", name, "width", or(meta.get("width"), 0), "height", or(meta.get("height"), 0),
				"image_id", or(meta.get("image_id"), 0), "local_path", or(meta.get("local_path"), ""), "signature", signature,
				"cloud_path", base + path);
	}

	/** Parts "data" (userdata), "image_data", "location" when known, and the file. */
	private void photo(Req r) throws IOException {
		Map<String, Object> data = m(tryParse(r.get("data"))), meta = m(tryParse(r.get("image_data")));
		if (data == null || meta == null || r.mFile == null) {
			r.send(400, status(400, "The photo, its data and its image data are needed"));
			return;
		}
		data.put("signature", String.valueOf(meta.get("signature")));
		r.mUser.mSnaps.put("4:" + meta.get("signature"), obj("type", 4, "data", data, "image_data", image(r.mUser, meta, r.mFile, r.base()),
				"location", place(tryParse(r.get("location")))));
		advance(r.mUser, "Image", num(data.get("timestamp")));
		r.send(200, status(200, ""));
	}

	/** Part "data" holds the notes, and the file (if any) is the image of the one note that has one. */
	private void notes(Req r) throws IOException {
		List<Object> notes = l(tryParse(r.get("data")));
		if (notes == null) {
			r.send(400, status(400, "No notes"));
			return;
		}
		for (Object note : notes)
			ingest(r.mUser, m(note), m(note).containsKey("image") ? r.mFile : null, r.base());
		r.send(200, status(200, ""));
	}

	private static void tag(Req r, String snapKey) throws IOException {
		Map<String, Object> body = m(Json.parse(r.payload()));
		if (!r.mUser.mTags.containsKey(snapKey))
			r.mUser.mTags.put(snapKey, new LinkedHashMap<String, Object>());
		Map<String, Object> tag = r.mUser.mTags.get(snapKey);
		if (body.containsKey("ttag_text"))
			tag.put("text", body.get("ttag_text"));
		if (body.containsKey("ttag_multi_people"))
			tag.put("people", people(r.mUser, body.get("ttag_multi_people")));
		if (body.containsKey("itag_favourite"))
			tag.put("favourite", body.get("itag_favourite"));
		r.send(200, status(200, ""));
	}

	/** Answers with the newest "tsp" of the logs received, up to which the app then deletes them. */
	private static void errorLogs(Req r) throws IOException {
		List<Object> logs = l(tryParse(r.payload()));
		long latest = -1;
		if (logs != null)
			for (Object log : logs)
				if (m(log) != null)
					latest = Math.max(latest, num(m(log).get("tsp")));
		if (latest < 0)
			r.send(400, status(400, "No logs"));
		else
			r.send(200, obj("timestamp", latest));
	}

	private void media(Req r, String path) throws IOException {
		byte[] file = mFiles.containsKey(path) ? mFiles.get(path) : mFiles.get(path.replaceFirst("/\\d+_([^/]*)$", "/$1"));
		if (file == null) {
			r.send(404, status(404, "Not found"));
			return;
		}
		String type = URLConnection.guessContentTypeFromName(path);
		r.mEx.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
		r.send(200, file);
	}

	private static void search(Req r) throws IOException {
		User u = r.mUser;
		Set<Long> types = new HashSet<Long>();
		boolean favourite = false, withPeople = false;
		for (String filter : r.all("filter")) {
			long f = Long.parseLong(filter);
			if (f >= 0 && f <= 6)
				types.add(f);
			favourite |= f == 15;
			withPeople |= f == 14;
		}
		String place = r.get("place");
		List<String> ids = r.all("friday_id"), words = new ArrayList<String>();
		List<String> queries = new ArrayList<String>(r.all("last_solr_query"));
		queries.addAll(r.all("query"));
		for (String query : queries)
			for (String word : query.toLowerCase(Locale.ROOT).split("\\s+"))
				if (!word.isEmpty() && !words.contains(word))
					words.add(word);
		long from = r.get("from_ts", Long.MIN_VALUE), to = r.get("to_ts", Long.MAX_VALUE);
		boolean more = "1".equals(r.get("load_more"));
		List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> stored : u.mSnaps.values()) {
			Map<String, Object> s = withTag(u, stored), tag = m(s.get("tag"));
			long ts = ts(s);
			List<Object> persons = persons(s);
			List<String> personIds = new ArrayList<String>();
			for (Object p : persons)
				personIds.add(String.valueOf(m(p).get("friday_id")));
			StringBuilder text = new StringBuilder();
			text(s, "", text);
			if ((types.isEmpty() || types.contains(num(s.get("type"))))
					&& (!favourite || tag != null && num(tag.get("favourite")) == 1)
					&& (!withPeople || !persons.isEmpty())
					&& (place == null || m(s.get("location")) != null && place.equalsIgnoreCase(String.valueOf(m(s.get("location")).get("venue_name"))))
					&& (ids.isEmpty() || !Collections.disjoint(ids, personIds))
					&& words.stream().allMatch(w -> text.indexOf(w) >= 0)
					&& ts >= from && (more ? ts < to : ts <= to))
				hits.add(s);
		}
		hits.sort(Collections.reverseOrder(BY_TIME));
		if (hits.isEmpty()) {
			r.send(200, more ? status(212, "No more results") : status(213, "No results"));
			return;
		}
		List<Map<String, Object>> page = hits.subList(0, Math.min(50, hits.size()));
		List<Object> timeline = new ArrayList<Object>();
		List<Object> group = null;
		long groupType = -1;
		for (Map<String, Object> s : page) {
			if (group == null || num(s.get("type")) != groupType) {
				group = new ArrayList<Object>();
				groupType = num(s.get("type"));
				timeline.add(obj("type", groupType, "content", group));
			}
			group.add(s);
		}
		r.send(200, ok(obj("timeline", timeline, "cache_start_ts", ts(page.get(page.size() - 1)), "cache_end_ts", ts(page.get(0)),
				"statistics", "1".equals(r.get("statistics")) ? statistics(hits) : null,
				"last_solr_query", words.isEmpty() ? null : String.join(" ", words))));
	}

	/** Counts, places and contacts of the snaps found, newest first. */
	private static Map<String, Object> statistics(List<Map<String, Object>> snaps) {
		long[] counts = new long[7];
		long favourites = 0, checkins = 0;
		Map<String, Object> newest = null;
		Map<Object, Map<String, Object>> contacts = new LinkedHashMap<Object, Map<String, Object>>();
		Map<String, Map<String, Object>> venues = new LinkedHashMap<String, Map<String, Object>>();
		for (Map<String, Object> s : snaps) {
			counts[(int) num(s.get("type"))]++;
			if (m(s.get("tag")) != null && num(m(s.get("tag")).get("favourite")) == 1)
				favourites++;
			for (Object o : persons(s)) {
				Map<String, Object> p = m(o);
				Map<String, Object> contact = contacts.get(p.get("friday_id"));
				if (contact == null)
					contacts.put(p.get("friday_id"), contact = obj("friday_id", p.get("friday_id"), "rank", 0, "name", p.get("name"),
							"phone", p.get("phone"), "email", p.get("email")));
				else if (contact.get("name").equals(contact.get("phone")) || "".equals(contact.get("name")))
					contact.put("name", p.get("name"));
				contact.put("rank", num(contact.get("rank")) + 1);
			}
			String venue = venue(s);
			if (venue == null)
				continue;
			checkins++;
			if (newest == null)
				newest = s;
			double[] at = coords(s);
			if (!venues.containsKey(venue))
				venues.put(venue, obj("venue_name", venue, "count", 0, "latest_timestamp", ts(s), "latitude", at[0], "longitude", at[1]));
			venues.get(venue).put("count", num(venues.get(venue).get("count")) + 1);
		}
		List<Map<String, Object>> checkinList = new ArrayList<Map<String, Object>>(venues.values());
		checkinList.sort((a, b) -> Long.compare(num(b.get("count")), num(a.get("count"))));
		List<Map<String, Object>> contactList = new ArrayList<Map<String, Object>>(contacts.values());
		contactList.sort((a, b) -> Long.compare(num(b.get("rank")), num(a.get("rank"))));
		return obj("count", obj("call", counts[0], "sms", counts[1], "song", counts[2], "note", counts[3], "image", counts[4],
				"thirdparty", counts[5], "mail", counts[6], "contacts", contacts.size(), "favourite", favourites),
				"places", obj("total_places", venues.size(), "total_checkins", checkins, "last_chekin_time", newest == null ? 0 : ts(newest),
						"last_chekin_address", newest == null ? "" : m(newest.get("location")).get("address"), "checkins", checkinList),
				"contacts", contactList);
	}

	/** A day's fixes and snaps, oldest first; place_count clusters located entries within 50 m, as the app merges them. */
	private static void trail(Req r) throws IOException {
		User u = r.mUser;
		long from = r.get("from_ts", 0), to = r.get("to_ts", Long.MAX_VALUE);
		List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();
		for (Map.Entry<Long, double[]> fix : u.mFixes.subMap(from, to).entrySet())
			entries.add(obj("timestamp", fix.getKey(), "latitude", fix.getValue()[0], "longitude", fix.getValue()[1]));
		int events = 0;
		for (Map<String, Object> s : u.mSnaps.values())
			if (ts(s) >= from && ts(s) < to) {
				entries.add(withTag(u, s));
				events++;
			}
		entries.sort(BY_TIME);
		Map<String, Object> data = obj("trail_data", entries);
		if ("1".equals(r.get("statistics"))) {
			List<double[]> places = new ArrayList<double[]>();
			for (Map<String, Object> e : entries) {
				double[] at = coords(e);
				if (at != null && places.stream().noneMatch(p -> meters(p, at) < 50))
					places.add(at);
			}
			data.put("statistics", obj("event_count", events, "place_count", places.size()));
		}
		r.send(200, ok(data));
	}

	private static void digest(Req r) throws IOException {
		User u = r.mUser;
		long from = r.get("from_ts", 0), to = r.get("to_ts", System.currentTimeMillis());
		long first = u.mFixes.isEmpty() ? Long.MAX_VALUE : u.mFixes.firstKey();
		long[] totals = new long[7], counts = new long[7];
		List<Map<String, Object>> in = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : u.mSnaps.values()) {
			int type = (int) num(s.get("type"));
			first = Math.min(first, ts(s));
			totals[type]++;
			if (ts(s) >= from && ts(s) < to) {
				in.add(s);
				counts[type]++;
			}
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		if (!u.mSnaps.isEmpty()) {
			long days = Math.max(1, (Math.max(to, first) - first + DAY - 1) / DAY);
			List<Object> rows = new ArrayList<Object>();
			for (int type = 0; type < 7; type++)
				rows.add(obj("type", type, "count", counts[type], "average", Math.round((double) totals[type] / days)));
			data.put("count", rows);
		}
		for (int type = 0; type < 2; type++) {
			List<List<Map<String, Object>>> byPhone = ranked(in, phoneOf(type));
			if (!byPhone.isEmpty()) {
				Map<String, Object> person = m(l(byPhone.get(0).get(0).get("people")).get(0));
				data.put(type == 0 ? "call" : "sms", obj("phone", person.get("phone"), "count", byPhone.get(0).size(), "name", person.get("name")));
			}
		}
		List<List<Map<String, Object>>> songs = ranked(in, ReplacementServer::song);
		if (!songs.isEmpty()) {
			Map<String, Object> song = m(songs.get(0).get(0).get("data"));
			data.put("song", obj("album", song.get("album"), "artist", song.get("artist"), "track", song.get("track"), "count", songs.get(0).size()));
		}
		List<List<Map<String, Object>>> venues = ranked(in, ReplacementServer::venue);
		if (!venues.isEmpty()) {
			Map<String, Object> s = venues.get(0).get(0);
			data.put("location", obj("venue_name", venue(s), "latitude", coords(s)[0], "longitude", coords(s)[1], "count", venues.get(0).size()));
		}
		List<Object> images = new ArrayList<Object>();
		for (Map<String, Object> s : in)
			if (num(s.get("type")) == 4) {
				Map<String, Object> image = m(s.get("image_data"));
				images.add(obj("timestamp", ts(s), "cloud_path", image.get("cloud_path"), "local_path", image.get("local_path"),
						"height", image.get("height"), "width", image.get("width"), "signature", image.get("signature")));
			}
		if (!images.isEmpty())
			data.put("image", images);
		if (first != Long.MAX_VALUE)
			data.put("first_ts", first);
		r.send(200, ok(data));
	}

	/** Top calls, places and songs, each with its frequency relative to the first. */
	private static void recommend(Req r) throws IOException {
		Collection<Map<String, Object>> snaps = r.mUser.mSnaps.values();
		List<Object> calls = new ArrayList<Object>(), places = new ArrayList<Object>(), songs = new ArrayList<Object>();
		List<List<Map<String, Object>>> ranked = ranked(snaps, phoneOf(0));
		for (List<Map<String, Object>> g : top(ranked)) {
			Map<String, Object> person = m(l(g.get(0).get("people")).get(0));
			calls.add(obj("name", person.get("name"), "phone", person.get("phone"), "dist", (double) g.size() / ranked.get(0).size()));
		}
		ranked = ranked(snaps, ReplacementServer::venue);
		for (List<Map<String, Object>> g : top(ranked)) {
			double[] at = coords(g.get(0));
			places.add(obj("latitude", at[0], "longitude", at[1], "title", venue(g.get(0)), "dist", (double) g.size() / ranked.get(0).size()));
		}
		ranked = ranked(snaps, ReplacementServer::song);
		for (List<Map<String, Object>> g : top(ranked)) {
			Map<String, Object> song = m(g.get(0).get("data"));
			songs.add(obj("album", song.get("album"), "artist", song.get("artist"), "track", song.get("track"),
					"dist", (double) g.size() / ranked.get(0).size()));
		}
		r.send(200, ok(obj("recommend", obj("calls", calls, "locations", places, "song", songs))));
	}

	/** For each weekday and hour (in the caller's offset), the numbers most often called then, with their share. */
	private static void dialer(Req r) throws IOException {
		long delta = r.get("gmt_delta", 0);
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		List<Map<String, Object>> outgoing = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : r.mUser.mSnaps.values())
			if (num(s.get("type")) == 0 && num(m(s.get("data")).get("type")) == 2 && phone(s) != null)
				outgoing.add(s);
		List<Object> rows = new ArrayList<Object>();
		for (List<Map<String, Object>> slot : ranked(outgoing, s -> {
			calendar.setTimeInMillis(ts(s) + delta);
			return calendar.get(Calendar.DAY_OF_WEEK) + " " + calendar.get(Calendar.HOUR_OF_DAY);
		})) {
			calendar.setTimeInMillis(ts(slot.get(0)) + delta);
			for (List<Map<String, Object>> number : top(ranked(slot, ReplacementServer::phone))) {
				Map<String, Object> conditions = obj("day_of_week", calendar.get(Calendar.DAY_OF_WEEK), "hour_of_day", calendar.get(Calendar.HOUR_OF_DAY));
				for (Map<String, Object> call : number)
					if (coords(call) != null && !conditions.containsKey("latitude")) {
						conditions.put("latitude", coords(call)[0]);
						conditions.put("longitude", coords(call)[1]);
					}
				rows.add(obj("conditions", conditions, "result", obj("phone", phone(number.get(0))), "accuracy", (double) number.size() / slot.size()));
			}
		}
		r.send(200, ok(obj("timestamp", System.currentTimeMillis(), "dialer", rows)));
	}

	/** Groups snaps by key (null keys left out), biggest group first. */
	private static List<List<Map<String, Object>>> ranked(Collection<Map<String, Object>> snaps, Function<Map<String, Object>, String> key) {
		Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<String, List<Map<String, Object>>>();
		for (Map<String, Object> s : snaps) {
			String k = key.apply(s);
			if (k != null) {
				if (!groups.containsKey(k))
					groups.put(k, new ArrayList<Map<String, Object>>());
				groups.get(k).add(s);
			}
		}
		List<List<Map<String, Object>>> ranked = new ArrayList<List<Map<String, Object>>>(groups.values());
		ranked.sort((a, b) -> b.size() - a.size());
		return ranked;
	}

	private static <T> List<T> top(List<T> ranked) {
		return ranked.subList(0, Math.min(5, ranked.size()));
	}

	private static Function<Map<String, Object>, String> phoneOf(int type) {
		return s -> num(s.get("type")) == type ? phone(s) : null;
	}

	private static String phone(Map<String, Object> s) {
		List<Object> people = l(s.get("people"));
		String phone = people == null || people.isEmpty() ? null : (String) m(people.get(0)).get("phone");
		return phone == null || phone.isEmpty() ? null : phone;
	}

	private static String song(Map<String, Object> s) {
		Map<String, Object> data = m(s.get("data"));
		return num(s.get("type")) == 2 && data.get("album") != null && data.get("artist") != null && data.get("track") != null
				? data.get("album") + "\n" + data.get("artist") + "\n" + data.get("track") : null;
	}

	private static String venue(Map<String, Object> s) {
		return coords(s) == null || m(s.get("location")).get("venue_name") == null ? null : String.valueOf(m(s.get("location")).get("venue_name"));
	}

	/** The pushed location with an address and venue name made from its coordinates (the app sends only those). */
	private static Map<String, Object> place(Object pushed) {
		if (m(pushed) == null)
			return null;
		Map<String, Object> location = new LinkedHashMap<String, Object>(m(pushed));
		double[] at = coords(location);
		if (at == null) {
			location.remove("latitude");
			location.remove("longitude");
		} else {
			String name = String.format(Locale.ROOT, "%.4f, %.4f", at[0], at[1]);
			location.put("address", name);
			if (location.get("venue_name") == null)
				location.put("venue_name", name);
		}
		return location.isEmpty() ? null : location;
	}

	/** Top-level or location coordinates; -1 means none, as in the app. */
	private static double[] coords(Map<String, Object> s) {
		Map<String, Object> l = s.containsKey("latitude") ? s : m(s.get("location"));
		if (l == null || !(l.get("latitude") instanceof Number) || !(l.get("longitude") instanceof Number))
			return null;
		double[] at = { ((Number) l.get("latitude")).doubleValue(), ((Number) l.get("longitude")).doubleValue() };
		return at[0] == -1 || at[1] == -1 ? null : at;
	}

	private static double meters(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLon = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
		return 12742000 * Math.asin(Math.sqrt(h));
	}

	/** Each person with a name, a phone ("" when unknown) and this user's friday_id for them. */
	private static List<Object> people(User u, Object pushed) {
		List<Object> people = new ArrayList<Object>();
		if (l(pushed) != null)
			for (Object o : l(pushed)) {
				Map<String, Object> p = m(o);
				if (p == null)
					continue;
				String phone = p.get("phone") == null ? "" : String.valueOf(p.get("phone"));
				String email = (String) p.get("email"), digits = phone.replaceAll("\\D", "");
				String key = !digits.isEmpty() ? digits.substring(Math.max(0, digits.length() - 10))
						: email != null ? email.toLowerCase(Locale.ROOT) : String.valueOf(p.get("name"));
				if (!u.mPeople.containsKey(key))
					u.mPeople.put(key, (long) u.mPeople.size() + 1);
				Object name = p.get("name") != null ? p.get("name") : !phone.isEmpty() ? phone : email != null ? email : "";
				people.add(obj("name", name, "phone", phone, "email", email, "friday_id", u.mPeople.get(key)));
			}
		return people;
	}

	private static List<Object> persons(Map<String, Object> s) {
		List<Object> persons = new ArrayList<Object>();
		if (l(s.get("people")) != null)
			persons.addAll(l(s.get("people")));
		if (m(s.get("tag")) != null && l(m(s.get("tag")).get("people")) != null)
			persons.addAll(l(m(s.get("tag")).get("people")));
		return persons;
	}

	private static Map<String, Object> withTag(User u, Map<String, Object> snap) {
		Map<String, Object> out = new LinkedHashMap<String, Object>(snap);
		Map<String, Object> tag = u.mTags.get(num(snap.get("type")) + ":" + m(snap.get("data")).get("signature"));
		if (tag != null)
			out.put("tag", tag);
		return out;
	}

	private static void text(Object o, String key, StringBuilder sb) {
		if (m(o) != null)
			for (Map.Entry<String, Object> e : m(o).entrySet())
				text(e.getValue(), e.getKey(), sb);
		else if (l(o) != null)
			for (Object v : l(o))
				text(v, key, sb);
		else if (o instanceof String && !NOT_SEARCHED.contains(key))
			sb.append(' ').append(((String) o).toLowerCase(Locale.ROOT));
	}

	private static long ts(Map<String, Object> s) {
		return num(s.containsKey("timestamp") ? s.get("timestamp") : m(s.get("data")).get("timestamp"));
	}

	private static Map<String, Object> status(int code, String message) {
		return obj("status", obj("code", code, "user_message", message));
	}

	private static Map<String, Object> ok(Object data) {
		return obj("status", obj("code", 200, "user_message", ""), "data", data);
	}

	/** A JSON object from key, value pairs; null values are left out. */
	private static Map<String, Object> obj(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2)
			if (pairs[i + 1] != null)
				map.put((String) pairs[i], pairs[i + 1]);
		return map;
	}

	private static Object or(Object value, Object absent) {
		return value != null ? value : absent;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> m(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : null;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> l(Object o) {
		return o instanceof List ? (List<Object>) o : null;
	}

	private static long num(Object o) {
		return o instanceof Number ? ((Number) o).longValue() : o instanceof String ? Long.parseLong(((String) o).trim()) : 0;
	}

	private static Object tryParse(String text) {
		try {
			return text == null ? null : Json.parse(text.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
