package app.pictureselect.album;

/**
 * One image of a device folder.
 */
public class AlbumItem {
    public String path;

    public AlbumItem(String path) {
        this.path = path;
    }
}
