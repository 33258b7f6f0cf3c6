package deviceid;

import android.hardware.usb.UsbDevice;

import java.nio.charset.StandardCharsets;

public class DeviceIds {

    public static String toUtf8String(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Packs the 16-bit PID above a 12-bit checksum of the serial. Example: PID 0x4100 with serial
     * "AB" gives 65 + (66^1 = 67) = 132 = 0x084, so the id is 0x4100084. Serials with equal
     * checksums give equal ids, and an empty or null serial gives checksum 0.
     */
    public static long computeDeviceId(UsbDevice usbDevice, String serialNumber) {
        long pid = usbDevice.getProductId() & 0xFFFF;

        long checksum = 0;
        for(int i = 0; serialNumber != null && i < serialNumber.length(); i++) {
            checksum = checksum + (serialNumber.charAt(i) ^ i);
        }

        checksum = checksum & 0xFFF;

        return (pid << 12) | checksum;
    }
}
