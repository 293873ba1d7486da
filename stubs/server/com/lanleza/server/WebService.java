// Stand-in for the organisation's web service (GetOrgInfo, GetData, InsertUpdateRecord, UploadPhoto, EditUserProfile, LoginGetProfile, Twitter feeds, SOAP paths and files) on 127.0.0.1, serving stubs/server/seed.xml.
package com.lanleza.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

public class WebService implements HttpHandler {

	static final String[][] EVENT_SYNC = { { "SESSION", "GetSessions" }, { "SUBSESSION", "GetSubSessions" },
			{ "SUBSESSIONSPEAKER", "GetSubSpeakers" }, { "SPEAKERS", "GetSpeakers" }, { "SESSIONSPEAKER", "GetMapping" },
			{ "TRACKS", "GetTracks" }, { "EXHIBITORS", "GetExhibitors" }, { "EVENT_SPONSORS", "GetSponsors" },
			{ "HANDOUT", "GetHandouts" }, { "FLOORPLAN", "GetMap", "GetMapCoordinates" } };
	static final String[][] ORG_SYNC = { { "news", "GetNews" }, { "LOCAL", "GetLocalNews" }, { "MORE", "GetMore" },
			{ "SOCIAL", "GetSocial" }, { "SPONSORS", "GetImagesSub" } };
	static final String[] SOAP_ACTIONS = { "GetAttendees", "InsertConnectProfile", "GetDirectory", "GetMbrsInRadius",
			"GetLocEvents", "APP_GET_PENDING_PN", "GetHomeNew", "GetHome" };
	static final Map<String, String> PROFILE_COLUMNS = Map.of("ADDRESS_1", "ADDRESS_LINE_1", "ADDRESS_2", "ADDRESS_LINE_2",
			"SUPPRESS_PHONE", "cSUPPRESS_PHONE", "SUPPRESS_EMAIL", "cSUPPRESS_EMAIL", "ALLOW_MBRS_TO_CONNECT",
			"cCONNECT_THRO_REQUEST", "PROFILE_DESCRIPTION", "cPROFILE_DESCRIPTION", "DO_NOT_DISTURB", "CDO_NOT_DISTURB",
			"OPT_OUT", "cOPT_OUT", "PICTURE", "cPICTURE");
	static final Pattern CONDITION = Pattern.compile("([A-Za-z_0-9]+)\\s*([=<>])\\s*(.*)");
	static final Pattern FIELD = Pattern.compile("<([A-Za-z_0-9\\-]+)\\s*(?:/>|>(.*?)</\\1>)", Pattern.DOTALL);

	final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	HttpServer server;
	ExecutorService pool;
	String base;
	int next = 9000;

	public static WebService start(int port) throws IOException {
		WebService ws = new WebService();
		ws.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		ws.base = "http://127.0.0.1:" + ws.server.getAddress().getPort();
		ws.load();
		ws.server.createContext("/", ws);
		ws.pool = Executors.newCachedThreadPool();
		ws.server.setExecutor(ws.pool);
		ws.server.start();
		return ws;
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
	}

	public String url() {
		return base + "/Service.svc";
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public synchronized List<Map<String, String>> table(String name) {
		List<Map<String, String>> copy = new ArrayList<>();
		for (Map<String, String> r : rows(name))
			copy.add(new LinkedHashMap<>(r));
		return copy;
	}

	// The organisation's back office: sets columns of the rows where key=value (adds one when none), stamping LAST_UPDATED unless given.
	public synchronized void edit(String table, String key, String value, String... columnValues) {
		Map<String, String> set = map(columnValues);
		List<Map<String, String>> hits = new ArrayList<>();
		for (Map<String, String> r : rows(table))
			if (value.equals(r.get(key)))
				hits.add(r);
		if (hits.isEmpty())
			hits.add(add(table, map(key, value)));
		for (Map<String, String> r : hits) {
			r.putAll(set);
			if (!set.containsKey("LAST_UPDATED"))
				touch(r);
		}
	}

	void load() throws IOException {
		InputStream in = WebService.class.getResourceAsStream("/seed.xml");
		if (in == null)
			in = new FileInputStream(System.getProperty("seed", "stubs/server/seed.xml"));
		try (InputStream s = in) {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(s);
			NodeList list = doc.getElementsByTagName("table");
			for (int i = 0; i < list.getLength(); i++) {
				Element t = (Element) list.item(i);
				List<Map<String, String>> rows = rows(t.getAttribute("name"));
				for (Node n = t.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (!(n instanceof Element))
						continue;
					Map<String, String> row = new LinkedHashMap<>();
					NamedNodeMap at = n.getAttributes();
					for (int j = 0; j < at.getLength(); j++)
						row.put(at.item(j).getNodeName(), at.item(j).getNodeValue().replace("@BASE@", base));
					rows.add(row);
				}
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String type = "text/xml; charset=utf-8";
		byte[] out;
		try {
			String path = ex.getRequestURI().getPath();
			if ("GET".equals(ex.getRequestMethod())) {
				String[] t = { type };
				synchronized (this) {
					out = file(path, t);
				}
				type = t[0];
			} else {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
				String user = ex.getRequestHeaders().getFirst("UserID");
				String reply;
				synchronized (this) {
					reply = post(path.substring(path.lastIndexOf('/') + 1), body, user == null ? "" : user);
				}
				out = reply.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain");
			ex.sendResponseHeaders(500, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static class Req {
		String action = "", search = "", raw = "", user = "";
		Map<String, String> params = new LinkedHashMap<>();

		String p(String key) {
			return params.getOrDefault(key, "");
		}
	}

	@SuppressWarnings("unchecked")
	String post(String endpoint, String body, String user) throws Exception {
		if (body.startsWith("<"))
			return soap(body, user);
		Map<String, Object> json = body.isEmpty() ? new HashMap<>() : (Map<String, Object>) json(body, new int[] { 0 });
		if (endpoint.equals("GetOrgInfo"))
			return org(strings(json).getOrDefault("ORG_GROUP", ""));
		if (endpoint.equals("UploadPhoto"))
			return upload(strings(json));
		Req r = new Req();
		r.user = user;
		r.action = String.valueOf(json.getOrDefault("Action", ""));
		r.search = String.valueOf(json.getOrDefault("Search", ""));
		r.params = strings(json.get("Params"));
		r.params.putAll(strings(json.get("Data")));
		r.raw = json.get("Data") instanceof String ? (String) json.get("Data")
				: json.get("Params") instanceof String ? (String) json.get("Params") : "";
		if (endpoint.equals("LoginGetProfile") || r.action.isEmpty() && r.params.containsKey("PASSWORD"))
			return login(r);
		if (endpoint.startsWith("Twitter") || r.action.isEmpty() && r.params.containsKey("SCREEN_NAME"))
			return twitter(r.p("SCREEN_NAME"));
		if (endpoint.equals("EditUserProfile"))
			return editProfile(r);
		if (endpoint.equals("InsertUpdateRecord"))
			return update(r);
		return getData(r);
	}

	String getData(Req r) {
		String ev = r.p("MEETING_CODE");
		switch (r.action) {
		case "GetOrgDetail":
			return org("");
		case "GetSmartSync":
			return smartSync(ev);
		case "GetEvents":
			return xml(events(r), "ITEM");
		case "EvalValidation": {
			String item = r.p("SESSION").isEmpty() ? ev : ev + "/" + r.p("SESSION");
			List<Map<String, String>> q = query("GetSurvey", "", map("SURVEY_ID", r.p("SURVEY_ID")));
			if (q.isEmpty())
				return status("ERROR_CODE", "1", "ERROR_MSG", "noRecord");
			if (answered(r.user, r.p("SURVEY_ID"), item))
				return status("ERROR_CODE", "1", "ERROR_MSG",
						"POLL".equals(q.get(0).get("SURVEY_TYPE")) ? "SPAPP_POLL_VALID_ERR" : "SPAPP_EVAL_VALID_ERR");
			return status("ERROR_CODE", "0", "ERROR_MSG", "");
		}
		case "HandoutValidation": {
			Map<String, String> h = find("GetHandouts", "HANDOUT_ID", r.p("HANDOUT_ID"));
			Map<String, String> u = find("Users", "ID", r.user);
			if (h != null && u != null && num(u.get("SECURITY")) >= num(h.get("SECURITY")))
				return status("ERROR_CODE", "0", "ERROR_MSG", "");
			return status("ERROR_CODE", "1", "ERROR_MSG", "This handout is available to members only.");
		}
		case "QuizValidation": {
			Map<String, String> g = find("GetGame", "GAME_ID", r.p("GAME_ID"));
			if (g != null && "0".equals(g.get("IS_ACTIVE")))
				return status("ERROR_CODE", "1", "ERROR_MSG", "GameNotActive");
			if (query("GetSurvey", "", map("SURVEY_ID", r.p("SURVEY_ID"))).isEmpty())
				return status("ERROR_CODE", "1", "ERROR_MSG", "QuizNotExists");
			if (answered(r.user, r.p("SURVEY_ID"), ""))
				return status("ERROR_CODE", "1", "ERROR_MSG", "SPAPP_QUIZ_VALID_ERR");
			return status("ERROR_CODE", "0", "ERROR_MSG", "");
		}
		case "GetMySessions":
			return sync(r, "MySessions", "SESSION_LIST", "USER_SESSIONS", "SESSION");
		case "InsertUserEXBInfo":
			return sync(r, "MyExhibitors", "EXB_LIST", "DIS_MEET_USER_EXB", "EXB_ID");
		case "GetPersonalSessions":
		case "InsertPersonalSession":
			return personalSessions(r);
		case "DeleteSession": {
			Map<String, String> s = find("PersonalSessions", "SESSION", r.p("SESSION"));
			if (s == null || !r.user.equals(s.get("CREATOR")))
				return status("RESPONSE", "false");
			s.put("TO_DELETE", "1");
			touch(s);
			return status("RESPONSE", "true");
		}
		case "GetInvitedAttendees": {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> i : query("Invitations", "", map("SESSION", r.p("SESSION")))) {
				Map<String, String> u = find("Users", "ID", i.get("ID"));
				if (u != null) {
					Map<String, String> a = person(u, r.user);
					a.put("STATUS", i.get("STATUS"));
					out.add(a);
				}
			}
			return xml(out, "ITEM");
		}
		case "GetRooms":
			return xml(rooms(ev), "ITEM");
		case "GetSurvey":
			return xml(survey(r.p("SURVEY_ID"), ev, r.p("SESSION")), "ITEM");
		case "SaveSurveyAns":
			return saveSurvey(r);
		case "GetMyboard": {
			List<Map<String, String>> board = leaderboard(r.p("GAME_ID"), false), out = new ArrayList<>();
			String rank = "0";
			for (Map<String, String> b : board)
				if (b.get("ID").equals(r.user))
					rank = b.get("RANK");
			for (Map<String, String> a : query("Activities", "", map("GAME_ID", r.p("GAME_ID"), "USER_ID", r.user)))
				if (!r.user.isEmpty()) {
					Map<String, String> m = new LinkedHashMap<>(a);
					m.put("RANK", rank);
					out.add(m);
				}
			return xml(out, "ITEM");
		}
		case "GetLeaderboard":
		case "GetLeaderboard_TODAY":
			return xml(leaderboard(r.p("GAME_ID"), r.action.endsWith("_TODAY")), "ITEM");
		case "InsertScanInfoBulk":
			return scans(r);
		case "GetLeadScan":
			return xml(query("GetLeadScan", r.search, map("MEETING_CODE", ev, "SCANNER_ID", r.user.isEmpty() ? "-" : r.user)), "ITEM");
		case "ConnectAttendees": {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> reg : query("EventRegistrations", "", map("MEETING_CODE", ev))) {
				Map<String, String> u = find("Users", "ID", reg.get("USER_ID"));
				if (u != null && !u.get("ID").equals(r.user) && !"0".equals(u.get("LIST_IN_ATTENDEE")))
					out.add(person(u, r.user));
			}
			return xml(filter(out, r.search, map()), "ITEM");
		}
		case "ConnectMyContacts": {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> q : rows("ConnectRequests"))
				if ("A".equals(q.get("REQUEST_STATUS")) && (q.get("SENDERID").equals(r.user) || q.get("RECEIVERID").equals(r.user))) {
					Map<String, String> u = find("Users", "ID", q.get("SENDERID").equals(r.user) ? q.get("RECEIVERID") : q.get("SENDERID"));
					if (u != null)
						out.add(person(u, r.user));
				}
			return xml(out, "ITEM");
		}
		case "ConnectReqs": {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> q : filter(rows("ConnectRequests"), r.search, map("LAST_UPDATED", r.p("LAST_UPDATED"))))
				if (q.get("SENDERID").equals(r.user) || q.get("RECEIVERID").equals(r.user)) {
					Map<String, String> u = find("Users", "ID", q.get("SENDERID").equals(r.user) ? q.get("RECEIVERID") : q.get("SENDERID"));
					if (u == null)
						continue;
					Map<String, String> m = person(u, r.user);
					m.put("SENDERID", q.get("SENDERID"));
					m.put("RECEIVERID", q.get("RECEIVERID"));
					m.put("MEETING", q.get("MEETING"));
					m.put("LAST_UPDATED", q.get("LAST_UPDATED"));
					out.add(m);
				}
			return xml(out, "ITEM");
		}
		case "ConnectMessages":
			return xml(messages(r.user, r.p("MESSAGE_ID")), "ITEM");
		case "ConnectReqSend": {
			Map<String, String> to = find("Users", "ID", r.p("RECEIVERID"));
			if (to == null || r.user.isEmpty())
				return status("OUTPUT_MESSAGE", "noRecord");
			if (truth(to.get("CDO_NOT_DISTURB")) || truth(to.get("cOPT_OUT")))
				return status("OUTPUT_MESSAGE", "doNotDist");
			Map<String, String> q = request(r.user, to.get("ID"));
			if (q == null)
				q = add("ConnectRequests", map("SENDERID", r.user, "RECEIVERID", to.get("ID")));
			q.put("MEETING", ev);
			q.put("REQUEST_STATUS", "P");
			touch(q);
			notify(to.get("ID"), "CONNECT_REQ", "", r.user, name(r.user) + " wants to connect with you.", ev);
			return status("OUTPUT_MESSAGE", "success");
		}
		case "ConnectReqUpdate": {
			String me = r.p("USER_ID").isEmpty() ? r.user : r.p("USER_ID");
			Map<String, String> q = request(me, r.p("CONNECT_ID"));
			if (q == null)
				q = add("ConnectRequests", map("SENDERID", me, "RECEIVERID", r.p("CONNECT_ID"), "MEETING", ev));
			q.put("REQUEST_STATUS", r.p("REQUEST_STATUS"));
			touch(q);
			if ("A".equals(r.p("REQUEST_STATUS")))
				notify(r.p("CONNECT_ID"), "CONNECT", "", me, name(me) + " accepted your request.", ev);
			return status("RESPONSE", "true");
		}
		case "ConnectMessageSend": {
			String to = r.p("RECEIVERID");
			Map<String, String> q = request(r.user, to);
			boolean sameEvent = !ev.isEmpty() && find("EventRegistrations", "USER_ID", r.user, "MEETING_CODE", ev) != null
					&& find("EventRegistrations", "USER_ID", to, "MEETING_CODE", ev) != null;
			if (r.user.isEmpty() || find("Users", "ID", to) == null
					|| !(q != null && "A".equals(q.get("REQUEST_STATUS")) || sameEvent) || q != null && "B".equals(q.get("REQUEST_STATUS")))
				return status("OUTPUT_MESSAGE", "sendMsgNotAllowed");
			Map<String, String> u = find("Users", "ID", r.user);
			add("ConnectMessages", map("MESSAGE_ID", "" + next++, "SENDERID", r.user, "RECEIVERID", to, "SENT_DATE", now(),
					"MESSAGE", r.p("MESSAGE"), "IS_ENCRYPTED", r.p("IS_ENCRYPTED").isEmpty() ? "0" : r.p("IS_ENCRYPTED"),
					"STATUS", "P", "MEETING", ev, "MESSAGE_TYPE", "M", "CONNECT_NAME", u.getOrDefault("cCONNECT_NAME", ""),
					"FULL_NAME", u.get("FULL_NAME"), "PICTURE", u.getOrDefault("cPICTURE", "")));
			notify(to, "CONNECT_MSG", "" + (next - 1), r.user, u.get("FULL_NAME") + ": new message", ev);
			return xml(messages(r.user, r.p("MESSAGE_ID")), "ITEM", "OUTPUT_MESSAGE", "success");
		}
		case "GetMembers": {
			List<Map<String, String>> out = members(num(r.p("RADIUS")), r.p("LATITUDE"), r.p("LONGITUDE"), r.p("SEARCH"), r.user);
			out.removeIf(m -> !r.p("ID").isEmpty() && !m.get("ID").equals(r.p("ID"))
					|| !r.p("CATEGORY").isEmpty() && !r.p("CATEGORY").equalsIgnoreCase(m.get("CATEGORY")));
			// the app sends its sort as a number: 0 name, 1 distance, 2 category
			String sort = r.p("SORT_BY").toUpperCase();
			if (sort.equals("1") || sort.contains("DIST"))
				out.sort(Comparator.comparingDouble(m -> Double.parseDouble(m.get("DISTANCE"))));
			else if (sort.equals("2") || sort.contains("CAT"))
				out.sort(Comparator.comparing(m -> m.get("CATEGORY")));
			return xml(out, "ITEM");
		}
		case "GetCompanyRoster": {
			List<Map<String, String>> out = members(-1, "", "", "", r.user);
			out.removeIf(m -> !m.get("CO_ID").equals(r.p("COMPANY_ID")) || !r.p("ID").isEmpty() && !m.get("ID").equals(r.p("ID")));
			return xml(out, "ITEM");
		}
		case "GetLocalNews":
			return xml(query("GetLocalNews", r.search, map("LocalCode", r.p("LOCAL_NUMBER"))), "ITEM");
		case "GetMemberAlerts":
			return xml(filter(alerts(r.user), r.search, map()), "ITEM");
		case "GetImagesSub": {
			List<Map<String, String>> out = query("GetImagesSub", r.search, map());
			out.removeIf(m -> !r.p("MODULE").equalsIgnoreCase(m.getOrDefault("MODULE", ""))
					|| !ev.equalsIgnoreCase(m.getOrDefault("MEETING_CODE", "")));
			return xml(out, "ITEM");
		}
		default:
			return xml(query(r.action, r.search, r.params), "ITEM");
		}
	}

	String update(Req r) {
		switch (r.action) {
		case "RespondAppointment": {
			String user = r.p("USER_ID").isEmpty() ? r.user : r.p("USER_ID");
			Map<String, String> i = find("Invitations", "SESSION", r.p("APPOINTMENT_ID"), "ID", user);
			if (i == null)
				return status("RESPONCE", "No such appointment");
			i.put("STATUS", r.p("REQUEST_STATUS"));
			touch(i);
			for (Map<String, String> a : rows("GetMemberAlerts"))
				if (user.equals(a.get("MEMBER_ID")) && a.get("ALERT_DESC").startsWith(r.p("APPOINTMENT_ID") + "|"))
					alertStatus(user, a.get("ALERT_NUM")).put("REQUEST_STATUS", r.p("REQUEST_STATUS"));
			return status("RESPONCE", "SUCCESS");
		}
		case "UpdateApptAlertStatus":
			alertStatus(r.p("USER_ID").isEmpty() ? r.user : r.p("USER_ID"), r.p("APPOINTMENT_ID")).put("ISREAD", "1");
			return status("RESPONSE", "success");
		case "UpdateMemberAlerts":
			for (String id : r.p("ALERT_NUM").split(","))
				if (!id.isBlank())
					alertStatus(r.p("USER_ID").isEmpty() ? r.user : r.p("USER_ID"), id.trim())
							.put("D".equals(r.p("STATUS")) ? "TO_DELETE" : "ISREAD", "1");
			return status("RESPONSE", "success");
		case "InsertPhoto": {
			String user = r.p("USER_ID").isEmpty() ? r.user : r.p("USER_ID");
			add("PhotoGallery", map("PHOTO_ID", "" + next++, "MODULE", r.p("MODULE"), "PRODUCT_CODE", r.p("PRODUCT_CODE"),
					"THUMBNAIL", r.p("THUMBNAIL").isEmpty() ? r.p("PHOTO_PATH") : r.p("THUMBNAIL"), "PHOTO_PATH", r.p("PHOTO_PATH"),
					"CAPTION", r.p("CAPTION"), "USER_ID", user));
			return status("RESPONSE", "success|" + award(user, r.p("PRODUCT_CODE"), "Photo shared", 10));
		}
		case "GetLeadScan": {
			Map<String, String> l = find("GetLeadScan", "QR_ID", r.p("QR_ID"));
			if (l == null)
				return status("ERROR_MESSAGE", "noRecord");
			l.put("NOTES", r.p("NOTES"));
			touch(l);
			return xml(List.of(l), "ITEM");
		}
		case "manageUserResources": {
			String tag = enclosing(r.raw, "RESOURCE_ID");
			for (Map<String, String> m : tag == null ? new ArrayList<Map<String, String>>() : records(r.raw, tag)) {
				Map<String, String> f = find("manageUserResources", "MEMBER_ID", r.user, "RESOURCE_ID", m.get("RESOURCE_ID"));
				if (f == null)
					f = add("manageUserResources", map("MEMBER_ID", r.user, "RESOURCE_ID", m.get("RESOURCE_ID"), "ITEM_ID", "" + next++));
				for (String k : new String[] { "FAVOURITE", "DOWNLOADED" })
					if (m.containsKey(k))
						f.put(k, truth(m.get(k)) ? "1" : "0");
				touch(f);
			}
			return xml(query("manageUserResources", "", map("MEMBER_ID", r.user.isEmpty() ? "-" : r.user)), "ITEM");
		}
		default: {
			Map<String, String> row = new LinkedHashMap<>(r.params);
			if (row.isEmpty())
				row.put("DATA", r.raw);
			row.putIfAbsent("USER_ID", r.user);
			add(r.action, row);
			return status("RESPONSE", "success");
		}
		}
	}

	String soap(String body, String user) {
		Matcher m = Pattern.compile("<soap:Body>\\s*<([A-Za-z_0-9.\\-]+)[^>]*?(?:/>|>(.*)</\\1>)\\s*</soap:Body>", Pattern.DOTALL).matcher(body);
		if (!m.find())
			return "<ROOT></ROOT>";
		String method = m.group(1);
		for (String a : SOAP_ACTIONS)
			if (method.endsWith(a))
				method = a;
		Map<String, String> p = fields(m.group(2) == null ? "" : m.group(2));
		switch (method) {
		case "GetAttendees": {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> reg : query("EventRegistrations", "", map("MEETING_CODE", p.getOrDefault("MeetingCode", "-")))) {
				Map<String, String> u = find("Users", "ID", reg.get("USER_ID"));
				if (u != null && !"0".equals(u.get("LIST_IN_ATTENDEE"))) {
					Map<String, String> a = person(u, user);
					a.put("PHONE", u.getOrDefault("WORK_PHONE", ""));
					out.add(a);
				}
			}
			return xml(out, "DIS_APP_GET_EVENT_MORE_ATTENDEES_SPResult");
		}
		case "InsertConnectProfile": {
			String id = p.getOrDefault("ID", user);
			if (!truth(p.get("SELECT_ONLY"))) {
				Map<String, String> c = find("ConnectProfile", "ID", id, "MEETING", p.getOrDefault("MEETING", ""));
				if (c == null)
					c = add("ConnectProfile", map("ID", id, "MEETING", p.getOrDefault("MEETING", ""), "CONNECT_ID", "" + next++));
				c.putAll(p);
				c.remove("SELECT_ONLY");
				touch(c);
			}
			return xml(query("ConnectProfile", "", map("ID", id.isEmpty() ? "-" : id)), "DIS_APP_INSERT_UPDATE_GET_CONNECT_PROFILE_SPResult");
		}
		case "GetDirectory": {
			List<Map<String, String>> out = members(-1, "", "", p.getOrDefault("SearchName", ""), user);
			String id = p.getOrDefault("SearchId", "");
			out.removeIf(u -> !id.isEmpty() && !u.get("ID").equals(id));
			int top = (int) num(p.get("TopRecords"));
			return xml(top > 0 && out.size() > top ? out.subList(0, top) : out, "ITEM");
		}
		case "GetMbrsInRadius":
			return xml(members(num(p.get("Radius")), p.getOrDefault("Latitude", ""), p.getOrDefault("Longitude", ""), "", user), "ITEM");
		case "GetLocEvents": {
			List<Map<String, String>> out = query("GetLocEvents", "", map());
			// a point asked about keeps the events within 100 miles of it (the real service's radius is not known)
			double lat = num(p.get("Latitude")), lng = num(p.get("Longitude"));
			out.removeIf(e -> !contains(e.get("TITLE"), p.get("TitleSearch")) || !contains(e.get("CITY"), p.get("City"))
					|| !contains(e.get("STATE_PROVINCE"), p.get("State")) || !contains(e.get("ZIP"), p.get("Zip"))
					|| lat != 0 && lng != 0 && miles(lat, lng, num(e.get("LATITUDE")), num(e.get("LONGITUDE"))) > 100);
			return xml(out, "ITEM");
		}
		case "APP_GET_PENDING_PN": {
			List<Map<String, String>> out = query("APP_GET_PENDING_PN", "", map("ID", p.getOrDefault("ID", "").isEmpty() ? "-" : p.get("ID")));
			List<Map<String, String>> sent = new ArrayList<>();
			for (Map<String, String> n : out) {
				sent.add(new LinkedHashMap<>(n));
				n.put("TO_DELETE", "1");
				touch(n);
			}
			return xml(sent, "ITEM");
		}
		default:
			Req r = new Req();
			r.action = method;
			r.user = user;
			r.params = p;
			return getData(r);
		}
	}

	// ---- bootstrap, login, profile, twitter, files

	String org(String group) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> o : rows("Organization"))
			if (group.isEmpty() || group.equalsIgnoreCase(o.get("Org_Group"))) {
				Map<String, String> c = new LinkedHashMap<>(o);
				c.put("WebService_Url", url());
				out.add(c);
			}
		return xml(out, "ITEM");
	}

	String login(Req r) {
		String id = r.p("USER_ID"), login = r.p("WEB_LOGIN"), password = r.p("PASSWORD");
		for (Map<String, String> u : rows("Users"))
			if (!id.isEmpty() ? id.equals(u.get("ID"))
					: !login.isEmpty() && (login.equalsIgnoreCase(u.get("WEB_LOGIN")) || login.equals(u.get("ID")))
							&& !u.getOrDefault("PASSWORD", "").isEmpty() && password.equals(u.get("PASSWORD")))
				return xml(List.of(u), "ITEM");
		return status("ERROR_MESSAGE", "invalidCredentials");
	}

	String editProfile(Req r) {
		Map<String, String> u = find("Users", "ID", r.p("ID").isEmpty() ? r.user : r.p("ID"));
		if (u == null)
			return status("RESPONSE", "serverError");
		for (Map.Entry<String, String> e : r.params.entrySet())
			if (!e.getKey().equals("ID"))
				u.put(PROFILE_COLUMNS.getOrDefault(e.getKey(), e.getKey()), e.getValue());
		u.put("FULL_NAME", u.get("FIRST_NAME") + " " + u.get("LAST_NAME"));
		touch(u);
		return status("RESPONSE", "success");
	}

	String upload(Map<String, String> p) {
		byte[] image = Base64.getMimeDecoder().decode(p.getOrDefault("PHOTO", ""));
		if (image.length == 0)
			return status("ImageName", "", "ERROR_MSG", "UploadFail");
		String path = "/files/uploads/" + p.getOrDefault("PHOTO_TYPE", "PHOTO") + "_" + next++ + ".jpg";
		uploads.put(path, image);
		return status("ImageName", base + path, "Thumbnail", base + path);
	}

	String twitter(String screenName) {
		String name = screenName.replace("@", "").replace("#", "").trim().toLowerCase();
		StringBuilder j = new StringBuilder("{\"statuses\":[");
		SimpleDateFormat in = format("yyyy-MM-dd'T'HH:mm:ss"), out = format("EEE MMM dd HH:mm:ss +0000 yyyy");
		int n = 0;
		for (Map<String, String> t : rows("Tweets")) {
			String text = t.get("TEXT");
			if (!name.equalsIgnoreCase(t.get("SCREEN_NAME")) && !text.toLowerCase().contains("#" + name))
				continue;
			String created;
			try {
				created = out.format(in.parse(t.get("CREATED_AT")));
			} catch (Exception e) {
				created = t.get("CREATED_AT");
			}
			j.append(n++ > 0 ? "," : "").append("{\"id_str\":").append(quote(t.get("ID_STR"))).append(",\"text\":").append(quote(text))
					.append(",\"created_at\":").append(quote(created)).append(",\"entities\":{\"hashtags\":[");
			Matcher h = Pattern.compile("#(\\w+)").matcher(text);
			for (int i = 0; h.find(); i++)
				j.append(i > 0 ? "," : "").append("{\"text\":").append(quote(h.group(1))).append("}");
			j.append("],\"user_mentions\":[");
			Matcher m = Pattern.compile("@(\\w+)").matcher(text);
			for (int i = 0; m.find(); i++)
				j.append(i > 0 ? "," : "").append("{\"screen_name\":").append(quote(m.group(1))).append("}");
			j.append("]},\"user\":{\"name\":").append(quote(t.get("USER_NAME"))).append(",\"screen_name\":")
					.append(quote(t.get("SCREEN_NAME"))).append(",\"profile_image_url\":").append(quote(t.get("PROFILE_IMAGE_URL"))).append("}}");
		}
		return xml(List.of(map("CONTENT", j.append("]}").toString())), "ITEM");
	}

	byte[] file(String path, String[] type) throws IOException {
		if (uploads.containsKey(path)) {
			type[0] = "image/jpeg";
			return uploads.get(path);
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
		case "png":
		case "jpg":
		case "jpeg":
		case "gif": {
			boolean map = path.contains("floormap");
			BufferedImage img = new BufferedImage(map ? 400 : 64, map ? 300 : 64, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < img.getWidth(); x++)
				for (int y = 0; y < img.getHeight(); y++)
					img.setRGB(x, y, map && (x % 50 == 0 || y % 50 == 0) ? 0x404040 : path.hashCode() & 0xFFFFFF | 0x808080);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ImageIO.write(img, "png", b);
			type[0] = "image/png";
			return b.toByteArray();
		}
		case "pdf":
			type[0] = "application/pdf";
			return ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
					+ "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 100]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.US_ASCII);
		case "rss": {
			StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><rss version=\"2.0\"><channel><title>")
					.append(esc(name)).append("</title><link>").append(base).append("</link><description>News feed</description>");
			for (Map<String, String> n : query("GetNews", "", map()))
				b.append("<item><title>").append(esc(n.get("Title"))).append("</title><link>").append(esc(n.get("TINY_URL")))
						.append("</link><description>").append(esc(n.get("List_Desc"))).append("</description><pubDate>")
						.append(esc(n.get("StartDate"))).append("</pubDate></item>");
			type[0] = "application/rss+xml; charset=utf-8";
			return b.append("</channel></rss>").toString().getBytes(StandardCharsets.UTF_8);
		}
		case "mp3":
		case "mp4":
			type[0] = "application/octet-stream";
			return new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' };
		default:
			type[0] = "text/html; charset=utf-8";
			return ("<html><head><title>" + esc(name) + "</title></head><body><h1>" + esc(name)
					+ "</h1><p>Sample page of the organisation.</p></body></html>").getBytes(StandardCharsets.UTF_8);
		}
	}

	// ---- events, sessions, rooms, surveys, game

	List<Map<String, String>> events(Req r) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> e : query("GetEvents", r.search, r.params)) {
			Map<String, String> c = new LinkedHashMap<>(e);
			Map<String, String> reg = find("EventRegistrations", "USER_ID", r.user, "MEETING_CODE", e.get("MEETING_CODE"));
			c.put("IS_REG", reg != null ? "1" : "0");
			c.put("REG_DATE", reg != null ? reg.get("REG_DATE") : "");
			c.put("IS_PAST", e.get("END_DATE").compareTo(now()) < 0 ? "1" : "0");
			c.put("POLL_COMPLETED", answered(r.user, e.getOrDefault("POLL_SURVEY_ID", ""), e.get("MEETING_CODE")) ? "1" : "0");
			out.add(c);
		}
		return out;
	}

	// My sessions / my exhibitors: the device's list wins; rows it lacks are kept only when changed elsewhere after its last sync.
	String sync(Req r, String table, String listKey, String recordTag, String idColumn) {
		String ev = r.p("MEETING_CODE"), since = r.p("LAST_UPDATED");
		if (r.user.isEmpty())
			return xml(new ArrayList<>(), "ITEM");
		Set<String> sent = new HashSet<>();
		for (Map<String, String> s : records(r.p(listKey), recordTag)) {
			sent.add(s.get(idColumn));
			Map<String, String> cur = find(table, "USER_ID", r.user, "MEETING_CODE", ev, idColumn, s.get(idColumn));
			if (cur == null)
				cur = add(table, map("USER_ID", r.user, "MEETING_CODE", ev));
			cur.putAll(s);
			for (String k : new String[] { "SELECTED", "VISITED" })
				if (cur.containsKey(k))
					cur.put(k, truth(cur.get(k)) ? "1" : "0");
			cur.putIfAbsent("IS_ENCRYPTED", "0");
			touch(cur);
		}
		rows(table).removeIf(x -> r.user.equals(x.get("USER_ID")) && ev.equals(x.get("MEETING_CODE")) && !sent.contains(x.get(idColumn))
				&& x.getOrDefault("GMT_DATE", "").compareTo(since) <= 0);
		return xml(query(table, "", map("USER_ID", r.user, "MEETING_CODE", ev.isEmpty() ? "-" : ev)), "ITEM");
	}

	String personalSessions(Req r) {
		String ev = r.p("MEETING_CODE");
		if (!"1".equals(r.p("SELECT_ONLY")) && !r.user.isEmpty()) {
			Map<String, String> s = find("PersonalSessions", "SESSION", r.p("SESSION"));
			if (s == null)
				s = add("PersonalSessions", map("SESSION", "P" + next++, "CREATOR", r.user, "MEETING_CODE", ev));
			for (String k : new String[] { "TITLE", "DESCRIPTION", "LOCATION", "BEGIN_DATE_TIME", "END_DATE_TIME", "ROOM_NUMBER", "FLOORMAP_NUMBER" })
				s.put(k, r.p(k));
			touch(s);
			for (String inv : r.p("ATTENDEES").split(",")) {
				inv = inv.trim();
				if (inv.isEmpty() || find("Invitations", "SESSION", s.get("SESSION"), "ID", inv) != null)
					continue;
				add("Invitations", map("SESSION", s.get("SESSION"), "ID", inv, "STATUS", "P"));
				add("GetMemberAlerts", map("MEMBER_ID", inv, "ALERT_NUM", s.get("SESSION"), "SENT_DATE", now(), "ALERT_TITLE", s.get("TITLE"),
						"ALERT_DESC", String.join("|", s.get("SESSION"), ev, s.get("BEGIN_DATE_TIME"), s.get("END_DATE_TIME"), s.get("LOCATION"), name(r.user)),
						"ISREAD", "0", "ALERT_TYPE", "APPOINTMENTS", "REQUEST_STATUS", "P", "MEETING", ev, "TO_DELETE", "0"));
				notify(inv, "APPOINTMENTS", s.get("SESSION"), s.get("TITLE"), name(r.user) + " invited you to " + s.get("TITLE"), ev);
			}
		}
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> s : query("PersonalSessions", "", map("MEETING_CODE", ev.isEmpty() ? "-" : ev)))
			if (!r.user.isEmpty() && (r.user.equals(s.get("CREATOR")) || find("Invitations", "SESSION", s.get("SESSION"), "ID", r.user) != null)) {
				Map<String, String> c = new LinkedHashMap<>(s);
				c.put("ID", r.user);
				c.put("CREATOR", r.user.equals(s.get("CREATOR")) ? "1" : "0");
				out.add(c);
			}
		return xml(out, "ITEM");
	}

	List<Map<String, String>> rooms(String ev) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> room : query("GetRooms", "", map("MEETING_CODE", ev.isEmpty() ? "-" : ev))) {
			out.add(room);
			for (Map<String, String> s : query("PersonalSessions", "", map("MEETING_CODE", ev, "ROOM_NUMBER", room.get("ROOM_NUMBER"))))
				if (s.get("BEGIN_DATE_TIME").startsWith(room.get("AVAIL_START").substring(0, 10))) {
					Map<String, String> a = new LinkedHashMap<>(room);
					a.put("APPOINT_START", s.get("BEGIN_DATE_TIME"));
					a.put("APPOINT_END", s.get("END_DATE_TIME"));
					out.add(a);
				}
		}
		return out;
	}

	// A question REPEAT_FOR_SPEAKERS comes once per speaker of the session (GetMapping), with SPEAKER_ID and SPEAKER_NAME.
	List<Map<String, String>> survey(String survey, String ev, String session) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> q : query("GetSurvey", "", map("SURVEY_ID", survey.isEmpty() ? "-" : survey))) {
			if (!truth(q.get("REPEAT_FOR_SPEAKERS"))) {
				out.add(q);
				continue;
			}
			for (Map<String, String> m : query("GetMapping", "", map("MEETING_CODE", ev.isEmpty() ? "-" : ev, "SESSION", session.isEmpty() ? "-" : session))) {
				Map<String, String> s = find("GetSpeakers", "ID", m.get("SPEAKER_ID"), "MEETING_CODE", ev);
				if (s == null)
					continue;
				Map<String, String> c = new LinkedHashMap<>(q);
				c.put("SPEAKER_ID", s.get("ID"));
				c.put("SPEAKER_NAME", s.get("FULL_NAME"));
				out.add(c);
			}
		}
		return out;
	}

	boolean answered(String user, String survey, String item) {
		if (user.isEmpty() || survey.isEmpty())
			return false;
		for (Map<String, String> a : rows("SurveyAnswers"))
			if (a.get("USER_ID").equals(user) && a.get("SURVEY_ID").equals(survey) && (item.isEmpty() || item.equals(a.get("ITEM_CODE"))))
				return true;
		return false;
	}

	String saveSurvey(Req r) {
		String survey = r.p("SURVEY_ID"), item = r.p("ITEM_CODE");
		if (r.user.isEmpty())
			return status("RESPONSE", "sessionWithoutLogin");
		if (answered(r.user, survey, item))
			return status("RESPONSE", "SPAPP_EVAL_VALID_ERR");
		int points = 0;
		boolean quiz = false;
		for (Map<String, String> a : records(r.p("ANSWERS"), "DIS_SURVEY_ANS")) {
			add("SurveyAnswers", map("USER_ID", r.user, "SURVEY_ID", survey, "ITEM_CODE", item, "SUB_CODE", a.getOrDefault("SUB_CODE", ""),
					"QUESTION_ID", a.get("QUESTION_ID"), "ANSWER", a.get("ANSWER")));
			Map<String, String> q = find("GetSurvey", "SURVEY_ID", survey, "QUESTION_ID", a.get("QUESTION_ID"));
			if (q == null || q.getOrDefault("CORRECT_CHOICE", "").isEmpty())
				continue;
			quiz = true;
			String correct = q.get("CORRECT_CHOICE"), answer = a.getOrDefault("ANSWER", "");
			List<String> choices = List.of(q.get("CHOICE").split("\\|")), ids = List.of(q.get("CHOICE_ID").split("\\|"));
			int at = choices.indexOf(correct);
			if (answer.equalsIgnoreCase(correct) || at >= 0 && at < ids.size() && answer.equals(ids.get(at)))
				points += (int) num(q.getOrDefault("POINTS", "10"));
		}
		return status("RESPONSE", "success|" + award(r.user, item.split("/")[0], quiz ? "Quiz answered" : "Survey completed", quiz ? points : 5));
	}

	int award(String user, String ev, String what, int points) {
		if (user.isEmpty() || points == 0)
			return 0;
		List<Map<String, String>> games = query("GetGame", "", map("MEETING_CODE", ev));
		add("Activities", map("USER_ID", user, "GAME_ID", games.isEmpty() ? "" : games.get(0).get("GAME_ID"), "ACTIVITY_DATE", now(),
				"DESCRIPTION", what, "ICON_PATH", base + "/files/points.png", "POINTS", "" + points));
		return points;
	}

	List<Map<String, String>> leaderboard(String game, boolean today) {
		Map<String, Integer> points = new LinkedHashMap<>();
		for (Map<String, String> a : query("Activities", "", map("GAME_ID", game.isEmpty() ? "-" : game)))
			if (!today || a.get("ACTIVITY_DATE").startsWith(now().substring(0, 10)))
				points.merge(a.get("USER_ID"), (int) num(a.get("POINTS")), Integer::sum);
		List<Map.Entry<String, Integer>> sorted = new ArrayList<>(points.entrySet());
		sorted.sort(Collections.reverseOrder(Map.Entry.comparingByValue()));
		List<Map<String, String>> out = new ArrayList<>();
		int rank = 0, last = -1;
		for (int i = 0; i < sorted.size(); i++) {
			Map.Entry<String, Integer> e = sorted.get(i);
			if (e.getValue() != last)
				rank = i + 1;
			last = e.getValue();
			Map<String, String> u = find("Users", "ID", e.getKey());
			out.add(map("ID", e.getKey(), "FIRST_NAME", u == null ? "" : u.get("FIRST_NAME"), "LAST_NAME", u == null ? "" : u.get("LAST_NAME"),
					"POINTS", "" + e.getValue(), "RANK", "" + rank));
		}
		return out;
	}

	String scans(Req r) {
		int total = 0;
		boolean known = false;
		for (Map<String, String> s : records(r.p("SCAN_LIST"), "DIS_SCAN_BULK")) {
			String scanner = s.getOrDefault("SCANNER_ID", "").isEmpty() ? r.user : s.get("SCANNER_ID"), qr = s.getOrDefault("QR_TEXT", "");
			String module = s.getOrDefault("MODULE", "");
			Map<String, String> code = "GAME".equals(module) ? find("GameQRCodes", "QR_TEXT", qr) : null,
					badge = "GAME".equals(module) ? null : find("Users", "QR_TEXT", qr);
			if (code != null) {
				known = true;
				if (find("Scans", "USER_ID", scanner, "QR_TEXT", qr) == null)
					total += award(scanner, code.get("MEETING_CODE"), code.get("DESCRIPTION"), (int) num(code.get("POINTS")));
			}
			if (badge != null) {
				known = true;
				String ev = s.getOrDefault("ITEM_CODE", "");
				if ("LEAD_RETRIEVAL".equals(module) && find("GetLeadScan", "SCANNER_ID", scanner, "ID", badge.get("ID"), "MEETING_CODE", ev) == null)
					add("GetLeadScan", map("QR_ID", "" + next++, "SCANNER_ID", scanner, "MEETING_CODE", ev, "CO_ID", badge.getOrDefault("CO_ID", ""),
							"ID", badge.get("ID"), "FULL_NAME", badge.get("FULL_NAME"), "COMPANY", badge.getOrDefault("COMPANY", ""),
							"FULL_ADDRESS", badge.getOrDefault("ADDRESS_LINE_1", "") + ", " + badge.getOrDefault("CITY", ""),
							"EMAIL", badge.getOrDefault("EMAIL", ""), "WORK_PHONE", badge.getOrDefault("WORK_PHONE", ""), "NOTES", "",
							"RECEIVER_NAME", name(scanner)));
			}
			Map<String, String> row = new LinkedHashMap<>(s);
			row.put("USER_ID", scanner);
			add("Scans", row);
		}
		return status("RESPONSE", known ? "success|" + total : "QRScanFail");
	}

	// ---- people, connect, alerts

	Map<String, String> person(Map<String, String> u, String viewer) {
		Map<String, String> p = new LinkedHashMap<>();
		for (String k : new String[] { "ID", "FIRST_NAME", "LAST_NAME", "FULL_NAME", "COMPANY", "TITLE", "DESIGNATION", "WORK_PHONE",
				"HOME_PHONE", "FAX", "EMAIL", "WEBSITE", "CITY", "STATE_PROVINCE", "ZIP", "COUNTRY", "LATITUDE", "LONGITUDE",
				"CATEGORY", "CATEGORY_NO", "CO_ID", "STATUS", "LAST_UPDATED" })
			p.put(k, u.getOrDefault(k, ""));
		p.put("ADDRESS_1", u.getOrDefault("ADDRESS_LINE_1", ""));
		p.put("ADDRESS_2", u.getOrDefault("ADDRESS_LINE_2", ""));
		p.put("CONTACT_PHONE", truth(u.get("cSUPPRESS_PHONE")) ? "" : u.getOrDefault("WORK_PHONE", ""));
		p.put("DISPLAY_PIN", u.getOrDefault("FULL_NAME", ""));
		p.put("PROFILE_DESCRIPTION", u.getOrDefault("cPROFILE_DESCRIPTION", ""));
		p.put("CONNECT_THRO_REQUEST", u.getOrDefault("cCONNECT_THRO_REQUEST", "1"));
		p.put("DO_NOT_DISTURB", u.getOrDefault("CDO_NOT_DISTURB", "0"));
		p.put("PICTURE", u.getOrDefault("cPICTURE", ""));
		p.put("CONNECT_ID", u.get("ID"));
		p.put("IS_COMPANY_RECORD", u.getOrDefault("IS_COMPANY_RECORD", "0"));
		p.put("LIST_LINE_2", u.getOrDefault("COMPANY", ""));
		p.put("LIST_LINE_3", u.getOrDefault("CITY", "") + ", " + u.getOrDefault("STATE_PROVINCE", ""));
		p.put("USERID", u.get("ID"));
		Map<String, String> q = request(viewer, u.get("ID"));
		String st = q == null ? "" : q.get("REQUEST_STATUS");
		p.put("REQUEST_STATUS", "P".equals(st) && q.get("SENDERID").equals(viewer) ? "S" : st);
		p.put("IS_MYCONTACT", "A".equals(st) ? "1" : "0");
		return p;
	}

	List<Map<String, String>> members(double radius, String lat, String lng, String search, String viewer) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> u : rows("Users")) {
			if ("0".equals(u.get("LIST_IN_DIRECTORY")) || !contains(u.get("FULL_NAME") + " " + u.getOrDefault("COMPANY", ""), search))
				continue;
			Map<String, String> p = person(u, viewer);
			double d = 0;
			if (!lat.isEmpty() && !lng.isEmpty() && !p.get("LATITUDE").isEmpty())
				d = miles(num(lat), num(lng), num(p.get("LATITUDE")), num(p.get("LONGITUDE")));
			if (radius > 0 && d > radius)
				continue;
			p.put("DISTANCE", String.format(java.util.Locale.US, "%.2f", d));
			p.put("TOTAL_PAGE", "1");
			out.add(p);
		}
		out.sort(Comparator.comparing(m -> m.get("LAST_NAME")));
		return out;
	}

	static double miles(double la1, double lo1, double la2, double lo2) {
		double a = Math.pow(Math.sin(Math.toRadians(la2 - la1) / 2), 2)
				+ Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(Math.toRadians(lo2 - lo1) / 2), 2);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	Map<String, String> request(String a, String b) {
		for (Map<String, String> q : rows("ConnectRequests"))
			if (q.get("SENDERID").equals(a) && q.get("RECEIVERID").equals(b) || q.get("SENDERID").equals(b) && q.get("RECEIVERID").equals(a))
				return q;
		return null;
	}

	List<Map<String, String>> messages(String user, String after) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> m : rows("ConnectMessages"))
			if (!user.isEmpty() && (m.get("SENDERID").equals(user) || m.get("RECEIVERID").equals(user)) && num(m.get("MESSAGE_ID")) > num(after))
				out.add(m);
		return out;
	}

	List<Map<String, String>> alerts(String user) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> a : rows("GetMemberAlerts")) {
			String to = a.getOrDefault("MEMBER_ID", "");
			if (!to.isEmpty() && !to.equals(user))
				continue;
			Map<String, String> c = new LinkedHashMap<>(a);
			Map<String, String> st = find("AlertStatus", "USER_ID", user, "ALERT_NUM", a.get("ALERT_NUM"));
			if (st != null) {
				for (String k : new String[] { "ISREAD", "TO_DELETE", "REQUEST_STATUS" })
					if (st.containsKey(k))
						c.put(k, st.get(k));
				if (st.get("LAST_UPDATED").compareTo(c.getOrDefault("LAST_UPDATED", "")) > 0)
					c.put("LAST_UPDATED", st.get("LAST_UPDATED"));
			}
			out.add(c);
		}
		return out;
	}

	Map<String, String> alertStatus(String user, String alert) {
		Map<String, String> st = find("AlertStatus", "USER_ID", user, "ALERT_NUM", alert);
		if (st == null)
			st = add("AlertStatus", map("USER_ID", user, "ALERT_NUM", alert));
		return touch(st);
	}

	// PUSH_TITLE is the sender's ID for the CONNECT modules; item_code (lower case, as the push key: AlarmReceiver
	// takes any element starting with "ITEM" for a new item) the alert, appointment or message ID
	void notify(String user, String module, String item, String title, String text, String ev) {
		add("APP_GET_PENDING_PN", map("ID", user, "item_code", item.isEmpty() ? "" + next++ : item, "PUSH_TITLE", title, "PUSH_TEXT", text, "PUSH_MODULE", module,
				"MEETING", ev, "SENT_DATE", now()));
	}

	String name(String user) {
		Map<String, String> u = find("Users", "ID", user);
		return u == null ? user : u.get("FULL_NAME");
	}

	String smartSync(String ev) {
		List<Map<String, String>> out = new ArrayList<>();
		for (String[] key : ev.isEmpty() ? ORG_SYNC : EVENT_SYNC) {
			String max = "2025-01-01T00:00:00";
			for (int i = 1; i < key.length; i++)
				for (Map<String, String> r : rows(key[i]))
					if ((ev.isEmpty() || ev.equalsIgnoreCase(r.get("MEETING_CODE"))) && r.getOrDefault("LAST_UPDATED", "").compareTo(max) > 0)
						max = r.get("LAST_UPDATED");
			out.add(map("MODULE", key[0], "LAST_UPDATED", max, "RE_DOWNLOAD_DATE", "1900-01-01T00:00:00"));
		}
		return xml(out, "ITEM");
	}

	// ---- store

	List<Map<String, String>> rows(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}

	Map<String, String> add(String table, Map<String, String> row) {
		rows(table).add(row);
		return touch(row);
	}

	static Map<String, String> touch(Map<String, String> row) {
		row.put("LAST_UPDATED", now());
		return row;
	}

	Map<String, String> find(String table, String... kv) {
		for (Map<String, String> r : rows(table)) {
			boolean ok = true;
			for (int i = 0; i + 1 < kv.length; i += 2)
				ok &= kv[i + 1] != null && kv[i + 1].equals(r.get(kv[i]));
			if (ok)
				return r;
		}
		return null;
	}

	List<Map<String, String>> query(String table, String search, Map<String, String> params) {
		return filter(rows(table), search, params);
	}

	// Search "FIELD op value,..." and params (LAST_UPDATED as "newer than", others equal) on the columns the rows have; deleted rows only in deltas.
	static List<Map<String, String>> filter(List<Map<String, String>> rows, String search, Map<String, String> params) {
		Set<String> columns = new HashSet<>();
		for (Map<String, String> r : rows)
			columns.addAll(r.keySet());
		List<String[]> conditions = new ArrayList<>();
		for (String c : search.split(",")) {
			Matcher m = CONDITION.matcher(c.trim());
			if (m.matches())
				conditions.add(new String[] { m.group(1), m.group(2), m.group(3).trim() });
		}
		for (Map.Entry<String, String> e : params.entrySet())
			if (!e.getValue().isEmpty())
				conditions.add(new String[] { e.getKey(), e.getKey().equals("LAST_UPDATED") ? ">" : "=", e.getValue() });
		boolean delta = false;
		for (String[] c : conditions)
			delta |= c[0].equals("LAST_UPDATED") && c[1].equals(">");
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> r : rows) {
			boolean ok = delta || !truth(r.get("TO_DELETE"));
			for (String[] c : conditions)
				if (columns.contains(c[0]) && !test(r.getOrDefault(c[0], c[0].equals("TO_DELETE") ? "0" : ""), c[1], c[2]))
					ok = false;
			if (ok)
				out.add(r);
		}
		return out;
	}

	static boolean test(String v, String op, String x) {
		int c;
		try {
			c = Double.compare(Double.parseDouble(v), Double.parseDouble(x));
		} catch (NumberFormatException e) {
			c = v.compareToIgnoreCase(x);
		}
		return op.equals("=") ? c == 0 : op.equals(">") ? c > 0 : c < 0;
	}

	// ---- small helpers: xml out, xml/json in

	static String xml(List<Map<String, String>> rows, String tag, String... status) {
		StringBuilder b = new StringBuilder("<ROOT>");
		for (int i = 0; i + 1 < status.length; i += 2)
			b.append('<').append(status[i]).append('>').append(esc(status[i + 1])).append("</").append(status[i]).append('>');
		for (Map<String, String> r : rows) {
			b.append('<').append(tag).append('>');
			for (Map.Entry<String, String> e : r.entrySet())
				if (!e.getKey().equals("PASSWORD"))
					b.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</").append(e.getKey()).append('>');
			b.append("</").append(tag).append('>');
		}
		return b.append("</ROOT>").toString();
	}

	static String status(String... fields) {
		return xml(new ArrayList<>(), "ITEM", fields);
	}

	static String esc(String v) {
		return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	static String unesc(String v) {
		return v.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&#39;", "'").replace("&amp;", "&");
	}

	static Map<String, String> fields(String xml) {
		Map<String, String> m = new LinkedHashMap<>();
		Matcher f = FIELD.matcher(xml);
		while (f.find())
			m.put(f.group(1), f.group(2) == null ? "" : unesc(f.group(2).trim()));
		return m;
	}

	static List<Map<String, String>> records(String xml, String tag) {
		List<Map<String, String>> out = new ArrayList<>();
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml == null ? "" : xml);
		while (m.find())
			out.add(fields(m.group(1)));
		return out;
	}

	// Name of the element that directly holds the first <child> of an XML text.
	static String enclosing(String xml, String child) {
		int at = xml.indexOf("<" + child + ">");
		if (at < 0)
			return null;
		List<String> open = new ArrayList<>();
		Matcher m = Pattern.compile("<(/?)([A-Za-z_0-9]+)>").matcher(xml.substring(0, at));
		while (m.find())
			if (m.group(1).isEmpty())
				open.add(m.group(2));
			else
				open.remove(m.group(2));
		return open.isEmpty() ? null : open.get(open.size() - 1);
	}

	static Object json(String s, int[] p) {
		while (Character.isWhitespace(s.charAt(p[0])))
			p[0]++;
		char c = s.charAt(p[0]);
		if (c == '{' || c == '[') {
			Map<String, Object> m = new LinkedHashMap<>();
			List<Object> l = new ArrayList<>();
			p[0]++;
			while (true) {
				while (Character.isWhitespace(s.charAt(p[0])) || s.charAt(p[0]) == ',')
					p[0]++;
				if (s.charAt(p[0]) == '}' || s.charAt(p[0]) == ']') {
					p[0]++;
					return c == '{' ? m : l;
				}
				if (c == '[') {
					l.add(json(s, p));
					continue;
				}
				String k = (String) json(s, p);
				while (s.charAt(p[0]) != ':')
					p[0]++;
				p[0]++;
				m.put(k, json(s, p));
			}
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			p[0]++;
			while ((c = s.charAt(p[0]++)) != '"') {
				if (c != '\\') {
					b.append(c);
					continue;
				}
				c = s.charAt(p[0]++);
				if (c == 'u') {
					b.append((char) Integer.parseInt(s.substring(p[0], p[0] + 4), 16));
					p[0] += 4;
				} else
					b.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
			}
			return b.toString();
		}
		int start = p[0];
		while (p[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(p[0])) < 0)
			p[0]++;
		String literal = s.substring(start, p[0]);
		return literal.equals("null") ? "" : literal;
	}

	static String quote(String v) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : (v == null ? "" : v).toCharArray())
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < ' ')
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		return b.append('"').toString();
	}

	@SuppressWarnings("unchecked")
	static Map<String, String> strings(Object o) {
		Map<String, String> m = new LinkedHashMap<>();
		if (o instanceof Map)
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet())
				m.put(e.getKey(), String.valueOf(e.getValue()));
		return m;
	}

	static Map<String, String> map(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return m;
	}

	static boolean truth(String v) {
		return "1".equals(v) || "true".equalsIgnoreCase(v);
	}

	static boolean contains(String v, String part) {
		return part == null || part.isEmpty() || v != null && v.toLowerCase().contains(part.toLowerCase());
	}

	static double num(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static SimpleDateFormat format(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, java.util.Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	static String now() {
		return format("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}
}
