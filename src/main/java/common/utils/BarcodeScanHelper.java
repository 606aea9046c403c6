package common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

/**
 * Scans a QR code with a barcode scanner app (the ZXing scan intent) and reads its answer.
 * The scan is started for request code 1508, which the home screen's onActivityResult handles.
 */
public class BarcodeScanHelper {

    public static final int REQUEST_CODE = 1508;

    private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

    private final Activity activity;

    public BarcodeScanHelper(Activity activity) {
        this.activity = activity;
    }

    /** Starts the scanner app for QR codes; without one a short message says so. */
    public void initiateScan() {
        final Intent intent = new Intent(ACTION_SCAN);
        intent.putExtra("SCAN_FORMATS", "QR_CODE");
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No barcode scanner installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The scan's result, or null when the result is not the scan's. A cancelled scan gives a
     * result whose contents are null.
     */
    public static BarcodeScanResult parseActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            return new BarcodeScanResult(data.getStringExtra("SCAN_RESULT"));
        }
        return new BarcodeScanResult(null);
    }
}
