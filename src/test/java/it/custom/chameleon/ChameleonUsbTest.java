/*
 * Exercises USB discovery and connection through Chameleon, ChameleonDeviceUSB and UsbConnection,
 * on devices that UsbDeviceStandIn attaches to the application's UsbManager. Discovery keeps only
 * supported vendor, product and interface combinations and stores them in Chameleon.deviceList_,
 * which getDevice searches by id. connect opens and claims the interface, orders the endpoints and
 * hands them to the native library, which needs initLibrary first; disconnect and deInitLibrary
 * release the USB connection. The @After deInitLibrary sets deviceList_ to null, so no test sees
 * another's devices.
 */
package it.custom.chameleon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import deviceid.DeviceIds;
import it.custom.chameleon.ChameleonResultCodes.CuResult;
import it.custom.chameleon.Types.CommunicationPort;
import it.custom.chameleon.Types.LibraryFeaturesOptions;
import it.custom.chameleon.Types.LoggerLevel;
import it.custom.chameleon.Types.WorkingOptions;
import standin.UsbDeviceStandIn;
import usb.UsbConnection;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Finding, connecting and disconnecting USB devices, attached through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChameleonUsbTest {

    private static final int VENDOR = 0x0DD4;
    private static final int VENDOR_SPEC_CLASS = 0xFF;

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void loadLibrary() {
        Chameleon.loadLibrary();
    }

    @After
    public void deInitLibrary() {
        Chameleon.deInitLibrary();
    }

    private UsbDevice attach(int vendorId, int productId, String serial, int interfaceClass, int... endpoints) {
        // Every device is attached with permission, so opening it never waits on a permission
        // request.
        return UsbDeviceStandIn.attach(context, vendorId, productId, serial, interfaceClass, endpoints, true);
    }

    private Device[] discover() {
        // Searches USB only, so only the attached devices are considered; any result code other
        // than OK fails the calling test.
        ReturnData result = Chameleon.getDevicesAvailable(context, CommunicationPort.USB, 0, 0, null, 8);
        assertEquals(CuResult.OK, result.getErrorResult());
        return result.getDevicesArray();
    }

    private static void initLibrary() {
        // Neither features nor working options are set, so no log path is needed and null is
        // accepted.
        assertEquals(CuResult.OK, Chameleon.initLibrary(new LibraryFeaturesOptions(), LoggerLevel.NONE, null,
                new WorkingOptions()).getErrorResult());
    }

    @Test
    public void deviceIdPacksProductIdAndSerialChecksum() {
        UsbDevice device = attach(VENDOR, 0x4100, "AB", VENDOR_SPEC_CLASS, 0x81, 0x01);

        // The id holds the product id shifted left by twelve bits, 0x4100 giving 0x4100000, with
        // the low twelve bits, here 0x084, computed from the serial.
        assertEquals(0x4100084L, DeviceIds.computeDeviceId(device, "AB"));
    }

    @Test
    public void discoveryListsOnlySupportedDevices() {
        // Six devices are attached but only three are listed. Vendor 0x1234, product 0x0100 and
        // interface class 0x08 are dropped, while a device with a null serial is still kept.
        attach(VENDOR, 0x4123, "AB", VENDOR_SPEC_CLASS, 0x81, 0x01);
        attach(VENDOR, 0x0200, "XY", VENDOR_SPEC_CLASS, 0x81, 0x01);
        attach(0x1234, 0x4100, "OTHER", VENDOR_SPEC_CLASS, 0x81, 0x01);
        attach(VENDOR, 0x0100, "NOMASK", VENDOR_SPEC_CLASS, 0x81, 0x01);
        attach(VENDOR, 0x4100, "NOVENDORCLASS", 0x08, 0x81, 0x01);
        attach(VENDOR, 0x4180, null, VENDOR_SPEC_CLASS, 0x81, 0x01);

        Map<String, Long> ids = new HashMap<>();
        for (Device device : discover()) {
            ids.put(device.serialNumber, device.getDeviceId());
        }

        Map<String, Long> expected = new HashMap<>();
        expected.put("AB", 0x4123084L);
        expected.put("XY", 0x02000B0L);
        // A null serial leaves the low twelve bits zero, so the id is the product id alone
        // shifted: 0x4180 becomes 0x4180000.
        expected.put(null, 0x4180000L);
        assertEquals(expected, ids);
        assertEquals(3, Chameleon.deviceList_.length);
    }

    @Test
    public void getDeviceFindsListedIdsOnly() {
        attach(VENDOR, 0x4100, "AB", VENDOR_SPEC_CLASS, 0x81, 0x01);
        Device[] devices = discover();

        assertSame(devices[0], Chameleon.getDevice(0x4100084L));
        // An id one above the listed one finds nothing, so lookup is by exact id and gives null
        // when none matches.
        assertNull(Chameleon.getDevice(0x4100085L));
    }

    @Test
    public void connectOrdersEndpointsAndHandsThemToTheNativeLibrary() {
        initLibrary();
        // Endpoints are attached in reverse pair order, so the test shows that connect reorders
        // them rather than keeping attach order.
        attach(VENDOR, 0x4100, "AB", VENDOR_SPEC_CLASS, 0x82, 0x02, 0x81, 0x01);
        ChameleonDeviceUSB device = (ChameleonDeviceUSB) discover()[0];

        assertEquals(CuResult.OK, device.connect(context).getErrorResult());

        UsbConnection usb = device.chameleonUSBDevice;
        // IN addresses, with bit 7 set, become receive and OUT addresses transmit; the lower pair
        // 0x81/0x01 is primary and 0x82/0x02 the backup.
        assertEquals(Arrays.asList(0x81, 0x01, 0x82, 0x02), Arrays.asList(usb.getRxAddress(),
                usb.getTxAddress(), usb.getRxBackupAddress(), usb.getTxBackupAddress()));
        // These two strings come back from the native connect through ReturnData and end up on the
        // device.
        assertEquals("USB rx=81 tx=01 rxb=82 txb=02", device.scannerType);
        assertEquals("0DD4:4100", device.deviceModel);
    }

    @Test
    public void failedNativeConnectReleasesUsb() {
        attach(VENDOR, 0x4100, "AB", VENDOR_SPEC_CLASS, 0x81, 0x01);
        ChameleonDeviceUSB device = (ChameleonDeviceUSB) discover()[0];

        // initLibrary is not called here, so the native step answers NotInitialized and the USB
        // connection opened for it must be closed again.
        assertEquals(CuResult.NotInitialized, device.connect(context).getErrorResult());
        assertFalse(device.chameleonUSBDevice.isConnected());
    }

    @Test
    public void usbConnectRefusesUnsupportedDevices() {
        UsbDevice otherVendor = attach(0x1234, 0x4100, "A", VENDOR_SPEC_CLASS, 0x81, 0x01);
        UsbDevice noMask = attach(VENDOR, 0x0100, "B", VENDOR_SPEC_CLASS, 0x81, 0x01);
        UsbDevice noVendorClass = attach(VENDOR, 0x4100, "C", 0x08, 0x81, 0x01);
        UsbDevice noEndpoints = attach(VENDOR, 0x4100, "D", VENDOR_SPEC_CLASS);

        // Each device passes every check before the one it is built to fail: null device, then
        // vendor id, product id, a vendor-specific interface, and at least one endpoint.
        assertRefused(null, "Device is null");
        assertRefused(otherVendor, "VID not corresponding to Acme devices");
        assertRefused(noMask, "PID not corresponding to Acme devices");
        assertRefused(noVendorClass, "No interface compatible with USB_SUBCLASS_VENDOR_SPEC has found");
        assertRefused(noEndpoints, "No Endpoint found in the interface");
    }

    private void assertRefused(UsbDevice device, String message) {
        assertRefused(device, context, message);
    }

    private static void assertRefused(UsbDevice device, Context context, String message) {
        UsbConnection connection = new UsbConnection();
        assertEquals(message, assertThrows(RuntimeException.class, () -> connection.connect(device, context)).getMessage());
        // A refused connect must leave the connection not connected, so nothing is held open after
        // the exception.
        assertFalse(connection.isConnected());
    }

    @Test
    public void usbConnectFailsWhenAnotherHolderKeepsTheInterface() {
        UsbDevice device = attach(VENDOR, 0x4100, "AB", VENDOR_SPEC_CLASS, 0x81, 0x01);
        // Grants permission and opens the device, but the returned connection refuses to claim any
        // interface, as when another holder keeps it.
        UsbManager heldElsewhere = new UsbManager(context, null) {
            @Override
            public boolean hasPermission(UsbDevice usbDevice) {
                return true;
            }

            @Override
            public UsbDeviceConnection openDevice(UsbDevice usbDevice) {
                return new UsbDeviceConnection(usbDevice) {
                    @Override
                    public boolean claimInterface(UsbInterface usbInterface, boolean force) {
                        return false;
                    }
                };
            }
        };
        // Only the USB service is swapped; every other service comes from the real application
        // context.
        Context held = new ContextWrapper(context) {
            @Override
            public Object getSystemService(String name) {
                return Context.USB_SERVICE.equals(name) ? heldElsewhere : super.getSystemService(name);
            }
        };

        assertRefused(device, held, "Cannot claim the USB interface");
    }

    @Test
    public void disconnectAndDeInitReleaseUsb() {
        initLibrary();
        attach(VENDOR, 0x4100, "AB", VENDOR_SPEC_CLASS, 0x81, 0x01);
        attach(VENDOR, 0x0200, "XY", VENDOR_SPEC_CLASS, 0x81, 0x01);
        Device[] devices = discover();
        for (Device device : devices) {
            assertEquals(CuResult.OK, device.connect(context).getErrorResult());
        }

        assertEquals(CuResult.OK, devices[0].disconnect().getErrorResult());
        assertFalse(((ChameleonDeviceUSB) devices[0]).chameleonUSBDevice.isConnected());
        // Disconnecting one device leaves the other's connection open.
        assertTrue(((ChameleonDeviceUSB) devices[1]).chameleonUSBDevice.isConnected());

        assertEquals(CuResult.OK, Chameleon.deInitLibrary().getErrorResult());
        // deInitLibrary closes the connections still open and drops the device list.
        assertFalse(((ChameleonDeviceUSB) devices[1]).chameleonUSBDevice.isConnected());
        assertNull(Chameleon.deviceList_);
    }
}
