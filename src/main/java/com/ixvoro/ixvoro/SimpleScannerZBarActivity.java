/*
 * Hosts a ZBar camera scanner view inside the shared scanner base activity and returns the first
 * decoded code to the activity that started it. The camera runs only between onResume and onPause.
 * Each decoded result ends the activity with the decoded text in the result intent.
 */
package com.ixvoro.ixvoro;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.ixvoro.ixvoro.utils.QRScanUtils;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class SimpleScannerZBarActivity extends SimpleScannerBaseActivity implements ZBarScannerView.ResultHandler {

    private ZBarScannerView mScannerView;

    @Override
    public View initQRView(Activity activity, Bundle savedInstanceState) {
        View root_view = getLayoutInflater().inflate(R.layout.activity_simple_scanner_zbar, null, false);

        // mScannerView is assigned here, and onResume and onPause both dereference it.
        mScannerView = (ZBarScannerView) root_view.findViewById(R.id.scanner_view);
        // Context.getColor exists only from Marshmallow; older devices use the deprecated
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mScannerView.setBorderColor(getColor(R.color.colorPrimary));
        } else {
            mScannerView.setBorderColor(getResources().getColor(R.color.colorPrimary));
        }


        return root_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered again on each resume, before the camera starts, so decoded
        // frames reach handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        // The base class's scan feedback runs before the result is packed and returned.
        notifyScanFeedback();

        // Hand the scanned contents back to the caller
        Intent intent = new Intent();
        // Callers read the decoded text from the "qr" extra.
        intent.putExtra("qr", rawResult.getContents());
        setResult(QRScanUtils.RESULT_QR_SCAN, intent);
        // Finishing right after setResult closes the scanner, so the caller gets one result per
        // scan session.
        finish();
    }
}
