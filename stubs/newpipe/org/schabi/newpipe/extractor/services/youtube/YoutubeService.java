/*
 * Small stand-in for the NewPipe Extractor library: only the API used by Sonora's
 * CatalogoYouTube and NewPipeDownloader. Requests go through the Downloader given to
 * NewPipe.init and reach the catalogue stand-in server in stubs/, which answers in JSON.
 */
package org.schabi.newpipe.extractor.services.youtube;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.kiosk.KioskList;
import org.schabi.newpipe.extractor.services.youtube.linkHandler.YoutubeStreamLinkHandlerFactory;

/** The YouTube service: trending kiosk, search, and watch-URL handling. */
public class YoutubeService {
    private static final String BASE = "https://www.youtube.com";

    private final KioskList kioskList =
            new KioskList(Map.of("trending_music", BASE + "/feed/trending?bp=music&page=1"));
    private final YoutubeStreamLinkHandlerFactory streamLHFactory =
            new YoutubeStreamLinkHandlerFactory();

    public KioskList getKioskList() {
        return kioskList;
    }

    /** Content filters and sort filter are accepted but not sent: the catalogue ignores them. */
    public ListExtractor<InfoItem> getSearchExtractor(String query, List<String> contentFilters,
            String sortFilter) {
        String q = URLEncoder.encode(query == null ? "" : query, StandardCharsets.UTF_8);
        return new ListExtractor<>(BASE + "/results?search_query=" + q + "&page=1", InfoItem.class);
    }

    public YoutubeStreamLinkHandlerFactory getStreamLHFactory() {
        return streamLHFactory;
    }
}
