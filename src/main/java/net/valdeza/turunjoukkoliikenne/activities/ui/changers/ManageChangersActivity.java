/*
 * Lets the user switch Changers tracking on or off and saves the choice through the app's Changers
 * API. A switch change goes through setChangersEnabled, which sends consumer_bool_changers only
 * when the value differs from the stored flag. After a successful save, onSwitchSaved stores the
 * flag, starts or stops tracking, and restarts the app start flow at a stage chosen by the new
 * value. updateUi mirrors the stored flag onto the switch and shows the error text only when it is
 * not empty.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changers;

import api.AppSession;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.binding.ManageChangersBinding;

import changers.ChangersException;
import changers.ChangersLoader;

import dialogs.LoadingDialogs;

import java.util.HashMap;

import net.valdeza.turunjoukkoliikenne.MainApp;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.payiq.kilpilahti.R;

import results.ApiResponse;

public class ManageChangersActivity extends AppCompatActivity
{	private ManageChangersBinding binding;

	private void setChangersEnabled(boolean newEnabled)
	{	boolean oldEnabled;
		// A null Boolean from isChangersEnabled fails on unboxing, so both a null flag and a
		// missing API object count as disabled.
		try
		{	oldEnabled = AppSession.getInstance().getChangersApi().isChangersEnabled();
		}
		catch (NullPointerException e)
		{	oldEnabled = false;
		}

		// Stops echoes from updateUi: its setChecked call fires the listener with the stored
		// value, which lands here as equal. For example, after a failed save the flag stays false,
		// updateUi turns the switch back to false, and this check returns without a second
		// request.
		if (oldEnabled == newEnabled)
		{	return;
		}

		HashMap<String, Object> consumerData = new HashMap<>();
		consumerData.put("consumer_bool_changers", newEnabled);

		binding.manageChangersError.setText("");

		DialogFragment loadingDialog = LoadingDialogs.show(getSupportFragmentManager());

		AppSession.getInstance().getChangersApi().sendRequest(
			(ApiResponse response) ->
			{	return onSwitchSaved(loadingDialog, newEnabled, response); }, consumerData, null);
	}

	private void updateUi()
	{	Boolean enabled = AppSession.getInstance().getChangersApi().isChangersEnabled();

		// A null flag leaves the switch unchecked.
		binding.enableChangersSwitch.setChecked(Boolean.TRUE.equals(enabled));

		// This method only makes the started notice visible; nothing in this class hides it again.
		if (Boolean.TRUE.equals(enabled))
		{	binding.manageChangersStarted.setVisibility(View.VISIBLE);
		}

		if (binding.manageChangersError.getText().length() == 0)
		{	binding.manageChangersError.setVisibility(View.GONE);
		}
		else
		{	binding.manageChangersError.setVisibility(View.VISIBLE);
		}
	}

	// Returns false if error was not recoverable, otherwise true
	private boolean applyTracking(boolean newEnabled)
	{	if (newEnabled)
		{	try
			{	MainApp application = (MainApp) getApplication();

				// Starts Changers on the application only when none exists yet; a recoverable
				// ChangersException from the load is ignored and the method still returns true.
				if (application.getChangers() == null)
				{	application.startChangers();
					ChangersLoader.load(this, getApplicationContext(), false);
				}
			}
			catch (ChangersException e)
			{	if (!e.isRecoverable())
				{	binding.manageChangersError.setText(e.getMessage());
					return false;
				}
			}
		}
		else
		{	try
			{	((MainApp) getApplication()).getChangers().stopTracking();
			}
			catch (Exception e)
			{	Log.w("ManageChangersActivity", "Error disabling changers");
			}
		}

		return true;
	}

	private Intent createStageIntent(boolean newEnabled)
	{	Intent intent = new Intent(this, AppStartActivity.class);
		// Sends AppStartActivity stage 5 after enabling and stage 3 after disabling.
		if (newEnabled)
		{	intent.putExtra("appStartActivityNextStage", 5);
		}
		else
		{	intent.putExtra("appStartActivityNextStage", 3);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		return intent;
	}

	private boolean onSwitchSaved(DialogFragment loadingDialog, boolean newEnabled, ApiResponse response)
	{	loadingDialog.dismiss();

		if (response.isSuccess())
		{	AppSession.getInstance().getChangersApi().setChangersEnabled(newEnabled);

			boolean success = applyTracking(newEnabled);

			if (success && newEnabled)
			{	binding.manageChangersStarted.setVisibility(View.VISIBLE);
			}

			// Continue the app start flow at the next stage
			Intent intent = createStageIntent(newEnabled);
			// The next stage starts even when applyTracking returned false; the error text it set
			// is still shown by updateUi below.
			startActivity(intent);
		}
		else
		{	binding.manageChangersError.setText(getString(R.string.dlg_changers_error_message));
		}

		// Runs after both branches, so the switch falls back to the stored flag on failure and the
		// error text becomes visible.
		updateUi();

		return false;
	}

	private void onSwitchChanged(CompoundButton b, boolean isChecked)
	{	setChangersEnabled(isChecked);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	super.onCreate(savedInstanceState);

		binding = ManageChangersBinding.inflate(getLayoutInflater());

		setContentView(binding.getRoot());

		binding.enableChangersSwitch.
			setOnCheckedChangeListener((b, isChecked) -> onSwitchChanged(b, isChecked));
	}

	@Override
	protected void onStart()
	{	super.onStart();

		binding.manageChangersError.setText("");

		if (Boolean.TRUE.equals(AppSession.getInstance().getChangersApi().isChangersEnabled()))
		{
			try
			{	ChangersLoader.load(this, getApplicationContext(), false);
			}
			catch (ChangersException e)
			{	binding.manageChangersError.setText(e.getMessage());
			}
		}

		updateUi();
	}
}
