/*
 * Starts the server with its seed data, points the "edcontrols.server" system property at its url,
 * and builds whichever activity the manifest names as launcher, on a 411 by 891 dp screen. It then
 * prints the visible text gathered by collect, draws the decor view into target/start-screen.png
 * and stops the server.
 */
package com.dradenia.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import standin.StandInServer;

/** The start (README): the stand-in server with its seed data, then the manifest's launcher activity; prints its text, saves target/start-screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
public class StartTest {
    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(0, Paths.get("stubs/standin/seed.json"));
        // Set before the activity is built, so anything read during setup sees this server's url.
        System.setProperty("edcontrols.server", server.url());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Activity a = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        View v = a.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collect(v, text);
        System.out.println("SCREEN " + a.getClass().getSimpleName() + ":" + text);
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("target/start-screen.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        System.out.println("Picture: target/start-screen.png");
        server.stop();
    }

    /**
     * Walks the view tree depth first and skips any view that is not VISIBLE, together with its
     * whole subtree. A TextView adds its text, or its hint in brackets when the text is null or
     * empty, so an empty field hinted Email appears as [Email].
     */
    static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText(), h = ((TextView) v).getHint();
            if (t != null && t.length() > 0) out.append("\n  ").append(t);
            else if (h != null) out.append("\n  [").append(h).append("]");
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
