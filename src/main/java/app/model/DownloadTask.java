/*
 * Serializable record of one download's status, timing, size, URL, local path, checksum and name.
 */
package app.model;

import java.io.Serializable;

public class DownloadTask implements Serializable {
    public int status;
    public long startTime;
    public long endTime;
    public long size;
    public String url;
    public String localPath;
    public String md5;
    public String name;

    public DownloadTask() {
    }

    /**
     * template is stored as localPath and categoryid as url, together with size and status.
     */
    public DownloadTask(int id, String template, String desc, int status, String bgm, String categoryid, String type, String materialPath, long size, long cacheTime) {
        this.localPath = template;
        this.url = categoryid;
        this.size = size;
        this.status = status;
    }
}
