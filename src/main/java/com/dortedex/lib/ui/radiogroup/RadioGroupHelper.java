/*
 * Inflates one RadioButton per RadioButtonData from the library layout and appends them, in list
 * order, to the given RadioGroup, with each button's title and checked state taken from its data.
 */
package com.dortedex.lib.ui.radiogroup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dortedex.lib.ui.R;

import java.util.List;

public class RadioGroupHelper {

    private Context context;
    private RadioGroup radioGroup;

    public RadioGroupHelper(Context context, RadioGroup radioGroup) {
        this.context = context;
        this.radioGroup = radioGroup;
    }

    /**
     * A null list adds nothing. Ids count from 0 in list order, so three items get ids 0, 1 and 2
     * no matter how many children the group already has.
     */
    public void addRadioButtons(List<RadioButtonData> dataList) {
        if (dataList == null) {
            return;
        }
        int radioButtonViewIndex = 0;
        for (RadioButtonData data : dataList) {
            addRadioButton(data, radioButtonViewIndex++);
        }
    }

    private void addRadioButton(RadioButtonData data, int index) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View radioButtonView = inflater.inflate(R.layout.general_radio_button, null);
        // The id equals the list position, which RadioGroupDialogHandler relies on when it
        // compares checked ids with child indices.
        radioButtonView.setId(index);
        ((RadioButton) radioButtonView).setText(data.getTitle());
        ((RadioButton) radioButtonView).setChecked(data.isChecked());

        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT);
        radioGroup.addView(radioButtonView, params);
    }
}
