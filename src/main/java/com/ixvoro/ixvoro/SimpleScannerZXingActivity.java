package com.ixvoro.ixvoro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

/**
 * The default scanner: reads a code with the camera and returns it as IntentIntegrator reads it.
 */
public class SimpleScannerZXingActivity extends SimpleScannerBaseActivity {
    private DecoratedBarcodeView barcodeView;

    @Override
    public View initQRView(Activity activity, Bundle state) {
        barcodeView = new DecoratedBarcodeView(activity);
        barcodeView.initializeFromIntent(getIntent());
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                notifyScanFeedback();
                setResult(RESULT_OK, CaptureManager.resultIntent(result, null));
                finish();
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
        return barcodeView;
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
    }
}
