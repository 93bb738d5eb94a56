/*
 * Represents one photo by file path, size, name and selection flag. It offers a file Uri view of
 * the path, field-by-field equality and copying.
 */
package app.model;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

public class PhotoItem implements Serializable {

    public String path;
    public int width;
    public int height;
    public boolean selected;
    public String name;

    /**
     * Builds a new file Uri from path on each call, or returns null when path is null or empty.
     */
    public Uri getUri() {
        if (!TextUtils.isEmpty(path)) {
            File temFile = new File(path);
            return Uri.fromFile(temFile);
        }
        return null;
    }

    /**
     * Keeps only the Uri's path component; a null Uri clears path.
     */
    public void setUri(Uri uri) {
        if (null != uri) {
            path = uri.getPath();
        } else {
            path = null;
        }
    }

    /**
     * Every check runs even after a mismatch; width, height and selected must match exactly.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEuals = false;
        if (obj instanceof PhotoItem) {
            isEuals = true;
            PhotoItem a = (PhotoItem) obj;
            if (height != a.height || width != a.width) {
                isEuals = false;
            }
            // name is checked from both sides: null on one side and non-null on the other is a
            // mismatch, and two nulls match. path is checked the same way below.
            if (null != name && !name.equals(a.name)) {
                isEuals = false;
            } else if (null != a.name) {
                if (!a.name.equals(name)) {
                    isEuals = false;
                }
            }

            if ((null != getUri() && !getUri().equals(a.getUri()))
                    || (null != a.getUri() && !a.getUri().equals(getUri()))) {
                isEuals = false;
            }

            if (null != path && !path.equals(a.path)) {
                isEuals = false;
            } else if (null != a.path) {
                if (!a.path.equals(path)) {
                    isEuals = false;
                }
            }

            if (selected != a.selected) {
                isEuals = false;
            }

        }

        return isEuals;
    }

    /**
     * Copies field by field into a new item; item must not be null. path is set twice, and the
     * direct assignment after setUri leaves it exactly equal to the source's path.
     */
    public static PhotoItem copy(PhotoItem item) {
        PhotoItem copy = new PhotoItem();
        copy.height = item.height;
        copy.width = item.width;
        copy.name = item.name;
        copy.setUri(item.getUri());
        copy.path = item.path;
        copy.selected = item.selected;
        return copy;
    }
}
