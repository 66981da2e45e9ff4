package com.tordevio.app.todo;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.tordevio.app.PlainListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The driver's to-do items, as the TodoManager holds them, synced when the screen opens.
 */
public class TodoListActivity extends PlainListActivity {

    @Override
    protected String getTitleExtra() {
        return null;
    }

    @Override
    protected List<String> getLines() {
        List<String> lines = new ArrayList<>();
        for (JsonObject todo : getAppComponent().todoManager().getItems()) {
            // A blank line for an untitled item keeps line positions matching item positions.
            lines.add(todo.has("title") ? todo.get("title").getAsString() : "");
        }
        return lines;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAppComponent().todoManager().synchronize(this::showLines);
    }
}
