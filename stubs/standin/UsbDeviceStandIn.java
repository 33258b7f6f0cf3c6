/*
 * STAND-IN for the USB scanners and printers (hardware, not to be had here). It attaches
 * android.hardware.usb.UsbDevice objects to a Context's UsbManager through Robolectric's shadow,
 * so that the library finds, opens and claims them as it would real devices. No data is sent.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public final class UsbDeviceStandIn {

    private static int nextAddress = 1;

    private UsbDeviceStandIn() {}

    /**
     * Attaches a device with one interface of the given class, holding a bulk endpoint for each
     * address (bit 7 set for IN). Without permission, the library's permission request is never
     * granted.
     */
    public static UsbDevice attach(Context context, int vendorId, int productId, String serial,
                                   int interfaceClass, int[] endpointAddresses, boolean permission) {
        UsbEndpoint[] endpoints = new UsbEndpoint[endpointAddresses.length];
        for (int i = 0; i < endpointAddresses.length; i++) {
            endpoints[i] = new UsbEndpoint(endpointAddresses[i], UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        }
        UsbInterface usbInterface = new UsbInterface(0, 0, null, interfaceClass, 0, 0);
        usbInterface.setEndpoints(endpoints);
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 50);
        configuration.setInterfaces(new UsbInterface[] {usbInterface});

        UsbDevice device = new UsbDevice.Builder(
                String.format("/dev/bus/usb/001/%03d", nextAddress++), vendorId, productId,
                0, 0, 0, "stand-in", "stand-in " + Integer.toHexString(productId), "1.0",
                new UsbConfiguration[] {configuration}, serial, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });

        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        shadowOf(manager).addOrUpdateUsbDevice(device, permission);
        return device;
    }
}
