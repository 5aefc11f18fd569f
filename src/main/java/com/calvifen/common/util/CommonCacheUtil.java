package com.calvifen.common.util;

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

/**
 * CacheUtil Common
 * it is used to store persistent data like local notifications in the app's cache directory.
 */
public class CommonCacheUtil {

    private static final String LOCAL_NOTIF_FILE = "local_notif";

    /**
     * Each notification goes to its own file named after its id, so writing the same id again
     * replaces the stored one.
     */
    public static void writeLocalNotif(Context c, LocalNotif localNotif) {
        if (c != null) {
            ObjectOutputStream oos = null;
            FileOutputStream fos = null;
            try {
                File cacheDirectory = getCacheDirectory(c, LOCAL_NOTIF_FILE);
                File localNotifFile = new File(cacheDirectory, LOCAL_NOTIF_FILE + "_" + localNotif.getId());
                if (!localNotifFile.exists()) {
                    try {
                        boolean created = localNotifFile.createNewFile();
                        // If the file cannot be created, nothing is written.
                        if (!created) {
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                boolean success = true;
                try {
                    fos = new FileOutputStream(localNotifFile);
                    oos = new ObjectOutputStream(fos);
                    oos.writeObject(localNotif);
                } catch (IOException e) {
                    success = false;
                    e.printStackTrace();
                } finally {
                    closeOutputStream(fos, oos);
                    // A partly written file is deleted so that later reads do not meet a corrupt
                    // object.
                    if (!success) {
                        localNotifFile.delete();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always returns a list, which is empty when the context is null, the folder is missing or
     * every file fails to read; a file that fails to read is skipped.
     */
    public static ArrayList<LocalNotif> readLocalNotifList(Context c) {
        ArrayList<LocalNotif> localNotifList = new ArrayList<>();
        if (c != null) {

            try {
                File cacheDirectory = getCacheDirectory(c, LOCAL_NOTIF_FILE);

                if (cacheDirectory.isDirectory()) {
                    String[] children = cacheDirectory.list();
                    // list() can return null on an I/O error, which would throw here.
                    for (String fileName : children) {
                        File localNotificationFile = new File(cacheDirectory, fileName);

                        FileInputStream fis = null;
                        ObjectInputStream ois = null;
                        try {
                            //get the local notification from its file
                            fis = new FileInputStream(localNotificationFile);
                            ois = new ObjectInputStream(fis);

                            // Every file in the folder is expected to hold one serialized
                            // LocalNotif; anything else fails the cast.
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


    /**
     * Get the cache directory to store app's internal cache data. It will create the subfolder if it doesn't exist.
     *
     * @param context         the application context
     * @param subDirectoryDir the name of our subdirectory.
     * @return the cache directory for the given subfolder
     * @throws FileNotFoundException if the subfolder can't be created
     */
    protected static File getCacheDirectory(Context context, String subDirectoryDir) throws FileNotFoundException {
        // Lives under the system cache folder, so the system may delete these files when storage
        // runs low.
        File f = new File(context.getCacheDir(), subDirectoryDir);
        if (!f.exists()) {
            boolean created = f.mkdirs();
            if (!created) {
                throw new FileNotFoundException("error creating directory in CacheHandler");
            }

        }
        return f;
    }


    /**
     * Close the input streams carefully
     *
     * @param fos the file input stream (if any)
     * @param oos the object input stream (if any)
     */
    protected static void closeInputStream(FileInputStream fos, ObjectInputStream oos) {
        // The file stream is closed first; closing the object stream afterwards closes the same
        // file again.
        if (fos != null) {
            try {
                fos.close();
            } catch (Exception e) {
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

    /**
     * Close the output streams carefully
     *
     * @param fos the file output stream (if any)
     * @param oos the object output stream (if any)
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
