/*
 * Opens the Changers web screen once the uuid held by the Changers SDK agrees with the uuid stored
 * through the app's Changers API. On the first resume after creation, checkChangers loads the SDK
 * and picks a path. With no uuid on either side, it launches the web screen for a result and
 * registers any uuid that comes back. With only an SDK uuid, it saves that uuid and then opens the
 * web screen. With a stored uuid that differs, it clears an authenticated SDK session and fetches
 * by the stored uuid. The webOpened flag makes every later resume finish the activity.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changers;

import api.AppSession;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.binding.ActivityChangersBinding;

import changers.ChangersException;
import changers.ChangersLoader;
import changers.UuidFetcher;

import com.zenrania.sdk.activity.WebActivity;
import com.zenrania.sdk.app.Changers;

import dialogs.LoadingDialogs;

import java.text.MessageFormat;
import java.util.HashMap;

import net.payiq.kilpilahti.R;

import results.ApiResponse;

public class ChangersActivity extends AppCompatActivity
{
	/**
	 * Registered as a field initializer because registerForActivityResult has to be called before
	 * the activity reaches the started state.
	 */
	final ActivityResultLauncher<Intent> webLauncher =
		registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			result ->
			{ ChangersActivity.this.onWebResult(result); });

	private ActivityChangersBinding binding;

	/**
	 * Set when the web screen is started and on every pause; onResume finishes the activity while
	 * it is true, so only the first resume after onCreate runs checkChangers.
	 */
	private boolean webOpened;

	private void onUuidFetched(
		DialogFragment loadingDialog, Context context, String freshUuid)
	{	loadingDialog.dismiss();

		// A null uuid from UuidFetcher means the stored uuid could not be restored, so a login
		// error is shown and the web screen stays closed.
		if (freshUuid == null)
		{	showError(getString(R.string.error_logging_in));
		}
		else
		{	openWeb(context);
		}
	}

	/**
	 * Unlike onUuidSaved, a successful registration here only stores the uuid and does not open
	 * the web screen.
	 */
	private boolean onUuidRegistered(DialogFragment loadingDialog, ApiResponse response)
	{	loadingDialog.dismiss();

		if (response.isSuccess())
		{	AppSession.getInstance().getChangersApi().setStoredUuid(response.getJson());
		}
		else
		{	showError(getString(R.string.dlg_changers_error_message));
		}

		return false;
	}

	private void onWebResult(ActivityResult result)
	{	Changers changers;
		try
		{ 	changers = ChangersLoader.load(this, getApplicationContext(), true);
		}
		catch (ChangersException e)
		{	showError(e.getMessage());
			// A load failure disables the button that reruns checkChangers, so the error text
			// stays as the final state of the screen.
			binding.changersLoginButton.setEnabled(false);
			return;
		}

		// Registers the uuid only when the API has none stored yet and the web screen left one in
		// the SDK; otherwise nothing happens after the web screen returns.
		if (AppSession.getInstance().getChangersApi().getStoredUuid().isEmpty() && !changers.getUuid().isEmpty())
		{	DialogFragment loadingDialog =
				LoadingDialogs.show(getSupportFragmentManager());

			HashMap<String, Object> consumerData = new HashMap<>();
			consumerData.put(
				"consumer_str_changers_uuid", changers.getUuid());

			AppSession.getInstance().getChangersApi().sendRequest(
				response -> onUuidRegistered(loadingDialog, response), consumerData, null);
		}
	}

	private void onRetryClick(View b)
	{	checkChangers();
	}

	private boolean onUuidSaved(
		DialogFragment loadingDialog, Context context, ApiResponse response)
	{	loadingDialog.dismiss();

		if (response.isSuccess())
		{	AppSession.getInstance().getChangersApi().setStoredUuid(response.getJson());

			openWeb(context);
		}

		return false;
	}

	private void openWeb(Context context)
	{	Intent intent;
		intent = WebActivity.Companion.newIntent(context);
		webOpened = true;
		startActivity(intent);
	}

	private void checkChangers()
	{	Context context = getApplicationContext();

		Changers changers;
		try
		{	changers = ChangersLoader.load(this, context, true);
		}
		catch (ChangersException e)
		{	showError(e.getMessage());
			binding.changersLoginButton.setEnabled(false);
			return;
		}

		String storedUuid = AppSession.getInstance().getChangersApi().getStoredUuid();

		if (storedUuid.isEmpty())
		{	if (changers.getUuid().isEmpty())
			{	Intent intent =
					WebActivity.Companion.newIntent(context);
				webLauncher.launch(intent);
			}
			else
			{	registerUuid(context, changers.getUuid());
			}
		}
		else
		{	if (!storedUuid.equals(changers.getUuid()))
			{	DialogFragment loadingDialog =
				LoadingDialogs.show(getSupportFragmentManager());

				// The SDK uuid differs from the stored one, so an authenticated SDK session is
				// cleared before the stored uuid is fetched.
				if (changers.isUserAuthenticated())
				{	Changers.clear();
				}

				new UuidFetcher(
					s1 ->
					{	onUuidFetched(loadingDialog, context, s1); })
				.fetch(storedUuid);
			}
			else
			{	openWeb(context);
			}
		}
	}

	private void registerUuid(Context context, String uuid)
	{	DialogFragment loadingDialog = LoadingDialogs.show(getSupportFragmentManager());

		HashMap<String, Object> consumerData = new HashMap<>();
		consumerData.put("consumer_str_changers_uuid", uuid);

        AppSession.getInstance().getChangersApi().sendRequest((ApiResponse response) ->
		{	return onUuidSaved(loadingDialog, context, response); }, consumerData, null);
	}

	/**
	 * Prefixes the message with the error title, e.g. title "Error" and message "x" give "Error:
	 * x", shown in the inline error text rather than in a dialog.
	 */
	private void showError(String errorMessage)
	{	binding.changersErrorText.setText(
			MessageFormat.format("{0}: {1}", getString(R.string.dlg_common_title_error), errorMessage));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	super.onCreate(savedInstanceState);

		webOpened = false;

		binding = ActivityChangersBinding.inflate(getLayoutInflater());
		binding.changersLoginButton.setOnClickListener(b -> onRetryClick(b));
		setContentView(binding.getRoot());
	}

	@Override
	protected void onPause()
	{	webOpened = true;
		super.onPause();
	}

	@Override
	public void onResume()
	{	super.onResume();

		if (webOpened)
		{	finish();
		}
		else
		{	checkChangers();
		}
	}
}
