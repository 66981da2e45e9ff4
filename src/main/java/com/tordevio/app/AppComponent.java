/*
 * Declares the app's dependency graph, all of it drawn from AppModule. The void inject methods
 * fill the fields of an object that already exists. The no-argument methods hand out shared
 * instances such as DocumentManager and LoadManager. Every method here must be implemented in
 * DaggerAppComponent, so adding a class that injects itself means adding its inject here and its
 * wiring there.
 */
package com.tordevio.app;

import com.tordevio.sdk.auth.AppConfigManager;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.forms.loader.ContactsLoader;
import com.tordevio.sdk.messaging.forms.loader.ConversationLoader;
import com.tordevio.sdk.messaging.forms.loader.ConversationsLoader;
import com.tordevio.sdk.messaging.forms.loader.FormVersionLoader;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.app.loads.LocationUpdateView;
import com.tordevio.app.loads.StopView;
import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.app.tracking.LocationReceiver;
import com.tordevio.app.tracking.TrackingManager;
import com.tordevio.sdk.messaging.forms.FormFragment;

import com.tordevio.app.loads.TripPlannerActivity;
import com.tordevio.app.navigation.MapDownloadActivity;
import com.tordevio.app.navigation.NavigationActivity;
import com.tordevio.app.navigation.PDEManager;
import com.tordevio.app.routing.RouteLogManager;
import com.tordevio.app.routing.RouteManager;
import com.tordevio.app.search.PoiManager;

import javax.inject.Singleton;

import dagger.Component;
import com.tordevio.app.push.PushJobIntentService;
import com.tordevio.app.videos.VideoActivity;
import com.tordevio.app.scanning.CaptureActivity;
import com.tordevio.app.videos.VideoLibraryActivity;

import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.geotab.HOSUpdater;
import com.tordevio.app.login.LoginActivity;
import com.tordevio.app.login.LoginFragment;
import com.tordevio.app.opencab.OpenCabManager;
import com.tordevio.app.payroll.PayrollManager;
import com.tordevio.app.todo.TodoManager;
import com.tordevio.app.web.WebDetailActivity;

/**
 * The app's dependency graph: one {@code inject} for each class that injects itself.
 * {@link DaggerAppComponent} implements it.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    /**
     * Like AuthManager below, AppConfigManager gets the shared IConfig, EventBus and RequestQueue
     * through this call.
     */
    void inject(AppConfigManager appConfigManager);

    void inject(AuthManager authManager);

    void inject(LoadManager loadManager);

    /**
     * The four form loaders get the messaging database session and the config.
     */
    void inject(ContactsLoader contactsLoader);

    void inject(ConversationLoader conversationLoader);

    void inject(ConversationsLoader conversationsLoader);

    void inject(FormVersionLoader formVersionLoader);

    /**
     * Provision methods return the single shared instance. Callers without an inject method, such
     * as Application.getCurrentDocument, reach it this way.
     */
    DocumentManager documentManager();

    RescanManager rescanManager();

    void inject(PushJobIntentService pushJobIntentService);

    void inject(VideoActivity videoActivity);

    void inject(CaptureActivity captureActivity);

    void inject(VideoLibraryActivity videoLibraryActivity);

    void inject(OpenCabManager openCabManager);

    void inject(HOSUpdater hosUpdater);

    void inject(WebDetailActivity webDetailActivity);

    void inject(DashboardActivity dashboardActivity);

    void inject(LoginActivity loginActivity);

    void inject(LoginFragment loginFragment);

    /**
     * DaggerAppComponent fills this listener from fourteen shared managers, the widest set of any
     * class here.
     */
    void inject(SessionEventListener sessionEventListener);

    TodoManager todoManager();

    PayrollManager payrollManager();

    void inject(WorkflowManager workflowManager);

    void inject(TrackingManager trackingManager);

    void inject(LocationReceiver locationReceiver);

    void inject(LocationUpdateView locationUpdateView);

    void inject(FormFragment formFragment);

    /**
     * LoadManager can be fetched here as well as injected above; the fetched one is the module's
     * singleton.
     */
    LoadManager loadManager();

    WorkflowManager workflowManager();

    ConversationManager conversationManager();

    void inject(StopView stopView);

    void inject(RouteManager routeManager);

    void inject(RouteLogManager routeLogManager);

    void inject(PoiManager poiManager);

    void inject(PDEManager pdeManager);

    /**
     * NavigationActivity and TripPlannerActivity draw on the routing, search and PDE managers,
     * each built at most once.
     */
    void inject(NavigationActivity navigationActivity);

    void inject(MapDownloadActivity mapDownloadActivity);

    void inject(TripPlannerActivity tripPlannerActivity);
}
