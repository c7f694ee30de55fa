/*
 * Checks RequestUtil with the StandInServer rule: the signed header map, a POST whose parsed
 * answer matches the server's points, and a refused connection. post() turns the callback API into
 * a value. It stores the Optional and whether the callback ran on the main looper, and waitFor
 * polls until the result arrives.
 */
package com.obraren.callshow.util;

import static com.obraren.callshow.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.annimon.stream.Optional;
import com.obraren.callshow.StandInServer;
import com.obraren.callshow.base.util.ChannelUtil;
import com.obraren.callshow.base.util.DeviceUtils;
import com.obraren.callshow.bean.AddCoinData;
import com.obraren.callshow.bean.SignInRequsetHeader;
import com.obraren.callshow.bean.UserData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RequestUtilTest {

    @Rule
    public final StandInServer mServer = new StandInServer();

    @Test
    public void signedHeaderSignsTheEncodedSourceWithItsOwnTimestamp() throws Exception {
        // The expected signature is rebuilt here. The query of prdId, deviceId, the map's own
        // timestamp and the key is URL-encoded as UTF-8, hashed with MD5 and written as two-digit
        // lowercase hex, so a byte 0x0a gives "0a".
        Map<String, String> map = new SignInRequsetHeader().pheadMap();

        String deviceId = DeviceUtils.getAndroidId(RuntimeEnvironment.getApplication());
        String source = URLEncoder.encode("prdId=15206&deviceId=" + deviceId + "&timestamp="
                + map.get("timestamp") + "&key=YOUR_SIGN_KEY", "UTF-8");
        StringBuilder expected = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"))) {
            expected.append(String.format("%02x", b));
        }
        assertEquals(expected.toString(), map.get("signature"));
        assertEquals("15206", map.get("prdId"));
        assertEquals(deviceId, map.get("deviceId"));
        assertEquals(ChannelUtil.getChannelId(), map.get("currentChannel"));
    }

    @Test
    public void postSendsParamsAndParsesTheAnswerOnTheMainThread() {
        AtomicReference<Boolean> onMain = new AtomicReference<>();
        // type and nextType are sent as params, and the answer is parsed into AddCoinData.
        Optional<AddCoinData> result = post("/callshow-account/api/video/point/v2/add", AddCoinData.class, map -> {
            map.put("type", 3);
            map.put("nextType", 2);
        }, onMain);

        assertTrue(onMain.get());
        assertFalse(result.get().isFailure());
        AddCoinData.AddCoinInfo info = result.get().getData();
        assertEquals(100, info.getPoint());
        assertEquals(60, info.getNextPoint());
        assertEquals(3, info.getCoinDetailType());
        assertTrue(info.getCoinDetailId() > 0);
        // The server's total is 1300 after the 100 points reported in the answer are added.
        assertEquals(1300, mServer.state.point);
    }

    @Test
    public void refusedConnectionGivesEmptyOptional() throws Exception {
        int port;
        // The port is bound and then freed, so the request is refused. The failure still comes
        // back on the main looper, as an empty Optional rather than an exception.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("callshow.host", "http://127.0.0.1:" + port);

        AtomicReference<Boolean> onMain = new AtomicReference<>();
        Optional<UserData> result = post("/callshow-account/api/user/userInfo", UserData.class, null, onMain);

        assertTrue(onMain.get());
        assertTrue(result.isEmpty());
    }

    private static <T> Optional<T> post(String path, Class<T> clazz,
                                        com.annimon.stream.function.Consumer<Map<String, Object>> params,
                                        AtomicReference<Boolean> onMain) {
        AtomicReference<Optional<T>> result = new AtomicReference<>();
        // The callback records its thread and its result. AtomicReference carries both out of the
        // lambda and across threads.
        RequestUtil.post(path, clazz, params, optional -> {
            onMain.set(Looper.myLooper() == Looper.getMainLooper());
            result.set(optional);
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }
}
