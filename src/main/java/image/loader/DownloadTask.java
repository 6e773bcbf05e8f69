/*
 * Downloads one bitmap over HTTP on a worker thread and hands it to an ImageView only if that view
 * still shows the placeholder that points back at this task. The view is held weakly and the
 * placeholder holds the task weakly, so a view that has since started a different load ignores
 * this result. A delivered result, null included, is also stored in ImageLoader.cache under
 * cacheKey.
 */
package image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads one bitmap off the main thread; cacheKey names the URL it loads.
 */
public class DownloadTask extends AsyncTask<String, Void, Bitmap> {
    public String url;
    public String cacheKey;
    /**
     * Weak so a pending download does not keep a discarded view alive.
     */
    private WeakReference<ImageView> imageRef;

    // Keeps skipping until n bytes are passed, reading a byte when the stream skips nothing
    static class ForceSkipInputStream extends FilterInputStream {
        public ForceSkipInputStream(InputStream input) {
            super(input);
        }

        @Override
        public long skip(long n) throws IOException {
            long skipped = 0;
            long toSkip = n;
            // Example: skip(5) on a stream whose skip keeps returning 0 reads and counts one byte
            // per pass until 5 are passed or the stream ends; the count falls short of n only at
            // end of stream.
            while (skipped < n) {
                long justSkipped = in.skip(toSkip);
                if (justSkipped == 0) {
                    int b = read();
                    if (b < 0) {
                        break;
                    } else {
                        justSkipped = 1;
                    }
                }
                skipped += justSkipped;
                toSkip -= justSkipped;
            }

            return skipped;
        }
    }

    /**
     * Creates a new client per call and shuts it down in the outer finally; returns null on a
     * non-200 status, a missing entity or any exception, aborting the request in the last case.
     */
    static Bitmap downloadBitmap(String url) {
        HttpClient client = new DefaultHttpClient();
        HttpGet getRequest = new HttpGet(url);
        try {
            HttpResponse response = client.execute(getRequest);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                final HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream inputStream = null;
                    try {
                        inputStream = entity.getContent();
                        // Wrapped so skip calls made while decoding pass the full requested count
                        // over a network stream.
                        ForceSkipInputStream stream = new ForceSkipInputStream(inputStream);
                        return BitmapFactory.decodeStream(stream);
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        // Runs after closing the stream so the entity is fully consumed before the
                        // client shuts down.
                        entity.consumeContent();
                    }
                }
            }
        } catch (Exception e) {
            getRequest.abort();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    public DownloadTask(String cacheKey, ImageView imageView) {
        this.cacheKey = cacheKey;
        this.imageRef = new WeakReference<ImageView>(imageView);
    }

    private DownloadTask getTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof ImageLoader.PlaceholderDrawable) {
                return ((ImageLoader.PlaceholderDrawable) drawable).getTask();
            }
        }
        return null;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return downloadBitmap(params[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A cancelled task delivers null instead of its bitmap.
        if (isCancelled()) {
            bitmap = null;
        }

        if (imageRef != null) {
            ImageView imageView = imageRef.get();
            DownloadTask task = getTask(imageView);
            // Only the task still named by the view's placeholder writes; a collected view gives a
            // null task, so nothing is cached or set.
            if (this == task) {
                ImageLoader.cache.put(cacheKey, bitmap);
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
