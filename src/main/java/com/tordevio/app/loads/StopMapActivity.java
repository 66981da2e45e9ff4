/*
 * Builds its list lines only from the start intent's extras: an optional stop type line, then the
 * latitude and longitude.
 */
package com.tordevio.app.loads;

import com.tordevio.app.PlainListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A stop's simple map screen: titled with the stop's name, it lists the stop type and position
 * it is given.
 */
public class StopMapActivity extends PlainListActivity {

  @Override
  protected String getTitleExtra() {
    return "LABEL";
  }

  @Override
  protected List<String> getLines() {
    List<String> lines = new ArrayList<>();
    if (getIntent().getStringExtra("STOP_TYPE_LABEL") != null) {
      lines.add(getIntent().getStringExtra("STOP_TYPE_LABEL"));
    }
    // Missing coordinates read as 0, and the doubles are joined as text, so 41.5 and -87.25 become
    // "41.5, -87.25".
    lines.add(getIntent().getDoubleExtra("LATITUDE", 0) + ", " + getIntent().getDoubleExtra("LONGITUDE", 0));
    return lines;
  }
}
