package app.pictureselect.album;

import java.util.ArrayList;
import java.util.List;

/**
 * A device folder of images: its name, its images (newest first) and whether it is the one shown.
 */
public class Album {
    public String name;
    public int count;
    public boolean selected;
    public List<AlbumItem> items = new ArrayList<>();

    public Album(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        // Returns the newest image, because the loader adds items by date descending. Returns null
        // for an empty album.
        return items.isEmpty() ? null : items.get(0).path;
    }

    public boolean isSelected() {
        return selected;
    }

    public List<AlbumItem> getItems() {
        return items;
    }

    /**
     * Keeps the count in step with the images added by the loader.
     */
    public void update() {
        // count is refreshed only here. Adding to items directly leaves it stale until this runs.
        count = items.size();
    }

    public void loadItems() {
        update();
    }
}
