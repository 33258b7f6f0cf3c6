/*
 * Maps the numeric result codes of the native library to Java enums. Each CuResult value is a
 * category base from CuResultTypes in the upper 16 bits plus a detail offset in the lower 16 bits,
 * so clearing a code's low 16 bits gives its category base. Both enums turn raw numbers back into
 * constants through getFromLong, which compares against every constant and falls back to Unknown,
 * so an unrecognised code never yields null.
 */
package it.custom.chameleon;

public class ChameleonResultCodes {

    /**
     * Category bases sit 0x10000 apart, so every detail offset that CuResult uses (at most 0xFF00)
     * stays below the next base and codes of different categories cannot overlap.
     */
    public enum CuResultTypes
    {
        Init(0x00010000),                   // CuResultInit*      0x00010000
        Log(0x00020000),                    // CuResultLogger*    0x00020000
        File(0x00030000),                   // CuResultFile*      0x00030000
        Parameter(0x00040000),              // CuResultParam*     0x00040000
        Device(0x00050000),                 // CuResultDevice*    0x00050000
        Communication(0x00060000),          // CuResultComm*      0x00060000
        Data(0x00070000),                   // CuResultData*      0x00070000
        Decode(0x00080000),                 // CuResultDecode*    0x00080000
        Automation(0x00090000),             // CuResultAutomat*   0x00090000
        Unknown(0xFFFF0000);                // #define CuResultUnknown  0xFFFF0000

        private long Value;
        CuResultTypes(long Value) { this.Value = Value; }
        /**
         * Scans all constants without stopping at a match, so if two constants shared a value the
         * later one would win. Only exact bases match: a full CuResult code such as 0x51200
         * returns Unknown, not its category.
         */
        public static CuResultTypes getFromLong(long Value)
        {
            CuResultTypes returnValue = CuResultTypes.Unknown;
            for(CuResultTypes t : CuResultTypes.values())
                if(t.Value == Value)
                    returnValue = t;
            return returnValue;
        }
        public long getValue(){
            return this.Value;
        }
    }

    /**
     * Result codes carried by ReturnData and decoder results. Example: StatusCoverOpen is Device
     * 0x00050000 + 0x1200 = 0x00051200, and CuResult.getFromLong(0x51200) returns StatusCoverOpen.
     */
    public enum CuResult
    {
        /**
         * Zero marks success. The callers here compare against OK, so any other constant is
         * treated as not OK.
         */
        OK(0),                                                          // CuResultInitOK                               0x0000
        // Initialize Module
        NotInitialized(CuResultTypes.Init.getValue() + 0x0100),         // CuResultInitNotInitialized                   ((CuResultTypes.Init.getValue()) + 0x0100)
        AlreadyInitialized(CuResultTypes.Init.getValue() + 0x0200),     // CuResultInitAlreadyInitialized               ((CuResultTypes.Init.getValue()) + 0x0200)
        DecoderNotSupported(CuResultTypes.Init.getValue() + 0x0300),    // CuResultInitDecoderNotSupported              ((CuResultTypes.Init.getValue()) + 0x0300)
        PrinterNotSupported(CuResultTypes.Init.getValue() + 0x0400),    //CuResultInitPrinterNotSupported               ((CuResultTypes.Init.getValue()) + 0x0400)
        DecoderLicenseInvalid(CuResultTypes.Init.getValue() + 0x0500),  //CuResultInitDecoderLicenseInvalid            ((CuResultTypes.Init.getValue()) + 0x0500)
        FirmwareLicenseInvalid(CuResultTypes.Init.getValue() + 0x0600), //CuResultInitFirmwareLicenseInvalid           ((CuResultTypes.Init.getValue()) + 0x0600)

        // Logger
        LogPath(CuResultTypes.Log.getValue() + 0x0100),                 // CuResultLoggerLogPath                        ((CuResultTypes.Log.getValue()) + 0x0100)
        LogError(CuResultTypes.Log.getValue() + 0x0200),                // CuResultLoggerLogError                       ((CuResultTypes.Log.getValue()) + 0x0200)

        // File
        FileRead(CuResultTypes.File.getValue() + 0x0100),               // CuResultFileRead                             ((CuResultTypes.File.getValue()) + 0x0100)
        FileWrite(CuResultTypes.File.getValue() + 0x0200),              // CuResultFileWrite                            ((CuResultTypes.File.getValue()) + 0x0200)
        FileFormat(CuResultTypes.File.getValue() + 0x0300),             // CuResultFileFormat                           ((CuResultTypes.File.getValue()) + 0x0300)

        // Parameter Error
        ParameterFromRegistry(CuResultTypes.Parameter.getValue() + 0x100),      // CuResultParamFromRegistry                    ((CuResultTypes.Parameter.getValue()) + 0x100)
        ParameterFromEnv(CuResultTypes.Parameter.getValue() + 0x200),           // CuResultParamFromEnv                         ((CuResultTypes.Parameter.getValue()) + 0x200)
        ParameterFromFile(CuResultTypes.Parameter.getValue() + 0x300),          // CuResultParamFromFile                        ((CuResultTypes.Parameter.getValue()) + 0x300)
        ParameterInvalid(CuResultTypes.Parameter.getValue() + 0x400),           // CuResultParamInvalid                         ((CuResultTypes.Parameter.getValue()) + 0x400)
        ParameterBufferSize(CuResultTypes.Parameter.getValue() + 0x0500),       // CuResultParamBufferSize                      ((CuResultTypes.Parameter.getValue()) + 0x0500)
        NullPointer(CuResultTypes.Parameter.getValue() + 0x0600),               // CuResultParamNullPointer                     ((CuResultTypes.Parameter.getValue()) + 0x0600)

        // Device
        DeviceNotConnected(CuResultTypes.Device.getValue() + 0x0100),           // CuResultDeviceNotConnected                   ((CuResultTypes.Device.getValue()) + 0x0100)
        DeviceNotSupported(CuResultTypes.Device.getValue() + 0x0200),           // CuResultDeviceNotSupported                   ((CuResultTypes.Device.getValue()) + 0x0200)
        DeviceInvalidID(CuResultTypes.Device.getValue() + 0x0300),              // CuResultDeviceInvalidID                      ((CuResultTypes.Device.getValue()) + 0x0300)
        StatusPaperJam(CuResultTypes.Device.getValue() + 0x1000),               // CuResultDeviceStatusPaperJam                 ((CuResultTypes.Device.getValue()) + 0x1000)
        StatusPaperHeldBack(CuResultTypes.Device.getValue() + 0x1100),          // CuResultDeviceStatusPaperHeldBack            ((CuResultTypes.Device.getValue()) + 0x1100)
        StatusCoverOpen(CuResultTypes.Device.getValue() + 0x1200),              // CuResultDeviceStatusCoverOpen                ((CuResultTypes.Device.getValue()) + 0x1200)
        StatusDoubleSheet(CuResultTypes.Device.getValue() + 0x1300),            // CuResultDeviceStatusDoubleSheet              ((CuResultTypes.Device.getValue()) + 0x1300)
        StatusSkewDetected(CuResultTypes.Device.getValue() + 0x1400),           // CuResultDeviceStatusSkewDetected             ((CuResultTypes.Device.getValue()) + 0x1400)
        MICRNotFound(CuResultTypes.Device.getValue() + 0x2000),                 // CuResultDeviceMICRNotFound                   ((CuResultTypes.Device.getValue()) + 0x2000)
        MICRDetectInProgress(CuResultTypes.Device.getValue() + 0x2100),         // CuResultDeviceMICRDetectInProgress           ((CuResultTypes.Device.getValue()) + 0x2100)
        VoidError(CuResultTypes.Device.getValue() + 0x3000),                    // CuResultDeviceVoidError                      ((CuResultTypes.Device.getValue()) + 0x3000)
        ScannerError(CuResultTypes.Device.getValue() + 0x4000),                 // CuResultDeviceScannerError                   ((CuResultTypes.Device.getValue()) + 0x4000)
        ScannerBusy(CuResultTypes.Device.getValue() + 0x4100),                  // CuResultDeviceScannerBusy                    ((CuResultTypes.Device.getValue()) + 0x4100)
        ScanNoDocumentScanned(CuResultTypes.Device.getValue() + 0x4200),        // CuResultDeviceScanNoDocumentScanned          ((CuResultTypes.Device.getValue()) + 0x4200)
        PaperNotPresent(CuResultTypes.Device.getValue() + 0x4300),              // CuResultDevicePaperNotPresent                ((CuResultTypes.Device.getValue()) + 0x4300)
        ScannerInconsistentData(CuResultTypes.Device.getValue() + 0x4400),      // CuResultDeviceScannerInconsistentData        ((CuResultTypes.Device.getValue()) + 0x4400)
        ScanWhilePrinting(CuResultTypes.Device.getValue() + 0x4500),             // CuResultDeviceScanWhilePrinting             ((CuResultTypes.Device.getValue()) + 0x4500)
        DeviceUpgradeError(CuResultTypes.Device.getValue() + 0x4600),           // CuResultDeviceUpgradeError                   ((CuResultTypes.Device.getValue()) + 0x4600)

        // Communication
        CommSyncronization(CuResultTypes.Communication.getValue() + 0x0100),    // CuResultCommSyncronization                   ((CuResultTypes.Communication.getValue()) + 0x0100)
        CommError(CuResultTypes.Communication.getValue() + 0x0200),             // CuResultCommError                            ((CuResultTypes.Communication.getValue()) + 0x0200)
        CommRequestNotValid(CuResultTypes.Communication.getValue() + 0x0300),   // CuResultCommRequestNotValid                  ((CuResultTypes.Communication.getValue()) + 0x0300)

        // Data
        DataNotAvailable(CuResultTypes.Data.getValue() + 0x0100),               // CuResultDataNotAvailable                      ((CuResultTypes.Data.getValue()) + 0x0100)
        ImageFormat(CuResultTypes.Data.getValue() + 0x0200),                    // CuResultDataImageFormat                       ((CuResultTypes.Data.getValue()) + 0x0200)
        ImageLoad(CuResultTypes.Data.getValue() + 0x0300),                      // CuResultDataImageLoad                         ((CuResultTypes.Data.getValue()) + 0x0300)

        // Decode
        DecodeNotSupported(CuResultTypes.Decode.getValue() + 0x0100),           // CuResultDecodeNotSupported                    ((CuResultTypes.Decode.getValue()) + 0x0100)
        DecodeDataFormat(CuResultTypes.Decode.getValue() + 0x0200),             // CuResultDecodeDataFormat                      ((CuResultTypes.Decode.getValue()) + 0x0200)
        DecodeNotFound(CuResultTypes.Decode.getValue() + 0x0300),               // CuResultDecodeNotFound                        ((CuResultTypes.Decode.getValue()) + 0x0300)
        DecodeSyncronization(CuResultTypes.Decode.getValue() + 0x0400),         // CuResultDecodeSyncronization                  ((CuResultTypes.Decode.getValue()) + 0x0400)

        // Automation
        DeviceLoopActive(CuResultTypes.Automation.getValue() + 0x0100),          // CuResultDeviceLoopActive
        DeviceLoopNotActive(CuResultTypes.Automation.getValue() + 0x0200),          // CuResultDeviceLoopNotActive
        DeviceLoopScanNotActive(CuResultTypes.Automation.getValue() + 0x0300),          // CuResultDeviceLoopScanNotActive

        /**
         * Unknown is both a code in its own right and the fallback of getFromLong, so a raw number
         * that matches nothing and Unknown's own value give the same constant.
         */
        Unknown(CuResultTypes.Unknown.getValue() + 0x0FF00);

        /**
         * Kept as long because DecoderResultData and the native side pass results as long;
         * getFromLong matches on exact equality with this field.
         */
        private long Value;
        CuResult(long Value) { this.Value = Value; }

        /**
         * Works like CuResultTypes.getFromLong: exact matches only, the later constant wins a tie,
         * and unmatched values map to Unknown.
         */
        public static CuResult getFromLong(long Value)
        {
            CuResult r = Unknown;
            for(CuResult t : CuResult.values())
                if(t.Value == Value)
                    r = t;
            return r;
        }

        public long getValue(){
            return this.Value;
        }

    }

}
