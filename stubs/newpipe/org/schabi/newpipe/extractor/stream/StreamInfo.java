/*
 * Small stand-in for the NewPipe Extractor library: only the API used by Sonora's
 * CatalogoYouTube and NewPipeDownloader. Requests go through the Downloader given to
 * NewPipe.init and reach the catalogue stand-in server in stubs/, which answers in JSON.
 */
package org.schabi.newpipe.extractor.stream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.exceptions.ParsingException;
import org.schabi.newpipe.extractor.services.youtube.YoutubeService;
import org.schabi.newpipe.extractor.utils.JsonFetcher;

/**
 * Details of one stream: a GET of https://www.youtube.com/watch?v=<id> answering
 * {"audioStreams":[{"url","deliveryMethod","averageBitrate",...}],...}.
 * Streams with an unknown delivery method are left out.
 */
public class StreamInfo {
    private final List<AudioStream> audioStreams;

    private StreamInfo(List<AudioStream> audioStreams) {
        this.audioStreams = List.copyOf(audioStreams);
    }

    /**
     * @throws ParsingException if url has no video id or the answer is malformed;
     *         ExtractionException on HTTP errors (e.g. 404 for an unknown id)
     */
    public static StreamInfo getInfo(YoutubeService service, String url)
            throws IOException, ExtractionException {
        String id = service.getStreamLHFactory().getId(url);
        String watchUrl = "https://www.youtube.com/watch?v=" + id;
        JSONObject json = JsonFetcher.fetch(watchUrl);
        try {
            List<AudioStream> streams = new ArrayList<>();
            JSONArray array = json.optJSONArray("audioStreams");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject s = array.getJSONObject(i);
                String content = JsonFetcher.string(s, "url");
                DeliveryMethod method;
                try {
                    method = DeliveryMethod.valueOf(s.optString("deliveryMethod", ""));
                } catch (IllegalArgumentException e) {
                    continue;
                }
                if (content != null) {
                    streams.add(new AudioStream(content, true, method,
                            s.optInt("averageBitrate", -1)));
                }
            }
            return new StreamInfo(streams);
        } catch (JSONException e) {
            throw new ParsingException("Malformed stream info from " + watchUrl, e);
        }
    }

    public List<AudioStream> getAudioStreams() {
        return audioStreams;
    }
}
