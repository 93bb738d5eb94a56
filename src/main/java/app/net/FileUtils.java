/*
 * Static file helpers for the app's internal files directory, its cache directories and a folder
 * on external storage. init must run first with a Context: it fills materialDir, cropDir,
 * watermarkPath, feedCacheDir and audioDir, which findCachedFile, getWatermarkPath and others
 * read, and it creates the audio folder. The other methods save and decode bitmaps, copy, read,
 * delete and unzip files, and build file names. Most of them catch exceptions instead of throwing
 * and report trouble as null, false or zero where they return a value.
 */
package app.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import app.util.AppUtil;

import com.ev.hoo.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.utils.IOUtils;

public class FileUtils {

    /**
     * Set by init to the internal files directory, and null until then, so every path built from
     * it is null too.
     */
    public static String filesDir;
    /**
     * Points into the external cache when there is one and otherwise into the internal files
     * directory; init creates this folder.
     */
    public static String audioDir;
    /**
     * Path of the app folder on external storage with a trailing slash; hooBaseDir, hooDir and
     * hooDirPath name the same folder without it.
     */
    public static String hooRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Hoo" + "/";

    /**
     * File.separator followed by a string that starts with a slash gives a doubled slash on
     * Android, and java.io.File collapses it when the path is used.
     */
    public static String hooBaseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "/Hoo";
    public static String hooDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Hoo";

    public static String hooDirPath = hooDir;
    /**
     * DCIM/Camera under external storage, ending with a separator so that a file name can be
     * appended directly.
     */
    public static String cameraDir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM +
            File.separator + "Camera" + File.separator;

    /**
     * Built once when the class loads, from hooDir.
     */
    public static String shareIgOutputPath = hooDir + File.separator + "share_ig_output.mp4";

    /**
     * Set by init and ending with a slash; findCachedFile looks up named sub-folders here.
     */
    public static String materialDir;
    public static String cropDir;

    /**
     * Becomes filesDir/watermark.png after init; getWatermarkPath rebuilds the file from a
     * resource when it is missing or empty.
     */
    public static String watermarkPath;
    public static String watermarkName = "watermark";

    public static String feedCacheDir;

    /**
     * createImageFileName joins imgPrefix, the current time in milliseconds and jpgSuffix.
     */
    public static String imgPrefix = "img_";
    public static String jpgSuffix = ".jpg";


    public static void init(Context context) {
        filesDir = context.getFilesDir().getAbsolutePath();
        materialDir = filesDir + File.separator + "material/";
        cropDir = filesDir + File.separator + "crop/";
        watermarkPath = filesDir + File.separator + watermarkName + ".png";
        // getExternalCacheDir returns null when shared storage is unavailable, so both cache paths
        // then fall back to the internal files directory.
        if (context.getExternalCacheDir() != null) {
            feedCacheDir = context.getExternalCacheDir().getAbsolutePath() + File.separator + "feed_cache/";
            audioDir = context.getExternalCacheDir().getAbsolutePath() + File.separator + "audio/";
        } else {
            feedCacheDir = filesDir + File.separator + "feed_cache/";
            audioDir = filesDir + File.separator + "audio/";
        }

        // Only the audio folder is created here; the other paths stay plain strings until
        // something creates them.
        File audioFolder = new File(audioDir);
        if (!audioFolder.exists()) {
            audioFolder.mkdirs();
        }
    }


    /**
     * delete file
     */
    public static void deleteFile(String path) {
        try {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    // The executable bit is added before deleting when it is missing. The caller
                    // gets no result, so a delete that fails is silent.
                    if (!file.canExecute()) {
                        file.setExecutable(true);
                    }
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Delete all files in this dir
     * @param path cleared dir
     * @return true if a sub-directory was removed
     */
    public static boolean clearDirectory(String path) {
        // The flag turns true only when a sub-directory was met. A folder holding a.txt and sub/
        // returns true, while one holding only a.txt returns false even though a.txt is deleted.
        boolean flag = false;
        try {
            File directory = new File(path);
            if (!directory.exists()) {
                return flag;
            }
            if (!directory.isDirectory()) {
                return flag;
            }
            String[] tempList = directory.list();
            File tempFile;
            for (int i = 0; i < tempList.length; i++) {
                // This avoids a doubled separator when the caller's path already ends with one.
                if (path.endsWith(File.separator)) {
                    tempFile = new File(path + tempList[i]);
                } else {
                    tempFile = new File(path + File.separator + tempList[i]);
                }
                if (tempFile.isFile()) {
                    tempFile.delete();
                }
                // A sub-directory is emptied recursively before deleteDirectory removes it,
                // because File.delete removes only empty directories.
                if (tempFile.isDirectory()) {
                    clearDirectory(path + "/" + tempList[i]);
                    deleteDirectory(path + "/" + tempList[i]);
                    flag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Clears the directory first and then deletes it, since a non-empty directory cannot be
     * deleted. For a path that names a plain file, clearDirectory does nothing and the file itself
     * is deleted.
     */
    public static void deleteDirectory(String path) {
        try {
            clearDirectory(path);
            File deleteFile = new File(path.toString());
            deleteFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns the path of the first file inside the material sub-directory with the given name
     */
    public static String findCachedFile(String name) {
        // A null or empty name returns null without touching the disk.
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        try {
            // Searches materialDir for a sub-directory whose name matches exactly and returns the
            // first entry inside it. listFiles promises no order, so when there are several
            // entries the choice is not fixed. Before init, materialDir is null, new File throws,
            // and the catch returns null.
            File[] fileArray = listFilesSafe(materialDir);
            if (fileArray != null && fileArray.length > 0) {
                for (File o : fileArray) {
                    if ((name.equals(o.getName())) && o.isDirectory()) {
                        File[] files = o.listFiles();
                        if (files != null && files.length > 0) {
                            return files[0].getAbsolutePath();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * List files in the directory for the specified path
     */
    public static File[] listFilesSafe(String filePath) {
        // The result is null when the path is missing or is not a directory, because listFiles
        // returns null in those cases, so callers must check for null. The writable bit is set
        // first when it is absent.
        File[] fileArray = null;
        try {
            File file = new File(filePath);
            if (!file.canWrite()) {
                file.setWritable(true);
            }

            fileArray = file.listFiles();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileArray;
    }


    /**
     * Calculate the file size
     * @return unit: Byte
     */
    public static long getFileSize(String path) {
        // The size is whatever FileInputStream.available reports on a freshly opened stream. A
        // missing file or an open error gives 0. That value is an int widened to long, so it never
        // goes above Integer.MAX_VALUE.
        long size = 0;

        FileInputStream fis = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                fis = new FileInputStream(file);
                size = fis.available();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                    fis = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return size;
    }


    /**
     * Call the I/OAPI to read the image into memory
     */
    public static Bitmap decodeSampledBitmap(String imgPath) {
        FileInputStream is = null;
        try {
            File imageFile = new File(imgPath);
            if (imageFile.exists()) {
                is = new FileInputStream(imageFile);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 4 shrinks each dimension by four, so a 4000x3000 image decodes to
                // about 1000x750, using roughly one sixteenth of the memory.
                options.inSampleSize = 4;
                // Returning inside try still runs finally, which closes the stream after the
                // decode.
                return BitmapFactory.decodeStream(is, null, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached when the file is missing or decoding threw.
        return null;
    }

    public static String getWatermarkPath() {
        File file = new File(watermarkPath);
        // Needs both init and AppState.appContext set. The bundled drawable is re-encoded as PNG
        // whenever the file is absent or zero bytes long, and then the same path is returned.
        if (!file.exists() || getFileSize(watermarkPath) == 0) {
            Bitmap watermarkBitmap = BitmapFactory.decodeResource(AppState.appContext.getResources(), R.drawable.water_mark);
            AppUtil.saveBitmapAsPng(watermarkBitmap, watermarkPath);
        }

        return watermarkPath;
    }

    /**
     * Writes the bitmap as JPEG at quality 100 and overwrites any existing file. The parent folder
     * must already exist, otherwise creating or opening the file throws and null is returned.
     */
    public static File saveBitmap(Bitmap bitmap, String path) {
        try {
            File f = new File(path);
            if (!f.exists()) {
                f.createNewFile();
            }

            FileOutputStream fOut = new FileOutputStream(f);
            BufferedOutputStream bos = new BufferedOutputStream(fOut);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            return f;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * get sd card space
     * @return size in GB, or 4 when external storage is not mounted
     */
    public static int getExternalStorageSizeGb() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            // Block size is cut to KB first, so blocks under 1024 bytes count as 0. Example:
            // 4096-byte blocks times 1,000,000 blocks gives 4 * 1,000,000 / 1024 / 1024 = 3 GB
            // after integer division.
            long blockSize = stat.getBlockSize() / 1024;
            Log.d("vision_tag", "sdcard count = " + blockSize + " block size = " + stat.getBlockSize());
            // getBlockCount counts every block, so the result is total capacity and not free
            // space.
            return (int) (blockSize * stat.getBlockCount() / 1024 / 1024);
        } else {
            return 4;
        }
    }

    /**
     * Creates the folder tree when it is missing and writes the bitmap as JPEG at quality 100. The
     * name is added by plain concatenation, so the path needs a trailing separator: "/x/pics/"
     * with "a.jpg" gives /x/pics/a.jpg, while "/x/pics" gives /x/picsa.jpg.
     */
    public static File saveBitmapToDir(Bitmap bitmap, String path, String pictureName) {
        try {
            File folder = new File(path);
            if(!folder.exists()){
                folder.mkdirs();
            }
            File f = new File(path+pictureName);
            if (!f.exists()) {
                folder.createNewFile();
            }

            FileOutputStream fOut = new FileOutputStream(f);
            BufferedOutputStream bos = new BufferedOutputStream(fOut);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            return f;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Two calls within the same millisecond return the same name.
     */
    public static String createImageFileName() {
        return imgPrefix + System.currentTimeMillis() + jpgSuffix;
    }


    /**
     * unzip file into the target directory, skipping _MACOSX entries
     * @return false if extracting failed
     */
    public static boolean unzipFile(File zipFile, String targetPath) {
        // The flag begins true and becomes false only when an exception escapes the loop. Entries
        // skipped by the checks below do not count as failures.
        boolean unzipFlag = true;

        ZipFile zipFileWrapper = null;
        try {
            zipFileWrapper = new ZipFile(zipFile.getAbsoluteFile());
            Enumeration<ZipArchiveEntry> em = (Enumeration<ZipArchiveEntry>) zipFileWrapper.getEntries();
            while (em.hasMoreElements()) {
                ZipArchiveEntry zipEntry = em.nextElement();

                // The match looks anywhere in the entry name, so the folder and every file under
                // it are skipped.
                if (zipEntry.getName().contains("_MACOSX")) {
                    continue;
                }

                // A name that ends in a slash is a directory entry, so only the folder is created
                // and nothing is written.
                if (zipEntry.getName().endsWith("/")) {
                    File dirFile = new File(targetPath, zipEntry.getName());
                    // isInsideDir works on canonical paths, so names whose .. segments or symlinks
                    // resolve outside targetPath are skipped and not written.
                    if (!isInsideDir(new File(targetPath, ""), dirFile)) {
                        continue;
                    }
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    if (!dirFile.canWrite()) {
                        dirFile.setWritable(true);
                    }
                    continue;
                }

                File file = new File(targetPath, zipEntry.getName());
                if (!isInsideDir(new File(targetPath, ""), file)) {
                    continue;
                }
                // Parent folders are created here as well, because an archive may list files
                // without separate directory entries.
                File parentFile = file.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                if (!parentFile.canWrite()) {
                    parentFile.setWritable(true);
                }

                // The whole entry is streamed to disk. If copying throws, the loop stops, the
                // result becomes false, and the files already extracted stay where they are.
                InputStream ins = zipFileWrapper.getInputStream(zipEntry);
                FileOutputStream os = new FileOutputStream(file);
                IOUtils.copy(ins, os);
                IOUtils.closeQuietly(ins);
                IOUtils.closeQuietly(os);
            }
        } catch (Exception e) {
            unzipFlag = false;
        } finally {
            // The archive is closed on every path; a close error is only printed and leaves the
            // returned flag as it was.
            if (zipFileWrapper != null) {
                try {
                    zipFileWrapper.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return unzipFlag;
    }

    /**
     * Compares canonical paths and adds a trailing separator to the base, so /data/out2 does not
     * count as inside /data/out. The base directory itself does count as inside.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }


    /**
     * Trims each line and joins the lines with no separator, so the lines " a " and "b" become
     * "ab". Unlike most methods here, an IOException reaches the caller.
     */
    public static String readFileAsString(File f) throws IOException {
        FileInputStream inputStream = new FileInputStream(f);
        BufferedReader buffer = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        StringBuilder text = new StringBuilder();
        while ((line = buffer.readLine()) != null) {
            text.append(line.trim());
        }
        buffer.close();
        String string = text.toString();
        inputStream.close();
        return string;
    }


    /**
     * copy file
     * @return false if copying or closing the streams failed
     */
    public static boolean copyFile(String oldPath, String newPath) {
        // Copies in 1 KB chunks. success is set only after the loop finishes, and an error while
        // closing either stream sets it back to false. The target is created or overwritten, and
        // its parent folder must exist.
        boolean success = false;
        FileInputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            int byteRead;
            inputStream = new FileInputStream(oldPath);
            fileOutputStream = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            while ((byteRead = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, byteRead);
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
            }
        }

        return success;
    }


    /**
     * @return file with the given name in the record directory, which is created if missing
     */
    public static File getRecordFile(String fileName) {
        // Creates the record folder under the external app folder when it is missing, then returns
        // a File for fileName inside it without creating the file. Any exception gives null.
        try {
            File saveFile = new File(hooBaseDir + File.separator + "record");
            if (!saveFile.exists()) {
                saveFile.mkdirs();
            }
            return new File(saveFile.getAbsolutePath() + File.separator + fileName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * file for a normal photo or a cropped photo in the capture directory
     */
    public static File createCaptureFile(boolean isCorner) {
        try {
            File saveFile = new File(hooBaseDir + File.separator + "capture");
            if (!saveFile.exists()) {
                saveFile.mkdirs();
            }
            // The timestamp has one-second resolution, so two calls in the same second return the
            // same file. A cropped name has no underscore after IMG and ends in _CROP, as in
            // IMG<stamp>_CROP.jpg, while a normal one is IMG_<stamp>.jpg. The file itself is not
            // created.
            String dirName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String fileName;
            if (isCorner) {
                fileName = "IMG" + dirName + "_CROP.jpg";
            } else {
                fileName = "IMG_" + dirName + ".jpg";
            }

            File file = new File(saveFile.getAbsolutePath() + File.separator + fileName);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
