package com.brirebex.mobile;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test helper, named in robolectric.properties: lets the real TabHost, TabActivity and
 * ActivityGroup run under Robolectric, whose own shadows of them keep the tabs in a list and never
 * start the tab activities. The real LocalActivityManager then starts them through ActivityThread,
 * which asks about SDK sandbox activities with a system context that Robolectric does not set.
 */
public class RealTabs {
	/**
	 * No method is shadowed here, so the real TabHost code runs; declaring the class takes the
	 * place of Robolectric's own TabHost shadow.
	 */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	/**
	 * Empty for the same reason: the real TabSpec runs instead of Robolectric's shadow of it.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	/** A ShadowTabActivity still, for shadowOf, but with the real tab host. */
	@Implements(TabActivity.class)
	public static class Tabs extends ShadowTabActivity {
		@RealObject
		private TabActivity real;

		@Implementation
		protected TabHost getTabHost() {
			// @Direct runs the real TabActivity method. Calling real.getTabHost() would come back
			// into this shadow and recurse.
			return reflector(Real.class, real).getTabHost();
		}

		@Implementation
		protected TabWidget getTabWidget() {
			return reflector(Real.class, real).getTabWidget();
		}
	}

	@ForType(TabActivity.class)
	interface Real {
		@Direct
		TabHost getTabHost();

		@Direct
		TabWidget getTabWidget();
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	/**
	 * The authority class is not in the Android SDK jar, so it is shadowed by name.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class Sandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Answering false means no intent counts as a sandbox activity, so the system context
			// is never asked.
			return false;
		}
	}
}
