/*
 * Turns an image Uri into a file in the app's external cache, ready to attach. GIFs, recognised by
 * path suffix or by the content provider's display name, are copied byte for byte. Other images
 * are decoded by Glide, scaled to fit the MAX_SIZE square and written as JPEG. The outcome goes to
 * an AttachmentListener, either with the file or as a failure. Destination names come from the
 * current time in milliseconds, inside a compose_cache folder.
 */
package it.tallarel.android.fenix.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class AttachmentManager {

    private static final String TAG = Lumber.makeLogTag(AttachmentManager.class);

    /**
     * Width and height in pixels handed to SimpleTarget; with fitCenter the bitmap is scaled to
     * fit inside this square, keeping its aspect ratio.
     */
    private static final int MAX_SIZE = 1600;

    /**
     * The application context, not the caller's, is kept for the content resolver and cache
     * directory, so no Activity is held here.
     */
    private Context mContext;

    public AttachmentManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The activity only scopes the Glide request. The GIF path finishes before returning; the
     * bitmap path reports later through Glide's callbacks. deleteOriginal is honoured only on the
     * bitmap path.
     */
    public void process(Activity activity, final Uri src, final boolean deleteOriginal,
            final AttachmentListener attachmentListener) {
        boolean isGif = isGif(src);
        if (isGif) {
            // GIFs bypass Glide and are copied unchanged; the listener gets the copy, or null when
            // copyFile could not write it.
            File result = processGif(src);
            attachmentListener.onAttachmentReady(result);
        } else {
            // asBitmap asks Glide for a still bitmap, and the anonymous target receives either the
            // scaled result or the load failure.
            Glide.with(activity).load(src).asBitmap().fitCenter().into(
                    new SimpleTarget<Bitmap>(MAX_SIZE, MAX_SIZE) {
                        @Override
                        public void onResourceReady(Bitmap bitmap,
                                GlideAnimation anim) {
                            // Without a listener nothing is written, since no one could receive
                            // the file.
                            if (attachmentListener != null) {
                                FileOutputStream out = null;
                                try {
                                    File dst = getDestinationFile();
                                    out = new FileOutputStream(dst);
                                    // JPEG at quality 100 keeps compression loss lowest; output
                                    // size is bounded by the pixel square, not by quality.
                                    bitmap
                                            .compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    attachmentListener.onAttachmentReady(dst);
                                    // The original is removed only after the listener has the new
                                    // file. src.getPath() is treated as a local path, so deletion
                                    // affects something only when that path is a real file.
                                    if (deleteOriginal) {
                                        File original = new File(src.getPath());
                                        if (original != null) {
                                            original.delete();
                                        }
                                    }
                                } catch (Exception e) {
                                    Lumber.LOGE(TAG,
                                            "There was an error while "
                                                    + "processing an attachment", e);
                                    Crashlytics.logException(e);
                                    attachmentListener.onAttachmentFailed();
                                } finally {
                                    // The stream is closed on both success and failure; a close
                                    // error is only printed.
                                    if (out != null) {
                                        try {
                                            out.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            if (attachmentListener != null) {
                                attachmentListener.onAttachmentFailed();
                            }
                            Lumber.LOGE(TAG,
                                    "There was an error while processing an attachment", e);
                            Crashlytics.logException(e);
                        }
                    });
        }
    }

    /**
     * Decides by name only, never by content. File or scheme-less Uris test the path suffix
     * case-insensitively, so photo.GIF matches. Content Uris ask the provider for DISPLAY_NAME.
     * Any other scheme, or a null Uri, gives false.
     */
    private boolean isGif(Uri src) {
        if (src != null) {
            if ("file".equals(src.getScheme()) || src.getScheme() == null) {
                if (src.getPath().toLowerCase().endsWith(".gif")) {
                    return true;
                }
            } else if ("content".equals(src.getScheme())) {
                String name = null;
                try {
                    Cursor c = mContext.getContentResolver()
                            .query(src, new String[] { OpenableColumns.DISPLAY_NAME }, null,
                                    null, null);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            name = c.getString(0);
                        }
                        c.close();
                    }
                } catch (Exception e) {
                    Lumber.LOGD(TAG, "Cannot fetch orientation and display name of image", e);
                }
                if (name != null && name.toLowerCase().endsWith(".gif")) {
                    return true;
                }
            }
        }
        return false;
    }

    private File processGif(Uri src) {
        File dst = getDestinationFile("gif");
        return copyFile(src, dst);
    }

    /**
     * The content resolver opens content and file Uris alike. If the stream cannot be opened, the
     * result stays null.
     */
    private File copyFile(Uri src, File dst) {
        File file = null;
        InputStream in;
        try {
            in = mContext.getContentResolver().openInputStream(src);
            file = copyFile(in, dst);
        } catch (FileNotFoundException e) {
            Lumber.LOGW(TAG, "Cannot copy image", e);
        }
        return file;
    }

    /**
     * Copies in 2048-byte chunks until read returns -1. Any open, read or write error, or a failed
     * close of the output, makes the result null.
     */
    private File copyFile(InputStream in, File dst) {
        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(dst));
            byte[] buffer = new byte[2048];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            dst = null;
        } catch (IOException e) {
            e.printStackTrace();
            dst = null;
        } finally {
            // This method takes ownership of the input stream and always closes it.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    // A failed close may leave buffered bytes unwritten, so the copy counts as
                    // failed.
                    out.close();
                } catch (IOException e) {
                    dst = null;
                }
            }
        }
        return dst;
    }

    private File getDestinationFile() {
        return getDestinationFile("jpg");
    }

    /**
     * With timestamp t in milliseconds the result is compose_cache/IMG_t.jpg for "jpg". mkdirs
     * creates the folder when absent, and its result is not checked.
     */
    private File getDestinationFile(String extension) {
        String timeStamp = String.valueOf(new Date().getTime());
        File dir = new File(mContext.getExternalCacheDir(), "compose_cache");
        dir.mkdirs();
        return new File(dir, "IMG_" + timeStamp + "." + extension);
    }

    /**
     * Receives the result of process: the written file, or a failure with no further detail.
     */
    public interface AttachmentListener {
        public void onAttachmentReady(File file);

        public void onAttachmentFailed();
    }
}
