// Stand-in for the maker's network SDK (com.weltetia.jdsdk.network.toolbox.HttpResponse): the body
// of a finished request, in memory (never saved to a file here).
package com.weltetia.jdsdk.network.toolbox;

import java.io.File;

public class HttpResponse {

    private final int code;
    private final byte[] inputData;

    public HttpResponse(int code, byte[] inputData) {
        this.code = code;
        this.inputData = inputData;
    }

    public int getCode() {
        return code;
    }

    public byte[] getInputData() {
        return inputData;
    }

    public File getSaveFile() {
        return null;
    }
}
