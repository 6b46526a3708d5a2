/*
 * Stand-in for the park catalogue web server that SWParkManager reads (its host,
 * https://catalog.example/parks/park_catalogue.xml, is a placeholder that can't be had).
 * A small HTTP server on 127.0.0.1 that serves, from the park folders it holds (one folder
 * per park, named by its id, holding the park's parkInfo.plist and files):
 *   GET /parks/park_catalogue.xml       the catalogue plist, built from each folder's parkInfo.plist
 *   GET /parks/<id>.zip                 the park package: "<id>/" and all in it, folders before files
 *   GET /parks/<id>/logo.png, logo@2x.png  the park's logos
 * Each answer gives its length, unless chunked is set: then it is sent in chunks without one.
 * Start: java -cp target/classes com.brirebex.stubs.ParkCatalogueServer [parksFolder] [port]
 * (by default the bundled course as the build makes it, target/data/parks, on port 8643); the app
 * reads it when the system property park.catalogue.url is http://127.0.0.1:8643/parks/park_catalogue.xml
 */
package com.brirebex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ParkCatalogueServer implements HttpHandler {

	public static final int DEFAULT_PORT = 8643;

	private final File parks;
	private final HttpServer server;
	public volatile boolean chunked;

	public ParkCatalogueServer(File parks, int port) throws IOException {
		this.parks = parks;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/parks/", this);
		server.setExecutor(Executors.newCachedThreadPool());
	}

	public static void main(String[] args) throws IOException {
		ParkCatalogueServer s = new ParkCatalogueServer(new File(args.length > 0 ? args[0] : "target/data/parks"),
				args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT);
		s.start();
		System.out.println("Park catalogue at " + s.getCatalogueUrl());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String getCatalogueUrl() {
		return base() + "park_catalogue.xml";
	}

	private String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/parks/";
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/parks/".length());
		byte[] body = null;
		try {
			if (name.equals("park_catalogue.xml")) {
				body = catalogue();
			} else if (name.endsWith(".zip") && park(name.substring(0, name.length() - 4)) != null) {
				body = zip(park(name.substring(0, name.length() - 4)));
			} else if (name.matches("[^/]+/logo(@2x)?\\.png") && park(name.substring(0, name.indexOf('/'))) != null) {
				File logo = new File(parks, name);
				body = logo.isFile() ? Files.readAllBytes(logo.toPath()) : null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", name.endsWith(".xml") ? "text/xml; charset=UTF-8"
					: name.endsWith(".zip") ? "application/zip" : "image/png");
			ex.sendResponseHeaders(200, chunked ? 0 : body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
		ex.close();
	}

	// The folder of the park with this id, or null when there is none
	private File park(String id) {
		File dir = new File(parks, id);
		return !id.isEmpty() && !id.startsWith(".") && id.indexOf('/') < 0 && dir.isDirectory() ? dir : null;
	}

	// One dict per park folder: the name, description, revision and entrance of its parkInfo.plist,
	// its id, package url and size, and its logos' urls
	private byte[] catalogue() throws Exception {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict><key>parks</key><array>\n");
		String[] ids = parks.list();
		Arrays.sort(ids);
		for (String id : ids) {
			File dir = park(id);
			if (dir == null || !new File(dir, "parkInfo.plist").isFile())
				continue;
			sb.append("<dict>");
			sb.append(entry("Id", "string", id));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Element dict = (Element) dbf.newDocumentBuilder().parse(new File(dir, "parkInfo.plist")).getDocumentElement().getElementsByTagName("dict").item(0);
			String key = null;
			for (Node n = dict.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (!(n instanceof Element))
					continue;
				if (n.getNodeName().equals("key")) {
					key = n.getTextContent();
				} else if (key != null && key.matches("Name(\\..*)?|Description(\\..*)?|Revision|EntranceLat|EntranceLon")) {
					sb.append(entry(key, n.getNodeName(), n.getTextContent()));
				}
			}
			sb.append(entry("url", "string", base() + id + ".zip"));
			sb.append(entry("PackageSize", "integer", String.valueOf(zip(dir).length)));
			if (new File(dir, "logo.png").isFile())
				sb.append(entry("logo.url", "string", base() + id + "/logo.png"));
			if (new File(dir, "logo@2x.png").isFile())
				sb.append(entry("logo2x_url", "string", base() + id + "/logo@2x.png"));
			sb.append("</dict>\n");
		}
		return sb.append("</array></dict></plist>\n").toString().getBytes("UTF-8");
	}

	private static String entry(String key, String type, String value) {
		return "<key>" + escape(key) + "</key><" + type + ">" + escape(value) + "</" + type + ">";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// The package zip: "<id>/" and everything below it, each folder's entry before its files
	private static byte[] zip(File park) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bos);
		add(zos, park, park.getName());
		zos.close();
		return bos.toByteArray();
	}

	private static void add(ZipOutputStream zos, File file, String name) throws IOException {
		if (file.isDirectory()) {
			zos.putNextEntry(new ZipEntry(name + "/"));
			zos.closeEntry();
			String[] children = file.list();
			Arrays.sort(children);
			for (String child : children)
				add(zos, new File(file, child), name + "/" + child);
		} else {
			zos.putNextEntry(new ZipEntry(name));
			zos.write(Files.readAllBytes(file.toPath()));
			zos.closeEntry();
		}
	}
}
