/*
 * Builds the app's shared objects from the Application it is given: network queue, config, session
 * and auth managers, two DAO database sessions, and the scanning, messaging and routing managers.
 * Methods marked @Singleton are wrapped in DaggerAppComponent's singleton helper, so each runs
 * once. The unmarked ones (the current document, a fresh page and the application) run on every
 * request. Several managers are built with the Application cast to com.tordevio.app.Application,
 * so the module must be constructed with that class, as Application.onCreate does.
 */
package com.tordevio.app;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.tordevio.sdk.auth.AppConfigManager;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.DaoMaster;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.res.ResourceManager;
import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.app.tracking.TrackingManager;

import com.tordevio.app.navigation.PDEManager;
import com.tordevio.app.navigation.SearchManager;
import com.tordevio.app.routing.RouteLogManager;
import com.tordevio.app.routing.RouteManager;

import javax.inject.Named;
import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import de.greenrobot.event.EventBus;

import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.opencab.OpenCabManager;
import com.tordevio.app.payroll.PayrollManager;
import com.tordevio.app.todo.TodoManager;

/**
 * Provides the app's singletons.
 */
@Module
public class AppModule {

    /**
     * The Application every provider builds from; provideApplication also hands it out unscoped.
     */
    private final Application mApplication;

    public AppModule(Application application) {
        mApplication = application;
    }

    /**
     * The default bus: half of the code posts to it directly, half to the injected one.
     */
    @Provides
    @Singleton
    EventBus provideEventBus() {
        // Returns the process-wide default bus, the same object Application posts
        // NetworkAcquiredEvent to, so injected and direct posters reach the same subscribers.
        return EventBus.getDefault();
    }

    @Provides
    @Singleton
    RequestQueue provideRequestQueue() {
        // One Volley queue for the whole app, shared by every network manager below.
        return Volley.newRequestQueue(mApplication);
    }

    @Provides
    @Singleton
    IConfig provideConfig() {
        // Config reads the manifest meta-data on each call, so one instance is enough.
        return new Config(mApplication);
    }

    @Provides
    @Singleton
    SessionManager provideSessionManager() {
        return new SessionManager();
    }

    @Provides
    @Singleton
    AppConfigManager provideAppConfigManager() {
        return new AppConfigManager(mApplication);
    }

    @Provides
    @Singleton
    AuthManager provideAuthManager() {
        return new AuthManager(mApplication);
    }

    @Provides
    @Singleton
    LoadManager provideLoadManager() {
        return new LoadManager(mApplication);
    }

    @Provides
    @Singleton
    ResourceManager provideResourceManager() {
        return new ResourceManager(mApplication);
    }

    @Provides
    @Singleton
    com.tordevio.sdk.loads.dao.DaoSession provideLoadsDaoSession() {
        // Opens the loads database, named by LoadManager.DATABASE_NAME, for writing on the first
        // request; the singleton wrapper then keeps reusing that one session.
        return new com.tordevio.sdk.loads.dao.DaoMaster(new com.tordevio.sdk.loads.dao.DaoMaster.DevOpenHelper(
                mApplication, LoadManager.DATABASE_NAME, null).getWritableDatabase()).newSession();
    }

    /**
     * The messaging schema's session, on its own database file.
     */
    @Provides
    @Singleton
    @Named("messaging-session")
    com.tordevio.sdk.messaging.dao.DaoSession provideMessagingSession() {
        return new DaoMaster(new DaoMaster.DevOpenHelper(mApplication, "com.tordevio.sdk.messaging", null)
                .getWritableDatabase()).newSession();
    }

    @Provides
    @Singleton
    ConversationManager provideConversationManager(IConfig config, SessionManager sessionManager,
            RequestQueue requestQueue, @Named("messaging-session") com.tordevio.sdk.messaging.dao.DaoSession session,
            EventBus eventBus) {
        // The manager gets the same config, session manager, queue and bus singletons as every
        // other consumer, plus the messaging session.
        return new ConversationManager(mApplication, config, sessionManager, requestQueue, session, eventBus);
    }

    @Provides
    @Singleton
    DocumentManager provideDocumentManager() {
        return new DocumentManager(mApplication);
    }

    /**
     * The document being scanned, asked anew at each injection.
     */
    @Provides
    Document provideDocument(DocumentManager documentManager) {
        return documentManager.getCurrentDocument();
    }

    /**
     * A new page for each capture.
     */
    @Provides
    DocumentPage provideDocumentPage() {
        return new DocumentPage();
    }

    @Provides
    @Singleton
    RescanManager provideRescanManager(IConfig config, SessionManager sessionManager, RequestQueue requestQueue) {
        return new RescanManager(config, sessionManager, requestQueue);
    }

    @Provides
    @Singleton
    InMotionDetector provideInMotionDetector(OpenCabManager openCabManager) {
        // Depends on OpenCabManager, so asking for the detector first builds OpenCabManager if it
        // does not exist yet.
        return new InMotionDetector(openCabManager);
    }

    @Provides
    @Singleton
    OpenCabManager provideOpenCabManager() {
        // The cast throws ClassCastException if the module was built with another Application
        // class.
        return new OpenCabManager((com.tordevio.app.Application) mApplication);
    }

    @Provides
    @Singleton
    TodoManager provideTodoManager(IConfig config, SessionManager sessionManager, RequestQueue requestQueue) {
        return new TodoManager(config, sessionManager, requestQueue);
    }

    @Provides
    @Singleton
    PayrollManager providePayrollManager(IConfig config, SessionManager sessionManager, RequestQueue requestQueue) {
        return new PayrollManager(config, sessionManager, requestQueue);
    }

    @Provides
    Application provideApplication() {
        // Unscoped, but always the same object, since it returns the stored field.
        return mApplication;
    }

    @Provides
    @Singleton
    AppMode provideAppMode() {
        // Fixed at RELEASE here; TrackingManager receives this value.
        return AppMode.RELEASE;
    }

    @Provides
    @Singleton
    WorkflowManager provideWorkflowManager() {
        return new WorkflowManager((com.tordevio.app.Application) mApplication);
    }

    @Provides
    @Singleton
    TrackingManager provideTrackingManager() {
        return new TrackingManager((com.tordevio.app.Application) mApplication);
    }

    @Provides
    @Singleton
    RouteManager provideRouteManager() {
        return new RouteManager((com.tordevio.app.Application) mApplication);
    }

    @Provides
    @Singleton
    RouteLogManager provideRouteLogManager() {
        // Unlike the managers around it, RouteLogManager takes the Application without the cast.
        return new RouteLogManager(mApplication);
    }

    @Provides
    @Singleton
    PDEManager providePDEManager() {
        return new PDEManager((com.tordevio.app.Application) mApplication);
    }

    @Provides
    @Singleton
    SearchManager provideSearchManager(IConfig config, SessionManager sessionManager, RequestQueue requestQueue) {
        return new SearchManager(config, sessionManager, requestQueue);
    }
}
