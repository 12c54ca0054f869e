// The book files of the stand-in server: "/media/book/<name>.epub" (the "file" of a book in
// data.json) answers, as the app's bookstore expects, a zip with zip4j standard encryption whose
// password is the lowercase hex MD5 of <name>, holding an unpacked EPUB made at run time from the
// book's title and author and the text of a few articles of data.json. "Range: bytes=N-" is
// honoured, so a download can resume.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class BookFiles {
    private final ServerData data;
    /** Passwords set by tests in place of the MD5 of the name (a book packed with a wrong password). */
    final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
    /** Each book's packed file by name and password: one file, so a resumed download fits the bytes it has. */
    private final Map<String, byte[]> packed = new ConcurrentHashMap<String, byte[]>();
    /** The last request's Range header and the reply status (SlateServer.lastBookRange). */
    volatile String lastRange;

    BookFiles(ServerData data) {
        this.data = data;
    }

    /** The book whose file is /media/book/<name>.epub, or null. */
    private JsonObject book(String name) {
        for (JsonElement e : data.list("books")) {
            if (Json.str(e.getAsJsonObject(), "file").equals("/media/book/" + name + ".epub")) return e.getAsJsonObject();
        }
        return null;
    }

    /** Status and bytes of /media/book/<file>; null when there is no such book. */
    SlateServer.HttpReply serve(HttpExchange exchange, String file) throws Exception {
        if (!file.endsWith(".epub")) return null;
        String name = file.substring(0, file.length() - ".epub".length());
        JsonObject book = book(name);
        if (book == null) return null;
        String password = passwords.containsKey(name) ? passwords.get(name) : md5(name);
        byte[] zip = packed.get(name + "/" + password);
        if (zip == null) {
            zip = pack(book, password);
            packed.put(name + "/" + password, zip);
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        lastRange = range + " 200";
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            int start = Integer.parseInt(range.substring(6, range.length() - 1));
            if (start > 0 && start < zip.length) {
                lastRange = range + " 206";
                byte[] rest = new byte[zip.length - start];
                System.arraycopy(zip, start, rest, 0, rest.length);
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (zip.length - 1) + "/" + zip.length);
                return new SlateServer.HttpReply(206, "application/zip", rest);
            }
        }
        return new SlateServer.HttpReply(200, "application/zip", zip);
    }

    /** The encrypted zip of the book's unpacked EPUB (zip4j encrypts with a random header: serve() keeps the first one). */
    private byte[] pack(JsonObject book, String password) throws Exception {
        List<String[]> chapters = chapters(book);
        StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
        List<String[]> files = new ArrayList<String[]>();
        files.add(new String[] {"mimetype", "application/epub+zip"});
        files.add(new String[] {"META-INF/container.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"});
        for (int i = 0; i < chapters.size(); i++) {
            String id = "ch" + (i + 1);
            manifest.append("<item id=\"").append(id).append("\" href=\"").append(id).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
            spine.append("<itemref idref=\"").append(id).append("\"/>");
            nav.append("<navPoint id=\"np").append(i + 1).append("\" playOrder=\"").append(i + 1).append("\"><navLabel><text>")
                    .append(esc(chapters.get(i)[0])).append("</text></navLabel><content src=\"").append(id).append(".xhtml\"/></navPoint>");
            StringBuilder body = new StringBuilder("<h1>" + esc(chapters.get(i)[0]) + "</h1>");
            for (int p = 1; p < chapters.get(i).length; p++) body.append("<p>").append(esc(chapters.get(i)[p])).append("</p>");
            files.add(new String[] {"OEBPS/" + id + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + esc(chapters.get(i)[0]) + "</title></head><body>"
                    + body + "</body></html>"});
        }
        String title = esc(Json.str(book, "title"));
        files.add(new String[] {"OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title><dc:creator>"
                + esc(Json.str(book, "author")) + "</dc:creator><dc:identifier id=\"bookid\">" + Json.str(book, "pid")
                + "</dc:identifier><dc:language>zh</dc:language></metadata><manifest>"
                + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + manifest
                + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>"});
        files.add(new String[] {"OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><docTitle><text>" + title
                + "</text></docTitle><navMap>" + nav + "</navMap></ncx>"});

        File tmp = File.createTempFile("book", ".zip");
        tmp.delete();
        try {
            ZipFile zip = new ZipFile(tmp);
            for (String[] f : files) {
                ZipParameters p = new ZipParameters();
                p.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                p.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
                p.setEncryptFiles(true);
                p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
                p.setPassword(password.toCharArray());
                p.setFileNameInZip(f[0]);
                p.setSourceExternalStream(true);
                zip.addStream(new ByteArrayInputStream(f[1].getBytes(StandardCharsets.UTF_8)), p);
            }
            return Files.readAllBytes(tmp.toPath());
        } finally {
            tmp.delete();
        }
    }

    /** Chapter 1 presents the book; the next three hold articles of data.json, chosen by the book's id. */
    private List<String[]> chapters(JsonObject book) {
        List<String[]> out = new ArrayList<String[]>();
        out.add(new String[] {"前言", Json.str(book, "title") + "，" + Json.str(book, "author") + " 著。"});
        List<JsonElement> articles = new ArrayList<JsonElement>();
        for (JsonElement e : data.list("articles")) articles.add(e);
        int id = Json.integer(book, "id", 0);
        for (int i = 0; i < 3 && !articles.isEmpty(); i++) {
            // A chapter gathers three articles and is named after the first; long enough for several pages.
            List<String> chapter = new ArrayList<String>();
            for (int k = 0; k < 3; k++) {
                JsonObject a = articles.get((id + i * 3 + k) % articles.size()).getAsJsonObject();
                chapter.add(Json.str(a, "title"));
                for (JsonElement p : Json.array(a, "body")) chapter.add(p.getAsString());
            }
            out.add(chapter.toArray(new String[0]));
        }
        return out;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
