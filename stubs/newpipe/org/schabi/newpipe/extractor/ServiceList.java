/*
 * Small stand-in for the NewPipe Extractor library: only the API used by Sonora's
 * CatalogoYouTube and NewPipeDownloader. Requests go through the Downloader given to
 * NewPipe.init and reach the catalogue stand-in server in stubs/, which answers in JSON.
 */
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.services.youtube.YoutubeService;

public final class ServiceList {
    public static final YoutubeService YouTube = new YoutubeService();

    private ServiceList() {
    }
}
