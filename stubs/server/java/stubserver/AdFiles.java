// Part of the stand-in for the app's server (see SlateServer): the ad packages "/media/adv/<advId>.zip"
// (the source "url" of a floating ad in data.json), which the app downloads ahead (AdvDownloader,
// BreakPointUtil) and unpacks. Each is a zip made at run time holding index.html: the ad's title
// linking to its landing page. "Range: bytes=N-" is honoured, so a download can resume.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class AdFiles {
    private AdFiles() {
    }

    /** Status and bytes of /media/adv/<file>; null when no ad has this file. */
    static SlateServer.HttpReply serve(SlateServer server, HttpExchange exchange, String file) throws Exception {
        JsonObject ad = null;
        for (JsonElement e : server.getData().list("ads")) {
            if (Json.str(Json.object(e.getAsJsonObject(), "source"), "url").equals("/media/adv/" + file)) ad = e.getAsJsonObject();
        }
        if (ad == null) return null;
        JsonObject source = Json.object(ad, "source");
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><a href=\""
                + Pages.esc(ServerData.abs(server.getBaseUrl(), Json.str(source, "link"))) + "\">"
                + Pages.esc(Json.str(source, "title")) + "</a></body></html>";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry("index.html");
            // A fixed time: every request gets the same bytes, so a resumed download fits.
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(page.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        byte[] all = bytes.toByteArray();
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            int start = Integer.parseInt(range.substring(6, range.length() - 1));
            if (start > 0 && start < all.length) {
                byte[] rest = new byte[all.length - start];
                System.arraycopy(all, start, rest, 0, rest.length);
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (all.length - 1) + "/" + all.length);
                return new SlateServer.HttpReply(206, "application/zip", rest);
            }
        }
        return new SlateServer.HttpReply(200, "application/zip", all);
    }
}
