// Stand-in for the app's backend, the wallpaper API under the string resource domain_link, which
// can't be reached here. It serves the five endpoints the app calls and the image files, from
// data.txt and images/ beside it, on the JDK's HTTP server. Start: java stubs/backend/WallpaperServer.java
package backend;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class WallpaperServer {
    /** The port that domain_link names. */
    public static final int PORT = 8089;

    private final File dir;
    private final List<String[]> categories = new ArrayList<>();
    private final List<String[]> promos = new ArrayList<>();
    /** ID, category ID, pro flag, popularity (changed by setpopularity), image file. */
    private final List<String[]> wallpapers = new ArrayList<>();

    public WallpaperServer(File dir) throws IOException {
        this.dir = dir;
        for (String line : Files.readAllLines(new File(dir, "data.txt").toPath())) {
            String[] f = line.split("\\|");
            String[] rest = Arrays.copyOfRange(f, 1, f.length);
            if (f[0].equals("category")) categories.add(rest);
            else if (f[0].equals("promo")) promos.add(rest);
            else if (f[0].equals("wallpaper")) wallpapers.add(rest);
        }
    }

    public HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", this::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        new WallpaperServer(new File(args.length > 0 ? args[0] : "stubs/backend")).start();
        System.out.println("Wallpaper API stand-in on http://127.0.0.1:" + PORT + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/";
        File image = new File(dir, path);
        if (path.startsWith("/images/") && !path.contains("..") && image.isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
            return;
        }
        String body;
        switch (path) {
            case "/api/categories.php":
                body = "{\"categories\":[" + categories.stream().map(c -> "{\"categoryID\":" + quote(c[0])
                        + ",\"categoryName\":" + quote(c[1]) + ",\"categoryImage\":" + quote(base + c[2]) + "}")
                        .collect(Collectors.joining(",")) + "],\"promo\":[" + promos.stream()
                        .map(p -> "{\"appLink\":" + quote(p[0]) + ",\"banner\":" + quote(base + p[1]) + "}")
                        .collect(Collectors.joining(",")) + "]}";
                break;
            case "/api/popular.php":
                List<String[]> popular = new ArrayList<>(wallpapers);
                popular.sort((a, b) -> Integer.parseInt(b[3]) - Integer.parseInt(a[3]));
                body = wallpapersJson(popular, w -> true, base);
                break;
            case "/api/wallpapers.php":
                body = wallpapersJson(wallpapers, w -> w[1].equals(query.get("category")), base);
                break;
            case "/api/favourites.php":
                List<String> ids = Arrays.asList(query.getOrDefault("ids", "").split(","));
                body = wallpapersJson(wallpapers, w -> ids.contains(w[0]), base);
                break;
            case "/api/setpopularity.php":
                int change;
                try {
                    change = Integer.parseInt(query.getOrDefault("val", ""));
                } catch (NumberFormatException e) {
                    send(exchange, 400, "application/json", "{\"status\":\"bad val\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                int updated = 0;
                for (String[] w : wallpapers) {
                    if (w[0].equals(query.get("imgid"))) {
                        w[3] = String.valueOf(Integer.parseInt(w[3]) + change);
                        updated++;
                    }
                }
                body = "{\"status\":\"ok\",\"updated\":" + updated + "}";
                break;
            default:
                send(exchange, 404, "application/json", "{\"status\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
                return;
        }
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static String wallpapersJson(List<String[]> list, Predicate<String[]> filter, String base) {
        return "{\"wallpapers\":[" + list.stream().filter(filter).map(w -> "{\"wallpaperId\":" + quote(w[0])
                + ",\"categoryId\":" + quote(w[1]) + ",\"isPro\":" + w[2].equals("yes")
                + ",\"popularity\":" + w[3] + ",\"thumbnail\":" + quote(base + w[4])
                + ",\"hdImage\":" + quote(base + w[4]) + "}").collect(Collectors.joining(",")) + "]}";
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
