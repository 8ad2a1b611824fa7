/*
 * Stand-in for a phone (the host's part of the start command): runs the app under Robolectric
 * against the recharge-API stand-in. It creates the real AppController, starts the launcher
 * activity from the manifest, then each activity the app itself starts in turn, printing each
 * screen's class and visible texts and writing a PNG of it under target/screens/.
 */
package com.mivovia.stubs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivovia.Controller.AppController;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

public class PhoneHost {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Session.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        @Test
        public void run() throws Exception {
            RechargeApiServer server = RechargeApiServer.start();
            AppController.domainName = server.apiUrl();
            AppController.operatorLookupUrl = server.lookupUrl();
            AppController.plansUrl = server.plansUrl();
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Unlike a phone, nothing is ever typed or tapped here. Each screen is left only when
            // the app itself starts the next activity. The session ends after ten screens, or at
            // the first screen that starts nothing within five seconds. The screenshot and the
            // printed texts therefore show each screen as it stands once it has started the next
            // one, or once that wait has ended.
            for (int screen = 1; intent != null && screen <= 10; screen++) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                intent = waitForNextActivity(activity);
                show(screen, activity);
            }
            server.stop();
        }

        /** Runs the main looper until the activity starts another one, or for a few seconds. */
        private Intent waitForNextActivity(Activity activity) throws InterruptedException {
            long deadline = System.currentTimeMillis() + 5000;
            Intent next = null;
            while (next == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(50);
            }
            return next;
        }

        private void show(int screen, Activity activity) throws Exception {
            System.out.println("== " + activity.getClass().getName());
            printTexts(activity.getWindow().getDecorView());
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screenshot: " + file);
        }

        private void printTexts(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                CharSequence shown = text.getText().length() == 0 && view instanceof EditText ? text.getHint() : text.getText();
                if (shown != null && shown.length() > 0) {
                    System.out.println("   " + shown.toString().replace('\n', ' '));
                }
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
