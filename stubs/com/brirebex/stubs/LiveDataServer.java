/*
 * Stand-in for the park's live-data servers, which can't be had: the rides wait-time feed
 * (parkInfo's ParkRideUpdateURL) and the hosted Google Calendar GData feeds of today's shows
 * (ParkShowUpdateURL) and of the park calendar (ParkCalendarUpdateURL). A small JDK-only HTTP
 * server on 127.0.0.1 that builds each answer from a data file (livedata.txt beside it), read
 * again on every request, so wait times and events can be changed while it runs.
 *
 *   GET /rides.xml        <rides><ride><id>poi id</id><waitTime>text</waitTime></ride>...</rides>
 *   GET /calendar/<name>  GData Atom event feed of the events of calendar <name> whose start is in
 *                         [start-min, start-max), at most max-results entries, earliest first
 *
 * Start from the repository root:
 *   java stubs/com/brirebex/stubs/LiveDataServer.java [port, default 8642] [data file]
 */
package com.brirebex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveDataServer {

	public static final int DEFAULT_PORT = 8642;
	public static final String DEFAULT_DATA = "stubs/com/brirebex/stubs/livedata.txt";

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

	private final HttpServer server;
	private final File dataFile;

	/** One event of a calendar: gd:where (null for none), start, end (null for none), title. */
	private static class Event {
		String where;
		ZonedDateTime start;
		ZonedDateTime end;
		String title;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File data = new File(args.length > 1 ? args[1] : DEFAULT_DATA);
		LiveDataServer s = new LiveDataServer(port, data);
		s.start();
		System.out.println("LiveDataServer on http://127.0.0.1:" + s.getPort() + "/ with " + data.getAbsolutePath());
	}

	/** Port 0 takes a free port; see getPort(). */
	public LiveDataServer(int port, File dataFile) throws IOException {
		this.dataFile = dataFile;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String type = "text/xml; charset=UTF-8";
		String body;
		try {
			if (path.equals("/rides.xml")) {
				body = rides();
			} else if (path.startsWith("/calendar/")) {
				type = "application/atom+xml; charset=UTF-8";
				body = feed(path.substring("/calendar/".length()), query(ex.getRequestURI().getRawQuery()));
			} else {
				status = 404;
				type = "text/plain; charset=UTF-8";
				body = "not found: " + path;
			}
		} catch (Exception e) {
			status = 500;
			type = "text/plain; charset=UTF-8";
			body = String.valueOf(e);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private List<String[]> lines() throws IOException {
		List<String[]> result = new ArrayList<String[]>();
		for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.length() > 0 && !line.startsWith("#")) {
				result.add(line.split("\\s+"));
			}
		}
		return result;
	}

	private static String rest(String[] words, int from) {
		return String.join(" ", java.util.Arrays.copyOfRange(words, from, words.length));
	}

	private String rides() throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rides>\n");
		for (String[] w : lines()) {
			if (w[0].equals("ride")) {
				sb.append(" <ride><id>").append(escape(w[1])).append("</id><waitTime>")
						.append(escape(rest(w, 2))).append("</waitTime></ride>\n");
			}
		}
		return sb.append("</rides>\n").toString();
	}

	/** Events of one calendar; times are read in the data file's zone. */
	private List<Event> events(String calendar) throws IOException {
		ZoneId zone = ZoneOffset.UTC;
		List<Event> result = new ArrayList<Event>();
		for (String[] w : lines()) {
			if (w[0].equals("zone")) {
				zone = ZoneId.of(w[1]);
			} else if (w[0].equals("event") && w[1].equals(calendar)) {
				LocalDate today = LocalDate.now(zone);
				LocalDate day = w[3].equals("today") ? today
						: w[3].matches("[+-]\\d+") ? today.plusDays(Integer.parseInt(w[3].replace("+", "")))
						: LocalDate.parse(w[3]);
				Event e = new Event();
				e.where = w[2].equals("-") ? null : w[2];
				e.start = day.atTime(LocalTime.parse(w[4])).atZone(zone);
				if (!w[5].equals("-")) {
					LocalTime endTime = LocalTime.parse(w[5]);
					e.end = (endTime.isBefore(LocalTime.parse(w[4])) ? day.plusDays(1) : day).atTime(endTime).atZone(zone);
				}
				e.title = rest(w, 6);
				result.add(e);
			}
		}
		result.sort((a, b) -> a.start.compareTo(b.start));
		return result;
	}

	private String feed(String calendar, Map<String, String> query) throws IOException {
		// Only start-min, start-max and max-results are read here. Other GData query parameters,
		// such as orderby and singleevents, are ignored, and entries always come earliest first.
		OffsetDateTime min = time(query.get("start-min"));
		OffsetDateTime max = time(query.get("start-max"));
		int maxResults = query.containsKey("max-results") ? Integer.parseInt(query.get("max-results")) : 25;
		String base = "http://127.0.0.1:" + getPort() + "/calendar/" + calendar;
		StringBuilder sb = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n")
				.append("<feed xmlns='http://www.w3.org/2005/Atom' xmlns:gd='http://schemas.google.com/g/2005'>\n")
				.append("<id>").append(escape(base)).append("</id><updated>")
				.append(TIME.format(OffsetDateTime.now(ZoneOffset.UTC))).append("</updated>")
				.append("<title type='text'>").append(escape(calendar)).append("</title>\n");
		int n = 0;
		for (Event e : events(calendar)) {
			OffsetDateTime start = e.start.toOffsetDateTime();
			if ((min != null && start.isBefore(min)) || (max != null && !start.isBefore(max)) || n >= maxResults) {
				continue;
			}
			n++;
			sb.append("<entry><id>").append(escape(base)).append("/e").append(n).append("</id><updated>")
					.append(TIME.format(start)).append("</updated><title type='text'>").append(escape(e.title))
					.append("</title>");
			if (e.where != null) {
				sb.append("<gd:where valueString='").append(escape(e.where)).append("'/>");
			}
			sb.append("<gd:when startTime='").append(TIME.format(start)).append("'");
			if (e.end != null) {
				sb.append(" endTime='").append(TIME.format(e.end)).append("'");
			}
			sb.append("/></entry>\n");
		}
		return sb.append("</feed>\n").toString();
	}

	/** An RFC 3339 time; without an offset it is UTC. */
	private static OffsetDateTime time(String s) {
		if (s == null) {
			return null;
		}
		if (s.matches(".*([Zz]|[+-]\\d\\d:\\d\\d)$")) {
			return OffsetDateTime.parse(s);
		}
		if (s.contains("T")) {
			return LocalDateTime.parse(s).atOffset(ZoneOffset.UTC);
		}
		return LocalDate.parse(s).atStartOfDay().atOffset(ZoneOffset.UTC);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> result = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					// A literal '+' in an offset is not a space.
					result.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
				}
			}
		}
		return result;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}
}
