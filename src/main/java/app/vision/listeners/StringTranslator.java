package app.vision.listeners;

import c.d.a.a.c_2;

import app.net.VideoCacheUtils;

import com.ev.vision.VisionApplication;

/**
 * Maps a media URI to its cache file name for the video cache.
 */
public class StringTranslator implements c_2 {

	public StringTranslator(VisionApplication application) {   }

	@Override
	public String a(String uri) {
		return VideoCacheUtils.toCacheFileName(uri);
	}
}
