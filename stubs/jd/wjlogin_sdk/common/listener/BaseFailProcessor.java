// Stand-in for the login service SDK (jd.wjlogin_sdk): the common part of the fail processors,
// which sort a refused request by its reply code. Not the real SDK; the codes it sorts by are the
// stand-in's own (WJLoginHelper). Every handler is protected and does nothing here.
package jd.wjlogin_sdk.common.listener;

import jd.wjlogin_sdk.model.FailResult;

public abstract class BaseFailProcessor {

    /**
     * Calls the handler for the reply code; a code no handler takes goes to onCommonHandler.
     */
    void dispatch(FailResult result) {
        int code = result.getReplyCode() & 0xff;
        if (handleOwn(code, result)) {
            return;
        }
        if (code == 0x06) {
            accountNotExist(result);
        } else if (code == 0x07) {
            getBackPassword(result);
        } else if (code == 0x08) {
            handle0x8(result);
        } else if (code == 0x64) {
            handle0x64(result);
        } else if (code == 0x6a) {
            handle0x6a(result);
        } else if (code >= 0x77 && code <= 0x7a) {
            handleBetween0x77And0x7a(result);
        } else if (code >= 0x7b && code <= 0x7e) {
            handleBetween0x7bAnd0x7e(result);
        } else if (code == 0x80) {
            onSendMsg(result);
        } else if (code == 0x81) {
            onSendMsgWithoutDialog(result);
        } else {
            onCommonHandler(result);
        }
    }

    /**
     * Codes only one kind of processor knows; true when handled.
     */
    boolean handleOwn(int code, FailResult result) {
        return false;
    }

    protected void onCommonHandler(FailResult result) {
    }

    protected void accountNotExist(FailResult result) {
    }

    protected void getBackPassword(FailResult result) {
    }

    protected void handle0x8(FailResult result) {
    }

    protected void handle0x64(FailResult result) {
    }

    protected void handle0x6a(FailResult result) {
    }

    protected void handleBetween0x77And0x7a(FailResult result) {
    }

    protected void handleBetween0x7bAnd0x7e(FailResult result) {
    }

    protected void onSendMsg(FailResult result) {
    }

    protected void onSendMsgWithoutDialog(FailResult result) {
    }
}
