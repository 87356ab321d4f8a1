/*
 * Builds two lazily created Retrofit instances with identical OkHttp settings, differing only in
 * the base URL taken from AppInitializer. Every request from either client passes
 * LoggingInterceptor. It first rebuilds the URL through withCommonParams and logs the body text
 * from requestBodyText. It then adds a SHA-256 sign and shared headers, sends the request, and
 * logs timing plus a peeked copy of the response. AppInitializer must already hold the base URLs
 * when a getter first runs, because each URL is read only once, at creation.
 */
package app.network;

import android.annotation.SuppressLint;

import account.AccountManager;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.LogUtils;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.app.MyApp;
import com.google.gson.Gson;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.io.IOException;
import java.net.Proxy;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import app.config.AppInitializer;

/**
 * @描述 网络请求
 */
public class RetrofitProvider {

    /**
     * volatile makes a fully built instance visible to other threads, which the double-checked
     * locking in the getters relies on.
     */
    public static volatile Retrofit mainRetrofit;
    public static volatile Retrofit altRetrofit;

    /**
     * Double-checked locking: the first caller builds and caches the instance under the class
     * lock, and later callers get the cached one without locking. Both getters share the same
     * monitor, so building one briefly blocks building the other.
     */
    public static Retrofit getMainRetrofit() {
        if (null == mainRetrofit) {
            synchronized (RetrofitProvider.class) {
                if (null == mainRetrofit) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();

                    // An application interceptor, so OkHttp runs it once per call, not once per
                    // redirect or retry.
                    builder.addInterceptor(new LoggingInterceptor());

                    // Each phase times out after 30 seconds, so a stalled connect, read or write
                    // fails the Observable with a timeout error.
                    builder.connectTimeout(30, TimeUnit.SECONDS);
                    builder.readTimeout(30, TimeUnit.SECONDS);
                    builder.writeTimeout(30, TimeUnit.SECONDS);
                    // Connects directly and ignores any system proxy setting.
                    builder.proxy(Proxy.NO_PROXY);//不使用代理
                    OkHttpClient client = builder.build();

                    // Retrofit rejects a base URL whose path does not end in '/', and the relative
                    // paths in ApiService resolve against this URL.
                    mainRetrofit = new Retrofit.Builder()
                            .baseUrl(AppInitializer.getInstance().getBaseUrl())
                          .addConverterFactory(GsonConverterFactory.create(new Gson()))

                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(client).build();
                }
            }
        }
        return mainRetrofit;
    }

    /**
     * Same construction as getMainRetrofit, but with a separate OkHttpClient and therefore its own
     * connection pool.
     */
    public static Retrofit getAltRetrofit() {
        if (null == altRetrofit) {
            synchronized (RetrofitProvider.class) {
                if (null == altRetrofit) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();

                    builder.addInterceptor(new LoggingInterceptor());

                    builder.connectTimeout(30, TimeUnit.SECONDS);
                    builder.readTimeout(30, TimeUnit.SECONDS);
                    builder.writeTimeout(30, TimeUnit.SECONDS);
                    builder.proxy(Proxy.NO_PROXY);//不使用代理
                    OkHttpClient client = builder.build();

                    // Differs from the main instance only in reading getAltBaseUrl.
                    altRetrofit = new Retrofit.Builder()
                            .baseUrl(AppInitializer.getInstance().getAltBaseUrl())
                            .addConverterFactory(GsonConverterFactory.create(new Gson()))

                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(client).build();
                }
            }
        }
        return altRetrofit;
    }


    /**
     * 网络请求拦截器
     */
    public static class LoggingInterceptor implements Interceptor {
        @SuppressLint("DefaultLocale")
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {

            // Adds the common query parameters first, so both the logged URL and the sent request
            // carry them.
            Request original = withCommonParams(chain.request());

            String url = original.url().toString();
            // Only the park image upload path matches, and its multipart body is not turned into
            // text.
            boolean isFileRequest = url.contains("uploadParkImg");

            // 请求参数信息
            String msg;
            if (isFileRequest) {
                msg = "包含图片";
            } else {
                // Reading the body here serialises it into a buffer, not into the outgoing stream,
                // so the body can still be sent afterwards.
                msg = requestBodyText(original.body());
            }
            String start = "发送请求 " + original.url() + '\n' + "参数:" + msg;
            LogUtils.v(start);

            // 签名：当前时间戳加盐后取摘要，并转为十六进制
            long timeNow = System.nanoTime();
            // The same nanoTime value is sent as x-timestamp, so each sign header is paired with
            // the timestamp it was computed from.
            String signInput = timeNow + "YOUR_SIGN_SALT";
            byte[] shaBytes = EncryptUtils.encryptSHA256(signInput.getBytes());
            // Passing false asks for lowercase hex, giving 64 characters for the 32-byte digest.
            // The next statement adds sign, x-timestamp, ssid, osType, localZone and lang as
            // headers and forces Connection: close.
            String sign = ConvertUtils.bytes2HexString(shaBytes, false);

            // 添加公共请求头并发送请求
            Response response = chain.proceed(original.newBuilder().addHeader("Connection", "close")
                    .addHeader("sign", sign)
                    .addHeader("x-timestamp", "" + timeNow)
                    .addHeader("ssid", AccountManager.getInstance().getToken())
                    .addHeader("osType", "1")
                    .addHeader("localZone", TimeZone.getDefault().getOffset(Calendar.getInstance().getTimeInMillis()) / 60 / 60 / 1000 + "")
                    .addHeader("lang", MyApp.getInstance().getString(R.string.language_header_value))
                    .build());


            // Taken once chain.proceed returns, so the measured request time runs from signing to
            // the arrival of the response headers.
            long receivedTime = System.nanoTime();
            // peekBody copies up to 1 MiB (1048576 bytes) without consuming the original, so
            // Retrofit's converter still reads the full body. A longer body is cut short only in
            // the log.
            ResponseBody responseBody = response.peekBody(1024 * 1024);
            long peekedTime = System.nanoTime();
            // Nanosecond differences are divided by 1e6 for milliseconds, so 123456789 ns is
            // logged as 123.5ms.
            String timing = String.format(Locale.ENGLISH, "接收响应:[%s] %n请求耗时:%.1fms %n解析耗时:%.1fms", response.request().url(), (float) (receivedTime - timeNow) / 1e6d, (float) (peekedTime - receivedTime) / 1e6d);
            LogUtils.e(timing);

            // Reads the peeked copy, leaving the original response stream untouched.
            String body = responseBody.string();
            LogUtils.json(LogUtils.W, "BM6_ANCEL", body);
            // Returns the response unchanged, since logging only touched the peeked copy.
            return response;
        }
    }

    /**
     * addQueryParameter appends, so a request that already has one of these names ends up with
     * that parameter twice.
     */
    public static Request withCommonParams(Request request) {
        // lang is "cn" whenever the default language is "zh", whatever the region, and "en"
        // otherwise. localZone is the current UTC offset in whole hours by integer division: UTC+8
        // gives 28800000/60/60/1000 = 8, while UTC+5:30 gives 19800000 ms, truncated to 5.
        HttpUrl.Builder builder = request.url()
                .newBuilder()
                .addQueryParameter("lang", Locale.CHINA.getLanguage().equals(Locale.getDefault().getLanguage())
                        ? "cn" : "en")
                .addQueryParameter("osType", "1")
                .addQueryParameter("localZone", TimeZone.getDefault().getOffset(Calendar.getInstance()
                        .getTimeInMillis()) / 60 / 60 / 1000 + "")
                .addQueryParameter("ssid", AccountManager.getInstance().getToken());
        // Keeps the original method and body and replaces only the URL.
        return request.newBuilder()
                .method(request.method(), request.body())
                .url(builder.build())
                .build();
    }

    /**
     * Returns the body as text, or "" when the body is null or cannot be written.
     */
    public static String requestBodyText(RequestBody body) {
        if (null == body) return "";

        okio.Buffer buffer = new okio.Buffer();
        try {
            // writeTo serialises the whole body into memory, so a large body is held in full while
            // it is logged.
            body.writeTo(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            // A body that fails to serialise is logged as empty rather than failing the request
            // here.
            return "";
        }

        // UTF-8 is the fallback both when there is no content type and when the content type names
        // no charset.
        Charset charset = StandardCharsets.UTF_8;
        MediaType contentType = body.contentType();
        if (contentType != null) {
            charset = contentType.charset(StandardCharsets.UTF_8);
        }

        // readString drains the buffer, which is discarded afterwards.
        return buffer.readString(charset);
    }
}
