/*
 * Shows a copy button beside an edit field only while the field holds text, copies that text to
 * the clipboard when the button is tapped, and then gives the button a grey, unclickable success
 * look. The constructor wires a text watcher and a click listener. They share the copied flag, so
 * the watcher can restore the normal button on the first edit after a copy.
 */
package cn.com.ralrinix.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ralrinix.R;

public class CopyTextController {

    private EditText editText;
    private TextView copyButton;
    private Context context;
    private boolean copied = false;

    public CopyTextController(Context context, EditText edit, TextView text) {
        this.context = context;
        this.editText = edit;
        this.copyButton = text;

        setupViews();
    }

    private void setupViews() {
        // Both views are used right away below, so a null one fails here with a clear message
        // instead of a later NullPointerException.
        if (editText == null || copyButton == null) {
            throw new IllegalArgumentException("edittext or textview is null!");
        }
        editText.addTextChangedListener(new CopyTextWatcher());

        editText.requestFocus();
        // Sets the starting visibility, because the watcher only reacts to later changes; an empty
        // field starts with the button gone.
        updateVisibility(editText.getText().toString());
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyCopyState(true);
            }
        });
    }

    /**
     * Both null and zero-length text count as empty and hide the button.
     */
    private void updateVisibility(CharSequence s) {
        int v = TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE;
        copyButton.setVisibility(v);
    }

    public void applyCopyState(boolean copy) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (copy) {
            String s = editText.getText().toString();
            // Returning early leaves the clipboard, the selection and the button untouched when
            // there is nothing to copy.
            if (TextUtils.isEmpty(s)) {
                return;
            }

            clipboard.setText(s);
            editText.selectAll();

            copyButton.setText(R.string.copy_text_success);
            copyButton.setTextColor(context.getResources().getColor(android.R.color.darker_gray));

            copied = true;

            // Blocks repeated copies until an edit calls applyCopyState(false), which makes the
            // button clickable again.
            copyButton.setClickable(false);
        } else {
            copyButton.setText(R.string.copy_text);

            copyButton.setTextColor(context.getResources().getColor(R.color.follow_all));

            // Collapses the selectAll selection to the start of the text.
            editText.setSelection(0);

            copied = false;

            copyButton.setClickable(true);
        }
    }

    class CopyTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            updateVisibility(editText.getText().toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // beforeTextChanged sees the old text, so afterTextChanged refreshes visibility again
            // from the new text.
            updateVisibility(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The state is reset only after a copy, so ordinary typing does not reset the button
            // text and colour on every keystroke.
            if (copied) {
                //复制成功状态下编辑，需要恢复原始状态
                applyCopyState(false);
            }
        }
    }
}
