/*
 * Progress dialog whose title, message, bar range, progress and bar style are held in fields and
 * applied only when onCreate builds the view, so values set after the dialog is first shown do not
 * reach the screen.
 */
package com.miledor.softy.comelyinstaller;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Softy.Launcher2.R;

public class Dialog extends android.app.Dialog {

    private String title, message;
    private int currentProgress, progressMax, progressDialogType;

    public Dialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stores the text instead of passing it to the platform dialog; a null title throws here.
        this.title = title.toString();
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public void setMessage(int resId) {
        setMessage(getContext().getResources().getString(resId));
    }

    public void setProgressDialogType(int type) {
        progressDialogType = type;
    }

    public void setProgressMax(int max) {
        this.progressMax = max;
    }

    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
    }

    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        setContentView(R.layout.custom_progress_dialog);
        TextView mTitle = findViewById(android.support.v4.R.id.title);
        TextView mMessage = findViewById(R.id.message);
        LinearLayout mLayout = findViewById(R.id.dialog);
        ProgressBar mBar = getProgressBar();
        // Max is set before progress so the progress value is clamped against the intended range.
        mBar.setMax(progressMax);
        mBar.setProgress(currentProgress);
        mTitle.setText(title);
        mMessage.setText(message);
        mLayout.addView(mBar);
    }

    /**
     * Builds a new ProgressBar on each call, using progressDialogType as its default style
     * attribute; it is not the bar already shown.
     */
    public ProgressBar getProgressBar() {
        return new ProgressBar(getContext(), null, progressDialogType);
    }
}
