package results

/** Result of one batch upload, as handed to the messenger. */
data class UploadResult(val createdAt: Long, val isSuccess: Boolean)
