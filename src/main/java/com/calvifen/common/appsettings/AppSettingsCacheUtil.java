/*
 * Persists LocalNotif objects to disk with Java serialization, one file per notif in a
 * subdirectory of the app cache directory, and reads all of them back as a list. Both
 * writeLocalNotif and readLocalNotifList go through getCacheDirectory, which creates the directory
 * on first use, and both use the close helpers so every opened stream gets a close attempt. Errors
 * are printed and never rethrown. A failed write removes its partial file, and a read skips any
 * file it cannot load.
 */
package com.calvifen.common.appsettings;

import android.content.Context;

import com.calvifen.common.appsettings.localnotif.LocalNotif;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Helper for {@link LocalNotif} caching.
 */
public class AppSettingsCacheUtil {
    /**
     * Names both the cache subdirectory and the prefix of each file, so a notif whose getId
     * returns 7 is stored as local_notif/local_notif_7.
     */
    private static final String LOCAL_NOTIF_FILE = "local_notif";

    /**
     * Write the current {@link LocalNotif} to file cache.
     *
     * @param context       the context.
     * @param localNotif    the {@link LocalNotif}.
     */
    public static void writeLocalNotif(Context context, LocalNotif localNotif) {
        // With a null context nothing is written.
        if (context != null) {
            try {
                File localNotifCacheDir = getCacheDirectory(context, LOCAL_NOTIF_FILE);
                // The file name depends only on the id, so writing a second notif with the same id
                // replaces the earlier file.
                File localNotifFile = new File(localNotifCacheDir,
                        LOCAL_NOTIF_FILE + "_" + localNotif.getId());
                if (!localNotifFile.exists()) {
                    try {
                        // If createNewFile returns false, the method returns without writing. If
                        // it throws, the error is printed and the write still goes ahead, because
                        // FileOutputStream creates the file itself.
                        if (!localNotifFile.createNewFile()) {
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                FileOutputStream fos = null;
                ObjectOutputStream oos = null;
                // Stays true unless serialization throws. The finally block uses it to delete a
                // half-written file, so a later read does not meet a truncated stream.
                boolean ended = true;
                try {
                    fos = new FileOutputStream(localNotifFile);
                    oos = new ObjectOutputStream(fos);
                    oos.writeObject(localNotif);
                } catch (IOException e) {
                    ended = false;
                    e.printStackTrace();
                } finally {
                    // Streams are closed before the delete so the file is no longer held open.
                    closeOutputStream(fos, oos);
                    if (!ended) {
                        localNotifFile.delete();
                    }
                }
            } catch (FileNotFoundException e) {
                // Only getCacheDirectory throws this here, because the inner catch already handles
                // FileOutputStream failures. In that case nothing is cached.
                e.printStackTrace();
            }
        }
    }

    /**
     * Never returns null. The list is empty when the context is null, the directory cannot be
     * created, or no file could be read.
     */
    public static ArrayList<LocalNotif> readLocalNotifList(Context context) {
        ArrayList<LocalNotif> localNotifList = new ArrayList<LocalNotif>();
        if (context != null) {
            try {
                File localNotifCacheDir = getCacheDirectory(context, LOCAL_NOTIF_FILE);
                if (localNotifCacheDir.isDirectory()) {
                    // Every entry in the directory is treated as a serialized LocalNotif. Any file
                    // that fails to open or deserialize is skipped, so one bad file does not lose
                    // the others.
                    String[] children = localNotifCacheDir.list();
                    for (String fileName : children) {
                        File localNotificationFile = new File(localNotifCacheDir, fileName);
                        FileInputStream fis = null;
                        ObjectInputStream ois = null;
                        try {
                            fis = new FileInputStream(localNotificationFile);
                            ois = new ObjectInputStream(fis);
                            LocalNotif localNotifCache = (LocalNotif) ois.readObject();
                            localNotifList.add(localNotifCache);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            closeInputStream(fis, ois);
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        return localNotifList;
    }

    /* ====== PROTECTED METHODS =========================================== */

    /**
     * Retrieves the directory.
     *
     * @param context     the context.
     * @param cacheDir    the name of the cache directory.
     * @return            the {@link File}.
     *
     * @throws FileNotFoundException if the file cannot be created.
     */
    protected static File getCacheDirectory(Context context, String cacheDir) throws FileNotFoundException {
        // Lives under the app cache directory, which the system may clear. Reads after that return
        // an empty list.
        File localNotifCacheDir = new File(context.getCacheDir(), cacheDir);
        // A failed mkdirs is reported as FileNotFoundException, so callers handle it in the same
        // catch as a missing file.
        if (!localNotifCacheDir.exists())
            if (!localNotifCacheDir.mkdirs())
                throw new FileNotFoundException("error creating directory in CacheHandler");
        return localNotifCacheDir;
    }

    /**
     * Close streams.
     *
     * @param fis   the {@link FileInputStream}.
     * @param ois   the {@link ObjectInputStream}.
     */
    protected static void closeInputStream(FileInputStream fis, ObjectInputStream ois) {
        // Each stream is closed in its own try, so a failure on the first does not stop the
        // attempt on the second.
        if (fis != null) {
            try {
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (ois != null) {
            try {
                ois.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Close streams.
     *
     * @param fos   the {@link FileOutputStream}.
     * @param oos   the {@link ObjectOutputStream}.
     */
    protected static void closeOutputStream(FileOutputStream fos, ObjectOutputStream oos) {
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (oos != null) {
            try {
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
