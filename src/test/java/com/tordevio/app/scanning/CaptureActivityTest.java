/*
 * Tests the document scan flow through CaptureActivity, with three Robolectric shadows declared
 * here so the camera path runs. Preview hands out a surface holder the test can drive. Session
 * makes a still capture post a frame to its target surfaces and report completion. JpegImage gives
 * each image from the image reader one plane holding a JPEG. addCamera registers a back camera
 * with flash before a test opens the capture screen, and shoot fires the surface callbacks and
 * taps the preview once the screen has set its click listener.
 */
package com.tordevio.app.scanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.net.Uri;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.tordevio.app.Application;
import com.tordevio.app.R;
import com.tordevio.app.Screens;
import com.tordevio.app.ServerRule;
import com.tordevio.app.push.PushTest;
import com.tordevio.app.rescanning.RescanRequestDetailActivity;
import com.tordevio.sdk.messaging.forms.FormFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/**
 * The scan flow from the menu and the rescan request, with the test in the camera's part (a
 * back camera, the preview's surface, a session that puts a JPEG into the image reader): the
 * properties form, shutter or gallery import, preview, page list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CaptureActivityTest.Preview.class, CaptureActivityTest.Session.class, CaptureActivityTest.JpegImage.class})
public class CaptureActivityTest {

    // Local server for the sign-in, the document form and the rescan requests.
    @Rule
    public ServerRule mServer = new ServerRule();

    @Test
    public void scanFlowFromTheMenuCapturesAndImportsPagesIntoThePageList() throws Exception {
        // Added before any screen opens, so the capture screen finds the camera when it starts.
        addCamera();
        DocumentPropertiesActivity properties = (DocumentPropertiesActivity) Screens.openMenu(
                Screens.signIn("JDOE", "truck123"), "Scan a document");
        FormFragment form = (FormFragment) properties.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The form comes from the server; typing waits for its version, since the fields are not
        // there before.
        ServerRule.await(() -> form.getFormVersion() != null);
        // The first text field takes the reference and the first button submits, which starts the
        // capture screen.
        Screens.find(form.getView(), EditText.class).setText("77-A");
        Screens.find(form.getView(), Button.class).performClick();

        CaptureActivity capture = (CaptureActivity) Screens.next(properties);
        assertTrue(capture.getIntent().getBooleanExtra(CaptureActivity.ARG_STARTED_FROM_DOC_PROPS, false));
        // The typed value arrives as JSON keyed by the form field's name.
        assertEquals("{\"reference\":\"77-A\"}", capture.getIntent().getStringExtra(CaptureActivity.ARG_FIELD_VALUE_JSON));
        assertEquals(View.VISIBLE, capture.findViewById(R.id.button_flash_toggle).getVisibility());
        // The flash toggle is tapped before the camera is open.
        capture.findViewById(R.id.button_flash_toggle).performClick();
        // shoot returns the same activity, so Screens.next reads the preview screen that capture
        // started.
        ImagePreviewActivity preview = (ImagePreviewActivity) Screens.next(shoot(capture));
        assertNotNull(((ImageView) preview.findViewById(R.id.image_preview)).getDrawable());
        preview.findViewById(R.id.accept_button).performClick();
        PageListActivity pages = (PageListActivity) Screens.next(preview);
        // The page list's text is its rows and the add button, each followed by a newline.
        assertEquals("Page 1\nAdd a page\n", Screens.texts(pages.findViewById(android.R.id.content)));

        // The first button on the page list is the add-page action, which reopens capture for the
        // next page.
        Screens.find(pages.findViewById(android.R.id.content), Button.class).performClick();
        capture = (CaptureActivity) Screens.next(pages);
        capture.findViewById(R.id.import_button).performClick();
        // Import opens a chooser whose wrapped intent asks for JPEG images.
        Intent chooser = shadowOf(capture).getNextStartedActivity();
        assertEquals("image/jpeg", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The picked picture is a real JPEG written to the cache; its file URI goes back as the
        // chooser's OK result.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        Files.write(picture.toPath(), jpeg());
        shadowOf(capture).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        preview = (ImagePreviewActivity) Screens.next(capture);
        preview.findViewById(R.id.accept_button).performClick();
        pages = (PageListActivity) Screens.next(preview);
        // The imported page is appended after the captured one.
        assertEquals("Page 1\nPage 2\nAdd a page\n", Screens.texts(pages.findViewById(android.R.id.content)));
    }

    @Test
    public void rescanCapturesTheRequestedPageAndCompletesTheRequest() throws Exception {
        addCamera();
        Screens.signIn("JDOE", "truck123");
        RescanRequestDetailActivity detail = PushTest.openRescanNotification("12");
        // Opens request 12 through its notification with the push test's helper, then taps Rescan.
        detail.findViewById(R.id.rescan_button).performClick();

        CaptureActivity capture = (CaptureActivity) Screens.next(detail);
        // A capture started for a rescan shows the rescan label.
        assertEquals(View.VISIBLE, capture.findViewById(R.id.rescan_label).getVisibility());
        ImagePreviewActivity preview = (ImagePreviewActivity) Screens.next(shoot(capture));
        preview.findViewById(R.id.accept_button).performClick();

        PageListActivity pages = (PageListActivity) Screens.next(preview);
        // Only the requested page is listed, numbered as the request names it.
        assertEquals("Page 2\nAdd a page\n", Screens.texts(pages.findViewById(android.R.id.content)));
        // Completing the request also removes its notification.
        assertNull("the completed request's notification goes", shadowOf(
                RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(4108));
    }

    @Test
    public void captureScreenWithoutABackCameraCloses() throws Exception {
        // Firebase starts but no camera is added, so the capture screen finds no back camera and
        // finishes at once.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.tordevio.app.firebaseinitprovider");
        Screens.signIn("JDOE", "truck123");
        RescanRequestDetailActivity detail = PushTest.openRescanNotification("12");
        detail.findViewById(R.id.rescan_button).performClick();
        assertTrue(Screens.next(detail).isFinishing());
    }

    /** The host's part: Firebase starts with the app; a back camera with a flash, granted to the app. */
    static void addCamera() {
        // Firebase is initialised through its content provider, as app start would.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.tordevio.app.firebaseinitprovider");
        // The characteristics describe a back-facing, backward-compatible camera with flash and
        // continuous-picture autofocus, offering one 640 by 480 JPEG output.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics characteristics = Shadow.extract(back);
        characteristics.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
        characteristics.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[]{CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        characteristics.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        characteristics.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES,
                new int[]{CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE});
        characteristics.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(0x21 /* BLOB, the JPEG stream */, new Size(640, 480)).build());
        Application app = (Application) RuntimeEnvironment.getApplication();
        // Registered under id "0", and CAMERA is granted so the screen may open it.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Creates the preview's surface, waits for the camera's session and taps the shutter. */
    static CaptureActivity shoot(CaptureActivity capture) throws InterruptedException {
        View preview = capture.findViewById(R.id.camera_preview);
        // The shadow of the preview view gives the holder that the screen registered its callbacks
        // on.
        Preview surface = Shadow.extract(preview);
        // Calls surfaceCreated on every registered callback, as a window would when the surface
        // appears.
        for (SurfaceHolder.Callback callback : surface.mHolder.getCallbacks()) {
            callback.surfaceCreated(surface.mHolder);
        }
        // A click listener on the preview is the sign awaited that the camera is ready; the click
        // is the shutter tap.
        ServerRule.await(preview::hasOnClickListeners);
        preview.performClick();
        return capture;
    }

    /** A picture of a page. */
    static byte[] jpeg() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 40 by 30 bitmap compressed as JPEG at quality 90 gives real JPEG bytes that image
        // decoding can read.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** The preview's surface, as the window gives it. */
    @Implements(SurfaceView.class)
    public static class Preview extends ShadowSurfaceView {
        /**
         * One surface per shadow, returned on every getSurface call, so the screen and the session
         * work on the same target.
         */
        final Surface mSurface = new Surface(new SurfaceTexture(0));
        final FakeSurfaceHolder mHolder = new FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return mSurface;
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            // Every getHolder call returns the same holder, so the callbacks the screen registers
            // are the ones shoot fires.
            return mHolder;
        }
    }

    /** The camera's session: a still capture puts a picture into its targets and completes. */
    @Implements(CameraCaptureSessionImpl.class)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        /**
         * The session being shadowed, passed back to the callback as the session that captured.
         */
        @RealObject
        CameraCaptureSession mSession;

        @Implementation
        @SuppressWarnings("unchecked")
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            // getTargets is hidden on CaptureRequest, so it is called by reflection. Posting a
            // frame to each target is how the image reader receives an image to read.
            for (Surface target : (Iterable<Surface>) ReflectionHelpers.callInstanceMethod(request, "getTargets")) {
                target.unlockCanvasAndPost(target.lockCanvas(null));
            }
            // Completion is delivered on the given handler after the frames were posted; the
            // returned value is the capture's sequence id.
            handler.post(() -> callback.onCaptureCompleted(mSession, request, TotalCaptureResultBuilder.newBuilder().build()));
            return 1;
        }
    }

    /** An image of the image reader: one plane with a JPEG picture. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class JpegImage extends ShadowImageReader.ShadowSurfaceImage {
        /**
         * The image this shadow belongs to; the plane constructor takes it as the enclosing
         * instance.
         */
        @RealObject
        Object mImage;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int format, long usage) throws Exception {
            // SurfacePlane is a private inner class, so it is loaded and built by reflection with
            // the enclosing image, two ints passed as 0, and a buffer.
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            // Always one plane, whatever numPlanes asks for, holding a freshly made JPEG.
            Object planes = Array.newInstance(planeClass, 1);
            Array.set(planes, 0, ReflectionHelpers.callConstructor(planeClass, from(mImage.getClass(), mImage),
                    from(int.class, 0), from(int.class, 0), from(ByteBuffer.class, ByteBuffer.wrap(jpeg()))));
            return planes;
        }
    }
}
