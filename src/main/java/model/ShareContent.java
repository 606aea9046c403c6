package model;

/** What a gift shows on the match screen: the picture or animation at a URL, and its words. */
public class ShareContent {

    private final String shareUrl;
    public final String text;

    public ShareContent(String shareUrl, String text) {
        this.shareUrl = shareUrl;
        this.text = text;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
