package com.zalvoza.com.doctor;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.TabActivity;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The tab hosts' part of the host program (DESIGN.md, "Tab hosts under Robolectric"): the real TabHost,
 * TabWidget, TabSpec and TabActivity code runs, and embedded activities see their real parent.
 * Listed in robolectric.properties; {@link #hostTabs()} runs before any activity starts.
 */
public class TabHostShadows {

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabWidget.class)
    public static class RealTabWidget extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(Activity.class)
    public static class ParentActivity extends ShadowActivity {
        @RealObject
        private Activity realActivity;

        @Implementation
        protected Activity getParent() {
            return ReflectionHelpers.getField(realActivity, "mParent");
        }
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ParentActivity {
    }

    @Implements(value = android.app.ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class SandboxPackageManager extends ShadowApplicationPackageManager {
        @Implementation
        protected String getSdkSandboxPackageName() {
            return "com.android.sdksandbox";
        }
    }

    /** LocalActivityManager starts embedded activities through the system context. */
    public static void hostTabs() {
        ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext",
                RuntimeEnvironment.getApplication().getBaseContext());
    }
}
