/*
 * Dialog with one text field: the hint is applied when the view is built, and the typed text is
 * copied into mText only when Apply is pressed, after which the dialog closes. getText returns
 * null before onCreate runs and the field's initial contents afterwards.
 */
package com.miledor.softy.comelyinstaller;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.Softy.Launcher2.R;

public class EditDialog extends android.app.Dialog {
    private String hint, mText;
    private EditText mEditor;

    public EditDialog(@NonNull Context context) {
        super(context);
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.text_dialog);
        mEditor = findViewById(R.id.edit_text_dialog);
        mEditor.setHint(hint);
        setText(mEditor.getText().toString());
        Button apply = findViewById(R.id.apply);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setText(mEditor.getText().toString());
                EditDialog.this.dismiss();
            }
        });
    }

    /**
     * Changes only the stored value, not the text shown in the editor.
     */
    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }

    public EditText getEditor() {
        return mEditor;
    }
}
