package common.net.http.client.fetch;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL with a GET on the calling thread, so it must not run on the UI thread. The body
 * is read as UTF-8 text; isSuccess tells whether the last fetch ended with HTTP 200.
 */
public class HttpFetcher {

	private boolean success = false;

	/**
	 * Returns the body, or null when the request fails or the status is not 200.
	 */
	public String fetch(String url) {
		// Reset first, so a fetch that fails after a successful one makes isSuccess report false.
		success = false;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// A status other than 200 returns null without reading the body. The finally block
			// still disconnects on this path, as on every other return.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				body.write(buffer, 0, count);
			}
			in.close();

			// This is set only after the whole body has been read, so any failure before this
			// point leaves it false.
			success = true;
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public boolean isSuccess() {
		return success;
	}
}
