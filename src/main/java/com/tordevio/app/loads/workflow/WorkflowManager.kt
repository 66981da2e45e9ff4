/*
 * Sends workflow actions for a load to the server as JSON PUTs, keeps them in a local greenDAO
 * table, and rebuilds the load offline when a send fails. It does that offline rebuild by running
 * the load's workflow script over the pending actions and saved load changes. Injected managers
 * supply the request queue, base URL, auth token and conversation data, and the DaoSession opened
 * at construction is shared by every query here. send and processPendingWorkflows run
 * sendSynchronous on a background thread and report on the EventBus. The mProcessing flag keeps
 * pending-action batches from overlapping.
 */
package com.tordevio.app.loads.workflow

import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.RequestFuture
import com.android.volley.toolbox.StringRequest
import com.tordevio.app.Application
import com.tordevio.app.Prefs
import com.tordevio.app.loads.command.IgnoreRecommendationCommand
import com.tordevio.app.loads.command.LoadChangeCommand
import com.tordevio.app.loads.command.MoveStopCommand
import com.tordevio.app.loads.event.LoadChangedEvent
import com.tordevio.app.loads.event.PendingWorkflowActionStartedEvent
import com.tordevio.app.loads.event.WorkflowResponseEvent
import com.tordevio.sdk.auth.SessionManager
import com.tordevio.sdk.loads.Load
import com.tordevio.sdk.loads.LoadManager
import com.tordevio.sdk.loads.dao.DaoMaster
import com.tordevio.sdk.loads.dao.DaoSession
import com.tordevio.sdk.loads.dao.LoadDao
import com.tordevio.sdk.loads.dao.WorkflowAction
import com.tordevio.sdk.loads.dao.WorkflowActionDao
import com.tordevio.sdk.loads.event.LoadWorkEvent
import com.tordevio.sdk.messaging.ConversationManager
import com.tordevio.sdk.messaging.dao.LoadChange
import com.tordevio.sdk.util.IConfig
import com.tordevio.sdk.util.UserAgent
import com.tordevio.sdk.util.inject.InjectingApplication
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import de.greenrobot.event.EventBus
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.Date
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import javax.inject.Inject

open class WorkflowManager(var application: Application) {

  /**
   * SUCCESS means the PUT completed. FAILURE means it did not and the offline rebuild produced a
   * load. ERROR means it did not and the rebuild returned null.
   */
  enum class Status {
    SUCCESS,
    FAILURE,
    ERROR
  }

  @Inject
  @JvmField
  var mLoadManager: LoadManager? = null

  @Inject
  @JvmField
  var mRequestQueue: com.android.volley.RequestQueue? = null

  @Inject
  @JvmField
  var mConfig: IConfig? = null

  @Inject
  @JvmField
  var mSessionManager: SessionManager? = null

  @Inject
  @JvmField
  var mConversationManager: ConversationManager? = null

  @JvmField
  val LOG_TAG = javaClass.canonicalName
  val mSession: DaoSession
  var mDao: WorkflowActionDao
  /**
   * Volatile because isProcessing reads it without the lock, and the background batch clears it
   * outside the synchronized block.
   */
  @Volatile
  var mProcessing = false

  init {
    (application as InjectingApplication).appComponent.inject(this);

    // Opens the database once; mSession and mDao are reused by every later call, from whatever
    // thread runs it.
    mSession = DaoMaster(databaseHelper.writableDatabase).newSession()
    mDao = mSession.workflowActionDao
  }

  /**
   * Builds a new Gson on each access. Fields are written in snake_case, so loadReference becomes
   * load_reference, and dates carry milliseconds and a zone offset.
   */
  val gson:Gson get() {
    val builder = with(GsonBuilder()) {
      setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
      setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
      this
    }

    return builder.create()
  }

  fun sendSynchronous(workflowAction: WorkflowAction, load: Load): Status {
    val future: RequestFuture<String> = RequestFuture.newFuture()

    workflowAction.action = workflowAction.action
    workflowAction.data = workflowAction.data

    // Serialised once before queueing, so getBody returns the same text on a retry.
    var body = gson.toJson(workflowAction)

    // With loadReference "L1" and uuid "u1" this gives baseUrl + "/loads/L1/actions/u1", so a
    // re-sent action targets the same resource.
    val url = mConfig!!.baseUrl + "/loads/" +
        workflowAction.loadReference + "/actions/" +
        workflowAction.uuid

    Log.d(LOG_TAG, "Putting WorkflowAction to: " + url)
    // The future is both success listener and error listener, so get() returns the body or throws
    // an ExecutionException that wraps the VolleyError.
    val request = object : StringRequest(Request.Method.PUT, url, future, future) {
      override fun getBody(): ByteArray {
        Log.d(LOG_TAG, "Body: " + body)
        return body.toByteArray(Charsets.UTF_8)
      }

      override fun getHeaders(): MutableMap<String, String> {
        var headers = UserAgent.createHeaders(mConfig)

        headers.put("Authorization", "Token token=" + mSessionManager?.authentication?.token)
        headers.put("Accept", "application/json")
        headers.put("Content-Type", "application/json")


        return headers
      }

      override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
        val traceId = response?.headers?.get("x-amzn-trace-id")
        val statusCode = response?.statusCode
        Log.i(LOG_TAG, "Response status: " + statusCode + "; x-amzn-trace-id " + traceId);
        return super.parseNetworkResponse(response)
      }
    }

    // Each attempt gets 15 s, with one retry and a multiplier of 1.0, so two 15 s attempts roughly
    // fill the 30 s the future waits below.
    request.setRetryPolicy(DefaultRetryPolicy(15 * 1000, 1, 1.0f))
    mRequestQueue?.add(request)

    // Stays FAILURE unless get() returns, so any interrupt, error or timeout counts as a failure.
    var result = Status.FAILURE

    try {
      future.get(30, TimeUnit.SECONDS)

      // A non-null integratedAt drops the action out of loadPendingWorkflowActions, so it is not
      // sent again.
      workflowAction.integratedAt = Date()
      result = Status.SUCCESS
    } catch (e: InterruptedException) {
        Log.d(LOG_TAG, "InterruptedException: ", e)
    } catch (e: ExecutionException) {
        Log.d(LOG_TAG, "ExecutionException: ", e)

      val cause = e.cause

      // A 4xx such as 422 stamps integratedAt so the action is never resent, yet result stays
      // FAILURE and the load is still rebuilt. A 503 or a timeout leaves integratedAt null, and
      // the next batch retries the action.
      if (cause is VolleyError) {
        if (cause.networkResponse != null) {
          Log.d(LOG_TAG, "VolleyError: " + cause + ".class")

          val statusCode = cause.networkResponse.statusCode
          Log.d(LOG_TAG, "Failed putting WA with status " + statusCode + ": " + cause.message)

          //Anything in the 400 range. The WA should not be retried, mark it as integrated
          if (statusCode >= 400 && statusCode < 500) {
            workflowAction.integratedAt = Date()
          }
        }
      }
    } catch (e: TimeoutException) {
        Log.d(LOG_TAG, "TimeoutException")
        e.printStackTrace()
    }

    // Saved in every outcome, so a new action gets its row and any integratedAt stamp persists.
    saveWorkflowAction(workflowAction)

    // After a failure the load is marked as pending and rebuilt from local data. transferStopState
    // copies stop state from the old load into the rebuilt one before it is stored.
    if (result == Status.FAILURE) {
      load.clearWorkflowActions()
      load.setHasPendingWorkflows(true)
      val transformedLoad = transformLoad(load)

      if (transformedLoad != null) {
        mLoadManager?.transferStopState(transformedLoad, load)
        mLoadManager?.updateLoad(transformedLoad)
      } else {
          Log.d(LOG_TAG, "Transformed load is null")
        mLoadManager?.updateLoad(load)
        // The load is still stored with its pending flag, but callers see ERROR rather than
        // FAILURE.
        return Status.ERROR
      }
    }

    return result
  }

  /**
   * Returns at once. The WorkflowResponseEvent carries the load reference, stop number and status,
   * and is posted on the UI thread.
   */
  fun send(workflowAction: WorkflowAction, load: Load) {
    doAsync {
      val status = sendSynchronous(workflowAction, load)

      uiThread {
        EventBus.getDefault().post(WorkflowResponseEvent(workflowAction.loadReference, workflowAction.stopNumber, status))
      }
    }
  }

  /**
   * Does nothing when the load manager or its load list is null.
   */
  fun processAllPendingWorkflows() {
    val loads = mLoadManager?.loads

    if (loads != null) {
      for (load in loads) {
        if (load.hasPendingWorkflows()) {
          processPendingWorkflows(load)
        }
      }
    }
  }

  fun processPendingWorkflows(load: Load) {
      Log.d(LOG_TAG, "processPendingWorkflows() for load: " + load.getId())

    // One flag guards every load, so only one batch runs at a time. In processAllPendingWorkflows
    // the first pending load sets it and the other loads return here until it clears.
    // The check and the set are one step, so two callers cannot both start a batch.
    synchronized(this) {
      if (mProcessing) {
          Log.d(LOG_TAG, "Already processing workflows...")

        return
      }

      mProcessing = true
    }

    doAsync {
      // The flag clears even when a send or query throws, so later syncs process again.
      try {
        // Actions go out oldest id first, and the loop stops at the first non-success. Later
        // actions keep a null integratedAt and wait for the next batch.
        val workflowActions = loadPendingWorkflowActions(load.id)
          Log.d(LOG_TAG, "Worklow Actions to process: " + workflowActions.size)

        var success = true

        for (workflowAction in workflowActions) {
          // Posted from the background thread, before each send.
          EventBus.getDefault().post(PendingWorkflowActionStartedEvent(workflowAction))

          if (sendSynchronous(workflowAction, load) != Status.SUCCESS) {
            Log.d(LOG_TAG, "Got a workflow failure, aborting...")
            success = false
            break
          }
        }

        // Only a full run clears the pending flag and stored actions, then calls
        // synchronize(true).
        if (success) {
            Log.d(LOG_TAG, "Successfully processed all workflows...")
          load.setHasPendingWorkflows(false)
          load.clearWorkflowActions()
          mLoadManager?.updateLoad(load)
          mLoadManager?.synchronize(true)
        }

      } finally {
        mProcessing = false
      }
    }
  }

  /**
   * True from the moment a batch claims the flag until its background block finishes.
   */
  fun isProcessing():Boolean {
    return mProcessing
  }

  fun saveWorkflowAction(workflowAction: WorkflowAction) {
      Log.d(LOG_TAG, "saveWorkflowAction()")

    // greenDAO assigns the id on insert, so a second save of the same object updates the row
    // instead.
    if (workflowAction.id == null) {
      mDao.insert(workflowAction)
    } else {
      mDao.update(workflowAction)
    }
  }

  fun deleteWorkflowActions(loadReference: String) {
      Log.d(LOG_TAG, "Delete WorkflowActions for: " + loadReference)

    doAsync {
      // The delete runs in SQL without detaching cached entities, so mSession.clear() then empties
      // the session cache. Without it, later queries could hand back the deleted objects.
      val query = mDao.queryBuilder().where(WorkflowActionDao.Properties.LoadReference.eq(loadReference)).buildDelete()

      query.executeDeleteWithoutDetachingEntities()

      mSession.clear()

      uiThread { Log.i(LOG_TAG, "Deleted all WorkflowActions for: " + loadReference) }
    }
  }

  /**
   * Pending means the load reference matches and integratedAt is null, sorted by ascending id.
   * Runs on the caller's thread.
   */
  fun loadPendingWorkflowActions(loadReference: String):List<WorkflowAction> {
      Log.d(LOG_TAG, "Load pending WorkflowActions for: " + loadReference)

    val qb = mDao.queryBuilder()

    return qb
        .where(qb.and(
            WorkflowActionDao.Properties.LoadReference.eq(loadReference),
            WorkflowActionDao.Properties.IntegratedAt.isNull))
        .orderAsc(WorkflowActionDao.Properties.Id)
        .list()
  }

  /**
   * Looks the load up by LoadNumber, and greenDAO's unique() throws if more than one row matches.
   * The event carries a null load when no row exists.
   */
  open fun getLoadAndPreferences(loadReference: String) {
    Log.d(LOG_TAG, "getLoadAndPreferences() for: " + loadReference)

    var load: Load? = null

    doAsync {
      val dbLoad = mSession.loadDao.queryBuilder().where(LoadDao.Properties.LoadNumber.eq(loadReference)).unique()

      if (dbLoad != null) {
        load = dbLoad.getLoad(LoadManager.createGson())
      }

      val routePreferences = mConversationManager?.getRoutePreferences(loadReference)

      uiThread {
        EventBus.getDefault().post(LoadWorkEvent(load, routePreferences))
      }
    }
  }

  /**
   * Reads the server copy stored in the same row as the local load. Returns null when no row
   * matches. Runs on the caller's thread.
   */
  fun getServerLoad(loadReference: String): Load? {
      Log.d(LOG_TAG, "getServerLoad() for: " + loadReference)

    var load: Load? = null

    val result = mSession.loadDao.queryBuilder().where(LoadDao.Properties.LoadNumber.eq(loadReference)).unique();

    if (result != null) {
      load = result.getServerLoad(LoadManager.createGson())
    }

    return load
  }

  /**
   * Creates a new helper on each access; init is its only caller.
   */
  protected val databaseHelper: DaoMaster.DevOpenHelper
    get() = DaoMaster.DevOpenHelper(application, "com.tordevio.sdk.loads", null)

  /**
   * Puts pending actions first, then saved load changes, into one list. That list goes to
   * WorkflowAnalyzer together with the driver identity, the server copy of the load and the
   * workflow graph for the load's workflow code. Whatever the analyzer returns, including null, is
   * passed back.
   */
  fun transformLoad(load: Load):Load? {
    val workflowJs = mLoadManager?.getJavascript(load.getOfflineWorkflowJavascriptUrl())
    val actions = ArrayList<Any>()
    val serverLoad = getServerLoad(load.id)
    val driverIdentity = Prefs.getIdentity(application)
    val transformer = WorkflowAnalyzer(workflowJs, WorkflowErrorLogger())

    val pendingActions = loadPendingWorkflowActions(load.id)
    var loadChanges = mConversationManager?.loadLoadChanges(load.id)

    actions.addAll(pendingActions)
    actions.addAll(loadChanges as List<Any>)

    for (action in actions) {
      if (action is LoadChange) {
        action.data
      } else if (action is WorkflowAction) {
        action.data
      }
    }
      Log.d(LOG_TAG, "Workflow code: " + load.getWorkflowCode())

    var workflowGraph = mConversationManager?.loadWorkflowGraph(load.getWorkflowCode())

    return transformer.transform(driverIdentity,
        serverLoad,
        actions,
        workflowGraph)
  }

  /**
   * With a stop number, the stop is taken from the server copy before the change is saved. The
   * load is then rebuilt with this change included, and a LoadChangedEvent follows, except for
   * IgnoreRecommendationCommand.
   */
  fun saveLoadChange(loadReference: String, stopNumber: Long?, command: LoadChangeCommand) {
    Log.d(LOG_TAG, "saveLoadChange(): "+ command.getCommandString() + ", "+ stopNumber)

    doAsync {
      val load = mLoadManager?.getLoad(loadReference)

      if (stopNumber != null) {
        val serverLoad = getServerLoad(loadReference)
        val stop = serverLoad?.getStop(stopNumber)

        command.setStop(stop)
      }

      val loadChange = mConversationManager?.createLoadChange(loadReference, command.getCommandString(), command)

      mConversationManager?.saveLoadChange(loadChange)

      val transformedLoad = transformLoad(load!!)

      if (transformedLoad != null) {
        mLoadManager?.transferStopState(transformedLoad, load)
        mLoadManager?.updateLoad(transformedLoad)
      }

      uiThread {
        // MoveStopCommand and every other command post the same event; only an ignored
        // recommendation posts nothing.
        if (command is IgnoreRecommendationCommand) {
            Log.d(LOG_TAG, "Don't notify on ignore...")
        } else if (command is MoveStopCommand) {
          EventBus.getDefault().post(LoadChangedEvent(loadChange, transformedLoad))
        } else {
          EventBus.getDefault().post(LoadChangedEvent(loadChange, transformedLoad))
        }
      }
    }

  }
}
