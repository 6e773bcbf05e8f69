/*
 * Loads images for ImageViews by URL through a shared in-memory map, starting a DownloadTask on a
 * miss and marking the view with a placeholder that names the running task. A repeated request for
 * the same view and URL is ignored while that task runs, and a request for another URL cancels it
 * first.
 */
package image.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ImageLoader {
    /**
     * Keyed by URL; a null value counts as a miss, so it triggers a fresh download.
     */
    public static HashMap<String, Bitmap> cache = new HashMap<>();

    // Placeholder set on the ImageView while its download task is running
    static class PlaceholderDrawable extends ColorDrawable {
        private final WeakReference<DownloadTask> task;

        public PlaceholderDrawable(DownloadTask task) {
            this.task = new WeakReference<>(task);
        }

        public DownloadTask getTask() {
            return task.get();
        }
    }

    private static DownloadTask getTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof PlaceholderDrawable) {
                return ((PlaceholderDrawable) drawable).getTask();
            }
        }
        return null;
    }

    /**
     * Example: a view already loading "a" asked for "a" returns false and starts nothing; asked
     * for "b" it cancels the task for "a" and returns true.
     */
    private static boolean shouldStartLoad(String key, ImageView imageView) {
        DownloadTask task = getTask(imageView);
        if (task != null) {
            String cacheKey = task.cacheKey;
            if (cacheKey == null || !cacheKey.equals(key)) {
                task.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    public static void load(String url, ImageView imageView) {
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        if (shouldStartLoad(url, imageView)) {
            // Empties the whole map once it holds more than 50 entries, for example at 51, instead
            // of evicting single items.
            if (cache.size() > 50) {
                cache.clear();
            }
            DownloadTask task = new DownloadTask(url, imageView);
            // The placeholder replaces the old image and links the view to this task for the
            // checks in shouldStartLoad and DownloadTask.onPostExecute.
            PlaceholderDrawable placeholder = new PlaceholderDrawable(task);
            imageView.setImageDrawable(placeholder);
            task.execute(url);
        }
    }

}
