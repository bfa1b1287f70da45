/*
 * Holds the app's active language pack in memory and serves texts by string resource id. When a
 * text is not in the pack, it comes from the app's resources. Packs are downloaded in the
 * background, checked by parsing, and written to the app's files as strings_<language>.xml. Each
 * pack's CRC32 is stored in the "preferences" shared preferences so it can later be compared with
 * the server's value. All state is static: one map and the name of the language it came from.
 * setLanguage or ensureLoaded has to run before getString returns pack texts.
 */
package com.pelteza.localization;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Xml;

import com.pelteza.app.CheckMateApp;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Texts of the app. A language pack is an XML file of {@code <string name="KEY">text</string>}
 * entries keyed by the names of the app's string resources; it is downloaded from the server and
 * kept in the app's files, one per language. A text missing from the pack (or with no pack at all)
 * comes from the app's own string resources.
 */
public class TX {

    public interface OnXMLSavedListener {
        void onSaved();

        void onError();
    }

    /**
     * Prefix of the preference keys that hold each language's CRC; for example, language "de" uses
     * key "tx_crc_de".
     */
    private static final String CRC_KEY = "tx_crc_";

    /**
     * Texts of the active pack, keyed by resource entry name. The map is swapped as a whole, never
     * edited.
     */
    private static Map<String, String> strings = new HashMap<>();
    /**
     * Language whose file filled the map; null forces the next ensureLoaded to read the file.
     */
    private static String loadedLanguage;

    /**
     * The key is the resource's entry name; for example, R.string.updating looks up "updating" in
     * the pack, and the app resource is used when the pack has no such key.
     */
    public static String getString(int resId) {
        Context context = CheckMateApp.getInstance();
        String text = strings.get(context.getResources().getResourceEntryName(resId));
        return text != null ? text : context.getString(resId);
    }

    /**
     * The pack is loaded before setContentView, so it is in memory before the layout is inflated.
     */
    public static void setActivityLayout(Activity activity, int layoutId, String language) {
        ensureLoaded(activity, language);
        activity.setContentView(layoutId);
    }

    public static boolean hasStrings(Context context, String language) {
        return packFile(context, language).exists();
    }

    /**
     * True only if the file exists and the stored CRC string equals the given one exactly. The
     * comparison is case-sensitive, and a null CRC gives false.
     */
    public static boolean isLanguageUpToDate(Context context, String crc32, String language, Object unused) {
        return hasStrings(context, language) && crc32 != null
                && crc32.equals(prefs(context).getString(CRC_KEY + language, null));
    }

    /**
     * Clearing loadedLanguage makes ensureLoaded reread the file even for the language already
     * active, so a freshly written pack takes effect.
     */
    public static void setLanguage(Context context, String language) {
        loadedLanguage = null;
        ensureLoaded(context, language);
    }

    public static void ensureLoaded(Context context, String language) {
        // A null language, or the one already loaded, leaves the current map as it is.
        if (language == null || language.equals(loadedLanguage)) {
            return;
        }
        // A missing or unreadable file leaves the pack empty. The language is still marked as
        // loaded, and every text then comes from resources.
        Map<String, String> pack = new HashMap<>();
        File file = packFile(context, language);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                pack = parse(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        strings = pack;
        loadedLanguage = language;
    }

    public static void downloadStrings(final Context context, final String url, final String language,
                                       final OnXMLSavedListener listener) {
        // Fetch, parse and write run off the main thread; the result is delivered in onPostExecute
        // on the main thread.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    byte[] data = fetch(url);
                    // The downloaded bytes are parsed before anything is written. A body that is
                    // not valid XML throws here, which leaves the old file and its CRC untouched.
                    parse(new ByteArrayInputStream(data));
                    try (FileOutputStream out = new FileOutputStream(packFile(context, language))) {
                        out.write(data);
                    }
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    // The CRC is stored as eight lowercase hex digits; for example, a value of
                    // 0x1a2b is saved as "00001a2b". commit writes synchronously, which is allowed
                    // on this background thread.
                    prefs(context).edit().putString(CRC_KEY + language, String.format("%08x", crc.getValue())).commit();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                if (saved) {
                    // The in-memory texts are reloaded only when the downloaded language is the
                    // one in use; other languages wait for setLanguage.
                    if (language.equals(loadedLanguage)) {
                        setLanguage(context, language);
                    }
                    listener.onSaved();
                } else {
                    listener.onError();
                }
            }
        }.execute();
    }

    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads 8 KB at a time until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Every string element adds its name and unescaped text. When a name appears twice, the later
     * entry wins.
     */
    private static Map<String, String> parse(InputStream in) throws Exception {
        Map<String, String> pack = new HashMap<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
                String name = parser.getAttributeValue(null, "name");
                pack.put(name, unescape(parser.nextText()));
            }
        }
        return pack;
    }

    /** Resolves the backslash escapes of string resources: \n, \t, and any escaped character. */
    private static String unescape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                c = text.charAt(++i);
                c = c == 'n' ? '\n' : c == 't' ? '\t' : c;
            }
            out.append(c);
        }
        return out.toString();
    }

    /**
     * One file per language in the app's private files directory; for example, "de" is stored in
     * strings_de.xml.
     */
    private static File packFile(Context context, String language) {
        return new File(context.getFilesDir(), "strings_" + language + ".xml");
    }

    private static android.content.SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }
}
