/*
 * Builds and wires the add/edit form for one vital reading inside an already inflated view.
 * initialize looks up the form widgets, enables a tap-to-toggle unit picker only when the
 * objective lists more than one usable unit, and hooks the close and save buttons to the listener.
 * The unit the user picks is kept as the tag of the selection container, which both the picker and
 * the save handler read, falling back to the unit passed to initialize. On save, the typed number
 * (plus an inch field in feet mode) is converted into the storage unit before it reaches the
 * listener, with -1 signalling unusable input.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.vital;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.HSAPIUnitTools;

import java.util.ArrayList;
import java.util.List;

public class VitalAddViewManager {

    public static void initialize(final View vitalAdd, final Objective objective
            , final HSAPIUnitTools.UNITS selectedUnit, final HSAPIUnitTools.UNITS storageUnit
            , final Context context, final VitalAddViewListener listener
            , final VitalDialog.VitalDialogContentType contentType) {
        // Null when the objective is not a vital objective or has no unit list; the picker is
        // enabled only for two or more units.
        final List<HSAPIUnitTools.UNITS> availableUnits = getAvailableUnits(objective, context);
        View closeButton = vitalAdd.findViewById(R.id.dialog_add_daily_vitals_close_button);
        final EditText editTextMainText = vitalAdd.findViewById(R.id.dialog_add_daily_vitals_edit_text_main);
        final EditText editText = vitalAdd.findViewById(R.id.dialog_add_daily_vitals_edit_text);
        final View saveButton = vitalAdd.findViewById(R.id.dialog_add_daily_vitals_save_button);

        final TextView name = vitalAdd.findViewById(R.id.name);
        name.setText(objective.getDetail_name());

        final TextView unit = vitalAdd.findViewById(R.id.dialog_add_daily_vitals_unit_main);
        final View unitSelectionContainer = vitalAdd.findViewById(R.id.unit_selection_container);

        final View unitTextViewContainer = vitalAdd.findViewById(R.id.unit_container);
        if(availableUnits != null && availableUnits.size() > 1){
            unitTextViewContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens on the last unit picked, read back from the container's
                    // tag, or on the initial unit if nothing has been picked yet.
                    HSAPIUnitTools.UNITS curUnit = null;
                    if(unitSelectionContainer.getTag() != null || unitSelectionContainer.getTag() instanceof HSAPIUnitTools.UNITS){
                        curUnit = (HSAPIUnitTools.UNITS)unitSelectionContainer.getTag();
                    }
                    if(curUnit == null){
                        curUnit = selectedUnit;
                    }

                    // With the panel hidden, this call opens it and fills it with one option view
                    // per unit, each option's tag holding its unit.
                    showUnitSelection(unitTextViewContainer, unitSelectionContainer, availableUnits,
                            curUnit, storageUnit, context, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(v.getTag() != null && v.getTag() instanceof HSAPIUnitTools.UNITS){
                                        HSAPIUnitTools.UNITS selectedUnit = (HSAPIUnitTools.UNITS)v.getTag();
                                        // Stored on the container so the save handler and the next
                                        // opening of the picker see the choice.
                                        unitSelectionContainer.setTag(selectedUnit);

                                        // Updates the unit label and shows or hides the inch row
                                        // before the panel is closed.
                                        refreshUi(vitalAdd, unit, selectedUnit);
                                        // The panel is visible at this point, so this call takes
                                        // the closing branch, which never reads the null units,
                                        // storage unit or listener.
                                        showUnitSelection(unitTextViewContainer, unitSelectionContainer, null, null,
                                                null, context, null);
                                    }
                                }
                            });
                }
            });
        }else{
            // With zero or one unit there is nothing to choose, so the arrow is hidden and the row
            // drawn without a tappable background.
            unitTextViewContainer.findViewById(R.id.arrow).setVisibility(View.GONE);
            unitTextViewContainer.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String event = context.getString(R.string.analytics_ms_vital_close);
                listener.closeButtonPressed();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HSAPIUnitTools.UNITS curUnit = null;
                // Falls back to the initial unit when the picker was never used; the same unit
                // goes to both the conversion and the listener so they agree.
                if(unitSelectionContainer.getTag() != null || unitSelectionContainer.getTag() instanceof HSAPIUnitTools.UNITS){
                    curUnit = (HSAPIUnitTools.UNITS)unitSelectionContainer.getTag();
                }
                if(listener != null) {
                    double value = getInputValue(editTextMainText, editText, curUnit == null? selectedUnit : curUnit, storageUnit);
                    listener.saveButtonPressed(value, curUnit == null? selectedUnit : curUnit, storageUnit, contentType);
                }
            }
        });

        // Sets the label and inch row for the initial unit before any tap.
        refreshUi(vitalAdd, unit, selectedUnit);
    }

    /**
     * Case-insensitive match against the FT unit's string; a null unit string counts as not feet.
     */
    private static boolean isInFeet(String selectedUnit){
        String ftUnit = HSAPIUnitTools.UNITS.FT.getValue();
        return (selectedUnit != null && selectedUnit.equalsIgnoreCase(ftUnit));
    }

    /**
     * Parses the objective's comma separated unit list into enum values, upper-casing each part
     * before lookup and dropping parts that getUnit does not resolve. For example a list of
     * ft,in,foo keeps the parts getUnit resolves and drops foo if it returns null for it, so the
     * result can be empty even when the string is not.
     */
    private static List<HSAPIUnitTools.UNITS> getAvailableUnits(Objective objective, Context context){
        String vitalObjectiveType = context.getString(R.string.storylines_vital_objective);
        // Only objectives whose type equals the vital objective string from resources offer a unit
        // choice.
        if(!objective.getType().equals(vitalObjectiveType))
            return null;

        String units = objective.getUnits();
        if(units == null || units.isEmpty())
            return null;

        String[] unitP = units.split(",");
        List<HSAPIUnitTools.UNITS> availableUnits = new ArrayList<>();
        for(int i=0;i<unitP.length;i++){
            HSAPIUnitTools.UNITS unit = HSAPIUnitTools.UNITS.getUnit(unitP[i].toUpperCase());
            if(unit != null)
                availableUnits.add(unit);
        }
        return availableUnits;
    }

    /**
     * Toggles the unit picker: a hidden container is shown and filled, a visible one is hidden and
     * emptied. Options are rebuilt on every opening, so their highlight always reflects the unit
     * passed in.
     */
    private static void showUnitSelection(View unitSelectionOptionButton
            , final View unitSelectionContainer, List<HSAPIUnitTools.UNITS> availableUnits
            , final HSAPIUnitTools.UNITS selectedUnit
            , final HSAPIUnitTools.UNITS storageUnit, Context context, View.OnClickListener listener){

        ViewGroup unitSelections = (ViewGroup)unitSelectionContainer.findViewById(R.id.unit_selections_container);
        if(unitSelectionContainer.getVisibility() == View.GONE){

            unitSelectionContainer.setVisibility(View.VISIBLE);
            // Marks the unit row as selected while the panel is open.
            unitSelectionOptionButton.setSelected(true);

            // Opening with fewer than two units or no storage unit leaves the panel visible but
            // empty.
            if(availableUnits.size() < 2)
                return;

            if(storageUnit == null)
                return;

            // The highlight falls back to the storage unit when no unit is given.
            final HSAPIUnitTools.UNITS currentSelectedUnit = selectedUnit == null? storageUnit : selectedUnit;

            LayoutInflater inflater = LayoutInflater.from(context);
            for(int i=0;i<availableUnits.size();i++){
                HSAPIUnitTools.UNITS unit = availableUnits.get(i);
                TextView text = (TextView)inflater.inflate(R.layout.vitals_dialog_unit_selection_text_view, unitSelections, false);
                text.setText(unit.getDisplayValue());
                text.setTag(unit);
                text.setOnClickListener(listener);
                if(unit == currentSelectedUnit){
                    text.setSelected(true);
                }
                unitSelections.addView(text);
                // Separators go between options only, so three units give five child views.
                if(i != availableUnits.size() - 1){
                    View separator = inflater.inflate(R.layout.vitals_dialog_unit_selection_separator, unitSelections, false);
                    unitSelections.addView(separator);
                }
            }
        }else{
            unitSelectionContainer.setVisibility(View.GONE);
            // Clearing here keeps the next opening from appending a second set of options.
            unitSelections.removeAllViews();
            unitSelectionOptionButton.setSelected(false);
        }
    }

    /**
     * The inches field container is shown only for feet, where a length is entered as feet plus
     * inches; the null check lets layouts without that container work.
     */
    private static void refreshUi(View view, TextView unit, HSAPIUnitTools.UNITS selectedUnit){
        unit.setText(selectedUnit.getDisplayValue());
        View mainEditTextContainer = view.findViewById(R.id.dialog_add_daily_vitals_edit_text_container);
        if(mainEditTextContainer != null){
            if(isInFeet(selectedUnit.getValue())){
                mainEditTextContainer.setVisibility(View.VISIBLE);
            }else{
                mainEditTextContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the main field, folds in inches for feet, converts from the picked unit to the storage
     * unit and returns the result only if positive. Empty, non-numeric, zero or negative input all
     * yield -1, which the dialog treats as nothing to save.
     */
    private static double getInputValue(EditText etMain, EditText editText, HSAPIUnitTools.UNITS selectedUnit
            , HSAPIUnitTools.UNITS storageUnit){
        double inputValue = -1;
        Editable editable = etMain.getText();
        if(editable == null)
            return inputValue;
        String value = editable.toString();
        try{
            double selectedValue = getValue(value, editText, selectedUnit);
            double valueInPreferredUnit = HSAPIUnitTools.convertInDouble(selectedUnit.getValue()
                    , storageUnit.getValue(), selectedValue, false);
            if(valueInPreferredUnit > 0) {
                return valueInPreferredUnit;
            }
        }catch(NumberFormatException ne){}
        return inputValue;
    }

    // the value that user entered needs to be converted into selected Unit value
    private static double getValue(String mainValue, EditText editText, HSAPIUnitTools.UNITS selectedUnit){
        double val;
        // An empty main field counts as 0 so that inches alone can still give a feet value.
        if(mainValue != null && !mainValue.isEmpty()){
            val = Double.valueOf(mainValue);
        }
        else{
            val = 0;
        }
        Editable editable = editText.getText();
        // Outside feet mode the inch field is ignored.
        if(!isInFeet(selectedUnit.getValue()) || editable == null){
            return val;
        }
        String inches = editable.toString();
        if(inches == null || inches.isEmpty()){
            return val;
        }
        double inValue = Double.valueOf(inches);
        // Inches are converted to feet before adding: with 5 in the main field and 6 in the inch
        // field, the result is 5 plus the feet value HSAPIUnitTools returns for 6 inches.
        inValue = HSAPIUnitTools.convertInDouble(HSAPIUnitTools.UNITS.IN.getValue()
                , HSAPIUnitTools.UNITS.FT.getValue(), inValue, false);
        val += inValue;
        return val;
    }
}
