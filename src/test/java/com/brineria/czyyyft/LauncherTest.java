/*
 * Checks that the launcher entry of this package resolves to the login activity, and that the
 * activity shows its layout once it is created, judged by the book view being present.
 */
package com.brineria.czyyyft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensLoginWithItsLayout() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.brineria.czyyyft");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // With flags 0, resolveActivity returns the activity that the manifest registers for the
        // main launcher intent in this package.
        ResolveInfo info = pm.resolveActivity(launch, 0);
        assertEquals(LoginActivity.class.getName(), info.activityInfo.name);

        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        assertNotNull(controller.get().findViewById(R.id.book_ll));
    }
}
