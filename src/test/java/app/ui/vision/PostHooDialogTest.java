package app.ui.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.channel.adapter.PreviewLaunchListener;
import app.channel.tab.ChannelTabFragment;
import app.channel.tab.HomeFragment;
import backend.BackendServer;
import com.ev.hoo.R;
import com.ev.vision.MainActivity;
import com.ev.vision.TestSupport;
import com.ev.vision.VisionApplication;
import com.ev.vision.activity.VideoConfirmActivity;
import com.ev.vision.activity.VideoPreviewActivity;
import com.ev.vision.user.LoginActivity;

/** "Post to Hoo" on the confirm screen: the video goes to the object store, whose callback the backend keeps. */
@RunWith(RobolectricTestRunner.class)
public class PostHooDialogTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        LoginActivity.currentUser = null;
        VideoConfirmActivity.waitingForRender = false;
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        LoginActivity.currentUser = null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void postedVideoIsUploadedAndTheCallbackKept() throws Exception {
        MainActivity main = ConfirmDialogTest.signedIn();
        main.viewPager.setCurrentItem(MainActivity.HOME_TAB);
        HomeFragment home = (HomeFragment) main.pagerAdapter.getItem(MainActivity.HOME_TAB);
        View[] birthday = new View[1];
        TestSupport.waitFor(() -> {
            ViewGroup list = home.pagerAdapter.getCount() == 0 ? null : ((ChannelTabFragment) home.pagerAdapter.getItem(0)).recyclerView;
            if (list == null) {
                return false;
            }
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                View root = list.getChildAt(i).findViewById(R.id.item_rooter);
                if (root != null && shadowOf(root).getOnClickListener() instanceof PreviewLaunchListener) {
                    birthday[0] = root;
                }
            }
            return birthday[0] != null;
        }, 10000);
        birthday[0].performClick();
        VideoPreviewActivity preview = TestSupport.followStarted(main, VideoPreviewActivity.class);
        preview.findViewById(R.id.video_preview_share).performClick();
        VideoConfirmActivity confirm = TestSupport.followStarted(preview, VideoConfirmActivity.class);

        // the player reads the sample video through the cache proxy
        String stream = confirm.getIntent().getStringExtra("video_steam_path");
        try (InputStream in = new URL(VisionApplication.getImageLoader(confirm).getProxyUrl(stream)).openStream()) {
            in.readAllBytes();
        }
        assertTrue(TestSupport.waitFor(() -> VideoConfirmActivity.getVideoPath(confirm) != null
                && !VideoConfirmActivity.getVideoPath(confirm).isEmpty(), 5000));

        confirm.findViewById(R.id.post_to_hoo).performClick();
        PostHooDialog post = (PostHooDialog) ShadowDialog.getLatestDialog();
        post.okButton.performClick();
        assertFalse(post.isShowing());
        TemplateLoadingDialog loading = (TemplateLoadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.waitFor(() -> !loading.isShowing(), 10000));
        assertEquals("We have received your application", ShadowToast.getTextOfLatestToast());

        java.lang.reflect.Field field = BackendServer.class.getDeclaredField("contributions");
        field.setAccessible(true);
        List<Map<String, Object>> kept = (List<Map<String, Object>>) field.get(null);
        assertEquals(1, kept.size());
        assertEquals(LoginActivity.currentUser.userId, kept.get(0).get("x:user_id"));
        assertEquals("102", kept.get(0).get("x:template_id"));
        assertNotNull(kept.get(0).get("object"));
        assertTrue(String.valueOf(kept.get(0).get("object")).startsWith("template_video_contribute/"));
    }
}

