/*
 * Previews an intent trigger. It shows the extra from values[0] with a "t:" prefix and lets the
 * user copy the activate action, the deactivate action or that extra to the clipboard. The two
 * action strings are read from resources once in the constructor, so only the extra follows
 * setValues through bindValues. Each copy button sends its click to onClick, which picks the clip
 * label and text by view id, and copyToClipboard then shows a toast naming the copied text.
 */
package com.soldara.views.triggerpreview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.soldara.R;

public class IntentPreview extends TriggerPreview implements View.OnClickListener {
    private final TextView extraView;
    private final String activateText;
    private final String deactivateText;
    private final ClipboardManager clipboardManager;
    private String extraValue;

    public IntentPreview(Context context, String[] values) {
        super(context, values);

        inflate(context, R.layout.triggerpreview_intent, this);

        extraView = (TextView) findViewById(R.id.tv_activate_deactivate_intent_extra);
        activateText = getResources().getString(R.string.config_intent_trigger_action_activate);
        deactivateText = getResources().getString(R.string.config_intent_trigger_action_deactivate);
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        bindValues(values);

        findViewById(R.id.v_copy_activate_action).setOnClickListener(this);
        findViewById(R.id.v_copy_deactivate_action).setOnClickListener(this);
        findViewById(R.id.v_copy_activate_deactivate_extra).setOnClickListener(this);
    }

    private void bindValues(String[] values) {
        // extraValue is kept so onClick copies exactly the text shown; for example, values[0]
        // "home" shows and copies "t:home".
        extraValue = values[0];
        extraView.setText("t:" + extraValue);
    }

    @Override
    protected void updateView() {
        bindValues(values);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A click from any view other than the three copy buttons does nothing.
            default:
                break;
            case R.id.v_copy_activate_action:
                copyToClipboard("Activate Action", activateText);
                break;
            case R.id.v_copy_deactivate_action:
                copyToClipboard("Deactivate Action", deactivateText);
                break;
            case R.id.v_copy_activate_deactivate_extra:
                copyToClipboard("Activate- / Deactivate Extra", ("t:" + extraValue));
                break;
        }
    }

    private void copyToClipboard(String label, String text) {
        ClipData clipData = ClipData.newPlainText(label, text);
        clipboardManager.setPrimaryClip(clipData);

        // The toast repeats the copied text, for example "t:home", through the format string.
        Toast.makeText(getContext(), getContext().getString(R.string.trigger_intent_copy_info, text), Toast.LENGTH_SHORT).show();
    }
}
