/*
 * Acts as the single entry point of an Android SDK: with() stores the app settings, a context
 * reference and a fresh HTTP client, and can start the SolvaRen tracker; every later call reads
 * and writes its tokens through the lazily built preferences store. Authentication runs in stages:
 * a client token from the OAuth endpoint, then a user token from login or signup, and for tracking
 * a SolvaRen token fetched by enableSource(). Requests are blocking Fuel calls whose headers come
 * from the two headers() overloads, and the shared Gson parses their JSON. Statistics and the
 * trees configuration are merged into widget models, and Pusher Beams ties push notifications to
 * the user. with() must run before any other member, since the fields it sets are lateinit.
 */
package com.zenrania.sdk.app

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.content.Context
import android.os.Build
import android.webkit.WebStorage

import com.zenrania.sdk.R
import com.zenrania.sdk.model.ClientToken
import com.zenrania.sdk.model.Formatter
import com.zenrania.sdk.model.MobilityType
import com.zenrania.sdk.model.SolvaRenToken
import com.zenrania.sdk.model.NotificationCredentials
import com.zenrania.sdk.model.Profile
import com.zenrania.sdk.model.Statistics
import com.zenrania.sdk.model.TrackingSource
import com.zenrania.sdk.model.TrackingStatus
import com.zenrania.sdk.model.TransactionType
import com.zenrania.sdk.model.UserToken
import com.zenrania.sdk.model.trees.EndioTreeConfig
import com.zenrania.sdk.model.trees.LargeWidgetModel
import com.zenrania.sdk.model.trees.ProjectStatistics
import com.zenrania.sdk.model.trees.TreesConfig
import com.zenrania.sdk.model.trees.WideDataModel
import com.zenrania.sdk.model.typeadapters.TrackingSourceAdapter
import com.zenrania.sdk.model.typeadapters.TransactionTypeAdapter
import com.zenrania.sdk.service.Logger
import com.zenrania.sdk.service.Prefs
import com.zenrania.sdk.webapi.ResponseData
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.pusher.pushnotifications.BeamsCallback
import com.pusher.pushnotifications.PushNotifications
import com.pusher.pushnotifications.PusherCallbackError
import com.pusher.pushnotifications.auth.AuthData
import com.pusher.pushnotifications.auth.AuthDataGetter
import com.pusher.pushnotifications.auth.BeamsTokenProvider

import de.solvaren.tracker.SolvaRen

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import java.io.IOException
import java.io.Reader
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Locale

import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.github.kittinunf.fuel.core.response
import com.github.kittinunf.result.Result
import java.net.URL


object Changers {

    /**
     * Configuration passed to with(). displayName falls back to appName and version falls back to
     * "1.0" when the caller omits them, and with() copies each value into this object's own
     * fields.
     */
    data class Settings(
        val appName: String,
        val clientId: String,
        val clientSecret: String,
        val notification: Notification,
        val displayName: String = appName,
        val version: String = "1.0",
        val pusherInstanceId: String
    )


    /**
     * Thrown by sharedPrefs when the weak context reference set by with() no longer holds a
     * context.
     */
    class NotInitializedException :
        IllegalStateException("Example SDK must be configured by calling Changers.with()")

    /**
     * Thrown by verifyUserToken() and verifySolvaRenToken() when the needed token fields are
     * blank, so user-level calls fail before any request is sent.
     */
    class UnauthenticatedUserException :
        IllegalStateException("You must log user in with Changers.login() or register a new user with Changers.signup()")

    /**
     * Thrown by verifyClientToken() when the stored client access token or its type is blank, for
     * example before authenticateClient() has stored a token.
     */
    class UnauthenticatedClientException :
        IllegalStateException("You need to call first Changers.authenticateClient(clientId: String, clientSecret: String)")


    /**
     * The only source id that enableSource() and disableSource() act on; any other id makes both
     * return false without sending a request.
     */
    internal const val MOTION_TAG = 11
    internal const val TAG = "com.zenrania.sdk"
    internal const val env = "production"
    /** System property: base URL (e.g. http://127.0.0.1:8080) that replaces the API hosts. */
    const val API_URL_PROPERTY = "changers.api.url"


    /**
     * Only with() sets these. Reading any of these lateinit fields before that throws
     * UninitializedPropertyAccessException rather than NotInitializedException.
     */
    private lateinit var clientId: String
    private lateinit var clientSecret: String
    /**
     * Each with() call replaces this with a new FuelManager, so a request interceptor added by an
     * earlier call does not stack with a new one.
     */
    private lateinit var manager: FuelManager
    internal lateinit var appName: String
    internal lateinit var appDisplayName: String
    internal lateinit var appVersion: String
    internal lateinit var pusherInstanceId: String
    /**
     * Held weakly so the SDK does not keep the Application alive. The string lookups below go
     * through get() and get null once the reference is cleared.
     */
    private lateinit var contextRef: WeakReference<Context>


    /**
     * Lenient parsing with snake_case field naming, so a Kotlin property such as accessToken is
     * read from access_token. Two enum types get custom adapters for their wire form.
     */
    internal val gson by lazy {
        GsonBuilder().setLenient()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(TrackingSource::class.java, TrackingSourceAdapter())
            .registerTypeAdapter(TransactionType::class.java, TransactionTypeAdapter())
            .create()
    }
    /**
     * Built once on first access and cached, so a later with() with another context keeps the
     * first Prefs. If the context is gone, the initializer throws, and a Kotlin lazy whose
     * initializer throws runs it again on the next access.
     */
    internal val sharedPrefs by lazy {
        contextRef.get()?.let { c -> Prefs(c) }
            ?: throw NotInitializedException()
    }

    /**
     * Obtains a client-credentials OAuth token with the id and secret from with(), stores it in
     * prefs and returns it. Both fields must be non-blank or IllegalArgumentException is thrown
     * before any request.
     */
    @JvmStatic
    @SuppressLint("ApplySharedPref")
    internal fun authenticateClient(): ClientToken {
        if (clientId.isBlank()) throw IllegalArgumentException("clientId cannot be null")
        if (clientSecret.isBlank()) throw IllegalArgumentException("clientSecret cannot be null")
        val json = """{
            "grant_type": "client_credentials",
            "client_id": $clientId,
            "client_secret": "$clientSecret",
            "scope": "*"
        } """.trimIndent()
        // headers(null) resolves to the ClientToken? overload and adds no Authorization header,
        // because this request is the one that obtains the token.
        val request =
            manager.post("https://sst.api.example/api/oauth/token").header(headers(null))
        val response = request.body(json)
        Logger.logIfDebug(TAG, response.toString())

        // The third element of Fuel's triple is the Result. A failure rethrows the underlying
        // exception to the caller instead of returning a value.
        return when (val result = response.responseString(Charsets.UTF_8).third) {
            is Result.Success -> {
                val data = result.value
                val cToken = gson.fromJson(data, ClientToken::class.java)
                // Stored before returning, so that isClientAuthenticated, logUserIn() and the
                // other client-token requests read it from prefs.
                sharedPrefs.clientToken = cToken
                cToken
            }
            is Result.Failure -> throw result.error.exception
        }
    }

    /**
     * Uses the http.agent system property when it is set and getDefaultUserAgent() otherwise. The
     * fixed prefix and the trailing space go out as part of both the x-agent and the user-agent
     * header values.
     */
    internal fun xAgent() =
        "Android.v1.16.2(292) SDK - ${System.getProperty("http.agent", getDefaultUserAgent())} "

    @JvmStatic
    fun clear() {
        // Clears SDK preferences, SolvaRen data and all WebView storage in that order. An
        // exception is printed and swallowed, and any later step is then skipped. The cached Prefs
        // instance itself stays in use.
        try {
            sharedPrefs.clear()
            SolvaRen.getInstance().clearData{}
            WebStorage.getInstance().deleteAllData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Empty string when no user token is stored; pusherAuthenticateUser() then builds a bearer
     * value with nothing after "Bearer ".
     */
    private val authToken: String
        get() {
            return if (isUserAuthenticated)
                sharedPrefs.userToken.token
            else
                ""
        }

    /** Builds a Dalvik-style `User-Agent` string, used by [xAgent] when the
     * `http.agent` system property is not set.
     */
    internal fun getDefaultUserAgent(): String {
        val result = StringBuilder(64)
        result.append("Dalvik/")
        result.append(System.getProperty("java.vm.version"))
        result.append(" (Linux; U; Example SDK for Android")

        val version = Build.VERSION.RELEASE
        // The release string follows "Android" with no separator, so release 13 yields "...for
        // Android13". An empty release string is replaced with 1.0.
        result.append(if (version.isNotEmpty()) version else "1.0")

        // add the model for the release build
        if ("REL" == Build.VERSION.CODENAME) {
            // Only release builds (codename REL) include the device model, appended after "; ".
            val model = Build.MODEL
            if (model.isNotEmpty()) {
                result.append("; ")
                result.append(model)
            }
        }
        // Example result: Dalvik/<vm> (Linux; U; Example SDK for Android13; <model> Build/<id>).
        // The model part and the build part are each left out when their value is empty.
        val id = Build.ID
        if (id.isNotEmpty()) {
            result.append(" Build/")
            result.append(id)
        }

        result.append(")")
        return result.toString()
    }


    /**
     * The stored user uuid, or an empty string when the user is not authenticated. Here it is only
     * logged.
     */
    private val notificationUserId: String
        get() {
            return if (isUserAuthenticated)
                sharedPrefs.userToken.uuid
            else
                ""
        }


    @JvmStatic
    fun getRequiredPemissions(): Array<String> {
        // Lists the required permissions that SolvaRen reports as still denied.
        val permissions = SolvaRen.getInstance().deniedRequiredPermissions
        // Returns SolvaRen's list as a String array, the form that Android's permission request
        // APIs take.
        return permissions.toTypedArray()
    }

    /**
     * Builds the tree text for the widget. It gives the goal-reached string once the project
     * amount meets its goal, and otherwise the tree label followed by the formatted value and "
     * km".
     */
    private fun getTreeLabel(project: ProjectStatistics?, nextTreeValue: Double): String {
        val label = "${contextRef.get()?.getString(R.string.treeLabel)} ${
            Formatter.getFormattedDecimal(nextTreeValue)
        } km"
        project ?: return label

        // Both sides are truncated with toInt() before comparing. Amount 12.7 with goal 12 gives
        // 12 >= 12, so the goal-reached text is used. A null amount or null goal falls back to the
        // km label.
        return project.amount.takeIf { it != null && project.goal != null && (it.toInt() >= project.goal!!.toInt()) }
            ?.let {
                contextRef.get()?.getString(R.string.goal_reached, project.goal.toString()).toString()
            } ?: label
    }

    /**
     * This check and hasRequiredPermissions() pass through to SolvaRen and keep no state here.
     */
    @JvmStatic
    fun hasRequiredLocationSettings(): Boolean {
        return SolvaRen.getInstance().hasRequiredLocationSettings()
    }

    @JvmStatic
    fun hasRequiredPermissions(): Boolean {
        return SolvaRen.getInstance().hasRequiredPermissions()
    }

    /**
     * Common JSON headers for client-level calls. When a client token is given, it is verified
     * first, so a blank token throws before the Authorization header "<type> <token>" is added.
     */
    private fun headers(clientToken: ClientToken?): MutableMap<String, String> {
        val h = mutableMapOf(
            "Content-Type" to "application/json; utf-8",
            "x-agent" to xAgent(),
            "user-agent" to xAgent(),
            "x-app" to appName,
            "Accept" to "application/json"
        )

        clientToken?.let {
            verifyClientToken(clientToken)
            h["Authorization"] = "${clientToken.tokenType} ${clientToken.accessToken}"
        }

        val locale = Locale.getDefault()
        val lang = locale.language
        val country = locale.country.lowercase(locale)
        // The locale becomes "lang-country,lang,en". For example, German/Germany gives
        // "de-de,de,en", and an empty country gives "de-,de,en".
        val stringLocale = String.format(Locale.US, "%s-%s,%s,en", lang, country, lang)
        h["Accept-Language"] = stringLocale
        return h
    }


    /**
     * Exchanges a user uuid for a user token. The method first makes sure a client token exists,
     * then posts the uuid with client-token headers and stores the returned user token. Network
     * failures rethrow Fuel's exception.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun logUserIn(uuid: String): UserToken {
        (if (sharedPrefs.clientToken.accessToken.isNotEmpty()) {
            sharedPrefs.clientToken
        } else {
            authenticateClient()
        }) ?: throw IOException("An error occurred")

        val request = manager.post("https://sst.api.example/api/login")
        val clientToken = sharedPrefs.clientToken
        verifyClientToken(clientToken)

        // The uuid is placed into the JSON body as given, with no escaping.
        val response = request.header(headers(clientToken)).body("{ \"uuid\":\"$uuid\" } ")
        Logger.logIfDebug(TAG, response.toString())

        return when (val result = response.responseString(Charsets.UTF_8).third) {
            is Result.Success -> {
                val data = result.value
                val user = gson.fromJson<ResponseData<UserToken>>(
                    data,
                    object : TypeToken<ResponseData<UserToken>>() {}.type
                ).data
                // Persisted before returning, so isUserAuthenticated and the user-token headers
                // see it right away.
                saveUserToken(user)
                user
            }
            is Result.Failure -> throw result.error.exception
        }
    }


    @JvmStatic
    fun requestLocationSettings(activity: Activity, requestCode: Int) {
        SolvaRen.getInstance().requestRequiredLocationSettings(activity, requestCode)
    }


    @SuppressLint("ApplySharedPref")
    private fun saveUserToken(user: UserToken) {
        // The single place where login and signup store the user token that headers(UserToken) and
        // isUserAuthenticated read.
        sharedPrefs.userToken = user
    }


    @JvmStatic
    fun setUuid(uuid: String) {
        // Drops any stored token, then keeps only the uuid with an empty token string. After this
        // call isUserAuthenticated is false until logUserIn() or signup() stores a real token.
        this.sharedPrefs.clearToken()
        Logger.logIfDebug(TAG, "UUID $uuid")
        this.sharedPrefs.userToken = UserToken("", uuid)
        // Marks the stored token as invalid in prefs.
        this.sharedPrefs.tokenIsInvalid = true
    }


    @JvmStatic
    @SuppressLint("ApplySharedPref")
    fun signup(): UserToken {
        // Creates a new user with client-token headers and an empty JSON body, then stores the
        // returned user token. A failure rethrows Fuel's exception.
        val request = manager.post("https://sst.api.example/api/user")
        val clientToken = sharedPrefs.clientToken
        verifyClientToken(clientToken)

        val response = request.header(headers(clientToken)).body("{}")
        Logger.logIfDebug(TAG, response.toString())

        return when (val result = response.responseString(Charsets.UTF_8).third) {
            is Result.Success -> {
                val data = result.value
                val user = gson.fromJson<ResponseData<UserToken>>(
                    data,
                    object : TypeToken<ResponseData<UserToken>>() {}.type
                ).data
                saveUserToken(user)
                // Runs after saveUserToken() because addReferee() builds its headers from the user
                // token just stored.
                addReferee()
                user
            }
            is Result.Failure -> throw result.error.exception
        }
    }

    fun addReferee() {
        // Does nothing when no referee id is stored. Otherwise it posts the id with user-token
        // headers. headers() throws UnauthenticatedUserException before the request if that token
        // or uuid is blank.
        if (getRefereeId().isNotBlank()) {
            val json = """{
                    |"referee_id": ${getRefereeId()}
                    |}""".trimMargin()
            val request = manager.post("https://sst.api.example/api/user-referral/add-referee")
                .header(headers(sharedPrefs.userToken)).body(json)
            Logger.logIfDebug(TAG, request.toString())

            when (val result = request.responseString(Charsets.UTF_8).third) {
                is Result.Success -> {
                    Logger.logIfDebug(TAG, "add referee success: ${result.value}")
                    // Clearing the id after success means each stored referee id is sent
                    // successfully at most once.
                    setRefereeId("")
                }
                is Result.Failure -> {
                    // A failure is only logged and the id stays stored, so a later signup() sends
                    // it again.
                    Logger.e(TAG, "add referee error", result.error)
                }
            }
        }
    }

    /**
     * Blocks the calling thread while the work runs on the IO dispatcher. It configures the SDK
     * without starting SolvaRen, fetches a client token or user login only when none is stored,
     * and returns readTreesConfig(). Exceptions from authentication propagate.
     */
    @JvmStatic
    fun startWithStats(applicationContext: Application, settings: Settings): EndioTreeConfig? =
        runBlocking(Dispatchers.IO) {
            // Passes false so SolvaRen is not initialized on this path.
            with(applicationContext, settings, false)
            if (sharedPrefs.clientToken.accessToken.isEmpty()) {
                authenticateClient()
            }
            if (sharedPrefs.userToken.token.isEmpty()) {
                // Logs in with the uuid already stored in prefs, such as one set by setUuid().
                logUserIn(sharedPrefs.userToken.uuid)
            }
            readTreesConfig()
        }


    /**
     * Requires a non-blank SolvaRen access token; startTracking() calls this before handing the
     * token to SolvaRen.
     */
    private fun verifySolvaRenToken(token: SolvaRenToken) {
        if (token.accessToken.isBlank()) {
            throw UnauthenticatedUserException()
        }
    }

    /**
     * Stores the settings and context, creates a fresh HTTP client, and by default initializes
     * SolvaRen with the given notification and SolvaRenCallback. It returns this object so calls
     * can be chained.
     */
    @JvmStatic
    fun with(
        applicationContext: Application,
        settings: Settings,
        initializeMT: Boolean = true
    ): Changers {
        contextRef = WeakReference(applicationContext)
        appName = settings.appName
        appDisplayName = settings.displayName
        appVersion = settings.version
        clientId = settings.clientId
        clientSecret = settings.clientSecret
        pusherInstanceId = settings.pusherInstanceId
        manager = FuelManager()
        // The API hosts stay as written unless this setting points them at another server.
        System.getProperty(API_URL_PROPERTY)?.let { apiUrl ->
            manager.addRequestInterceptor { next -> { request ->
                if (request.url.host.endsWith(".api.example")) request.url = URL(apiUrl + request.url.file)
                next(request)
            } }
        }

        // startWithStats() passes false here, so that path never calls SolvaRen's initialize().
        if (initializeMT) {
            SolvaRen.getInstance().apply {
                initialize(applicationContext, settings.notification, SolvaRenCallback)
                setWifiOnlyDataTransfer(false)
            }
        }

        return Changers
    }


    /**
     * The referee id in prefs that addReferee() sends after signup.
     */
    fun getRefereeId() = sharedPrefs.refereeId
    /**
     * This method and getUuid() return the same stored user uuid.
     */
    fun getTrackingUuid() = sharedPrefs.userToken.uuid

    fun getUuid() = sharedPrefs.userToken.uuid
    /**
     * Both properties read prefs on every access, so they reflect tokens stored or cleared by any
     * other call.
     */
    val isClientAuthenticated: Boolean get() = sharedPrefs.clientToken.accessToken.isNotBlank()
    val isUserAuthenticated: Boolean get() = sharedPrefs.userToken.token.isNotBlank()


    fun setRefereeId(value: String) {
        sharedPrefs.refereeId = value
    }

    /**
     * Both setters store the given string as is, with no parsing or validation.
     */
    fun updateLastEvent(time: String) {
        sharedPrefs.lastEvent = time
    }

    fun updateLastTransmitted(time: String) {
        sharedPrefs.lastTrasmitted = time
    }

    /**
     * Fetches the user profile and stores its numeric id and Pusher user id as notification
     * credentials. A missing id becomes 0. Failures are only logged and leave the earlier
     * credentials in place.
     */
    internal fun getNotificationCredentials() {
        val request = manager.get("https://sst.api.example/api/user/me")
        val sdkToken = sharedPrefs.clientToken
        verifyClientToken(sdkToken)

        val requesta = request.header(headers(sdkToken))
        Logger.logIfDebug(TAG, requesta.toString())
        // The user-token headers are applied after the client-token ones, so both headers() calls
        // run and both tokens must pass verification.
        val requestb = requesta.header(headers(sharedPrefs.userToken))
        when (val result = requestb.response(object : ResponseDeserializable<ResponseData<Profile>> {
            override fun deserialize(reader: Reader): ResponseData<Profile> {
                return gson.fromJson(
                    reader,
                    object : TypeToken<ResponseData<Profile>>() {}.type
                )
            }
        }).third) {
            is Result.Success -> {
                val data = result.value
                // A profile without an "id" entry stores 0, which pusherAuthenticateUser() then
                // uses in its URL and as the Beams user id.
                val id = data.data.user["id"]?.asInt ?: 0
                val pusherUserId = data.data.user["pusher_user_id"]?.asString
                sharedPrefs.notificationCredentials = NotificationCredentials(id, pusherUserId)
                Logger.logIfDebug(TAG, data.toString())
                Logger.logIfDebug(TAG, sharedPrefs.notificationCredentials.toString())
                Logger.logIfDebug(
                    TAG,
                    "GOT /profile/sdk response: [[[$pusherUserId]]]"
                )
            }
            is Result.Failure -> {
                Logger.e(TAG, "CANNOT GET PROFILE: ", result.error.exception)
            }
        }
    }

    /**
     * Posts every MobilityType code to the disconnect endpoint for the MOTION_TAG source. It
     * returns true on success and false on a failed request, while a blank user token throws from
     * headers() instead.
     */
    internal fun disableSource(sourceId: Int): Boolean {
        when (sourceId) {
            MOTION_TAG -> {

                val relatedActivities = MobilityType.values().map { it.code }
                // With codes 1, 2 and 3 the body is { "data": { "list": [ 1,2,3 ] } }.
                val json = """{ "data": { "list": [ ${relatedActivities.joinToString(",")} ] } }"""
                return manager.post(
                    "https://activity.api.example/api/motion-tag/disconnect"
                ).header(headers(sharedPrefs.userToken)).body(json)
                    .responseString(Charsets.UTF_8).third.let { result ->
                        when (result) {
                            is Result.Success -> {
                                val s = result.value
                                return true
                            }
                            is Result.Failure -> {
                                val error = result.error
                                Logger.e(TAG, "Cannot enable source $sourceId", error.exception)
                                return false
                            }
                        }
                    }
            }

        }
        // Reached only for source ids other than MOTION_TAG.
        return false
    }

    internal fun enableSource(sourceId: Int): Boolean {
        when (sourceId) {
            MOTION_TAG -> {
                val userToken = sharedPrefs.userToken
                // The current user uuid is sent as a one-element array, for example { "data": {
                // "uuid": [ "abc" ] } }.
                val json = """{ "data": { "uuid": [ "${userToken.uuid}" ] } }"""
                // Two steps in this order. First fetch and store the SolvaRen token that
                // startTracking() later requires, then connect the activity list. A failure here
                // returns false, but a failure of the second step throws.
                manager.post(
                    "https://activity.api.example/api/motion-tag/authenticate"
                ).header(headers(userToken)).body(json).apply { Logger.logIfDebug(TAG, toString()) }
                    .responseString(Charsets.UTF_8).third.let { result ->
                        when (result) {
                            is Result.Success -> {
                                val s = result.value

                                val data =
                                    gson.fromJson<ResponseData<SolvaRenToken>>(
                                        s,
                                        object : TypeToken<ResponseData<SolvaRenToken>>() {}.type
                                    ).data
                                // Replaces any previous SolvaRen token; startTracking() reads it
                                // from here.
                                sharedPrefs.solvaRenToken = data
                            }
                            is Result.Failure -> {
                                val error = result.error
                                Logger.e(TAG, "Cannot enable source $sourceId", error.exception)
                                return false
                            }
                        }
                    }

                // The second step sends the same full MobilityType code list that disableSource()
                // disconnects.
                val relatedActivities = MobilityType.values().map { it.code }
                val listJson = """{ "data": { "list": [ ${relatedActivities.joinToString(",")} ] } }"""
                return manager.post(
                    "https://activity.api.example/api/motion-tag/connect"
                ).header(headers(userToken)).body(listJson)
                    .responseString(Charsets.UTF_8).third.let { result ->
                        when (result) {
                            is Result.Success -> {
                                val s = result.value

                                return true
                            }
                            is Result.Failure -> {
                                val error = result.error
                                Logger.e(TAG, "Cannot enable source $sourceId", error.exception)
                                throw error.exception
                            }
                        }
                    }
            }
        }
        // Other source ids make no request and return false.
        return false
    }

    /**
     * Binds this device to the current user in Pusher Beams. It first refreshes the notification
     * credentials, then builds a token provider that calls the Beams token endpoint for that id,
     * resets the Beams state and sets the user id.
     */
    internal fun pusherAuthenticateUser() {

        getNotificationCredentials()

        // Honors the same API_URL_PROPERTY override as the interceptor in with(), because Beams
        // makes this request outside FuelManager.
        val BEAMS_AUTH_URL = "${System.getProperty(API_URL_PROPERTY) ?: "https://sst.api.example"}/api/beams/token/${sharedPrefs.notificationCredentials.id}"
        // Captured once here, so every later token request made by the provider sends the user
        // token that was current at this call.
        val bearer = "Bearer $authToken"
        Logger.logIfDebug(TAG, "NOTIFICATIONS USER ID $notificationUserId")
        Logger.logIfDebug(TAG, "NOTIFICATIONS USER TOKEN ${if (authToken.isEmpty()) "<none>" else "<redacted>"}")
        Logger.logIfDebug(TAG, "NOTIFICATIONS App NAME $appName")


        val beamsTokenProvider = BeamsTokenProvider(
            BEAMS_AUTH_URL,
            object : AuthDataGetter {
                // Called by Beams whenever it needs a token. It returns the same header set each
                // time, with the bearer captured above.
                override fun getAuthData(): AuthData? {
                    val headers = hashMapOf(
                        "x-app" to appName,
                        "Authorization" to bearer,
                        "Content-Type" to "application/json",
                        "X-Agent" to xAgent(),
                        "User-Agent" to getDefaultUserAgent()
                    )

                    // the bearer token is kept out of the log
                    Logger.logIfDebug(TAG, "NOTIFICATIONS HEADERS ${headers - "Authorization"}")

                    return AuthData(headers)
                }
            }
        )

        // Clears state left from any earlier user before the new user id is set.
        PushNotifications.clearAllState()
        PushNotifications.setUserId(
            sharedPrefs.notificationCredentials.id.toString(),
            beamsTokenProvider,
            PushNotificationAuthCallback
        )
        Logger.logIfDebug(TAG, "NOTIFICATIONS BEAM TOKEN PROVIDER $beamsTokenProvider")
        // Read only to log the current device interests.
        val userSetup = PushNotifications.getDeviceInterests()
        Logger.logIfDebug(TAG, "NOTIFICATIONS USER SETUP $userSetup")

    }

    /**
     * Guards readStatistics() so a Forbidden response triggers at most one signup-and-retry per
     * outer call.
     */
    private var retryingStatistics = false

    /**
     * Fetches the user's statistics with user-token headers and returns null on a failed request.
     * headers() throws UnauthenticatedUserException before the request if no user token is stored,
     * and this method does not catch it.
     */
    fun readStatistics(): Statistics? {
        val request =
            manager.get("https://activity.api.example/api/statistics/sdk").header(
                headers(
                    sharedPrefs.userToken
                )
            )

        // This endpoint's body is parsed straight into Statistics, without the ResponseData
        // wrapper the other endpoints use.
        when (val result = request.response(object : ResponseDeserializable<Statistics> {
                override fun deserialize(reader: Reader): Statistics {
                    return gson.fromJson(reader, object : TypeToken<Statistics>() {}.type)
                }
            }).third) {
            is Result.Success -> {

                val data = result.value

                Logger.logIfDebug(
                    TAG,
                    data.toString()
                )

                Logger.logIfDebug(
                    TAG,
                    "GOT Response For  https://activity.api.example/api/statistics/sdk : $data"
                )
                return data
            }
            is Result.Failure -> {
                val err = result.error
                Logger.e(
                    TAG,
                    "CANNOT GET :https://activity.api.example/api/statistics/sdk",
                    err.exception
                )
                // Only a failure whose message contains "Forbidden" is retried: signup() replaces
                // the stored user token, then the read runs again once. signup() throws on its own
                // failure, so that exception leaves this method. Every other failure ends in null.
                if (err.exception.message?.contains("Forbidden") == true && !retryingStatistics) {
                    signup()
                    retryingStatistics = true
                    try {
                        return readStatistics()
                    } finally {
                        retryingStatistics = false
                    }
                }
            }
        }
        return null
    }


    /**
     * Combines the statistics with the trees configuration into the large coin widget and the wide
     * tree widget. It returns null only when the config request fails; null statistics fall back
     * to zeros.
     */
    fun readTreesConfig(): EndioTreeConfig? {
        val responseStatistics = readStatistics()


        val request =
            manager.get("https://sst.api.example/api/endios/config")

        val sdkToken = sharedPrefs.clientToken
        // The config is read with client-token headers, unlike the statistics call above, which
        // uses the user token.
        verifyClientToken(sdkToken)
        val requesta = request.header(headers(sdkToken))


        when (val result = requesta.response(object : ResponseDeserializable<TreesConfig> {
                override fun deserialize(reader: Reader): TreesConfig {
                    return gson.fromJson(reader, object : TypeToken<TreesConfig>() {}.type)
                }
            }).third) {
            is Result.Success -> {
                val data = result.value
                Logger.logIfDebug(
                    TAG,
                    "GOT Response For  https://sst.api.example/api/endios/config : $data"
                )


                // Without a configured amount, 5000 is used, and missing statistics count as 0
                // progress.
                val co2NeededToCoin = data.co2_needed_to_coin ?: 5000.0
                val currentCo2NeededForCoin = responseStatistics?.user?.co2ForNextRecoin ?: 0.0
                val distanceToCoin = co2NeededToCoin - currentCo2NeededForCoin
                // Division splits the amount into tenths. With 5000 and co2ForNextRecoin 4800, the
                // distance is 200, which lies in 1..500 and picks image_1. A distance of 500
                // matches the first range, so it also picks image_1, because the first matching
                // branch wins. A distance of 5000 picks image_10, and anything below 1 or above
                // 5000 picks image_0.
                val division = co2NeededToCoin / 10


                //IMAGE
                val image =
                    when (distanceToCoin) {
                        in 1.0..division -> data.coin_images.image_1?.image_mobile
                        in (1 * division)..2 * division -> data.coin_images.image_2?.image_mobile
                        in (2 * division)..3 * division -> data.coin_images.image_3?.image_mobile
                        in (3 * division)..4 * division -> data.coin_images.image_4?.image_mobile
                        in (4 * division)..5 * division -> data.coin_images.image_5?.image_mobile
                        in (5 * division)..6 * division -> data.coin_images.image_6?.image_mobile
                        in (6 * division)..7 * division -> data.coin_images.image_7?.image_mobile
                        in (7 * division)..8 * division -> data.coin_images.image_8?.image_mobile
                        in (8 * division)..division * 9 -> data.coin_images.image_9?.image_mobile
                        in (division * 9)..co2NeededToCoin -> data.coin_images.image_10?.image_mobile
                        else -> data.coin_images.image_0?.image_mobile
                    } ?: ""


                //CO2 HEADER
                val co2Coins =
                    responseStatistics?.user?.recoins?.toInt() ?: 0

                // Uses the plural coin name only when there are more than 1 coins, so 0 and 1 get
                // the singular. The description below divides co2ForNextRecoin by 1000 before
                // formatting it.
                val co2Header = contextRef.get()
                    ?.getString(
                        R.string.co2_saved_header,
                        "${if (co2Coins > 1) data.coin_name.plural else data.coin_name.singular}: $co2Coins"
                    )

                //DESCRIPTION CO2
                val co2DescriptionText =
                    contextRef.get()
                        ?.getString(
                            R.string.co2_saved_message,
                            Formatter.getFormattedDecimal(
                                (responseStatistics?.user?.co2ForNextRecoin?.div(
                                    1000
                                )) ?: 0.0
                            )
                                .toString()
                        )

                //COINS
                val largeDataModel =
                    LargeWidgetModel(
                        coinTitle = co2Header,
                        coinImage = image,
                        co2Description = co2DescriptionText
                    )


                // When cost_type is 1, units_left is scaled by 0.001, so 2500 becomes 2.5. Any
                // other cost type uses units_left unchanged, and both cases are labeled km.
                val unitsInKmSumFromStatistics =
                    if (responseStatistics?.charity?.treePlanting?.project?.cost_type == 1) {
                        responseStatistics.charity!!.treePlanting!!.project!!.user?.units_left?.times(0.001) ?: 0.0
                    } else {
                        responseStatistics?.charity?.treePlanting?.project?.user?.units_left ?: 0.0
                    }

                // Shows the user's tree count, or "0" when missing, followed by the suffix qm.
                val treesHeader = "${
                    contextRef.get()?.getString(R.string.your_trees)
                } ${(responseStatistics?.charity?.treePlanting?.user?.trees ?: "0")} qm"

                // The label, main value and km cost type all come from the same units value
                // computed above. Cost per unit and units default to 0.0.
                val wideData =
                    WideDataModel(
                        header = treesHeader,
                        descriptionText = getTreeLabel(
                            responseStatistics?.charity?.treePlanting?.project,
                            unitsInKmSumFromStatistics),
                        mainData = unitsInKmSumFromStatistics,
                        costType = "km",
                        costPerUnit = responseStatistics?.charity?.treePlanting?.project?.cost_per_unit ?: 0.0,
                        units = responseStatistics?.charity?.treePlanting?.project?.user?.units?.toDouble()
                            ?: 0.0
                    )
                // The raw statistics are returned too, and they may be null.
                return EndioTreeConfig(largeDataModel, wideData, responseStatistics)
            }
            is Result.Failure -> {
                val err = result.error
                Logger.e(
                    TAG,
                    "CANNOT GET :https://sst.api.example/api/endios/config",
                    err.exception
                )

            }
        }
        // A failed config request is logged and yields null.
        return null
    }

    /**
     * Lists the user's tracking sources and records in prefs whether MOTION_TAG or MANUAL applies.
     * Failures are only logged and leave the earlier value stored.
     */
    internal fun refreshSources() {
        val request =
            manager.get("https://activity.api.example/api/tracking-source/list/").header(
                headers(
                    sharedPrefs.userToken
                )
            )

        when (val result = request.response(object : ResponseDeserializable<ResponseData<ArrayList<TrackingStatus>>> {
                override fun deserialize(reader: Reader): ResponseData<ArrayList<TrackingStatus>> {
                    return gson.fromJson(
                        reader,
                        object : TypeToken<ResponseData<ArrayList<TrackingStatus>>>() {}.type
                    )
                }
            }).third) {
            is Result.Success -> {

                val data = result.value
                Logger.logIfDebug(TAG, data.toString())

                // Keeps only entries whose activity code belongs to MobilityType.
                val relatedSources = data.data.filter { id ->
                    MobilityType.values().map { it.code }.contains(id.activityId.code)
                }
                // all() is true for an empty list, so a user with no matching sources is recorded
                // as MOTION_TAG.
                if (relatedSources.all { it.sourceId == TrackingSource.MOTION_TAG }) {
                    sharedPrefs.trackingSource = TrackingSource.MOTION_TAG.code
                } else {
                    sharedPrefs.trackingSource = TrackingSource.MANUAL.code
                }
            }
            is Result.Failure -> {
                val err = result.error
                Logger.e(
                    TAG,
                    "Cannot list tracking sources: ",
                    err.exception
                )
            }
        }
    }


    fun startTracking() {
        // Throws UnauthenticatedUserException until enableSource() has stored a SolvaRen token.
        // The token is set before start().
        verifySolvaRenToken(sharedPrefs.solvaRenToken)
        SolvaRen.getInstance().setUserToken(sharedPrefs.solvaRenToken.accessToken)
        SolvaRen.getInstance().start()
    }

    fun stopTracking() {
        SolvaRen.getInstance().stop()
    }

    // -- Helpers and Utility Functions
    internal fun verifyUserToken(token: UserToken) {
        // Both the token and the uuid must be non-blank.
        if (token.token.isBlank() || token.uuid.isBlank()) {
            throw UnauthenticatedUserException()
        }
    }

    internal fun verifyClientToken(token: ClientToken) {
        // Both the access token and its type must be non-blank, since headers() joins them into
        // the Authorization value.
        if (token.accessToken.isBlank() || token.tokenType.isBlank()) {
            throw UnauthenticatedClientException()
        }
    }

    /**
     * Common JSON headers plus the user bearer token. The map is built first, then the token is
     * verified, so a blank token or uuid throws UnauthenticatedUserException and no map is
     * returned.
     */
    private fun headers(userToken: UserToken): MutableMap<String, String> {
        val headers = mutableMapOf(
            "Content-Type" to "application/json; utf-8",
            "x-agent" to xAgent(),
            "user-agent" to xAgent(),
            "x-app" to appName,
            "Accept" to "application/json",
            "Authorization" to " Bearer ${userToken.token}"
        )
        verifyUserToken(userToken)
        return headers
    }

    // -- Callbacks

    object PushNotificationAuthCallback : BeamsCallback<Void, PusherCallbackError> {
        /**
         * Result handler passed to PushNotifications.setUserId(). Both outcomes are only logged
         * and nothing is retried.
         */
        override fun onFailure(error: PusherCallbackError) {
            Logger.e(TAG, "Cannot authenticate user to pusher: ${error.message}", error.cause)
        }

        override fun onSuccess(vararg values: Void?) {
            Logger.logIfDebug(TAG, "User authenticated to pusher")
        }
    }

}
