/*
 * Fetches the FTP settings from the local web service that WebServiceStub starts, using Retrofit.
 * It uploads a two-line log through FtpUploader's init, open, upload and close, in that order, and
 * checks that the server received exactly the file's bytes. It then checks that a directory the
 * server lacks makes open throw.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.network.ApiService;
import app.network.RetrofitProvider;

import com.blankj.utilcode.util.Utils;
import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.mvp.model.FtpBean;
import com.dc.bm6_ancel.mvp.model.HttpResponse;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.web.WebServiceStub;

/**
 * A log file goes up over FTP with the settings the web service hands out (encrypted, read by
 * FtpBean), as BleService sends the feedback log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApp.BareApp.class)
public class FtpUploaderTest {

    /**
     * The log file goes in a folder that is removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void logFileReachesTheServer() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        WebServiceStub web = WebServiceStub.start();
        // blockingFirst makes the request on the test thread and waits for its answer.
        HttpResponse<FtpBean> settings = RetrofitProvider.getAltRetrofit().create(ApiService.class)
                .getFtpInfo("B6:99:99:99:99:99", "checkLogDev", "YOUR_APP_KEY").blockingFirst();
        assertEquals(200, settings.getCode());
        FtpBean bean = settings.getData();

        File log = folder.newFile("BM6_R1_2024_05_01_Android.txt");
        byte[] text = "12:00:01 connected\n12:00:02 handshake done\n".getBytes(StandardCharsets.UTF_8);
        Files.write(log.toPath(), text);

        FtpUploader uploader = FtpUploader.getInstance();
        // init must come before open; every argument comes from the decrypted settings.
        uploader.init(bean.getFtpHost(), bean.getFtpName(), bean.getFtpPwd(), bean.getFtpDir());
        assertTrue(uploader.open());
        assertTrue(uploader.upload(log));
        uploader.close();

        // The server keeps each received file under its uploaded name.
        assertArrayEquals(text, Files.readAllBytes(web.ftp.received(log.getName()).toPath()));

        // a folder the server lacks: open fails, so nothing goes up into the login folder instead
        uploader.init(bean.getFtpHost(), bean.getFtpName(), bean.getFtpPwd(), "/missing");
        // A missing directory makes open throw an IOException rather than return false.
        assertThrows(IOException.class, uploader::open);
    }
}
