// Stand-in for the ShareSDK Platform class (the real SDK is not served by any registry).
package cn.sharesdk.framework;

/**
 * A share target such as WeChat or QQ. No sharing client can be reached from here, so share()
 * takes the params and answers the listener with onCancel: nothing was shared.
 */
public class Platform {
    /** Share type for a web page (title, text, image and link). */
    public static final int SHARE_WEBPAGE = 4;

    /** Action code passed to the listener for a share. */
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Answers on the calling thread, which is the UI thread for every caller.
     */
    public void share(ShareParams params) {
        if (listener != null) {
            listener.onCancel(this, ACTION_SHARE);
        }
    }

    /**
     * What to share.
     */
    public static class ShareParams {
        private String title;
        private String text;
        private String imageUrl;
        private String url;
        private String titleUrl;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
