/*
 * Stand-in for the app's SOAP web service service1.asmx (namespace http://tempuri.org/), written
 * from the app's callers: an HTTP server on 127.0.0.1 that takes SOAP 1.1 calls, dispatches on
 * the Body's first element and answers from an in-memory H2 database named WebFAMS (schema dbo,
 * MSSQLServer mode) made fresh from Service1.sql at each start. The SQL the app sends runs as
 * given, apart from the T-SQL H2 lacks (see rewrite). One live instance per JVM: the database
 * name is fixed so that the app's WebFAMS.dbo.X names resolve.
 */
package service1;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Each request is handled in the same way. handle parses the envelope and maps each child element
 * of the call to its text, keyed by local name. Under the instance lock it passes that map to
 * call, which picks the method by the call's local name. Replies are built as XML text: result
 * returns one Result element, or an empty Response when there is nothing to return, and dataSet
 * returns the rows of a query as a diffgram. Any exception becomes an HTTP 500 soap:Server Fault
 * carrying the exception message. downLoadLocation and DownloadString pass their SQL through
 * rewrite first. query and db give tests the same connection, and query takes the same lock as
 * handle.
 */
public class Service1 {
	static final String DB_URL = "jdbc:h2:mem:WebFAMS;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
	static final String NS = "http://tempuri.org/";
	static final String[] RECORD = { "WorkType", "FacilityID", "Building", "Floor", "Zone", "Room", "ScheduledDate",
			"StartTime", "EndTime", "TypeKey", "Description", "ImagePictureA", "ImagePictureB", "ImagePictureC",
			"UserName", "UDF1", "UDF2", "UDF3", "UDF4", "UserID" };

	private final Connection db;
	private final HttpServer http;

	public static void main(String[] args) throws Exception {
		Service1 s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Service1 at " + s.url());
	}

	/** Starts on 127.0.0.1:port (0 = a free port) with a fresh database. */
	public static Service1 start(int port) throws Exception {
		return new Service1(port);
	}

	private Service1(int port) throws Exception {
		db = DriverManager.getConnection(DB_URL);
		InputStream in = Service1.class.getResourceAsStream("Service1.sql");
		String script = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
				: Files.readString(Path.of("stubs/service1/Service1.sql"));
		db.createStatement().execute("DROP ALL OBJECTS");
		db.createStatement().execute(script);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port() + "/service1.asmx";
	}

	public void stop() throws SQLException {
		http.stop(0);
		db.close();
	}

	/** The service's database (schema dbo), for tests. */
	public Connection db() {
		return db;
	}

	/** Runs a query on the service's database; each row maps column labels to values. */
	public synchronized List<Map<String, Object>> query(String sql, Object... params) throws SQLException {
		List<Map<String, Object>> rows = new ArrayList<>();
		try (ResultSet r = prepare(sql, params).executeQuery()) {
			ResultSetMetaData m = r.getMetaData();
			while (r.next()) {
				Map<String, Object> row = new LinkedHashMap<>();
				for (int i = 1; i <= m.getColumnCount(); i++) row.put(m.getColumnLabel(i), r.getObject(i));
				rows.add(row);
			}
		}
		return rows;
	}

	private void handle(HttpExchange ex) {
		int code = 200;
		String body;
		try {
			Element env = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
					.parse(ex.getRequestBody()).getDocumentElement();
			Element call = firstChild(firstChild(env, "Body"), null);
			Map<String, String> p = new HashMap<>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element) p.put(n.getLocalName(), n.getTextContent());
			synchronized (this) {
				body = call(call.getLocalName(), p);
			}
		} catch (Exception e) {
			code = 500;
			body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(String.valueOf(e.getMessage()))
					+ "</faultstring><detail /></soap:Fault>";
		}
		byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		try (OutputStream os = ex.getResponseBody()) {
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			ex.sendResponseHeaders(code, out.length);
			os.write(out);
		} catch (Exception e) {
			ex.close();
		}
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
		throw new IllegalArgumentException("No " + (localName == null ? "method" : localName) + " element");
	}

	private String call(String m, Map<String, String> p) throws Exception {
		String web = p.get("webSite");
		switch (m) {
		case "verifyUserActivation":
			return result(m, scalar("SELECT F.ID FROM tblFacility F JOIN tblUser U ON U.UserID = CONCAT(F.WebSite, '.', ?)"
					+ " AND U.Password = ? WHERE F.WebSite = ? AND (F.ID = ? OR F.Description = ?)",
					p.get("userid"), p.get("password"), web, p.get("facilityNo"), p.get("facilityNo")));
		case "GetSiteCode":
			return result(m, scalar("SELECT S.SiteNo FROM tblSite S JOIN tblFacility F ON F.ID = S.SiteID AND F.WebSite = S.WebSite"
					+ " WHERE S.WebSite = ? AND (F.ID = ? OR F.Description = ?)", web, p.get("facilityNo"), p.get("facilityNo")));
		case "downLoad": {
			Object t = scalar("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'dbo' AND UPPER(TABLE_NAME) = UPPER(?)",
					p.get("tableName"));
			if (t == null) throw new IllegalArgumentException("No table " + p.get("tableName"));
			return dataSet(m, t.toString(), "SELECT * FROM \"" + t + "\" WHERE WebSite = ?", web);
		}
		case "downLoadLocation":
			return dataSet(m, p.get("tableName"), rewrite(p.get("whereClause")));
		case "DownloadString":
			return result(m, scalar(rewrite(p.get("Qry"))));
		case "SmartPhone":
			return result(m, smartPhone(web, p.get("facilityID"), p.get("tableName")));
		case "SendImages":
		case "SendImagesbyType":
			prepare("INSERT INTO tblImages (WebSite, FacilityID, FileName, WorkType, ImageData) VALUES (?, ?, ?, ?, ?)", web,
					p.get("facilityID"), p.get("fileName"), p.get("worktype"), Base64.getMimeDecoder().decode(p.get("imageData")))
					.executeUpdate();
			return result(m, null);
		default:
			throw new IllegalArgumentException("Unknown method " + m);
		}
	}

	/** Stores one ';'-joined record (15 or 20 fields, the senders' order); an SR record opens a work order. */
	private String smartPhone(String web, String table, String record) throws SQLException {
		String[] f = record.split(";", -1);
		if (!"tblWorkTrackingAllData".equals(table) || (f.length != 15 && f.length != 20))
			throw new IllegalArgumentException("Expected a 15 or 20 field record for tblWorkTrackingAllData");
		Object[] v = new Object[f.length + 1];
		v[0] = web;
		System.arraycopy(f, 0, v, 1, f.length);
		prepare("INSERT INTO tblWorkTrackingAllData (WebSite, " + String.join(", ", List.of(RECORD).subList(0, f.length))
				+ ") VALUES (?" + ", ?".repeat(f.length) + ")", v).executeUpdate();
		if ("SR".equals(f[0]) && scalar("SELECT ID FROM tblWO WHERE UDF1 = ?", f[9]) == null)
			prepare("INSERT INTO tblWO (ID, FacilityID, UDF1, Status, RequestDate, OpenDate, Description, FloorID, AreaID, ZoneID, RoomID)"
					+ " VALUES (CONCAT('WO', NEXT VALUE FOR WOSeq), ?, ?, 'Open', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, ?, ?, ?, ?, ?)",
					f[1], f[9], f[10], f[2], f[3], f[4], f[5]).executeUpdate();
		return "Saved";
	}

	private PreparedStatement prepare(String sql, Object... params) throws SQLException {
		PreparedStatement ps = db.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
		return ps;
	}

	private Object scalar(String sql, Object... params) throws SQLException {
		try (ResultSet r = prepare(sql, params).executeQuery()) {
			return r.next() ? r.getObject(1) : null;
		}
	}

	/** A text result, or no result element when there is none. */
	private static String result(String m, Object v) {
		if (v == null || v.toString().isEmpty()) return "<" + m + "Response xmlns=\"" + NS + "\" />";
		return "<" + m + "Response xmlns=\"" + NS + "\"><" + m + "Result>" + esc(v.toString()) + "</" + m + "Result></" + m + "Response>";
	}

	/** A DataSet: every column of every row in SELECT order, NULL as an empty element. */
	private String dataSet(String m, String table, String sql, Object... params) throws SQLException {
		StringBuilder b = new StringBuilder("<" + m + "Response xmlns=\"" + NS + "\"><" + m + "Result>"
				+ "<diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\" xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">"
				+ "<NewDataSet xmlns=\"\">");
		String t = name(table, "Table");
		try (ResultSet r = prepare(sql, params).executeQuery()) {
			ResultSetMetaData md = r.getMetaData();
			while (r.next()) {
				b.append('<').append(t).append('>');
				for (int i = 1; i <= md.getColumnCount(); i++) {
					String c = name(md.getColumnLabel(i), "Column" + i), v = r.getString(i);
					b.append(v == null ? "<" + c + " />" : "<" + c + ">" + esc(v) + "</" + c + ">");
				}
				b.append("</").append(t).append('>');
			}
		}
		return b.append("</NewDataSet></diffgr:diffgram></" + m + "Result></" + m + "Response>").toString();
	}

	private static String name(String s, String other) {
		return s != null && s.matches("[A-Za-z_][A-Za-z0-9_.-]*") ? s : other;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * The T-SQL the app's queries use that H2 lacks: 'MM/dd/yyyy' literals (compared with dates)
	 * become 'yyyy-MM-dd'; CONVERT(type, x, 101|108) becomes FORMATDATETIME (MM/dd/yyyy, HH:mm:ss)
	 * with ISNULL(date, '') inside read as 1900-01-01 like SQL Server; CONVERT(DATETIME, s, 102)
	 * becomes CONVERT(DATETIME, s).
	 */
	static String rewrite(String sql) {
		sql = sql.replaceAll("'(\\d\\d)/(\\d\\d)/(\\d{4})'", "'$3-$1-$2'");
		Matcher m = Pattern.compile("(?i)\\bCONVERT\\s*\\(").matcher(sql);
		StringBuilder b = new StringBuilder();
		int at = 0;
		while (m.find(at)) {
			List<String> args = new ArrayList<>();
			int depth = 1, from = m.end(), i = from;
			boolean quoted = false;
			for (; depth > 0; i++) {
				char c = sql.charAt(i);
				if (c == '\'') quoted = !quoted;
				else if (!quoted && c == '(') depth++;
				else if (!quoted && (c == ')' && --depth == 0 || c == ',' && depth == 1)) {
					args.add(sql.substring(from, i));
					from = i + 1;
				}
			}
			String style = args.size() == 3 ? args.get(2).trim() : "", x = rewrite(args.get(1));
			b.append(sql, at, m.start());
			if (style.equals("101") || style.equals("108"))
				b.append("FORMATDATETIME(").append(x.replaceAll("(?i)ISNULL\\s*\\(([^,()]+),\\s*''\\s*\\)", "ISNULL($1, TIMESTAMP '1900-01-01 00:00:00')"))
						.append(style.equals("101") ? ", 'MM/dd/yyyy')" : ", 'HH:mm:ss')");
			else b.append("CONVERT(").append(args.get(0)).append(',').append(x).append(style.isEmpty() || style.equals("102") ? ")" : "," + style + ")");
			at = i;
		}
		return b.append(sql.substring(at)).toString();
	}
}
