/*
 * Holds one group's asset items, keyed by each element's index within the group.
 */
package app.model;

import android.util.SparseArray;

public class AssetGroup {
    public SparseArray<AssetItem> elements = new SparseArray<>();
}
