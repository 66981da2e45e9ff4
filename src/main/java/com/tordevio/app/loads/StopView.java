/*
 * Inflates R.layout.view_stop as its own children after field injection from the application's
 * component. Each time a stop is set, it passes itself and the injected resource manager to
 * StopViewHelper.displayStop.
 */
package com.tordevio.app.loads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tordevio.app.R;
import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.tordevio.sdk.util.res.ResourceManager;

import javax.inject.Inject;

/**
 * One stop row of a load (R.layout.view_stop), filled by StopViewHelper.
 */
public class StopView extends LinearLayout {
  @Inject
  IConfig mConfig;
  @Inject
  ResourceManager mResourceManager;
  @Inject
  WorkflowManager mWorkflowManager;

  public StopView(Context context) {
    this(context, null);
  }

  public StopView(Context context, AttributeSet attrs) {
    super(context, attrs);
    ((InjectingApplication) context.getApplicationContext()).getAppComponent().inject(this);
    inflate(context, R.layout.view_stop, this);
  }

  public void setStop(Activity activity, Load load, Stop stop) {
    StopViewHelper.displayStop(activity, mResourceManager, load, stop, this);
  }
}
