// Part of the API stand-in (see ApiServer): the logos, and the files under uploads/ and photo/,
// drawn or written here from their names (the stand-in keeps no binary files).
package apiserver;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

class FileRoutes {

    static void register(ApiServer api) {
        for (String logo : new String[]{"logo1", "logo2", "logo3"}) {
            api.route("GET", logo, r -> ApiServer.Reply.json(new JSONObject().put("name", api.data.getJSONObject("logos").getString(logo))));
        }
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
}
