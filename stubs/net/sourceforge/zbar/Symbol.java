/* Stand-in for zbar's Java binding (net.sourceforge.zbar), whose native library no registry serves here: decoding is handed on to ZXing. */
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;

import java.util.EnumMap;
import java.util.Map;

/** A decoded symbol: its text and its symbology, as zbar numbers it. */
public class Symbol {

    public static final int EAN13 = 13;
    public static final int QRCODE = 64;

    /** The symbologies zbar reads, with zbar's numbers. */
    static final Map<BarcodeFormat, Integer> FORMATS = new EnumMap<BarcodeFormat, Integer>(BarcodeFormat.class);
    static {
        FORMATS.put(BarcodeFormat.EAN_8, 8);
        FORMATS.put(BarcodeFormat.UPC_E, 9);
        FORMATS.put(BarcodeFormat.UPC_A, 12);
        FORMATS.put(BarcodeFormat.EAN_13, EAN13);
        FORMATS.put(BarcodeFormat.ITF, 25);
        FORMATS.put(BarcodeFormat.RSS_14, 34);
        FORMATS.put(BarcodeFormat.RSS_EXPANDED, 35);
        FORMATS.put(BarcodeFormat.CODABAR, 38);
        FORMATS.put(BarcodeFormat.CODE_39, 39);
        FORMATS.put(BarcodeFormat.PDF_417, 57);
        FORMATS.put(BarcodeFormat.QR_CODE, QRCODE);
        FORMATS.put(BarcodeFormat.CODE_93, 93);
        FORMATS.put(BarcodeFormat.CODE_128, 128);
    }

    private final String data;
    private final int type;

    Symbol(String data, int type) {
        this.data = data;
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public int getType() {
        return type;
    }
}
