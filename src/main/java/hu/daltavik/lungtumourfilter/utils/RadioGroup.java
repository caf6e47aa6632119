/*
 * Keeps radio buttons mutually exclusive even when they sit anywhere inside a view hierarchy, not
 * only as direct children. The constructor gathers the buttons recursively and gives each a
 * listener. When a button becomes checked, the listener calls checkRadioButton, which leaves only
 * buttons with that id checked. getCheckedRadioButtonId reads the state back afterwards.
 */
package hu.daltavik.lungtumourfilter.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

public class RadioGroup {

    private List<RadioButton> radioButtons;

    public RadioGroup(ViewGroup viewGroup) {
        radioButtons = findRadioButtons(viewGroup);
        initRadioButtons();
    }

    /**
     * Same depth-first search as FontUtility.findTextViews; a RadioButton is not a ViewGroup, so
     * each button is collected once.
     */
    private List<RadioButton> findRadioButtons(ViewGroup vg) {
        List<RadioButton> out = new ArrayList<>();
        int childCount = vg.getChildCount();

        for(int i = 0 ; i < childCount;i++) {
            View v = vg.getChildAt(i);
            if (v instanceof ViewGroup) {
                out.addAll(findRadioButtons((ViewGroup) v));
            } else if (v instanceof RadioButton) {
                out.add((RadioButton)v);
            }
        }

        return out;
    }

    private void initRadioButtons() {
        for (final RadioButton radioButton : radioButtons) {
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Unchecking the others fires their listeners with false, which are
                        // ignored, so the calls do not loop.
                        checkRadioButton(radioButton.getId());
                    }
                }
            });
        }
    }

    /**
     * Checks every button whose id matches and unchecks the rest; an id that matches none leaves
     * all unchecked.
     */
    public void checkRadioButton(int id) {
        for (RadioButton radioButton : radioButtons) {
            radioButton.setChecked(radioButton.getId() == id);
        }
    }

    /**
     * Returns the id of the first checked button in search order, or -1 when none is checked.
     */
    public int getCheckedRadioButtonId() {
        for (RadioButton radioButton : radioButtons) {
            if (radioButton.isChecked()) {
                return radioButton.getId();
            }
        }
        return -1;
    }

    public List<RadioButton> getRadioButtons() {
        return radioButtons;
    }

    /**
     * The replacement list gets no listeners, so its buttons are only kept exclusive through
     * explicit checkRadioButton calls.
     */
    public void setRadioButtons(List<RadioButton> radioButtons) {
        this.radioButtons = radioButtons;
    }
}
