/*
 * Walks the library through the order an app uses. USB devices are attached to the Robolectric
 * application's UsbManager, and the native library is loaded and initialised with file logging. A
 * decoder parameter is written and read back, devices are searched, and each one found is
 * connected and its endpoints printed. The first is then looked up by id and disconnected, and
 * deInitLibrary releases the rest. loadLibrary must come before any native call, and initLibrary
 * before connect, which otherwise answers NotInitialized.
 */
import android.content.Context;

import it.custom.chameleon.Chameleon;
import it.custom.chameleon.ChameleonDeviceUSB;
import it.custom.chameleon.Device;
import it.custom.chameleon.ReturnData;
import it.custom.chameleon.Types.CommunicationPort;
import it.custom.chameleon.Types.CuLibraryFeature;
import it.custom.chameleon.Types.CuWorkingParameter;
import it.custom.chameleon.Types.LibraryFeaturesOptions;
import it.custom.chameleon.Types.LoggerLevel;
import it.custom.chameleon.Types.WorkingOptions;
import standin.UsbDeviceStandIn;
import usb.UsbConnection;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library used as an app uses it, on the stand-in USB devices and the stand-in native library.
 * Run it with: mvn -q test -Dtest=ChameleonExample
 */
@RunWith(RobolectricTestRunner.class)
public class ChameleonExample {

    /**
     * Prints the result code, followed by the data only when the call returned some, so calls
     * without data print just the code.
     */
    private static void print(String step, ReturnData result) {
        System.out.println(step + ": " + result.getErrorResult()
                + (result.getData() != null ? " " + result.getData() : ""));
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Two devices use vendor 0x0DD4; the third uses vendor 0x1234, which the search leaves
        // out, so it never shows in the loop below.
        UsbDeviceStandIn.attach(context, 0x0DD4, 0x4100, "SCAN0001", 0xFF, new int[] {0x81, 0x01, 0x82, 0x02}, true);
        UsbDeviceStandIn.attach(context, 0x0DD4, 0x0200, "PRNT0002", 0xFF, new int[] {0x81, 0x02}, true);
        UsbDeviceStandIn.attach(context, 0x1234, 0x4100, "OTHER003", 0xFF, new int[] {0x81, 0x01}, true);

        Chameleon.loadLibrary();
        String logs = Files.createTempDirectory("chameleon-logs").toString();
        // Both features are or-ed into mask 0x3; with LOG_OUTPUT_FILESYSTEM an empty path is
        // refused with LogPath, so a fresh temporary directory is given.
        print("initLibrary (logging into " + logs + ")", Chameleon.initLibrary(
                new LibraryFeaturesOptions(CuLibraryFeature.DECODER, CuLibraryFeature.PRINTER), LoggerLevel.INFO,
                logs, new WorkingOptions(CuWorkingParameter.LOG_OUTPUT_FILESYSTEM)));
        print("getLibraryRelease", Chameleon.getLibraryRelease());
        print("decoderGeneralParamSet Timeout=1500", Chameleon.decoderGeneralParamSet("Timeout", 1500));
        print("decoderGeneralParamGet Timeout", Chameleon.decoderGeneralParamGet("Timeout"));

        // USB_AND_ETHWIFI sets both port bits, value 0x3, so USB and network are searched in one
        // call; the Device array is also kept as the list that getDevice searches.
        ReturnData found = Chameleon.getDevicesAvailable(context, CommunicationPort.USB_AND_ETHWIFI, 1000, 0, null, 8);
        System.out.println("getDevicesAvailable USB_AND_ETHWIFI: " + found.getErrorResult()
                + ", " + found.getDevicesArray().length + " device(s)");

        for (Device device : found.getDevicesArray()) {
            System.out.printf("device 0x%X, serial %s%n", device.getDeviceId(), device.serialNumber);
            print("  connect", device.connect(context));
            // Only the USB kind holds a UsbConnection; connect put its four addresses in rx, tx,
            // rx backup, tx backup order.
            UsbConnection usb = ((ChameleonDeviceUSB) device).chameleonUSBDevice;
            System.out.printf("  scannerType %s, deviceModel %s, endpoints rx 0x%X tx 0x%X rx backup 0x%X tx backup 0x%X%n",
                    device.scannerType, device.deviceModel, usb.getRxAddress(), usb.getTxAddress(),
                    usb.getRxBackupAddress(), usb.getTxBackupAddress());
        }

        Device first = found.getDevicesArray()[0];
        Device again = Chameleon.getDevice(first.getDeviceId());
        System.out.printf("getDevice 0x%X: serial %s%n", first.getDeviceId(), again.serialNumber);
        // Only the first device is disconnected here; deInitLibrary closes the USB connections
        // still open and clears the device list.
        print("disconnect", again.disconnect());
        print("deInitLibrary", Chameleon.deInitLibrary());
    }
}
