// Stand-in for the login service SDK (jd.wjlogin_sdk): the value a successful request returns
// (a wait in seconds, a session id or a JSON text). Not the real SDK.
package jd.wjlogin_sdk.model;

public class SuccessResult {
    private final int intVal;
    private final String strVal;

    public SuccessResult(int intVal, String strVal) {
        this.intVal = intVal;
        this.strVal = strVal;
    }

    public int getIntVal() {
        return intVal;
    }

    public String getStrVal() {
        return strVal;
    }
}
