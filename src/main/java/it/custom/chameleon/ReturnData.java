package it.custom.chameleon;

import it.custom.chameleon.ChameleonResultCodes.CuResult;

/**
 * Result of a library call: its CuResult and the data it gives, such as a message, a release
 * string, a parameter value or the devices found. The native USB connect also fills scannerType
 * and deviceModel.
 */
public class ReturnData {

    private final CuResult errorResult;
    private final Object data;

    public String scannerType;
    public String deviceModel;

    public ReturnData(CuResult errorResult, Object data) {
        this.errorResult = errorResult;
        this.data = data;
    }

    public CuResult getErrorResult() {
        return this.errorResult;
    }

    public Object getData() {
        return this.data;
    }

    public Device[] getDevicesArray() {
        return (Device[]) this.data;
    }
}
