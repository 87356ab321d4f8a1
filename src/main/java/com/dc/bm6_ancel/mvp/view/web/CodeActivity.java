package com.dc.bm6_ancel.mvp.view.web;

import android.content.Intent;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.BaseActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Scans one QR or bar code with the camera (zxing-android-embedded) and returns its text as the
 * extra "text" with RESULT_OK. The caller has the camera permission granted first.
 */
public class CodeActivity extends BaseActivity {
    public DecoratedBarcodeView barcodeView;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_code;
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.screens_scan_title));
        barcodeView = findViewById(R.id.barcode_view);
        barcodeView.decodeSingle(result -> {
            Intent data = new Intent();
            data.putExtra("text", result.getText());
            setResult(RESULT_OK, data);
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }
}
