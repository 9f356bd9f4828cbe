// Part of the API stand-in (see ApiServer): the logos, the students' photos and the files under
// uploads/ and photo/, drawn or written here from their names (the stand-in keeps no binary files).
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

class FileRoutes {

    static void register(ApiServer api) {
        for (String logo : new String[]{"logo1", "logo2", "logo3"}) {
            api.route("GET", logo, r -> ApiServer.Reply.json(new JSONObject().put("name", api.data.getJSONObject("logos").getString(logo))));
        }
        // A news attachment: a small PDF, for the files that the news name.
        api.route("GET", "uploads/files/*", r -> {
            if (api.find("news", "file", r.param(0)) == null) throw new ApiServer.Refused(404, "no file " + r.param(0));
            return pdf(r.param(0));
        });
        // The student's photo, for the students that have one ("photos": student codes).
        api.route("GET", "Personal_img/*/*", r -> {
            String code = r.param(1).replaceFirst("\\.jpg$", "");
            JSONArray photos = api.list("photos");
            for (int i = 0; i < photos.length(); i++) {
                if (photos.getString(i).equals(code) && code.startsWith(r.param(0))) return image(r.param(1));
            }
            throw new ApiServer.Refused(404, "no photo " + r.param(1));
        });
        api.route("GET", "uploads/**", r -> image(r.param(0)));
        api.route("GET", "photo/**", r -> image(r.param(0)));
    }

    /** A small picture of one colour taken from the name, so that each file looks its own. */
    static ApiServer.Reply image(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        boolean jpeg = name.endsWith(".jpg") || name.endsWith(".jpeg");
        ImageIO.write(image, jpeg ? "jpeg" : "png", bytes);
        return ApiServer.Reply.bytes(jpeg ? "image/jpeg" : "image/png", bytes.toByteArray());
    }

    /** A one-page PDF that shows the title (a file name). */
    static ApiServer.Reply pdf(String title) {
        String text = "BT /F1 18 Tf 40 780 Td (" + title.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return ApiServer.Reply.bytes("application/pdf", pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
    }
}
