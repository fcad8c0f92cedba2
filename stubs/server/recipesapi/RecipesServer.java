/*
 * Stand-in for the recipes web service (recipes-api.example), which can't be reached here.
 * A small HTTP server on 127.0.0.1 serving the catalogue in stubs/server/catalogue.txt:
 *   /wsk.asmx/GetAllCategories?language=&from=&to=   the country's categories [from, to)
 *   /wsk.asmx/SearchFood?language=&keyword=           the country's categories whose title holds it
 *   /data/<country>/<id>/thumbnail.png, <id>.db, <id>.zip
 * start() points the JVM's http proxy at it, so the app's fixed server address reaches it.
 * Each <br> of a recipe's text is written to the .db as <br>\r\n, the line break the service's text holds.
 * Images are blank placeholders.
 */
package recipesapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class RecipesServer {

    static class Category {
        String country, id, title, description;
        List<String[]> recipes = new ArrayList<>();
    }

    private final List<Category> categories = new ArrayList<>();
    private final HttpServer server;

    private RecipesServer() throws IOException {
        Category category = null;
        for (String line : Files.readAllLines(new File("stubs/server/catalogue.txt").toPath())) {
            String[] f = line.split("\t");
            if (f[0].equals("C")) {
                category = new Category();
                category.country = f[1];
                category.id = f[2];
                category.title = f[3];
                category.description = f[4];
                categories.add(category);
            } else if (f[0].equals("R")) {
                category.recipes.add(f);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
    }

    public static RecipesServer start() throws IOException {
        RecipesServer s = new RecipesServer();
        s.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.server.getAddress().getPort()));
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/data/";
        byte[] body = null;
        String type = "application/octet-stream";
        try {
            if (path.endsWith("/GetAllCategories") || path.endsWith("/SearchFood")) {
                List<Category> found = new ArrayList<>();
                String keyword = query.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
                for (Category c : categories) {
                    if (c.country.equals(query.get("language"))
                            && c.title.toLowerCase(Locale.ROOT).contains(keyword)) {
                        found.add(c);
                    }
                }
                if (path.endsWith("/GetAllCategories")) {
                    int from = Math.min(Integer.parseInt(query.get("from")), found.size());
                    int to = Math.min(Integer.parseInt(query.get("to")), found.size());
                    found = found.subList(from, Math.max(from, to));
                }
                body = categoriesXml(found, base).getBytes(StandardCharsets.UTF_8);
                type = "text/xml; charset=utf-8";
            } else if (path.startsWith("/data/")) {
                String[] p = path.split("/"); // "", data, country, id, file
                Category c = find(p[2], p[3]);
                if (p[4].equals("thumbnail.png")) {
                    body = png();
                } else if (p[4].equals(c.id + ".db")) {
                    body = database(c);
                } else if (p[4].equals(c.id + ".zip")) {
                    body = images(c);
                }
            }
        } catch (Exception e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream os = exchange.getResponseBody();
            os.write(body);
            os.close();
        }
        exchange.close();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private Category find(String country, String id) {
        for (Category c : categories) {
            if (c.country.equals(country) && c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String categoriesXml(List<Category> list, String base) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<ArrayOfCategory xmlns=\"http://recipes-api.example/\">\n");
        for (Category c : list) {
            String folder = base + c.country + "/" + c.id + "/";
            sb.append("<Category Id=\"").append(c.id).append("\">")
                    .append("<Title>").append(xml(c.title)).append("</Title>")
                    .append("<Thumbnail>").append(xml(folder)).append("thumbnail.png</Thumbnail>")
                    .append("<Description>").append(xml(c.description)).append("</Description>")
                    .append("<NumberMonAn>").append(c.recipes.size()).append("</NumberMonAn>")
                    .append("<ImagesPath>").append(xml(folder)).append(c.id).append(".zip</ImagesPath>")
                    .append("<DataPath>").append(xml(folder)).append(c.id).append(".db</DataPath>")
                    .append("</Category>\n");
        }
        return sb.append("</ArrayOfCategory>\n").toString();
    }

    // the image names of the n-th recipe (from 1), the first one being its thumbnail
    private static List<String> imageNames(int n, String[] recipe) {
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= Integer.parseInt(recipe[4]); i++) {
            names.add(n + "_" + i + ".png");
        }
        return names;
    }

    private static byte[] database(Category c) throws Exception {
        File f = File.createTempFile("recipes", ".db");
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + f.getPath())) {
            db.createStatement().execute("create table Data (ID integer primary key, Title text,"
                    + " Thumbnail text, ThanhPhan text, CachNau text, AnhMinhHoa text)");
            PreparedStatement insert = db.prepareStatement("insert into Data values (?, ?, ?, ?, ?, ?)");
            for (int n = 1; n <= c.recipes.size(); n++) {
                String[] r = c.recipes.get(n - 1);
                List<String> images = imageNames(n, r);
                insert.setInt(1, n);
                insert.setString(2, r[1]);
                insert.setString(3, images.isEmpty() ? "" : images.get(0));
                insert.setString(4, r[2].replace("<br>", "<br>\r\n"));
                insert.setString(5, r[3].replace("<br>", "<br>\r\n"));
                insert.setString(6, String.join(",", images));
                insert.executeUpdate();
            }
        }
        byte[] bytes = Files.readAllBytes(f.toPath());
        f.delete();
        return bytes;
    }

    // the category's images in a flat zip, or null when it has none
    private static byte[] images(Category c) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        boolean any = false;
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int n = 1; n <= c.recipes.size(); n++) {
                for (String name : imageNames(n, c.recipes.get(n - 1))) {
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(png());
                    zip.closeEntry();
                    any = true;
                }
            }
        }
        return any ? bytes.toByteArray() : null;
    }

    private static byte[] png() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", bytes);
        return bytes.toByteArray();
    }
}
