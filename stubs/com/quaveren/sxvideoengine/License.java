// Stands for the SX video engine's licence (a native check of an encrypted key). The stand-in
// never validates a key and makes none: every render ends in SXTemplateRender's LICENSE_ERROR path.
package com.quaveren.sxvideoengine;

public class License {
    public static License mLicense = new License();

    public static void _initLicense(String key) {
    }

    public boolean isValid() {
        return false;
    }

    public boolean checkFeature(int feature) {
        return false;
    }

    public String _getToken(String body) {
        return "";
    }

    public String _getUserBundle() {
        return "";
    }
}
