package com.telveza.internal.action;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telveza.internal.DexConstants;
import com.telveza.internal.DexPushSDK;
import com.telveza.internal.push.WalkPushMessage;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host app's part, with Robolectric as the host; surefire's default run leaves it out.
 * mvn -q test -Dtest=HostExample -Dpush=PUSH.json -Duse=APP_IN_USE -Dapk=FILE.apk -Dserver=URL
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String useName = System.getProperty("use");
        String json = new String(Files.readAllBytes(Paths.get(System.getProperty("push"))), UTF_8);
        DexConstants.sServerUrl = System.getProperty("server");
        DexPushSDK.onPush(app, useName, json);
        WalkPushMessage message = new WalkPushMessage();
        message.parseJson(app, json);
        Files.copy(Paths.get(System.getProperty("apk")), Paths.get(message.getFilePath(app)),
                StandardCopyOption.REPLACE_EXISTING);
        ActionConfig.getIntance(app).mExecutorService.submit(() -> { }).get();

        DexPushSDK.show(app, useName);
        PushTest.pump(() -> PushTest.shown() != null);
        Dialog dialog = PushTest.shown();
        if (dialog == null) {
            System.out.println("no dialog");
            return;
        }
        View content = PushTest.content(dialog), tap = content;
        PushTest.pump(() -> content.getWidth() > 0);
        System.out.println(DialogCreator.getDialog(message.actionType).getClass().getSimpleName()
                + " " + content.getWidth() + "x" + content.getHeight());
        for (int i = 0; content instanceof ViewGroup && i < ((ViewGroup) content).getChildCount(); i++) {
            TextView child = (TextView) ((ViewGroup) content).getChildAt(i);
            if (child.isShown()) {
                System.out.println("  " + child.getText());
                tap = child;
            }
        }
        tap.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        System.out.println("started: " + started + " on " + started.getData());
        Thread.sleep(1000);
    }
}
