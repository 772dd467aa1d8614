// Stand-in for the ShareSDK Platform class (the real SDK is not served by any registry).
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A share target such as WeChat or QQ. No sharing client can be reached from here, so share()
 * keeps each share in SHARES, as delivered, and answers the listener: onComplete when the share
 * carries its title and link, onError when it doesn't.
 */
public class Platform {
    /** Every share handed to a platform, oldest first. */
    public static final List<Shared> SHARES = new ArrayList<Shared>();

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
        String link = isEmpty(params.url) ? params.titleUrl : params.url;
        SHARES.add(new Shared(name, params.title, params.text, link, params.imageUrl));
        if (listener == null) {
            return;
        }
        if (isEmpty(params.title) || isEmpty(link)) {
            listener.onError(this, ACTION_SHARE, new IllegalArgumentException("a share needs its title and link"));
        } else {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** One share as the platform took it. */
    public static class Shared {
        public final String platform, title, text, link, image;

        Shared(String platform, String title, String text, String link, String image) {
            this.platform = platform;
            this.title = title;
            this.text = text;
            this.link = link;
            this.image = image;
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
