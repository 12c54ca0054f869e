// Part of the stand-in for the app's server (see SlateServer): the pictures under /img/ are small
// PNGs drawn here (a colour band chosen from the path), so every picture address in data.json loads.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Images {
    private static final int W = 160;
    private static final int H = 100;

    private Images() {
    }

    static byte[] png(String path) throws IOException {
        int hash = path.hashCode();
        int r = 80 + (hash & 0x7f), g = 80 + ((hash >> 8) & 0x7f), b = 80 + ((hash >> 16) & 0x7f);
        byte[] raw = new byte[H * (1 + W * 3)];
        int p = 0;
        for (int y = 0; y < H; y++) {
            raw[p++] = 0;
            boolean band = y > H * 2 / 3;
            for (int x = 0; x < W; x++) {
                raw[p++] = (byte) (band ? r / 2 : r);
                raw[p++] = (byte) (band ? g / 2 : g);
                raw[p++] = (byte) (band ? b / 2 : b);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(W);
        d.writeInt(H);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
