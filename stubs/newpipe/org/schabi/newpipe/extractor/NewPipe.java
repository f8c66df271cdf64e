/*
 * Small stand-in for the NewPipe Extractor library: only the API used by Sonora's
 * CatalogoYouTube and NewPipeDownloader. Requests go through the Downloader given to
 * NewPipe.init and reach the catalogue stand-in server in stubs/, which answers in JSON.
 */
package org.schabi.newpipe.extractor;

import java.util.Objects;

import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.localization.ContentCountry;
import org.schabi.newpipe.extractor.localization.Localization;

/**
 * Global setup: the Downloader every request goes through, plus the preferred locale (sent as
 * Accept-Language). The content country is accepted but unused: the catalogue has no regions.
 */
public final class NewPipe {
    private static volatile Downloader downloader;
    private static volatile Localization localization;

    private NewPipe() {
    }

    public static void init(Downloader d, Localization l, ContentCountry c) {
        localization = l;
        downloader = Objects.requireNonNull(d, "downloader");
    }

    /** The registered Downloader, or null before init. */
    public static Downloader getDownloader() {
        return downloader;
    }

    public static Localization getPreferredLocalization() {
        return localization;
    }
}
