/*
 * Implements AppComponent by hand. The private constructor, reached only through Builder, calls
 * initialize, which turns each AppModule method into a Provider field. Providers for @Singleton
 * methods go through singleton, so the module method runs on the first get and later gets return
 * the same object; the others call the module every time. Each inject method hands a set of those
 * providers to the target class's members injector, and each provision method calls get on one
 * provider. Because every consumer reads the same fields, AuthManager and LoadManager, for
 * example, both receive the one Config instance.
 */
package com.tordevio.app;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.AppConfigManager;
import com.tordevio.sdk.auth.AppConfigManager_MembersInjector;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.AuthManager_MembersInjector;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.LoadManager_MembersInjector;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.res.ResourceManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.forms.loader.ContactsLoader;
import com.tordevio.sdk.messaging.forms.loader.ContactsLoader_MembersInjector;
import com.tordevio.sdk.messaging.forms.loader.ConversationLoader;
import com.tordevio.sdk.messaging.forms.loader.ConversationLoader_MembersInjector;
import com.tordevio.sdk.messaging.forms.loader.ConversationsLoader;
import com.tordevio.sdk.messaging.forms.loader.ConversationsLoader_MembersInjector;
import com.tordevio.sdk.messaging.forms.loader.FormVersionLoader;
import com.tordevio.sdk.messaging.forms.loader.FormVersionLoader_MembersInjector;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.scanning.RescanManager;

import com.tordevio.app.loads.TripPlannerActivity;
import com.tordevio.app.loads.TripPlannerActivity_MembersInjector;
import com.tordevio.app.navigation.MapDownloadActivity;
import com.tordevio.app.navigation.MapDownloadActivity_MembersInjector;
import com.tordevio.app.navigation.NavigationActivity;
import com.tordevio.app.navigation.NavigationActivity_MembersInjector;
import com.tordevio.app.navigation.PDEManager;
import com.tordevio.app.navigation.PDEManager_MembersInjector;
import com.tordevio.app.navigation.SearchManager;
import com.tordevio.app.routing.RouteLogManager;
import com.tordevio.app.routing.RouteLogManager_MembersInjector;
import com.tordevio.app.routing.RouteManager;
import com.tordevio.app.routing.RouteManager_MembersInjector;
import com.tordevio.app.search.PoiManager;
import com.tordevio.app.search.PoiManager_MembersInjector;

import com.tordevio.app.loads.LocationUpdateView;
import com.tordevio.app.loads.LocationUpdateView_MembersInjector;
import com.tordevio.app.loads.StopView;
import com.tordevio.app.loads.StopView_MembersInjector;
import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.app.loads.workflow.WorkflowManager_MembersInjector;
import com.tordevio.app.tracking.LocationReceiver;
import com.tordevio.app.tracking.LocationReceiver_MembersInjector;
import com.tordevio.app.tracking.TrackingManager;
import com.tordevio.app.tracking.TrackingManager_MembersInjector;
import com.tordevio.sdk.messaging.forms.FormFragment;
import com.tordevio.sdk.messaging.forms.FormFragment_MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import de.greenrobot.event.EventBus;

import javax.inject.Provider;
import com.tordevio.app.push.PushJobIntentService;
import com.tordevio.app.push.PushJobIntentService_MembersInjector;
import com.tordevio.app.videos.VideoActivity;
import com.tordevio.app.videos.VideoActivity_MembersInjector;
import com.tordevio.app.scanning.CaptureActivity;
import com.tordevio.app.scanning.CaptureActivity_MembersInjector;
import com.tordevio.app.videos.VideoLibraryActivity;
import com.tordevio.app.videos.VideoLibraryActivity_MembersInjector;

import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.geotab.HOSUpdater;
import com.tordevio.app.geotab.HOSUpdater_MembersInjector;
import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.login.LoginActivity;
import com.tordevio.app.login.LoginActivity_MembersInjector;
import com.tordevio.app.login.LoginFragment;
import com.tordevio.app.login.LoginFragment_MembersInjector;
import com.tordevio.app.opencab.OpenCabManager;
import com.tordevio.app.opencab.OpenCabManager_MembersInjector;
import com.tordevio.app.payroll.PayrollManager;
import com.tordevio.app.todo.TodoManager;
import com.tordevio.app.web.WebDetailActivity;
import com.tordevio.app.web.WebDetailActivity_MembersInjector;

/**
 * The component that Dagger's compiler would generate for {@link AppComponent}, written in its
 * style: singletons through DoubleCheck, members through the classes' injectors.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * One field per AppModule method; each is set once in initialize and never reassigned, and every
   * inject method below reads from these.
   */
  private Provider<EventBus> provideEventBusProvider;

  private Provider<RequestQueue> provideRequestQueueProvider;

  private Provider<IConfig> provideConfigProvider;

  private Provider<SessionManager> provideSessionManagerProvider;

  private Provider<AppConfigManager> provideAppConfigManagerProvider;

  private Provider<AuthManager> provideAuthManagerProvider;

  private Provider<ResourceManager> provideResourceManagerProvider;
  private Provider<LoadManager> provideLoadManagerProvider;

  private Provider<com.tordevio.sdk.loads.dao.DaoSession> provideLoadsDaoSessionProvider;

  private Provider<com.tordevio.sdk.messaging.dao.DaoSession> provideMessagingSessionProvider;

  private Provider<ConversationManager> provideConversationManagerProvider;

  private Provider<DocumentManager> provideDocumentManagerProvider;

  private Provider<Document> provideDocumentProvider;

  private Provider<DocumentPage> provideDocumentPageProvider;

  private Provider<RescanManager> provideRescanManagerProvider;

  private Provider<InMotionDetector> provideInMotionDetectorProvider;

  private Provider<OpenCabManager> provideOpenCabManagerProvider;

  private Provider<TodoManager> provideTodoManagerProvider;

  private Provider<PayrollManager> providePayrollManagerProvider;

  private Provider<android.app.Application> provideApplicationProvider;

  private Provider<AppMode> provideAppModeProvider;

  private Provider<WorkflowManager> provideWorkflowManagerProvider;

  private Provider<TrackingManager> provideTrackingManagerProvider;

  private Provider<RouteManager> provideRouteManagerProvider;

  private Provider<RouteLogManager> provideRouteLogManagerProvider;

  private Provider<PDEManager> providePDEManagerProvider;

  private Provider<SearchManager> provideSearchManagerProvider;

  /**
   * Private: only Builder.build constructs the component, after checking that an AppModule was
   * supplied.
   */
  private DaggerAppComponent(AppModule appModuleParam) {
    initialize(appModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Only wraps the module; no object is built here, since every provider defers to its module
   * method until get is called. Creating the graph is therefore cheap, and a database or request
   * queue is first opened when something first asks for it.
   */
  private void initialize(final AppModule appModuleParam) {
    this.provideEventBusProvider = singleton(appModuleParam::provideEventBus);
    this.provideRequestQueueProvider = singleton(appModuleParam::provideRequestQueue);
    this.provideConfigProvider = singleton(appModuleParam::provideConfig);
    this.provideSessionManagerProvider = singleton(appModuleParam::provideSessionManager);
    this.provideAppConfigManagerProvider =
        singleton(appModuleParam::provideAppConfigManager);
    this.provideAuthManagerProvider = singleton(appModuleParam::provideAuthManager);
    this.provideResourceManagerProvider = singleton(appModuleParam::provideResourceManager);
    this.provideLoadManagerProvider = singleton(appModuleParam::provideLoadManager);
    this.provideLoadsDaoSessionProvider = singleton(appModuleParam::provideLoadsDaoSession);
    this.provideMessagingSessionProvider = singleton(appModuleParam::provideMessagingSession);
    // The lambda reads the other provider fields when it runs, not when it is created, so it gets
    // the same singletons every other consumer gets. On first use it builds Config,
    // SessionManager, RequestQueue, the messaging session and the bus if they don't exist yet.
    this.provideConversationManagerProvider =
        singleton(() -> appModuleParam.provideConversationManager(provideConfigProvider.get(),
            provideSessionManagerProvider.get(), provideRequestQueueProvider.get(),
            provideMessagingSessionProvider.get(), provideEventBusProvider.get()));
    this.provideDocumentManagerProvider = singleton(appModuleParam::provideDocumentManager);
    // Not wrapped: each get asks DocumentManager again, so an injection made after the current
    // document changes receives the new one.
    this.provideDocumentProvider =
        () -> appModuleParam.provideDocument(provideDocumentManagerProvider.get());
    // Not wrapped either: each get returns a fresh DocumentPage.
    this.provideDocumentPageProvider = appModuleParam::provideDocumentPage;
    this.provideRescanManagerProvider =
        singleton(() -> appModuleParam.provideRescanManager(provideConfigProvider.get(),
            provideSessionManagerProvider.get(), provideRequestQueueProvider.get()));
    // This lambda reads provideOpenCabManagerProvider, which is assigned two statements later.
    // That works because the field is read only when get runs, after initialize has finished.
    // Calling get inside initialize before that assignment would throw NullPointerException.
    this.provideInMotionDetectorProvider = singleton(
        () -> appModuleParam.provideInMotionDetector(provideOpenCabManagerProvider.get()));
    // The detector and every class injecting OpenCabManager share this one object.
    this.provideOpenCabManagerProvider = singleton(appModuleParam::provideOpenCabManager);
    this.provideTodoManagerProvider =
        singleton(() -> appModuleParam.provideTodoManager(provideConfigProvider.get(),
            provideSessionManagerProvider.get(), provideRequestQueueProvider.get()));
    this.providePayrollManagerProvider =
        singleton(() -> appModuleParam.providePayrollManager(provideConfigProvider.get(),
            provideSessionManagerProvider.get(), provideRequestQueueProvider.get()));

    // Unscoped, yet always the module's stored Application.
    this.provideApplicationProvider = appModuleParam::provideApplication;
    this.provideAppModeProvider = singleton(appModuleParam::provideAppMode);
    this.provideWorkflowManagerProvider = singleton(appModuleParam::provideWorkflowManager);
    this.provideTrackingManagerProvider = singleton(appModuleParam::provideTrackingManager);
    this.provideRouteManagerProvider = singleton(appModuleParam::provideRouteManager);
    this.provideRouteLogManagerProvider = singleton(appModuleParam::provideRouteLogManager);
    this.providePDEManagerProvider = singleton(appModuleParam::providePDEManager);
    this.provideSearchManagerProvider =
        singleton(() -> appModuleParam.provideSearchManager(provideConfigProvider.get(),
            provideSessionManagerProvider.get(), provideRequestQueueProvider.get()));
  }

  /**
   * DoubleCheck caches the first result behind a lock, so even when two threads call get at once
   * the module method runs only once.
   */
  private static <T> Provider<T> singleton(Provider<T> provider) {
    return DoubleCheck.provider(provider);
  }

  @Override
  public void inject(AppConfigManager appConfigManager) {
    injectAppConfigManager(appConfigManager);
  }

  /**
   * Passes providers, not instances; AppConfigManager and AuthManager receive the same config, bus
   * and queue providers.
   */
  private AppConfigManager injectAppConfigManager(AppConfigManager instance) {
    AppConfigManager_MembersInjector.injectMConfig(instance, provideConfigProvider);
    AppConfigManager_MembersInjector.injectMEventBus(instance, provideEventBusProvider);
    AppConfigManager_MembersInjector.injectMRequestQueue(instance, provideRequestQueueProvider);
    return instance;
  }

  @Override
  public void inject(AuthManager authManager) {
    injectAuthManager(authManager);
  }

  private AuthManager injectAuthManager(AuthManager instance) {
    AuthManager_MembersInjector.injectMConfig(instance, provideConfigProvider);
    AuthManager_MembersInjector.injectMEventBus(instance, provideEventBusProvider);
    AuthManager_MembersInjector.injectMRequestQueue(instance, provideRequestQueueProvider);
    return instance;
  }

  @Override
  public void inject(LoadManager loadManager) {
    injectLoadManager(loadManager);
  }

  /**
   * LoadManager also gets the loads DAO session, whose database opens the first time that provider
   * is read.
   */
  private LoadManager injectLoadManager(LoadManager instance) {
    LoadManager_MembersInjector.injectMConfig(instance, provideConfigProvider);
    LoadManager_MembersInjector.injectMEventBus(instance, provideEventBusProvider);
    LoadManager_MembersInjector.injectMRequestQueue(instance, provideRequestQueueProvider);
    LoadManager_MembersInjector.injectMSessionManager(instance, provideSessionManagerProvider);
    LoadManager_MembersInjector.injectMSession(instance, provideLoadsDaoSessionProvider);
    return instance;
  }

  @Override
  public void inject(ContactsLoader contactsLoader) {
    injectContactsLoader(contactsLoader);
  }

  @Override
  public void inject(ConversationLoader conversationLoader) {
    injectConversationLoader(conversationLoader);
  }

  @Override
  public void inject(ConversationsLoader conversationsLoader) {
    injectConversationsLoader(conversationsLoader);
  }

  @Override
  public void inject(FormVersionLoader formVersionLoader) {
    injectFormVersionLoader(formVersionLoader);
  }

  /**
   * All four loaders share one messaging session, the same one ConversationManager is built with,
   * so they work on the same database.
   */
  private ContactsLoader injectContactsLoader(ContactsLoader instance) {
    ContactsLoader_MembersInjector.injectMSession(instance, provideMessagingSessionProvider);
    ContactsLoader_MembersInjector.injectMConfig(instance, provideConfigProvider);
    return instance;
  }

  private ConversationLoader injectConversationLoader(ConversationLoader instance) {
    ConversationLoader_MembersInjector.injectMSession(instance, provideMessagingSessionProvider);
    ConversationLoader_MembersInjector.injectMConfig(instance, provideConfigProvider);
    return instance;
  }

  private ConversationsLoader injectConversationsLoader(ConversationsLoader instance) {
    ConversationsLoader_MembersInjector.injectMSession(instance, provideMessagingSessionProvider);
    ConversationsLoader_MembersInjector.injectMConfig(instance, provideConfigProvider);
    return instance;
  }

  private FormVersionLoader injectFormVersionLoader(FormVersionLoader instance) {
    FormVersionLoader_MembersInjector.injectMSession(instance, provideMessagingSessionProvider);
    FormVersionLoader_MembersInjector.injectMConfig(instance, provideConfigProvider);
    return instance;
  }

  /**
   * Returns the singleton, building DocumentManager on the first call;
   * Application.getCurrentDocument goes through this.
   */
  @Override
  public DocumentManager documentManager() {
    return provideDocumentManagerProvider.get();
  }

  @Override
  public RescanManager rescanManager() {
    // The same singleton the push service and SessionEventListener receive.
    return provideRescanManagerProvider.get();
  }

  @Override
  public void inject(PushJobIntentService pushJobIntentService) {
    // The push service gets only the rescan, conversation and session manager providers.
    PushJobIntentService_MembersInjector.injectMRescanManager(pushJobIntentService, provideRescanManagerProvider);
    PushJobIntentService_MembersInjector.injectMConversationManager(pushJobIntentService, provideConversationManagerProvider);
    PushJobIntentService_MembersInjector.injectMSessionManager(pushJobIntentService, provideSessionManagerProvider);
  }

  @Override
  public void inject(VideoActivity videoActivity) {
    VideoActivity_MembersInjector.injectMConversationManager(videoActivity, provideConversationManagerProvider);
  }

  @Override
  public void inject(CaptureActivity captureActivity) {
    CaptureActivity_MembersInjector.injectMConfig(captureActivity, provideConfigProvider);
    // CaptureActivity gets the unscoped document and page providers, so each get yields the
    // current document and a new page.
    CaptureActivity_MembersInjector.injectMDocument(captureActivity, provideDocumentProvider);
    CaptureActivity_MembersInjector.injectMDocumentPage(captureActivity, provideDocumentPageProvider);
  }

  @Override
  public void inject(VideoLibraryActivity videoLibraryActivity) {
    // create takes its providers by position, so their order here must follow the injector's
    // create signature; the same holds for each create call below.
    VideoLibraryActivity_MembersInjector.create(provideConfigProvider, provideEventBusProvider,
        provideInMotionDetectorProvider, provideConversationManagerProvider, provideOpenCabManagerProvider,
        provideSessionManagerProvider, provideResourceManagerProvider).injectMembers(videoLibraryActivity);
  }

  @Override
  public void inject(OpenCabManager openCabManager) {
    // Fills whichever OpenCabManager is passed in; the module-built singleton is a separate object
    // unless that same instance is the one passed.
    OpenCabManager_MembersInjector.injectMConfig(openCabManager, provideConfigProvider);
  }

  @Override
  public void inject(HOSUpdater hosUpdater) {
    // HOSUpdater's InMotionDetector is built around the same OpenCabManager that HOSUpdater also
    // receives directly.
    HOSUpdater_MembersInjector.injectMInMotionDetector(hosUpdater, provideInMotionDetectorProvider);
    HOSUpdater_MembersInjector.injectMOpenCabManager(hosUpdater, provideOpenCabManagerProvider);
  }

  @Override
  public void inject(WebDetailActivity webDetailActivity) {
    // WebDetailActivity receives six of the seven providers VideoLibraryActivity gets, all but
    // ResourceManager.
    WebDetailActivity_MembersInjector.create(provideConfigProvider, provideEventBusProvider,
        provideInMotionDetectorProvider, provideConversationManagerProvider,
        provideOpenCabManagerProvider, provideSessionManagerProvider).injectMembers(webDetailActivity);
  }

  @Override
  public void inject(DashboardActivity dashboardActivity) {
    // DashboardActivity is filled by InjectingActionBarDrawerActivity_MembersInjector with the
    // same seven providers, in the same order, that VideoLibraryActivity receives.
    InjectingActionBarDrawerActivity_MembersInjector.create(provideConfigProvider,
        provideEventBusProvider, provideInMotionDetectorProvider,
        provideConversationManagerProvider, provideOpenCabManagerProvider,
        provideSessionManagerProvider, provideResourceManagerProvider).injectMembers(dashboardActivity);
  }

  @Override
  public void inject(LoginActivity loginActivity) {
    // LoginActivity and LoginFragment share one AuthManager instance through this provider.
    LoginActivity_MembersInjector.injectMAuth(loginActivity, provideAuthManagerProvider);
    LoginActivity_MembersInjector.injectMAppConfigManager(loginActivity, provideAppConfigManagerProvider);
    LoginActivity_MembersInjector.injectMConfig(loginActivity, provideConfigProvider);
  }

  @Override
  public void inject(LoginFragment loginFragment) {
    LoginFragment_MembersInjector.injectMAuth(loginFragment, provideAuthManagerProvider);
    LoginFragment_MembersInjector.injectMOpenCabManager(loginFragment, provideOpenCabManagerProvider);
  }

  @Override
  public void inject(SessionEventListener instance) {
    // The widest injection here: fourteen manager providers, passed in the order
    // SessionEventListener_MembersInjector.create declares them.
    SessionEventListener_MembersInjector.create(provideLoadManagerProvider,
        provideDocumentManagerProvider, provideEventBusProvider, provideSessionManagerProvider,
        provideAuthManagerProvider, provideRescanManagerProvider, provideConversationManagerProvider,
        provideInMotionDetectorProvider, provideTodoManagerProvider, providePayrollManagerProvider,
        provideWorkflowManagerProvider, provideTrackingManagerProvider, provideRouteLogManagerProvider,
        provideOpenCabManagerProvider).injectMembers(instance);
  }

  @Override
  public TodoManager todoManager() {
    return provideTodoManagerProvider.get();
  }

  @Override
  public PayrollManager payrollManager() {
    return providePayrollManagerProvider.get();
  }

  @Override
  public void inject(WorkflowManager workflowManager) {
    // WorkflowManager is filled with the session manager, queue, load manager, conversation
    // manager and config; the cast in AppModule applies only to the singleton it builds.
    WorkflowManager_MembersInjector.create(provideSessionManagerProvider,
        provideRequestQueueProvider, provideLoadManagerProvider, provideConversationManagerProvider,
        provideConfigProvider).injectMembers(workflowManager);
  }

  @Override
  public void inject(TrackingManager trackingManager) {
    // TrackingManager gets AppMode here, which AppModule fixes at RELEASE.
    TrackingManager_MembersInjector.create(provideLoadManagerProvider, provideAppModeProvider,
        provideConversationManagerProvider).injectMembers(trackingManager);
  }

  @Override
  public void inject(LocationReceiver locationReceiver) {
    // LocationReceiver and LocationUpdateView share the one TrackingManager singleton with
    // everything else that injects it.
    LocationReceiver_MembersInjector.injectMTrackingManager(locationReceiver,
        provideTrackingManagerProvider);
  }

  @Override
  public void inject(LocationUpdateView locationUpdateView) {
    LocationUpdateView_MembersInjector.injectMTrackingManager(locationUpdateView,
        provideTrackingManagerProvider);
    LocationUpdateView_MembersInjector.injectMLoadManager(locationUpdateView,
        provideLoadManagerProvider);
  }

  @Override
  public void inject(FormFragment formFragment) {
    // FormFragment gets the Application provider, which is unscoped but always returns the
    // module's one Application.
    FormFragment_MembersInjector.create(provideConversationManagerProvider,
        provideApplicationProvider, provideLoadManagerProvider, provideEventBusProvider,
        provideSessionManagerProvider).injectMembers(formFragment);
  }

  @Override
  public LoadManager loadManager() {
    // loadManager, workflowManager and conversationManager return the same singletons the inject
    // methods hand out.
    return provideLoadManagerProvider.get();
  }

  @Override
  public WorkflowManager workflowManager() {
    return provideWorkflowManagerProvider.get();
  }

  @Override
  public ConversationManager conversationManager() {
    return provideConversationManagerProvider.get();
  }

  @Override
  public void inject(StopView stopView) {
    // StopView gets WorkflowManager, whose construction in AppModule casts the Application to the
    // app's own class.
    StopView_MembersInjector.create(provideConfigProvider, provideResourceManagerProvider,
        provideWorkflowManagerProvider).injectMembers(stopView);
  }

  @Override
  public void inject(RouteManager routeManager) {
    // RouteManager gets the config, session manager and queue; its construction in AppModule needs
    // the cast Application.
    RouteManager_MembersInjector.create(provideConfigProvider, provideSessionManagerProvider,
        provideRequestQueueProvider).injectMembers(routeManager);
  }

  @Override
  public void inject(RouteLogManager routeLogManager) {
    // RouteLogManager also receives the ConversationManager provider, whose first get opens the
    // messaging database.
    RouteLogManager_MembersInjector.injectMConfig(routeLogManager, provideConfigProvider);
    RouteLogManager_MembersInjector.injectMSessionManager(routeLogManager, provideSessionManagerProvider);
    RouteLogManager_MembersInjector.injectMRequestQueue(routeLogManager, provideRequestQueueProvider);
    RouteLogManager_MembersInjector.injectMConversationManager(routeLogManager,
        provideConversationManagerProvider);
  }

  @Override
  public void inject(PoiManager poiManager) {
    // PoiManager gets the session manager, queue, config and bus, the same singletons as the other
    // network managers.
    PoiManager_MembersInjector.injectMSessionManager(poiManager, provideSessionManagerProvider);
    PoiManager_MembersInjector.injectMRequestQueue(poiManager, provideRequestQueueProvider);
    PoiManager_MembersInjector.injectMConfig(poiManager, provideConfigProvider);
    PoiManager_MembersInjector.injectMEventBus(poiManager, provideEventBusProvider);
  }

  @Override
  public void inject(PDEManager pdeManager) {
    // PDEManager receives only the queue and the bus.
    PDEManager_MembersInjector.injectMRequestQueue(pdeManager, provideRequestQueueProvider);
    PDEManager_MembersInjector.injectMEventBus(pdeManager, provideEventBusProvider);
  }

  @Override
  public void inject(NavigationActivity navigationActivity) {
    // NavigationActivity's ten providers include the search, PDE, route-log and route managers,
    // each built at most once.
    NavigationActivity_MembersInjector.create(provideConfigProvider, provideEventBusProvider,
        provideInMotionDetectorProvider, provideConversationManagerProvider,
        provideOpenCabManagerProvider, provideLoadManagerProvider, provideSearchManagerProvider,
        providePDEManagerProvider, provideRouteLogManagerProvider, provideRouteManagerProvider)
        .injectMembers(navigationActivity);
  }

  @Override
  public void inject(MapDownloadActivity mapDownloadActivity) {
    // MapDownloadActivity receives only the app config manager.
    MapDownloadActivity_MembersInjector.injectMAppConfigManager(mapDownloadActivity,
        provideAppConfigManagerProvider);
  }

  @Override
  public void inject(TripPlannerActivity tripPlannerActivity) {
    // TripPlannerActivity takes thirteen providers, the largest activity injection; their order
    // follows its injector's create.
    TripPlannerActivity_MembersInjector.create(provideConfigProvider, provideEventBusProvider,
        provideInMotionDetectorProvider, provideConversationManagerProvider,
        provideOpenCabManagerProvider, provideSessionManagerProvider, provideResourceManagerProvider,
        provideLoadManagerProvider, provideSearchManagerProvider, provideRequestQueueProvider,
        provideRouteLogManagerProvider, provideWorkflowManagerProvider, provideRouteManagerProvider)
        .injectMembers(tripPlannerActivity);
  }

  /**
   * The builder's only setting is the module, and the constructor is private, so builder() is the
   * sole way in.
   */
  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    public Builder appModule(AppModule appModule) {
      // Preconditions.checkNotNull throws NullPointerException for a null module, so build's check
      // catches only a builder that was never given one.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public AppComponent build() {
      // Without a module, build throws IllegalStateException naming AppModule's canonical class
      // name.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      // Each build makes a new component with its own singletons; Application builds one in
      // onCreate.
      return new DaggerAppComponent(appModule);
    }
  }
}
