/*
 * The three public fields are set by the constructor and never checked, so any of them may be
 * null.
 */
package br.org.galnonix.ici.appcuritiba.model.story;

/**
 * One step of the story player: the media URL, its mime type ("image/..." or "video/...") and the
 * link of the story it belongs to.
 */
public class StoriesData {

    public String mediaUrl;
    public String mimeType;
    public String mediaLink;

    public StoriesData(String mediaUrl, String mimeType, String mediaLink) {
        this.mediaUrl = mediaUrl;
        this.mimeType = mimeType;
        this.mediaLink = mediaLink;
    }
}
