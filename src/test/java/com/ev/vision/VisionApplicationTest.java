package com.ev.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.danikula.videocache.HttpProxyCacheServer;
import com.quaveren.sxvideoengine.License;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.Constants;
import app.net.AppConstants;
import app.net.VideoCacheUtils;
import app.util.AppUtil;
import backend.BackendServer;

/** What the Application sets up: the remote config and licence from initial_config_info, the video cache. */
@RunWith(RobolectricTestRunner.class)
public class VisionApplicationTest {

    private static String base;

    @BeforeClass
    public static void startBackend() throws Exception {
        base = TestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void startFillsConfigFromBackendAndLicenceStaysInvalid() throws Exception {
        // the start request goes out from Application.onCreate; its answer lands in Constants
        assertTrue(TestSupport.waitFor(() -> (base + "media/cover.png").equals(Constants.cacheDir), 5000));
        assertEquals(1, Constants.screenWidth);
        assertEquals(1, Constants.screenHeight);
        assertEquals(1, Constants.density);
        assertEquals(1, Constants.defaultIndex);
        // the backend sends no licence: the built-in key stays, saved at start, and it never validates
        assertEquals(AppConstants.rawValue, AppUtil.getStringPref("license_key"));
        assertTrue(AppUtil.getLongPref("license_save_sp_time_key") > 1569318715758L);
        assertFalse(License.mLicense.isValid());
    }

    @Test
    public void videoCacheProxyCachesIntoItsDirectory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpProxyCacheServer loader = VisionApplication.getImageLoader(app);
        assertNotNull(loader);
        assertSame(loader, VisionApplication.getImageLoader(app));
        assertTrue(VideoCacheUtils.getCacheDir(app).isDirectory());

        String url = base + "media/feed.mp4";
        try (InputStream in = new URL(loader.getProxyUrl(url)).openStream()) {
            while (in.read(new byte[8192]) >= 0) {
            }
        }
        assertTrue(TestSupport.waitFor(() -> loader.isCached(url), 5000));
        File cached = new File(VideoCacheUtils.getCachedPath(url));
        assertEquals(VideoCacheUtils.getCacheDir(app), cached.getParentFile());
        assertTrue(cached.length() > 0);
    }
}
