/*
 * Hosts a web app inside a WebView and bridges it to native features such as location,
 * permissions, sharing, tracking and token handling. The page calls postMessage on the object
 * registered as "Android" with a JSON string, and WebAppInterface parses it into a map, resolves
 * its "type" to a MessageType and lets handle dispatch it to one of the private methods here.
 * Replies travel the other way through callJavascript, which hands JSON to window.getFromNativeApp
 * on the page. Nearly every reply, listener callback and network request runs in a coroutine on
 * the scope given to setScope, so the host must call setScope before start. State is shared
 * through Changers.sharedPrefs and the data.dat file that holds the page's saved data.
 */
package com.zenrania.sdk.view

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.text.Html
import android.text.Spanned
import android.util.AttributeSet
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import coil.Coil
import coil.request.ImageRequest
import coil.target.Target
import com.zenrania.sdk.BuildConfig
import com.zenrania.sdk.R
import com.zenrania.sdk.app.Changers
import com.zenrania.sdk.model.CameraImage
import com.zenrania.sdk.model.DebugInfo
import com.zenrania.sdk.model.InitData
import com.zenrania.sdk.model.Location
import com.zenrania.sdk.model.MessageType
import com.zenrania.sdk.model.PermissionData
import com.zenrania.sdk.model.QrCode
import com.zenrania.sdk.model.ShareBadgeMessage
import com.zenrania.sdk.model.ShareCodeMessage
import com.zenrania.sdk.model.TokenData
import com.zenrania.sdk.model.UserToken
import com.zenrania.sdk.service.Logger
import com.zenrania.sdk.webapi.ShareInviteCodeMessage
import com.zenrania.sdk.webapi.toShareBadgeMessage
import com.zenrania.sdk.webapi.toShareCodeMessage
import com.zenrania.sdk.webapi.toShareInviteCodeMessage
import com.zenrania.sdk.webapi.toAddress
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import de.solvaren.tracker.SolvaRen
import androidx.core.graphics.drawable.toBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import statusbar.StatusBarColor
import java.io.File
import java.io.IOException
import kotlin.coroutines.suspendCoroutine

/**
 * Events meant for the host go to listener through safe calls, so they are dropped while no
 * listener is set.
 */
@SuppressLint("LogNotTimber")
class ChangersView : WebView {

    /**
     * Every constructor ends in init, so settings, clients and the JavaScript bridge are set up
     * however the view is created or inflated.
     */
    constructor(context: Context) : super(context) { init() }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { init() }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int ) : super(context, attrs, defStyleAttr) { init() }

    /**
     * Callbacks the hosting screen implements. Most of them reach the host through postOnUIThread,
     * but showLoading and hideLoading come straight from the WebViewClient, and a few others are
     * called directly from the bridge handler.
     */
    interface ChangersViewListener {
        fun onTintStatusBar(color: StatusBarColor)
        fun onError(message: String, code: Int)
        fun showLoading()
        fun hideLoading()
        fun onTokenExpired()
        fun onCloseWebApp()
        fun onStoreReviewRequested()
        fun onRequestPermissions()
        fun onCameraRequested(forQrCode: Boolean)
        fun requestPermissionCameraSettings()
        fun createNotificationChannel()
        fun updateDebugInfo()
    }

    /**
     * While this is null, every listener event is skipped without error.
     */
    internal var listener: ChangersViewListener? = null

    /**
     * Assigned in init, which every constructor runs before any other member uses it.
     */
    private lateinit var webAppInterface: WebAppInterface
    private val fusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
    /**
     * Only logs the value each evaluateJavascript call returns; nothing else reads it.
     */
    private val resultCallback: ValueCallback<String> = ValueCallback { Logger.logIfDebug("com.zenrania.sdk", "$it") }
    /**
     * Stays null until setScope is called, and while it is null every launch made through it does
     * nothing.
     */
    private var scope: CoroutineScope? = null

    /**
     * Call this before start, or the page's messages and the native replies have no scope to run
     * on.
     */
    fun setScope(lifecycleScope: CoroutineScope) {
        this.scope = lifecycleScope
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun init() {
        this.webChromeClient = object : WebChromeClient() {}
        this.webViewClient = Client()
        this.webAppInterface = WebAppInterface(context)
        this.settings.javaScriptEnabled = true
        this.settings.domStorageEnabled = true
        this.settings.pluginState = WebSettings.PluginState.ON
        this.settings.userAgentString = Changers.xAgent()
        this.addJavascriptInterface(webAppInterface, "Android")
    }

    /**
     * headers() verifies both stored tokens each time before the page loads.
     */
    fun start() {
        val headers = headers()
        Logger.logIfDebug("com.zenrania.sdk", "loading https://sdk.webapp.example with headers ${headers.keys}")
        loadUrl("https://sdk.webapp.example", headers)
    }

    /**
     * The DebugInfo is serialized with Changers.gson and passed to the page unchanged.
     */
    fun submitDebugInfo(data: DebugInfo) {
        val json = Changers.gson.toJson(data)
        callJavascript(json)
    }

    private fun closeApp() {
        postOnUIThread { listener?.onCloseWebApp() }
    }

    /**
     * Launches enableSourceRequest and returns at once; no result is reported back from here.
     */
    private fun enableSource(sourceId: Int) {
        scope?.launch {
            enableSourceRequest(sourceId)
        }
    }

    /**
     * Runs createNewUserRequest on the IO dispatcher and returns its token, which may be null.
     */
    private suspend fun createNewUser(): UserToken? {
        return withContext(Dispatchers.IO) { createNewUserRequest() }
    }

    /**
     * Does nothing when the message carries no "source_id".
     */
    private fun disableSource(parsed: Map<String, JsonElement>) {
        val sourceId = parsed["source_id"]?.asJsonPrimitive?.asInt ?: return
        scope?.launch {
            disableSourceRequest(sourceId)
        }
    }

    /**
     * Reads "source_id" from the page message and hands it to the Int overload; without the key
     * nothing happens.
     */
    private fun enableSource(parsed: Map<String, JsonElement>) {
        val sourceId = parsed["source_id"]?.asJsonPrimitive?.asInt ?: return
        enableSource(sourceId)
    }

    /**
     * Runs the block in a new coroutine on the scope's dispatcher, so it runs later rather than
     * inline, and it is dropped when no scope is set.
     */
    private fun postOnUIThread(block: () -> Unit) {
        scope?.launch {
            block()
        }
    }

    // Source 11 is the one tracked through SolvaRen
    internal fun messageWebOfSourceDisabled(sourceId: Int) {
        // sourceId is an Int, so the template needs no quoting; for example, 4 gives
        // {"type":"source_disabled", "source_id":4 }.
        callJavascript("{\"type\":\"source_disabled\", \"source_id\":$sourceId }")
        if(sourceId == 11) {
            stopSolvaRen()
        }
    }

    /**
     * Enabling 11 starts SolvaRen, and enabling any other source stops it.
     */
    internal fun messageWebOfSourceEnabled(sourceId: Int) {
        callJavascript("{\"type\":\"source_enabled\", \"source_id\":$sourceId }")
        if(sourceId == 11) {
            startSolvaRen()
        } else {
            stopSolvaRen()
        }
    }

    /**
     * Replaces the whole content of data.dat with the JSON text of the message's "data" object; if
     * saveFile returns null, nothing is written.
     */
    private fun saveData(message: Map<String, JsonElement>) {
        val savedData = message["data"]?.asJsonObject ?: return
        kotlin.runCatching {
            val file = saveFile()
            file?.writeText("$savedData")
        }.onFailure {
            Logger.logIfDebug("com.zenrania.sdk", "error: $it")
        }
    }

    /**
     * The flag is stored whether it is true or false, and the notification channel is created only
     * when it is true.
     */
    private fun updateNotificationPermissionStatus(message: Map<String, JsonElement>) {
        message["enabled"]?.asBoolean?.let { allowed ->
            Changers.sharedPrefs.allowNotifications = allowed
            if (allowed) listener?.createNotificationChannel()
            Logger.logIfDebug("com.zenrania.sdk", "Allow Notification: ${Changers.sharedPrefs.allowNotifications} ")
        }
    }

    @SuppressLint("MissingPermission")
    internal suspend fun getLastLocation(): Location? {
        return suspendCoroutine { continuation ->
            fusedLocationClient.lastLocation.addOnSuccessListener(LastLocationListener(continuation))
        }
    }

    /**
     * Both verify calls run before the map is built, and x-agent and user-agent carry the same
     * Changers.xAgent() value.
     */
    private fun headers(): Map<String, String> {
        val clientToken = Changers.sharedPrefs.clientToken.also { Changers.verifyClientToken(it) }
        val userToken = Changers.sharedPrefs.userToken.also { Changers.verifyUserToken(it) }
        val xAgent = Changers.xAgent()

        return mapOf(
            "Authorization" to "${userToken.token} ${clientToken.accessToken}",
            "x-agent" to xAgent,
            "user-agent" to xAgent,
            "x-app" to Changers.appName,
            "Authorization" to "${clientToken.tokenType} ${clientToken.accessToken}"
        )
    }

    @SuppressLint("RestrictedApi")
    private fun requestCamera(qrCode: Boolean) {
        // Forwarded straight to the listener from the bridge call, with no postOnUIThread.
        listener?.onCameraRequested(qrCode)
    }

    /**
     * The async block is awaited at once, so the lookup runs in sequence. Gson turns a null
     * location into the text null, and the page then receives getFromNativeApp(null).
     */
    private fun requestCurrentLocation() {
        scope?.launch {
            val location = async { getLastLocation() }.await()
            val json = Changers.gson.toJson(location)
            callJavascript(json)
        }
    }

    /**
     * The pending deeplink URL is sent once as a global QR code and then cleared, so a second
     * onboarding message sends nothing.
     */
    private fun callGlobalQrCodeListener() {
        if (Changers.sharedPrefs.deeplinkUrl.isNullOrEmpty().not()) {
            sendQrCode(Changers.sharedPrefs.deeplinkUrl.orEmpty(), true)
            Changers.sharedPrefs.deeplinkUrl = ""
        }
    }

    /**
     * The first element equal to "battery-optimization" or "camera" decides the outcome and
     * returns at once, so for ["camera","battery-optimization"] only the camera settings request
     * runs. With no such element, or no "permission" key, source 11 is enabled when both location
     * checks pass; otherwise the host is asked for permissions. Exceptions are printed and
     * swallowed.
     */
    private fun requestPermissionsIfNeeded(context: Context, params: Map<String, JsonElement>) {
        try {
            val permissionList = params["permission"]?.asJsonArray

            for (element in 0 until (permissionList?.size() ?: 0)) {
                if (permissionList?.get(element)?.asString == "battery-optimization") {
                    requestBatteryOptimization(context)
                    return
                }

                if (permissionList?.get(element)?.asString == "camera") {
                    listener?.requestPermissionCameraSettings()
                    return
                }
            }

            if (Changers.hasRequiredPermissions() && Changers.hasRequiredLocationSettings()) {
                enableSource(11)
                messageWebOfPermissionStatus(context)
            } else {
                postOnUIThread { listener?.onRequestPermissions() }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * loadSources runs on the IO dispatcher inside the scope.
     */
    internal fun refreshSources() {
        scope?.launch {
            withContext(Dispatchers.IO) {
                loadSources()
            }
        }
    }

    /**
     * Opens the system request to exempt this package from battery optimization.
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
     */
    private fun requestBatteryOptimization(context: Context) {
        val intent = Intent().apply {
            action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            data = Uri.parse("package:${context.applicationContext.packageName}")
        }
        context.startActivity(intent)
    }

    private fun startSolvaRen() {
        // startSolvaRenAction() is called right away to build the block, and only the block is
        // posted.
        postOnUIThread(startSolvaRenAction())
    }

    private fun stopSolvaRen() {
        postOnUIThread(stopSolvaRenAction())
    }

    /**
     * The page gets the initialize message before the permission status, then sources are
     * refreshed, and the stored trackingSource decides whether source 11 is reported as enabled
     * (and started) or disabled (and stopped).
     */
    private fun initializeWebApp(context: Context) {
        postOnUIThread {
            messageWebWithInitData(context)
            messageWebOfPermissionStatus(context)
            refreshSources()
            if (Changers.sharedPrefs.trackingSource == 11) messageWebOfSourceEnabled(11) else messageWebOfSourceDisabled(11)
            listener?.updateDebugInfo()
        }
    }

    /**
     * Returns a handle to filesDir/webdata/data.dat and creates only the folder, not the file; it
     * returns null if that fails.
     */
    private fun saveFile(): File? {
        return kotlin.runCatching {
            val folder = File(context.filesDir, "webdata").apply { mkdirs() }
            File(folder, "data.dat")
        }.onFailure {
            Logger.e("com.zenrania.sdk", "cannot open file", it)
        }.getOrNull()
    }

    private fun messageWebWithInitData(context: Context) {
        // A missing file or unreadable JSON makes savedData null, and the page then gets null
        // data.
        val savedData = runCatching {
            saveFile()?.readText()?.let { Changers.gson.fromJson(it, JsonObject::class.java) }
        }.getOrNull()
        Logger.logIfDebug("com.zenrania.sdk", "data: $savedData")
        val token = Changers.sharedPrefs.userToken.token
        val solvaRenData = InitData.SolvaRenData(
            initSent = Changers.sharedPrefs.lastTrasmitted,
            initialized = Changers.sharedPrefs.lastEvent
        )
        val headers = InitData.Headers(Changers.xAgent(), Changers.appName)
        val newTosVersion = Changers.sharedPrefs.privacyPolicyAccepted
        val appDisplayName = Changers.appDisplayName
        val appVersion = Changers.appVersion
        // The mode is always "production".
        val mode = "production"
        val flags = BuildConfig.FEATURES
        // A single map inside a list: notification and camera are always reported true here, gps
        // reflects only hasRequiredPermissions, and battery-optimization is true while the app is
        // not exempted.
        val permission = listOf(mapOf(
            "notification" to true,
            "camera" to true,
            "gps" to Changers.hasRequiredPermissions(),
            "battery-optimization" to getBatteryOptimizationStatus(context)))

        val initData = InitData(
            token = token,
            solvaRenData = solvaRenData,
            headers = headers,
            tosAccepted = newTosVersion,
            mode = mode,
            type = "initialize",
            data = savedData,
            appDisplayName = appDisplayName,
            version = appVersion,
            flags = flags,
            permission = permission
        )

        val initDataJson = Changers.gson.toJson(initData)
        Logger.logIfDebug("com.zenrania.sdk", "INIT DATA JSON: $initDataJson")
        callJavascript(initDataJson)
    }

    internal fun sendQrCode(qrCodeUrl: String, isGlobal: Boolean = false) {
        val url = if (URLUtil.isHttpsUrl(qrCodeUrl).not() && URLUtil.isHttpUrl(qrCodeUrl).not()) "https://$qrCodeUrl" else qrCodeUrl
        // isGlobal only selects the message type, "global_qrcode_url" or "qrcode_url".
        val qrCode = Changers.gson.toJson(QrCode(qrcode_url = url, type = if (isGlobal) "global_qrcode_url" else "qrcode_url"))
        callJavascript(qrCode)
    }

    /**
     * A missing "message" becomes the text "null", a value that can't be read as a string becomes
     * "", and a missing or unreadable "code" becomes -1.
     */
    private fun notifyListenerOfError(parsed: Map<String, JsonElement>) {
        val message = runCatching { parsed["message"]?.asJsonPrimitive?.asString ?: "null" }.onFailure { it.printStackTrace() }.getOrDefault("")
        val code = runCatching { parsed["code"]?.asJsonPrimitive?.asInt }.onFailure { it.printStackTrace() }.getOrNull() ?: -1
        postOnUIThread { listener?.onError(message, code) }
    }

    private fun notifyListenerOfTokenExpired() {
        postOnUIThread { listener?.onTokenExpired() }
    }

    private fun notifyListenerOfStoreReviewRequested() {
        postOnUIThread { listener?.onStoreReviewRequested() }
    }

    /**
     * obj is inserted into the script unescaped as a JavaScript expression, so callers pass
     * ready-made JSON; evaluation waits for postOnUIThread.
     */
    private fun callJavascript(obj: String) {
        val message = "(function() { window.getFromNativeApp($obj); })()"
        Logger.logIfDebug("com.zenrania.sdk", "JS: $message")
        postOnUIThread { evaluateJavascript(message, resultCallback) }
    }

    private fun notifyListenerToolbarColorChanged(parsed: Map<String, JsonElement>) {
        // StatusBarColor.from maps the page's "value" text; when that gives null or the key is
        // absent, the listener is not called.
        val color = parsed["value"]?.asJsonPrimitive?.asString?.let { StatusBarColor.from(it) .also { value -> Logger.logIfDebug("com.zenrania.sdk", "GOT COLOR $value") } }
        if (color != null) postOnUIThread { listener?.onTintStatusBar(color) }
    }

    /**
     * Builds a geo query around the address's coordinates with the formatted address as its label,
     * for example geo:0,0?q=1.5,2.5(Label). Without a latitude or longitude it returns early, and
     * when no app handles the intent it shows a toast.
     */
    private fun openGoogleMaps(parsed: Map<String, JsonElement>) {
        val address = parsed.toAddress()
        val latitude = address.coordinates?.latitude ?: return
        val longitude = address.coordinates.longitude ?: return
        val uri = "geo:0,0?q=$latitude,$longitude(${address.formattedAddress})"
        val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        kotlin.runCatching {
            context.startActivity(mapIntent)
        }.onFailure {
            Toast.makeText(context, R.string.map_app_not_installed, Toast.LENGTH_LONG).show()
        }
    }

    private fun openEmailApp() {
        // A main selector for the email app category, wrapped in a chooser and started through
        // postOnUIThread.
        val emailSelectorIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL)
        emailSelectorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            postOnUIThread { context?.startActivity(Intent.createChooser(emailSelectorIntent, null)) }
        } catch (exception: Exception) {
            Toast.makeText(context, exception.message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Tells the page the camera is not allowed by sending no image and allowed set to false.
     */
    fun cameraPermissionDenied() {
        Changers.gson.toJson(CameraImage(base64 = null, allowed = false)).let { callJavascript(it) }
    }

    /**
     * Deletes data.dat, so the next initialize message carries no saved data.
     */
    private fun clearChangersData() {
        kotlin.runCatching {
            saveFile()?.delete()
        }.onFailure {
            it.printStackTrace()
        }
    }

    /**
     * Both "new_token" and "uuid" must be present, or nothing changes. Saved web data is wiped and
     * tracking restarted for the new user.
     */
    private fun saveUserToken(parsed: Map<String, JsonElement>) {
        val token = parsed["new_token"]?.asString ?: return
        val uuid = parsed["uuid"]?.asString ?: return

        Changers.sharedPrefs.userToken = UserToken(token, uuid)
        clearChangersData()
        restartSolvaRen()
        Logger.logIfDebug("com.zenrania.sdk", "TOKEN UPDATED   ----   UUID: ${Changers.sharedPrefs.userToken.uuid}")
    }

    /**
     * Active tracking is stopped and its data cleared with ResetSolvaRenPrefs before source 11 is
     * enabled and tracking started again. enableSource and restartSolvaRenRequest run in separate
     * coroutines, so their order of completion is not fixed.
     */
    private fun restartSolvaRen() {
        if (SolvaRen.getInstance().isTrackingActive()) {
            SolvaRen.getInstance().stop()
            SolvaRen.getInstance().clearData(ResetSolvaRenPrefs)
        }
        enableSource(11)
        startSolvaRen()

        scope?.launch(Dispatchers.IO) {
            restartSolvaRenRequest()
        }
    }

    /**
     * The steps run in order in one coroutine: delete the saved data, create a user on IO, store
     * the token, mark the privacy policy accepted, resend initialize (now with null data), send
     * the new access token, and then restart tracking.
     */
    private fun submitNewToken(context: Context) {
        scope?.launch {
            clearChangersData()
            val token = createNewUser()
            Changers.sharedPrefs.userToken = token!!
            Changers.sharedPrefs.privacyPolicyAccepted = true
            messageWebWithInitData(context)

            Changers.gson.toJson(TokenData(access = Changers.sharedPrefs.userToken.token))
                .let { callJavascript(it) }

            restartSolvaRen()
        }
    }

    private fun launchShareAction(parsed: Map<String, JsonElement>) {
        // A message with a QR code image is shared as a picture; otherwise the voucher text is
        // shared.
        val map = toShareCodeMessage(parsed)
        if(map.qrCode != null) {
            shareQrCode(map)
        } else {
            shareCode(map)
        }
    }

    private fun launchShareInviteAction(parsed: Map<String, JsonElement>) {
        // Whether userReferralLink is null selects the QR image path or the text path.
        val map = toShareInviteCodeMessage(parsed)
        Logger.logIfDebug("com.zenrania.sdk", "$map")
        if(map.userReferralLink == null) {
            shareInviteQrCode(map)
        } else {
            shareInviteCode(map)
        }
    }

    /**
     * Coil loads the QR code image asynchronously. When it succeeds, the bitmap is written as JPEG
     * at quality 90 to externalCacheDir/share/qrcode.jpeg, replacing any earlier file, and
     * codeShareRequest is posted with that file.
     */
    private fun shareQrCode(code: ShareCodeMessage) {
        context?.let { context ->
            val imageRequest = ImageRequest.Builder(context)
                .data(code.qrCode)
                .target(object: Target {
                    override fun onSuccess(result: Drawable) {
                        val imageRequest = result.toBitmap()
                        try {
                            val cachePath = File(context.externalCacheDir, "share").apply { mkdirs() }
                            val file = File(cachePath, "qrcode.jpeg")
                            file.outputStream().use { fos ->
                                imageRequest.compress(Bitmap.CompressFormat.JPEG, 90, fos)
                            }
                            postOnUIThread { codeShareRequest(context, file, this@ChangersView, code) }
                        } catch (io: IOException) {
                            io.printStackTrace()
                            Toast.makeText(context, R.string.image_share_error, Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onError(error: Drawable?) {}
                    override fun onStart(placeholder: Drawable?) {}
                })
                .build()
            Coil.imageLoader(context).enqueue(imageRequest)
        }
    }

    /**
     * Uses the same cache path and file name as shareQrCode, so the two share flows overwrite each
     * other's image.
     */
    private fun shareInviteQrCode(code: ShareInviteCodeMessage) {
        context?.let { context ->
            ImageRequest.Builder(context)
                .data(code.qrCode)
                .target(object: Target {
                    override fun onSuccess(result: Drawable) {
                        val imageRequest = result.toBitmap()
                        try {
                            val cachePath = File(context.externalCacheDir, "share").apply { mkdirs() }
                            val file = File(cachePath, "qrcode.jpeg")
                            file.outputStream().use { fos ->
                                imageRequest.compress(Bitmap.CompressFormat.JPEG, 90, fos)
                            }
                            postOnUIThread { inviteShareRequest(context, file, this@ChangersView, code) }
                        } catch (io: IOException) {
                            io.printStackTrace()
                            Toast.makeText(context, R.string.image_share_error, Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onError(error: Drawable?) {}
                    override fun onStart(placeholder: Drawable?) {}
                })
                .build()
                .also { Coil.imageLoader(context).enqueue(it) }
        }
    }

    /**
     * The gps value sent is true only when Changers reports both the required permissions and the
     * required location settings at call time, and only then is source 11 enabled.
     */
    fun onPermissionResults(permissions: Array<out String>, grantResults: IntArray, context: Context) {
        Changers.gson.toJson(
            PermissionData(
                listOf(
                    mapOf(
                        "gps" to (Changers.hasRequiredPermissions() && Changers.hasRequiredLocationSettings()),
                        "battery-optimization" to getBatteryOptimizationStatus(context)
                    )
                )
            )
        ).run {
            callJavascript(this)
            if(Changers.hasRequiredPermissions() && Changers.hasRequiredLocationSettings()) {
                enableSource(11)
            }
        }
    }

    fun returnImageAsBase64(string: String) {
        // Prefixes the raw base64 with a JPEG data URL header so the page can use it as an image
        // source; allowed is left null.
        val image = "data:image/jpg;base64,$string"
        Log.e("Image", "Got this $string")
        val cameraImage = Changers.gson.toJson(CameraImage(base64 = image, allowed = null))
        callJavascript(cameraImage)
    }

    private fun shareCode(code: ShareCodeMessage) {
        val sendIntent: Intent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        // The plain text is the voucher code, and the HTML extra is the email body parsed through
        // fromHtml.
        sendIntent.putExtra(Intent.EXTRA_TEXT, code.voucherCode)
        sendIntent.type = "text/*"
        sendIntent.putExtra(Intent.EXTRA_HTML_TEXT, code.email?.body.fromHtml())

        val shareIntent = Intent.createChooser(sendIntent, null)
        postOnUIThread { context?.startActivity(shareIntent) }
        Logger.logIfDebug("com.zenrania.sdk", "$code")
    }

    private fun shareBadgeMessage(code: ShareBadgeMessage) {
        val sendIntent: Intent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        // The message and the link are joined with a space, a newline and another space.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "${code.share_message} \n ${code.share_link}")
        sendIntent.type = "text/*"

        val shareIntent = Intent.createChooser(sendIntent, null)
        postOnUIThread { context?.startActivity(shareIntent) }
        Logger.logIfDebug("com.zenrania.sdk", "$code")
    }

    private fun shareInviteCode(code: ShareInviteCodeMessage) {
        val sendIntent: Intent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        // The body and the referral link are separated by a newline, and the HTML extra is the
        // parsed body turned back into a string.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "${code.shareMessage?.body}\n${code.userReferralLink}")
        sendIntent.type = "text/*"
        sendIntent.putExtra(Intent.EXTRA_HTML_TEXT, "${code.shareMessage?.body.fromHtml()}")

        val shareIntent = Intent.createChooser(sendIntent, null)
        postOnUIThread { context?.startActivity(shareIntent) }
        Logger.logIfDebug("com.zenrania.sdk", "$code")
    }

    /**
     * From API 24 it uses FROM_HTML_MODE_LEGACY, and on older versions the single-argument form.
     */
    fun String?.fromHtml(): Spanned = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
        else -> Html.fromHtml(this)
    }

    /**
     * Returns true while the system still applies battery optimization to this app, that is, while
     * it is not exempted.
     */
    fun getBatteryOptimizationStatus(context: Context): Boolean {
        return !(context.applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(context.applicationContext.packageName)
    }

    /**
     * Unlike onPermissionResults, gps here checks only hasRequiredPermissions and not the location
     * settings, and notification comes from the stored preference.
     */
    fun messageWebOfPermissionStatus(context: Context) {
        val initData = Changers.gson.toJson(
            PermissionData(
                listOf(
                    mapOf(
                        "gps" to Changers.hasRequiredPermissions(),
                        "notification" to Changers.sharedPrefs.allowNotifications,
                        "battery-optimization" to getBatteryOptimizationStatus(context)
                    )
                )
            )
        )
        callJavascript(initData)
    }

    /**
     * Both shouldOverrideUrlLoading overloads reduce the request to a URL string and share one
     * decision.
     */
    inner class Client() : WebViewClient() {
        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            return shouldOverrideUrlLoading(url)
        }

        @TargetApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return shouldOverrideUrlLoading(request.url.toString())
        }

        /**
         * A URL with the same scheme and host as the web app is reloaded in this view with freshly
         * built headers, which verify the tokens again. Any other URL goes to an ACTION_VIEW
         * intent and counts as handled even when no app opens it; false is returned only when
         * context is null.
         */
        private fun shouldOverrideUrlLoading(url: String): Boolean {
            Logger.logIfDebug("SDK_EXAMPLE", "shouldOverrideUrlLoading() URL : $url")
            val target = Uri.parse(url)
            val base = Uri.parse("https://sdk.webapp.example")
            return if (target.scheme == base.scheme && target.host == base.host) {
                loadUrl(url, headers())
                true
            } else {
                //if not then it will handle it like a regular browser and pass this url to another app
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                context?.let {
                    kotlin.runCatching { it.startActivity(intent) }
                        .onFailure { e -> Logger.logIfDebug("SDK_EXAMPLE", "no app for URL: $e") }
                    return true
                }
                false
            }
        }

        /**
         * Calls the listener directly; WebViewClient callbacks run on the UI thread.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            listener?.showLoading()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            listener?.hideLoading()
        }
    }

    inner class WebAppInterface(private val context: Context) {
        /**
         * Each message type maps to one handler, and after it runs the type and every parameter
         * are logged.
         */
        private fun handle(type: MessageType, params: Map<String, JsonElement>) {
            when (type) {
                MessageType.initRequest -> initializeWebApp(context)
                MessageType.shareVoucherCode -> launchShareAction(params)
                MessageType.shareBadge -> shareBadgeMessage(toShareBadgeMessage(params))
                MessageType.shareReferral -> launchShareInviteAction(params)
                MessageType.saveData -> saveData(params)
                MessageType.requestNewToken -> submitNewToken(context)
                MessageType.onboardingCompleted -> callGlobalQrCodeListener()
                // Only stored here; the page is not told.
                MessageType.privacyPolicyAccepted -> Changers.sharedPrefs.privacyPolicyAccepted = true
                MessageType.statusBar -> notifyListenerToolbarColorChanged(params)
                MessageType.close -> closeApp()
                MessageType.error -> notifyListenerOfError(params)
                MessageType.tokenRequest -> notifyListenerOfTokenExpired()
                MessageType.updateToken -> saveUserToken(params)
                MessageType.openGoogleMaps -> openGoogleMaps(params)
                MessageType.requestStoreReview -> notifyListenerOfStoreReviewRequested()
                MessageType.requestPermission -> requestPermissionsIfNeeded(context, params)
                MessageType.requestOpenEmailApp -> openEmailApp()
                MessageType.requestCameraImage -> requestCamera(false)
                MessageType.requestQrCodeScanner -> requestCamera(true)
                MessageType.notification -> updateNotificationPermissionStatus(params)
                MessageType.requestCurrentLocation -> requestCurrentLocation()
                MessageType.disableSource -> disableSource(params)
                MessageType.enableSource -> enableSource(params)
                MessageType.requestDebugInfo -> listener?.updateDebugInfo()
                else -> Logger.logIfDebug("com.zenrania.sdk", "ERROR: UNHANDLED MESSAGE $type -> $params")
            }

            Logger.logIfDebug("com.zenrania.sdk", "TYPE: $type / MAP : {")
            params.entries.forEach { Logger.logIfDebug("com.zenrania.sdk", "  ${it.key} - ${it.value}") }
            Logger.logIfDebug("com.zenrania.sdk", "}")
        }

        @JavascriptInterface
        @Suppress("unused")
        fun showToast(toast: String) {
            // The toast adds whether SolvaRen tracking is currently active.
            Toast.makeText(context, "$toast\nTracking active? ${SolvaRen.getInstance().isTrackingActive()}", Toast.LENGTH_SHORT).show()
        }

        @JavascriptInterface
        @Suppress("unused")
        fun postMessage(message: String) {
            Logger.logIfDebug("com.zenrania.sdk", "GOT MESSAGE FROM WEB $message")
            val typeToken = object : TypeToken<Map<String, JsonElement>>() {}.type
            val map = Changers.gson.fromJson<Map<String, JsonElement>>(message, typeToken)
            val type = MessageType.from(map["type"]?.asJsonPrimitive?.asString)
            handle(type ?: MessageType.error, map)
        }
    }
}
