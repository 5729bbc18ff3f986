/*
 * Starts a QR scan with the library chosen by AppConfig.scanLibrary and turns the result into
 * calls on a QRScanResultHandler. scanQRWithPermission must run first, because it stores the
 * activity in the static handler field and handleResult ignores every result while that field is
 * null. For a matching request code, handleResult reads the result code, pulls the matching extras
 * from the Intent and calls the receiver passed in. It then clears the stored handler.
 */
package com.ixvoro.ixvoro.utils;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixvoro.ixvoro.AppConfig;
import com.ixvoro.ixvoro.SimpleScannerZBarActivity;
import com.ixvoro.ixvoro.SimpleScannerZXingActivity;
import com.ixvoro.ixvoro.entities.profile.Profile;

public class QRScanUtils {

    /**
     * Request code for the ZBar route; the ZXing route uses IntentIntegrator.REQUEST_CODE, and
     * handleResult accepts both.
     */
    private static final int REQUEST_QR_SCAN = 2856;

    /**
     * Custom result codes that handleResult compares with resultCode, each tied to one callback
     * and its extras keys.
     */
    public static final int RESULT_QR_SCAN = 123;
    public static final int RESULT_PIN_CODE_SUBMIT = 124;
    public static final int RESULT_SHORT_CODE_SUBMIT = 125;
    public static final int RESULT_PROFILE_REQUESTED = 126;
    /**
     * Static handler held from scan start until a result arrives; it pins the activity until then.
     * The result goes to the activity that receives it, which the system may have recreated since.
     */
    private static QRScanResultHandler handler;

    public static void scanQRWithPermission(Activity activity) {
        // The activity must implement QRScanResultHandler, otherwise this cast throws
        // ClassCastException before any scan starts.
        QRScanUtils.handler = (QRScanResultHandler) activity;

        switch (AppConfig.scanLibrary) {

            case ZXING_JOURNEYAPPS: {
                new IntentIntegrator(activity)
                        .setOrientationLocked(true)
                        .setCaptureActivity(SimpleScannerZXingActivity.class)
                        .initiateScan();
            }
            break;
            // Every scanLibrary value other than ZXING_JOURNEYAPPS starts the ZBar scanner
            // activity.
            default: {
                Intent intent = new Intent(activity, SimpleScannerZBarActivity.class);
                activity.startActivityForResult(intent, REQUEST_QR_SCAN);
            }
        }
    }

    public static void handleResult(QRScanResultHandler receiver, int requestCode, int resultCode, Intent data) {
        if (handler != null) {
            switch (requestCode) {
                case REQUEST_QR_SCAN:
                case IntentIntegrator.REQUEST_CODE:
                    switch (resultCode) {

                        // RESULT_OK is acted on only for ZXing, and a null result or null
                        // contents, such as from a cancelled scan, produces no callback.
                        case Activity.RESULT_OK:
                            switch (AppConfig.scanLibrary) {
                                case ZXING_JOURNEYAPPS:
                                    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                                    if (scanResult != null && scanResult.getContents() != null) {
                                        String qrUrl = scanResult.getContents();
                                        receiver.onProfileQRUrlReceived(qrUrl);
                                    }
                                    break;
                            }
                            break;

                        // These branches read extras from data, so they expect a non-null Intent.
                        case RESULT_QR_SCAN:
                            receiver.onProfileQRUrlReceived(data.getStringExtra("qr"));
                            break;
                        case RESULT_SHORT_CODE_SUBMIT:
                            receiver.onProfileByShortCodeReceived(data.getStringExtra("shortcode"));
                            break;
                        case RESULT_PIN_CODE_SUBMIT:
                            receiver.onProfileByPinCodeReceived(
                                    data.getStringExtra("pin"),
                                    data.getStringExtra("id"));
                            break;
                        case RESULT_PROFILE_REQUESTED:
                            String profileDataString = data.getStringExtra("profileData");
                            // profileData holds JSON that the shared Gson turns into a Profile.
                            Profile profiledata = APIHelper.gson.fromJson(profileDataString, Profile.class);
                            receiver.onProfilePreviewReceived(profiledata);
                            break;
                    }
                    // Cleared for every result code, including cancellation, once the request code
                    // has matched; results with other request codes leave it set.
                    handler = null;
                    break;
            }
        }
    }

    public interface QRScanResultHandler {
        void onProfileQRUrlReceived(String qrurl);

        void onProfileByPinCodeReceived(String pin, String id);

        void onProfileByShortCodeReceived(String shortcode);

        void onProfilePreviewReceived(Profile data);
    }
}
