/*
 * Types holds the enumerations and option masks whose long codes pass to and from the native
 * library. Each enum stores its code in a field set by its constructor and hands it out through
 * getValue. WorkingOptions and LibraryFeaturesOptions OR the codes of the constants they are given
 * into one mask. CropPrecision and CCGDecodeType also map a code back to a constant: the first
 * throws on an unknown code, the second falls back to Unknown.
 */
package it.custom.chameleon;

/**
 * Enumerations and option sets exchanged with the native library.
 */
public class Types {

    /**
     * Each value is a port bit mask: one bit for USB, one for ETHWIFI, both for USB_AND_ETHWIFI and
     * every bit for ALL_PORTS.
     */
    public enum CommunicationPort
    {
        USB(0x00000001),
        ETHWIFI(0x00000002),
        USB_AND_ETHWIFI(0x00000003),
        /**
         * The L suffix matters. Plain 0xFFFFFFFF is the int -1, which would widen to a long with
         * all 64 bits set instead of only the low 32.
         */
        ALL_PORTS(0xFFFFFFFFL);

        private long Value;
        CommunicationPort(long Value) { this.Value = Value; }
        public long getValue(){
            return this.Value;
        }
    }

    public enum LoggerLevel
    {
        NONE(0),
        ERROR(1),
        WARNING(2),
        INFO(3),
        DEBUG(4);

        private long Value;
        LoggerLevel(long Value) { this.Value = Value; }
        public long getValue(){
            return this.Value;
        }
    }

    public enum CuWorkingParameter
    {
        LOG_OUTPUT_FILESYSTEM(0x00000001);

        private long Value;
        CuWorkingParameter(long Value) { this.Value = Value; }
        public long getValue(){
            return this.Value;
        }
    }

    /**
     * The working parameters enabled for initLibrary, or-ed into one bit mask.
     */
    public static class WorkingOptions
    {
        /**
         * The mask starts at 0, so with no parameters isEnabled is false for every parameter.
         * Repeating a parameter sets the same bit again and changes nothing.
         */
        private long enabledFeatures = 0;

        public WorkingOptions(CuWorkingParameter... parameters)
        {
            for(CuWorkingParameter p : parameters)
                this.enabledFeatures |= p.getValue();
        }
        public boolean isEnabled(CuWorkingParameter parameter)
        {
            // This tests for any shared bit, e.g. mask 0x1 & LOG_OUTPUT_FILESYSTEM 0x1 = 0x1,
            // which gives true.
            return (this.enabledFeatures & parameter.getValue()) != 0;
        }
        public long getEnabledFeatures(){
            return this.enabledFeatures;
        }
    }

    public enum CuLibraryFeature
    {
        DECODER(0x00000001),
        PRINTER(0x00000002);

        private long Value;
        CuLibraryFeature(long Value) { this.Value = Value; }
        public long getValue(){
            return this.Value;
        }
    }

    /**
     * The library features to initialise, or-ed into one bit mask.
     */
    public static class LibraryFeaturesOptions
    {
        private long enabledFeatures = 0;

        public LibraryFeaturesOptions(CuLibraryFeature... features)
        {
            // For example, DECODER and PRINTER give 0x1 | 0x2 = 0x3.
            for(CuLibraryFeature f : features)
                this.enabledFeatures |= f.getValue();
        }
        public long getEnabledFeatures(){
            return this.enabledFeatures;
        }
    }

    public enum CropPrecision
    {
        LOW(0),
        MEDIUM(1),
        HIGH(2);

        private long Value;
        CropPrecision(long Value) { this.Value = Value; }
        /**
         * Throws for a code that no precision has.
         */
        public static CropPrecision getFromLong(long Value) throws Exception
        {
            for(CropPrecision t : CropPrecision.values())
                if(t.Value == Value)
                    return t;
            // Only 0, 1 and 2 match, so getFromLong(3) ends here.
            throw new Exception("Unknown crop precision: " + Value);
        }
        public long getValue(){
            return this.Value;
        }
    }

    public enum CCGDecodeType
    {
        Barcode1D(0x0001),
        Barcode2D(0x0002),
        OCR(0x0003),
        MICR(0x0004),
        Unknown(0xFFFF);

        private long Value;
        CCGDecodeType(long Value) { this.Value = Value; }
        public static CCGDecodeType getFromLong(long Value)
        {
            CCGDecodeType r = Unknown;
            // The loop keeps the last match instead of returning early. Because the codes are
            // distinct, at most one constant matches. A code such as 0x0005 leaves r at Unknown,
            // the same result 0xFFFF gives.
            for(CCGDecodeType t : CCGDecodeType.values())
                if(t.Value == Value)
                    r = t;
            return r;
        }
        public long getValue(){
            return this.Value;
        }
    }
}
