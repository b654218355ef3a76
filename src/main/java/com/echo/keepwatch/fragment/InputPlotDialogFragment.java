/*
 * Dialog fragment that lets the user type or edit a plot text and hands it back to its host. The
 * host activity must implement SavePlotListener, because onAttach casts the context to it.
 * onCreateView builds the layout, fills in any "plot" argument and opens the soft keyboard; the
 * save button then passes the text to the host, hides the keyboard and dismisses the dialog.
 */
package com.echo.keepwatch.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.echo.keepwatch.R;
import com.echo.navigationbar.utils.UiUtils;

public class InputPlotDialogFragment extends DialogFragment {

    private SavePlotListener savePlotListener;

    public interface SavePlotListener{
        void setInputPlot(String plot);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the attaching context does not implement SavePlotListener.
        savePlotListener = (SavePlotListener)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_input_plot, container, false);
        final EditText etPlot = view.findViewById(R.id.et_aem_input_plot);
        Button btnSavePlot = view.findViewById(R.id.btn_aem_save_plot);
        // The listener gets the text as typed, which may be empty; the keyboard is hidden before
        // dismissing so it does not stay open over the host.
        btnSavePlot.setOnClickListener(v -> {
            if (savePlotListener != null){
                savePlotListener.setInputPlot(etPlot.getText().toString());
            }
            UiUtils.hideInputMethod(getActivity());
            dismiss();
        });
        // getDialog() is non-null here because the fragment is shown as a dialog, and the
        // transparent window lets the layout draw its own background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Toggling the soft input opens the keyboard together with the dialog when it was hidden.
        autoFocus();
        Bundle args = getArguments();
        // When arguments are supplied they must contain a "plot" string; the cursor is placed
        // after its last character.
        if (args != null){
            String plot = args.getString("plot");
            etPlot.setText(plot);
            etPlot.setSelection(plot.length());
        }
        return view;
    }

    private void autoFocus() {
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Delegates to the base class unchanged.
        super.show(manager, tag);

    }
}
