package com.calvifen.marmiton.tablet.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.calvifen.marmiton.tablet.backgroundtasks.RemoteImageRunnable;
import com.calvifen.marmiton.tablet.backgroundtasks.RemoteImageTask;
import com.calvifen.marmiton.tablet.common.MInternalCache;
import com.calvifen.marmiton.tablet.common.MSaver;
import com.calvifen.marmiton.tablet.common.MThreadExecutor;

import java.util.concurrent.Future;

/**
 * Base ImageView for loading picture only when :
 * - setInfoPathToDownload() has been called
 * - getPicture() has been called
 * Required to save resources
 *
 */
public class DelayedImageView extends ImageView {

    /**
     * Callback told whether downloadOver reported success or failure.
     */
    public interface DelayedImageViewDelegate {
        public void pictureDownloaded();

        public void pictureNotDownloaded();
    }

    private String url = null;
    private String nameOnDisk = null;
    private RemoteImageTask task = null;
    private Future<?> downloadFuture = null;
    /**
     * True when the last setInfoPathToDownload got the same disk name as before; getPicture then
     * does nothing.
     */
    private boolean alreadyInDownloading = false;
    private DelayedImageViewDelegate delegate = null;
    private float rotationAngle = 0;
    private Handler handler = null;
    private Context ownContext = null;

    /**
     * Reset by reinitPictureDownloadState and set by downloadOver.
     */
    protected boolean pictureHasBeenDownloaded = false;
    protected boolean downloadLaunch = false;

    public DelayedImageView(Context context) {
        super(context);
        rotationAngle = 0;
        handler = new Handler();
    }

    public DelayedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rotationAngle = 0;
        handler = new Handler();
    }

    public DelayedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rotationAngle = 0;
        handler = new Handler();
    }

    /**
     * Set the angle of rotation applied to the image once downloaded
     * @param a The rotation angle
     */
    public void setRotationAngle(float a) {
        rotationAngle = a;
    }

    /**
     * Returns a local copy of the name of the image on the disk
     * @return the name
     */
    public String getNameOnDisk() {
        return (nameOnDisk != null) ? new String(nameOnDisk) : null;
    }

    /**
     * Parameter the url and name on disk of the image before actually
     * downloading it.
     * If the image to update is the same as previous one (i.e. with the same name on disk),
     * then a boolean alreadyInDownloading is set to true
     *
     * @param pictureURL The url of the picture to download
     * @param savedName The name of the picture on the disk
     * @return false if the picture is the same as the previous one, true otherwise
     */
    public boolean setInfoPathToDownload(final String pictureURL, final String savedName) {
        boolean result = true;
        // Compares names without regard to case, so names differing only in case count as the same
        // picture. A null savedName throws once nameOnDisk is set.
        alreadyInDownloading = (nameOnDisk != null) && savedName.equalsIgnoreCase(nameOnDisk);

        if (alreadyInDownloading == false) {
            // Cancel prev downloading
            if (task != null) {
                // Cancels the AsyncTask download only; a runnable already queued on
                // MThreadExecutor still runs.
                task.cancel(true);
                task = null;
            }
            if (url != null) {
                url = null;
            }
            if (nameOnDisk != null) {
                nameOnDisk = null;
            }
            url = new String(pictureURL);
            nameOnDisk = new String(savedName);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Trigger the download of the image (waiting for it not to be downloaded for performance
     * reason)
     * @param fromAsyncTask set the possibility to launch the download in an AsyncTask
     * @param hasToBeCropped indicate whether the downloaded image should be cropped or not
     * @param trimedForRecipe passed on to the download task
     * @param galleryNotRecipe the folder in which the picture is saved
     */
    public void getPicture(boolean fromAsyncTask, boolean hasToBeCropped, boolean trimedForRecipe, MSaver.FolderType galleryNotRecipe) {
        // Does nothing when the same picture was set again or when the url is null or empty.
        if ((alreadyInDownloading == false) && ((url != null) && (url.isEmpty() == false))) {
            reinitPictureDownloadState();
            if ((task != null) && (task.cancel(true))) {
                task = null;
            }

            if (fromAsyncTask == false) {
                // getWidth and getHeight are 0 before layout, so the sizes handed to the loader
                // depend on when this is called.
                MThreadExecutor.getInstance().addRunnable(new RemoteImageRunnable(ownContext != null ? ownContext : getContext(), this, nameOnDisk, url,
                        getWidth(), getHeight(), hasToBeCropped, trimedForRecipe, galleryNotRecipe),
                        MThreadExecutor.MThreadExecutorType.THUMBNAIL);
            } else {
                task = new RemoteImageTask(ownContext != null ? ownContext : getContext(), this, nameOnDisk, url,
                        getWidth(), getHeight(), hasToBeCropped, trimedForRecipe, galleryNotRecipe);
                task.execute();
            }
        }
    }

    /**
     * Trigger the download of the image (waiting for it not to be downloaded for performance
     * reason), using the in-memory cached picture if available
     * @param fromAsyncTask set the possibility to launch the download in an AsyncTask
     * @param fromMoreApps indicate whether the picture is saved in the gallery folder
     *                     or in the recipe folder
     */
    public void getPicture(boolean fromAsyncTask, boolean fromMoreApps) {
        if ((alreadyInDownloading == false) && ((url != null) && (url.isEmpty() == false))) {
            reinitPictureDownloadState();
            if ((task != null) && (task.cancel(true))) {
                task = null;
            }

            //using picture from memory cache if available
            Drawable dr = MInternalCache.getHomePictures(ownContext != null ? ownContext : getContext(), nameOnDisk);
            if (dr != null) {
                Log.i("RemoteImageTask - Cache", "FROM CACHE");
                setImageDrawable(dr);
                alreadyInDownloading = false;
                task = null;
            } else if (fromAsyncTask == false) {
                MThreadExecutor.getInstance().addRunnable(new RemoteImageRunnable(ownContext != null ? ownContext : getContext(), this, nameOnDisk, url,
                        getWidth(), getHeight(), false, false, fromMoreApps ? MSaver.FolderType.GALLERY_RECIPE_FULLSCREEN : MSaver.FolderType.RECIPE_FULLSCREEN),
                        MThreadExecutor.MThreadExecutorType.HOME_SCREEN_PICTURE);
            } else {
                // Uses getContext() even if forceContext set another context, unlike the other
                // branches.
                task = new RemoteImageTask(getContext(), this, nameOnDisk, url,
                        getWidth(), getHeight(), false, false, fromMoreApps ? MSaver.FolderType.GALLERY_RECIPE_FULLSCREEN : MSaver.FolderType.RECIPE_FULLSCREEN);
                task.execute();
            }
        }
    }

    /**
     * Returns true when no AsyncTask exists; a download on MThreadExecutor is not stopped.
     */
    public boolean stopDownload() {
        boolean res = true;
        if (task != null) {
            res = task.cancel(true);
        }
        return res;
    }

    protected void reinitPictureDownloadState() {
        pictureHasBeenDownloaded = false;
        downloadLaunch = false;
    }

    /**
     * Called by the download task when it ends; downloadLaunch stays true only after a failure.
     */
    public void downloadOver(boolean downloadComplete) {
        pictureHasBeenDownloaded = downloadComplete;
        downloadLaunch = (pictureHasBeenDownloaded == false);
        //Rotate bitmap if necessary
        if (rotationAngle != 0 && downloadComplete) {
            // Expects the downloaded drawable to be a BitmapDrawable; a failed download leaves
            // nothing to rotate.
            Bitmap bmp = ((BitmapDrawable) this.getDrawable()).getBitmap();
            if (bmp != null) {
                int width = bmp.getWidth();
                int height = bmp.getHeight();

                Matrix mtx = new Matrix();
                mtx.postRotate(rotationAngle);
                // The rotated bitmap is a new image; with 90 degrees a 200x100 picture becomes
                // 100x200.
                Bitmap rotatedBMP = Bitmap.createBitmap(bmp, 0, 0, width, height, mtx, true);
                BitmapDrawable bmd = new BitmapDrawable(rotatedBMP);
                this.setImageDrawable(bmd);
            }
        }
        if (delegate != null) {
            if(downloadComplete) {
                delegate.pictureDownloaded();
            } else {
                delegate.pictureNotDownloaded();
            }
        }
    }

    public void setDelayedImageViewDelegate(DelayedImageViewDelegate dImgViewDelegate) {
        delegate = dImgViewDelegate;
    }

    public void forceContext(android.content.Context activity) {
        ownContext = activity;
    }
}
