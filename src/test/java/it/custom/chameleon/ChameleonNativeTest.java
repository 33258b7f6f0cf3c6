/*
 * Runs Chameleon's native calls under Robolectric, loading the library before each test and
 * calling deInitLibrary after each, so no initialised state or device list carries into the next
 * test. The helper initialises the decoder with DEBUG logging to a file. The tests check that the
 * log is written and that the release comes back as a String. They also check that decoder
 * parameters, whether set or loaded from a file, read back as Long values, and that a search
 * without initLibrary fails without touching the stored list.
 */
package it.custom.chameleon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import it.custom.chameleon.ChameleonResultCodes.CuResult;
import it.custom.chameleon.Types.CommunicationPort;
import it.custom.chameleon.Types.CuLibraryFeature;
import it.custom.chameleon.Types.CuWorkingParameter;
import it.custom.chameleon.Types.LibraryFeaturesOptions;
import it.custom.chameleon.Types.LoggerLevel;
import it.custom.chameleon.Types.WorkingOptions;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The jobs of Chameleon that run in the native library, called as an app calls them. */
@RunWith(RobolectricTestRunner.class)
public class ChameleonNativeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void loadLibrary() {
        Chameleon.loadLibrary();
    }

    @After
    public void deInitLibrary() {
        Chameleon.deInitLibrary();
    }

    private static ReturnData initLibrary(String loggerPath) {
        return Chameleon.initLibrary(new LibraryFeaturesOptions(CuLibraryFeature.DECODER), LoggerLevel.DEBUG,
                loggerPath, new WorkingOptions(CuWorkingParameter.LOG_OUTPUT_FILESYSTEM));
    }

    @Test
    public void initReleaseAndDeInit() throws Exception {
        File logs = folder.newFolder();

        assertEquals(CuResult.OK, initLibrary(logs.getPath()).getErrorResult());
        // The library writes its log under the given directory; a non-empty file shows that file
        // logging took effect.
        assertTrue(new File(logs, "CuChameleonLibMgr.log").length() > 0);

        ReturnData release = Chameleon.getLibraryRelease();
        assertEquals(CuResult.OK, release.getErrorResult());
        assertTrue(release.getData() instanceof String);

        assertEquals(CuResult.OK, Chameleon.deInitLibrary().getErrorResult());
    }

    @Test
    public void decoderParametersAreSetAndLoaded() throws Exception {
        assertEquals(CuResult.OK, initLibrary(folder.getRoot().getPath()).getErrorResult());

        assertEquals(CuResult.OK, Chameleon.decoderGeneralParamSet("Timeout", 1500).getErrorResult());
        assertEquals(1500L, Chameleon.decoderGeneralParamGet("Timeout").getData());

        File parameters = folder.newFile("decoder.txt");
        // Mode is written in hex, so reading it back as 16 shows the loader parses 0x values as
        // well as decimal ones.
        Files.writeString(parameters.toPath(), "Contrast=12\nMode=0x10\n");
        assertEquals(CuResult.OK, Chameleon.decoderGeneralParamLoad(parameters.getPath()).getErrorResult());
        assertEquals(12L, Chameleon.decoderGeneralParamGet("Contrast").getData());
        assertEquals(16L, Chameleon.decoderGeneralParamGet("Mode").getData());
    }

    @Test
    public void networkSearchErrorIsReturnedAndKeepsTheList() {
        Device[] previous = new Device[0];
        // A known array is stored first so that the assertSame below can prove a failed search
        // leaves the previous list in place.
        Chameleon.deviceList_ = previous;

        ReturnData result = Chameleon.getDevicesAvailable(RuntimeEnvironment.getApplication(),
                CommunicationPort.ETHWIFI, 100, 0, null, 8);

        // No initLibrary ran in this test, so the network search answers NotInitialized.
        assertEquals(CuResult.NotInitialized, result.getErrorResult());
        assertSame(previous, Chameleon.deviceList_);
    }
}
