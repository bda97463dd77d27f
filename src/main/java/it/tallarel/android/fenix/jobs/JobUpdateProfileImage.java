/*
 * Uploads a new profile picture picked by Uri. scaleImage reads the Uri twice: the first pass
 * reads only the image size to choose a sample size, and the second pass decodes a smaller bitmap.
 * onRun writes that bitmap as a JPEG to a temporary file, uploads it, and then deletes the file.
 * It then fetches the user again by the returned id, saves the user to the current account, and
 * posts a profile event and a sync event. Cancellation posts a failure profile event.
 */
package it.tallarel.android.fenix.jobs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.FenixApp;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.events.EventProfileUpdated;
import it.tallarel.android.fenix.events.sync.EventAccountDataSynced;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import twitter4j.User;

public class JobUpdateProfileImage extends VolatileTwitterJob {
    private static final float MAX_IMAGE_SIZE = 800.0f;

    private Uri mImageUri;

    public JobUpdateProfileImage(Uri imageUri) {
        super(new Params(PRIORITY)
                .requireNetwork());
        
        mImageUri = imageUri;
    }

    @Override
    public void onRun() throws Throwable {
        final Bitmap scaledImage = scaleImage();
        // The temporary file is deleted once the upload is done or has failed.
        File outputFile = File.createTempFile("tmp", "profile");
        User newData;
        try {
            FileOutputStream out = new FileOutputStream(outputFile);
            try {
                // Quality 100 keeps the downsampled pixels as they are. The finally block closes
                // the stream before the upload reads the file, even if compress throws.
                scaledImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }

            // The upload reads the temporary file through a file Uri, so the file must stay on
            // disk until this call returns.
            newData = TwitterClient.get().updateProfileImage(Uri.fromFile(outputFile));
        } finally {
            outputFile.delete();
        }

        // Get the user object again, so we can update the account record
        it.tallarel.android.fenix.data.twitter.User user = TwitterClient.get().getUser(newData.getId());
        
        // Update DB
        DataStore ds = DataStore.get();
        ds.updateAccount(ds.getCurrentAccount().getId(), user);
        
        // Update UI
        postEvent(new EventProfileUpdated(user));
        postEvent(new EventAccountDataSynced(ds.getCurrentAccount().getId()));
    }

    @Override
    protected void onCancel() {
        super.onCancel();

        postEvent(new EventProfileUpdated(false));
    }
    
    private Bitmap scaleImage() throws FileNotFoundException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With this flag set, decodeStream fills in outWidth and outHeight without building a
        // bitmap, so the large original is never held in memory.
        opts.inJustDecodeBounds = true;
        InputStream inStream = FenixApp.getInstance().getContentResolver().openInputStream(mImageUri);
        BitmapFactory.decodeStream(inStream, null, opts);

        int scale;
        // The longer side sets the factor. For example, 2400x1600 gives 2400/800 = 3, and 1000x900
        // gives round(1.25) = 1. A 300x200 image gives 0, which BitmapFactory treats as 1, and the
        // decoder rounds factors down to a power of two, so 3 decodes at half size.
        if (opts.outWidth > opts.outHeight) {
            scale = Math.round(opts.outWidth / MAX_IMAGE_SIZE);
        } else {
            scale = Math.round(opts.outHeight / MAX_IMAGE_SIZE);
        }

        if (inStream != null) {
            try {
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // New options, so inJustDecodeBounds is off and this pass really decodes pixels.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = scale;
        // Opened again because the bounds pass has already read the first stream.
        inStream = FenixApp.getInstance().getContentResolver().openInputStream(mImageUri);

        Bitmap result = BitmapFactory.decodeStream(inStream, null, opts);

        if (inStream != null) {
            try {
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
    
}
