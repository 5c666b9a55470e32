/*
 * Turns a JSON string into a gzip-compressed request body for the upload client.
 */
package transmission

import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** Gzip-compresses a JSON body for the upload. */
class Compressor {
    fun compress(data: String): RequestBody {
        val bytes = ByteArrayOutputStream()
        // use closes the gzip stream, which writes its trailer; taking the bytes before the close
        // would give an incomplete stream.
        GZIPOutputStream(bytes).use { it.write(data.toByteArray(Charsets.UTF_8)) }
        return bytes.toByteArray().toRequestBody("application/json".toMediaType())
    }
}
