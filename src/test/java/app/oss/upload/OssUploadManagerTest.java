package app.oss.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.oss.model.UploadConfig;
import com.ev.vision.TestSupport;
import backend.BackendServer;

/** Uploads as the voice comment and the template contribution make them: object stored, server called back. */
@RunWith(RobolectricTestRunner.class)
public class OssUploadManagerTest {
    private String base;

    @Before
    public void setUp() throws Exception {
        base = TestSupport.startBackend();
        OssUploadManager.instance = null;
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** Uploads the file and answers the upload's outcome: the result, or the failure. */
    private Object upload(String localPath) throws Exception {
        CompletableFuture<Object> outcome = new CompletableFuture<>();
        Map<String, String> vars = new HashMap<>();
        vars.put("x:template_id", "101");
        UploadConfig config = new UploadConfig();
        config.endpoint = base + "Sun/Usercenter/template_video_contribute_callback";
        config.objectKeyPrefix = "template_video_contribute/";
        config.headers = vars;
        config.clientConfig = new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                outcome.complete(result);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException client, ServiceException service) {
                outcome.complete(client != null ? client : service);
            }
        };
        OssUploadManager manager = OssUploadManager.getInstance(RuntimeEnvironment.getApplication());
        manager.initUploader(config);
        manager.uploader.upload(new File(localPath).getName(), localPath);
        TestSupport.waitFor(outcome::isDone, 10000);
        return outcome.get(1, TimeUnit.SECONDS);
    }

    @Test
    public void uploadStoresObjectAndServerIsCalledBack() throws Exception {
        File video = File.createTempFile("contrib", ".mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3, 4});
        Object outcome = upload(video.getPath());

        assertTrue(String.valueOf(outcome), outcome instanceof PutObjectResult);
        // the backend's callback answer comes back to the app
        assertNotNull(((PutObjectResult) outcome).getServerCallbackReturnBody());
        try (InputStream in = new URL(base + "template_video_contribute/" + video.getName()).openStream()) {
            assertArrayEquals(new byte[]{1, 2, 3, 4}, in.readAllBytes());
        }
    }

    @Test
    public void missingFileEndsInFailure() throws Exception {
        Object outcome = upload(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.mp4").getPath());
        assertEquals(ClientException.class, outcome.getClass());
    }
}
