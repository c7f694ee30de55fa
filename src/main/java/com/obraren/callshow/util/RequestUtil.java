/*
 * Sends JSON POST requests to the backend over one shared OkHttp client, and downloads files to
 * disk. post builds the body from the caller's parameters plus the common phead map and enqueues
 * the call. It parses a successful response with Gson into the given class and passes the result,
 * or an empty Optional on any failure, through deliver to HandlerUtil.runInMainTheard.
 * downLoadFile streams a response body to a target path and reports the file, or null, on OkHttp's
 * callback thread. The host is read from getHost on every call.
 */
package com.obraren.callshow.util;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.obraren.callshow.base.util.ChannelUtil;
import com.obraren.callshow.base.util.DeviceUtils;
import com.obraren.callshow.base.util.HandlerUtil;
import com.obraren.callshow.consts.UrlConsts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求：POST JSON 到后台，结果在主线程以 Optional 返回，失败或无法解析时为空
 */
public class RequestUtil {

    private static final String TAG = "RequestUtil";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * One shared client lets all calls reuse its connection pool and dispatcher. Connecting may
     * take 15 s, and each read may wait 30 s.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final Gson sGson = new Gson();

    /**
     * 后台地址；系统属性 callshow.host 可指向另一台服务器
     */
    public static String getHost() {
        // The property is read on every request, so setting it at run time redirects later calls.
        return System.getProperty("callshow.host", UrlConsts.RELEASE_HOST);
    }

    public static <T> void post(String path, Class<T> clazz, Consumer<Map<String, Object>> params,
                                Consumer<Optional<T>> result) {
        Map<String, Object> body = new HashMap<>();
        if (params != null) {
            // The caller fills the body map. With null params, the body holds only phead.
            params.accept(body);
        }
        // phead is put after the caller's params, so a phead key supplied by the caller is
        // replaced.
        body.put("phead", getPHeader());
        Request request = new Request.Builder()
                .url(getHost() + path)
                .post(RequestBody.create(JSON, sGson.toJson(body)))
                .build();
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.log(TAG, path + " failed: " + e.getMessage());
                // Network errors, timeouts and cancellation all end here and reach the caller as
                // an empty Optional.
                deliver(result, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                T t = null;
                try {
                    // A non-2xx status, a missing body, or JSON that Gson cannot map to clazz all
                    // leave t null. Gson also returns null for an empty body.
                    if (response.isSuccessful() && response.body() != null) {
                        t = sGson.fromJson(response.body().string(), clazz);
                    }
                } catch (Exception e) {
                    LogUtil.log(TAG, path + " unparsable: " + e.getMessage());
                } finally {
                    // Closing in finally returns the connection to the pool even when reading or
                    // parsing throws.
                    response.close();
                }
                deliver(result, t);
            }
        });
    }

    private static <T> void deliver(Consumer<Optional<T>> result, T t) {
        if (result != null) {
            // Optional.ofNullable turns a null t into an empty Optional. A null result consumer
            // skips delivery entirely.
            HandlerUtil.runInMainTheard(() -> result.accept(Optional.ofNullable(t)));
        }
    }

    /**
     * 公共请求头
     */
    public static Map<String, Object> getPHeader() {
        // A new map is built for every request, so the device id, version code and channel are
        // read at call time.
        Map<String, Object> map = new HashMap<>();
        map.put("prdId", "15206");
        map.put("deviceId", DeviceUtils.getAndroidId(Utils.getApp()));
        map.put("version", String.valueOf(DeviceUtils.getVersionCode(Utils.getApp())));
        map.put("platform", "android");
        map.put("channel", ChannelUtil.getChannelId());
        return map;
    }

    /**
     * 在工作线程下载文件并在该线程回调；失败时回调 null（地址无效时当即回调）
     */
    public static void downLoadFile(String url, String targetPath, Consumer<File> consumer) {
        Request request;
        try {
            // Request.Builder.url throws for a null, malformed or non-HTTP URL. The caller then
            // gets null at once, on its own thread.
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            consumer.accept(null);
            return;
        }
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                consumer.accept(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(targetPath);
                boolean ok = false;
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        File parent = file.getParentFile();
                        if (parent != null && !parent.exists()) {
                            // Missing parent directories are created. The result of mkdirs is not
                            // checked, so a failure shows up as an IOException from
                            // FileOutputStream.
                            parent.mkdirs();
                        }
                        try (InputStream in = response.body().byteStream();
                             OutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            int len;
                            // The body is copied in 8 KB chunks, so a large file is never held in
                            // memory.
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                            }
                        }
                        ok = true;
                    }
                } catch (IOException e) {
                    // A failed copy deletes the file, so no truncated download is left at
                    // targetPath.
                    file.delete();
                } finally {
                    response.close();
                }
                // Runs on OkHttp's callback thread, not the main thread. A non-2xx response leaves
                // ok false and delivers null.
                consumer.accept(ok ? file : null);
            }
        });
    }
}
