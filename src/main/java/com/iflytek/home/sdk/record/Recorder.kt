package com.iflytek.home.sdk.record

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Captures 16 kHz mono 16-bit PCM and hands each read buffer to the callback on the main thread.
 */
class Recorder(val webViewTag: String) {


    interface RecordDataCallback {
        fun onDataCallback(webViewTag: String, data: ShortArray)
    }


    private var recordingInProgress = AtomicBoolean(false)
    private var audioRecord: AudioRecord? = null
    // Read by the recording thread to tell whether a stop and a new start replaced it.
    @Volatile
    private var recordingThread: Thread? = null
    private var recordDataCallback: RecordDataCallback? = null

    private val handler = Handler(Looper.getMainLooper())

    private var duration = 0L

    companion object {
        /**
         * 16000 samples/s × 2 bytes × 1 channel = 32000 bytes per second.
         */
        private const val SAMPLING_RATE_IN_HZ = 16000
        private const val CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
        private const val AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT
        private val BUFFER_SIZE =
            AudioRecord.getMinBufferSize(SAMPLING_RATE_IN_HZ, CHANNEL_CONFIG, AUDIO_FORMAT)
    }


    init {
        // One AudioRecord is created per Recorder and reused across start/stop cycles.
        audioRecord = AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, SAMPLING_RATE_IN_HZ,CHANNEL_CONFIG, AUDIO_FORMAT,
            BUFFER_SIZE
            )
    }

    fun addDataCallback(
        recordDataCallback: RecordDataCallback
    ) {
        this.recordDataCallback = recordDataCallback
    }


    fun startRecording() {

        duration = 0
        audioRecord?.startRecording()
        recordingInProgress.set(true)
        // A Thread can be started only once. stopRecording nulls it, so the next start builds a
        // new one; a start while recording keeps the thread that runs.
        if (recordingThread == null) {
            recordingThread = Thread(RecordingRunnable(), "Recording Thread")
            recordingThread?.start()
        }

    }

    fun stopRecording() {
        if (audioRecord == null) {
            return
        }
        // The flag is cleared before stop so the loop exits after the read in progress returns.
        recordingInProgress.set(false)
        audioRecord?.stop()
        recordingThread = null
    }


    inner class RecordingRunnable : Runnable {
        override fun run() {
            val buffer = ShortArray(BUFFER_SIZE)
            try {
                // A thread that a stop and a new start replaced ends even though the flag is set
                // again, so one thread at a time reads.
                while (recordingInProgress.get() && recordingThread === Thread.currentThread()) {
                    val result = audioRecord?.read(buffer, 0, buffer.size)
                    if (result != null) {
                        // Negative values are AudioRecord error codes. The loop keeps going after
                        // logging one.
                        if (result < 0) {
                            Log.e(
                                "Recorder",
                                "Reading of audio buffer failed: " + getBufferReadFailureReason(
                                    result
                                )
                            )
                        }
                    }
                    // Posted to the main Looper, so the callback never runs on the recording
                    // thread; it gets a copy of just the samples read, as the next read reuses
                    // the buffer before the callback may run (an error code gives no samples).
                    val data = buffer.copyOf(maxOf(result ?: 0, 0))
                    handler.post { recordDataCallback?.onDataCallback(webViewTag, data) }
                }
            } catch (e: Exception) {
                Log.e("Recorder", "Writing of recorded audio failed", e)
            }
        }

        private fun getBufferReadFailureReason(errorCode: Int): String {
            return when (errorCode) {
                AudioRecord.ERROR_INVALID_OPERATION -> "ERROR_INVALID_OPERATION"
                AudioRecord.ERROR_BAD_VALUE -> "ERROR_BAD_VALUE"
                AudioRecord.ERROR_DEAD_OBJECT -> "ERROR_DEAD_OBJECT"
                AudioRecord.ERROR -> "ERROR"
                else -> "Unknown ($errorCode)"
            }
        }
    }

}
