package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A template entry of video_template_list, as the home grid and the preview screens read it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MaterialInfoTest {

    @Test
    public void readsTemplateEntryAsServerSendsIt() throws Exception {
        JSONObject entry = new JSONObject("{\"id\":\"7\",\"channel_id\":\"2\",\"title\":\"Birthday\","
                + "\"img_small\":\"http://h/s.png\",\"length_width_ratio\":\"1.78\",\"realtime_preview\":1,"
                + "\"material_package_path\":\"http://h/t7.zip\",\"video_stream_path\":\"http://h/t7.mp4\","
                + "\"photo_list_attribute\":[{\"width\":720,\"height\":1280},{\"width\":640,\"height\":640}],"
                + "\"quotes_list\":[{\"ui_key\":\"q1\",\"font\":\"Roboto\",\"default\":\"Happy day\"}]}");
        MaterialInfo info = MaterialInfo.fromJson(entry);

        assertEquals("7", info.id);
        assertEquals("2", info.channelId);
        assertEquals(1, info.realtimePreview);
        assertEquals("http://h/t7.zip", info.materialPackagePath);
        assertEquals(2, info.photos.size());
        assertEquals(640, info.photos.get(1).width);
        assertEquals(1280, info.photos.get(0).height);
        assertEquals("Happy day", info.quotes.get(0).defaultText);
        // absent fields read as "", so callers can test them with TextUtils.isEmpty
        assertEquals("", info.instruction);
        assertEquals("", info.dynamicImage);
    }

    @Test
    public void equalityIgnoresFieldsEmptyOnThisSide() throws Exception {
        MaterialInfo full = MaterialInfo.fromJson(new JSONObject("{\"id\":\"7\",\"title\":\"A\",\"instruction\":\"x\"}"));
        MaterialInfo cached = MaterialInfo.fromJson(new JSONObject("{\"id\":\"7\"}"));
        assertTrue(cached.equals(full));
        assertFalse(full.equals(cached));
        assertFalse(cached.equals(MaterialInfo.fromJson(new JSONObject("{\"id\":\"8\"}"))));
    }
}
