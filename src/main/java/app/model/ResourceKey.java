/*
 * Key made of locale, name and variant, compared by name and variant only.
 */
package app.model;

import android.text.TextUtils;

public class ResourceKey {
    public String locale;
    public String name;
    public String variant;

    public ResourceKey() {
    }

    public boolean equals(Object obj) {
        boolean isEquals = false;
        if (null != obj && obj instanceof ResourceKey) {
            ResourceKey a = (ResourceKey) obj;
            // A non-empty name here must match. After that, an empty variant here matches any
            // variant; otherwise the variants must be equal.
            if (!TextUtils.isEmpty(this.name) && !this.name.equals(a.name)) {
                return false;
            }

            if (TextUtils.isEmpty(variant) || variant.equals(a.variant)) {
                return true;
            }
        }
        return isEquals;
    }
}
