/*
 * Shows one consumer file as HTML inside a WebFragment, with an optional print button and a back
 * button for one fragment tag. onCreate reads the file id and options from the intent extras, adds
 * or recovers the fragment, and observes ConsumerWebViewModel. Every onResume then asks the view
 * model to load the file. State changes drive the screen: fetching shows a spinner page, and a
 * fetched response has its first file written into the WebView. A missing file shows a dialog that
 * closes the activity, and errors go to handleResponse. The window is marked secure, which keeps
 * its content out of screenshots and non-secure displays.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.consumer_webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import api.AppSession;

import app.binding.ConsumerGetFileBinding;

import app.dialog.ConfirmDialog;

import errors.ErrorCatalog;

import app.booking.WebFragment;

import java.net.URI;
import java.util.ArrayList;

import net.payiq.kilpilahti.R;

import parsers.ConsumerFileParser;

import results.ApiResponse;
import results.ConsumerFile;

import util.ChangePinHelper;
import util.ErrorDialogs;
import util.LocaleWrapper;

public class ConsumerGetFileWebViewActivity extends AppCompatActivity
{
	/**
	 * A self-contained page with a CSS spinner, shown while a fetch is in progress.
	 */
	private final String loaderHtml =
		"<html><style>                                .loader {                              margin:auto;                           border: 20px solid #EEEEEE;                border-top: 20px solid #555555;        border-radius: 50%;                width: 200px;                          height: 200px;                         animation: spin 2s linear infinite;    }                                      @keyframes spin {                          0% { transform: rotate(0deg); }        100% { transform: rotate(360deg); }}                                      </style>                               <body><table width='100%' height='100%'><td><div class='loader'></div></td></table></body></html>";

	/**
	 * The context before LocaleWrapper wraps it, captured in attachBaseContext and used to reach
	 * the print service.
	 */
	private Context baseContext;

	private String fileId = "";
	private String fragmentTag = "";
	private boolean showPrintButton = false;
	private ConsumerWebViewModel viewModel;
	private ConsumerGetFileBinding binding;
	/**
	 * Read from the extras and handed to the fragment as "time_sync_limit"; stays 0 when absent.
	 */
	private int timeSyncLimit = 0;

	public static class ConsumerWebFragment extends WebFragment
	{
		@Override
		public String extractHost(String urlString)
		{
			// Stays empty when the URL cannot be parsed; URI.getHost can also return null when the
			// URL has no host part.
			String host = "";
			try
			{
				URI uri = new URI(urlString);
				host = uri.getHost();
			}
			catch (Exception e)
			{
				Log.e("ConsuGetWebActivityy", "Error parsing URL ", e);
			}
			return host;
		}

		@Override
		protected boolean handleExternalUrl(String[] args)
		{
			StringBuilder arg_builder = new StringBuilder();
			String separator = "";
			// Joins the arguments with "/" between them, e.g. {"a", "b", "c"} gives "a/b/c".
			for (String arg : args)
			{
				arg_builder.append(separator);
				arg_builder.append(arg);
				separator = "/";
			}
			String urlString = arg_builder.toString();

			String requestedDomain = extractHost(urlString);
			String baseDomain = extractHost(this.targetUrl);

			// Only hosts are compared, so any path on the target host stays in the WebView; two
			// URLs that both fail to parse also match as empty strings.
			if (baseDomain.equals(requestedDomain))
			{
				// Same domain: leave the URL to the WebView
				return false;
			}

			// Otherwise, open using some 3rd party client (e.g. browser)
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(urlString));
			try
			{
				startActivity(intent);
			}
			catch (ActivityNotFoundException e)
			{
				Log.e("ConsuGetWebActivityy", "No app to open URL", e);
			}
			// Returns true even when no app could open the URL.
			return true;
		}
	}

	private WebFragment webFragment = null;

	private void printDocument()
	{
		PrintManager printManager = (PrintManager) baseContext.getSystemService(Context.PRINT_SERVICE);
		String name = getString(R.string.receipt) + " " + getString(R.string.app_name);

		PrintDocumentAdapter printDocumentAdapter =
			webFragment.getWebView().createPrintDocumentAdapter(name);

		PrintAttributes.Builder builder = new PrintAttributes.Builder();
		// Prints on A4 media; when no PrintManager is returned, nothing is printed.
		builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);

		if (printManager != null)
		{
			printManager.print(
				name, printDocumentAdapter, builder.build());
		}
	}

	private void reloadFile()
	{
		viewModel.loadFile(fileId);
	}

	private void onBackClick(View button)
	{
		onBackPressed();
	}

	private void onErrorDismissed(DialogInterface dialog)
	{
		finish();
	}

	public void handleResponse(final ApiResponse response)
	{

		ErrorCatalog.ErrorDetails error = response.getError();

		if (error != null)
		{
			// Error code 1 shows the no-network message and retries the load after 5000 ms. While
			// each retry keeps ending in STATE_ERROR with code 1, it schedules another retry.
			if (error.getCode() == 1)
			{
				ChangePinHelper.getInstance().show(ConsumerGetFileWebViewActivity.this, getString(R.string.no_network_message), -1, 0);
				new Handler(Looper.getMainLooper()).postDelayed(() -> reloadFile(),5000);
			}
			else
			{
				ErrorDialogs.showError(getSupportFragmentManager(), ConsumerGetFileWebViewActivity.this, response);
			}
		}

		// A response without error details closes the activity, for example a successful response
		// whose file list was empty, which the view model reports as STATE_ERROR.
		if (error == null)
		{
			finish();
		}
	}

	private void onStateChanged(Integer state)
	{

		// STATE_WAITING has no case below and leaves the page as it is.
		if (state == null)
		{
            return;
		}

        switch (state)
		{

			case ConsumerWebViewModel.STATE_ERROR:
				handleResponse(viewModel.getResponse());
				break;
			case ConsumerWebViewModel.STATE_NO_FILE:
				ConfirmDialog
					.showWithResIds(getSupportFragmentManager(), R.string.dlg_common_title_error,
						R.string.error_file_not_found)
					.setOnDismissListener((dialog) -> onErrorDismissed(dialog));
				break;
			case ConsumerWebViewModel.STATE_FETCHING:
				// Replaces the page with the spinner; STATE_FETCHED later loads the real content
				// over it.
				webFragment.loadHtml(loaderHtml);

				break;
			case ConsumerWebViewModel.STATE_FETCHED:
				ApiResponse response = viewModel.getResponse();

				if (response.isSuccess())
				{
                    ConsumerFileParser parser = new ConsumerFileParser();
					ArrayList<ConsumerFile> consumerFiles = parser.parse(response.getJson());
					// Only the first parsed file is shown; an empty list or a file without content
					// leaves the spinner page in place.
					if (!consumerFiles.isEmpty())
					{
                        ConsumerFile data = consumerFiles.get(0);
						if (data == null || data.getContent() == null)
						{
                            return;
						}
						// Write the file content to the WebView.
						String html = new String(data.getContent());
						webFragment.loadHtml(html);
						webFragment.reload();
					}
				}
				else
				{
					handleResponse(response);
				}
				break;
        }
	}

	private void onPrintClick(View button)
	{
		printDocument();
	}

	@Override
	protected void attachBaseContext(Context newBase)
	{
		baseContext = newBase;
		super.attachBaseContext(LocaleWrapper.wrap(newBase));
	}

	private void enableSecureFlag() {
		try {
			// Set security flag
			Window w = getWindow();
			w.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		catch (Exception e) {
			Log.e("ConsuGetWebActivityy", "Could not set window flags", e);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		binding = ConsumerGetFileBinding.inflate(getLayoutInflater());

		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null)
		{
			supportActionBar.setDisplayShowTitleEnabled(false);
		}

		Bundle extras = getIntent().getExtras();

		if (extras != null)
		{
			fileId = extras.getString("FILE_ID", "");
			showPrintButton = extras.getBoolean("SHOW_PRINT_BUTTON", false);
			timeSyncLimit = extras.getInt("TIME_SYNC_LIMIT_ID",0);
			fragmentTag = extras.getString("WEB_FRAG_TAG_ID", "");
		} else {
			Log.e("ConsuGetWebActivityy", " No extras!");
			// Calling finish in onCreate makes the system skip onStart and onResume, so loadFile
			// never runs with the empty id, but the rest of onCreate still runs with the default
			// options.
			finish();
		}

		if (fileId == null || fileId.isEmpty())
		{
			Log.e("ConsuGetWebActivityy", " No file id!");

			finish();
		}

		// Set content
		setContentView(binding.getRootView());

		// Enable secure flag
		enableSecureFlag();

		// Back button is only shown for external HTML tickets
		if (!fragmentTag.equals("ExtHtmlTicket"))
		{
			binding.backButton.setVisibility(View.GONE);
		}
		else
		{
			binding.backButton.setOnClickListener(b -> onBackClick(b));
		}

        FragmentManager fragmentManager = getSupportFragmentManager();

		// After recreation the fragment manager restores the existing fragment, so a new one is
		// added only on first creation; otherwise the restored one is used.
		if (savedInstanceState == null)
		{
			webFragment = new ConsumerWebFragment();
			Bundle args = new Bundle();
			args.putBoolean("set_user_login", false);
			args.putBoolean("hide_progress", true);
			args.putInt("time_sync_limit", timeSyncLimit);
			webFragment.setArguments(args);

			FragmentTransaction transaction = fragmentManager.beginTransaction();

			transaction.add(
				R.id.container, webFragment, fragmentTag);

			transaction.setMaxLifecycle(webFragment, Lifecycle.State.RESUMED);

			transaction.commit();
		}
		else
		{
			// Recovered by container id rather than by fragmentTag, so whichever fragment sits in
			// R.id.container is used.
			webFragment = (WebFragment) fragmentManager.findFragmentById(R.id.container);
		}

		viewModel =
			new ViewModelProvider(this).get(ConsumerWebViewModel.class);

		// setBaseDomain empties the shared file cache whenever the domain differs from the
		// previous one.
		String baseDomain = AppSession.getInstance().getBaseDomain();

		viewModel.setBaseDomain(baseDomain);

		// With the activity as owner, states are delivered only while it is at least started, and
		// observation stops when it is destroyed.
		viewModel.getState().observe(ConsumerGetFileWebViewActivity.this,
			state -> onStateChanged(state));

		if (showPrintButton)
		{
			binding.printButton.setVisibility(View.VISIBLE);
			binding.printButton.setOnClickListener(b -> onPrintClick(b));
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Runs on every resume, so returning from the print dialog or another app loads the file
		// again; the view model's cache avoids a new request while the cached file is still valid.
		viewModel.loadFile(fileId);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}
}
