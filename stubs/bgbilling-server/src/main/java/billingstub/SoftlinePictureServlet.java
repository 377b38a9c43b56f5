/* Billing server stand-in: the pictures of the Softline catalogue. */
package billingstub;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * GET /softlineexecutor/?productId=N&typeProduct=0 (a product) or 1 (a category): a framed PNG in the record's
 * colour; 404 for an unknown one.
 */
public class SoftlinePictureServlet extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        int id = parse(request.getParameter("productId"));
        String list = "1".equals(request.getParameter("typeProduct")) ? "softlineCategories" : "softlineProducts";
        Map<String, Object> record = State.get().byId(list, id);
        if (record == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.decode(State.string(record, "color")));
        graphics.fillRect(0, 0, 64, 64);
        graphics.setColor(Color.WHITE);
        graphics.drawRect(8, 8, 47, 47);
        graphics.dispose();
        response.setContentType("image/png");
        ImageIO.write(image, "png", response.getOutputStream());
    }

    private static int parse(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
