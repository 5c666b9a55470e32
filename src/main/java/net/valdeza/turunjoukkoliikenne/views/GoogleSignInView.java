/*
 * Wraps a SignInButton whose tap calls signIn, which first calls load. load makes the sign-in
 * client once, asking for the email, and registers for the result once a registry is set.
 * setResultRegistry must come before the tap, or the tap launches nothing. The result intent is
 * turned into an account, and the listener gets it, or null when the task failed.
 */
package net.valdeza.turunjoukkoliikenne.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.tasks.Task;

/**
 * The "sign in with Google" button of the login screens. A tap starts Google Sign-In through the
 * result registry handed in by the screen; the signed-in account, or null when sign-in failed or
 * was cancelled, goes to the listener.
 */
public class GoogleSignInView extends FrameLayout {
  /** Receives the result of one sign-in. */
  public interface OnGoogleSignInCompleteListener {
    void onGoogleSignInComplete(@Nullable GoogleSignInAccount account);
  }

  private OnGoogleSignInCompleteListener listener;
  private ActivityResultRegistry resultRegistry;
  /**
   * Registered once; a registry set after that is not used.
   */
  private ActivityResultLauncher<android.content.Intent> launcher;
  private GoogleSignInClient client;

  public GoogleSignInView(@NonNull Context context) {
    this(context, null);
  }

  public GoogleSignInView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    SignInButton button = new SignInButton(context);
    button.setOnClickListener(v -> signIn());
    addView(button);
  }

  public void setOnGoogleSignInCompleteListener(OnGoogleSignInCompleteListener listener) {
    this.listener = listener;
  }

  public void setResultRegistry(ActivityResultRegistry resultRegistry) {
    this.resultRegistry = resultRegistry;
  }

  /** Prepares the sign-in client and registers for the sign-in result. */
  public void load() {
    if (client == null) {
      GoogleSignInOptions options =
          new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
      client = GoogleSignIn.getClient(getContext(), options);
    }
    if (launcher == null && resultRegistry != null) {
      // The key names this registration in the registry, and its result comes to onSignInResult.
      launcher = resultRegistry.register("google_sign_in",
          new ActivityResultContracts.StartActivityForResult(), this::onSignInResult);
    }
  }

  private void signIn() {
    load();
    if (launcher != null) {
      // client is never null here, as load has just made it.
      launcher.launch(client.getSignInIntent());
    }
  }

  private void onSignInResult(ActivityResult result) {
    // A cancelled sign-in may bring no data; that gives a failed task and so a null account.
    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
    // getResult is only called on success, since on a failed task it throws.
    GoogleSignInAccount account = task.isSuccessful() ? task.getResult() : null;
    if (listener != null) {
      listener.onGoogleSignInComplete(account);
    }
  }
}
