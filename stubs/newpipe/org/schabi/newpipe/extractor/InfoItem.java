/*
 * Small stand-in for the NewPipe Extractor library: only the API used by Sonora's
 * CatalogoYouTube and NewPipeDownloader. Requests go through the Downloader given to
 * NewPipe.init and reach the catalogue stand-in server in stubs/, which answers in JSON.
 */
package org.schabi.newpipe.extractor;

import java.util.List;

/** One entry of a list (search results, kiosk). */
public class InfoItem {
    private final String name;
    private final String url;
    private final List<Image> thumbnails;

    public InfoItem(String name, String url, List<Image> thumbnails) {
        this.name = name;
        this.url = url;
        this.thumbnails = thumbnails == null ? List.of() : List.copyOf(thumbnails);
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public List<Image> getThumbnails() {
        return thumbnails;
    }
}
