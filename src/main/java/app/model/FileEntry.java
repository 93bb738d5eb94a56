/*
 * Sortable file reference whose order comes from a number embedded in its file name; number
 * selects how that number is cut out of the name.
 */
package app.model;

import app.net.FileUtils;

import java.io.File;

public class FileEntry implements Comparable {
    public String path;
    public int  number;

    /**
     * With number 1 the jpg suffix and image prefix from FileUtils are stripped; otherwise the
     * last four characters and everything up to the last underscore go, so clip_42.mp4 gives 42.
     */
    public final String trimFileName(String name, int number) {
        StringBuilder buff = new StringBuilder(name);
        int length = buff.length();
        if (number == 1) {
            buff.delete(length - FileUtils.jpgSuffix.length(), length).delete(0, FileUtils.imgPrefix.length());
        } else {
            int index = buff.lastIndexOf("_");
            buff.delete(length - 4, length).delete(0, index + 1);
        }
        return buff.toString();
    }

    @Override
    public int compareTo(Object o) {
        int result = -1;
        FileEntry s = (FileEntry) o;
        try {
            File f1 = new File(path);
            File f2 = new File(s.path);

            // Larger numbers sort first: equal numbers give 0, a smaller number here gives 1, a
            // larger one gives -1. A name that doesn't parse as a long also ends in -1 through the
            // catch.
            if (Long.valueOf(trimFileName(f1.getName(), number)) <= Long.valueOf(trimFileName(f2.getName(), s.number))) {
                result = Long.valueOf(trimFileName(f1.getName(), number)).longValue() == Long.valueOf(trimFileName(f2.getName(), s.number)).longValue() ? 0 : 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
