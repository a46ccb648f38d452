/*
 * Shows a two-level picker for clinic items: a category spinner with three options, a sub-item
 * spinner listing the items of the chosen category, and a remark field that shows the chosen
 * item's other text. When the view is created, buildClinicItemSpinner reads the item list from a
 * shared-preference cache. If the cache is absent or fails to parse, it fetches the list from the
 * server through GetVisitItemTask, whose onPostExecute repeats the same sorting and preselection.
 * Both paths fill the three lists that the category listener reads whenever it swaps the sub-item
 * adapter. The host activity is queried by reflection for whether to show the category, the
 * preselected category and item, and the request token.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.Utils.WebServiceHelper;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.models.SpinnerSourceEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class FragmentDA01 extends Fragment {
    /**
     * Items whose COLUMN1 is "3", shown for category position 2. Each of the three lists is
     * replaced with a new instance on every load, so the category listener always reads the latest
     * one.
     */
    private ArrayList<SpinnerSourceEntity> initClinicList;
    /**
     * Items whose COLUMN1 is "2", shown for category position 1.
     */
    private ArrayList<SpinnerSourceEntity> visitList;
    /**
     * Items whose COLUMN1 is "1", shown for category position 0 and for any unrecognised clinic
     * type.
     */
    private ArrayList<SpinnerSourceEntity> treatmentList;
    private LinearLayout linearLayoutInput;
    private Spinner spinnerClinicItem,spinnerSubItem;
    private EditText txtOtherItem;
    /**
     * True until the category listener's first callback, which is the one triggered by the
     * preselection made while building.
     */
    private boolean firstEnter = true;
    /**
     * Index, in the current sub-item list, of the entry whose value matches the host's selected
     * item id. It stays 0 if no entry matches.
     */
    private int subItemSelection;

    private Activity parentActivity;
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // The cast makes attaching to a host that is not a BaseActivity throw ClassCastException.
        // The reflective lookups below use the runtime class of this stored reference.
        parentActivity = (BaseActivity) activity;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_da01, container, false);
        spinnerClinicItem = (Spinner) view.findViewById(R.id.spinner_fragment_ClinicItem);
        spinnerSubItem = (Spinner) view.findViewById(R.id.spinner_fragment_ClinicSubItem);
        txtOtherItem = (EditText) view.findViewById(R.id.txtClinicRemark);
        linearLayoutInput = (LinearLayout) view.findViewById(R.id.lineCustomerInput);
        Boolean showCategory = true;
        // getIsShowCategory is found by name on the host's runtime class. A host without it keeps
        // the default of true, and the exception is only logged.
        try {
            Method getIsShowCategory = parentActivity.getClass().getMethod("getIsShowCategory");
            showCategory = (Boolean) getIsShowCategory.invoke(parentActivity);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // With the category hidden, its weight drops to 0 and the sub-item spinner takes weight 6,
        // so the sub-item spinner fills the row. Both are 100 pixels high.
        if (!showCategory){
            spinnerClinicItem.setVisibility(View.GONE);
            LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
                    0,100, 0.0f);
            spinnerClinicItem.setLayoutParams(param1);
            LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                    0,100, 6.0f);
            spinnerSubItem.setLayoutParams(param2);
            view.findViewById(R.id.icon_left).setVisibility(View.GONE);
        }
        spinnerClinicItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Positions 0, 1 and 2 map to the treatment, visit and initClinic lists. Any other
                // position leaves the current sub-item adapter in place.
                if(position == 0)
                {
                    ArrayAdapter<SpinnerSourceEntity> workPlaceAdapter1 = new ArrayAdapter<SpinnerSourceEntity>(parentActivity, R.layout.itemlist_spinner_black_font, treatmentList);
                    workPlaceAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerSubItem.setAdapter(workPlaceAdapter1);
                }
                else if(position == 1)
                {
                    ArrayAdapter<SpinnerSourceEntity> workPlaceAdapter2 = new ArrayAdapter<SpinnerSourceEntity>(parentActivity, R.layout.itemlist_spinner_black_font, visitList);
                    workPlaceAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerSubItem.setAdapter(workPlaceAdapter2);
                }
                else if(position == 2)
                {
                    ArrayAdapter<SpinnerSourceEntity> workPlaceAdapter3 = new ArrayAdapter<SpinnerSourceEntity>(parentActivity, R.layout.itemlist_spinner_black_font, initClinicList);
                    workPlaceAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerSubItem.setAdapter(workPlaceAdapter3);
                }
                // Setting a new adapter above discards the sub-item position chosen during
                // building, so the first callback restores subItemSelection. Later category
                // changes leave the new list at its first entry.
                if(firstEnter)
                {
                    firstEnter = false;
                    spinnerSubItem.setSelection(subItemSelection);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerSubItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // The adapter is always built from one of the SpinnerSourceEntity lists, so this
                // cast holds.
                SpinnerSourceEntity ss = (SpinnerSourceEntity) (parent.getSelectedItem());
                // Entries built from the cache or from the server response carry COLUMN5 as
                // other text.
                txtOtherItem.setText(ss.getOtherText());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        buildClinicItemSpinner();
        return view;
    }

    private void buildClinicItemSpinner ()
    {
        // Set when the cache reads as "FAILED" or when anything in parsing or display throws. A
        // server request then rebuilds the lists and spinners.
        boolean getDataFromServer = false;
        try{
            treatmentList = new ArrayList<SpinnerSourceEntity>();
            visitList = new ArrayList<SpinnerSourceEntity>();
            initClinicList = new ArrayList<SpinnerSourceEntity>();
            SharedPreferenceManage shared = new SharedPreferenceManage(parentActivity);
            // The cache holds a JSON array of ResponseEntity, and "FAILED" is the value this code
            // treats as no cache entry.
            String sJson = shared.getSharedContent("SHARED_PREFERENCE_CLINIC_ITEM");
            if(!sJson.equals("FAILED"))
            {
                Type type = new TypeToken<ArrayList<ResponseEntity>>(){}.getType();
                Gson gson = new Gson();
                ArrayList<ResponseEntity> clinicItems = gson.fromJson(sJson, type);

                for (ResponseEntity clinicItem : clinicItems)
                {
                    // Text comes from COLUMN3, value from COLUMN2 and value2 from COLUMN1. Entries
                    // whose COLUMN1 is not "1", "2" or "3" are dropped.
                    SpinnerSourceEntity ss = new SpinnerSourceEntity();
                    ss.setText(clinicItem.getCOLUMN3());
                    ss.setOtherText(clinicItem.getCOLUMN5());
                    ss.setValue(clinicItem.getCOLUMN2());
                    ss.setValue2(clinicItem.getCOLUMN1());
                    if(clinicItem.getCOLUMN1().equals("1"))
                    {
                        treatmentList.add(ss);
                    }
                    else if(clinicItem.getCOLUMN1().equals("2"))
                    {
                        visitList.add(ss);
                    }
                    else if(clinicItem.getCOLUMN1().equals("3"))
                    {
                        initClinicList.add(ss);
                    }
                }
                // These defaults are kept when the host lacks the reflective methods: the
                // treatment category and no item preselected.
                String clinicIndex = "1";
                String parentId = "";
                try
                {
                    Method selectCategory = parentActivity.getClass().getMethod("getClinicType");
                    if(selectCategory !=null)
                    {
                        clinicIndex = selectCategory.invoke(parentActivity).toString();
                        // An empty clinic type also falls back to the treatment category.
                        if(clinicIndex.equals(""))
                            clinicIndex = "1";
                    }
                    // The host's selected item id is matched below against each entry's value,
                    // which comes from COLUMN2.
                    Method getCategoryId = parentActivity.getClass().getMethod("getSelectedItemId");
                    if(getCategoryId != null)
                    {
                        parentId = getCategoryId.invoke(parentActivity).toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // getResources on a detached fragment throws IllegalStateException, so the
                // spinners are set up only while the fragment is attached.
                if (isAdded()) {
                    ArrayAdapter<String> clinicItemAdapter = new ArrayAdapter<String>(parentActivity, R.layout.itemlist_spinner_black_font, getResources().getStringArray(R.array.clinicItem_option));
                    clinicItemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerClinicItem.setAdapter(clinicItemAdapter);
                    ArrayAdapter<SpinnerSourceEntity> subItemAdapter;
                    // "2" selects the visit list and "3" the initClinic list. Any other value shows
                    // the treatment list with category 0.
                    if (clinicIndex.equals("2")) {
                        subItemAdapter = new ArrayAdapter<SpinnerSourceEntity>(parentActivity, R.layout.itemlist_spinner_black_font, visitList);
                        spinnerClinicItem.setSelection(1);
                    } else if (clinicIndex.equals("3")) {
                        subItemAdapter = new ArrayAdapter<SpinnerSourceEntity>(parentActivity, R.layout.itemlist_spinner_black_font, initClinicList);
                        spinnerClinicItem.setSelection(2);
                    } else {
                        subItemAdapter = new ArrayAdapter<SpinnerSourceEntity>(parentActivity, R.layout.itemlist_spinner_black_font, treatmentList);
                        spinnerClinicItem.setSelection(0);
                    }
                    subItemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerSubItem.setAdapter(subItemAdapter);
                    // Takes the first entry whose value equals parentId. For values A, B, C and
                    // parentId B, index 1 is selected and saved for the first category callback.
                    // With no match, the default position is kept.
                    for (int i = 0; i < spinnerSubItem.getAdapter().getCount(); i++) {
                        SpinnerSourceEntity ss = ((SpinnerSourceEntity)spinnerSubItem.getAdapter().getItem(i));
                        if (ss.getValue().equals(parentId)) {
                            spinnerSubItem.setSelection(i);
                            subItemSelection = i;
                            break;
                        }
                    }
                }
            }
            else
            {
                getDataFromServer = true;
            }
        }
        catch (Exception ex)
        {
            getDataFromServer = true;
        }

        if(getDataFromServer)
        {
            // The arguments reach doInBackground as one array: request URL, post data and the
            // host's token.
            GetVisitItemTask getVI = new GetVisitItemTask();
            HashMap<String,String> post_data = new HashMap<>();
            post_data.put("requestPage","1");
            post_data.put("sqlNode","doc_queryVisitItemList");
            try {
                // getTokenId is looked up on the host's superclass. If the lookup or the call
                // fails, the exception is logged and no request is sent.
                getVI.execute(HttpUrlTools.PATIENT_VISIT_ITEM, post_data, parentActivity.getClass().getSuperclass().getMethod("getTokenId").invoke(parentActivity));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Runs the request off the main thread. Back on the main thread, it rebuilds the three lists
     * and the spinners from the response, as the cache path does.
     */
    class GetVisitItemTask extends AsyncTask
    {
        @Override
        protected Object doInBackground(Object[] objects) {
            WebServiceHelper wsHelper = new WebServiceHelper();
            return wsHelper.doRequest(objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The helper's result is cast to a Hashtable whose "data" entry holds the
            // ResponseEntity list.
            Hashtable<String,Object> returnData = (Hashtable<String,Object>)result;
            ArrayList<ResponseEntity> clinicItems = (ArrayList<ResponseEntity>) returnData.get("data");
            treatmentList = new ArrayList<SpinnerSourceEntity>();
            visitList = new ArrayList<SpinnerSourceEntity>();
            initClinicList = new ArrayList<SpinnerSourceEntity>();
            String clinicIndex = "1";
            String parentId = "";

            // Uses the same column mapping as the cache path, and items outside "1", "2" and "3"
            // are dropped.
            for (ResponseEntity clinicItem : clinicItems)
            {
                if(clinicItem.getCOLUMN1().equals("1"))
                {
                    SpinnerSourceEntity ss = new SpinnerSourceEntity();
                    ss.setText(clinicItem.getCOLUMN3());
                    ss.setValue(clinicItem.getCOLUMN2());
                    ss.setValue2(clinicItem.getCOLUMN1());
                    ss.setOtherText(clinicItem.getCOLUMN5());
                    treatmentList.add(ss);
                }
                else if(clinicItem.getCOLUMN1().equals("2"))
                {
                    SpinnerSourceEntity ss = new SpinnerSourceEntity();
                    ss.setText(clinicItem.getCOLUMN3());
                    ss.setValue(clinicItem.getCOLUMN2());
                    ss.setValue2(clinicItem.getCOLUMN1());
                    ss.setOtherText(clinicItem.getCOLUMN5());
                    visitList.add(ss);
                }
                if(clinicItem.getCOLUMN1().equals("3"))
                {
                    SpinnerSourceEntity ss = new SpinnerSourceEntity();
                    ss.setText(clinicItem.getCOLUMN3());
                    ss.setValue(clinicItem.getCOLUMN2());
                    ss.setValue2(clinicItem.getCOLUMN1());
                    ss.setOtherText(clinicItem.getCOLUMN5());
                    initClinicList.add(ss);
                }
            }
            // Unlike the cache path, an empty clinic type is not turned into "1". It still reaches
            // the treatment branch below, because it is neither "2" nor "3".
            try
            {
                Method selectCategory = parentActivity.getClass().getMethod("getClinicType");
                clinicIndex = selectCategory.invoke(parentActivity).toString();
                Method getCategoryId = parentActivity.getClass().getMethod("getSelectedItemId");
                parentId = getCategoryId.invoke(parentActivity).toString();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This guards getResources, since the response can arrive after the fragment is
            // detached.
            if (isAdded()) {
                ArrayAdapter<String> clinicItemAdapter = new ArrayAdapter<String>(parentActivity, R.layout.itemlist_spinner_black_font, getResources().getStringArray(R.array.clinicItem_option));
                spinnerClinicItem.setAdapter(clinicItemAdapter);
                ArrayAdapter<SpinnerSourceEntity> workPlaceAdapter;
                // "3" shows the initClinic list with category 2. Any value other than "2" or "3"
                // shows the treatment list with category 0.
                if (clinicIndex.equals("2")) {
                    spinnerClinicItem.setSelection(1);
                    workPlaceAdapter = new ArrayAdapter<SpinnerSourceEntity>(parentActivity, R.layout.itemlist_spinner_black_font, visitList);
                    workPlaceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerSubItem.setAdapter(workPlaceAdapter);
                } else if (!clinicIndex.equals("3")) {
                    workPlaceAdapter = new ArrayAdapter<SpinnerSourceEntity>(parentActivity, R.layout.itemlist_spinner_black_font, treatmentList);
                    spinnerSubItem.setAdapter(workPlaceAdapter);
                    workPlaceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerClinicItem.setSelection(0);
                } else if (clinicIndex.equals("3")) {
                    workPlaceAdapter = new ArrayAdapter<SpinnerSourceEntity>(parentActivity, R.layout.itemlist_spinner_black_font, initClinicList);
                    spinnerSubItem.setAdapter(workPlaceAdapter);
                    workPlaceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerClinicItem.setSelection(2);
                }


                // Uses the same first-match search on value as the cache path, saving the index
                // for the category listener's first callback.
                for (int i = 0; i < spinnerSubItem.getAdapter().getCount(); i++) {
                    SpinnerSourceEntity ss = ((SpinnerSourceEntity)spinnerSubItem.getAdapter().getItem(i));
                    if (ss.getValue().equals(parentId)) {
                        subItemSelection = i;
                        spinnerSubItem.setSelection(i);
                        break;
                    }
                }
            }
        }
    }
    /**
     * The fragment calls these methods by name through reflection on the host. Because the lookup
     * goes by name, the host does not need to declare this interface for them to be found.
     */
    interface ClinicItemFragmentInterface
    {
        String getClinicType();
        String getSelectedItemId();
    }
    /**
     * The host method that decides whether the category spinner is shown, also looked up by name.
     */
    interface ClinicItemIsShowCategoryInterface
    {
        Boolean getIsShowCategory();
    }
}
