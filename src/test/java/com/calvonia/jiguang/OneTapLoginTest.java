/*
 * Tests one-tap login by line number: the shadow TelephonyManager gets a number and
 * READ_PHONE_STATE before MainActivity starts, so the SDK's init can see them. One test logs in an
 * account the server holds under that number, then repeats the attempt against a closed root to
 * get an error. The other dismisses the one-tap screen and checks that the flow moves to
 * P04CheckByPhone. Results land in user or error through the shared callback.
 */
package com.calvonia.jiguang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.calvonia.testsupport.SdkTestBase;
import com.calvonia.up2sky.MainActivity;
import com.calvonia.up2sky.P04CheckByPhone;
import com.calvonia.up2sky.Up2SkySDK;
import com.calvonia.utils.Up2SkyCallBack;
import com.calvonia.utils.Up2SkyUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.jiguang.verifysdk.api.JVerificationInterface;

/** One-tap login by the device's line number, through JVerificationWrap and p16. */
public class OneTapLoginTest extends SdkTestBase {
    /**
     * Both stay null until a callback fires; await polls them.
     */
    private Up2SkyUser user;
    private Integer error;

    private final Up2SkyCallBack callBack = new Up2SkyCallBack() {
        @Override
        public void onSuccess(Up2SkyUser u, int code) {
            user = u;
        }

        @Override
        public void onError(int code) {
            error = code;
        }

        @Override
        public void onCancel() {
        }
    };

    /** A device that may read its own number, then the game's init (InitUp2SkySDK in onCreate). */
    private MainActivity startWithLine(String number) {
        Application app = RuntimeEnvironment.getApplication();
        // Set before start, because start runs onCreate and with it the SDK's init.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
        return start(MainActivity.class);
    }

    @Test
    public void showLoginWithoutAccountLogsInByLineNumber() throws Exception {
        // The account is registered under the same number the device reports, which is how the
        // one-tap login finds it.
        String uid = server.addAccount("onetap1", "pwd123", "13900001111");
        MainActivity main = startWithLine("13900001111");

        Up2SkySDK.showUp2SkySDKLogin(main, false, callBack);
        await(() -> user != null || error != null);

        assertNull(error);
        assertEquals(uid, user.getUid());
        assertFalse(user.getToken().isEmpty());

        // the server can't be reached: the login hears 404
        Up2SkySDK.setContextRoot(closedRoot() + "/gamesdk");
        // user is still set from the first login, so this waits on error alone.
        Up2SkySDK.tryJiguangLogin();
        await(() -> error != null);
        assertEquals(404, (int) error);
    }

    @Test
    public void cancelledOneTapFallsBackToPhoneScreen() {
        startWithLine("13900002222");

        Up2SkySDK.tryJiguangLogin();
        JVerificationInterface.dismissLoginAuthActivity();

        // The dismissal must start P04CheckByPhone, and nothing else may be started after it.
        follow(P04CheckByPhone.class);
        assertNull(peekStarted());
    }
}
