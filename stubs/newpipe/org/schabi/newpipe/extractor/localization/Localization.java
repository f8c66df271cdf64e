/*
 * Small stand-in for the NewPipe Extractor library: only the API used by Sonora's
 * CatalogoYouTube and NewPipeDownloader. Requests go through the Downloader given to
 * NewPipe.init and reach the catalogue stand-in server in stubs/, which answers in JSON.
 */
package org.schabi.newpipe.extractor.localization;

/** Preferred language and country, e.g. ("es", "CO"). */
public class Localization {
    private final String languageCode;
    private final String countryCode;

    public Localization(String languageCode, String countryCode) {
        this.languageCode = languageCode;
        this.countryCode = countryCode;
    }

    /** "es-CO", or just "es" without a country; sent as Accept-Language. */
    public String getLocalizationCode() {
        return countryCode == null || countryCode.isEmpty()
                ? languageCode : languageCode + "-" + countryCode;
    }
}
