/*
 * Small stand-in for the NewPipe Extractor library: only the API used by Sonora's
 * CatalogoYouTube and NewPipeDownloader. Requests go through the Downloader given to
 * NewPipe.init and reach the catalogue stand-in server in stubs/, which answers in JSON.
 */
package org.schabi.newpipe.extractor.downloader;

import java.io.IOException;

import org.schabi.newpipe.extractor.exceptions.ReCaptchaException;

/** Performs the HTTP requests of the extractor; the app supplies the implementation. */
public abstract class Downloader {
    public abstract Response execute(Request request) throws IOException, ReCaptchaException;
}
