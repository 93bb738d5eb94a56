/*
 * One image identified by its file path; two items with the same path, both null included, are
 * equal and hash alike.
 */
package app.pictureselect.album;

/**
 * One image of a device folder.
 */
public class AlbumItem {
    public String path;

    public AlbumItem(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AlbumItem && java.util.Objects.equals(path, ((AlbumItem) o).path);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(path);
    }
}
