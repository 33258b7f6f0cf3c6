/*
 * Holds one decoder result: the raw decode type and result code, row and column counts and the
 * payload bytes, plus enum forms of type and code. Only the five-argument constructor fills the
 * enum fields. An object built with the empty constructor and filled through the public fields
 * therefore prints its raw result and a null decode type.
 */
package it.custom.chameleon;

import it.custom.chameleon.Types.CCGDecodeType;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class DecoderResultData {

    public long decodeType;
    public CCGDecodeType decodeTypeAsEnum;
    public long result;
    public ChameleonResultCodes.CuResult resultAsEnum;
    public long rows;
    public long cols;
    public byte[] data;

    public DecoderResultData() { }

    /**
     * Derives resultAsEnum and decodeTypeAsEnum once, so later writes to result or decodeType
     * leave them stale. Because CuResult.getFromLong returns Unknown for unmatched codes, a result
     * of 0x51200 prints as 0x51200, but an unmatched result prints Unknown's value instead of the
     * raw number.
     */
    public DecoderResultData(long decodeType, long result, long rows, long cols, byte[] data) {
        this.decodeType = decodeType;
        this.result = result;
        this.rows = rows;
        this.cols = cols;
        this.data = data;

        this.resultAsEnum = ChameleonResultCodes.CuResult.getFromLong(result);
        this.decodeTypeAsEnum = CCGDecodeType.getFromLong(decodeType);
    }

    public long getDecodeType() {
        return this.decodeType;
    }

    public long getResult() {
        return this.result;
    }

    public long getRows() {
        return this.rows;
    }

    public long getCols() {
        return this.cols;
    }

    /**
     * Decodes the whole payload as UTF-8. Malformed byte sequences become replacement characters,
     * and a null data array throws NullPointerException.
     */
    public String getDecodeResult() {
        return new String(this.data, StandardCharsets.UTF_8);
    }

    /**
     * Returns the stored array itself, so any change the caller makes alters this object.
     */
    public byte[] getData() {
        return this.data;
    }

    /**
     * Prints the mapped enum's code rather than the raw result, unless no enum was mapped, and lists
     * every byte of data. Use toStringBrief for large payloads.
     */
    @Override
    public String toString() {
        return (
                "DecoderResultData [decodeType=" +
                        decodeTypeAsEnum +
                        ", result=0x" +
                        Long.toHexString(resultAsEnum != null ? resultAsEnum.getValue() : result) +
                        ", rows=" +
                        rows +
                        ", cols=" +
                        cols +
                        ", data=" +
                        Arrays.toString(data) +
                        "]"
        );
    }

    /**
     * Gives the same text as toString without the data bytes, keeping log lines short for large
     * payloads.
     */
    public String toStringBrief() {
        return (
                "DecoderResultData [decodeType=" +
                        decodeTypeAsEnum +
                        ", result=0x" +
                        Long.toHexString(resultAsEnum != null ? resultAsEnum.getValue() : result) +
                        ", rows=" +
                        rows +
                        ", cols=" +
                        cols +
                        "]"
        );
    }
}
