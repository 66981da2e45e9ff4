/*
 * Turns the PayrollManager's JSON paycheck objects into flat display lines for the list, and uses
 * PaycheckHelper so a null label or value prints as empty text. onCreate asks the manager to
 * synchronize and passes showLines as the callback, so the list is rebuilt from getLines when the
 * manager calls back.
 */
package com.tordevio.app.payroll;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tordevio.app.PlainListActivity;
import com.tordevio.sdk.loads.dao.LineItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The driver's paychecks as the PayrollManager holds them, synced when the screen opens: each
 * title, then its line items.
 */
public class PaycheckListActivity extends PlainListActivity {

    @Override
    protected String getTitleExtra() {
        return "ARG_PAYROLL_TITLE";
    }

    @Override
    protected List<String> getLines() {
        List<String> lines = new ArrayList<>();
        for (JsonObject paycheck : getAppComponent().payrollManager().getItems()) {
            // A missing title still adds an empty line, so every paycheck opens with exactly one
            // heading line.
            lines.add(paycheck.has("title") ? paycheck.get("title").getAsString() : "");
            if (paycheck.has("line_items")) {
                // Each paycheck's line_items array is parsed by a fresh Gson into LineItem
                // objects; a paycheck without the key adds only its heading.
                for (LineItem item : new Gson().fromJson(paycheck.get("line_items"), LineItem[].class)) {
                    lines.add(PaycheckHelper.formatLabel(item) + ": " + PaycheckHelper.formatValue(item));
                }
            }
        }
        return lines;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAppComponent().payrollManager().synchronize(this::showLines);
    }
}
