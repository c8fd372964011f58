/*
 * Frameless dialog with no inputs: it fills the shared tip layout with the energy title and
 * description strings and closes on the close icon.
 */
package com.ralvivia.modules.study.fragment.dialogfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvivia.R;

/* 能量说明 */
public class EnergyDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.myDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses dialog_fragment_tip; only the title and content are set here, and the image view
        // stays as the layout defines it.
        View view = inflater.inflate(R.layout.dialog_fragment_tip, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.energy);
        ((TextView) view.findViewById(R.id.tv_content)).setText(R.string.energy_desc);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
