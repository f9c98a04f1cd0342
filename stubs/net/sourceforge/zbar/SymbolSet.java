/* Stand-in for zbar's Java binding (net.sourceforge.zbar), whose native library no registry serves here: decoding is handed on to ZXing. */
package net.sourceforge.zbar;

import java.util.Iterator;
import java.util.List;

/** The symbols of the last scan. */
public class SymbolSet implements Iterable<Symbol> {

    private final List<Symbol> symbols;

    SymbolSet(List<Symbol> symbols) {
        this.symbols = symbols;
    }

    @Override
    public Iterator<Symbol> iterator() {
        return symbols.iterator();
    }
}
