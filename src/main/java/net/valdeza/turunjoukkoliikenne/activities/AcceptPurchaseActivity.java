/*
 * Confirms a purchase with a four-digit PIN or a biometric check. It reads the chosen payment
 * method and purchase object from the intent, then shows the product name, price, VAT and account
 * icon, plus an optional external logo. Typed digits drive the dot indicators. At four digits
 * handleAuthResult checks the PIN through AppSession. Biometric callbacks reach the same method
 * through onBiometricError. Acceptance sets RESULT_OK and finishes. A failure shows a warning. A
 * PIN lock opens a dialog that leads either to a fresh app start (offline) or to the change-PIN
 * screen.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import api.AppSession;

import app.binding.AcceptPurchaseBinding;

import app.dialog.ConfirmDialog;

import feedback.FeedbackConfig;

import app.user.NetworkStatus;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;
import net.payiq.kilpilahti.R;

import org.json.JSONObject;

import purchase.PurchaseObject;

import results.PaymentMethod;

import settings.FeatureFlags;

import util.BiometricHelper;
import util.DrawableUtils;
import util.KeyboardUtils;
import util.LogoDownloader;
import util.StatusBarUtils;
import util.TextHelper;

public class AcceptPurchaseActivity extends AppCompatActivity  {
    private AcceptPurchaseBinding binding;
    private BiometricHelper fingerprintHelper;
    private PaymentMethod selectedAccount;
    /**
     * Only onCreate sets this true. setupPinState and resetToPinEntry can clear it, and once
     * cleared it stays false for the rest of this activity instance.
     */
    private boolean fingerprintEnabled = false;
    /**
     * Counts failed biometric results in handleAuthResult. setupPinState resets it to zero on
     * every onStart.
     */
    private int attemptCount = 0;
    /**
     * Set by completePurchase, so a later onResume finishes instead of re-arming the inputs.
     */
    private boolean finishRequested = false;
    private PurchaseObject purchaseObject;
    /**
     * The last PIN warning shown. The text watcher's beforeTextChanged keeps a warning equal to
     * this and blanks any other.
     */
    private String lastErrorMessage;

    /**
     * Index i here pairs with index i in dotCircleIds. updateDots and resetDots loop over exactly
     * four entries.
     */
    private static final int[] pinDotIds = new int[]{
            R.id.pinDot1,
            R.id.pinDot2,
            R.id.pinDot3,
            R.id.pinDot4
    };
    private static final int[] dotCircleIds = new int[]{
            R.id.dot1Circle,
            R.id.dot2Circle,
            R.id.dot3Circle,
            R.id.dot4Circle
    };
    /**
     * Filled in onCreate from the id arrays. This must happen before the first resetDots or
     * updateDots call.
     */
    private View[] pinDots;
    private View[] dotCircles;

    private Animation blinkAnimation;

    private ImageView logoView;
    private String externalLogoUrl = null;
    private LogoDownloader imageLoader;
    
    /**
     * Passed to the logo downloader. showLogo only makes the logo view visible.
     */
    final LogoDownloader.Callback logoLoadCallback = this::showLogo;

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity reaches STARTED.
     */
    final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onChangePinResult(result)
    );


    private void finishActivity() {
        finish();
    }

    /**
     * Android 13 (TIRAMISU) and later use the typed getSerializableExtra. Older versions use the
     * untyped call with a cast. Either extra can be null when it is absent.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();

        // Retrieve the selected account and purchase object from the intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            selectedAccount = intent.getSerializableExtra("selected_account", PaymentMethod.class);
            purchaseObject = intent.getSerializableExtra("PURCHASEOBJECT", PurchaseObject.class);
        } else {
            selectedAccount = (PaymentMethod) intent.getSerializableExtra("selected_account");
            purchaseObject = (PurchaseObject) intent.getSerializableExtra("PURCHASEOBJECT");
        }
    }

    /**
     * The change-PIN screen opens with its back button disabled. Its result comes back to
     * onChangePinResult.
     */
    private void openChangePin() {
        Intent intent = new Intent(this, ChangePinActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EnableBackButton",false);
        intent.putExtra("FromAcceptPurchase",true);

        resultLauncher.launch(intent);
    }

    private void showLogo(){
        logoView.setVisibility(View.VISIBLE);
    }

    /**
     * success is either the biometric outcome text (type "finger") or the typed PIN (type "pin").
     * pinFailCount starts at 4, and only a "pin" call replaces it. Traces: a matching biometric
     * marker resets attempts and completes the purchase. For a PIN, checkPin returning 0 completes
     * the purchase, and any other value becomes the warning's attempt number. A failed biometric
     * result while fingerprint is off also lands in the warning branch, with 4.
     */
    private synchronized void handleAuthResult(String success, String type) {
        new StringBuilder().append("handleFinished ").append(type);

        int pinFailCount = 4;

        boolean isSuccess = false;

        try {

            // For PIN entries this compares the digits to the marker, so the outcome there rests
            // on checkPin alone.
            isSuccess = success.equals("biometric_check_success");

            if (isSuccess == false) {
                if (fingerprintEnabled && type.equals("finger")) {
                    // ?? HOX pitääkö myös väliaikainen lukitus
                    // lisätä tässä kohtaa?
                    attemptCount++;
                    // The attempt number shown counts biometric failures on this screen only; the
                    // second failure shows 2.
                    String reason = getString(R.string.dlg_pin_invalid_message)
                            .replace("{attempt}", String.valueOf(attemptCount));

                    binding.txtWarning.setText(reason);
                    binding.txtWarning.setVisibility(View.VISIBLE);
                    binding.pinEdit.setText("");
                    updateDots("");

                    return;
                }
            }

            // update and check the pin fail count
            if (type.equals("pin")) {
                // For example, a wrong PIN for which checkPin returns 2 shows the message with
                // {attempt} replaced by 2.
                pinFailCount = AppSession.getInstance().checkPin(success);
            }

            if ((!isSuccess) && (pinFailCount != 0)) {

                if (pinFailCount != 4) {
                    new StringBuilder().append("Pin is not ok. Pin fail count is ").append(pinFailCount);
                }
                
                // A locked account opens the logout dialog and returns before the warning is
                // written or the field cleared.
                if (AppSession.getInstance().getAccount().isPinLocked() == true) {
                    showPinLogoutDialog();
                    return;
                }
                
                String reason = getString(R.string.dlg_pin_invalid_message)
                        .replace("{attempt}", String.valueOf(pinFailCount));

                binding.txtWarning.setVisibility(View.VISIBLE);
                binding.txtWarning.setText(reason);
                // Recorded before the field is cleared on the next line, so that clearing does not
                // make beforeTextChanged blank this warning.
                lastErrorMessage = reason;
                binding.pinEdit.setText("");
                updateDots("");
            } else {
                if (isSuccess) {
                    AppSession.getInstance().getAccount().resetPinAttempts();
                    binding.txtWarning.setText("");
                    binding.txtWarning.setVisibility(View.GONE);
                }
                // Reached on biometric success or when checkPin returned 0.
                completePurchase();
            }
        } catch (Exception e) {
            Log.e("AcceptPurchaseActivity", "*** Exception in HandleFinished ***", e);
        }
    }

    private synchronized void showPinLogoutDialog() {
        showLogoutConfirmation();
        return;
    }

    /**
     * Any exception while showing the dialog is logged and the screen stays as it is. Dismissing
     * the dialog, by any means, runs onLogoutConfirmed.
     */
    private void showLogoutConfirmation() {
        try {
            // show the user a dialog that shows that they have failed too many
            // times and have to log back in
            ConfirmDialog.showWithResIds(getSupportFragmentManager(),0,R.string.dlg_pin_logout_message)
            .setOnDismissListener(dl -> onLogoutConfirmed(dl));

        } catch (Exception e) {
            Log.e("AcceptPurchaseActivity", "Exception " + e.getMessage());
        }
    }
    
    /**
     * Marks the account unlocked and returns RESULT_OK to the caller before closing.
     */
    private synchronized void completePurchase() {
        
        finishRequested = true;
        setResult(RESULT_OK);
        AppSession.getInstance().getAccount().markUnlocked();
        finish();
    }
    
    /**
     * This runs 300 ms after resetPinInput posts it, so exceptions are caught and logged.
     */
    private void focusPinField() {
        try {
            EditText pinField = binding.pinEdit;
            if (pinField != null) KeyboardUtils.showKeyboard(this, pinField);
        } catch (Exception e) {
            Log.e("AcceptPurchaseActivity", "Exception when focusing pin, maybe activity has been closed", e);
        }
    }

    /**
     * Offline, the login state is reset and the session logged out before the app restarts at
     * login. Online, the user must set a new PIN instead.
     */
    private void onLogoutConfirmed(DialogInterface dl) {
        if (NetworkStatus.getInstance().isOfflineMode()) {
            AppSession.getInstance().getAccount().resetLoginState(false);
            AppSession.getInstance().logout(null);

            // start app again to show the login page
            openAppStart();

        } else {

            openChangePin();
        }
    }

    private void openAppStart() {

        Intent syncIntent = new Intent(this, AppStartActivity.class);
        syncIntent.putExtra("appStartActivityNextStage", 7);
        // NEW_TASK with CLEAR_TASK removes this screen and the rest of the task, so back cannot
        // return to the purchase.
        syncIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(syncIntent);
        finish();
    }

    /**
     * RESULT_OK only clears the warning, leaving the user on PIN entry. Cancelling restarts the
     * app. Any other code is ignored.
     */
    private void onChangePinResult(ActivityResult result) {

            if (result.getResultCode() == RESULT_OK) {
                clearError();
            } else if (result.getResultCode() == RESULT_CANCELED) {
                openAppStart();
            }

    }

    private void onPinFieldClick(View v){
        resetPinInput();
    }

    private void onPinAreaClick(View v){
        resetPinInput();
    }

    /**
     * Codes as handled: -1 is ignored, and 1 passes msg to handleAuthResult as a finger result. 7
     * and 9 show msg and switch to PIN only. -3 shows the PIN area and restarts entry. -2 shows
     * msg and then falls into default, which shows msg only after at least one biometric failure.
     */
    private void onBiometricError(int type, String msg){
        switch(type){
            case -1:
                break;
            case 1:
                handleAuthResult(msg,"finger");
                break;
            case 7:
            case 9:
                binding.txtWarning.setText(msg);
                binding.txtWarning.setVisibility(View.VISIBLE);
                resetToPinEntry();
                break;
            case -3:

                binding.mainPinTableArea.setVisibility(View.VISIBLE);
                binding.pinDots.setVisibility(View.VISIBLE);

                resetPinInput();
                break;
            case -2:
                binding.txtWarning.setText(msg);
                binding.txtWarning.setVisibility(View.VISIBLE);
                // falls through
            default:
                if(attemptCount>0){
                    binding.txtWarning.setVisibility(View.VISIBLE);
                    binding.txtWarning.setText(msg);
                }
        }
    }

    /**
     * Nothing happens when the helper reports biometrics unavailable. Otherwise the keyboard is
     * hidden before the prompt starts.
     */
    private void onFingerprintButtonClick(BiometricHelper.BiometricListener biometricListener,View v){
        if (fingerprintHelper.isAvailable(this)) {
            KeyboardUtils.hideKeyboard(this, binding.pinEdit);

            fingerprintHelper.authenticate(biometricListener);
        }

    }
    
    /**
     * The instruction text depends on fingerprintEnabled, so resetToPinEntry calls this again to
     * swap the text. Product labels are skipped when the product JSON is null. Account labels are
     * skipped when no account was passed.
     */
    private void updatePriceDisplay(){
        
        JSONObject jsonProduct = purchaseObject.getProduct().getJson();
        if(jsonProduct != null) {
            String message;

            // Määritellään viesti fingerprintin käytön mukaisesti
            if (fingerprintEnabled) {
                message = this.getString(R.string.accept_purchase_pin_finger);
            } else {
                message = this.getString(R.string.pin_for_purchase);

            }

            binding.txtMessage.setText(message);



            TextHelper.setText(FeedbackConfig.getName(jsonProduct), binding.shopDetailName);


            
            updatePriceLabels(jsonProduct);

        }
        
        if(selectedAccount != null){
            

            String accountType = selectedAccount.getType();

            // set icon
            
            int iconResource = TextHelper.getInstance().getIconResource(accountType);
            Drawable iconDrawable;
            // Resource id 0 means no icon, so the image is cleared instead of loaded.
            if (iconResource != 0) iconDrawable = ContextCompat.getDrawable(this, iconResource);
            else iconDrawable = null;
            binding.leftIcon.setImageDrawable(iconDrawable);

            // set description text
            String description = TextHelper.getInstance().getTitle(accountType, this);
            binding.paymentMethodName.setText(description);
            
        }

    }

    /**
     * The back_pressed extra lets the caller tell a back press apart from other cancellations. It
     * is set before super.onBackPressed finishes the activity.
     */
    private void returnCancelled() {
        Intent result = new Intent();
        result.putExtra("back_pressed",true);
        setResult(RESULT_CANCELED,result);

    }

    @Override
    public void onBackPressed() {
        returnCancelled();
        super.onBackPressed();
    }

    /**
     * Runs on every onStart. Traces: no biometric support clears the flag. A remembered choice
     * other than 1 clears it, while a remembered 1 leaves it as it is. With no remembered choice,
     * 1 is stored and the flag is left as it is.
     */
    private void setupPinState() {
        // Initialize the fingerprint helper with the current context
        fingerprintHelper.init(this);

        // Check if the device supports fingerprint authentication
        if (!fingerprintHelper.isAvailable(this)) {
            // If fingerprint is not supported, disable it
            fingerprintEnabled = false;
        } else if (AppSession.getInstance().isRememberEnabled()) {
            // If the user has already chosen a PIN mode
            int choice = AppSession.getInstance().getRememberState();
            if (choice != 1) {
                // If the user has not chosen to use fingerprint, keep it disabled
                fingerprintEnabled = false;
            }

        } else {
            // Set the default PIN choice to 1 (biometric)
            AppSession.getInstance().setRememberState(1);
        }
        // Reset the attempt count to zero
        attemptCount = 0;
        
        // Show or hide the fingerprint confirmation button based on the settings
        if (fingerprintEnabled) {
            binding.fingerPrintConfirmArea.setVisibility(View.VISIBLE);
        } else {
            binding.fingerPrintConfirmArea.setVisibility(View.GONE);
        }
        
        binding.mainPinTableArea.setVisibility(View.VISIBLE);
        binding.pinDots.setVisibility(View.VISIBLE);

    }

    

    /**
     * Example with "12": dots 0 and 1 are filled, the circle at index 2 blinks, and dots 2 and 3
     * stay empty. At four digits the PIN is being submitted, so resetDots returns the display to
     * empty with the first circle blinking.
     */
    private void updateDots(String enteredPin) {
        
        for (int i = 0; i < 4; i++) {
            if (i < enteredPin.length()) {
                pinDots[i].setBackgroundResource(R.drawable.dot_active); // Täytä piste
                dotCircles[i].clearAnimation();
                dotCircles[i].setVisibility(View.INVISIBLE);


            } else {
                pinDots[i].setBackgroundResource(R.drawable.dot_disable); // Tyhjä piste
                dotCircles[i].setVisibility(View.INVISIBLE);
                dotCircles[i].clearAnimation();

                if (i == enteredPin.length()) {
                    dotCircles[i].setVisibility(View.VISIBLE);
                    dotCircles[i].startAnimation(blinkAnimation);
                }
            }
        }

        if (enteredPin.length() == 4) {
            resetDots();
        }
        
    }

    /**
     * Empties all four dots and hides every circle, then starts the blink on the first circle
     * only.
     */
    private void resetDots() {
        for (int i = 0; i < 4; i++) {
            pinDots[i].setBackgroundResource(R.drawable.dot_disable); // Tyhjä pallo
            
            dotCircles[i].clearAnimation();
            dotCircles[i].setVisibility(View.INVISIBLE);
        }

        dotCircles[0].startAnimation(blinkAnimation);
        dotCircles[0].setVisibility(View.VISIBLE);
        
    }

    
    /**
     * A custom price comes from the purchase object for the selected account, with no VAT line.
     * Otherwise a listed price with an account shows the account-type price. VAT is shown when
     * present, unless the HIDE_VAT_ELEMENTS flag is on. A listed price without an account shows
     * the pay_type_choice_title string, and no price blanks both labels.
     */
    private void updatePriceLabels(JSONObject jsonProduct){
        
        if (purchaseObject.hasCustomPrice()) {
            String priceCurrency = FeedbackConfig.getCurrency(jsonProduct);
            String priceString = purchaseObject.getPrice(selectedAccount);
            String priceFormatted = DrawableUtils.formatPrice(this, priceString, priceCurrency);
            binding.shopDetailPrice.setText(priceFormatted);
            binding.shopDetailVat.setText("");
        } else {
            
            
            if (jsonProduct != null) {
                String price = FeedbackConfig.getPrice(jsonProduct);
                String priceCurrency = FeedbackConfig.getCurrency(jsonProduct);
                String vat = FeedbackConfig.getVat(jsonProduct);
                
                if (!price.isEmpty() && (selectedAccount) != null) {
                    String priceFinal = FeedbackConfig.getPrice(jsonProduct, selectedAccount.getType());
                    String priceFormatted = DrawableUtils.formatPrice(this, priceFinal, priceCurrency);
                    new StringBuilder().append("new price: ").append(priceFormatted).toString();
                    binding.shopDetailPrice.setText(priceFormatted);

                    if (!vat.isEmpty()) {

                        if(FeatureFlags.getInstance().isEnabled("HIDE_VAT_ELEMENTS")){
                            binding.shopDetailVat.setText("");
                        }
                        else{
                            String vatFormatted = this.getString(R.string.vat_string).replace("{vat}", vat);
                            binding.shopDetailVat.setText(vatFormatted);
                        }

                    } else {
                        binding.shopDetailVat.setText("");
                    }
                } else if (!price.isEmpty()) {
                    binding.shopDetailPrice.setText(R.string.pay_type_choice_title);
                    binding.shopDetailVat.setText("");
                } else {
                    binding.shopDetailPrice.setText("");
                    binding.shopDetailVat.setText("");
                }
            }
            
        }
        
    }

    /**
     * Hides the fingerprint area and refreshes the instruction text for PIN-only entry.
     */
    public void resetToPinEntry() {
        binding.fingerPrintConfirmArea.setVisibility(View.GONE);

        fingerprintEnabled = false;
        updatePriceDisplay();

    }

    /**
     * Clearing the text fires the text watcher. The keyboard request is delayed 300 ms on the main
     * looper.
     */
    public void resetPinInput() {

        binding.pinEdit.setText("");
        // Siirry ponttien ruudukkoon:
        updateDots("");
        binding.mainPinTableArea.setVisibility(View.VISIBLE);
        new Handler(Looper.getMainLooper()).postDelayed(() -> focusPinField(), 300);

    }

    void clearError() {
        binding.txtWarning.setText("");
        binding.txtWarning.setVisibility(View.GONE);
    }
    
    /**
     * Does nothing while fingerprint is off. The listener sends every biometric callback to
     * onBiometricError. The confirm button appears only when biometrics are available.
     */
    public void setupFingerprint() {
        if (fingerprintEnabled) {
            fingerprintHelper.init(this);
        } else {
            return;
        }

        BiometricHelper.BiometricListener biometricListener = (int error, String message) -> {
            onBiometricError(error, message);
        };

        if (fingerprintHelper.isAvailable(this)) {
            binding.confirmButton.setVisibility(View.VISIBLE);
            binding.confirmButton.setOnClickListener(v -> {

                onFingerprintButtonClick(biometricListener, v);
            });


        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = AcceptPurchaseBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        //set status bar color
        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);

        // varmistus, että applikaatio nousee tarvittaessa
        AppSession.getInstance().ensureInitialized();

        // Initialize the biometric helper
        fingerprintHelper = new BiometricHelper(this, this);


        externalLogoUrl = getIntent().getStringExtra("ExternalShopLogo");

        if (externalLogoUrl != null) {

            if(imageLoader ==null){
                imageLoader = LogoDownloader.getInstance(this);
            }
            
            logoView = findViewById(R.id.accept_purchase_logo);
            // A cached bitmap is shown at once. With null the view stays hidden until the callback
            // makes it visible.
            Bitmap cachedLogo = imageLoader.loadImage(externalLogoUrl, logoView, 0L, logoLoadCallback);

            if(cachedLogo == null){
                logoView.setVisibility(View.GONE);
            }
            else{
                logoView.setImageBitmap(cachedLogo);
            }
        }



        readIntentExtras();

        binding.mainPinTableArea.setOnClickListener(this::onPinAreaClick);

        binding.pinEdit.setOnClickListener(this::onPinFieldClick);

        binding.pinEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Fires on every edit, including the clears done by this class. Only a warning
                // other than lastErrorMessage is blanked.
                if(!binding.txtWarning.getText().toString().equals(lastErrorMessage)){
                    binding.txtWarning.setText("");
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // check the PIN once enough digits have been entered
                updateDots(s.toString());
                // The fourth digit triggers the check. On a failure handleAuthResult clears the
                // field, which restarts the dots.
                if (s.length() >= 4) {
                    handleAuthResult(s.toString(), "pin");
                }
            }
        });

        binding.txtWarning.setVisibility(View.GONE);

        pinDots = new View[pinDotIds.length];
        dotCircles = new View[dotCircleIds.length];

        for (int i = 0; i < pinDotIds.length; i++) {
            pinDots[i] = findViewById(pinDotIds[i]);
            dotCircles[i] = findViewById(dotCircleIds[i]);
        }

        // Starts enabled. onStart's setupPinState may then clear it, before onResume's
        // setupFingerprint reads it.
        fingerprintEnabled =true;

        blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.blink_dots);
        resetDots();
        resetPinInput();

        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After completePurchase this only finishes. Otherwise the fingerprint button and PIN
        // field are set up again on every resume.
        if (finishRequested) {
            finishActivity();
        } else {
            setupFingerprint();
            resetPinInput();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setupPinState();
        updatePriceDisplay();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

}
