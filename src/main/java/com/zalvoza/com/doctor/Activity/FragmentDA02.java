/*
 * Inflates the fragment_da0202 layout, adding no behaviour of its own, and keeps a typed reference
 * to its host.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalvoza.com.doctor.R;

public class FragmentDA02 extends Fragment {



    /**
     * Zero width, weight 0 and wrap-content height. These params are assigned to the root view
     * after inflation, replacing the ones inflate gave it.
     */
    private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f);
    private Activity_DA04 addActivity;

    public interface MyPatientStatus {
        Boolean GetPatientStatus();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int viewId = R.layout.fragment_da0202;
        View view = inflater.inflate(
                viewId, container, false);
        view.setLayoutParams(params);

        return view;
    }
    @Override
    public void onAttach(Activity activity) {
        // Attaching to a host other than Activity_DA04 throws ClassCastException before the
        // superclass call runs.
        addActivity = (Activity_DA04) activity;
        super.onAttach(activity);
    }


}
