package com.mq.zaldevel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mq.zaldevel.activity.ActivityMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: the gateway stand-in, then the manifest's LAUNCHER; signs in with a seeded
 * subscriber and goes through the five tabs of the main screen. Each step's visible texts are
 * printed and its screen is written as a PNG to target/screens/ (or -Dscreens.dir).
 * Run alone, in its own JVM: {@code mvn -q test -Dtest=AppStart}. Not named *Test, so the
 * test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private static final String[] TABS = {"home", "utilities", "services", "buy-packs", "more"};

    private final File dir = new File(System.getProperty("screens.dir", "target/screens"));

    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver().english();
        try {
            System.out.println("Gateway stand-in: " + app.gateway.getUrl());
            Activity launcher = app.launch();
            show("01-login", launcher);

            ActivityMain main = app.signIn("9790000001", "123456");
            show("02-main", main);

            // The first tab (home) is the one open already: 02-main shows it.
            for (int i = 1; i < TABS.length; i++) {
                app.tab(main, i);
                show(String.format("%02d-tab-%d-%s", i + 2, i + 1, TABS[i]), main);
            }
        } finally {
            app.stop();
        }
    }

    private void show(String step, Activity activity) throws IOException {
        List<String> texts = AppDriver.screen(activity);
        texts.addAll(AppDriver.dialogTexts());
        System.out.println();
        System.out.println("== " + step + " (" + activity.getClass().getSimpleName() + ")");
        for (String text : texts) {
            System.out.println("   " + text.replace('\n', ' '));
        }
        File file = new File(dir, step + ".png");
        screenshot(activity.getWindow().getDecorView(), file);
        System.out.println("   [screenshot " + file.getPath() + "]");
    }

    private static void screenshot(View view, File file) throws IOException {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int width = view.getResources().getDisplayMetrics().widthPixels;
            int height = view.getResources().getDisplayMetrics().heightPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
