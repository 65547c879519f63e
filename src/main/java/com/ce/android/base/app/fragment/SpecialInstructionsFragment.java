/*
 * Shows a dialog that displays and optionally edits the free-text instructions of one OrderItem.
 * setData must be called before the dialog is shown. It stores the item both in a field and in the
 * arguments, so onCreate can restore the item after the system recreates the dialog. A null
 * listener makes the text read-only. With a listener, Done writes the edited text back into the
 * same item and hands it to the listener. The dialog is stretched to full width on resume and
 * limited in length by a brand setting.
 */
package com.ce.android.base.app.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.sdk.domain.order.OrderItem;

public class SpecialInstructionsFragment extends DialogFragment {

  public static final String TAG = SpecialInstructionsFragment.class.getName();
  /**
   * Argument key under which setData stores the item as a Parcelable.
   */
  private static final String ORDER_ITEM_KEY = "order_item";
  /**
   * Kept across onCreateView calls, so the layout is inflated and the title feature requested only
   * on the first call.
   */
  private View rootView;

  /**
   * The item is also kept in the arguments, so a dialog that the system recreates shows it again.
   */
  public void setData(OrderItem orderItem, SpecialInstructionsDoneListener listener) {
    this.orderItem = orderItem;
    this.listener = listener;
    Bundle args = new Bundle();
    args.putParcelable(ORDER_ITEM_KEY, orderItem);
    setArguments(args);
  }

  private OrderItem orderItem;
  /**
   * Not saved in the arguments, so after recreation it is null and the dialog opens read-only.
   */
  private SpecialInstructionsDoneListener listener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only fills the field when setData did not, as when the system recreates the fragment from
    // its arguments.
    if (orderItem == null && getArguments() != null) {
      orderItem = getArguments().getParcelable(ORDER_ITEM_KEY);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Set here because the dialog and its window exist by this point.
    getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
  }

  @Override
  public Dialog onCreateDialog(
          Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    if (rootView == null) {
      rootView =
          inflater.inflate(R.layout.instructions_edit_dialog_layout, container, false);
      Window window = getDialog().getWindow();
      if (window != null) {
        // Must be requested before the dialog's content is added, which is why it sits inside the
        // first-inflation branch.
        window.requestFeature(Window.FEATURE_NO_TITLE);
      }
    }


    final TextView titleView = (TextView) rootView.findViewById(R.id.title_view);
    final EditText instructions = (EditText) rootView.findViewById(R.id.special_instructions_edittext);
    int maxTextChars = AppConfigs.customizationChars();
    // Zero or a negative value leaves the field unlimited. For example, 140 installs a single
    // LengthFilter that stops input at 140 characters, replacing any filters the layout set.
    if (maxTextChars > 0) {
      InputFilter[] filterArray = new InputFilter[1];
      filterArray[0] = new InputFilter.LengthFilter(maxTextChars);
      instructions.setFilters(filterArray);
    }

    final TextView underneathText =
        (TextView) rootView.findViewById(R.id.special_instructions_underneath_text);

    CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), underneathText,
        TextViewUtils.TextViewTypes.LONG_DESCRIPTION);

    // The underneath text is shown or hidden explicitly, while the note text below is only ever
    // switched to visible.
    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSpecialInstructionNoteShow()) {
      underneathText.setVisibility(View.VISIBLE);
    } else {
      underneathText.setVisibility(View.GONE);
    }

    final TextView noteText = (TextView) rootView.findViewById(R.id.special_instructions_note_text);
    CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), noteText,
        TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
        .showAdditionalNoteInSpecialInstructions()) {
      noteText.setVisibility(View.VISIBLE);
    }

    //Set Special Instruction of that orderItem
    instructions.setText(orderItem.getItemInstructions());
    instructions
        .setHint(getResources().getString(R.string.special_instructions_edit_text_hint));

   rootView.findViewById(R.id.close_button)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dismiss();
          }
        });

    Button button = (Button) rootView.findViewById(R.id.done_button);

    // Without a listener the text cannot take focus and the pencil icon is hidden. With one, the
    // cursor is moved to the end of the existing text so typing appends.
    if (listener == null) {
      instructions.setFocusable(false);
      rootView.findViewById(R.id.pencil_image).setVisibility(View.GONE);
    } else {
      instructions.setFocusable(true);
      instructions.setSelection(instructions.getText().length());
      rootView.findViewById(R.id.pencil_image).setVisibility(View.VISIBLE);
    }

    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The edit is written into the passed OrderItem itself before the listener is told. In
        // read-only mode Done just closes the dialog.
        if (listener != null) {
          orderItem.setItemInstructions(instructions.getText().toString());
          listener.onDoneSpecialInstructions(orderItem);
          CommonUtils.hideSoftKeyboard(getActivity());
        }
        dismiss();
      }
    });

    CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), titleView,
        TextViewUtils.TextViewTypes.TITLE);
    CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), instructions,
        TextViewUtils.TextViewTypes.EDIT_TEXT);
    CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), button,
        TextViewUtils.TextViewTypes.BUTTON);

    return rootView;

  }

  @Override
  public void onResume() {
    super.onResume();

    // Done on every resume so the window is full width and as tall as its content, however it was
    // sized before.
    ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    getDialog().getWindow().setAttributes((WindowManager.LayoutParams)params);

  }

  /**
   * Receives the same OrderItem that was passed to setData, with its instructions replaced by the
   * edited text.
   */
  public interface SpecialInstructionsDoneListener {
    void onDoneSpecialInstructions(OrderItem orderItem);
  }
}
