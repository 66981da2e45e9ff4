/*
 * Builds a form screen from the FormVersion that FormVersionLoader returns for ARG_FORM_CODE, with
 * a label and an input for each entry in the version's JSON field list and a scan button for
 * barcode fields. It starts a foreground sync on create and loads again when that sync ends if no
 * form was found. submit collects the texts, checks them with Validator and the validation script,
 * and transforms them with Transformer. It then hands the data to a workflow caller, a
 * conversation or a Callback host. The arguments ARG_FORM_CODE, ARG_FIELD_JSON, ARG_AUTO_SUBMIT
 * and ARG_WORKFLOW_ACTION drive it.
 */
package com.tordevio.sdk.messaging.forms;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordevio.app.R;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.Conversation;
import com.tordevio.sdk.messaging.dao.FormVersion;
import com.tordevio.sdk.messaging.event.MessagingSyncEndedEvent;
import com.tordevio.sdk.messaging.forms.internal.BarcodeTask;
import com.tordevio.sdk.messaging.forms.internal.Transformer;
import com.tordevio.sdk.messaging.forms.internal.Validator;
import com.tordevio.sdk.messaging.forms.loader.FormVersionLoader;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * The form screen of a form code (arguments: the host's extras), synced when it opens: one input
 * per field, barcode fields read from a picture; on send the values are checked by the form's
 * validation script and transformed by its transform script, then returned as a workflow result,
 * sent as a message or handed to the host.
 */
public class FormFragment extends Fragment implements LoaderManager.LoaderCallbacks<FormVersion> {
  private static final String LOG_TAG = FormFragment.class.getName();

  /**
   * Request code of the picture picker; onActivityResult passes results with other codes to the
   * superclass.
   */
  private static final int REQUEST_BARCODE = 5100;

  @Inject
  ConversationManager mConversationManager;
  @Inject
  Application mApplication;
  @Inject
  LoadManager mLoadManager;
  @Inject
  EventBus mEventBus;
  @Inject
  SessionManager mSessionManager;

  protected FormVersion mFormVersion;
  protected Conversation mConversation;
  /**
   * Maps each field name to its input in the order of the form's field list, so the submitted
   * values keep that order.
   */
  protected final Map<String, EditText> mInputs = new LinkedHashMap<>();
  protected LinearLayout mFieldLayout;
  protected TextView mErrorView;
  /**
   * Name of the field whose scan button was pressed last; the barcode from the picked picture goes
   * into that input.
   */
  protected String mBarcodeField;

  /**
   * A host screen that takes the form's values itself (a document's properties) instead of a
   * workflow result or a message; it stays open.
   */
  public interface Callback {
    void onFormSent(JsonObject data);
  }

  public static FormFragment newInstance(Bundle extras) {
    FormFragment fragment = new FormFragment();
    fragment.setArguments(extras);
    return fragment;
  }

  /**
   * Shows the form of the activity's extras as its content (after a restart, the form restored
   * there), for each screen that hosts a form.
   */
  public static FormFragment host(FragmentActivity activity) {
    // A fragment already in the content view, as after recreation, is reused, so a second form is
    // never added on top.
    FragmentManager fragments = activity.getSupportFragmentManager();
    Fragment fragment = fragments.findFragmentById(android.R.id.content);
    if (fragment == null) {
      fragment = newInstance(activity.getIntent().getExtras());
      fragments.beginTransaction().add(android.R.id.content, fragment).commit();
    }
    return (FormFragment) fragment;
  }

  /**
   * The conversation the form is sent into when it is not a workflow action.
   */
  public void setConversation(Conversation conversation) {
    mConversation = conversation;
  }

  public FormVersion getFormVersion() {
    return mFormVersion;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ((InjectingApplication) requireActivity().getApplication()).getAppComponent().inject(this);
    mEventBus.register(this);
    // Not forced: a sync that already waits serves this screen too, and its end event still
    // reaches onEventMainThread.
    mConversationManager.syncForeground(false);
  }

  @Override
  public void onDestroy() {
    // Matches the register in onCreate, so events stop arriving once the fragment is gone.
    mEventBus.unregister(this);
    super.onDestroy();
  }

  /**
   * A form that was not stored yet is read again once the sync has stored the forms.
   */
  public void onEventMainThread(MessagingSyncEndedEvent event) {
    // A loaded form is kept; only a screen still without one tries again, picking up forms the
    // sync has just stored.
    if (mFormVersion == null) {
      LoaderManager.getInstance(this).restartLoader(0, getArguments(), this);
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ScrollView scrollView = new ScrollView(requireContext());
    mFieldLayout = new LinearLayout(requireContext());
    mFieldLayout.setOrientation(LinearLayout.VERTICAL);
    scrollView.addView(mFieldLayout);
    return scrollView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // initLoader reuses an existing loader and its result after a configuration change; id 0 is
    // also the loader restarted after a sync.
    LoaderManager.getInstance(this).initLoader(0, getArguments(), this);
  }

  @NonNull
  @Override
  public Loader<FormVersion> onCreateLoader(int id, Bundle args) {
    // The arguments are the host's extras and must hold ARG_FORM_CODE.
    return new FormVersionLoader((InjectingApplication) mApplication, args.getString("ARG_FORM_CODE"));
  }

  @Override
  public void onLoadFinished(@NonNull Loader<FormVersion> loader, FormVersion formVersion) {
    Log.d(LOG_TAG, "onLoadFinished(): " + (formVersion != null ? formVersion.getUuid() : null));
    mFormVersion = formVersion;
    // The layout is rebuilt from scratch on every load, so a reload after a sync does not
    // duplicate the inputs.
    mFieldLayout.removeAllViews();
    mInputs.clear();
    if (formVersion == null) {
      return;
    }
    JsonObject initial = getMetadata();
    // fields is a JSON array of objects with a name and an optional label and type; number opens a
    // decimal keypad, barcode adds a scan button, and any other type is plain text.
    for (JsonElement element : JsonParser.parseString(formVersion.getFields()).getAsJsonArray()) {
      JsonObject field = element.getAsJsonObject();
      final String name = field.get("name").getAsString();
      TextView label = new TextView(requireContext());
      label.setText(field.has("label") ? field.get("label").getAsString() : name);
      mFieldLayout.addView(label);
      EditText input = new EditText(requireContext());
      String type = field.has("type") ? field.get("type").getAsString() : "text";
      if ("number".equals(type)) {
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
      }
      // First values come from ARG_FIELD_JSON by field name; objects and arrays there are ignored.
      if (initial.has(name) && initial.get(name).isJsonPrimitive()) {
        input.setText(initial.get(name).getAsString());
      }
      mInputs.put(name, input);
      mFieldLayout.addView(input);
      if ("barcode".equals(type)) {
        Button scan = new Button(requireContext());
        scan.setText(R.string.form_scan_barcode);
        scan.setOnClickListener(v -> {
          // The field name is kept before the picker opens, because the picture only arrives later
          // in onActivityResult.
          mBarcodeField = name;
          startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_BARCODE);
        });
        mFieldLayout.addView(scan);
      }
    }
    mErrorView = new TextView(requireContext());
    mErrorView.setVisibility(View.GONE);
    mFieldLayout.addView(mErrorView);
    Button send = new Button(requireContext());
    send.setText(R.string.form_send);
    send.setOnClickListener(v -> submit());
    mFieldLayout.addView(send);
    // Auto submit runs as soon as the inputs exist, using their first values, so a valid form is
    // sent without a tap.
    if (getArguments().getBoolean("ARG_AUTO_SUBMIT", false)) {
      submit();
    }
  }

  @Override
  public void onLoaderReset(@NonNull Loader<FormVersion> loader) {
    mFormVersion = null;
  }

  /**
   * Reads a barcode from the picked picture into the field that asked for it.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Other request codes, a cancel or an empty pick go to the superclass.
    if (requestCode != REQUEST_BARCODE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
      super.onActivityResult(requestCode, resultCode, data);
      return;
    }
    // Looked up before the background read; when no input has that name, the barcode is dropped
    // and no message is shown.
    final EditText input = mInputs.get(mBarcodeField);
    byte[] bytes;
    try (InputStream in = requireContext().getContentResolver().openInputStream(data.getData())) {
      // The whole picture is read into memory for the detector; a read error is logged and nothing
      // else happens.
      bytes = in.readAllBytes();
    } catch (IOException e) {
      Log.e(LOG_TAG, "Unable to read the picture", e);
      return;
    }
    new BarcodeTask(bytes, new BarcodeDetector.Builder(requireContext()).build(), false) {
      @Override
      protected void onPostExecute(String barcode) {
        if (barcode == null || DETECTOR_NOT_OPERATIONAL.equals(barcode)) {
          // The application context stays valid even if the fragment is gone by the time the task
          // ends.
          Toast.makeText(mApplication, R.string.form_barcode_not_found, Toast.LENGTH_LONG).show();
        } else if (input != null) {
          input.setText(barcode);
        }
      }
    }.execute();
  }

  /**
   * Checks the values with the form's validation script; when valid, transforms them and sends
   * them. Returns whether they were sent.
   */
  public boolean submit() {
    // With no form loaded, nothing is sent.
    if (mFormVersion == null) {
      return false;
    }
    JsonObject values = new JsonObject();
    for (Map.Entry<String, EditText> entry : mInputs.entrySet()) {
      // Every value is a string, number fields included; ARG_FIELD_JSON goes to the validation
      // script as metadata.
      values.addProperty(entry.getKey(), entry.getValue().getText().toString());
    }
    if (mFormVersion.getValidationScript() != null) {
      JsonObject result = Validator.evaluate(values.toString(), getMetadata().toString(),
          mFormVersion.getValidationScript());
      // A result without the valid key counts as invalid; the script's error text, or the default
      // one, is shown and nothing is sent.
      if (!result.has(Validator.KEY_VALID) || !result.get(Validator.KEY_VALID).getAsBoolean()) {
        mErrorView.setText(result.has(Validator.KEY_ERROR)
            ? result.get(Validator.KEY_ERROR).getAsString() : Validator.DEFAULT_ERROR);
        mErrorView.setVisibility(View.VISIBLE);
        return false;
      }
    }
    mErrorView.setVisibility(View.GONE);
    // Without a transform script the raw values are sent.
    JsonObject data = mFormVersion.getTransformScript() != null
        ? Transformer.transform(values, mFormVersion.getTransformScript()) : values;

    Activity activity = requireActivity();
    // Destinations are tried in order: the workflow flag wins even when a conversation is set,
    // then the conversation, then a Callback host. Example: with the flag false, no conversation
    // and a host that is not a Callback, submit returns false and nothing is sent.
    if (getArguments().getBoolean("ARG_WORKFLOW_ACTION", false)) {
      Intent result = new Intent();
      result.putExtra("RESULT_WORKFLOW_ACTION_DATA", data.toString());
      result.putExtra("RESULT_WORKFLOW_ACTION_UUID", mFormVersion.getUuid());
      activity.setResult(Activity.RESULT_OK, result);
    } else if (mConversation != null) {
      // The message carries the form code and the transformed JSON with no text body, and
      // saveTransaction starts a forced sync.
      mConversationManager.saveTransaction(mConversationManager.createTransaction(mConversation,
          null, mFormVersion.getFormCode(), data.toString()));
      activity.setResult(Activity.RESULT_OK);
    } else if (activity instanceof Callback) {
      ((Callback) activity).onFormSent(data);
      // The host keeps the screen open, so this path returns before finish.
      return true;
    } else {
      return false;
    }
    // The workflow and conversation paths both close the host screen after setting its result.
    activity.finish();
    return true;
  }

  /**
   * The action's data (ARG_FIELD_JSON): the fields' first values and the validation metadata.
   */
  protected JsonObject getMetadata() {
    // Missing arguments, a missing key or JSON that is not an object all give an empty object.
    String json = getArguments() != null ? getArguments().getString("ARG_FIELD_JSON") : null;
    JsonElement element = json != null ? JsonParser.parseString(json) : null;
    return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
  }
}
