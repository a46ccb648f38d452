/*
 * Shows the introduction pages in a ViewPager. All four page views are inflated once in onCreate,
 * and the adapter attaches and detaches those same objects as the user swipes. Each page's view is
 * itself the key object that the pager tracks.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.zalvoza.com.doctor.R;

import java.util.ArrayList;

/**
 * First-run introduction: four pages to swipe through. The button on the last page opens the
 * login screen. WelcomeActivity marks the wizard as shown before it starts this screen.
 */
public class Activity_Wizard extends Activity {
    private ArrayList<View> pages = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);
        // The order of these adds sets the page order in the pager.
        pages.add(View.inflate(this, R.layout.activity_wizard_1, null));
        pages.add(View.inflate(this, R.layout.activity_wizard_2, null));
        pages.add(View.inflate(this, R.layout.activity_wizard_3, null));
        pages.add(View.inflate(this, R.layout.activity_wizard_4, null));
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new WizardPagerAdapter());
    }

    public void btnStartUse_onClick(View view) {
        Intent intent = new Intent(Activity_Wizard.this, Activity_DR01.class);
        startActivity(intent);
        // finish removes the wizard, so Back on the login screen does not return to it.
        finish();
    }

    private class WizardPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check is enough, because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view is reused on every visit, so it must have been removed in destroyItem
            // first, since a view can have only one parent.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }
    }
}
