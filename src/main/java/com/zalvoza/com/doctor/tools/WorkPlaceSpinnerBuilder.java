/*
 * Turns the workplaces saved in shared preferences as a JSON array into spinner rows and shows
 * them in a spinner with one row selected. buildWorkplaceSpinner gets its rows from the static
 * buildWorkplaceSource, which reads and parses the saved string on every call and can also be used
 * without a spinner.
 */
package com.zalvoza.com.doctor.tools;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.models.SpinnerSourceEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Fills a spinner with the doctor's workplaces saved at login and selects one of them.
 */
public class WorkPlaceSpinnerBuilder {

    private Context m_Context;
    private Spinner m_Spinner;

    public WorkPlaceSpinnerBuilder(Context context, Spinner spinner) {
        m_Context = context;
        m_Spinner = spinner;
    }

    /**
     * Sets the workplaces as the spinner's rows and selects the one whose value equals
     * selectedOrgId. With no match the first row stays selected.
     */
    public void buildWorkplaceSpinner(String selectedOrgId) {
        ArrayList<SpinnerSourceEntity> items = buildWorkplaceSource(m_Context);
        ArrayAdapter<SpinnerSourceEntity> adapter = new ArrayAdapter<SpinnerSourceEntity>(m_Context,
                R.layout.itemlist_spinner_black_font, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_Spinner.setAdapter(adapter);
        // The first row whose value matches wins; later duplicates are never selected.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getValue().equals(selectedOrgId)) {
                m_Spinner.setSelection(i);
                break;
            }
        }
    }

    public static ArrayList<SpinnerSourceEntity> buildWorkplaceSource(Context context) {
        SharedPreferenceManage preferenceManage = new SharedPreferenceManage(context);
        String workPlaces = preferenceManage.getSharedContent("SHARED_PREFERENCE_WORK_PLACE");

        ArrayList<SpinnerSourceEntity> adpterItems = new ArrayList<>();

        // A missing or empty saved string gives an empty list, so the spinner gets no rows.
        if (workPlaces != null && !workPlaces.equals("")) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // ResponseEntity objects rather than generic maps.
            Type listType = new TypeToken<ArrayList<ResponseEntity>>() {
            }.getType();
            Gson gson = new Gson();

            ArrayList<ResponseEntity> workplaceItems = gson.fromJson(workPlaces, listType);
            // A JSON null or an empty array also leaves the list empty.
            if (workplaceItems != null && workplaceItems.size() > 0) {
                for (int i = 0; i < workplaceItems.size(); i++) {
                    SpinnerSourceEntity item = new SpinnerSourceEntity();
                    // For example, an element with COLUMN1 "12" and COLUMN2 "Clinic A" becomes a
                    // row with text "Clinic A" and value "12".
                    item.setText(workplaceItems.get(i).getCOLUMN2());
                    item.setValue(workplaceItems.get(i).getCOLUMN1());
                    adpterItems.add(item);
                }
            }
        }
        return adpterItems;
    }
}
