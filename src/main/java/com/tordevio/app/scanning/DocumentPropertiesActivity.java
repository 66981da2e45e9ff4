/*
 * Hosts a FormFragment. When the form is sent, it merges the form's fields into the JSON object
 * from the ARG_FIELD_VALUE_JSON extra and starts the capture screen with every incoming extra, the
 * merged JSON and the started-from-properties flag.
 */
package com.tordevio.app.scanning;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordevio.sdk.messaging.forms.FormFragment;

import java.util.Map;

/**
 * The document's properties (the metadata form of {@code ARG_FORM_CODE}), first step of a scan
 * flow: FormFragment with this screen's extras; its values, over the flow's field values, go with
 * the extras to the capture screen.
 */
public class DocumentPropertiesActivity extends FragmentActivity implements FormFragment.Callback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Document properties");
        FormFragment.host(this);
    }

    @Override
    public void onFormSent(JsonObject data) {
        // The extra must hold a JSON object; any other JSON type fails at getAsJsonObject.
        JsonObject values = JsonParser.parseString(getIntent().getStringExtra(CaptureActivity.ARG_FIELD_VALUE_JSON)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> value : data.entrySet()) {
            // add replaces an existing key, so a form value wins over a flow value of the same
            // name: {"a":1} merged with the form's {"a":2,"b":3} gives {"a":2,"b":3}.
            values.add(value.getKey(), value.getValue());
        }
        // putExtras copies every incoming extra first, so the two putExtra calls after it
        // overwrite the old JSON and set the flag.
        startActivity(new Intent(this, CaptureActivity.getCaptureActivity()).putExtras(getIntent())
                .putExtra(CaptureActivity.ARG_FIELD_VALUE_JSON, values.toString())
                .putExtra(CaptureActivity.ARG_STARTED_FROM_DOC_PROPS, true));
    }
}
