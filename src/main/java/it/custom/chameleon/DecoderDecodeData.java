/*
 * Carries a single decode type as a raw long, set through the constructor or the public field,
 * with a getter and a toString for logging.
 */
package it.custom.chameleon;

import androidx.annotation.NonNull;

public class DecoderDecodeData {

    public long decodeType;

    public DecoderDecodeData() {}

    public DecoderDecodeData(long decodeType) {
        this.decodeType = decodeType;
    }

    public long getDecodeType() {
        return this.decodeType;
    }

    @Override
    public @NonNull
    String toString() {
        return "DecoderDecodeData [decodeType=" + decodeType + "]";
    }
}
