package common.utils;

/**
 * What a barcode scan read: the text of the code, or null when nothing was read.
 */
public class BarcodeScanResult {

    private final String contents;

    BarcodeScanResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
