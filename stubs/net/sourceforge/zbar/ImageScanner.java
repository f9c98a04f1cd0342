/* Stand-in for zbar's Java binding (net.sourceforge.zbar), whose native library no registry serves here: decoding is handed on to ZXing. */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {

    private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

    /** Scans a Y800 image; returns how many symbols were found in it. */
    public int scanImage(Image image) {
        List<Symbol> symbols = new ArrayList<Symbol>();
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Symbol.FORMATS.keySet());
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                image.grey, image.width, image.height, 0, 0, image.width, image.height, false)));
        try {
            for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints))
                symbols.add(new Symbol(result.getText(), Symbol.FORMATS.get(result.getBarcodeFormat())));
        } catch (NotFoundException e) {
            // no symbol in this image
        }
        results = new SymbolSet(symbols);
        return symbols.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
