/*
 * Opens and holds a USB connection to one supported device. connect checks the vendor and product
 * id, picks the first interface of class VENDOR_SPEC_CLASS, and sorts its endpoints into primary
 * and backup IN/OUT slots. It then gets permission through ensurePermission, opens the device and
 * claims the interface. The public fields hold the connection, endpoints and file descriptor until
 * disconnect releases and resets them; connected guards both calls, so connect on a connected
 * object and disconnect on a disconnected one do nothing.
 */
package usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import java.util.Date;

public final class UsbConnection  {

    /**
     * Interface class that connect accepts. UsbDeviceFinder tests the same class.
     */
    public static final int VENDOR_SPEC_CLASS = 0xFF;

    // State flags
    public final boolean ready = true;
    /**
     * Set only after the interface is claimed, so it stays false whenever connect throws.
     */
    public boolean connected = false;

    // USB Stuffs
    public UsbInterface usbInterface = null;
    public UsbEndpoint txEndpoint = null;
    public UsbEndpoint rxEndpoint = null;
    /**
     * Backup slots hold an extra endpoint of the same direction; they stay null when the interface
     * has only one IN and one OUT endpoint.
     */
    public UsbEndpoint txBackupEndpoint = null;
    public UsbEndpoint rxBackupEndpoint = null;

    public UsbDeviceConnection connection = null;
    /**
     * Native descriptor of the open connection; it is 0 while disconnected.
     */
    public int fileDescriptor = 0;

    public UsbConnection() {}

    /**
     * Valid only between connect and disconnect, since it reads from the open connection.
     */
    public String getSerialNumber() {
        if(connection != null) {
            return connection.getSerial();
        } else {
            throw new RuntimeException("Cannot get the USB Serial Number from disconnected device. Call connect before");
        }
    }

    /**
     * Each of these getters yields 0 when its slot is empty, for example before connect.
     */
    public int getRxAddress() { return (rxEndpoint != null ? rxEndpoint.getAddress() : 0); }

    public int getTxAddress() { return (txEndpoint != null ? txEndpoint.getAddress() : 0); }

    public int getRxBackupAddress() { return (rxBackupEndpoint != null ? rxBackupEndpoint.getAddress() : 0); }

    public int getTxBackupAddress() { return (txBackupEndpoint != null ? txBackupEndpoint.getAddress() : 0); }

    public int getFileDescriptor() { return this.fileDescriptor; }

    public boolean isConnected() { return connected; }

    /**
     * Returns at once when permission already exists. Otherwise it asks the user and blocks the
     * calling thread, polling once a second for up to 60 seconds or until it is interrupted.
     */
    public boolean ensurePermission(UsbManager manager, UsbDevice device, Context context) {
        // Permission not granted yet
        if (!manager.hasPermission(device)) {
            // Request permission to use the USB device
            final int fFlag;
            // FLAG_IMMUTABLE exists only from API 23, so older releases pass no flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                fFlag = PendingIntent.FLAG_IMMUTABLE;
            else
                fFlag = 0;

            final PendingIntent permissionIntent = PendingIntent.getBroadcast(
                    context, 0,
                    new Intent(UsbDeviceFinder.PERMISSION_ACTION),
                    fFlag);

            // The broadcast result is not received here; the loop below polls hasPermission
            // instead.
            manager.requestPermission(device, permissionIntent);

            Date init_time = new Date(System.currentTimeMillis());
            // Wait until permission is granted or a 60s timeout
            while(!manager.hasPermission(device)) {
                try {
                    // Wait 1s and then recheck
                    Thread.sleep(1000);
                } catch(InterruptedException ex) {
                    // Restores the interrupt flag so the caller can still see it, then falls
                    // through to report the current permission.
                    Thread.currentThread().interrupt();
                    break;
                }

                // Checked after each one-second sleep, so about 60 checks occur at most before the
                // wait gives up.
                if((System.currentTimeMillis() - init_time.getTime()) >= 60000) {
                    break;
                }
            }

            // Checked again because the loop may end by timeout or interrupt without permission.
            return manager.hasPermission(device);
        }
        return true;
    }

    public void connect(UsbDevice device, Context context) {
        if(connected) {
            return;
        }

        if(device != null) {
            if (device.getVendorId() == UsbDeviceFinder.VENDOR_ID) {
                // The PID passes when it has all bits of the first flag or the bit of the second:
                // 0x4102 & 0x4100 = 0x4100 passes, while 0x4000 fails both tests.
                if ((device.getProductId() & UsbDeviceFinder.PRODUCT_ID_FLAG_1) == UsbDeviceFinder.PRODUCT_ID_FLAG_1 ||
                    (device.getProductId() & UsbDeviceFinder.PRODUCT_ID_FLAG_2) == UsbDeviceFinder.PRODUCT_ID_FLAG_2) {
                    // Retrieve the service object of USB Manager
                    final UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

                    // Interface detection
                    boolean interface_detected = false;

                    // Stops at the first vendor-specific interface; the field is written on each
                    // pass, so the chosen interface is the one left when the loop breaks.
                    for (int inter_nr = 0; inter_nr < device.getInterfaceCount(); ++inter_nr) {
                        this.usbInterface = device.getInterface(inter_nr);
                        if (this.usbInterface.getInterfaceClass() == VENDOR_SPEC_CLASS) {
                            interface_detected = true;
                            break;
                        }
                    }

                    if (interface_detected) {
                        // Endpoint detection, starting from empty slots
                        rxEndpoint = txEndpoint = rxBackupEndpoint = txBackupEndpoint = null;
                        for (int endpoint_nr = 0; endpoint_nr < usbInterface.getEndpointCount(); ++endpoint_nr) {
                            final UsbEndpoint endpoint = usbInterface.getEndpoint(endpoint_nr);
                            final int address = endpoint.getAddress();
                            // Within each direction the lowest address becomes the primary. For IN
                            // endpoints 0x83 then 0x81, 0x83 is taken first; 0x81 is lower, so
                            // 0x83 moves to backup. Any later, higher endpoint overwrites the
                            // backup, so with 0x81, 0x82 and 0x83 the backup ends as 0x83.
                            if ((address & UsbConstants.USB_DIR_IN) != 0) { // IN
                                if (rxEndpoint == null) {
                                    rxEndpoint = endpoint;
                                } else if (rxEndpoint.getAddress() > address) {
                                    rxBackupEndpoint = rxEndpoint;
                                    rxEndpoint = endpoint;
                                } else {
                                    rxBackupEndpoint = endpoint;
                                }
                            } else { // OUT
                                if (txEndpoint == null) {
                                    txEndpoint = endpoint;
                                }  else if (txEndpoint.getAddress() > address) {
                                    txBackupEndpoint = txEndpoint;
                                    txEndpoint = endpoint;
                                } else {
                                    txBackupEndpoint = endpoint;
                                }
                            }
                        }

                        // A primary IN and a primary OUT endpoint are both required; the backups
                        // are optional.
                        if (rxEndpoint != null && txEndpoint != null) {
                            if(ensurePermission(manager, device, context)) {
                                connection = manager.openDevice(device);
                                if(connection == null) {
                                    throw new RuntimeException("Cannot open the USB device");
                                }

                                // Claim interface
                                if(!connection.claimInterface(usbInterface, true)) {
                                    connection.close();
                                    connection = null;
                                    throw new RuntimeException("Cannot claim the USB interface");
                                }

                                Log.i("USB Device", "Status = connected");
                                Log.i("USB Device", "Serial = " + connection.getSerial());
                                Log.i("USB Device", "TX packet size = " + txEndpoint.getMaxPacketSize());
                                Log.i("USB Device", "RX packet size = " + rxEndpoint.getMaxPacketSize());

                                fileDescriptor = connection.getFileDescriptor();
                                connected = true;
                            } else {
                                // Clears the detected interface and endpoints so a refused
                                // permission leaves no partial state behind.
                                rxEndpoint = txEndpoint = rxBackupEndpoint = txBackupEndpoint = null;
                                usbInterface = null;
                                throw new RuntimeException("Cannot grant USB permission");
                            }
                        } else {
                            throw new RuntimeException("No Endpoint found in the interface");
                        }
                    } else {
                        throw new RuntimeException("No interface compatible with USB_SUBCLASS_VENDOR_SPEC has found");
                    }
                } else {
                    throw new RuntimeException("PID not corresponding to Acme devices");
                }
            } else {
                throw new RuntimeException("VID not corresponding to Acme devices");
            }
        } else {
            throw new RuntimeException("Device is null");
        }
    }

    public void disconnect() {

        if(!connected) {
            return;
        }

        // Disconnect
        connection.releaseInterface(usbInterface);
        // Closed only after the interface release above, which needs the open connection.
        connection.close();

        // Every field returns to its value before connect, so the next connect detects the
        // interface and endpoints afresh.
        connection = null;
        txEndpoint = null;
        rxEndpoint = null;
        txBackupEndpoint = null;
        rxBackupEndpoint = null;
        usbInterface = null;
        fileDescriptor = 0;

        connected = false;
    }
}
