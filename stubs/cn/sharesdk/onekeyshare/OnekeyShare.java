/*
 * Stand-in for the ShareSDK one-key share panel: collects what the app wants to share and, on
 * show, shares it nowhere (no share platforms are present). What the last show was given is kept
 * in getLastShared() so a run can read it.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class OnekeyShare {

    private static Map<String, Object> lastShared;

    private final HashMap<String, Object> params = new HashMap<>();

    public void disableSSOWhenAuthorize() {
        params.put("disableSSOWhenAuthorize", true);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setSilent(boolean silent) {
        params.put("silent", silent);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setImagePath(String imagePath) {
        params.put("imagePath", imagePath);
    }

    public void setMusicUrl(String musicUrl) {
        params.put("musicUrl", musicUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void show(Context context) {
        synchronized (OnekeyShare.class) {
            lastShared = Collections.unmodifiableMap(new HashMap<>(params));
        }
    }

    /**
     * What the last show() was given, or null: keys are the setter names without "set" ("title",
     * "url", "imagePath", ...), and "disableSSOWhenAuthorize".
     */
    public static synchronized Map<String, Object> getLastShared() {
        return lastShared;
    }
}
