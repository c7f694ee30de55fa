/*
 * Downloads an image over HTTP, decodes it into a Bitmap on OkHttp's callback thread and sets it
 * on the ImageView on the main thread. The static loadImage goes through the single instance to
 * its ImageLoader, so all callers share one client. Nothing is cached, so each call starts a new
 * request.
 */
package com.obraren.callshow.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.obraren.callshow.base.util.HandlerUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络图片加载：OkHttp 下载，BitmapFactory 解码，主线程设置到 ImageView
 */
public class ImageLoaderSingleton {

    private static final ImageLoaderSingleton sInstance = new ImageLoaderSingleton();
    private final ImageLoader mImageLoader = new ImageLoader();

    public static ImageLoaderSingleton getInstance() {
        return sInstance;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public static void loadImage(ImageView imageView, String url, Context context) {
        getInstance().getImageLoader().loadImage(imageView, url, context);
    }

    public static class ImageLoader {

        /**
         * Shared by every load, so requests reuse its connection pool and dispatcher threads.
         */
        private final OkHttpClient mClient = new OkHttpClient();

        /**
         * Keeps the image the view already shows when the download or decoding fails, or when the
         * activity is gone by the time the image arrives.
         */
        public void loadImage(ImageView imageView, String url, Context context) {
            // HttpUrl.parse returns null for a malformed url rather than throwing, so empty, null
            // and malformed urls all end here without a request.
            HttpUrl httpUrl = TextUtils.isEmpty(url) ? null : HttpUrl.parse(url);
            if (imageView == null || httpUrl == null) {
                return;
            }
            mClient.newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Bitmap bitmap = null;
                    // The body is closed whether or not decoding succeeds; a non-2xx status, or
                    // bytes that BitmapFactory cannot decode, leave bitmap null.
                    try (ResponseBody body = response.body()) {
                        if (response.isSuccessful() && body != null) {
                            bitmap = BitmapFactory.decodeStream(body.byteStream());
                        }
                    }
                    if (bitmap == null) {
                        return;
                    }
                    final Bitmap result = bitmap;
                    // Posted because enqueue delivers responses on a background thread, where
                    // views must not be touched.
                    HandlerUtil.runInMainTheard(() -> {
                        // Checked at delivery, since the activity may finish while the download
                        // runs; any other context type always gets the bitmap.
                        if (context instanceof Activity
                                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
                            return;
                        }
                        imageView.setImageBitmap(result);
                    });
                }
            });
        }
    }
}
