/*
 * Small stand-in for the NewPipe Extractor library: only the API used by Sonora's
 * CatalogoYouTube and NewPipeDownloader. Requests go through the Downloader given to
 * NewPipe.init and reach the catalogue stand-in server in stubs/, which answers in JSON.
 */
package org.schabi.newpipe.extractor.services.youtube.linkHandler;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

import org.schabi.newpipe.extractor.exceptions.ParsingException;

/**
 * Reads the 11-character video id out of https://www.youtube.com/watch?v=<id> (any youtube.com
 * host) or https://youtu.be/<id>.
 */
public class YoutubeStreamLinkHandlerFactory {
    private static final Pattern ID = Pattern.compile("[A-Za-z0-9_-]{11}");

    public String getId(String url) throws ParsingException {
        if (url == null) {
            throw new ParsingException("url is null");
        }
        URI uri;
        try {
            uri = new URI(url.trim());
        } catch (URISyntaxException e) {
            throw new ParsingException("Invalid url: " + url, e);
        }
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        String id = null;
        if (host.equals("youtu.be") || host.equals("www.youtu.be")) {
            id = path.startsWith("/") ? path.substring(1) : path;
        } else if ((host.equals("youtube.com") || host.endsWith(".youtube.com"))
                && path.equals("/watch") && uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                if (pair.startsWith("v=")) {
                    id = pair.substring(2);
                    break;
                }
            }
        }
        if (id == null || !ID.matcher(id).matches()) {
            throw new ParsingException("No video id in url: " + url);
        }
        return id;
    }
}
