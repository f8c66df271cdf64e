/*
 * Small stand-in for the NewPipe Extractor library: only the API used by Sonora's
 * CatalogoYouTube and NewPipeDownloader. Requests go through the Downloader given to
 * NewPipe.init and reach the catalogue stand-in server in stubs/, which answers in JSON.
 */
package org.schabi.newpipe.extractor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.exceptions.ParsingException;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;
import org.schabi.newpipe.extractor.stream.StreamType;
import org.schabi.newpipe.extractor.utils.JsonFetcher;

/**
 * A paged list (search results or a kiosk). Each page is a GET of its URL answering
 * {"items":[...],"nextPage":"<url>"|null}; every item is read as a StreamInfoItem and handed
 * out as T, the item type of the list (InfoItem or StreamInfoItem).
 */
public class ListExtractor<T extends InfoItem> {
    private final String url;
    private final Class<T> itemType;
    private InfoItemsPage<T> initialPage;

    public ListExtractor(String url, Class<T> itemType) {
        this.url = Objects.requireNonNull(url, "url");
        this.itemType = Objects.requireNonNull(itemType, "itemType");
    }

    /** Downloads the first page; must run before getInitialPage. */
    public void fetchPage() throws IOException, ExtractionException {
        initialPage = getPage(new Page(url));
    }

    public InfoItemsPage<T> getInitialPage() {
        if (initialPage == null) {
            throw new IllegalStateException("fetchPage() has not been called");
        }
        return initialPage;
    }

    public InfoItemsPage<T> getPage(Page page) throws IOException, ExtractionException {
        if (page == null || page.getUrl() == null || page.getUrl().isEmpty()) {
            throw new IllegalArgumentException("page has no url");
        }
        JSONObject json = JsonFetcher.fetch(page.getUrl());
        try {
            JSONArray array = json.optJSONArray("items");
            List<T> items = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                items.add(itemType.cast(streamItem(array.getJSONObject(i))));
            }
            String next = JsonFetcher.string(json, "nextPage");
            return new InfoItemsPage<>(items, next == null || next.isEmpty() ? null : new Page(next));
        } catch (JSONException | ClassCastException e) {
            throw new ParsingException("Malformed list page from " + page.getUrl(), e);
        }
    }

    private static StreamInfoItem streamItem(JSONObject o) throws JSONException {
        List<Image> thumbnails = new ArrayList<>();
        JSONArray array = o.optJSONArray("thumbnails");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject t = array.getJSONObject(i);
            String thumbUrl = JsonFetcher.string(t, "url");
            if (thumbUrl != null) {
                thumbnails.add(new Image(thumbUrl, t.optInt("width", -1), t.optInt("height", -1)));
            }
        }
        StreamType type;
        try {
            type = StreamType.valueOf(o.optString("streamType", "NONE"));
        } catch (IllegalArgumentException e) {
            type = StreamType.NONE;
        }
        return new StreamInfoItem(JsonFetcher.string(o, "name"), JsonFetcher.string(o, "url"),
                thumbnails, JsonFetcher.string(o, "uploaderName"), o.optLong("duration", -1), type);
    }

    /** One downloaded page: its items and the page after it, if any. */
    public static class InfoItemsPage<T extends InfoItem> {
        private final List<T> items;
        private final Page nextPage;

        public InfoItemsPage(List<T> items, Page nextPage) {
            this.items = List.copyOf(items);
            this.nextPage = nextPage;
        }

        public List<T> getItems() {
            return items;
        }

        public boolean hasNextPage() {
            return nextPage != null;
        }

        /** The next page, or null when there is none. */
        public Page getNextPage() {
            return nextPage;
        }
    }
}
