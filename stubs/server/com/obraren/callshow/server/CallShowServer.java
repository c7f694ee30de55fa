// Stand-in for the app's backend (the /callshow-account API), which can't be had. A plain JDK HTTP
// server with the state of one user and the small data file callshow-data.json next to this class;
// it also serves the media files its data names (/media/*.png|mp4|mp3|aac|html), made on the fly,
// and the withdrawal rules page (/callshow-front/agreements/exchange-rule.html).
// Tests and the runner only: never part of the app.
package com.obraren.callshow.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class CallShowServer {

    private static final String PREFIX = "/callshow-account/";

    /**
     * The user's state; tests may set the fields before the app asks.
     */
    public static class State {
        public int point;
        public int todayPoint;
        public int step;
        public boolean storeCheckHide;
        public boolean userReturn;
        public boolean newAwardTaken;
        public boolean backAwardTaken;
        /** the first set-show reward (type 3) is paid */
        public boolean setShowCoinPaid;
        /** sign-in: days signed in this 7-day round, states of those days (0 none, 1 signed + video, 2 signed) */
        public int signDays;
        public int[] signStates = new int[7];
        public LocalDate lastSignDate;
        public long lastSignMillis;
        public int signsToday;
        public int signWaitSeconds;
        public final Set<Integer> doneTasks = new HashSet<>();
        public final Set<Integer> claimedCoinMenu = new HashSet<>();
        final Map<Long, int[]> coinDetails = new HashMap<>(); // id -> {point, doubled}
        final Map<String, int[]> themeCounts = new HashMap<>(); // id -> {likeCount, useCount, isLike}
        LocalDate day = LocalDate.now();
        long nextDetailId = 1;
    }

    public final State state = new State();
    private final HttpServer mServer;
    private final String mBaseUrl;
    private final JsonObject mData;
    private final JsonObject mConfig;
    private final Gson mGson = new Gson();

    private CallShowServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        try (InputStream in = CallShowServer.class.getResourceAsStream("callshow-data.json")) {
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            mData = new JsonParser().parse(text.replace("{base}", mBaseUrl)).getAsJsonObject();
        }
        mConfig = mData.getAsJsonObject("config");
        state.point = mData.getAsJsonObject("user").get("point").getAsInt();
        state.storeCheckHide = mConfig.get("storeCheckHide").getAsBoolean();
        state.userReturn = mConfig.get("userReturn").getAsBoolean();
        state.signWaitSeconds = mConfig.get("signWaitSeconds").getAsInt();
        for (JsonElement e : mData.getAsJsonArray("themes")) {
            JsonObject t = e.getAsJsonObject();
            state.themeCounts.put(t.get("id").getAsString(),
                    new int[]{t.get("likeCount").getAsInt(), t.get("useCount").getAsInt(), 0});
        }
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /**
     * Starts on 127.0.0.1:port (0 = a free port).
     */
    public static CallShowServer start(int port) {
        try {
            return new CallShowServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) {
        CallShowServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("call show server at " + server.getBaseUrl()
                + " (run the app with -Dcallshow.host=" + server.getBaseUrl() + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/callshow-front/agreements/exchange-rule.html")) {
                send(ex, 200, contentType(path), rulesPage());
                return;
            }
            if (path.startsWith("/media/")) {
                byte[] media = media(path.substring(7));
                send(ex, media == null ? 404 : 200, contentType(path), media == null ? new byte[0] : media);
                return;
            }
            if (!path.startsWith(PREFIX) || !"POST".equals(ex.getRequestMethod())) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            // An empty body or one that is not a JSON object becomes an empty request, so str then
            // gives "" and num gives 0 for every field.
            JsonElement parsed = body.length == 0 ? null : new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            JsonObject req = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            // the coin menu calls wrap their fields in "data"
            if (req.has("data") && req.get("data").isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : req.getAsJsonObject("data").entrySet()) {
                    req.add(e.getKey(), e.getValue());
                }
            }
            Object answer;
            // rollDay runs first, under the same lock as the call, so each answer already sees the
            // current day's reset counters.
            synchronized (state) {
                rollDay();
                answer = api(path.substring(PREFIX.length()), req);
            }
            if (answer == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "application/json; charset=utf-8", mGson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object api(String path, JsonObject req) {
        switch (path) {
            case "api/user/userInfo": {
                JsonObject user = mData.getAsJsonObject("user");
                return ok(map("nickName", user.get("nickName").getAsString(), "headImg", mBaseUrl + "/media/avatar.png",
                        "point", state.point, "todayPoint", state.todayPoint));
            }
            case "api/video/point/v2/add": {
                JsonObject points = mData.getAsJsonObject("addCoinPoints");
                String type = str(req, "type");
                if (!points.has(type)) {
                    return fail("未知的奖励类型");
                }
                int point = points.get(type).getAsInt();
                long id = pay(point);
                // Only reward type "3" sets this flag, and from then on api/sys/conf reports
                // firstSetCoin as false.
                state.setShowCoinPaid |= "3".equals(type);
                String next = str(req, "nextType");
                return ok(map("point", point, "nextPoint", points.has(next) ? points.get(next).getAsInt() : 0,
                        "coinDetailId", id, "coinDetailType", Integer.parseInt(type), "doubleBusinessType", Integer.parseInt(type)));
            }
            case "api/video/point/double":
            case "api/taskCenter/double": {
                int[] detail = state.coinDetails.get(num(req, "coinDetailId"));
                if (detail == null || detail[1] == 1) {
                    return fail("不能翻倍");
                }
                detail[1] = 1;
                pay(detail[0]);
                return ok(null);
            }
            case "openapi/business/new_award": {
                int coin = 0;
                if (!state.newAwardTaken) {
                    state.newAwardTaken = true;
                    coin = mConfig.get("newAwardCoin").getAsInt();
                    pay(coin);
                }
                return ok(signInfo(coin, 2));
            }
            case "openapi/business/back_award": {
                if (!state.userReturn || state.backAwardTaken) {
                    return fail("不能领取");
                }
                state.backAwardTaken = true;
                int coin = mConfig.get("userReturnCoin").getAsInt();
                pay(coin);
                return ok(map("point", coin));
            }
            case "api/checkin/info":
                return ok(signState());
            case "api/checkin":
                return sign(1);
            case "api/checkin/video": {
                if (num(req, "position") == 2) {
                    return sign(2);
                }
                // This index is -1 when nothing is signed yet this round, but isSignToday is then
                // false, so the array is never read at -1.
                int today = state.signDays - 1;
                if (!isSignToday() || state.signStates[today] == 1) {
                    return fail("已经领取过");
                }
                state.signStates[today] = 1;
                int coin = signCoin(today);
                pay(coin);
                return ok(signInfo(coin, 1));
            }
            case "api/taskCenter/index": {
                JsonObject tasks = mData.getAsJsonObject("tasks").deepCopy();
                for (Map.Entry<String, JsonElement> group : tasks.entrySet()) {
                    for (JsonElement t : group.getValue().getAsJsonArray()) {
                        JsonObject task = t.getAsJsonObject();
                        task.addProperty("state", state.doneTasks.contains(task.get("type").getAsInt()) ? 1 : 0);
                    }
                }
                return ok(tasks);
            }
            case "api/taskCenter/complete": {
                int type = (int) num(req, "type");
                JsonObject task = findTask(type);
                if (task == null) {
                    return fail("任务不存在");
                }
                int point = 0;
                long id = 0;
                if (state.doneTasks.add(type)) {
                    point = task.get("coin").getAsInt();
                    id = pay(point);
                }
                task.addProperty("state", 1);
                return ok(map("point", point, "coinDetailId", id, "taskDTO", task));
            }
            case "api/step/update_step":
                state.step = (int) num(req, "step");
                return ok(null);
            case "api/step/index": {
                JsonArray menu = new JsonArray();
                for (JsonElement e : mData.getAsJsonArray("coinMenu")) {
                    // The menu holds the first three unclaimed entries in data order, so each
                    // claim moves the next entry in.
                    if (!state.claimedCoinMenu.contains(e.getAsJsonObject().get("id").getAsInt()) && menu.size() < 3) {
                        menu.add(e);
                    }
                }
                return ok(map("userStep", state.step, "userCoin", state.point, "userCoinTaskDtos", menu));
            }
            case "api/step/click_coin": {
                for (JsonElement e : mData.getAsJsonArray("coinMenu")) {
                    JsonObject entry = e.getAsJsonObject();
                    int id = entry.get("id").getAsInt();
                    // Only entries of type 1 can be claimed, and each of those only once a day,
                    // because rollDay clears claimedCoinMenu.
                    if (id == num(req, "coinId") && entry.get("type").getAsInt() == 1 && state.claimedCoinMenu.add(id)) {
                        pay(entry.get("rewardCoin").getAsInt());
                        return ok(null);
                    }
                }
                return fail("不能领取");
            }
            case "api/app/material/materialclassifylist":
                return ok(map("list", mData.getAsJsonArray("classifications")));
            case "api/app/material/materialclassifyInfo": {
                JsonArray all = themeList(str(req, "classifyId"));
                return ok(map("list", page(all, (int) num(req, "page"), (int) num(req, "size"))));
            }
            case "api/app/material/detail": {
                JsonObject theme = findTheme(str(req, "id"));
                return theme == null ? fail("素材不存在") : ok(theme);
            }
            case "api/app/material/addlikeorusecount": {
                int[] counts = state.themeCounts.get(str(req, "templateId"));
                if (counts == null) {
                    return fail("素材不存在");
                }
                if (num(req, "actionType") == 1) {
                    // a like toggles
                    counts[2] = 1 - counts[2];
                    // For example, likeCount 10 and isLike 0 become 11 and 1 on a like, and a
                    // second like turns them back to 10 and 0.
                    counts[0] += counts[2] == 1 ? 1 : -1;
                } else {
                    counts[1]++;
                }
                return ok(map("likeCount", counts[0], "useCount", counts[1]));
            }
            case "api/ring/ring_list":
                return ok(map("list", page(rings(str(req, "classifyId")), (int) num(req, "page"), (int) num(req, "size"))));
            case "api/sys/conf":
                return ok(map("storeCheckHide", state.storeCheckHide, "newUser", !state.newAwardTaken,
                        "userReturn", state.userReturn && !state.backAwardTaken, "userReturnCoin", mConfig.get("userReturnCoin").getAsInt(),
                        "firstSetCoin", !state.setShowCoinPaid));
            case "api/banner/list":
                return ok(mData.getAsJsonObject("banners"));
            case "api/banner/fprbFloatWindow":
                return ok(mData.getAsJsonObject("floatWindows"));
            case "api/app/tab/list":
                return ok(mData.getAsJsonArray("tabs"));
            default:
                return null;
        }
    }

    // ---- sign-in ----

    private boolean isSignToday() {
        return state.day.equals(state.lastSignDate);
    }

    private int signCoin(int index) {
        return mData.getAsJsonArray("signCoins").get(index).getAsInt();
    }

    private int leftTimes() {
        return Math.max(0, mConfig.get("signTimesPerDay").getAsInt() - state.signsToday);
    }

    private long nextSignSeconds() {
        if (!isSignToday() || leftTimes() == 0) {
            return 0;
        }
        long passed = (System.currentTimeMillis() - state.lastSignMillis) / 1000;
        // The wait counts from the last sign, so with signWaitSeconds 60 and 25 seconds passed the
        // answer is 35.
        return Math.max(0, state.signWaitSeconds - passed);
    }

    private Map<String, Object> signState() {
        JsonArray list = new JsonArray();
        for (int i = 0; i < 7; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("day", i + 1);
            item.addProperty("coin", signCoin(i));
            item.addProperty("state", state.signStates[i]);
            list.add(item);
        }
        return map("signDays", state.signDays, "signToday", isSignToday(), "leftTimes", leftTimes(),
                "nextSignSeconds", nextSignSeconds(), "signList", list,
                "show3thDayRed", mConfig.get("show3thDayRed").getAsBoolean(), "show7thDayRed", mConfig.get("show7thDayRed").getAsBoolean());
    }

    /**
     * The first sign of a day signs that day of the round; later ones (after the wait) pay the small
     * extra. Position 2 is the sign through a video: double coin, the day's video marked watched.
     */
    private Object sign(int position) {
        if (leftTimes() == 0) {
            return fail("今日签到次数已用完");
        }
        if (nextSignSeconds() > 0) {
            return fail("还未到签到时间");
        }
        int coin;
        int type = 1;
        if (!isSignToday()) {
            int index = state.signDays++;
            state.signStates[index] = 2;
            coin = signCoin(index);
            if ((index == 2 && mConfig.get("show3thDayRed").getAsBoolean()) || (index == 6 && mConfig.get("show7thDayRed").getAsBoolean())) {
                type = 2;
            }
        } else {
            coin = mConfig.get("extraSignCoin").getAsInt();
        }
        if (position == 2) {
            // The doubling applies to whichever coin the branch above chose, the round day's coin
            // or extraSignCoin.
            coin *= 2;
            state.signStates[state.signDays - 1] = 1;
            type = 2;
        }
        state.signsToday++;
        state.lastSignDate = state.day;
        state.lastSignMillis = System.currentTimeMillis();
        pay(coin);
        return ok(signInfo(coin, type));
    }

    private Map<String, Object> signInfo(int coin, int type) {
        int need = Math.max(0, mConfig.get("withdrawCoin").getAsInt() - state.point);
        return map("coin", coin, "currentPoint", state.point, "type", type,
                "needMore", String.format(Locale.US, "%.2f", need / 10000d));
    }

    /**
     * A new day clears today's coins, signs, daily tasks and the coin menu; a missed day or a
     * finished round starts a new round.
     */
    private void rollDay() {
        LocalDate today = LocalDate.now();
        if (today.equals(state.day)) {
            return;
        }
        state.day = today;
        state.todayPoint = 0;
        state.signsToday = 0;
        state.claimedCoinMenu.clear();
        for (JsonElement t : mData.getAsJsonObject("tasks").getAsJsonArray("dailyTasks")) {
            state.doneTasks.remove(t.getAsJsonObject().get("type").getAsInt());
        }
        // A sign yesterday keeps the round, but one two or more days back restarts it; while
        // lastSignDate is null the round is never reset.
        if (state.lastSignDate != null && (state.signDays == 7 || state.lastSignDate.isBefore(today.minusDays(1)))) {
            state.signDays = 0;
            state.signStates = new int[7];
        }
    }

    /**
     * Adds coins and records a coin detail that may be doubled once; returns its id.
     */
    private long pay(int point) {
        state.point += point;
        state.todayPoint += point;
        long id = state.nextDetailId++;
        state.coinDetails.put(id, new int[]{point, 0});
        return id;
    }

    // ---- themes and rings ----

    private JsonObject findTask(int type) {
        for (Map.Entry<String, JsonElement> group : mData.getAsJsonObject("tasks").entrySet()) {
            for (JsonElement t : group.getValue().getAsJsonArray()) {
                if (t.getAsJsonObject().get("type").getAsInt() == type) {
                    return t.getAsJsonObject().deepCopy();
                }
            }
        }
        return null;
    }

    private JsonObject theme(JsonObject t) {
        String id = t.get("id").getAsString();
        int[] counts = state.themeCounts.get(id);
        JsonObject theme = new JsonObject();
        theme.addProperty("id", id);
        theme.addProperty("title", t.get("title").getAsString());
        for (JsonElement c : mData.getAsJsonArray("classifications")) {
            if (c.getAsJsonObject().get("id").equals(t.get("classifyId"))) {
                theme.addProperty("templateTypeName", c.getAsJsonObject().get("name").getAsString());
            }
        }
        theme.addProperty("coverUrl", mBaseUrl + "/media/cover_" + id + ".png");
        if (t.get("video").getAsBoolean()) {
            theme.addProperty("videoUrl", mBaseUrl + "/media/theme_" + id + ".mp4");
        }
        theme.addProperty("audioUrl", mBaseUrl + "/media/theme_" + id + ".mp3");
        theme.addProperty("likeCount", counts[0]);
        theme.addProperty("useCount", counts[1]);
        theme.addProperty("isLike", counts[2] == 1);
        return theme;
    }

    private JsonObject findTheme(String id) {
        for (JsonElement e : mData.getAsJsonArray("themes")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return theme(e.getAsJsonObject());
            }
        }
        return null;
    }

    /**
     * The themes of a classification with its ad items in place; an empty or unknown id gives all
     * themes.
     */
    private JsonArray themeList(String classifyId) {
        boolean known = false;
        for (JsonElement c : mData.getAsJsonArray("classifications")) {
            known |= c.getAsJsonObject().get("id").getAsString().equals(classifyId);
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("themes")) {
            if (!known || e.getAsJsonObject().get("classifyId").getAsString().equals(classifyId)) {
                list.add(theme(e.getAsJsonObject()));
            }
        }
        if (known) {
            JsonArray withAds = new JsonArray();
            for (int i = 0; i < list.size(); i++) {
                for (JsonElement a : mData.getAsJsonArray("ads")) {
                    JsonObject ad = a.getAsJsonObject();
                    // An ad whose index is i goes just before the theme at i, so an index at or
                    // past the list size is never placed.
                    if (ad.get("classifyId").getAsString().equals(classifyId) && ad.get("index").getAsInt() == i) {
                        JsonObject item = new JsonObject();
                        item.addProperty("id", "ad" + ad.getAsJsonObject("advertisement").get("redirectId").getAsString());
                        item.add("advertisement", ad.get("advertisement"));
                        item.add("detailsAd", ad.get("detailsAd"));
                        withAds.add(item);
                    }
                }
                withAds.add(list.get(i));
            }
            list = withAds;
        }
        return list;
    }

    /**
     * ringCount rings made from the data's titles, spread over the ring classifications.
     */
    private JsonArray rings(String classifyId) {
        JsonArray names = mData.getAsJsonArray("rings");
        JsonArray classes = mData.getAsJsonArray("ringClassifications");
        JsonArray list = new JsonArray();
        for (int i = 1; i <= mData.get("ringCount").getAsInt(); i++) {
            // Ring i goes to classification i modulo the class count, so with 3 classes ring 4
            // lands in the one at index 1.
            if (classifyId.isEmpty() || classes.get(i % classes.size()).getAsString().equals(classifyId)) {
                JsonArray name = names.get(i % names.size()).getAsJsonArray();
                JsonObject ring = new JsonObject();
                ring.addProperty("id", String.valueOf(1000 + i));
                ring.addProperty("title", name.get(0).getAsString() + " " + i);
                ring.addProperty("singer", name.get(1).getAsString());
                ring.addProperty("audiourl", mBaseUrl + "/media/ring_" + (1000 + i) + ".aac");
                list.add(ring);
            }
        }
        return list;
    }

    private static JsonArray page(JsonArray all, int page, int size) {
        JsonArray result = new JsonArray();
        if (size <= 0) {
            size = 20;
        }
        // Pages start at 1, so page 0 or below gives the first page; for example, page 2 with size
        // 10 returns items 10 to 19.
        for (int i = Math.max(0, page - 1) * size; i < all.size() && result.size() < size; i++) {
            result.add(all.get(i));
        }
        return result;
    }

    // ---- media ----

    private static byte[] media(String name) throws IOException {
        if (name.endsWith(".png")) {
            // The colour comes from the name's hash, and each channel ends up between 0x40 and
            // 0x7f.
            return png(64, 96, 0x404040 | (name.hashCode() & 0x7f7f7f));
        } else if (name.endsWith(".mp4")) {
            return new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'};
        } else if (name.endsWith(".mp3")) {
            return new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0, (byte) 0xff, (byte) 0xfb, (byte) 0x90, 0};
        } else if (name.endsWith(".aac")) {
            return new byte[]{(byte) 0xff, (byte) 0xf1, 0x50, (byte) 0x80, 0x01, 0x3f, (byte) 0xfc};
        } else if (name.endsWith(".html")) {
            return "<html><body><h3>活动</h3></body></html>".getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    /**
     * The withdrawal rules: its script asks the app's CALLSHOWBridge for phead and shows the answer;
     * the button closes the page.
     */
    private byte[] rulesPage() {
        return ("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + "<h3>提现规则</h3><p>1. 金币满" + mConfig.get("withdrawCoin").getAsInt() + "可申请提现</p><p>2. 10000金币=1元</p>"
                + "<p id=\"phead\"></p><button onclick=\"CALLSHOWBridge.close()\">我知道了</button>"
                + "<script>function onPhead(phead) { document.getElementById('phead').textContent = JSON.stringify(phead); }"
                + " CALLSHOWBridge.getPhead('onPhead');</script></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".mp4")) return "video/mp4";
        if (path.endsWith(".mp3")) return "audio/mpeg";
        if (path.endsWith(".aac")) return "audio/aac";
        return "text/html; charset=utf-8";
    }

    /**
     * A solid-colour RGB PNG.
     */
    private static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < height; y++) {
                // PNG needs a filter-type byte in front of each scanline, and 0 means no filter.
                z.write(0);
                for (int x = 0; x < width; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        // In PNG terms these bytes are bit depth 8 and colour type 2 (RGB), with default
        // compression and filter and no interlace.
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        // The PNG CRC covers the chunk type and data but not the length.
        d.writeInt((int) crc.getValue());
    }

    // ---- plumbing ----

    private static Map<String, Object> ok(Object data) {
        return map("code", 0, "msg", "", "data", data);
    }

    private static Map<String, Object> fail(String msg) {
        return map("code", 1, "msg", msg);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static String str(JsonObject req, String key) {
        JsonElement e = req.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long num(JsonObject req, String key) {
        String s = str(req, key);
        try {
            // Values are parsed as doubles and then truncated, so "2.9" gives 2 and text that does
            // not parse gives 0.
            return s.isEmpty() ? 0 : (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer that no response body follows, which is how the empty
        // 404 answers are sent.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
        ex.close();
    }
}
