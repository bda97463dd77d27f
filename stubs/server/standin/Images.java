// Stand-in for the Twitter API and the other services the app calls: the image files that its
// JSON points to (profile images, banners, media, GIFs), made in code.
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

final class Images {
  private Images() {}

  /** A w x h image in "png", "jpg" or "gif": a two-colour checkerboard whose colours come from seed. */
  static byte[] make(String format, int w, int h, long seed) {
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    int c1 = 0x404040 | (int) ((seed * 2654435761L) & 0xbfbfbf);
    int c2 = (c1 >> 1) & 0x7f7f7f;
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) img.setRGB(x, y, ((x * 4 / w + y * 4 / h) & 1) == 0 ? c1 : c2);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      ImageIO.write(img, format.equals("jpg") ? "jpeg" : format, out);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return out.toByteArray();
  }

  static String type(byte[] b) {
    if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
    if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
    if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') return "image/png";
    return "application/octet-stream";
  }

  /** {width, height}, or {0, 0} when the bytes are no image. */
  static int[] size(byte[] b) {
    try {
      BufferedImage img = ImageIO.read(new ByteArrayInputStream(b));
      if (img != null) return new int[] {img.getWidth(), img.getHeight()};
    } catch (IOException | RuntimeException e) {
      // not an image
    }
    return new int[] {0, 0};
  }
}
