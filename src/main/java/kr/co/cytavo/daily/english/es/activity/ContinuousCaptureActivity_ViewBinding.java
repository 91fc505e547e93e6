/*
 * Binds a ContinuousCaptureActivity's views from a source view: the barcode scanner, the main
 * floating button and four level buttons collected into one list. Each lookup is required, so a
 * missing id or a view of another type fails construction instead of leaving a null field. No
 * click listeners are set here.
 */
package kr.co.cytavo.daily.english.es.activity;

import android.view.View;

import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import butterknife.internal.Utils;

import kr.co.cytavo.daily.english.es.R;

public final class ContinuousCaptureActivity_ViewBinding implements Unbinder {
    public ContinuousCaptureActivity target;

    /**
     * Writes straight into the activity's fields, so those fields must stay accessible from this
     * class.
     */
    public ContinuousCaptureActivity_ViewBinding(ContinuousCaptureActivity target, View source) {
        this.target = target;

        target._BarcodeScannerView = (DecoratedBarcodeView) Utils.findRequiredViewAsType(source, R.id.barcode_scanner, "field '_BarcodeScannerView'", DecoratedBarcodeView.class);
        target._MainFloatingButton = (FloatingActionButton) Utils.findRequiredViewAsType(source, R.id.img_btn, "field '_MainFloatingButton'", FloatingActionButton.class);
        // The four level buttons are passed to Utils.listFilteringNull in the order btn_01 to
        // btn_04, so position 0 holds btn_01.
        target._LevelFloatingButtonList = Utils.listFilteringNull(new FloatingActionButton[]{(FloatingActionButton) Utils.findRequiredViewAsType(source, R.id.btn_01, "field '_LevelFloatingButtonList'", FloatingActionButton.class),
                                                      (FloatingActionButton) Utils.findRequiredViewAsType(source, R.id.btn_02, "field '_LevelFloatingButtonList'", FloatingActionButton.class),
                                                      (FloatingActionButton) Utils.findRequiredViewAsType(source, R.id.btn_03, "field '_LevelFloatingButtonList'", FloatingActionButton.class),
                                                      (FloatingActionButton) Utils.findRequiredViewAsType(source, R.id.btn_04, "field '_LevelFloatingButtonList'", FloatingActionButton.class)});
    }

    @Override
    public void unbind() {
        // A second call throws, because the first one nulls target; only the reference to the
        // activity is dropped, and the views already assigned to its fields stay set.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;
    }
}
