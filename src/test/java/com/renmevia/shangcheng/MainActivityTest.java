/*
 * Starts MainActivity under Robolectric and checks three things: which device ID it settles on,
 * what it reports to the stub shop server, and how the bottom navigation and back button move
 * through the four tabs. Device checks read the User singleton and MyApplication's deviceIDValue
 * and deviceIDType. Server checks read the server's appended log through ShopStub, so IDs that
 * must appear exactly once are made unique per run. Tests that let the config load wait for the
 * pager's adapter before they end.
 */
package com.renmevia.shangcheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.view.View;

import com.renmevia.shangcheng.user.User;
import com.renmevia.shangcheng.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start identifies the device; the bottom navigation and back walk the tabs. */
public class MainActivityTest extends AppTestBase {
    @Test
    public void grantedPhoneStateKeepsTheImei() throws Exception {
        // The test expects this value, given before the activity starts, to become the device ID
        // with type imei.
        givePhone("867530900000001");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // waits for the config, so that its answer does not reach the next test
        ShopStub.await(() -> activity.fragmentPager.getAdapter() != null);

        assertEquals("867530900000001", User.getInstance(app).getDeviceID());
        assertEquals("867530900000001", MyApplication.getInstance().deviceIDValue);
        assertEquals("imei", MyApplication.getInstance().deviceIDType);
    }

    @Test
    public void deniedPhoneStateKeepsTheAndroidId() {
        // No phone value is given here, so this Android ID is the value the activity is expected
        // to fall back to.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] asked = {Manifest.permission.READ_PHONE_STATE};
        // The start must ask for READ_PHONE_STATE, and the denial below answers that request.
        assertEquals(asked[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Delivers the refusal straight to the activity, as the system would after the user
        // chooses.
        activity.onRequestPermissionsResult(1000, asked, new int[] {PackageManager.PERMISSION_DENIED});

        assertEquals("a1b2c3d4e5f60708", User.getInstance(app).getDeviceID());
        assertEquals("androidid", MyApplication.getInstance().deviceIDType);
    }

    @Test
    public void afterThreeDenialsTheAndroidIdServesWithoutAsking() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60709");
        // With the rationale flag set and a permPref value of 3, the activity must start without
        // asking for any permission, as the null check below shows, and still take the Android ID.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        Utils.setAppRuntimeData(app, "permPref", "3");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals("a1b2c3d4e5f60709", User.getInstance(app).getDeviceID());
        // Waits for the config as in the first test, so that its answer stays out of the next one.
        ShopStub.await(() -> activity.fragmentPager.getAdapter() != null);
    }

    @Test
    public void theFirstStartRegistersOnceAndTheDayAfterActivationIsReported() throws Exception {
        // The server log is appended across runs, so a per-run ID keeps older lines from matching.
        // The remainder adds at most eight digits after the prefix.
        String imei = "8675309" + (System.nanoTime() % 100000000);
        givePhone(imei);
        // The first start must register the device and also report the activation.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShopStub.logged("record registerDevice.php", "deviceid=" + imei, "idtype=imei"));
        assertTrue(ShopStub.logged("record services.php", "action_type=activation_app", "idvalue=" + imei));

        // 激活时间改为昨天
        Utils.setAppRuntimeData(app, "activationTs", String.valueOf(System.currentTimeMillis() / 1000 - 86400));
        // A second start with the same ID must report start_app with is_next_day=1. Neither
        // registration nor activation may be logged again, so each count stays at 1.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShopStub.logged("record services.php", "action_type=start_app", "idvalue=" + imei, "is_next_day=1"));
        assertEquals(1, ShopStub.countLogged("record registerDevice.php", "deviceid=" + imei));
        assertEquals(1, ShopStub.countLogged("record services.php", "action_type=activation_app", "idvalue=" + imei));
    }

    @Test
    public void bottomNavigationSwitchesTabsAndBackWalksThem() throws Exception {
        closeRedPacket();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShopStub.await(() -> activity.findViewById(R.id.loading_pane).getVisibility() == View.GONE
                && activity.fragmentPager.getAdapter() != null);
        BottomNavigationView bnv = activity.findViewById(R.id.bnview);
        assertEquals(4, activity.fragmentPager.getAdapter().getCount());

        // Selecting the member item moves the pager to index 3. Each back then steps one tab left
        // and the navigation selection follows, so going from 3 to 2 selects booking. Two more
        // backs reach 0, and back on tab 0 finishes the activity.
        bnv.setSelectedItemId(R.id.menuid_member);
        assertEquals(3, activity.fragmentPager.getCurrentItem());
        activity.onBackPressed();
        assertEquals(2, activity.fragmentPager.getCurrentItem());
        assertEquals(R.id.menuid_booking, bnv.getSelectedItemId());
        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals(0, activity.fragmentPager.getCurrentItem());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
