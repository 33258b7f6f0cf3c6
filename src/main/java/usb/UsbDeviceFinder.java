/*
 * Lists attached USB devices that match the vendor id and one of the product id flag patterns and
 * have at least one interface of class VENDOR_SPEC_CLASS. These are the same tests that
 * UsbConnection.connect applies before opening a device.
 */
package usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import it.custom.chameleon.BuildConfig;

import java.util.ArrayList;
import java.util.Map;

public class UsbDeviceFinder {
    public static final int VENDOR_ID = 0x0DD4;
    public static final int PRODUCT_ID_FLAG_1 = 0x4100;
    /**
     * A product id passes if it contains all bits of PRODUCT_ID_FLAG_1 or the bit of
     * PRODUCT_ID_FLAG_2.
     */
    public static final int PRODUCT_ID_FLAG_2 = 0x0200;

    /**
     * Action of the permission PendingIntent built in UsbConnection.ensurePermission, prefixed
     * with the library package name.
     */
    public static final String PERMISSION_ACTION = BuildConfig.LIBRARY_PACKAGE_NAME + ".USBCommunication.USB_PERMISSION";

    /**
     * Returns an empty list when nothing matches; the order follows the manager's device map.
     */
    public static ArrayList<UsbDevice> listDevices(Context context) {
        final ArrayList<UsbDevice> devList = new ArrayList<>();
        final UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        final Map<String, UsbDevice> devices = manager.getDeviceList();

        for (UsbDevice device : devices.values()) {
            // Supported device (PID and VID condition)
            if (device.getVendorId() == VENDOR_ID &&
                    ( (device.getProductId() & PRODUCT_ID_FLAG_1) == PRODUCT_ID_FLAG_1 || (device.getProductId() & PRODUCT_ID_FLAG_2) == PRODUCT_ID_FLAG_2 ) ) {
                // Vendor specific interface
                for (int interface_nr = 0; interface_nr < device.getInterfaceCount(); interface_nr++) {
                    // The break adds each device only once, however many such interfaces it has.
                    if (device.getInterface(interface_nr).getInterfaceClass() == UsbConnection.VENDOR_SPEC_CLASS) {
                        devList.add(device);
                        break;
                    }
                }
            }
        }
        return devList;
    }
}
