package com.telveza.internal.action;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.sun.net.httpserver.HttpServer;
import com.telveza.internal.*;
import com.telveza.internal.push.WalkPushMessage;
import com.telveza.view.CustomDialog;

import java.awt.image.BufferedImage;
import java.io.*;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The SDK's jobs, on a fresh ActionConfig for this test's application and a local ad server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    final Application app = RuntimeEnvironment.getApplication();
    final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    HttpServer server;
    String url;
    ActionConfig config;

    @Before
    public void setUp() throws Exception {
        Field instance = ActionConfig.class.getDeclaredField("sActionConfig");
        instance.setAccessible(true);
        instance.set(null, null);
        config = ActionConfig.getIntance(app);
        WalkApp.setApp(app);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(1440, 2560, BufferedImage.TYPE_INT_RGB), "png", png);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            boolean post = exchange.getRequestMethod().equals("POST");
            boolean pic = exchange.getRequestURI().getPath().equals("/pic.png");
            if (post) {
                events.add(new String(body, UTF_8));
            }
            exchange.sendResponseHeaders(post || pic ? 200 : 404, pic ? png.size() : -1);
            if (pic) {
                exchange.getResponseBody().write(png.toByteArray());
            }
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        DexConstants.sServerUrl = url;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    String json(String pkg, int type, String title) {
        return "{\"packageName\":\"" + pkg + "\",\"actionType\":" + type + ",\"action\":\"ad\",\"picUrl\":\""
                + url + "/pic.png\",\"title\":\"" + title + "\",\"content\":\"about " + title
                + "\",\"benifit\":{\"adId\":\"7\"}}";
    }

    WalkPushMessage push(String pkg, int type, String title) {
        WalkPushMessage message = new WalkPushMessage();
        message.parseJson(app, json(pkg, type, title));
        return message;
    }

    /** The push's APK, as if its download had finished. */
    File apk(WalkPushMessage message) throws Exception {
        File file = new File(message.getFilePath(app));
        Files.copy(PushTest.class.getResourceAsStream("/game.apk"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    void drain() throws Exception {
        config.mExecutorService.submit(() -> { }).get();
    }

    JSONObject event() throws Exception {
        return new JSONObject(events.poll(10, TimeUnit.SECONDS));
    }

    static void pump(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    static Dialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static View content(Dialog dialog) {
        return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    Dialog pushAndShow(String pkg, int type, String title) throws Exception {
        DexPushSDK.onPush(app, "use.app", json(pkg, type, title));
        apk(push(pkg, type, title));
        drain();
        DexPushSDK.show(app, "use.app");
        pump(() -> shown() != null);
        return shown();
    }

    /** Taps as the user would: the installer starts on the push's APK and the dialog closes. */
    void tapInstalls(Dialog dialog, View view, String pkg) {
        view.performClick();
        assertEquals(pkg + ".apk", shadowOf(app).getNextStartedActivity().getData().getLastPathSegment());
        assertFalse(dialog.isShowing());
    }

    static String text(ViewGroup panel, int child) {
        return ((TextView) panel.getChildAt(child)).getText().toString();
    }

    // storage

    @Test
    public void pushGoesToTheSlotOfItsPackage() throws Exception {
        config.addOftenPkgs(Arrays.asList("often.app"));
        config.addMessage("often.app", push("com.a", 1, "A"));
        config.addMessage("other.app", push("com.b", 1, "B"));
        config.addMessage("other.app", new WalkPushMessage());
        drain();
        WalkPushMessage[] all = config.getAllMessage();
        assertEquals("com.a", all[0].packageName);
        assertEquals("com.b", all[1].packageName);
        assertEquals("A", config.getMessage("often.app").title);
        assertEquals("B", config.getMessage("any.app").title);
    }

    @Test
    public void oftenPackagesKeepTheirOrderAndCharacters() {
        assertTrue(config.isOftenEmpty());
        List<String> often = Arrays.asList("z.app", "a.app,\"@@#@[]");
        config.addOftenPkgs(often);
        assertEquals(often, config.getOftenPkgs());
        assertFalse(config.isOftenEmpty());
        assertTrue(config.isUseOften("z.app"));
        assertFalse(config.isUseOften("a.app"));
    }

    @Test
    public void removePkgDeletesTheApkOnlyWhenAsked() throws Exception {
        WalkPushMessage message = push("com.a", 1, "A");
        File apk = apk(message);
        for (boolean removeFile : new boolean[] {false, true}) {
            config.addMessage("use.app", message);
            drain();
            config.removePkg("use.app", removeFile);
            assertNull(config.getMessage("use.app"));
            assertEquals(!removeFile, apk.exists());
        }
    }

    @Test
    public void historyKeepsTheFiveNewestOnceAndGivesAnUninstalledIntactOne() throws Exception {
        for (String pkg : new String[] {"p1", "p2", "p3", "p4", "p5", "p6", "p3"}) {
            config.addHistoryAds(push(pkg, 2, pkg));
        }
        drain();
        List<String> kept = new ArrayList<>();
        for (String json : new SharedPreferencedSets().getStringSet(config.mPref, "append_history_ads")) {
            kept.add(new JSONObject(json).getString("packageName"));
        }
        assertEquals(Arrays.asList("p2", "p4", "p5", "p6", "p3"), kept);
        assertNull(config.getHistoryAds());

        apk(push("p4", 2, "p4"));
        apk(push("p3", 2, "p3"));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "p3";
        shadowOf(app.getPackageManager()).installPackage(installed);
        WalkPushMessage history = config.getHistoryAds();
        assertEquals("p4", history.packageName);
        assertEquals(10001, history.actionType);
    }

    // showing, reporting and installing

    @Test
    public void downloadPushShowsItsTextIsReportedAndInstallsOnTap() throws Exception {
        ViewGroup panel = (ViewGroup) content(pushAndShow("com.a", 1, "A"));
        assertEquals(Arrays.asList("A", "about A", "安装"), Arrays.asList(text(panel, 0), text(panel, 1), text(panel, 2)));
        assertEquals("200022", event().getString("eventId"));
        tapInstalls(shown(), panel.getChildAt(2), "com.a");
        assertEquals("{\"eventId\":\"200003\",\"pkgName\":\"com.a\",\"useName\":\"use.app\",\"benifit\":{\"adId\":\"7\"}}",
                event().toString());
        assertEquals(Arrays.asList("com.a"), new SharedPreferencedSets().getStringSet(app.getSharedPreferences(
                DownloadPacksController.KEY_SP_DOWNLOAD, 0), DownloadPacksController.KEY_DIALOG_INSTALL));
    }

    @Test
    public void pictureFitsTheScreenWhenLoadedAndWhenCached() throws Exception {
        Dialog dialog = pushAndShow("com.b", 2, "B");
        // 1440x2560 on the 320x470 screen: scaled by 320/720, fitted to the width, then to the height
        View picture = content(dialog);
        assertEquals("264x470", picture.getLayoutParams().width + "x" + picture.getLayoutParams().height);
        tapInstalls(dialog, picture, "com.b");

        DexPushSDK.show(app, "use.app");
        ViewGroup.LayoutParams cached = content(shown()).getLayoutParams();
        assertEquals("264x470", cached.width + "x" + cached.height);
    }

    @Test
    public void pushOfAnotherTypeShowsAsAPanelAndComesBackAsABottomBar() throws Exception {
        assertEquals("C", text((ViewGroup) content(pushAndShow("com.c", 7, "C")), 0));
        shown().dismiss();
        drain();
        config.removePkg("use.app", false);
        DexPushSDK.show(app, "use.app");
        Dialog bar = shown();
        assertEquals(Gravity.BOTTOM, bar.getWindow().getAttributes().gravity);
        assertEquals("C", text((ViewGroup) content(bar), 0));
        tapInstalls(bar, ((ViewGroup) content(bar)).getChildAt(2), "com.c");
    }

    @Test
    public void nothingShowsWithoutAPushATitleOrAPicture() throws Exception {
        DexPushSDK.show(app, "use.app");
        assertNull(shown());
        assertNull(pushAndShow("com.d", 1, ""));

        SinglePicDialog picture = new SinglePicDialog();
        picture.setDialog(new CustomDialog(app));
        picture.createView(app);
        WalkPushMessage message = push("com.e", 2, "E");
        message.picUrl = url + "/missing.png";
        picture.setUpView(app, message);
        pump(() -> !picture.isDialogOk());
        assertFalse(picture.isDialogOk());
        assertNull(shown());
    }

    @Test
    public void oftenUsedPushShowsOnlyWhileAnOftenUsedAppIsInUse() throws Exception {
        config.addOftenPkgs(Arrays.asList("often.a", "often.b"));
        DexPushSDK.onPush(app, "often.a", json("com.f", 1, "F"));
        drain();
        DexPushSDK.show(app, "other.app");
        assertNull(shown());
        DexPushSDK.show(app, "often.b");
        assertNotNull(shown());
        assertEquals("200021", event().getString("eventId"));
        assertTrue(WalkActionRequest.sLastShowOften);
    }

    @Test
    public void nothingIsSentOrStartedWithoutAShownDownloadOrAnIntactApkInTheFolder() throws Exception {
        WalkPushMessage broken = push("com.broken", 1, "A");
        Files.write(new File(broken.getFilePath(app)).toPath(), new byte[] {1, 2, 3});
        WalkPushMessage outside = push("../x", 1, "A");
        apk(outside);
        for (WalkPushMessage message : Arrays.asList(push("com.missing", 1, "A"), broken, outside)) {
            ActionLeader.getInstance().onPositiveClicked(app, message, "use.app");
        }
        ActionLeader.getInstance().action(app, 2, "com.a", "use.app", null);
        ActionLeader.getInstance().action(app, 10001, "com.a", "use.app", null);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(events.poll(1, TimeUnit.SECONDS));
    }
}
