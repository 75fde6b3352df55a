/*
 * Nacos 配置中心的替身（stand-in），不是 Nacos。
 * 只回答 NacosConfigReader 发出的一个请求：
 *     GET /nacos/v1/cs/configs?tenant=&dataId=&group=
 * 返回文件夹 FOLDER/[tenant/]group/dataId 中保存的配置文本；没有该配置时返回 404 和空内容。
 * tenant 为空、"null" 或 "public" 时与 Nacos 一样读公共命名空间，即 FOLDER/group/dataId。
 * 用法：java stubs/NacosConfigServer.java PORT FOLDER   （只监听 127.0.0.1）
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class NacosConfigServer {

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		Path folder = Paths.get(args[1]).toAbsolutePath();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/nacos/v1/cs/configs", ex -> answer(ex, folder));
		server.start();
		System.out.println("Nacos stand-in on 127.0.0.1:" + port + ", configs from " + folder);
	}

	private static void answer(HttpExchange ex, Path folder) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		String tenant = q.getOrDefault("tenant", ""), group = q.getOrDefault("group", ""), dataId = q.getOrDefault("dataId", "");
		byte[] body = new byte[0];
		int status = 404;
		// Any method but GET gets 404 here, whereas Nacos accepts a POST to this path to publish a
		// configuration.
		if ("GET".equals(ex.getRequestMethod()) && !(tenant + group + dataId).contains("..") && !group.isEmpty() && !dataId.isEmpty()) {
			boolean isPublic = tenant.trim().isEmpty() || "null".equals(tenant) || "public".equals(tenant);
			Path file = (isPublic ? folder : folder.resolve(tenant)).resolve(group).resolve(dataId);
			if (Files.isRegularFile(file)) {
				body = Files.readAllBytes(file);
				status = 200;
			}
		}
		ex.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
