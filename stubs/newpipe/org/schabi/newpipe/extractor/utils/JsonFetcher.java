/*
 * Small stand-in for the NewPipe Extractor library: only the API used by Sonora's
 * CatalogoYouTube and NewPipeDownloader. Requests go through the Downloader given to
 * NewPipe.init and reach the catalogue stand-in server in stubs/, which answers in JSON.
 */
package org.schabi.newpipe.extractor.utils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.downloader.Request;
import org.schabi.newpipe.extractor.downloader.Response;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.exceptions.ParsingException;
import org.schabi.newpipe.extractor.localization.Localization;

/** GETs a URL through the registered Downloader and parses the JSON object it answers. */
public final class JsonFetcher {
    private JsonFetcher() {
    }

    public static JSONObject fetch(String url) throws IOException, ExtractionException {
        Downloader downloader = NewPipe.getDownloader();
        if (downloader == null) {
            throw new IllegalStateException("NewPipe.init has not been called");
        }
        Localization l = NewPipe.getPreferredLocalization();
        Map<String, List<String>> headers = l == null ? Map.of()
                : Map.of("Accept-Language", List.of(l.getLocalizationCode()));
        Response response = downloader.execute(new Request("GET", url, headers, null));
        int code = response.responseCode();
        if (code < 200 || code > 299) {
            throw new ExtractionException("HTTP " + code + " for " + url);
        }
        try {
            return new JSONObject(response.responseBody());
        } catch (JSONException e) {
            throw new ParsingException("Invalid JSON from " + url, e);
        }
    }

    /** The string under key, or null if missing or JSON null (org.json's optString gives "null"). */
    public static String string(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key);
    }
}
