/*
 * Wraps a file name and orders wrappers by the number between the last underscore and .jpg in that
 * name.
 */
package app.model;

public class NumberedFileComparator implements Comparable {
    public String fileName;

    public NumberedFileComparator() {
    }

    /**
     * Returns an empty string for a null name or one not ending in .jpg; for example, shot_12.jpg
     * gives 12.
     */
    public final String getNum(String fileName) {
        String number = "";
        if (fileName != null) {
            if (fileName.endsWith(".jpg")) {
                number = fileName.substring(fileName.lastIndexOf("_") + 1, fileName.indexOf(".jpg"));
            }
        }

        return number;
    }

    public int compareTo(Object o) {
        Object object = o;
        int result = 0;
        NumberedFileComparator a = (NumberedFileComparator)object;

        try {
            // An unparsable number, including the empty string from getNum, throws and leaves
            // result at 0, so such a name compares as equal to any other.
            long fileNum = Long.valueOf(this.getNum(this.fileName));
            long aFileNum = Long.valueOf(this.getNum(a.fileName));
            result = fileNum == aFileNum ? 0 : (fileNum > aFileNum ? 1 : -1);
        } catch (Exception e) {
        }

        return result;
    }
}
