package com.renmevia.shangcheng;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.renmevia.shangcheng.user.User;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start of each test: the backend replacement running, the app's singletons cleared. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @BeforeClass
    public static void server() throws Exception {
        ShopStub.ensureRunning();
    }

    @Before
    public void resetApp() throws Exception {
        ShopStub.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    /** The phone's part: READ_PHONE_STATE granted and an IMEI. */
    protected void givePhone(String imei) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
    }

    /** A user who closed the red packet modal before. */
    protected void closeRedPacket() {
        User user = User.getInstance(app);
        user.setRp_close("yes");
        user.saveData();
    }
}
