// Stand-in for the login service SDK (jd.wjlogin_sdk): what the service says about a scanned QR
// login key. Not the real SDK.
package jd.wjlogin_sdk.model;

public class QRCodeScannedResult {
    private final String url;
    private final String qrCodeScannedTips;
    private final byte type;
    private final String buttonTip;

    public QRCodeScannedResult(String url, String qrCodeScannedTips, byte type, String buttonTip) {
        this.url = url;
        this.qrCodeScannedTips = qrCodeScannedTips;
        this.type = type;
        this.buttonTip = buttonTip;
    }

    public String getUrl() {
        return url;
    }

    public String getQrCodeScannedTips() {
        return qrCodeScannedTips;
    }

    public byte getType() {
        return type;
    }

    public String getButtonTip() {
        return buttonTip;
    }
}
