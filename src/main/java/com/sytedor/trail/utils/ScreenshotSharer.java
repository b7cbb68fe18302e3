/*
 * Draws a view into a bitmap and saves it as a JPEG at quality 90 under the share path, named by
 * the given timestamp. The view is fixed at construction: the activity's root view, a view found
 * by id, or one passed in.
 */
package com.sytedor.trail.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sytedor.trail.constants.TrailConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

public class ScreenshotSharer {
    private final View mView;
    private Bitmap mSnap;

    public ScreenshotSharer(Context context) {
        // Needs an Activity context; any other context fails the cast.
        this.mView = ((Activity) context).findViewById(android.R.id.content).getRootView();
    }

    public ScreenshotSharer(Context context, int id) {
        this.mView = ((Activity) context).findViewById(id);
    }

    public ScreenshotSharer(View view) {
        this.mView = view;
    }

    /**
     * Returns the saved file, or null if the file cannot be opened, compression fails or an I/O
     * error occurs.
     */
    public File takeSnapStore(Context context, long date) {
        try {
            SoftReference<FileOutputStream> fos = new SoftReference<FileOutputStream>(new FileOutputStream(
                    TrailConstants.PathConstants.SHARE_PATH + date + ".jpg"));
            if (fos != null) {
                boolean compressed = snap().get().compress(Bitmap.CompressFormat.JPEG, 90,
                        fos.get());
                mSnap = null;
                if (!compressed) {
                    return null;
                }

                fos.get().flush();
            }
            fos.get().close();
            return new File(TrailConstants.PathConstants.SHARE_PATH + date + ".jpg");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Uses the view's current size, so the view must already be laid out. The field holds the
     * bitmap strongly until takeSnapStore clears it, which keeps the weak reference valid.
     */
    private WeakReference<Bitmap> snap() {

        mSnap = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
        WeakReference<Bitmap> bitmap = new WeakReference<Bitmap>(mSnap);
        Canvas canvas = new Canvas(mSnap);
        mView.draw(canvas);
        return bitmap;

    }

}
