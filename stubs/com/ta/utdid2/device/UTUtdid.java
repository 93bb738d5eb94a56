// Stand-in for Alibaba UTDID's UTUtdid (com.ta.utdid2.device, not served): no device id, so the
// caller's own fallback runs.
package com.ta.utdid2.device;

import android.content.Context;

public class UTUtdid {
    private static final UTUtdid instance = new UTUtdid();

    public static UTUtdid instance(Context context) {
        return instance;
    }

    public String getValue() {
        // Always null in this stub, where UTDID returns a device id.
        return null;
    }
}
