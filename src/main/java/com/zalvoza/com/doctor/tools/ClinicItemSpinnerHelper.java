/*
 * Fills a Spinner with clinic items parsed from a JSON list kept in shared preferences. It keeps
 * only entries whose COLUMN1 equals the given sex, and can preselect the entry whose COLUMN2
 * matches a requested value; getDisplayIndex separately turns a spinner position into a code
 * string.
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

public class ClinicItemSpinnerHelper {
    /**
     * Passes an empty selectItem, so no match is sought and position 0 is chosen whenever at least
     * one item passes the filter.
     */
    public static void getCategorySpinnerAdapter(Context mContext, String sex, Spinner categorySpinner) {
        getCategorySpinnerAdapter(mContext, sex, categorySpinner, "");
    }

    public static void getCategorySpinnerAdapter(Context mContext, String sex, Spinner categorySpinner,
                                                 String selectItem) {
        ArrayList<SpinnerSourceEntity> spinnerContent = new ArrayList<>();
        int selected = 0;
        SharedPreferenceManage spManage = new SharedPreferenceManage(MyApp.getContext());
        String clinicItemJSON = spManage.getSharedContent("SHARED_PREFERENCE_CLINIC_ITEM");
        ArrayList<ResponseEntity> clinicItemList;
        // When the stored text is the marker FAILED, parsing is skipped and the spinner gets an
        // empty adapter with no selection.
        if (!clinicItemJSON.equals("FAILED")) {
            Gson clinicItemGson;
            //Gson的Type类型的数据
            Type type = new TypeToken<ArrayList<ResponseEntity>>() {
            }.getType();

            //Gson解析
            clinicItemGson = new Gson();
            clinicItemList = clinicItemGson.fromJson(clinicItemJSON, type);

            for (ResponseEntity entity : clinicItemList) {
                if (entity.getCOLUMN1().equals(sex)) {
                    SpinnerSourceEntity item = new SpinnerSourceEntity();
                    item.setText(entity.getCOLUMN3());
                    item.setOtherText(entity.getCOLUMN5());
                    item.setValue(entity.getCOLUMN2());
                    item.setValue2(entity.getCOLUMN1());
                    spinnerContent.add(item);
                    // selected counts the filtered items that come before the first COLUMN2 match,
                    // and clearing selectItem on the match stops the count; e.g. values A, B, C
                    // with selectItem B give selected 1.
                    if (selectItem == null || "".equals(selectItem)) {
                    } else {
                        if (entity.getCOLUMN2().equals(selectItem)) {
                            selectItem = "";
                        } else {
                            selected++;
                        }
                    }
                }
            }


        }

        ArrayAdapter<SpinnerSourceEntity> mItemSexAdapter;
        mItemSexAdapter = new ArrayAdapter<>(mContext, R.layout.itemlist_spinner_black_font,
                spinnerContent);
        mItemSexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(mItemSexAdapter);
        // With no match, selected ends equal to the list size, e.g. 3 for A, B, C with selectItem
        // D, so the spinner keeps its default position; an empty list also skips setSelection.
        if (selected < spinnerContent.size()) {
            categorySpinner.setSelection(selected);
        }

    }

    /* 将选择位置转换为显示区分码 */
    public static String getDisplayIndex(int selectIndex) {
        String index = "1";

        // Positions 0, 1 and 2 give 3, 1 and 2; any other position, negative ones included, falls
        // through to the default 1.
        if (selectIndex == 0) {
            index = "3";
        } else if (selectIndex == 1) {
            index = "1";
        } else if (selectIndex == 2) {
            index = "2";
        }

        return index;
    }
}
