/*
 * Helpers for the SDK's views: they turn a photo upright and shrink it into a base64 JPEG for the
 * web app, share a QR image through the system chooser, and give lambdas that start or stop
 * tracking.
 */
package com.zenrania.sdk.view

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.util.Base64
import android.widget.Toast
import androidx.core.content.FileProvider
import com.zenrania.sdk.app.Changers
import com.zenrania.sdk.model.ShareCodeMessage
import com.zenrania.sdk.service.Logger
import com.zenrania.sdk.webapi.ShareInviteCodeMessage
import java.io.ByteArrayOutputStream
import java.io.File

private const val MAX_IMAGE_SIDE = 1024

fun showLongToast(context: Context, text: String?) {
    Toast.makeText(context, text, Toast.LENGTH_LONG).show()
}

/** Turns the photo upright as its EXIF orientation says; null when the file cannot be read. */
fun fixRotation(bitmap: Bitmap, uri: Uri, context: Context): Bitmap? = runCatching {
    // A null stream hits the !! and throws, and runCatching turns that into a null result, just as
    // it does with any failure to read the EXIF data.
    val orientation = context.contentResolver.openInputStream(uri)!!.use {
        ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
    }
    // Only the three rotations are handled; normal, undefined and mirrored orientations return the
    // bitmap unchanged.
    val degrees = when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90f
        ExifInterface.ORIENTATION_ROTATE_180 -> 180f
        ExifInterface.ORIENTATION_ROTATE_270 -> 270f
        else -> return@runCatching bitmap
    }
    Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees) }, true)
}.getOrNull()

/** Scales the image down to at most 1024 px a side and returns it as base64 JPEG. */
fun Bitmap.resizeAndCompressImageBeforeSend(): String {
    // For example, 3000x2000 gives a scale of 1024/3000 ≈ 0.341 and so 1024x682 after truncation;
    // 800x600 gives a scale of 1, and the bitmap is not copied.
    val scale = minOf(1f, MAX_IMAGE_SIDE.toFloat() / maxOf(width, height))
    val scaled = if (scale < 1f) Bitmap.createScaledBitmap(this, (width * scale).toInt(), (height * scale).toInt(), true) else this
    val out = ByteArrayOutputStream()
    scaled.compress(Bitmap.CompressFormat.JPEG, 80, out)
    // NO_WRAP leaves out line breaks, so the text can go into a JSON string as it is.
    return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
}

/** Shares the voucher's QR code image with its code. */
internal fun codeShareRequest(context: Context, file: File, view: ChangersView, code: ShareCodeMessage) =
    shareImage(context, file, code.voucherCode)

/** Shares the referral QR code image with the invitation text. */
internal fun inviteShareRequest(context: Context, file: File, view: ChangersView, code: ShareInviteCodeMessage) =
    shareImage(context, file, code.shareMessage?.body)

private fun shareImage(context: Context, file: File, text: String?) {
    // The same authority that CameraActivity uses.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "image/jpeg"
        putExtra(Intent.EXTRA_STREAM, uri)
        text?.let { putExtra(Intent.EXTRA_TEXT, it) }
        // Lets the chosen app read the content URI; without it the receiving app cannot open the
        // image.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    // NEW_TASK lets a context that is not an activity start the chooser.
    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** Tracking starts only once the motion source has handed out its token. */
internal fun startSolvaRenAction(): () -> Unit = {
    runCatching { Changers.startTracking() }.onFailure { Logger.e(Changers.TAG, "Cannot start tracking", it) }
}

/**
 * Unlike the start action, failures here are not caught and reach whoever invokes the lambda.
 */
internal fun stopSolvaRenAction(): () -> Unit = { Changers.stopTracking() }
