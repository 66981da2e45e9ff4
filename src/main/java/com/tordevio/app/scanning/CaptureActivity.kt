/*
 * Runs the camera screen that captures document pages or photographs and then opens the preview
 * screen. onCreate picks the back camera, sets up the flash toggle and the rescan label, and
 * registers a surface callback. Once the preview surface exists and camera permission is held, the
 * camera is opened and the preview starts. takePhoto fires a single shot or a burst of still
 * requests, depending on remote config, and resumes with one image; saveResult then writes that
 * image out as a JPEG file. Library imports skip the camera and go straight to
 * ImagePreviewActivity, and both paths pass on the caller's extras through prepareIntent.
 */
package com.tordevio.app.scanning

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Paint
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.media.Image
import android.media.ImageReader
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Parcelable
import android.text.TextPaint
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.tordevio.app.Application
import com.tordevio.app.R
import com.tordevio.app.analytics.Analytics
import com.tordevio.app.scanning.camera.AutoFitSurfaceView
import com.tordevio.app.scanning.camera.OrientationLiveData
import com.tordevio.app.scanning.camera.SmartSize
import com.tordevio.sdk.scanning.Document
import com.tordevio.sdk.scanning.DocumentPage
import com.tordevio.sdk.scanning.ImageManager
import com.tordevio.sdk.scanning.ImageSetFactory
import com.tordevio.sdk.scanning.Scanbox
import com.tordevio.sdk.util.IConfig
import com.tordevio.sdk.util.SimpleAlert
import com.tordevio.sdk.util.inject.InjectingApplication
import com.tordevio.sdk.util.view.ColoredProgressBar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

import dagger.Lazy

import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import javax.inject.Inject

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class CaptureActivity : AppCompatActivity(), ActivityCompat.OnRequestPermissionsResultCallback {

    companion object {
        val LOG_TAG = CaptureActivity::class.java.canonicalName

        /**
         * Request codes for the image picker; onActivityResult uses them to choose photograph or
         * document handling.
         */
        const val REQUEST_LIBRARY_IMPORT_PHOTOGRAPH = 0
        const val REQUEST_LIBRARY_IMPORT_DOCUMENT = 1

        /**
         * Intent extra keys. ARG_PHOTOGRAPH_MODE is read here, and all of these are copied onto
         * the next screen's intent by prepareIntent.
         */
        const val ARG_PHOTOGRAPH_MODE = "ARG_PHOTOGRAPH_MODE"
        const val ARG_BATCH = "ARG_BATCH"
        const val ARG_FIELD_VALUE_JSON = "ARG_FIELD_VALUE_JSON"
        const val ARG_STARTED_FROM_DOC_PROPS = "ARG_STARTED_FROM_DOC_PROPS"
        const val ARG_FORM_CODE = "ARG_FORM_CODE"
        const val ARG_ADD_DOC_TYPE = "ARG_ADD_DOC_TYPE"

        /**
         * Covers the whole capture, from posting the requests until every image has arrived and
         * been scored, not each image on its own.
         */
        private const val IMAGE_CAPTURE_TIMEOUT_MILLIS: Long = 5000

        /**
         * Chooses the activity class to launch: this one when any camera2 flag is on, otherwise
         * ImageCaptureActivity.
         */
        @JvmStatic
        val captureActivity: Class<*>
            get() = if (useNewCamera()) CaptureActivity::class.java else ImageCaptureActivity::class.java

        /**
         * Either burst flag forces the camera2 path, because burst capture exists only here. For
         * example, use_camera2 false with use_burst_capture true still returns true.
         */
        @JvmStatic
        fun useNewCamera(): Boolean {
            val useCamera2 = FirebaseRemoteConfig.getInstance().getBoolean("use_camera2")
            Log.d(LOG_TAG, "useCamera2=$useCamera2")

            val useCamera2BurstMode = useBurstCapture() || useBurstCaptureNoTimeout()

            return useCamera2 || useCamera2BurstMode
        }

        @JvmStatic
        fun useBurstCapture(): Boolean {
            val enabled = FirebaseRemoteConfig.getInstance().getBoolean("use_burst_capture")
            Log.d(LOG_TAG, "useBurstCapture=$enabled")
            return enabled
        }

        @JvmStatic
        fun useBurstCaptureNoTimeout(): Boolean {
            val enabled = FirebaseRemoteConfig.getInstance().getBoolean("use_burst_capture_no_timeout")
            Log.d(LOG_TAG, "use_burst_capture_no_timeout=$enabled")
            return enabled
        }

        /**
         * Builds a file name from the current time down to milliseconds, inside the app's external
         * files directory; the file itself is not created here.
         */
        private fun createFile(context: Context, extension: String): File {
            val sdf = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US)
            return File(context.getExternalFilesDir(null), "IMG_${sdf.format(Date())}.$extension")
        }

        /**
         * Keeps only cameras that face back and report the backward-compatible capability, then
         * returns the first one in cameraIdList order, or null when none qualify.
         */
        private fun findBackCamera(cameraManager: CameraManager): String? =
            cameraManager.cameraIdList.filter {
                val characteristics = cameraManager.getCameraCharacteristics(it)

                val capabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)
                val orientation = characteristics.get(CameraCharacteristics.LENS_FACING)
                capabilities?.contains(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE) == true &&
                        orientation != null &&
                        orientation == CameraMetadata.LENS_FACING_BACK
            }.run { if (this.isNotEmpty()) this[0] else null }

        /**
         * Only camera access is requested; REQUEST_PERMISSIONS identifies the reply in
         * onRequestPermissionsResult.
         */
        val PERMISSIONS = arrayOf(Manifest.permission.CAMERA)
        const val REQUEST_PERMISSIONS = 103

        /**
         * Pairs a captured Image with its capture metadata, orientation and format. Closing it
         * closes the Image, which gives the buffer back to the ImageReader, so a holder must close
         * it once the bytes have been saved.
         */
        data class CombinedCaptureResult(
            val image: Image,
            val metadata: CaptureResult,
            val orientation: Int,
            val format: Int
        ) : Closeable {
            override fun close() = image.close()
        }
    }

    @Inject
    protected lateinit var mConfig: IConfig
    /**
     * Overwritten in onCreate with the application's current document, so the injected value is
     * not the one used afterwards.
     */
    @JvmField
    @Inject
    internal var mDocument: Document? = null
    /**
     * Lazy wrapper; each import calls get() to obtain the page that receives the imported image
     * set.
     */
    @JvmField
    @Inject
    internal var mDocumentPage: Lazy<DocumentPage>? = null

    /**
     * Makes sure the rationale dialog is offered only once; a second refusal closes the screen.
     */
    protected var permissionWarningShown = false

    /**
     * Read once when the activity is built. With either burst flag on, it is 5 on Android versions
     * above N and 3 on N or lower; otherwise 1. It sets both the number of still requests and the
     * image queue capacity.
     */
    internal val captureCount: Int =
        if (useBurstCapture() || useBurstCaptureNoTimeout())
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) 5 else 3
        else 1

    /**
     * Three states: null means the device has no flash, true turns the torch on in requests, and
     * false leaves it off.
     */
    internal var mFlashEnabled: Boolean? = null

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)

        (applicationContext as InjectingApplication).appComponent.inject(this)

        setContentView(R.layout.activity_capture)

        // Flags written into the document's custom JSON record which capture path produced the
        // document; the custom object is created first so the add calls have a target.
        mDocument = (application as Application).currentDocument
        if (mDocument?.custom == null) {
            mDocument?.custom = JsonObject()
        }

        val useCamera2 = useNewCamera()
        mDocument?.custom?.add("com.tordevio.use_camera2", JsonPrimitive(useCamera2))
        mDocument?.custom?.add(
            "com.tordevio.use_burst_capure",
            JsonPrimitive(useBurstCapture() || useBurstCaptureNoTimeout())
        )

        // Must be assigned before characteristics is first read at the flash check below, because
        // that lazy value depends on it.
        mCameraManager = applicationContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager

        // Find the back camera; without one there is nothing to capture with, and the screen
        // closes as it does when the camera disconnects.
        mCameraId = findBackCamera(mCameraManager)
        if (mCameraId == null) {
            finish()
            return
        }

        val scanbox = findViewById<Scanbox>(R.id.scanbox)
        // The crop guide is shown only for document scans, not in photograph mode.
        scanbox.setShowsCropGuide(!photographMode)

        val preview = findViewById<AutoFitSurfaceView>(R.id.camera_preview)
        if (null == preview) {
            Log.d(LOG_TAG, "Preview is null")
        }

        // When a flash exists, it starts enabled, so the first preview request already has the
        // torch on.
        if (characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true) {
            Log.d(LOG_TAG, "Device has flash")
            findViewById<ImageButton>(R.id.button_flash_toggle).visibility = View.VISIBLE
            mFlashEnabled = true
        } else {
            Log.d(LOG_TAG, "Device does not have flash")
            findViewById<ImageButton>(R.id.button_flash_toggle).visibility = View.GONE
            mFlashEnabled = null
        }

        // Cycles true to false and back. A null state (no flash) matches neither branch, but the
        // button is hidden in that case anyway.
        findViewById<ImageButton>(R.id.button_flash_toggle).setOnClickListener {
            if (mFlashEnabled == true) {
                Log.d(LOG_TAG, "Flash disabled")
                mFlashEnabled = false
                findViewById<ImageButton>(R.id.button_flash_toggle).setImageResource(R.drawable.ic_flash_off)
            } else if (mFlashEnabled == false) {
                Log.d(LOG_TAG, "Flash enabled")
                mFlashEnabled = true
                findViewById<ImageButton>(R.id.button_flash_toggle).setImageResource(R.drawable.ic_flash_on)
            }
            // The preview request is rebuilt so that the new torch setting takes effect at once.
            // Before the session is configured, the preview starts with the new setting.
            if (this::session.isInitialized) startPreview(session)
        }

        // Camera start-up hangs off the surface lifecycle rather than onCreate, because the
        // preview needs a valid surface.
        preview.holder.addCallback(PreviewSurfaceCallback(this))

        // Observed with the activity as lifecycle owner, only to log orientation changes; the
        // value is kept in relativeOrientation.
        relativeOrientation = OrientationLiveData(this, characteristics)
            .apply {
                observe(this@CaptureActivity, Observer { orientation ->
                    Log.d(LOG_TAG, "Orientation changed: $orientation")
                })
            }

        // In rescan mode, a rotated label built from label_rescan is shown, formatted with the
        // page being rescanned and the current page count.
        when (mDocument?.isRescanning!!) {
            true -> {
                val msg = String.format(
                    resources.getString(R.string.label_rescan),
                    mDocument?.rescanPageNumber,
                    mDocument?.pages?.size
                )
                (findViewById<ImageView>(R.id.rescan_label)).setImageBitmap(generateMessageBitmap(msg))
                (findViewById<ImageView>(R.id.rescan_label)).visibility = View.VISIBLE
            }
            false -> (findViewById<ImageView>(R.id.rescan_label)).visibility = View.GONE
        }

        findViewById<ImageButton>(R.id.import_button).visibility = View.VISIBLE
    }

    /**
     * Returns the JPEG output size with the largest pixel area; when two sizes tie, the earlier
     * one is kept. For example, 4000x3000 (12,000,000) beats 3840x2160 (8,294,400). It is used
     * only to match the preview's proportions to the captured image.
     */
    internal val capturedImageSize: Size
        get() {
            // This will return the LARGEST supported size. Could be smaller to improve performance
            val outputSizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                ?.getOutputSizes(ImageFormat.JPEG)

            var size: Size? = null
            if (outputSizes != null && outputSizes.isNotEmpty()) {
                size = outputSizes[0]
                var maxArea = size.height * size.width
                for (i in 1 until outputSizes.size) {
                    val newArea = outputSizes[i].height * outputSizes[i].width
                    if (maxArea < newArea) {
                        size = outputSizes[i]
                        maxArea = newArea
                    }
                }
            }
            return size!!
        }

    /**
     * Scales the preview view so it keeps the captured image's aspect ratio. If the surface ratio
     * is larger, width is kept and height becomes width divided by the image ratio; otherwise
     * height is kept and width becomes height times the ratio. For example, width 1080 with an
     * image ratio of 0.75 gives a height of 1440.
     */
    internal fun buildLayoutParams(width: Int, height: Int): ViewGroup.LayoutParams {
        val preview: AutoFitSurfaceView = findViewById(R.id.camera_preview)
        val layoutParams = preview.layoutParams

        val previewSize = SmartSize(width, height).portraitAspect()
        val imageSize = SmartSize(capturedImageSize).portraitAspect()

        if (previewSize > imageSize) {
            layoutParams.width = SmartSize(width, height).size.width
            layoutParams.height = (layoutParams.width.toDouble() / imageSize).toInt()
        } else {
            layoutParams.height = SmartSize(width, height).size.height
            layoutParams.width = (layoutParams.height.toDouble() * imageSize).toInt()
        }
        Log.d(LOG_TAG, "Layout params: ${layoutParams.width}, ${layoutParams.height}")
        return layoutParams
    }

    inner class PreviewSurfaceCallback(val activity: CaptureActivity) : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            // Start the camera once permissions are granted
            val ungranted = listUngrantedPermissions()
            // When permission is missing, the request is made here; onRequestPermissionsResult
            // then calls initializeCamera if it is granted.
            if (ungranted.isEmpty()) initializeCamera() else requestPermissions(ungranted)
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            Log.d(LOG_TAG, "surfaceChanged ${holder.surfaceFrame}")
            // Zero sizes are skipped so no layout is built from an unmeasured surface.
            if (width == 0 || height == 0) return
            findViewById<AutoFitSurfaceView>(R.id.camera_preview).layoutParams = buildLayoutParams(width, height)
        }

        /**
         * Losing the surface ends the activity, so the camera is never restarted on an old
         * surface.
         */
        override fun surfaceDestroyed(holder: SurfaceHolder) {
            activity.finish()
            Log.d(LOG_TAG, "surfaceDestroyed")
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears any progress state left from an earlier capture when the user comes back to this
        // screen.
        findViewById<ColoredProgressBar>(R.id.progress_bar).visibility = View.GONE
        findViewById<ImageView>(R.id.camera_notice).visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Plays the reverse of the slide used when moving forward to the preview screen.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right)
    }

    /**
     * Read from the launching intent on every access; defaults to document mode (false).
     */
    protected val photographMode: Boolean
        get() = intent.getBooleanExtra(ARG_PHOTOGRAPH_MODE, false)

    protected val isStartedFromDocProps: Boolean
        get() = intent.getBooleanExtra(ARG_STARTED_FROM_DOC_PROPS, false)

    /**
     * The View parameter only matches the click-handler signature and is ignored.
     */
    fun onImportButtonClick(v: View) = importImageFromLibrary(photographMode)

    /**
     * Only successful picker results are handled; cancelled or unknown results go to the
     * superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_LIBRARY_IMPORT_DOCUMENT && resultCode == RESULT_OK)
            handleImportLibraryImageResult(data, false)
        else if (requestCode == REQUEST_LIBRARY_IMPORT_PHOTOGRAPH && resultCode == RESULT_OK)
            handleImportLibraryImageResult(data, true)
        else
            super.onActivityResult(requestCode, resultCode, data)
    }

    protected fun importImageFromLibrary(photographMode: Boolean) {
        val photoPickerIntent = Intent()
        // Restricts the picker to JPEG content; the chooser lets the user choose which app
        // supplies it.
        photoPickerIntent.type = "image/jpeg"
        photoPickerIntent.action = Intent.ACTION_GET_CONTENT

        // Analytics
        Analytics.logEvent(Analytics.ScanFlowEvent.SCAN_FLOW_IMPORT)

        startActivityForResult(
            Intent.createChooser(photoPickerIntent, getString(R.string.capture_import_prompt)),
            if (photographMode) REQUEST_LIBRARY_IMPORT_PHOTOGRAPH else REQUEST_LIBRARY_IMPORT_DOCUMENT
        )
    }

    /**
     * Turns the picked URI into an image set, stores it on a fresh page numbered one past the
     * document's current page count (2 existing pages gives page 3), marks that page as
     * incomplete, and opens the preview. Any Throwable, including one caused by a missing URI,
     * ends in an alert and leaves this screen open.
     */
    protected fun handleImportLibraryImageResult(data: Intent?, photographMode: Boolean) {
        val uri: Uri? = data?.data

        val factory = ImageSetFactory(this)

        try {
            val imageSet = factory.fromUri(uri)
            val page = mDocumentPage?.get()
            if (page != null) {
                page.imageSet = imageSet
                if (mDocument?.pages != null) {
                    page.pageNumber = mDocument!!.pages!!.size + 1
                }
            }
            mDocument?.incompletePage = page

            val intent = Intent(this, ImagePreviewActivity::class.java)
            intent.putExtra(ARG_PHOTOGRAPH_MODE, photographMode)
            startActivity(prepareIntent(intent))
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
        } catch (e: Throwable) {
            Log.e(LOG_TAG, "Exception turning library image into imageset", e)
            e.printStackTrace()
            SimpleAlert.showAlert(
                this,
                getString(R.string.capture_import_error_title),
                getString(R.string.capture_import_error)
            )
        }
    }

    /**
     * Copies the incoming extras onto the next intent unchanged; extras that are absent travel on
     * as null or false.
     */
    protected fun prepareIntent(intent: Intent): Intent {
        intent.putExtra(ARG_BATCH, this.intent.getParcelableExtra<Parcelable>(ARG_BATCH))
        intent.putExtra(ARG_FIELD_VALUE_JSON, this.intent.getStringExtra(ARG_FIELD_VALUE_JSON))
        intent.putExtra(ARG_STARTED_FROM_DOC_PROPS, isStartedFromDocProps)
        intent.putExtra(ARG_FORM_CODE, this.intent.getStringExtra(ARG_FORM_CODE))
        intent.putExtra(ARG_ADD_DOC_TYPE, this.intent.getBooleanExtra(ARG_ADD_DOC_TYPE, false))
        return intent
    }

    /**
     * Same hand-off as the import path, but it leaves the document's pages untouched.
     */
    internal fun onward() {
        val intent = Intent(this, ImagePreviewActivity::class.java)
        intent.putExtra(ARG_PHOTOGRAPH_MODE, photographMode)
        startActivity(prepareIntent(intent))
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
    }

    internal lateinit var mCameraManager: CameraManager
    internal var mCameraId: String? = null
    /**
     * Resolved on first access; it needs both mCameraManager and a non-null mCameraId, and
     * onCreate returns before any access when no back camera is found.
     */
    internal val characteristics: CameraCharacteristics by lazy {
        mCameraManager.getCameraCharacteristics(mCameraId!!)
    }

    /**
     * Camera callbacks run on cameraThread, while image arrivals and the capture timeout run on
     * imageReaderThread. Both threads start when the activity is constructed and quit in
     * onDestroy.
     */
    private val cameraThread = HandlerThread("CameraThread").apply { start() }
    internal val cameraHandler = Handler(cameraThread.looper)

    private val imageReaderThread = HandlerThread("imageReaderThread").apply { start() }
    private val imageReaderHandler = Handler(imageReaderThread.looper)

    /**
     * Set during camera initialization; reading them earlier throws, which is why the flash toggle
     * checks session with isInitialized.
     */
    internal lateinit var camera: CameraDevice
    internal lateinit var session: CameraCaptureSession
    internal lateinit var imageReader: ImageReader

    internal lateinit var relativeOrientation: OrientationLiveData

    /**
     * Stops the current repeating request before installing the new one, so only one preview
     * request runs. The request targets only the preview surface, and its torch setting follows
     * mFlashEnabled.
     */
    internal fun startPreview(session: CameraCaptureSession) {
        val captureRequest =
            camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
                addTarget(findViewById<AutoFitSurfaceView>(R.id.camera_preview).holder.surface)
                configureExposure(this)
            }

        session.stopRepeating()
        session.setRepeatingRequest(captureRequest.build(), null, cameraHandler)
    }

    internal fun initializeCamera() {
        // CameraInitializer opens the camera, then the reader and session, starts the preview and
        // sets the shutter (CaptureClickListener), which nothing else sets.
        lifecycleScope.launch(Dispatchers.Main) { CameraInitializer(this@CaptureActivity).run() }
    }

    /**
     * Suspends until the state callback resumes with the opened device or with an error; this
     * coroutine can be cancelled.
     */
    internal suspend fun openCamera(
        manager: CameraManager,
        cameraId: String,
        handler: Handler
    ): CameraDevice {
        return suspendCancellableCoroutine { cont ->
            manager.openCamera(cameraId, OpenCameraStateCallback(cont, this, manager, cameraId, handler), handler)
        }
    }

    /**
     * Create a [CameraCaptureSession] and return the configured session.
     *
     * This function uses Kotlin's [suspendCoroutine] to obtain the [CameraCaptureSession] by
     * calling [CameraDevice.createCaptureSession] and passing a [CameraCaptureSession.StateCallback]
     * that resumes the coroutine as soon as the session is configured.
     */
    internal suspend fun createCaptureSession(
        device: CameraDevice,
        targets: List<Surface>,
        handler: Handler
    ): CameraCaptureSession {

        // Unlike openCamera, this suspension cannot be cancelled.
        return suspendCoroutine { cont ->
            device.createCaptureSession(targets, CreateCaptureSessionCallback(cont, device, targets, handler), handler)
        }
    }

    /**
     * Auto-exposure is always on. The torch is requested only when mFlashEnabled is true; false or
     * null leave the template's flash mode in place.
     */
    protected fun configureExposure(builder: CaptureRequest.Builder) {
        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
        if (mFlashEnabled == true) {
            builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH)
        }
    }

    /**
     * Suspends until the capture callback resumes with the chosen image or the timeout fails the
     * call. The drain loop first throws away leftover images so old frames are not scored as part
     * of this burst.
     */
    internal suspend fun takePhoto() = suspendCoroutine<CombinedCaptureResult> { cont ->
        // Flush any images left in the image reader
        @Suppress("ControlFlowWithEmptyBody")
        while (imageReader.acquireNextImage() != null) {
        }

        // Start a new image queue
        val imageQueue = ArrayBlockingQueue<Image>(captureCount)
        imageReader.setOnImageAvailableListener({ reader ->
            val image = reader.acquireNextImage()
            // The listener runs on imageReaderHandler and queues each image for the capture
            // callback to score.
            if (image != null) imageQueue.add(image)
        }, imageReaderHandler)

        // in case continuous picture focus is available, use it.
        // otherwise, fall back to auto focus
        val supportedAfModes: IntArray? = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)
        // Null when the camera reports no AF mode list.
        val useContinuousPicture: Boolean? = supportedAfModes?.contains(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)

        // Fail the capture if the images don't arrive in time
        val ex = TimeoutException("Image de-queuing took too long")
        // Fails the suspended call if the whole burst has not been delivered within
        // IMAGE_CAPTURE_TIMEOUT_MILLIS (only logged with use_burst_capture_no_timeout). It is
        // cancelled once the best image has been handed back.
        val imageTimeout = TakePhotoTimeoutRunnable(cont, ex)
        // Posted on the same thread as the image listener.
        imageReaderHandler.postDelayed(imageTimeout, IMAGE_CAPTURE_TIMEOUT_MILLIS)

        // Build the capture request
        val captureRequests = (0 until captureCount).map {
            session.device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply {
                addTarget(imageReader.surface)
                set(
                    CaptureRequest.CONTROL_AF_MODE,
                    if (useContinuousPicture!!) {
                        Log.d(LOG_TAG, "Using continuous focus")
                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                    } else {
                        Log.d(LOG_TAG, "Using auto focus")
                        CaptureRequest.CONTROL_AF_MODE_AUTO
                    }
                )

                configureExposure(this)
            }.build()
        }

        // Score every image of the burst and hand back the best one once all captures completed
        val captureCallback = TakePhotoCaptureCallback(
            Continuation(cont.context) {
                imageReaderHandler.removeCallbacks(imageTimeout)
                cont.resumeWith(it)
            },
            imageQueue, Ref.IntRef(), ImageManager(), Ref.FloatRef().apply { element = -1f },
            Ref.ObjectRef(), Ref.ObjectRef(), Ref.ObjectRef(), this
        )

        // Uses captureBurst only when several images are wanted; a single request goes through
        // capture.
        if (captureCount > 1) {
            session.captureBurst(captureRequests, captureCallback, cameraHandler)
        } else {
            session.capture(captureRequests[0], captureCallback, cameraHandler)
        }
    }

    /**
     * Copies plane 0 of the JPEG image into a new timestamped file and resumes with that file, or
     * with the IOException if writing fails. The image is not closed here.
     */
    internal suspend fun saveResult(result: CombinedCaptureResult): File = suspendCoroutine { cont ->
        val buffer = result.image.planes[0].buffer
        val bytes = ByteArray(buffer.remaining()).apply { buffer.get(this) }
        try {
            val output = createFile(this, "jpg")
            FileOutputStream(output).use { it.write(bytes) }
            cont.resume(output)
        } catch (exc: IOException) {
            Log.e(LOG_TAG, "Unable to write JPEG image to file", exc)
            cont.resumeWithException(exc)
        }
    }

    /**
     * Catching Throwable also covers the case where camera was never assigned, such as when
     * permission was refused.
     */
    override fun onStop() {
        super.onStop()
        try {
            camera.close()
        } catch (exc: Throwable) {
            Log.e(LOG_TAG, "Error closing camera", exc)
        }
    }

    /**
     * quitSafely lets messages already due run before each looper stops.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraThread.quitSafely()
        imageReaderThread.quitSafely()
    }

    /**
     * Draws the message centred on a 300x50 translucent black strip, with the baseline at y 25,
     * then rotates it by 270 degrees into a 50x300 bitmap. The unrotated bitmap is recycled once
     * the rotated copy exists.
     */
    protected fun generateMessageBitmap(message: String): Bitmap {
        val bitmap: Bitmap = Bitmap.createBitmap(300, 50, Bitmap.Config.ARGB_8888)

        // Prepare canvas
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.argb(100, 0, 0, 0))
        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.color = this.resources.getColor(R.color.rescan_text)
        textPaint.textSize = 20f

        // Draw text to canvas
        canvas.drawText(message, 150f, 25f, textPaint)

        // Rotate
        val matrix = Matrix()
        matrix.setRotate(270f)
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, 300, 50, matrix, true)
        bitmap.recycle()
        return rotated
    }

    /**
     * Granted permission starts the camera. The first refusal shows the rationale dialog, and any
     * later refusal closes the screen.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_PERMISSIONS -> when {
                listUngrantedPermissions().isEmpty() -> {
                    initializeCamera()
                }
                !permissionWarningShown -> {
                    permissionWarningShown = true
                    showPermissionWarning()
                }
                else -> finish()
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Returns the entries of PERMISSIONS that are not yet granted; an empty array means the camera
     * can start.
     */
    internal fun listUngrantedPermissions(): Array<String> {
        val notGranted = mutableListOf<String>()
        for (permission in PERMISSIONS) {
            if (PermissionChecker.checkSelfPermission(this, permission) != PermissionChecker.PERMISSION_GRANTED)
                notGranted.add(permission)
        }
        return notGranted.toTypedArray()
    }

    /**
     * An empty array sends no request.
     */
    protected fun requestPermissions(toRequest: Array<String>) {
        if (toRequest.isNotEmpty())
            ActivityCompat.requestPermissions(this, toRequest, REQUEST_PERMISSIONS)
    }

    /**
     * Shows the retry dialog only when the platform says a rationale should be shown; otherwise
     * the screen simply closes. Retrying requests permission again, and the reply comes back
     * through onRequestPermissionsResult.
     */
    protected fun showPermissionWarning() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this@CaptureActivity,
                Manifest.permission.CAMERA
            )
        ) {
            val builder = AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage(getString(R.string.capture_permission_error))
                .setTitle(getString(R.string.capture_permission_error_title))

            builder.setPositiveButton(getString(R.string.capture_permission_error_positive)) { _, _ ->
                requestPermissions(arrayOf(Manifest.permission.CAMERA))
            }
            builder.setNegativeButton(getString(R.string.capture_permission_error_negative)) { _, _ ->
                finish()
            }
            builder.show()
        } else {
            finish()
        }
    }
}
