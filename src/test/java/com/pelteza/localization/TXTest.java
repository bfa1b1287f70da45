/*
 * Tests TX, which downloads a language pack of Android string resources and then answers getString
 * from it, falling back to the app's resources for keys the pack lacks. The download helper turns
 * the listener callback into "saved" or "error" and polls until one arrives. After a download,
 * TX.isLanguageUpToDate compares a given checksum with that of the stored pack.
 */
package com.pelteza.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TXTest {

    private StubServer server;
    private CheckMateApp app;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0).start();
        app = CheckMateApp.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The callback may arrive on another thread, so the result goes into an AtomicReference that
     * Wait.until polls until it is set.
     */
    private String download(String language) throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        TX.downloadStrings(app, server.langPackUrl(language), language, new TX.OnXMLSavedListener() {
            @Override
            public void onSaved() {
                result.set("saved");
            }

            @Override
            public void onError() {
                result.set("error");
            }
        });
        Wait.until(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void downloadedPackReplacesTextsAndResourcesFillTheGaps() throws Exception {
        TX.setLanguage(app, "de");
        assertEquals(app.getString(R.string.app_name), TX.getString(R.string.app_name));
        // Before any download the language is set but has no strings, so getString returns the
        // resource text.
        assertFalse(TX.hasStrings(app, "de"));

        // The Java literal holds \' so the XML contains an escaped apostrophe; the assertion below
        // expects TX to unescape it to a plain '.
        byte[] pack = "<resources><string name=\"app_name\">Schachmatt \\'24</string></resources>"
                .getBytes(StandardCharsets.UTF_8);
        server.putLangPack("de", pack);
        assertEquals("saved", download("de"));

        assertEquals("Schachmatt '24", TX.getString(R.string.app_name));
        assertEquals(app.getString(R.string.cancel), TX.getString(R.string.cancel));
        // The stub computes a CRC-32 of the same bytes it served; any other checksum, such as the
        // all-zero one, must report the pack as out of date.
        assertTrue(TX.isLanguageUpToDate(app, StubServer.crc32(pack), "de", null));
        assertFalse(TX.isLanguageUpToDate(app, "00000000", "de", null));
    }


    @Test
    public void failedDownloadReportsAnErrorAndStoresNothing() throws Exception {
        // No pack was put for "xx", so the stub cannot serve it and the listener's onError fires.
        assertEquals("error", download("xx"));
        assertFalse(TX.hasStrings(app, "xx"));
    }
}
