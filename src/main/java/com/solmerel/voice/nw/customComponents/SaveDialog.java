/*
 * Dialog that asks for a record name and saves the record under it. OK rejects an empty name with
 * a toast. A name that already exists needs an overwrite confirmation first. Saving runs in an
 * AsyncTask: on the UI thread it hides the keyboard and controls and spins a progress icon, then
 * it calls the listener's save on a background thread and its finish back on the UI thread, and
 * finally dismisses the dialog. Cancel calls the listener's cancel and dismisses.
 */
package com.solmerel.voice.nw.customComponents;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.solmerel.voice.nw.R;
import com.solmerel.voice.nw.helpers.FontsHelper;
import com.solmerel.voice.nw.helpers.SaveEffectHelper;
import com.solmerel.voice.nw.parsers.SettingsParser;

public class SaveDialog extends Dialog {

    Context mContext;
    ImageView cancelI, okI;
    EditText nameET;
    /**
     * Optional; every callback is skipped while it is null.
     */
    SaveDialogInterface mSaveDialogInterface;
    ImageView progressBarI;
    Animation loadingAnimation;
    String name;

    public void setSaveDialogInterface(SaveDialogInterface saveDialogInterface) {
        mSaveDialogInterface = saveDialogInterface;
    }

    /**
     * recordName must be non-null, because onCreate calls name.length().
     */
    public SaveDialog(Context context, String recordName) {
        super(context, R.style.Dialog);
        mContext = context;
        name = recordName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_save);

        progressBarI = (ImageView) findViewById(R.id.progressBarI);
        loadingAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loading_rotate);

        progressBarI.setVisibility(View.GONE);

        nameET = (EditText) findViewById(R.id.nameET);
        nameET.setTextColor(Color.parseColor((SettingsParser.getInstance(mContext).getSettingsColor("defaultTextColor"))));
        nameET.setTypeface(FontsHelper.getInstance(mContext).getFontMain());
        nameET.setText(name);
        // Puts the cursor at the end of the prefilled name.
        nameET.setSelection(name.length());

        nameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                    // Asks for the soft keyboard to stay visible once the name field has focus.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        cancelI = (ImageView) findViewById(R.id.cancelI);

        cancelI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSaveDialogInterface != null)
                    mSaveDialogInterface.cancel();
                dismiss();
            }
        });

        okI = (ImageView) findViewById(R.id.okI);

        okI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name with only spaces still passes this check.
                if (!(nameET.getText().toString().length() == 0)) {

                    // SaveEffectHelper checks for an existing record with this name; a new name
                    // saves right away.
                    if (!SaveEffectHelper.getInstance(mContext).isRecordExists(nameET.getText().toString())) {
                        new WorkTaskSaveRecord().execute(nameET.getText().toString());
                        return;
                    }

                    new AlertDialog.Builder(mContext)
                            .setTitle(mContext.getString(R.string.fileExists))
                            .setMessage(mContext.getString(R.string.fileExistsDescription))
                            .setPositiveButton(mContext.getString(R.string.notSaveDialogYes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            // The name is read again here, when the user confirms
                                            // the overwrite.
                                            new WorkTaskSaveRecord().execute(nameET.getText().toString());
                                        }
                                    })
                            .setNegativeButton(mContext.getString(R.string.notSaveDialogNo),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.enterName), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public interface SaveDialogInterface {
        /**
         * Called on the AsyncTask's background thread, so it must not touch views. finish follows
         * it on the UI thread.
         */
        void save(String name);

        void cancel();

        void finish(String recordName);
    }

    class WorkTaskSaveRecord extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Hides the keyboard using the focused view's window token; with no focused view there
            // is nothing to hide.
            View focusedView = getCurrentFocus();
            if (focusedView != null) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
            // Hiding the controls stops a second save or a cancel while the save is running.
            okI.setVisibility(View.GONE);
            cancelI.setVisibility(View.GONE);
            nameET.setVisibility(View.GONE);

            progressBarI.setVisibility(View.VISIBLE);
            progressBarI.startAnimation(loadingAnimation);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Runs off the UI thread; the name passed to execute is returned unchanged for
            // onPostExecute.
            if (mSaveDialogInterface != null)
                mSaveDialogInterface.save(args[0]);
            return args[0];
        }

        @Override
        protected void onPostExecute(String recordName) {
            if (mSaveDialogInterface != null)
                mSaveDialogInterface.finish(recordName);
            // The dialog is dismissed even when no listener is set.
            dismiss();
        }

    }
}
