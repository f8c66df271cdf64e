/*
 * Small stand-in for the NewPipe Extractor library: only the API used by Sonora's
 * CatalogoYouTube and NewPipeDownloader. Requests go through the Downloader given to
 * NewPipe.init and reach the catalogue stand-in server in stubs/, which answers in JSON.
 */
package org.schabi.newpipe.extractor.exceptions;

/** The source asked for a captcha / rate-limited the client (the app throws it on HTTP 429). */
public class ReCaptchaException extends ExtractionException {
    private static final long serialVersionUID = 1L;

    public ReCaptchaException(String message, String url) {
        super(message + " (" + url + ")");
    }
}
