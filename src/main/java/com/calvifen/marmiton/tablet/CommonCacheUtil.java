/*
 * Caches LocalNotif objects with Java serialization, one file per notification, inside a
 * subdirectory of the app's cache directory. writeLocalNotif saves or replaces the file for one
 * id. readLocalNotifList deserializes every file in that directory. Both methods do nothing when
 * the context is null. Errors are logged rather than thrown, so callers only ever see fewer
 * entries.
 */
package com.calvifen.marmiton.tablet;

import android.content.Context;

import com.calvifen.common.object.LocalNotif;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class CommonCacheUtil {

    /**
     * The same name serves as the directory and as the file prefix. For example, id "7" is stored
     * at cacheDir/local_notif_new/local_notif_new_7.
     */
    private static final String LOCAL_NOTIF_FILE = "local_notif_new";

    
    public static void writeLocalNotif(Context context, LocalNotif localNotif) {
        if (context != null) { 
            File localNotifFile;
            try {
                localNotifFile = getCacheDirectory(context, LOCAL_NOTIF_FILE);
                File noticeFile = new File(localNotifFile, LOCAL_NOTIF_FILE + "_" +localNotif.getId());
                if (!noticeFile.exists()) {
                    try {
                        // If createNewFile returns false, the method returns without writing. An
                        // IOException from it is only logged, and the write is still attempted.
                        if (!noticeFile.createNewFile()) {
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                boolean success = true;
                
                FileOutputStream fos = null;
                ObjectOutputStream oos = null;
                try {
                    // Opening the stream truncates any existing file, so writing the same id again
                    // replaces the stored object.
                    fos = new FileOutputStream(noticeFile);
                    oos = new ObjectOutputStream(fos);
                    oos.writeObject(localNotif);
                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                } finally {
                    closeOutputStream(fos, oos);
                    // A failed write deletes the file, so a half-written object is not read back
                    // later.
                    if (!success) {
                        noticeFile.delete();
                    }
                }

            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
            }
            
        }
    }

    public static ArrayList<LocalNotif> readLocalNotifList(Context context) {
        ArrayList<LocalNotif> localNotifList = new ArrayList<LocalNotif>();
        if (context != null) {
            File localNotifFile;
            try {
                localNotifFile = getCacheDirectory(context, LOCAL_NOTIF_FILE);
            if (localNotifFile.isDirectory()) {
                String[] children = localNotifFile.list();
                for (String fileName : children) {
                    File localNotificationFile = new File(localNotifFile, fileName);
                    FileInputStream fis  = null;
                    ObjectInputStream ois = null;
                    try {
                        try {
                            fis = new FileInputStream(localNotificationFile);
                            ois = new ObjectInputStream(fis);
                            // A file that cannot be read or deserialized is logged and skipped,
                            // and the others are still returned. The order follows File.list,
                            // which has no guaranteed order.
                            LocalNotif localNotifCache = (LocalNotif) ois.readObject();
                            localNotifList.add(localNotifCache);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    } finally {
                        closeInputStream(fis, ois);
                    }
                }
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
        }
        // Never null. The list is empty when the context is null, the directory cannot be created,
        // or it holds no readable files.
        return localNotifList;
    }

    /**
     * Creates the directory, with any missing parents, on first use. Fails with
     * FileNotFoundException when it cannot be created.
     */
    protected static File getCacheDirectory(Context context, String name) throws FileNotFoundException {
        File dir = new File(context.getCacheDir(), name);
        if (!dir.exists()) {
            boolean success = dir.mkdirs();
            if (!success) {
                throw new FileNotFoundException("error creating directory in CacheHandler");
            }
        }
        return dir;
    }

    /**
     * Each stream is closed in its own try block, so a failure closing one does not prevent
     * closing the other.
     */
    protected static void closeInputStream(FileInputStream fis, ObjectInputStream ois) {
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
     * Each close is attempted independently and its error is only logged, so callers in finally
     * blocks never get an exception from here.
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
