/*
 * Checks the plain Java parts: the mapping of result, decode-type and crop-precision codes, the
 * hardware status flag test, card template building, decoder result text, and the log path check
 * of initLibrary. None of it loads the native library or needs Android, so it runs as an ordinary
 * JUnit test.
 */
package it.custom.chameleon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import it.custom.chameleon.CardTemplate.CardTemplateType;
import it.custom.chameleon.ChameleonResultCodes.CuResult;
import it.custom.chameleon.ChameleonResultCodes.CuResultTypes;
import it.custom.chameleon.Types.CCGDecodeType;
import it.custom.chameleon.Types.CropPrecision;
import it.custom.chameleon.Types.CuWorkingParameter;
import it.custom.chameleon.Types.LibraryFeaturesOptions;
import it.custom.chameleon.Types.LoggerLevel;
import it.custom.chameleon.Types.WorkingOptions;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/** The jobs that need neither Android nor the native library. */
public class ChameleonDataTest {

    @Test
    public void resultCodesMapByExactValue() {
        assertEquals(CuResult.DeviceNotConnected, CuResult.getFromLong(0x00050100));
        // Mapping is by exact value, so a code that sits in the Device group but matches no listed
        // result falls back to Unknown rather than to a near neighbour.
        assertEquals(CuResult.Unknown, CuResult.getFromLong(0x00050999));
        assertEquals(CuResultTypes.Device, CuResultTypes.getFromLong(0x00050000));
        // Result types also match whole values, so a full result code such as 0x00050100 is not
        // reduced to its group and gives Unknown.
        assertEquals(CuResultTypes.Unknown, CuResultTypes.getFromLong(0x00050100));
    }

    @Test
    public void hardwareStatusIsOkayOnlyWithoutFlags() {
        assertTrue(new CCHDeviceHwStatus(0, 0, 0).statusOkay());
        // A nonzero second argument alone is enough to make the status not okay.
        assertFalse(new CCHDeviceHwStatus(0, 1, 0).statusOkay());
    }

    @Test
    public void cardTemplateChainsAndKeepsOrder() {
        CardTemplate template = new CardTemplate(CardTemplateType.CARD_MARKER)
                .setCardTemplateBuffer("template")
                .addCardModelBuffer("first")
                .addCardModelBuffer("second");

        assertEquals(CardTemplateType.CARD_MARKER, template.getCardType());
        assertEquals("template", template.getCardTemplateBuffer());
        assertEquals(Arrays.asList("first", "second"), template.getCardModelBufferList());
    }

    @Test
    public void decoderResultMapsCodesAndDecodesUtf8() {
        DecoderResultData result = new DecoderResultData(0x0002, 0x00080300, 1, 5,
                "h\u00e9llo".getBytes(StandardCharsets.UTF_8));

        assertEquals(CuResult.DecodeNotFound, result.resultAsEnum);
        assertEquals(CCGDecodeType.Barcode2D, result.decodeTypeAsEnum);
        assertEquals("h\u00e9llo", result.getDecodeResult());
        // The brief form prints the result code in hex without leading zeros and leaves out the
        // data, while the full form ends with data.
        assertEquals("DecoderResultData [decodeType=Barcode2D, result=0x80300, rows=1, cols=5]",
                result.toStringBrief());
        assertEquals("DecoderResultData [decodeType=null, result=0x0, rows=0, cols=0, data=null]",
                new DecoderResultData().toString());
    }

    @Test
    public void cropParametersMapPrecisionCodes() throws Exception {
        assertEquals(CropPrecision.HIGH, new CropParameters(10, 2).getCropPrecision());
        // 99 matches no CropPrecision code, so construction throws instead of keeping an unknown
        // precision.
        assertThrows(Exception.class, () -> new CropParameters(10, 99));
    }

    @Test
    public void fileLoggingWithEmptyPathAnswersLogPath() {
        // File logging with an empty path is refused with LogPath before any native call, which is
        // why this test can run without loadLibrary.
        ReturnData result = Chameleon.initLibrary(new LibraryFeaturesOptions(), LoggerLevel.NONE, "",
                new WorkingOptions(CuWorkingParameter.LOG_OUTPUT_FILESYSTEM));

        assertEquals(CuResult.LogPath, result.getErrorResult());
    }
}
