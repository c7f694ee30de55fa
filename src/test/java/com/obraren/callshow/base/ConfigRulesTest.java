/*
 * Plain JUnit checks, with no Android runtime, of static rules in ConfigManager and
 * IconBannerManager. They cover turn durations by turn index and type, the red tip being hidden
 * while the store check is on, and how banner configs are filtered and indexed.
 */
package com.obraren.callshow.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.obraren.callshow.base.manager.ConfigManager;
import com.obraren.callshow.bean.BannerData;
import com.obraren.callshow.manager.IconBannerManager;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigRulesTest {

    @Test
    public void turnDurationByTurnAndType() {
        // Turns 0 to 2 last 8000, 10000 and 12000 ms; any index outside that range gives 0.
        assertEquals(8000, ConfigManager.getTurnDuration(0));
        assertEquals(10000, ConfigManager.getTurnDuration(1));
        assertEquals(12000, ConfigManager.getTurnDuration(2));
        assertEquals(0, ConfigManager.getTurnDuration(3));
        assertEquals(0, ConfigManager.getTurnDuration(-1));
        assertEquals(8000, ConfigManager.getTurnDuration(0, ConfigManager.TurnType.RING));
        // RING raises turns 1 and 2 to 15000 ms but keeps turn 0 at 8000. NORMAL matches the call
        // without a type.
        assertEquals(15000, ConfigManager.getTurnDuration(1, ConfigManager.TurnType.RING));
        assertEquals(15000, ConfigManager.getTurnDuration(2, ConfigManager.TurnType.RING));
        assertEquals(12000, ConfigManager.getTurnDuration(2, ConfigManager.TurnType.NORMAL));
        assertEquals(0, ConfigManager.getTurnDuration(3, ConfigManager.TurnType.RING));
    }

    @Test
    public void newRedTipsHiddenInStoreCheck() {
        ConfigManager.setIsShowNewRedTips(true);
        ConfigManager.setIsStoreCheckHide(false);
        assertTrue(ConfigManager.isIsShowNewRedTips());
        ConfigManager.setIsStoreCheckHide(true);
        assertFalse(ConfigManager.isIsShowNewRedTips());
        // The flag is static, so it is set back to false for other tests.
        ConfigManager.setIsStoreCheckHide(false);
    }

    @Test
    public void bannerConfigsSkipNullsAndIndexPastEnd() {
        BannerData data = new Gson().fromJson("{\"code\":0,\"data\":{\"7\":[{\"title\":\"a\"},{\"title\":\"b\"}],\"3\":null}}",
                BannerData.class);
        // Copied into a mutable map because a null key is added alongside the null list under "3".
        Map<String, List<BannerData.BannerInfo>> config = new HashMap<>(data.getData());
        config.put(null, data.getData().get("7"));
        IconBannerManager manager = IconBannerManager.getInstance();
        Map<String, List<BannerData.BannerInfo>> live = manager.getBannerConfigs();

        manager.setBannerConfigs(config);
        // setBannerConfigs fills the same map it hands out, and it drops the null key and the null
        // list, leaving only "7".
        assertSame(live, manager.getBannerConfigs());
        assertEquals(1, live.size());
        assertEquals("b", manager.getSingleBannerByType("7", 1).getTitle());
        // An index past the end of the list gives null rather than throwing.
        assertNull(manager.getSingleBannerByType("7", 2));
        assertNull(manager.getFirstBannerByType("3"));

        // A null config leaves the previous entries in place.
        manager.setBannerConfigs(null);
        assertEquals("a", manager.getFirstBannerByType("7").getTitle());
    }
}
