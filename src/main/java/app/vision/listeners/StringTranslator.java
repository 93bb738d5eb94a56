/*
 * File-name generator for the video cache that maps each URI to a cache file name through
 * VideoCacheUtils.toCacheFileName; the application passed in is not kept.
 */
package app.vision.listeners;

import com.danikula.videocache.file.FileNameGenerator;

import app.net.VideoCacheUtils;

import com.ev.vision.VisionApplication;

public class StringTranslator implements FileNameGenerator {

	public StringTranslator(VisionApplication application) {   }

	@Override
	public String generate(String uri) {
		return VideoCacheUtils.toCacheFileName(uri);
	}
}
