/*
 * Fills a PlainListActivity with one line per load from the injected load manager and keeps those
 * loads, so a tapped position maps back to a load id for TripPlannerActivity. Opening the screen
 * registers for events and then starts a sync; the end of the sync redraws the lines.
 */
package com.tordevio.app.loads;

import android.content.Intent;
import android.os.Bundle;

import com.tordevio.app.PlainListActivity;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The driver's loads, as the LoadManager holds them, synced when the screen opens; a tap opens the
 * load's trip planner.
 */
public class LoadListActivity extends PlainListActivity {

  private List<Load> mLoads;

  @Override
  protected String getTitleExtra() {
    return null;
  }

  @Override
  protected List<String> getLines() {
    // Kept in a field so the click listener's position indexes the same list these lines were
    // built from.
    mLoads = getAppComponent().loadManager().getLoads();
    List<String> lines = new ArrayList<>();
    for (Load load : mLoads) {
      // A load without a display identifier is listed by its id.
      lines.add(load.getDisplayIdentifier() != null ? load.getDisplayIdentifier() : load.getId());
    }
    return lines;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mList.setOnItemClickListener((parent, view, position, id) -> {
      Intent intent = new Intent(this, TripPlannerActivity.class);
      intent.putExtra(TripPlannerActivity.ARG_LOAD_ID, mLoads.get(position).getId());
      startActivity(intent);
    });
    // Registered before the sync starts so its SynchronizeEndedEvent is not missed, and
    // unregistered in onDestroy so the bus does not keep a destroyed screen.
    EventBus.getDefault().register(this);
    getAppComponent().loadManager().synchronize();
  }

  @Override
  protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  public void onEventMainThread(SynchronizeEndedEvent event) {
    showLines();
  }
}
