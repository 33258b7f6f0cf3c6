/*
 * Exposes a native library through static calls: loadLibrary must link it, and initLibrary must
 * set it up before the other native methods run. getDevicesAvailable merges the USB devices found
 * through the Android USB manager with the results of a native ETH/WiFi search and stores the
 * merged array in deviceList_. getDevice searches that array by id, and deInitLibrary disconnects
 * and clears it before the native teardown.
 */
package it.custom.chameleon;

import usb.UsbDeviceFinder;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import it.custom.chameleon.ChameleonResultCodes.CuResult;
import it.custom.chameleon.Types.CommunicationPort;
import it.custom.chameleon.Types.CuWorkingParameter;
import it.custom.chameleon.Types.LibraryFeaturesOptions;
import it.custom.chameleon.Types.LoggerLevel;
import it.custom.chameleon.Types.WorkingOptions;

import java.util.ArrayList;
import java.util.Arrays;

public class Chameleon {

    public static long deviceListCounter_ = 0;
    public static Device[] deviceList_ = null;
    private static  boolean verbose_ = false;

    private static final String libName_ = "CuChameleonLibMgr";

    public static int loadLibrary()
    {
        // Links the native methods below; if the library cannot be found, the call throws an
        // UnsatisfiedLinkError, so the constant 0 is returned only on success.
        System.loadLibrary(libName_);

        return 0;
    }


    private static native ReturnData initLibrary(long u64InitEnabledFeatures, int nLoggerLevel, String sLoggerPath, long u64WorkingEnabledFeatures);

    private static native ReturnData deInitLibraryNative();

    public static native ReturnData getLibraryRelease();

    public static native ReturnData decoderGeneralParamGet(String sParamName);

    public static native ReturnData decoderGeneralParamSet(String sParamName, long u64Value);

    public static native ReturnData decoderGeneralParamLoad(String sParamFileName);

    public static native ReturnData decoderSetAssetsPath(String sAssetsPath);

    private static native ReturnData getDevicesAvailable(int deviceCounterMAX, int communicationPortMask, int searchTimeMsec, int parametersCounter, byte[] parameters);

    /**
     * Devices are disconnected while the native library is still up, then the list is dropped so
     * getDevice no longer finds them.
     */
    public static ReturnData deInitLibrary(){
        if(deviceList_ != null){
            for (Device device : deviceList_) {
                device.disconnect();
            }
            deviceList_ = null;
        }

        return deInitLibraryNative();
    }

    public static ReturnData getDevicesAvailable(Context context, CommunicationPort communicationPorts, int searchTimeMsec, int parametersCounter, byte[] parameters, int deviceCounterMAX)
    {
        final ArrayList<Device> devList = new ArrayList<>();

        //Retrieve USB device(s)
        if(communicationPorts == CommunicationPort.USB ||
                communicationPorts == CommunicationPort.ALL_PORTS ||
                communicationPorts == CommunicationPort.USB_AND_ETHWIFI)
        {
            for (UsbDevice usbDevice : UsbDeviceFinder.listDevices(context)) {
                devList.add(new ChameleonDeviceUSB(usbDevice, context));
            }
        }

        //Retrieve ETH/WiFi device(s)
        if(communicationPorts == CommunicationPort.ETHWIFI ||
                communicationPorts == CommunicationPort.ALL_PORTS ||
                communicationPorts == CommunicationPort.USB_AND_ETHWIFI)
        {
            // Only the ETH/WiFi bit is passed to the native search, so USB devices are never
            // gathered twice; deviceCounterMAX and the other search arguments reach only this
            // call.
            ReturnData retData = getDevicesAvailable(deviceCounterMAX, (int) CommunicationPort.ETHWIFI.getValue(), searchTimeMsec, parametersCounter, parameters );

            // On a native error the result is returned unchanged, deviceList_ keeps its earlier
            // contents, and the USB devices gathered above are discarded.
            if(retData.getErrorResult() != CuResult.OK) {
                return retData;
            } else {
                Device[] deviceListRetrieved = retData.getDevicesArray();
                if (deviceListRetrieved != null && deviceListRetrieved.length > 0)
                    devList.addAll(Arrays.asList(deviceListRetrieved));
            }
        }

        // The array is sized to the list, so toArray fills and returns this same array;
        // deviceList_ is replaced on every successful call.
        Chameleon.deviceList_ =  new Device[devList.size()];

        //Returns the list of retrieved devices
        Chameleon.deviceList_ = devList.toArray(Chameleon.deviceList_);

        return new ReturnData(CuResult.OK, Chameleon.deviceList_);
    }

    /**
     * Scans the whole array, so with duplicate ids the last match wins, and null means no match;
     * getDevicesAvailable must have set deviceList_ first.
     */
    public static Device getDevice(long deviceId){

        Device devReturned = null;
        for(int nCounter = 0; nCounter < Chameleon.deviceList_.length; nCounter++){
            if(Chameleon.deviceList_[nCounter].getDeviceId() == deviceId)
                devReturned = Chameleon.deviceList_[nCounter];
        }

        return devReturned;
    }

    public static ReturnData initLibrary(
            LibraryFeaturesOptions featuresToInit,
            LoggerLevel loggerLevel ,
            String loggerPath ,
            WorkingOptions workingOptions
    )
    {
        if(workingOptions.isEnabled(CuWorkingParameter.LOG_OUTPUT_FILESYSTEM))
        {
            // The empty-path check applies only when filesystem logging is enabled; otherwise the
            // path is passed on unchecked.
            if(loggerPath.isEmpty())
            {
                return new ReturnData(CuResult.LogPath, "Logger path is empty");
            }
        }

        // Turns the option objects into the numeric masks and the level value that the native
        // entry point takes.
        return initLibrary( featuresToInit.getEnabledFeatures(), (int) loggerLevel.getValue(), loggerPath, workingOptions.getEnabledFeatures() );
    }
}
