/*
 * Small stand-in for the NewPipe Extractor library: only the API used by Sonora's
 * CatalogoYouTube and NewPipeDownloader. Requests go through the Downloader given to
 * NewPipe.init and reach the catalogue stand-in server in stubs/, which answers in JSON.
 */
package org.schabi.newpipe.extractor.kiosk;

import java.util.Map;

import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

/** The kiosks (curated lists) of a service, by id. */
public class KioskList {
    private final Map<String, String> urlsById;

    public KioskList(Map<String, String> urlsById) {
        this.urlsById = Map.copyOf(urlsById);
    }

    /**
     * @param page where to start, or null for the kiosk's first page
     * @throws ExtractionException for an unknown kiosk id
     */
    public ListExtractor<StreamInfoItem> getExtractorById(String kioskId, Page page)
            throws ExtractionException {
        String url = kioskId == null ? null : urlsById.get(kioskId);
        if (url == null) {
            throw new ExtractionException("No kiosk with id " + kioskId);
        }
        if (page != null && page.getUrl() != null) {
            url = page.getUrl();
        }
        return new ListExtractor<>(url, StreamInfoItem.class);
    }
}
