/*
 * Represents one USB-attached device. It wraps the Android UsbDevice and a UsbConnection, derives
 * deviceId from the product id and serial through DeviceIds.computeDeviceId, and hands the open
 * connection to the native library. The constructor obtains permission and may set the id early.
 * connect opens the connection, fills in the id if it is still missing, and passes the endpoints
 * and descriptor to native code. disconnect undoes both steps in reverse order.
 */
package it.custom.chameleon;

import usb.UsbConnection;
import deviceid.DeviceIds;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import it.custom.chameleon.ChameleonResultCodes.CuResult;
import it.custom.chameleon.Types.CommunicationPort;

public class ChameleonDeviceUSB extends Device {

    public UsbDevice androidUSBDevice;
    public UsbConnection chameleonUSBDevice;

    public ChameleonDeviceUSB() { }

    /**
     * Blocks while permission is requested and throws if it is denied. Below API 21 the serial
     * stays null and deviceId stays 0 until connect reads the serial from the open connection.
     */
    public ChameleonDeviceUSB(UsbDevice androidUSBDevice, Context context)
    {
        this.deviceId = 0;
        this.deviceVId = androidUSBDevice.getVendorId();
        this.devicePId = androidUSBDevice.getProductId();
        this.scannerType = null;
        this.deviceModel = null;
        this.communicationPort = CommunicationPort.USB;
        this.ipAddress = null;
        this.ipPort = 0;

        this.androidUSBDevice = androidUSBDevice ;
        this.chameleonUSBDevice = new UsbConnection();

        if(chameleonUSBDevice.ensurePermission((UsbManager) context.getSystemService(Context.USB_SERVICE), androidUSBDevice, context))
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                this.serialNumber = androidUSBDevice.getSerialNumber();
                this.deviceId = DeviceIds.computeDeviceId(this.androidUSBDevice, this.serialNumber);
            }
            else
            {
                this.serialNumber = null;
            }
        } else
        {
            throw new RuntimeException("Missing permission Context.USB_SERVICE");
        }
    }

    public UsbDevice getAndroidUSBDevice()
    {
        return this.androidUSBDevice;
    }

    @Override
    public synchronized ReturnData connect(Context context)
    {
        this.chameleonUSBDevice.connect(this.androidUSBDevice, context);

        // Covers older APIs and devices whose UsbDevice reported no serial. The id can change
        // here, so an id read before connect may differ from the one read after it.
        if(this.serialNumber == null)
        {
            this.serialNumber = this.chameleonUSBDevice.getSerialNumber();
            this.deviceId = DeviceIds.computeDeviceId(this.androidUSBDevice, this.serialNumber );
        }

        if(chameleonUSBDevice.isConnected()) {
            // Endpoint addresses passed to the native connection
            int[] addr = new int[4];
            addr[0] = chameleonUSBDevice.getRxAddress();
            addr[1] = chameleonUSBDevice.getTxAddress();
            addr[2] = chameleonUSBDevice.getRxBackupAddress();
            addr[3] = chameleonUSBDevice.getTxBackupAddress();

            ReturnData connectResult = scannerUpdateConnectUSB(this.deviceId, this.deviceVId, this.devicePId, this.chameleonUSBDevice.getFileDescriptor(), addr);

            // On a native failure the USB side is closed, yet the scanner type and model are still
            // copied and the failing result is returned to the caller.
            if(connectResult.getErrorResult() != CuResult.OK)
            {
                chameleonUSBDevice.disconnect();
            }

            this.scannerType = connectResult.scannerType;
            this.deviceModel = connectResult.deviceModel;

            return connectResult;
        } else
        {
            throw new RuntimeException("Device is not connected! Cannot connect the native library to it!");
        }
    }

    @Override
    public synchronized ReturnData disconnect(){
        // Runs the native side first and then the USB side, so native code stops using the
        // descriptor before it is closed; only the native status is returned.
        ReturnData result = this.scannerDisconnect(this.deviceId);
        this.chameleonUSBDevice.disconnect();

        return result;
    }
}
