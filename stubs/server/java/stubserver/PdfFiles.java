// Part of the stand-in for the app's server (see SlateServer): the magazine PDFs "/media/pdf/<name>.pdf"
// named in data.json (the Green tab's PDF shelf, the shop's 专刊 pages). Each is a small PDF made
// here: three pages of plain text naming the file and the page.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class PdfFiles {
    static final int PAGES = 3;

    private PdfFiles() {
    }

    /** The PDF of /media/pdf/<file>; null when data.json names no such address. */
    static byte[] serve(ServerData data, String file) {
        if (!data.root.toString().contains("\"/media/pdf/" + file + "\"")) return null;
        List<String> objects = new ArrayList<String>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < PAGES; i++) kids.append(4 + 2 * i).append(" 0 R ");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + PAGES + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < PAGES; i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            String text = "BT /F1 16 Tf 30 340 Td (" + file.replaceAll("[()\\\\]", "") + ") Tj 0 -30 Td (Page " + (i + 1) + " of "
                    + PAGES + ") Tj ET";
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<Integer>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        // Only ASCII is written, so string offsets are byte offsets.
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
