/*
 * Loads a consumer file by id, reports progress through an integer LiveData state, and keeps the
 * last ApiResponse for the activity to read. Responses with content go into a static cache shared
 * by every instance. They are reused until their timestamp passes, and setBaseDomain empties the
 * cache when the domain changes.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.consumer_webview;

import api.AppSession;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import callbacks.ResultCallback;

import dates.DateFormatting;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import parsers.ConsumerFileParser;

import results.ApiResponse;
import results.ConsumerFile;

public class ConsumerWebViewModel extends ViewModel {

    void loadFile(final String fileId)
	{
		// Set first, so observers show the spinner even when a cached response is returned at
		// once.
		state.setValue(STATE_FETCHING);

		// Use the cached response while it is still valid
		if (responseCache.containsKey(fileId)) {
			ApiResponse r = responseCache.get(fileId);
			if (r != null) {
				JSONObject json = r.getJson();
				ConsumerFileParser parser = new ConsumerFileParser();

				ArrayList<ConsumerFile> data = parser.parse(json);

				boolean tokenExpired = false;

				String timestamp = "";
				if (!data.isEmpty()) {
					ConsumerFile consumerFile = data.get(0);
					if (consumerFile != null && consumerFile.getContent() != null) {
						timestamp = consumerFile.getTimestamp();
					}
					// A first file without content marks the cached entry stale, whatever its
					// timestamp.
					tokenExpired = consumerFile != null && consumerFile.getContent() == null;
				}
				// Milliseconds left until the file's timestamp. For example, a timestamp 60000 ms
				// ahead gives 60000, while 0 or less counts as expired unless the timestamp is
				// empty.
				long safeCheckTime = DateFormatting.getInstance().parseMillis(timestamp) - DateFormatting.getInstance().now();

				if ((safeCheckTime > 0L || timestamp.isEmpty()) && tokenExpired == false) {
					//  No time limit or still within time limit && token has content
					response = r;
					state.setValue(STATE_FETCHED);
					return;
				} else {
					// Clear expired response
					responseCache.remove(fileId);
				}
			}
		}

		// Initiate new request to fetch file body
		AppSession.getInstance().requestFile(new ResultCallback()
		{
			@Override
			public boolean onSuccess(ApiResponse r)
			{
				response = r;

				if (r.isSuccess())
				{
					JSONObject json = r.getJson();
					ConsumerFileParser parser = new ConsumerFileParser();

					ArrayList<ConsumerFile> data = parser.parse(json);

					if (!data.isEmpty())
					{
						if (data.get(0).getContent() != null)
						{
							// We have a response now
							responseCache.put(fileId, r);
							// LiveData.setValue must be called on the main thread, so this relies
							// on requestFile invoking its callbacks there.
							state.setValue(STATE_FETCHED);
						}
						else
						{
							// A first file without content is reported as a missing file, not as
							// an error, and is not cached.
							state.setValue(STATE_NO_FILE);
						}
					}
					else
					{
						state.setValue(STATE_ERROR);
					}
				}
				else
				{
					state.setValue(STATE_ERROR);
				}
				return false;
			}

			@Override
			public boolean onError(ApiResponse r)
			{
				response = r;
				state.setValue(STATE_ERROR);
				return false;
			}
		}, fileId, "force_skip_cache");
	}

	/**
	 * Negative values mark failures; the activity shows nothing new for STATE_WAITING.
	 */
	public static final int STATE_NO_FILE = -2;
	public static final int STATE_ERROR = -1;
	public static final int STATE_WAITING = 0;
	public static final int STATE_FETCHING = 1;
	public static final int STATE_FETCHED = 2;

	private final MutableLiveData<Integer> state = new MutableLiveData<>();

	private ApiResponse response;

	// Responses with file content, by file id
	private static final HashMap<String, ApiResponse> responseCache = new HashMap<>();

	/**
	 * Shared by all instances, like the cache, so setBaseDomain compares each new domain against
	 * the one last set by any instance.
	 */
	private static String baseDomain = "";

	public void setBaseDomain(String newDomain) {
		if (!newDomain.equals(baseDomain)) {
			responseCache.clear();
			baseDomain = newDomain;
		}
	}

	public ApiResponse getResponse()
	{
		return response;
	}

	public ConsumerWebViewModel()
	{
	}

	public MutableLiveData<Integer> getState()
	{
		// Seeds STATE_WAITING the first time the state is requested, so the first observer
		// receives a non-null value.
		if (state.getValue() == null)
		{
			state.setValue(STATE_WAITING);
		}
		return state;
	}
}
