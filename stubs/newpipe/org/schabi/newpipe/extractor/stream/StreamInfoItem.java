/*
 * Small stand-in for the NewPipe Extractor library: only the API used by Sonora's
 * CatalogoYouTube and NewPipeDownloader. Requests go through the Downloader given to
 * NewPipe.init and reach the catalogue stand-in server in stubs/, which answers in JSON.
 */
package org.schabi.newpipe.extractor.stream;

import java.util.List;

import org.schabi.newpipe.extractor.Image;
import org.schabi.newpipe.extractor.InfoItem;

/** A playable list entry. duration is in seconds, -1 when unknown. */
public class StreamInfoItem extends InfoItem {
    private final String uploaderName;
    private final long duration;
    private final StreamType streamType;

    public StreamInfoItem(String name, String url, List<Image> thumbnails, String uploaderName,
            long duration, StreamType streamType) {
        super(name, url, thumbnails);
        this.uploaderName = uploaderName;
        this.duration = duration;
        this.streamType = streamType == null ? StreamType.NONE : streamType;
    }

    public String getUploaderName() {
        return uploaderName;
    }

    public long getDuration() {
        return duration;
    }

    public StreamType getStreamType() {
        return streamType;
    }
}
