/*
 * Small stand-in for the NewPipe Extractor library: only the API used by Sonora's
 * CatalogoYouTube and NewPipeDownloader. Requests go through the Downloader given to
 * NewPipe.init and reach the catalogue stand-in server in stubs/, which answers in JSON.
 */
package org.schabi.newpipe.extractor.downloader;

import java.util.List;
import java.util.Map;

/**
 * An HTTP response as returned by a Downloader. The constructor takes what the app supplies
 * (code, message, headers, body, URL after redirects); the extractor only reads the code and body.
 */
public class Response {
    private final int responseCode;
    private final String responseBody;

    public Response(int responseCode, String responseMessage,
            Map<String, List<String>> responseHeaders, String responseBody, String latestUrl) {
        this.responseCode = responseCode;
        this.responseBody = responseBody == null ? "" : responseBody;
    }

    public int responseCode() {
        return responseCode;
    }

    public String responseBody() {
        return responseBody;
    }
}
