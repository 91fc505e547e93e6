/*
 * Carries one QR entry as three fixed strings; being Serializable lets it travel as an intent
 * extra between screens.
 */
package kr.co.cytavo.daily.english.es.object;

import java.io.Serializable;

/**
 * A scanned or page-given QR entry: its code, object type and menu id.
 */
public final class QRObject implements Serializable {
    public final String qrCode;
    public final String objectType;
    public final String menuId;

    public QRObject(String qrCode, String objectType, String menuId) {
        this.qrCode = qrCode;
        this.objectType = objectType;
        this.menuId = menuId;
    }
}
