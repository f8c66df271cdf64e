/*
 * Small stand-in for the NewPipe Extractor library: only the API used by Sonora's
 * CatalogoYouTube and NewPipeDownloader. Requests go through the Downloader given to
 * NewPipe.init and reach the catalogue stand-in server in stubs/, which answers in JSON.
 */
package org.schabi.newpipe.extractor.stream;

/** An audio stream: content is a URL when isUrl() is true. */
public class AudioStream {
    private final String content;
    private final boolean isUrl;
    private final DeliveryMethod deliveryMethod;
    private final int averageBitrate;

    public AudioStream(String content, boolean isUrl, DeliveryMethod deliveryMethod,
            int averageBitrate) {
        this.content = content;
        this.isUrl = isUrl;
        this.deliveryMethod = deliveryMethod;
        this.averageBitrate = averageBitrate;
    }

    public String getContent() {
        return content;
    }

    public boolean isUrl() {
        return isUrl;
    }

    public DeliveryMethod getDeliveryMethod() {
        return deliveryMethod;
    }

    /** Average bitrate, -1 when unknown. */
    public int getAverageBitrate() {
        return averageBitrate;
    }
}
