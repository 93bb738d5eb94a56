/*
 * Loads a template folder's config.json. Each asset entry with a ui object becomes an AssetItem,
 * filed under its group and its index within the group. The duration comes from the main
 * composition, or else from the first one. Type 1 items are then collected by walking groups 1 up
 * to the group count. The constructor throws IllegalArgumentException when config.json is absent
 * and JSONException when required keys are missing.
 */
package app.model;

import android.util.SparseArray;

import app.vision.listeners.ActivityCallback;
import app.net.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateConfig {
    /**
     * All assets that have a ui object, in file order.
     */
    public List<AssetItem> assets;
    public List<AssetItem> typeOneAssets;
    /**
     * Maps group number to its items; an item with a repeated group and index replaces the earlier
     * one.
     */
    public SparseArray<AssetGroup> groups;
    /**
     * Maps group number to the ui image path of the last item in that group whose image decoded.
     */
    public SparseArray<String> groupNames;
    public final int fps;
    /**
     * Starts at 0 and only rises to the largest group number seen.
     */
    public int maxGroup;
    /**
     * Stays 0 when neither the main comp nor the first comp has a duration.
     */
    public int duration;

    public TemplateConfig(String p, ActivityCallback callback) throws IOException, JSONException {
        this.assets = new ArrayList<>();
        this.typeOneAssets = new ArrayList<>();
        this.groups = new SparseArray<>();
        this.groupNames = new SparseArray<>();

        File f = new File(p);
        File c = new File(f, "config.json");
        if (c.exists()) {
            String s = FileUtils.readFileAsString(c);
            JSONObject config = new JSONObject(s);
            this.fps = config.getInt("fps");
            JSONArray src = config.getJSONArray("assets");

            for (int i = 0; i < src.length(); ++i) {
                JSONObject assetJson = src.getJSONObject(i);
                // Entries without ui are skipped entirely.
                if (assetJson.has("ui")) {
                    AssetItem assetItem = new AssetItem(f.getPath(), assetJson, callback);
                    this.assets.add(assetItem);
                    int group = assetItem.element.group;
                    if (this.maxGroup < group) {
                        this.maxGroup = group;
                    }

                    AssetGroup ag = this.groups.get(group);
                    if (ag == null) {
                        ag = new AssetGroup();
                        this.groups.put(group, ag);
                    }

                    ag.elements.put(assetItem.element.index, assetItem);
                    if (assetItem.element.image != null) {
                        this.groupNames.put(group, assetItem.element.path);
                    }
                }
            }

            // p is reused to hold the main comp name; optString gives an empty string when main is
            // missing.
            p = config.optString("main");
            JSONArray comps = config.getJSONArray("comps");

            int index;
            JSONObject comp;
            for (index = 0; index < comps.length(); ++index) {
                comp = comps.getJSONObject(index);
                // Stops at the first comp whose name matches main, even if that comp has no
                // duration.
                if (comp.get("name").equals(p)) {
                    if (comp.has("duration")) {
                        this.duration = comp.optInt("duration");
                    }
                    break;
                }
            }
            // 主 comp 没有时长时才用第一个 comp 的时长
            if(this.duration == 0 && comps.length() > 0) {
                comp = comps.getJSONObject(0);
                if(comp.has("duration")) {
                    this.duration =  comp.optInt("duration");
                }
            }

            // Groups are looked up by the numbers 1 through the group count, so they must be
            // numbered from 1 without gaps. A missing number makes get return null and the next
            // line throw.
            for (index = 1; index <= this.groups.size(); ++index) {
                SparseArray<AssetItem> gg = this.groups.get(index).elements;

                // Positions 0 to size minus 1 are used as keys, so element indexes in each group
                // must run from 0 without gaps.
                for (int j = 0; j < gg.size(); ++j) {
                    if (gg.get(j).type == 1) {
                        this.typeOneAssets.add(gg.get(j));
                    }
                }
            }
        } else {
            throw new IllegalArgumentException("config file not found");
        }

    }
}
