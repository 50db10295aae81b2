// Stand-in for the login service SDK (jd.wjlogin_sdk): the service's refusal of a request, with
// its reply code. Not the real SDK.
package jd.wjlogin_sdk.model;

public class FailResult {
    private final byte replyCode;
    private final String message;
    private final String strVal;
    private final int intVal;
    private final JumpResult jumpResult;
    private QRCodeScannedResult qrCodeScannedResult;

    public FailResult(byte replyCode, String message, String strVal, int intVal, JumpResult jumpResult) {
        this.replyCode = replyCode;
        this.message = message;
        this.strVal = strVal;
        this.intVal = intVal;
        this.jumpResult = jumpResult;
    }

    public FailResult(byte replyCode, String message, QRCodeScannedResult qrCodeScannedResult) {
        this(replyCode, message, null, 0, null);
        this.qrCodeScannedResult = qrCodeScannedResult;
    }

    public byte getReplyCode() {
        return replyCode;
    }

    public String getMessage() {
        return message;
    }

    public String getStrVal() {
        return strVal;
    }

    public int getIntVal() {
        return intVal;
    }

    public JumpResult getJumpResult() {
        return jumpResult;
    }

    public QRCodeScannedResult getQrCodeScannedResult() {
        return qrCodeScannedResult;
    }
}
