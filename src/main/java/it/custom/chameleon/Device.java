package it.custom.chameleon;

import android.content.Context;

import it.custom.chameleon.Types.CommunicationPort;

/**
 * A device known to the native library, identified by deviceId. ChameleonDeviceUSB is the USB kind.
 */
public abstract class Device {

    public long deviceId;
    public int deviceVId;
    public int devicePId;
    public String scannerType;
    public String deviceModel;
    public CommunicationPort communicationPort;
    public String ipAddress;
    public int ipPort;
    public String serialNumber;

    public long getDeviceId() {
        return this.deviceId;
    }

    public abstract ReturnData connect(Context context);

    public abstract ReturnData disconnect();

    /**
     * Hands the open USB connection to the native library. The addresses are rx, tx, rx backup and
     * tx backup.
     */
    protected native ReturnData scannerUpdateConnectUSB(long deviceId, int vid, int pid, int fileDescriptor, int[] endpointAddresses);

    protected native ReturnData scannerDisconnect(long deviceId);
}
