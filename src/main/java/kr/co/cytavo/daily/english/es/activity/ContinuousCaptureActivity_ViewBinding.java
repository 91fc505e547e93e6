package kr.co.cytavo.daily.english.es.activity;

import android.view.View;

import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import d1.d_2;

import kr.co.cytavo.daily.english.es.R;

/**
 * Fills ContinuousCaptureActivity's fields from ids in source; the quoted text names the field
 * each lookup fills.
 */
public final class ContinuousCaptureActivity_ViewBinding implements Unbinder {
    public ContinuousCaptureActivity target;

    public ContinuousCaptureActivity_ViewBinding(ContinuousCaptureActivity target, View source) {
        this.target = target;

        target._BarcodeScannerView = (DecoratedBarcodeView) d_2.d(source, R.id.barcode_scanner, "field '_BarcodeScannerView'", DecoratedBarcodeView.class);
        target._MainFloatingButton = (FloatingActionButton) d_2.d(source, R.id.img_btn, "field '_MainFloatingButton'", FloatingActionButton.class);
        // The four level buttons are passed to d_2.f in the order btn_01 to btn_04, so position 0
        // holds btn_01.
        target._LevelFloatingButtonList = d_2.f(new FloatingActionButton[]{(FloatingActionButton) d_2.d(source, R.id.btn_01, "field '_LevelFloatingButtonList'", FloatingActionButton.class),
                                                      (FloatingActionButton) d_2.d(source, R.id.btn_02, "field '_LevelFloatingButtonList'", FloatingActionButton.class),
                                                      (FloatingActionButton) d_2.d(source, R.id.btn_03, "field '_LevelFloatingButtonList'", FloatingActionButton.class),
                                                      (FloatingActionButton) d_2.d(source, R.id.btn_04, "field '_LevelFloatingButtonList'", FloatingActionButton.class)});
    }
}
