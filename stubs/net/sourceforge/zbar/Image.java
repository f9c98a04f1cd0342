/* Stand-in for zbar's Java binding (net.sourceforge.zbar), whose native library no registry serves here: decoding is handed on to ZXing. */
package net.sourceforge.zbar;

/** An image to scan: "RGB4" (one 0xAARRGGBB int a pixel) or its "Y800" grey copy (one byte a pixel). */
public class Image {

    final int width;
    final int height;
    private final String format;
    private int[] data;
    byte[] grey;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(int[] data) {
        this.data = data;
    }

    public Image convert(String format) {
        // Only RGB4 to Y800 converts in this stub, and every other pair throws, whereas zbar
        // converts among many image formats.
        if (!"Y800".equals(format) || !"RGB4".equals(this.format))
            throw new UnsupportedOperationException(this.format + " to " + format);
        Image converted = new Image(width, height, format);
        converted.grey = new byte[width * height];
        for (int i = 0; i < converted.grey.length; i++) {
            int p = data[i];
            converted.grey[i] = (byte) ((((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000);
        }
        return converted;
    }
}
