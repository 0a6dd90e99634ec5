// A stand-in for the game's server, which this project cannot have: it serves a few game pages on
// 127.0.0.1 only, written in the server's compressed form (MessageDecoder's two-letter codes,
// each after a '`') beside plain markup. Run it with: java stubs/GameServer.java PORT
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

public final class GameServer {

    // The start page: a title, words, entities, bold text, a picture, links (one to a page that
    // is missing, one to a named line below the first screen) and a form to g.php.
    static final String START_PAGE =
        "`AA`Ab`AB<p>Добро пожаловать, <b>путник</b> &amp; &quot;друг&quot;!`BA"
        + "`BEimg.png\"> `Asbook.php\">`BC`An"
        + "`Asmissing.php\">Пропажа`An"
        + "`AK"
        + "`AT`ROtype=\"`Rp\" `RS=\"sid\" `Rt=\"42\">"
        + "Имя: `RO`Rk=\"`Rl\" `RS=\"nick\" `Ri=\"20\">`BA"
        + "Пароль: `RO`Rk=\"`Rm\" `RS=\"pass\" `Rt=\"секрет\">`BA"
        + "`RH `RS=\"act\">`RD>`Ab`RE`RD `Ru>`Ac`RE`RD>`BC`RE`RI`BA"
        + "`RO`Rk=\"`Rn\" `RS=\"look\">Смотреть`BA"
        + "`RO`Rk=\"`Ro\" `RS=\"go\" `Rt=\"north\" `Rj>Север "
        + "`RO`Rk=\"`Ro\" `RS=\"go\" `Rt=\"south\">Юг`BA"
        + "`RO`Rk=\"`Rr\" `Rt=\"`Ac\">`Qu"
        + "`AC`AP<b>Главная</b> строка`AD";

    // The second page, linking back to the start page by a URL with a leading '/'.
    static final String BOOK_PAGE =
        "`AA`BC`AB<p>Записей <strong>нет</strong>.`BA`As/index.php\"`Ai`AD";

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", GameServer::serve);
        server.start();
        return server;
    }

    static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        if (path.equals("/index.php")) {
            body = START_PAGE.getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/book.php")) {
            body = BOOK_PAGE.getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/g.php")) {
            body = answer(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/img.png")) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            BufferedImage image = new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB);
            image.getGraphics().fillRect(2, 2, 8, 8);
            ImageIO.write(image, "png", png);
            body = png.toByteArray();
        } else {
            status = 404;
            body = "`AA404`AB404`AD".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // The answer to a form: a page listing each parameter it received, decoded, one a line.
    static String answer(String query) throws IOException {
        StringBuilder page = new StringBuilder("`AAg.php`AB<p>");
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                page.append(escape(name)).append('=').append(escape(value)).append("`BA");
            }
        }
        return page.append("`AD").toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("`", "&#96;");
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port);
        System.out.println("Stand-in game server on http://127.0.0.1:" + port + "/index.php");
    }
}
