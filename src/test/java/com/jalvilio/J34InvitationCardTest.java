/*
 * Checks the invitation card screen. Its card image must load, and sharing must write that image
 * to share_custom.jpg in the app's files directory and pass the path to the share call. The first
 * test gets the card url through the same API, waits until the image is shown and also held in
 * Fresco's main disk cache under that url, and then compares the written file byte for byte with
 * what the url serves. The second test clears the disk cache before tapping share and expects no
 * share call.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvilio.activity.ClassShareCustomActivity;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.user.UserInfoDao;
import com.lizhiweike.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** J34: a listener opens the lecture's invitation card and shares it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J34InvitationCardTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void cardShowsAndIsSharedFromTheImageCache() throws Exception {
        JobSupport.logIn(JobSupport.newPhone());
        // the lecture detail's card button
        ClassShareCustomActivity screen = JobSupport.start(new Intent(context, ClassShareCustomActivity.class)
                .putExtra("data", JobSupport.lectureInfo(101)));

        // the stand-in's card for this user
        String cardUrl = JobSupport.call(ApiUrls.INVITATION_CARD_URL, "lecture_id", 101, "account_id", new UserInfoDao(context).queryUser().getId(),
                "format", "json").getJSONObject("data").getString("card_url");
        GenericDraweeHierarchy card = ((SimpleDraweeView) screen.findViewById(R.id.activity_class_share_custom_img)).getHierarchy();
        // Both conditions are needed, because a shown image alone does not mean the disk cache
        // holds the file that sharing copies.
        waitFor("the card", () -> card.hasImage()
                && Fresco.getImagePipelineFactory().getMainFileCache().hasKey(new SimpleCacheKey(cardUrl)));

        // The title bar's right button is the share action.
        screen.findViewById(R.id.view_title_bar_right).performClick();
        Map<String, Object> shared = OnekeyShare.getLastShared();
        String path = context.getFilesDir() + "/share_custom.jpg";
        assertEquals(path, shared.get("imagePath"));
        assertEquals(context.getString(R.string.app_name), shared.get("site"));
        assertEquals(true, shared.get("silent"));
        // Reads the card url again and compares it with the written file, so the shared file must
        // be the cached image unchanged.
        try (InputStream served = new URL(cardUrl).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(Paths.get(path)));
        }
    }

    @Test
    public void shareBeforeTheCardImageIsCachedDoesNothing() throws Exception {
        JobSupport.logIn(JobSupport.newPhone());
        ClassShareCustomActivity screen = JobSupport.start(new Intent(context, ClassShareCustomActivity.class)
                .putExtra("data", JobSupport.lectureInfo(101)));
        SimpleDraweeView card = (SimpleDraweeView) screen.findViewById(R.id.activity_class_share_custom_img);
        // Waiting for a controller means the view has been given its image before the cache is
        // cleared.
        waitFor("the card's address", () -> card.getController() != null);
        // its image is not in the disk cache (yet, or any more)
        Fresco.getImagePipelineFactory().getMainFileCache().clearAll();

        // Kept so that assertSame can show the tap started no new share.
        Map<String, Object> before = OnekeyShare.getLastShared();
        screen.findViewById(R.id.view_title_bar_right).performClick();
        assertSame(before, OnekeyShare.getLastShared());
    }
}
