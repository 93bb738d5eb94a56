package com.ev.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.Constants;
import app.net.AppConstants;
import app.util.AppUtil;
import backend.BackendServer;

/** What the Application sets up: the remote config and licence from initial_config_info. */
@RunWith(RobolectricTestRunner.class)
public class VisionApplicationTest {

    private static String base;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs before the test's Application is created, so the start request from onCreate
        // already goes to this server.
        base = TestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void startFillsConfigFromBackendAndKeepsTheBuiltInLicenceKey() throws Exception {
        // the start request goes out from Application.onCreate; its answer lands in Constants
        assertTrue(TestSupport.waitFor(() -> (base + "media/cover.png").equals(Constants.cacheDir), 5000));
        // The stub's initial_config_info answer gives 1 for each of these fields.
        assertEquals(1, Constants.screenWidth);
        assertEquals(1, Constants.screenHeight);
        assertEquals(1, Constants.density);
        assertEquals(1, Constants.defaultIndex);
        // the backend sends no licence: the built-in key stays, saved at start
        assertEquals(AppConstants.rawValue, AppUtil.getStringPref("license_key"));
        // Only a lower bound, because the saved value is the clock at start.
        assertTrue(AppUtil.getLongPref("license_save_sp_time_key") > 1569318715758L);
    }
}
