/*
 * Keeps string records as files under the app's private files directory, in a ".growthy" root with
 * an "inbox" and a "tmp" folder; the constructor builds all three, so every public method can use
 * mInbox and mTemp directly. save writes each record to inbox/<UTC day>/<timestamp>.bin. stage
 * moves the whole inbox into tmp/<current millis>, returns that path and starts an empty inbox.
 * read gathers the text of a path's files, purge deletes a path, and restore or restoreAll merge
 * staged day folders back into the inbox. expire deletes inbox day folders that are old or badly
 * named.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;

import com.linecorp.common.android.growthy.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

class GrowthyStorage {

    private static final String TAG = GrowthyStorage.class.getName();

    private static final String STORAGE_ROOT = ".growthy";

    private static final String INBOX = "inbox";

    private static final String TEMP = "tmp";

    private static final String SUFFIX = ".bin";

    /**
     * A day folder is kept for this many days: with day D as its name, expire removes it once the
     * current time is after D 00:00 UTC plus 7 days.
     */
    private static final int EXPIRE_DAYS = 7;

    /**
     * save formats and expire parses folder names with this pattern, both in mTimeZone, so the
     * names they use agree.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private Context mContext;

    private File mRoot;

    private File mInbox;

    private File mTemp;

    /**
     * UTC for every day boundary, so folder names do not depend on the device's zone.
     */
    TimeZone mTimeZone;

    GrowthyStorage(Context context) {
        Log.d(TAG, "starting...");

        mContext = context;

        mTimeZone = TimeZone.getTimeZone("UTC");

        setup();

        Log.d(TAG, "finished");
    }

    /**
     * Children are deleted before their parent because File.delete removes a directory only when
     * it is empty; the delete result is not checked.
     */
    private void deleteRecursive(File file) {
        Log.d(TAG, "deleteRecursive: " + file.toString());

        if (file.isDirectory()) {
            File[] files = file.listFiles();

            for (File f : files) {
                deleteRecursive(f);
            }
        }

        Log.d(TAG, "deleting " + file.toString());
        file.delete();
    }

    /**
     * Resolved once and cached; a plain file sitting on the "inbox" name is deleted so the
     * directory can be made. stage sets mInbox to null so that the next call makes the directory
     * again.
     */
    private File getInboxDir() {
        if (mInbox == null) {
            mInbox = new File(getRootDir(), INBOX);

            Log.d(TAG, "init inbox dir: " + mInbox.toString());

            if (mInbox.exists() && mInbox.isFile()) {
                Log.d(TAG, "deleting: " + mInbox.toString());
                mInbox.delete();
            }

            if (!mInbox.exists()) {
                Log.d(TAG, "creating inbox dir: " + mInbox.toString());
                mInbox.mkdir();
            }

        }

        Log.d(TAG, "getInboxDir: " + mInbox.toString());
        return mInbox;
    }

    /**
     * Same lazy create-or-replace step as the inbox, with the root placed in the application
     * context's files directory.
     */
    private File getRootDir() {
        if (mRoot == null) {
            mRoot = new File(mContext.getApplicationContext().getFilesDir().getAbsolutePath(),
                    STORAGE_ROOT);

            Log.d(TAG, "init root dir: " + mRoot.toString());

            if (mRoot.exists() && mRoot.isFile()) {
                Log.d(TAG, "deleting: " + mRoot.toString());
                mRoot.delete();
            }

            if (!mRoot.exists()) {
                Log.d(TAG, "creating root dir: " + mRoot.toString());
                mRoot.mkdir();
            }
        }

        Log.d(TAG, "getRootDir: " + mRoot.toString());
        return mRoot;
    }

    /**
     * Holds the folders that stage moves out of the inbox; built like the inbox, under the root.
     */
    private File getTempDir() {
        if (mTemp == null) {
            mTemp = new File(getRootDir(), TEMP);

            Log.d(TAG, "init temp dir: " + mTemp.toString());

            if (mTemp.exists() && mTemp.isFile()) {
                Log.d(TAG, "deleting: " + mTemp.toString());
                mTemp.delete();
            }

            if (!mTemp.exists()) {
                Log.d(TAG, "creating temp dir: " + mTemp.toString());
                mTemp.mkdir();
            }
        }

        Log.d(TAG, "getTempDir: " + mTemp.toString());
        return mTemp;
    }

    /**
     * Appends the text of every file found to list, depth first; a missing or non-directory cwd
     * adds nothing.
     */
    private void read(final List<String> list, File cwd, final boolean recursively) throws IOException {
        if (!cwd.exists() || !cwd.isDirectory())
            return;

        File[] files = cwd.listFiles(new FilenameFilter(){
            @Override
            public boolean accept(File dir, String filename) {
                return (recursively && dir.isDirectory()) || filename.endsWith(SUFFIX);
            }});

        // files is null when cwd has been deleted
        if (files == null) {
            return;
        }

        // Listing order comes from File.listFiles, so the order of records in list is not fixed.
        for (File file : files) {
            // recursively
            if (file.isDirectory()) {
                if (recursively) {
                    read(list, file, recursively);
                }
            }
            // read file to string, then add to list
            else {
                String contents = readFile(file);
                if (contents != null) {
                    list.add(contents);
                }
            }
        }
    }

    /**
     * Reads with the platform default charset and joins lines with '\n' without a trailing one:
     * "a\nb\n" and "a\nb" both give "a\nb", and an empty file gives "". Open or read errors go to
     * the caller.
     */
    private String readFile(File file) throws IOException {
        Log.d(TAG, "readFile(" + file.toString() + ")");

        StringBuilder contents = new StringBuilder();

        FileInputStream fis = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                contents.append(line).append('\n');
            }
        } finally {
            reader.close();
        }

        if (contents.length() > 0) {
            // delete the last append '\n'
            contents.deleteCharAt(contents.length() - 1);
        }

        Log.d(TAG, "readFile(" + file.toString() +  "):\n" + contents.toString());

        return contents.toString();
    }

    /**
     * Root must come first, because the inbox and temp folders are both built on getRootDir.
     */
    private void setup() {
        // root dir
        getRootDir();
        // inbox
        getInboxDir();
        // temp
        getTempDir();
    }

    /**
     * Only directories in the inbox are checked; plain files there are left alone. A folder is
     * deleted when its name does not parse as a day, or when that day plus EXPIRE_DAYS is before
     * now. A new formatter is made for each entry.
     */
    public void expire() throws IOException {
        Log.d(TAG, "expire starting...");

        // timezone and current calendar
        final Calendar today = Calendar.getInstance(mTimeZone);

        File[] expires = mInbox.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                if (!f.isDirectory()) {
                    return false;
                }

                try {
                    SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
                    format.setTimeZone(mTimeZone);
                    Date date = format.parse(f.getName());
                    if (date == null) {
                        return true;
                    }

                    Calendar dir = Calendar.getInstance(mTimeZone);
                    dir.setTime(date);
                    dir.add(Calendar.DATE, EXPIRE_DAYS); // days after save

                    if (today.after(dir)) {
                        return true;
                    }
                } catch (ParseException e) {
                    return true;
                }

                return false;
            }});

        // expires is null when no data yet.
        if (expires == null) {
            return;
        }

        for (File expire : expires) {
            deleteRecursive(expire);
        }

        Log.d(TAG, "expire finished");
    }

    /**
     * Deletes whatever path it is given, file or tree, with no check that it lies under the root.
     */
    public void purge(String dir) throws IOException {
        Log.d(TAG, "purge starting...");
        deleteRecursive(new File(dir));
        Log.d(TAG, "purge finished");
    }

    /**
     * A null dir gives null, not an empty list; any other path is read recursively, and a missing
     * path gives an empty list.
     */
    public List<String> read(String dir) throws IOException {
        Log.d(TAG, "read: " + dir);

        if (dir == null) {
            return null;
        }

        List<String> list = new LinkedList<String>();

        this.read(list, new File(dir), true);

        Log.d(TAG, "read(" + dir + "): returns\n" + list.toString());

        return list;
    }

    /**
     * Each day folder under from is moved into the current inbox. When the inbox already has that
     * day, its files are moved in one by one; otherwise the whole folder is renamed. Then from is
     * deleted with everything still in it, including any entry whose rename returned false. A from
     * that is not a directory changes nothing.
     */
    public void restore(String from) throws IOException {
        Log.d(TAG, "restore starting: " + from.toString());

        File restore = new File(from);

        if (restore.isDirectory()) {
            File[] directories = restore.listFiles(new FileFilter(){
                @Override
                public boolean accept(File f) {
                    if (f.isDirectory())
                        return true;

                    return false;
                }});

            // n/a when directories is null
            if (directories == null) {
                return;
            }

            for (File dir : directories) {
                // Keyed by day name, so records saved after staging and restored ones for the same
                // day end up in one folder.
                File dest = new File(mInbox, dir.getName());
                // has target directory exists?
                if (dest.exists()) {
                    // move each data file to target directory
                    for (File file : dir.listFiles()) {
                        file.renameTo(
                                new File(dest, file.getName()) );
                    }
                } else {
                    // rename the directory to dest
                    dir.renameTo(dest);
                }
            }

            deleteRecursive(restore);
        }

        Log.d(TAG, "restore finished: " + from.toString());
    }

    /**
     * Puts every staged folder under tmp back into the inbox, one restore call per directory.
     */
    public void restoreAll() throws IOException {
        Log.d(TAG, "restoreAll starting...");

        File[] dirs = mTemp.listFiles();
        for (File dir : dirs) {
            if (dir.isDirectory()) {
                restore(dir.getAbsolutePath());
            }
        }

        Log.d(TAG, "restoreAll finished.");
    }

    /**
     * The timestamp names both the file and its folder: 1000 gives "1000.bin" in the folder for
     * the epoch's first UTC day. A second save with the same timestamp replaces the file, because
     * FileOutputStream truncates it. The content is written with the default charset.
     */
    public void save(String content, long timestamp) throws IOException {
        Log.d(TAG, "save(" + content + ", " + timestamp + ")");

        String name = new Long(timestamp).toString() + SUFFIX;
        Date date = new Date(timestamp);

        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        format.setTimeZone(mTimeZone);
        String dirname = format.format(date);

        File subdir = new File(mInbox, dirname);
        // mkdir returns false when the day folder already exists, which is expected here.
        subdir.mkdir();

        File file = new File(subdir, name);

        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(content.getBytes());
        } finally {
            fos.close();
        }

        Log.d(TAG, "finished save(" + content + ", " + timestamp + "): -> " + file.toString());
    }

    /**
     * Moves the inbox aside in one rename, so records saved afterwards go to a fresh inbox and do
     * not mix with the staged batch. Returns the staged absolute path for read, purge or restore,
     * or null when the rename fails and the inbox stays as it was.
     */
    public String stage() throws IOException {
        Log.d(TAG, "stage starting...");

        File staged = null;

        staged = new File(mTemp, new Long(System.currentTimeMillis()).toString());

        if (mInbox.renameTo(staged)) {
            // After the rename, the cached File still names the inbox path, which no longer
            // exists; clearing it makes getInboxDir create the directory again, or later saves
            // would have no parent folder.
            mInbox = null;
            mInbox = getInboxDir();
            Log.d(TAG, "staged inbox to " + staged.toString());
        } else {
            Log.d(TAG, "failed to stage inbox(" + mInbox.toString() + ") into temp dir: " + staged.toString());

            return null;
        }

        return staged.getAbsolutePath();
    }

}
