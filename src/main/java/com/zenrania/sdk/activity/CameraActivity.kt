/*
 * Launches the device's camera app with a FileProvider content URI as its output target, then
 * finishes with whatever result code and intent the camera returns; every capture overwrites the
 * same file.
 */
package com.zenrania.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

/**
 * Takes the photo for the web app with the device's camera app: the full-size image goes to
 * filesDir/cameraimage.jpg, where WebActivity reads it; the result is handed back as it comes.
 */
internal class CameraActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the camera app is already open and its result still arrives in
        // onActivityResult, so launching it again would start a second capture.
        if (savedInstanceState != null) return
        val file = File(filesDir, "cameraimage.jpg")
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        val capture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // With no activity that handles ACTION_IMAGE_CAPTURE the start throws, and the caller then
        // sees RESULT_CANCELED.
        runCatching { startActivityForResult(capture, REQUEST_CAPTURE) }.onFailure {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setResult(resultCode, data)
        finish()
    }

    private companion object {
        const val REQUEST_CAPTURE = 1
    }
}
