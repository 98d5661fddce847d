package entitlementservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A stand-in for the vendor's entitlement web service, for tests and tries on this machine.
 * It serves the path of every URI key in the library's shipped settings. As a licence server it
 * always refuses: registration, the activation check and the licence fetch answer a refusal, never
 * an activation, a licence key or an entitlement object. What grants no licence it does for real,
 * keeping what it is sent in its data folder: cancelled registrations, deactivations, uploaded
 * usage files, usage details and sales orders. The notifications it answers are the JSON array in
 * DATA_FOLDER/notifications.json, none without it. A request's JSON is its body, or else the
 * URL-encoded last segment of its path; each answer is one line of JSON.
 *
 * Usage: EntitlementServiceStub PORT DATA_FOLDER
 */
public class EntitlementServiceStub {

	interface Answer {
		JSONObject answer(HttpExchange exchange, JSONObject request) throws IOException;
	}

	public static HttpServer start(int port, File dataFolder) throws IOException {
		Properties settings = new Properties();
		try (InputStream in = EntitlementServiceStub.class.getResourceAsStream("/entitlementReg.properties")) {
			settings.load(in);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		Answer refuseRegistration = (exchange, request) -> code("REGISTRATION_FAILED_NOTENTITLED");
		Answer refuseActivation = (exchange, request) -> code("ISACTIVATED_INACTIVE");
		Answer cancel = (exchange, request) -> keep(dataFolder, "cancelled", request.optString("udpServerID"), request, code("CANCELREGISTRATION_SUCCESS"));
		Answer uploadURL = (exchange, request) -> new JSONObject().put("uploadURL",
				"http://" + exchange.getRequestHeaders().getFirst("Host") + "/upload/" + request.optString("udpServerId"));
		Answer usageDetails = (exchange, request) -> keep(dataFolder, "usageDetails", request.optString("serverID"), request, code("UPLOADUSAGEDETAILS_COMPLETE_SUCCESS"));
		serve(server, settings.getProperty("ENTITLEMENTREGISTER_URI"), refuseRegistration);
		serve(server, settings.getProperty("ENTITLEMENTREGISTER_V62_URI"), refuseRegistration);
		serve(server, settings.getProperty("ISACTIVATED_URI"), refuseActivation);
		serve(server, settings.getProperty("ISACTIVATED_V62_URI"), refuseActivation);
		serve(server, settings.getProperty("GETCUSTOMERLICENSE_URI"), (exchange, request) -> code("GETCUSTOMERLICENSE_FAILED_NOTENTITLED"));
		serve(server, settings.getProperty("CANCELREGISTERATION_URI"), cancel);
		serve(server, settings.getProperty("CANCELREGISTERATION_V62_URI"), cancel);
		serve(server, settings.getProperty("ONLINE_DEACTIVATION_URI"),
				(exchange, request) -> keep(dataFolder, "deactivated", request.optString("udpServerID"), request, code("DEACTIVATELICENSE_SUCCESS")));
		for (String uriKey : new String[] {"UPLOADFILE_CLOUD_URI", "UPLOADFILE_CLOUD_V62_URI", "UPLOADFILE_SERVER_URI", "UPLOADFILE_SERVER_V62_URI"})
			serve(server, settings.getProperty(uriKey), uploadURL);
		server.createContext("/upload/", exchange -> {
			// the usage file itself, kept under the server ID that its upload URL names
			File file = new File(new File(dataFolder, "uploads"), exchange.getRequestURI().getPath().substring("/upload/".length()));
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), exchange.getRequestBody().readAllBytes());
			reply(exchange, 200, code("UPLOADFILE_SUCCESS"));
		});
		serve(server, settings.getProperty("UPLOADUSAGEDETAILS_R17_URI"), usageDetails);
		serve(server, settings.getProperty("UPLOADUSAGEDETAILS_V62_URI"), usageDetails);
		serve(server, settings.getProperty("GETNOTIFICATIONS_URI"), (exchange, request) -> {
			File notifications = new File(dataFolder, "notifications.json");
			return code("NOTIFICATION_SUCCESS").put("notifications",
					notifications.exists() ? new JSONArray(Files.readString(notifications.toPath())) : new JSONArray());
		});
		serve(server, settings.getProperty("UPLOADSALESORDERDETAILS_URI"), (exchange, request) -> keep(dataFolder, "salesOrders",
				request.optString("SalesOrderNumber"), request, new JSONObject().put("linkedSalesOrderNum", request.optString("SalesOrderNumber"))));
		server.start();
		return server;
	}

	private static JSONObject code(String responseCode) {
		return new JSONObject().put("responseCode", responseCode);
	}

	/** Keeps what was sent as DATA_FOLDER/kind/id.json and gives back the answer. */
	private static JSONObject keep(File dataFolder, String kind, String id, JSONObject request, JSONObject answer) throws IOException {
		File file = new File(new File(dataFolder, kind), id + ".json");
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), request.toString());
		return answer;
	}

	private static void serve(HttpServer server, String path, Answer answer) {
		server.createContext(path, exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String json = !body.isEmpty() ? body
					: URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(path.length()).replaceFirst("^/", ""), StandardCharsets.UTF_8);
			try {
				reply(exchange, 200, answer.answer(exchange, json.isEmpty() ? new JSONObject() : new JSONObject(json)));
			} catch (Exception e) {
				reply(exchange, 500, code("STANDIN_ERROR " + e));
			}
		});
	}

	private static void reply(HttpExchange exchange, int status, JSONObject answer) throws IOException {
		byte[] bytes = (answer + "\n").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Entitlement service stand-in on http://localhost:" + server.getAddress().getPort() + ", data in " + args[1]);
	}
}
