/*
 * Tests that Up2SkySDK's ad path reports cache, reward, skip and load failure through an
 * AdsCallBack. Each test starts MainActivity, may run the SDK's init through a login request, then
 * initialises ads for one or two platforms and plays. The callback only appends a short string per
 * event to a list, and the tests count or compare those strings while await pumps the main looper.
 */
package com.calvonia.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.calvonia.config.ErrcodeConfig;
import com.calvonia.testsupport.SdkTestBase;
import com.calvonia.up2sky.MainActivity;
import com.calvonia.up2sky.Up2SkySDK;
import com.calvonia.utils.Up2SkyCallBack;
import com.calvonia.utils.Up2SkyUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Rewarded ads through Up2SkySDK.InitAds / PlayAds on the ad SDK stand-ins. */
public class AdsTest extends SdkTestBase {
    /**
     * Events in order of arrival; a failure keeps its code and msg, as in "failed 3001 ...".
     */
    private final List<String> events = new ArrayList<>();
    private MainActivity main;

    private final AdsCallBack callBack = new AdsCallBack() {
        @Override
        public void onAdsCached() {
            events.add("cached");
        }

        @Override
        public void onAdsReward() {
            events.add("reward");
        }

        @Override
        public void onAdsSkipped() {
            events.add("skipped");
        }

        @Override
        public void onAdsFailed(String code, String msg) {
            events.add("failed " + code + " " + msg);
        }
    };

    private void initAds(int plat, AdsPlatData data) {
        HashMap<Integer, AdsPlatData> map = new HashMap<>();
        map.put(plat, data);
        Up2SkySDK.InitAds(main, map, callBack);
    }

    /** The SDK's init answer (P01, sent by showUp2SkySDKLogin) is what lets PlayAds play. */
    private void initSdk() {
        // The login result is ignored: only the mIsInit flag that the init answer sets matters
        // here.
        Up2SkySDK.showUp2SkySDKLogin(main, false, new Up2SkyCallBack() {
            public void onSuccess(Up2SkyUser user, int code) {
            }

            public void onError(int code) {
            }

            public void onCancel() {
            }
        });
        await(() -> Up2SkySDK.mIsInit);
    }

    /**
     * Counts exact matches, so failure strings never count as "cached" or "reward".
     */
    private long count(String event) {
        return events.stream().filter(event::equals).count();
    }

    @Test
    public void initCachePlayReward() {
        main = start(MainActivity.class);
        initSdk();
        HashMap<Integer, AdsPlatData> map = new HashMap<>();
        map.put(AdsManager.ADS_PLAT_TT, new AdsPlatData("5001", "", "tt-code"));
        map.put(AdsManager.ADS_PLAT_TOPON, new AdsPlatData("a62", "key62", "b62"));
        Up2SkySDK.InitAds(main, map, callBack);
        // Two platforms in the map give two cached events, one per platform.
        await(() -> count("cached") == 2);

        Up2SkySDK.PlayAds("shop", false);
        await(() -> count("reward") == 1);
        // Extra idle and then a re-check: a second reward posted late would make the count 2 and
        // fail the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("reward"));
    }

    @Test
    public void skippedVideoReachesOnAdsSkipped() {
        main = start(MainActivity.class);
        initSdk();
        initAds(AdsManager.ADS_PLAT_TT, new AdsPlatData("5001", "", "tt-code"));
        Up2SkySDK.PlayAds("shop", true); // a second load before the ad SDK's init answer waits for it
        await(() -> count("cached") == 1);

        // Set before the play so that its outcome is skipped, with no reward.
        TTRewardVideoAd.viewerSkips = true;
        Up2SkySDK.PlayAds("shop", false);
        await(() -> count("skipped") == 1);
        assertEquals(0, count("reward"));
    }

    @Test
    public void playGatedByInitAndByPlayingAd() {
        main = start(MainActivity.class);
        // Ads are initialised without initSdk, so mIsInit is still false from the base setup.
        initAds(AdsManager.ADS_PLAT_TOPON, new AdsPlatData("a62", "key62", "b62"));
        await(() -> count("cached") == 1);

        // before the SDK's init answer nothing plays
        Up2SkySDK.PlayAds("shop", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count("reward"));
        // No toast either: a play before init is dropped silently, unlike the refusal below.
        assertNull(ShadowToast.getLatestToast());

        // a second play while the first is playing is refused with the toast
        initSdk();
        // Two plays back to back with no looper run between them, so the second sees the first
        // still playing.
        Up2SkySDK.PlayAds("shop", false);
        Up2SkySDK.PlayAds("shop", false);
        assertEquals(ErrcodeConfig.ERR_DESC_CANT_PLAY_AD, ShadowToast.getTextOfLatestToast());
        // Only one reward follows, since the refused second play produced none.
        await(() -> count("reward") == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("reward"));
    }

    @Test
    public void loadFailureReachesOnAdsFailed() {
        main = start(MainActivity.class);
        // An empty third field makes loading fail at once, with its code and description in msg.
        initAds(AdsManager.ADS_PLAT_TOPON, new AdsPlatData("a62", "key62", ""));
        await(() -> !events.isEmpty());
        assertEquals(List.of("failed 3001 TopOn:code[3001],desc[placement id is empty]"), events);
        // A second platform with its own empty third field; its failure arrives as the second
        // event, with a different code and message form.
        initAds(AdsManager.ADS_PLAT_TT, new AdsPlatData("5001", "", ""));
        await(() -> events.size() == 2);
        assertEquals("failed 40004 code id is empty", events.get(1));
    }
}
