/*
 * Shows a dialog where the user edits text for a Twitter post before it is handed back to the
 * caller. onCreateDialog reads the starting text, an optional URL and an optional image URI from
 * the fragment arguments, then fills the editor and image. It keeps a counter of characters left
 * out of 115 that turns red and disables Post once the text is too long. This happens once at
 * creation and again on every edit. Post returns the edited text, with the URL appended when one
 * was given, through CustomTwitterComposerDialogListener; Cancel reports a cancel. Each button
 * acts only when a listener has been set.
 */
package com.ce.android.base.app.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ce.android.base.app.R;

/**
 * CustomTwitterComposerDialog.java
 * Custom Dialog to display the Twitter Text Composer.
 */

public class CustomTwitterComposerDialog extends DialogFragment {
    private static final String TAG = CustomTwitterComposerDialog.class.getSimpleName();

    /*Constants for keeping the value in a bundle*/
    public static final String  CUSTOM_TWITTER_COMPOSER_ARG_STR_TO_POST            = "custom_twitter_composer_arg_str_to_post";
    /**
     * Argument keys. The text without the URL fills the editor, the URL is added only when
     * posting, and the image URI is passed to Uri.parse for the image view.
     */
    public static final String  CUSTOM_TWITTER_COMPOSER_ARG_STR_TO_POST_WITHOUT_URL = "custom_twitter_composer_arg_str_to_post_without_url";
    public static final String  CUSTOM_TWITTER_COMPOSER_ARG_STR_TO_POST_URL         = "custom_twitter_composer_arg_str_to_post_url";
    public static final String  CUSTOM_TWITTER_COMPOSER_ARG_IMG_URI                 = "custom_twitter_composer_arg_img_uri";

    public static final String CUSTOM_TWITTER_COMPOSER_DIALOG_TAG = "custom_twitter_composer_dialog_tag";

    /**
     * Character budget for the editor. The counter shows 115 minus the text length, so 100
     * characters show 15 and 120 characters show -5, which turns the counter red and disables
     * Post.
     */
    private final static int TEXT_LENGTH = 115;

    /**
     * Stays null until setCustomTwitterComposerDialogListener is called; while it is null, neither
     * button does anything and the dialog is not dismissed.
     */
    private CustomTwitterComposerDialogListener listener = null;

    /**
     * Receives the button events of the length alert raised from the Post branch and ignores them.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {

        }
    };


    // interface
    public interface CustomTwitterComposerDialogListener {
        /**
         * Post button clicked in the Dialog.
         */
        void onPostButtonClicked(String textToPost);
        /**
         * Cancel button clicked in the Dialog.
         */
        void onCancelButtonClicked();
    }

    private TextView editTextCounter;

    private Button dialogButtonPost;

    private EditText textToPostEditText;


    /**
     * Sets the custom twitter composer dialog listener.
     *
     * @param listener the new custom twitter composer dialog listener.
     */
    public void setCustomTwitterComposerDialogListener(CustomTwitterComposerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.v( TAG, "[CustomTwitterComposerDialog]onCreateDialog." );
        final Dialog dialog = new Dialog(getActivity());
        // The window feature has to be requested before setContentView below, or the window will
        // not accept it.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // A transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        // inflate dialog
        dialog.setContentView(R.layout.custom_twitter_composer_dialog_layout);

        // display dialog
        dialog.show();


        // Each field stays null when there are no arguments or a key is missing, and the null
        // checks further down skip that part.
        Bundle bundle = getArguments();
        if(null != bundle) {
            textToPost = bundle.getString(CUSTOM_TWITTER_COMPOSER_ARG_STR_TO_POST, null);
            textToPostWithoutURL = bundle.getString(CUSTOM_TWITTER_COMPOSER_ARG_STR_TO_POST_WITHOUT_URL, null);
            textToPostURL = bundle.getString(CUSTOM_TWITTER_COMPOSER_ARG_STR_TO_POST_URL, null);

            imageUri = bundle.getString(CUSTOM_TWITTER_COMPOSER_ARG_IMG_URI, null);
        }

        dialogButtonPost = (Button) dialog.findViewById(R.id.custom_twitter_composer_dialog_button_post);

        dialogButtonPost.setOnClickListener(onClickListener);

        // Listener for cancel button click action
        Button dialogButtonCancel = (Button) dialog.findViewById(R.id.custom_twitter_composer_dialog_button_cancel);


        dialogButtonCancel.setOnClickListener(onClickListener);
        textToPostEditText = (EditText)dialog.findViewById(R.id.custom_twitter_composer_dialog_edit_text);
        // The editor is prefilled only from the text without the URL, so the URL never counts
        // against the character budget.
        if(null != textToPostWithoutURL) {
            String stringTpPost = textToPostWithoutURL;
            textToPostEditText.setText(stringTpPost);
        }
        // The watcher is attached after the prefill, so it never fires for that text; the counter
        // and Post button state are therefore set by hand below.
        textToPostEditText.addTextChangedListener(textEditorWatcher);

        editTextCounter = (TextView)dialog.findViewById(R.id.twitter_edit_text_count);

        int remainingCharcountLimit;
        // This mirrors onTextChanged; both places must apply the same limit and colours.
        remainingCharcountLimit = TEXT_LENGTH - textToPostEditText.getText().length();
        if(remainingCharcountLimit < 0) {
            editTextCounter.setTextColor(Color.RED);
            dialogButtonPost.setEnabled(false);
            dialogButtonPost.setTextColor(Color.GRAY);
        } else {
            editTextCounter.setTextColor(Color.GRAY);
            dialogButtonPost.setEnabled(true);
            dialogButtonPost.setTextColor(Color.parseColor("#000acc"));
        }
        editTextCounter.setText(remainingCharcountLimit + "");
        ImageView imageViewToPost = (ImageView)dialog.findViewById(R.id.custom_twitter_composer_dialog_image);

        if(null != imageUri) {
            imageViewToPost.setImageURI(Uri.parse(imageUri));
        }
        return dialog;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both buttons and dispatches on the clicked view's id.
            if(v.getId() == R.id.custom_twitter_composer_dialog_button_post) {
                Log.v( TAG, "[CustomTwitterComposerDialog]Post to twitter button clicked." );
                // Listener for post button click action
                if(listener != null) {

                    // When a URL was given, the number shown in the counter is parsed back to an
                    // int and compared with 115; above that, an error alert is shown and the
                    // dialog stays open.
                    if(null!=textToPostURL&& Integer.parseInt(editTextCounter.getText().toString())>115){
                        String message =  getResources().getString(R.string.custom_dialog_alert_twitter_length_validation_text, String.valueOf(115));
                        String defMessage =  getResources().getString(R.string.custom_dialog_alert_twitter_length_validation_text);
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,message);
                    }else {
                        // The URL and its leading space are appended only when a URL was given.
                        listener.onPostButtonClicked(textToPostEditText.getText().toString() + (null != textToPostURL ? " " + textToPostURL : ""));
                        // Dismissal happens only after the listener has received the composed
                        // text. For example, text "Hi" with URL value u is delivered as "Hi u".
                        dismiss();
                    }
                }

            } else if(v.getId() == R.id.custom_twitter_composer_dialog_button_cancel) {
                Log.v( TAG, "[CustomTwitterComposerDialog]Cancel button clicked." );
                // Listener for cancel button click action
                if(listener != null) {
                    listener.onCancelButtonClicked();
                    dismiss();
                }
            }
        }
    };

    /**
     * These are filled from the arguments in onCreateDialog; the field initializers run at
     * construction, before that.
     */
    private String textToPost = null;
    private String textToPostWithoutURL = null;
    private String textToPostURL = null;
    private String imageUri = null;



    /**
     * Recomputes the remaining count from the whole current text after each change; before and
     * after callbacks are not needed.
     */
    private final TextWatcher textEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int remainingCharcountLimit;
            remainingCharcountLimit = TEXT_LENGTH - s.length();

            if(remainingCharcountLimit < 0) {
                editTextCounter.setTextColor(Color.RED);
                dialogButtonPost.setEnabled(false);
                dialogButtonPost.setTextColor(Color.GRAY);
            } else {
                editTextCounter.setTextColor(Color.GRAY);
                dialogButtonPost.setEnabled(true);
                dialogButtonPost.setTextColor(Color.parseColor("#000acc"));
            }
            editTextCounter.setText(remainingCharcountLimit + "");
        }

        public void afterTextChanged(Editable s) {
        }
    };

}
