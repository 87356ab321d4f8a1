package app.network;

import android.annotation.SuppressLint;

import app.account.AccountManager;

import com.blankj.utilcode.util.h_2;
import com.blankj.utilcode.util.j_2;
import com.blankj.utilcode.util.r_2;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.app.MyApp;
import com.google.gson.Gson;

import app.rx.RxCallAdapters;

import java.io.IOException;
import java.net.Proxy;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import r5.b0_2;
import r5.d0_2;
import r5.e0_2;
import r5.f0_2;
import r5.g0_2;
import r5.x_2;
import r5.y_2;
import r5.z_2;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import app.config.AppInitializer;

/**
 * @描述 网络请求
 */
public class RetrofitProvider {

    /**
     * volatile is required by the double-checked locking below: a thread that reads a non-null
     * instance must also see it fully built.
     */
    public static volatile Retrofit mainRetrofit;
    public static volatile Retrofit altRetrofit;

    /**
     * Builds the instance lazily, once. The base URL is read only on the first call, so a later
     * change to it has no effect here.
     */
    public static Retrofit getMainRetrofit() {
        if (null == mainRetrofit) {
            synchronized (RetrofitProvider.class) {
                // This second check inside the lock stops two threads that both passed the first
                // check from building two clients.
                if (null == mainRetrofit) {
                    b0_2.a_2 builder = new b0_2.a_2();

                    builder.a(new LoggingInterceptor());

                    builder.d(30, TimeUnit.SECONDS);
                    builder.L(30, TimeUnit.SECONDS);
                    builder.X(30, TimeUnit.SECONDS);
                    builder.K(Proxy.NO_PROXY);//不使用代理
                    b0_2 client = builder.c();

                    mainRetrofit = new Retrofit.Builder()
                            .baseUrl(AppInitializer.d().a())
                          .addConverterFactory(GsonConverterFactory.create(new Gson()))

                            .addCallAdapterFactory(RxCallAdapters.a()).client(client).build();
                }
            }
        }
        return mainRetrofit;
    }

    /**
     * Same construction as getMainRetrofit but with the other base URL. Both getters lock on the
     * same class object.
     */
    public static Retrofit getAltRetrofit() {
        if (null == altRetrofit) {
            synchronized (RetrofitProvider.class) {
                if (null == altRetrofit) {
                    b0_2.a_2 builder = new b0_2.a_2();

                    builder.a(new LoggingInterceptor());

                    builder.d(30, TimeUnit.SECONDS);
                    builder.L(30, TimeUnit.SECONDS);
                    builder.X(30, TimeUnit.SECONDS);
                    builder.K(Proxy.NO_PROXY);//不使用代理
                    b0_2 client = builder.c();

                    altRetrofit = new Retrofit.Builder()
                            .baseUrl(AppInitializer.d().b())
                            .addConverterFactory(GsonConverterFactory.create(new Gson()))

                            .addCallAdapterFactory(RxCallAdapters.a()).client(client).build();
                }
            }
        }
        return altRetrofit;
    }


    /**
     * 网络请求拦截器
     */
    public static class LoggingInterceptor implements y_2 {
        @SuppressLint("DefaultLocale")
        @Override
        public f0_2 intercept(y_2.a_2 chain) throws IOException {

            // Common query parameters are added before logging, so the logged URL already contains
            // them.
            d0_2 original = withCommonParams(chain.request());

            String url = original.j().toString();
            // Image uploads are matched by URL substring, and their body is not turned into log
            // text.
            boolean isFileRequest = url.contains("uploadParkImg");

            // 请求参数信息
            String msg;
            if (isFileRequest) {
                msg = "包含图片";
            } else {
                msg = requestBodyText(original.a());
            }
            String start = "发送请求 " + original.j() + '\n' + "参数:" + msg;
            r_2.J(start);

            // 签名：当前时间戳加盐后取摘要，并转为十六进制
            long timeNow = System.nanoTime();
            // The signature input uses the same nanoTime value that is sent as x-timestamp, so the
            // two must always change together.
            String length = timeNow + "YOUR_SIGN_SALT";
            byte[] shaBytes = j_2.a(length.getBytes());
            String hexS = h_2.b(shaBytes, false);

            // 添加公共请求头并发送请求
            f0_2 response = chain.a(original.h().a("Connection", "close")
                    .a("sign", hexS)
                    .a("x-timestamp", "" + timeNow)
                    .a("ssid", AccountManager.b().c())
                    .a("osType", "1")
                    .a("localZone", TimeZone.getDefault().getOffset(Calendar.getInstance().getTimeInMillis()) / 60 / 60 / 1000 + "")
                    .a("lang", MyApp.getInstance().getString(R.string.language_header_value))
                    .b());


            // Request time is measured from timeNow, so it includes signing as well as the network
            // round trip.
            long t2 = System.nanoTime();
            g0_2 responseBody = response.I(1024 * 1024);
            long t3 = System.nanoTime();
            // Locale.ENGLISH keeps '.' as the decimal mark. Nanoseconds divided by 1e6 give
            // milliseconds, for example 2500000 ns gives "2.5ms".
            String str = String.format(Locale.ENGLISH, "接收响应:[%s] %n请求耗时:%.1fms %n解析耗时:%.1fms", response.M().j(), (float) (t2 - timeNow) / 1e6d, (float) (t3 - t2) / 1e6d);
            r_2.k(str);

            String body = responseBody.string();
            r_2.v(5, "BM6_ANCEL", body);
            return response;
        }
    }

    /**
     * The same lang, osType, localZone and ssid are also sent as headers. Here lang is only "cn"
     * or "en", taken from the device language, while the header uses a string resource.
     */
    public static d0_2 withCommonParams(d0_2 request) {
        // Integer division truncates partial hours. UTC+5:30 (19800000 ms) gives "5", and UTC-3:30
        // gives "-3".
        x_2.a_2 builder = request.j()
                .k()
                .a("lang", Locale.CHINA.getLanguage().equals(Locale.getDefault().getLanguage())
                        ? "cn" : "en")
                .a("osType", "1")
                .a("localZone", TimeZone.getDefault().getOffset(Calendar.getInstance()
                        .getTimeInMillis()) / 60 / 60 / 1000 + "")
                .a("ssid", AccountManager.b().c());
        // Only the URL is replaced; the method and body are copied unchanged.
        return request.h()
                .g(request.g(), request.a())
                .q(builder.c())
                .b();
    }

    public static String requestBodyText(e0_2 body) {
        // Requests without a body log as an empty string.
        if (null == body) return "";

        e6.b buffer = new e6.b();
        try {
            body.writeTo(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            // A write failure only empties the log text, and the request is still sent.
            return "";
        }

        // UTF-8 is used when the body declares no content type.
        Charset charset = StandardCharsets.UTF_8;
        z_2 contentType = body.contentType();
        if (contentType != null) {
            charset = contentType.c(StandardCharsets.UTF_8);
        }

        return buffer.t(charset);
    }
}
