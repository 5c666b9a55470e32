/*
 * Hosts the SDK's web app in a ChangersView and acts as that view's listener, bridging web
 * requests to native Android features. On the first start it authenticates the client, then the
 * user, then optionally the push-notification user, and only then starts the web view. Later
 * starts only reload the view once the refresh interval has passed. Camera and QR requests pass
 * through a runtime permission check, and captured photos are decoded, rotated, compressed and
 * returned to the view as Base64. Location and activity permissions are requested one group at a
 * time, with each grant re-entering onRequestPermissions to ask for the next group.
 */
package com.zenrania.sdk.activity

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.MediaStore
import android.provider.Settings
import android.text.Html
import android.util.Base64
import android.view.View
import android.widget.ProgressBar
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import com.zenrania.sdk.R
import com.zenrania.sdk.app.Changers
import com.zenrania.sdk.model.ClientToken
import com.zenrania.sdk.model.DebugData
import com.zenrania.sdk.model.DebugInfo
import com.zenrania.sdk.service.Logger
import com.zenrania.sdk.service.Prefs
import com.zenrania.sdk.view.ChangersView
import com.zenrania.sdk.view.fixRotation
import com.zenrania.sdk.view.resizeAndCompressImageBeforeSend
import com.zenrania.sdk.view.showLongToast
import com.google.android.play.core.review.ReviewManagerFactory
import com.pusher.pushnotifications.PushNotifications
import de.solvaren.tracker.SolvaRen
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import io.github.g00fy2.quickie.QRResult
import io.github.g00fy2.quickie.ScanQRCode
import statusbar.StatusBarColor

/**
 * The activity is set as the view's listener only in startWebApp, which runs after both
 * authentication steps in onStart have succeeded.
 */
internal class WebActivity : AppCompatActivity(), ChangersView.ChangersViewListener {

    companion object {


        /**
         * Request code passed to startActivityForResult for CameraActivity and matched again in
         * onActivityResult.
         */
        val REQUEST_IMAGE_CAPTURE = 1



        /**
         * Passed to Changers.requestLocationSettings when permissions are granted but the location
         * settings are not yet satisfied.
         */
        private const val REQUEST_CHANGERS_LOCATION_SETTINGS = 200
        /**
         * One code is shared by every location and activity permission request and by the
         * rationale dialog, so onRequestPermissionsResult handles all of them in a single branch.
         */
        private const val REQUEST_CHANGERS_PERMISSIONS = 100
        /**
         * Three hours, which TimeUnit converts to 10,800,000 ms for the comparison in
         * timeToRefresh.
         */
        private const val REFRESH_INTERVAL_HOURS = 3L
        /**
         * The channel id is prefixed with the app name; if building a channel with this id throws,
         * createNotificationChannel uses a fixed fallback id instead.
         */
        private val NOTIFICATION_CHANNEL_INFO = "${Changers.appName}.notification_channel_info"

        fun newIntent(context: Context) =
            Intent(context, WebActivity::class.java).apply {
                // Removes any activities stacked above an existing instance of this activity in
                // the task; onNewIntent covers the case where that instance receives the new
                // intent.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }

    }
    /**
     * Content URI of the camera output file. openCamera sets it, and getBitmapFromUri and
     * fixRotation read it after the capture result arrives.
     */
    private var imageUri: Uri? = null
    /**
     * The permission launcher's callback receives only a boolean, so this field records whether a
     * granted camera permission should open the QR scanner or the photo camera.
     */
    private var forQrCode = false

    internal val tag = WebActivity::class.java.simpleName

    private val Android11: Boolean
        get() {
            // True on API 30 and above, where background location and activity recognition are
            // requested in their own steps.
            return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R
        }

    private val PowerSaverMode: Boolean
        get() {
            val pm =
                getSystemService(Context.POWER_SERVICE) as PowerManager
            return pm.isPowerSaveMode
        }

    /**
     * Reported in debug info as one of three strings. On API 29, for example, a granted
     * fine-location permission skips the first check and yields "while_in_use".
     */
    private val GpsPermissionStatus: String
        get() {
            if (Android11 && ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                return "always"
            }
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                return "while_in_use"
            }
            return "denied"
        }

    /**
     * Returns null when decoding the saved file throws, so onActivityResult can fall back to the
     * thumbnail in the result extras.
     */
    private fun getBitmapFromUri(): Bitmap? {
        return try {
            MediaStore.Images.Media.getBitmap(contentResolver, imageUri)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Fallback encoder used when resizing fails: JPEG at quality 50. Base64.DEFAULT also inserts
     * line breaks into the output.
     */
    private fun getStringImage(bmp: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos)
        val imageBytes = baos.toByteArray()
        return Base64.encodeToString(imageBytes, Base64.DEFAULT)
    }

    /**
     * Reads whatever intent is current, so onNewIntent must call setIntent before calling this.
     * Links without data or without a host are ignored.
     */
    private fun handleDeepLink() {
        val deeplink = intent.data ?: return
        // Lower-casing with Locale.ROOT keeps the host comparison independent of the device
        // language.
        val host = deeplink.host?.lowercase(Locale.ROOT) ?: return
        // Only deep links pointing at the known API hosts are stored
        if (isHostOf(host, "api.tenant-one.example")
            || isHostOf(host, "api.tenant-two.example")
        ) {
            Prefs(this).deeplinkUrl = deeplink.toString()
        }
    }

    /**
     * Matches the exact domain or any subdomain. For example, "eu.api.tenant-one.example" matches,
     * but "xapi.tenant-one.example" does not, because the suffix must start with a dot.
     */
    private fun isHostOf(host: String, domain: String): Boolean =
        host == domain || host.endsWith(".$domain")

    /**
     * Uses the flagged overload on API 24 and above and the single-argument form on older devices.
     */
    private fun html(source: String) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
    else
        Html.fromHtml(source)

    /**
     * Runs the network call on the IO dispatcher and returns the token, or null when anything is
     * thrown. A previous invalid-token mark is cleared only when the returned token is non-blank.
     */
    private suspend fun logUserIn(uuid: String) = withContext(Dispatchers.IO) {
        try {
            Changers.logUserIn(uuid).also { userToken ->
                Logger.logIfDebug(tag, "User uuid=${userToken.uuid} logged in successfully.")

                if (!userToken.token.isNullOrBlank()) {
                    sharedPrefs().tokenIsInvalid = false
                }
            }

        } catch (t: Throwable) {
            Logger.e(tag, "Cannot create user. ERROR: $t")
            null
        }
    }

    /**
     * Signs up on the IO dispatcher and returns the new token, or null on any throwable.
     */
    private suspend fun createNewUser() = withContext(Dispatchers.IO) {
        try {
            Changers.signup().also { userToken ->
                Logger.logIfDebug(tag, "User uuid='${userToken.uuid}' created.")
            }

        } catch (t: Throwable) {
            Logger.e(tag, "Cannot create user. ERROR: $t")
            null
        }
    }


    /**
     * With a stored uuid, it logs in and returns that same uuid even if the login fails. Without
     * one, it signs up and returns the new uuid or null. onStart ignores the return value and
     * re-checks Changers.isUserAuthenticated instead.
     */
    private suspend fun authenticateUser(): String? {
        val existingUUID = sharedPrefs().userToken.uuid

        Logger.logIfDebug(tag, "Will authenticate user: $existingUUID")
        Logger.logIfDebug(tag, "Existing uuid: $existingUUID")

        val uuid = if (existingUUID.isNullOrBlank()) {
            Logger.logIfDebug(tag, "No uuid. Create a new user")
            createNewUser()?.uuid
        } else {
            Logger.logIfDebug(tag, "Loggin user in: $existingUUID")
            // The fresh token is stored only when login succeeds, so a failed login leaves the
            // previously saved token in place.
            logUserIn(existingUUID)?.also { freshToken ->
                sharedPrefs().userToken = freshToken
            }
            existingUUID
        }

        return uuid
    }

    /**
     * Returns null on failure. onStart then re-checks Changers.isClientAuthenticated rather than
     * this result.
     */
    private suspend fun requestClientToken(): ClientToken? =
        withContext(Dispatchers.IO) {
            try {
                Changers.authenticateClient().also {
                    Logger.logIfDebug(tag, "Client token: $it")
                }
            } catch (t: Throwable) {
                Logger.e(tag, "Client cannot be authenticated: ", t)
                null
            }
        }

    /**
     * Opens the system details page for this package, where the user can grant permissions that
     * were denied.
     */
    private fun openAppSettings() {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:${this@WebActivity.packageName}")
        ).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
    }

    private fun openCamera() {
        // A fixed file name means each capture replaces the previous one. The authority must match
        // a FileProvider declared as "<package>.fileprovider".
        val file = File(filesDir, "cameraimage.jpg")

        imageUri = FileProvider.getUriForFile(
            applicationContext,
            "$packageName.fileprovider", file
        )

        val picIntent = Intent(this, CameraActivity::class.java)
        startActivityForResult(picIntent, REQUEST_IMAGE_CAPTURE)
    }

    /**
     * Registered while the activity is being constructed, as the Activity Result API requires
     * before the activity reaches STARTED.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                // Resumes the action that was waiting on this permission, as chosen by forQrCode
                // in onCameraRequested.
                if (forQrCode) {
                    showQrCodeScanner()
                } else {
                    openCamera()
                }

            } else {
                // On denial, the QR path explains why the camera is needed and offers the app
                // settings, while the photo path only informs the web view.
                if (forQrCode) {
                    AlertDialog.Builder(this)
                        .setTitle(R.string.qrcode_requires_camera_title)
                        .setMessage(R.string.qrcode_requires_camera_message)
                        .setNegativeButton(R.string.action_cancel) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .setPositiveButton(R.string.action_open_app_settings) { dialog, _ ->
                            openAppSettings()
                            dialog.dismiss()
                        }.also {
                            it.show()
                        }
                } else {
                    findViewById<ChangersView>(R.id.changersView)!!
                        .cameraPermissionDenied()
                }
            }
        }

    /**
     * The result is ignored; the request exists only so the system shows the prompt.
     */
    private val requestNotificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { _: Boolean ->
        }

    /**
     * Routes each scanner outcome: content goes to the web view, a missing permission goes into
     * the camera permission flow, cancellation does nothing, and errors are shown as a toast.
     */
    val scanQrCodeLauncher = registerForActivityResult(ScanQRCode()) { result ->
        when (result) {
            is QRResult.QRSuccess -> result.content.apply {
                findViewById<ChangersView>(R.id.changersView)!!.sendQrCode(rawValue)
            }
            is QRResult.QRMissingPermission -> requestPermissionLauncher.launch(Manifest.permission.CAMERA)
            is QRResult.QRUserCanceled -> Unit
            is QRResult.QRError -> showLongToast(
                this@WebActivity,
                result.exception.localizedMessage
            )
        }
    }


    /**
     * Asks only when the permission is not yet granted, using a launcher whose result is
     * discarded.
     */
    private fun requestNotificationPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    /**
     * The first matching branch wins, so each call asks for one group only. For example, on API 30
     * with fine, background and activity recognition all required, the first call asks for fine
     * location alone. The grant then re-enters onRequestPermissions for the next group. Android 11
     * requires background location to be requested separately from foreground location.
     */
    private fun requestPermissionsCaringForOrder(requiredPemissions: Array<String>) {
            when {
                Android11 && Manifest.permission.ACCESS_FINE_LOCATION in requiredPemissions
                        || Manifest.permission.ACCESS_COARSE_LOCATION in requiredPemissions ->
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        REQUEST_CHANGERS_PERMISSIONS
                    )
                (Android11 && Manifest.permission.ACCESS_BACKGROUND_LOCATION in requiredPemissions) ->
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                        REQUEST_CHANGERS_PERMISSIONS
                    )
                (Android11 && Manifest.permission.ACTIVITY_RECOGNITION in requiredPemissions) ->
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.ACTIVITY_RECOGNITION),
                        REQUEST_CHANGERS_PERMISSIONS
                    )
                else -> ActivityCompat.requestPermissions(
                    this,
                    requiredPemissions,
                    REQUEST_CHANGERS_PERMISSIONS
                )
            }

    }

    /**
     * Returns the same Changers.sharedPrefs object that timeToRefresh and onStart use directly.
     */
    internal fun sharedPrefs() = Changers.sharedPrefs

    /**
     * Shows the auto-tracking disclosure as HTML and requests the given permissions only after the
     * user taps OK, under the shared permission request code.
     */
    private fun showPermissionRationale(permissions: Array<String>) {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.permission_disclosure_autotracking_title))
            .setMessage(html(getString(R.string.permission_disclosure_autotracking_message)))
            .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
                ActivityCompat.requestPermissions(
                    this,
                    permissions,
                    REQUEST_CHANGERS_PERMISSIONS
                )
            }
            .show()
    }

    private fun showQrCodeScanner() {
        scanQrCodeLauncher.launch(null)
    }

    /**
     * Passing lifecycleScope ties the view's coroutines to this activity's lifecycle, so they are
     * cancelled when it is destroyed.
     */
    internal fun startWebApp() {
        findViewById<ChangersView>(R.id.changersView)!!.apply {
            listener = this@WebActivity
            setScope(lifecycleScope)
            start()
        }
    }


    /**
     * Compares the elapsed time since the last start or reload against three hours. A stored value
     * of 0, for example, always yields true.
     */
    private fun timeToRefresh(): Boolean =
        (System.currentTimeMillis() - Changers.sharedPrefs.lastRefreshed) > TimeUnit.HOURS.toMillis(
            REFRESH_INTERVAL_HOURS
        )

    /**
     * Channels exist only on API 26 and above. Creating a channel with an existing id again only
     * updates it, so calling this repeatedly is harmless. The notification permission request
     * follows channel setup.
     */
    override fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        val notificationInfo = getString(R.string.notification_channel_info)

        // The app name becomes the channel description, and the localized string becomes the
        // visible channel name.
        val name = Changers.appName

        val channel = try {
            NotificationChannel(
                NOTIFICATION_CHANNEL_INFO,
                notificationInfo,
                NotificationManager.IMPORTANCE_DEFAULT
            )
        } catch (e: Exception) {
            // Fallback.
            NotificationChannel(
                "hamm.notification_channel_info",
                notificationInfo,
                NotificationManager.IMPORTANCE_DEFAULT
            )
        }

        channel.apply {
            description = name
        }

        (getSystemService(Context.NOTIFICATION_SERVICE)
                as NotificationManager).createNotificationChannel(channel)

        requestNotificationPermission()
    }

    override fun hideLoading() {
        findViewById<ProgressBar>(R.id.progres)!!.visibility = View.GONE
        findViewById<ChangersView>(R.id.changersView)!!.visibility = View.VISIBLE
    }

    /**
     * Handles only successful camera results. Decoding and encoding run on the IO dispatcher, and
     * the Base64 string is delivered to the view back on the main thread.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)



        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            var uriImage = getBitmapFromUri()

            if (uriImage == null) {
                // Falls back to the thumbnail bitmap in the extras. If that is missing too, the
                // method returns before the progress bar is shown.
                uriImage = data?.extras?.get("data") as? Bitmap ?: return
            }

            findViewById<ProgressBar>(R.id.progres)!!.visibility = View.VISIBLE
            lifecycleScope.launch(Dispatchers.IO) {
                // Rotation correction is applied only when a file URI exists; otherwise img is
                // null and the unrotated bitmap is used.
                val img = imageUri?.let { fileUri ->
                    fixRotation(uriImage, fileUri, this@WebActivity)
                }
                // If resizing and compressing throws, the plain quality-50 encoder is used
                // instead.
                val encodedImage = try {
                    (img ?: uriImage).resizeAndCompressImageBeforeSend()
                } catch (e: Exception) {
                    getStringImage(uriImage)
                }
                // View updates must run on the main thread; this child coroutine stays inside
                // lifecycleScope.
                launch(Dispatchers.Main) {
                    findViewById<ChangersView>(R.id.changersView)!!.returnImageAsBase64(encodedImage)
                    findViewById<ProgressBar>(R.id.progres)!!.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Back navigation walks the web history first and closes the activity only when the web view
     * has no page to go back to.
     */
    override fun onBackPressed() {
        if (findViewById<ChangersView>(R.id.changersView)!!.canGoBack())
            findViewById<ChangersView>(R.id.changersView)!!.goBack()
        else
            finish()
    }

    /**
     * forQrCode is stored only when the permission prompt is needed, because in the granted case
     * the action runs immediately.
     */
    override fun onCameraRequested(forQrCode: Boolean) {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            this.forQrCode = forQrCode
            requestPermissionLauncher.launch(Manifest.permission.CAMERA)
        } else {
            if (forQrCode) {
                showQrCodeScanner()
            } else {
                openCamera()
            }
        }
    }

    override fun onCloseWebApp() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.changerssdk_activity_web)

        // Push notifications start only when an instance id is configured. The same condition
        // gates pusherAuthenticateUser in onStart.
        if (!Changers.pusherInstanceId.isNullOrBlank()) {
            PushNotifications.start(this, Changers.pusherInstanceId)
        }
        handleDeepLink()
    }

    override fun onError(message: String, code: Int) {
        AlertDialog.Builder(this).apply {
            setTitle("Web App error: $code")
            setMessage(message)
            setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
            }
            show()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that handleDeepLink reads the new link rather than the
        // launch one.
        setIntent(intent)
        handleDeepLink()
    }


    /**
     * Called by the web view and again after each grant of fine or background location. On Android
     * 11 and above, the first call in an activity instance shows an explanation dialog before
     * requesting. Once all permissions are held, it checks the device location settings instead.
     */
    override fun onRequestPermissions() {
        if (!Changers.hasRequiredPermissions()) {
            val requiredPemissions = Changers.getRequiredPemissions()
            Logger.logIfDebug(tag, "request permissions: ${requiredPemissions.map { it }}")
            if (Android11 and isOnboarding) {

                // Cleared before the dialog is shown, so later calls in this instance request
                // permissions directly.
                isOnboarding = false
                AlertDialog.Builder(this)
                    .setTitle(R.string.activate_automatic_tracking_title)
                    .setMessage(R.string.activate_automatic_tracking_copy)

                    .setPositiveButton(R.string.ok)
                    { dialog, _ ->
                        dialog.dismiss()

                        requestPermissionsCaringForOrder(requiredPemissions)
                    }
                    .show()
            } else {
                requestPermissionsCaringForOrder(requiredPemissions)
            }

        } else if (!Changers.hasRequiredLocationSettings()) {
            Logger.logIfDebug(tag, "request location settings")
            Changers.requestLocationSettings(this, REQUEST_CHANGERS_LOCATION_SETTINGS)
        }
    }

    /**
     * A plain instance field, so a recreated activity shows the onboarding dialog again.
     */
    private var isOnboarding = true

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == REQUEST_CHANGERS_PERMISSIONS) {
            // True only when the permission appears in the request and its grant slot exists and
            // is granted. An interrupted request delivers empty arrays, which yields false, and
            // the results then go to the view.
            fun hasPermission(permission: String, permissions: Array<out String>, grantResults: IntArray): Boolean {
                return permission in permissions && permissions.indexOf(permission)
                    .let { permissionIndex -> permissionIndex >= 0 && permissionIndex < grantResults.size && grantResults[permissionIndex] == PackageManager.PERMISSION_GRANTED }

            }
            // Granting foreground or background location on Android 11 and above loops back to
            // request the next group; every other outcome is reported to the web view.
            if (Android11 && hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, permissions, grantResults)) {
                onRequestPermissions()
            } else if (Android11 && hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION, permissions, grantResults)) {
                onRequestPermissions()
            } else {
                findViewById<ChangersView>(R.id.changersView)!!
                    .onPermissionResults(permissions, grantResults, this)
            }
        }
    }

    /**
     * Reports the permission status on every resume, so changes the user made in system settings
     * reach the web app.
     */
    override fun onResume() {
        super.onResume()
        Logger.logIfDebug("Resume", "Resume called")
        try {
            findViewById<ChangersView>(R.id.changersView)!!.let {
                if (it != null) {
                    it.messageWebOfPermissionStatus(this)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Lives as long as this instance, so stopping and restarting the activity reloads the view,
     * but a recreated activity authenticates and starts from scratch.
     */
    private val initialized = AtomicBoolean(false)

    override fun onStart() {
        super.onStart()
        // On the first start this runs client authentication, user authentication, push
        // authentication and the web app start, in that order. On later starts it only reloads
        // when the refresh interval has elapsed.
        lifecycleScope.launch {
            if (initialized.get()) {
                if (timeToRefresh()){
                    runOnUiThread {
                        findViewById<ChangersView>(R.id.changersView)!!.reload()
                    }
                }
            } else {

                // The client token is obtained before any user call. If it is still missing after
                // one attempt, a toast is shown and the web app is not started.
                if (!Changers.isClientAuthenticated) {
                    Logger.logIfDebug(tag, "CLIENT NOT AUTHENTICATED")
                    requestClientToken()

                    if (!Changers.isClientAuthenticated) {
                        runOnUiThread {
                            showLongToast(this@WebActivity, "Client is not authenticated")
                        }
                        return@launch
                    }
                }


                if (!Changers.isUserAuthenticated) {
                    Logger.logIfDebug(tag, "USER NOT AUTHENTICATED")
                    authenticateUser()

                    // The web app needs the user token in its headers, so it does not start without it.
                    if (!Changers.isUserAuthenticated) {
                        runOnUiThread {
                            showLongToast(this@WebActivity, "User is not authenticated")
                        }
                        return@launch
                    }
                }

                if (!Changers.pusherInstanceId.isNullOrBlank()) {
                    withContext(Dispatchers.IO) {
                        Changers.pusherAuthenticateUser()
                    }
                }
                // Suspends until the lifecycle is at least STARTED, so the view is started while
                // the activity is visible. initialized and lastRefreshed are set at that point,
                // which is what later onStart calls check.
                lifecycleScope.launchWhenStarted {
                    startWebApp()
                    initialized.set(true)
                    Changers.sharedPrefs.lastRefreshed = System.currentTimeMillis()
                    withContext(Dispatchers.IO) {
                        Changers.addReferee()
                    }
                }
            }

        }

    }

    /**
     * isFinishing is checked both before the request and when its asynchronous result arrives,
     * because the review flow needs a live activity to launch.
     */
    override fun onStoreReviewRequested() {
        if (!isFinishing) {
            val manager = ReviewManagerFactory.create(this)
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener { request ->
                if (request.isSuccessful) {
                    // We got the ReviewInfo object
                    Logger.logIfDebug(tag, "Something went well: ${request.result}")
                    if (!isFinishing) {
                        val reviewInfo = request.result
                        val flow = manager.launchReviewFlow(this, reviewInfo)
                        flow.addOnCompleteListener { _ ->
                            // The flow has finished; no matter the result, the app flow continues.
                        }
                    } else {
                        Logger.e(tag, "Something went wrong: ${request.result}")
                    }
                }
            }
        }
    }

    override fun onTintStatusBar(color: StatusBarColor) {
        try {
            window.apply {
                val wic = WindowInsetsControllerCompat(window, window.decorView)
                // A light status-bar color sets light appearance, which gives dark icons so they
                // stay readable on that color.
                wic.isAppearanceLightStatusBars = color.isLight
                statusBarColor = color.color
            }
        } catch (t: Throwable) {
            Logger.e(tag, "Cannot tint status bar icons")
        }
    }

    /**
     * Marks the token invalid before closing the activity. A later successful login in logUserIn
     * clears this mark when it returns a non-blank token.
     */
    override fun onTokenExpired() {
        sharedPrefs().tokenIsInvalid = true
        AlertDialog.Builder(this).apply {
            setTitle(R.string.web_app_error)
            setMessage(R.string.auth_token_expired_message)
            setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            show()
        }

    }

    override fun requestPermissionCameraSettings() {
        openAppSettings()
    }


    override fun showLoading() {
        findViewById<ProgressBar>(R.id.progres)!!.visibility = View.VISIBLE
        findViewById<ChangersView>(R.id.changersView)!!.visibility = View.GONE
    }

    /**
     * Collects the device, permission and tracking state at the moment of the call and submits it
     * to the web view as one DebugInfo object.
     */
    override fun updateDebugInfo() {

        findViewById<ChangersView>(R.id.changersView)!!
            .submitDebugInfo(
                DebugInfo(
                    data =
                    DebugData(
                        PowerSaverMode,
                        findViewById<ChangersView>(R.id.changersView)!!
                            .getBatteryOptimizationStatus(this),
                        "${Build.MANUFACTURER.uppercase(Locale.ROOT)} ${Build.MODEL}",
                        SolvaRen.getInstance().isTrackingActive,
                        GpsPermissionStatus,
                        sharedPrefs().trackingSource == 11,
                        "1.16.2",
                        Changers.appVersion,
                        sharedPrefs().solvaRenToken.accessToken.isNotEmpty(),
                        Build.VERSION.SDK_INT.toString()
                    )
                )
            )
    }

}
