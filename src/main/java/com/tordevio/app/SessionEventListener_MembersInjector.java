/*
 * Fills the dependency fields of a SessionEventListener from fourteen providers. The providers are
 * passed in once, through create or the constructor, and kept in final fields; each call to
 * injectMembers then writes every one of the fourteen fields on the given listener. Every field
 * except the event bus gets a DoubleCheck lazy wrapper, so its manager is obtained from the
 * provider only on the first get() and that same instance is returned afterwards. The event bus is
 * fetched at once. The static inject methods do the same for a single field, taking the provider
 * as an argument instead of using the stored one.
 */
package com.tordevio.app;

import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.app.opencab.OpenCabManager;
import com.tordevio.app.payroll.PayrollManager;
import com.tordevio.app.routing.RouteLogManager;
import com.tordevio.app.todo.TodoManager;
import com.tordevio.app.tracking.TrackingManager;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.RescanManager;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import de.greenrobot.event.EventBus;

import javax.inject.Provider;

/**
 * Instances keep no per-listener state, so one injector can fill any number of listeners, reusing
 * the same providers each time.
 */
public final class SessionEventListener_MembersInjector implements MembersInjector<SessionEventListener> {
  /**
   * The providers are only stored here; none is called while the injector is built, so building it
   * creates no manager.
   */
  private final Provider<LoadManager> mLoadManagerProvider;
  private final Provider<DocumentManager> mDocumentManagerProvider;
  /**
   * The only provider read eagerly: injectMembers and injectMEventBus call get() on it directly,
   * so a bus must be obtainable at the moment of injection.
   */
  private final Provider<EventBus> mEventBusProvider;
  private final Provider<SessionManager> mSessionManagerProvider;
  private final Provider<AuthManager> mAuthManagerProvider;
  private final Provider<RescanManager> mRescanManagerProvider;
  private final Provider<ConversationManager> mConversationManagerProvider;
  private final Provider<InMotionDetector> mInMotionDetectorProvider;
  private final Provider<TodoManager> mTodoManagerProvider;
  private final Provider<PayrollManager> mPayrollManagerProvider;
  private final Provider<WorkflowManager> mWorkflowManagerProvider;
  private final Provider<TrackingManager> mTrackingManagerProvider;
  private final Provider<RouteLogManager> mRouteLogManagerProvider;
  private final Provider<OpenCabManager> mOpenCabManagerProvider;

  /**
   * Each argument has a distinct type, so swapping two arguments is a compile error rather than a
   * silent miswiring; no argument is checked for null here.
   */
  public SessionEventListener_MembersInjector(Provider<LoadManager> mLoadManagerProvider, Provider<DocumentManager> mDocumentManagerProvider, Provider<EventBus> mEventBusProvider, Provider<SessionManager> mSessionManagerProvider, Provider<AuthManager> mAuthManagerProvider, Provider<RescanManager> mRescanManagerProvider, Provider<ConversationManager> mConversationManagerProvider, Provider<InMotionDetector> mInMotionDetectorProvider, Provider<TodoManager> mTodoManagerProvider, Provider<PayrollManager> mPayrollManagerProvider, Provider<WorkflowManager> mWorkflowManagerProvider, Provider<TrackingManager> mTrackingManagerProvider, Provider<RouteLogManager> mRouteLogManagerProvider, Provider<OpenCabManager> mOpenCabManagerProvider) {  
    this.mLoadManagerProvider = mLoadManagerProvider;
    this.mDocumentManagerProvider = mDocumentManagerProvider;
    this.mEventBusProvider = mEventBusProvider;
    this.mSessionManagerProvider = mSessionManagerProvider;
    this.mAuthManagerProvider = mAuthManagerProvider;
    this.mRescanManagerProvider = mRescanManagerProvider;
    this.mConversationManagerProvider = mConversationManagerProvider;
    this.mInMotionDetectorProvider = mInMotionDetectorProvider;
    this.mTodoManagerProvider = mTodoManagerProvider;
    this.mPayrollManagerProvider = mPayrollManagerProvider;
    this.mWorkflowManagerProvider = mWorkflowManagerProvider;
    this.mTrackingManagerProvider = mTrackingManagerProvider;
    this.mRouteLogManagerProvider = mRouteLogManagerProvider;
    this.mOpenCabManagerProvider = mOpenCabManagerProvider;
  }

  /**
   * Returns a fresh injector on every call; nothing is cached between calls.
   */
  public static MembersInjector<SessionEventListener> create(Provider<LoadManager> mLoadManagerProvider, Provider<DocumentManager> mDocumentManagerProvider, Provider<EventBus> mEventBusProvider, Provider<SessionManager> mSessionManagerProvider, Provider<AuthManager> mAuthManagerProvider, Provider<RescanManager> mRescanManagerProvider, Provider<ConversationManager> mConversationManagerProvider, Provider<InMotionDetector> mInMotionDetectorProvider, Provider<TodoManager> mTodoManagerProvider, Provider<PayrollManager> mPayrollManagerProvider, Provider<WorkflowManager> mWorkflowManagerProvider, Provider<TrackingManager> mTrackingManagerProvider, Provider<RouteLogManager> mRouteLogManagerProvider, Provider<OpenCabManager> mOpenCabManagerProvider) {  
    return new SessionEventListener_MembersInjector(mLoadManagerProvider, mDocumentManagerProvider, mEventBusProvider, mSessionManagerProvider, mAuthManagerProvider, mRescanManagerProvider, mConversationManagerProvider, mInMotionDetectorProvider, mTodoManagerProvider, mPayrollManagerProvider, mWorkflowManagerProvider, mTrackingManagerProvider, mRouteLogManagerProvider, mOpenCabManagerProvider);
  }

  @Override
  public void injectMembers(SessionEventListener instance) {
    // A null listener is rejected before any field is written, so this case never leaves a
    // listener half injected.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The listener receives a Lazy rather than a LoadManager; the manager is created on the first
    // get() and reused after that, including across threads.
    instance.mLoadManager = DoubleCheck.lazy(mLoadManagerProvider);
    instance.mDocumentManager = DoubleCheck.lazy(mDocumentManagerProvider);
    // Unlike the other fields, the bus is resolved now, so any failure to obtain it shows up
    // during injection rather than at first use.
    instance.mEventBus = mEventBusProvider.get();
    instance.mSessionManager = DoubleCheck.lazy(mSessionManagerProvider);
    instance.mAuthManager = DoubleCheck.lazy(mAuthManagerProvider);
    instance.mRescanManager = DoubleCheck.lazy(mRescanManagerProvider);
    instance.mConversationManager = DoubleCheck.lazy(mConversationManagerProvider);
    instance.mInMotionDetector = DoubleCheck.lazy(mInMotionDetectorProvider);
    instance.mTodoManager = DoubleCheck.lazy(mTodoManagerProvider);
    instance.mPayrollManager = DoubleCheck.lazy(mPayrollManagerProvider);
    instance.mWorkflowManager = DoubleCheck.lazy(mWorkflowManagerProvider);
    instance.mTrackingManager = DoubleCheck.lazy(mTrackingManagerProvider);
    instance.mRouteLogManager = DoubleCheck.lazy(mRouteLogManagerProvider);
    // A second injectMembers call on the same listener replaces each Lazy with a new one, so
    // anything cached in the old wrappers is no longer reached through these fields.
    instance.mOpenCabManager = DoubleCheck.lazy(mOpenCabManagerProvider);
  }

  /**
   * The single-field methods below mirror the assignments in injectMembers but do not check the
   * instance for null, so a null listener fails on the field write itself.
   */
  public static void injectMLoadManager(SessionEventListener instance, Provider<LoadManager> mLoadManagerProvider) {
    instance.mLoadManager = DoubleCheck.lazy(mLoadManagerProvider);
  }

  public static void injectMDocumentManager(SessionEventListener instance, Provider<DocumentManager> mDocumentManagerProvider) {
    instance.mDocumentManager = DoubleCheck.lazy(mDocumentManagerProvider);
  }

  /**
   * The one single-field method that calls get() at once instead of wrapping the provider in a
   * lazy holder.
   */
  public static void injectMEventBus(SessionEventListener instance, Provider<EventBus> mEventBusProvider) {
    instance.mEventBus = mEventBusProvider.get();
  }

  public static void injectMSessionManager(SessionEventListener instance, Provider<SessionManager> mSessionManagerProvider) {
    instance.mSessionManager = DoubleCheck.lazy(mSessionManagerProvider);
  }

  public static void injectMAuthManager(SessionEventListener instance, Provider<AuthManager> mAuthManagerProvider) {
    instance.mAuthManager = DoubleCheck.lazy(mAuthManagerProvider);
  }

  public static void injectMRescanManager(SessionEventListener instance, Provider<RescanManager> mRescanManagerProvider) {
    instance.mRescanManager = DoubleCheck.lazy(mRescanManagerProvider);
  }

  public static void injectMConversationManager(SessionEventListener instance, Provider<ConversationManager> mConversationManagerProvider) {
    instance.mConversationManager = DoubleCheck.lazy(mConversationManagerProvider);
  }

  public static void injectMInMotionDetector(SessionEventListener instance, Provider<InMotionDetector> mInMotionDetectorProvider) {
    instance.mInMotionDetector = DoubleCheck.lazy(mInMotionDetectorProvider);
  }

  public static void injectMTodoManager(SessionEventListener instance, Provider<TodoManager> mTodoManagerProvider) {
    instance.mTodoManager = DoubleCheck.lazy(mTodoManagerProvider);
  }

  public static void injectMPayrollManager(SessionEventListener instance, Provider<PayrollManager> mPayrollManagerProvider) {
    instance.mPayrollManager = DoubleCheck.lazy(mPayrollManagerProvider);
  }

  public static void injectMWorkflowManager(SessionEventListener instance, Provider<WorkflowManager> mWorkflowManagerProvider) {
    instance.mWorkflowManager = DoubleCheck.lazy(mWorkflowManagerProvider);
  }

  public static void injectMTrackingManager(SessionEventListener instance, Provider<TrackingManager> mTrackingManagerProvider) {
    instance.mTrackingManager = DoubleCheck.lazy(mTrackingManagerProvider);
  }

  public static void injectMRouteLogManager(SessionEventListener instance, Provider<RouteLogManager> mRouteLogManagerProvider) {
    instance.mRouteLogManager = DoubleCheck.lazy(mRouteLogManagerProvider);
  }

  public static void injectMOpenCabManager(SessionEventListener instance, Provider<OpenCabManager> mOpenCabManagerProvider) {
    instance.mOpenCabManager = DoubleCheck.lazy(mOpenCabManagerProvider);
  }
}
