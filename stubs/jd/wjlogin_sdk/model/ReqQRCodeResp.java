// Stand-in for the login service SDK (jd.wjlogin_sdk): a QR login key and its picture (PNG bytes).
// Not the real SDK.
package jd.wjlogin_sdk.model;

public class ReqQRCodeResp {
    private final String qrCodeKey;
    private final byte[] qrCodeData;

    public ReqQRCodeResp(String qrCodeKey, byte[] qrCodeData) {
        this.qrCodeKey = qrCodeKey;
        this.qrCodeData = qrCodeData;
    }

    public String getQrCodeKey() {
        return qrCodeKey;
    }

    public byte[] getQrCodeData() {
        return qrCodeData;
    }
}
