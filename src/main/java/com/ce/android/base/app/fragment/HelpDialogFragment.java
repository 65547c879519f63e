package com.ce.android.base.app.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ce.android.base.app.R;

/**
 * Fragment for showing HelpViews on HomeFragment.
 */
public class HelpDialogFragment extends DialogFragment {

    private HelpViewCloseListener helpViewCloseListener;

    /**
     * New instance HelpDialogFragment
     */
    public static HelpDialogFragment newInstance() {
        return new HelpDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        RelativeLayout layout = new RelativeLayout(getActivity());
        ViewGroup.LayoutParams relLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(relLayout);
        Dialog helpViewDialog = new Dialog(getActivity());
        helpViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        helpViewDialog.setContentView(layout);
        helpViewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        helpViewDialog.getWindow().setLayout(width, height);
        return helpViewDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dialog_help, container, false);
        ImageView imageClose = (ImageView) view.findViewById(R.id.img_close);
        imageClose.setContentDescription(getString(R.string.accessibility_close));
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (helpViewCloseListener != null) {
            helpViewCloseListener.onHelpViewCloseListener();
        }
    }

    /**
     * Returns the listener notified when this fragment is closed.
     *
     * @return {@link HelpViewCloseListener}
     */
    public HelpViewCloseListener getHelpViewCloseListener() {
        return helpViewCloseListener;
    }

    /**
     * To track or handle the closing of this fragment you can use the helpViewCloseListener, but
     * needs to be set on the implementing class using the following:
     * <code>
     * <br/>
     * &nbsp; helpDialogFragment.setHelpViewCloseListener(new HelpViewCloseListener() {
     * </code>
     *
     * @param helpViewCloseListener
     */
    public void setHelpViewCloseListener(HelpViewCloseListener helpViewCloseListener) {
        this.helpViewCloseListener = helpViewCloseListener;
    }

    /**
     * Callback interface used on {@link #onDestroy()} method.
     */
    public interface HelpViewCloseListener {

        /**
         * Method called on {@link HelpDialogFragment#onDestroy()}.
         */
        void onHelpViewCloseListener();

    }

}
