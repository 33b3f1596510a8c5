package com.example.dxmarketaide.mine;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The QR scanner that ScannerActivity hands to IntentIntegrator; it is zxing-android-embedded's
 * capture screen as it is.
 */
public class MyCustomCaptureActivity extends CaptureActivity {
}
