/*
 * Boots the app from its manifest under Robolectric, serves organizations from an OrgServer, opens
 * the launcher activity, waits for its organization list to fill and saves the login screen as
 * target/start/login.png. Native graphics mode is needed so drawing the view produces real pixels.
 */
package epic.mychart.android.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.orgserver.OrgServer;

/**
 * The start (mvn -Pstart test): boots the app from its manifest with the server stand-in, opens the
 * launcher and writes target/start/login.png once the login screen shows the organisations.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchExample {
    @Test
    public void launch() throws Exception {
        OrgServer server = new OrgServer(0, "../stubs/data/orgs.json");
        // The property has to be set before the launcher activity is created, so that its
        // phonebook load reaches this server.
        System.setProperty("phonebook.url", server.getBaseUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // The first activity that answers the launcher intent in the app's own package is the
            // one started.
            ActivityInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
            Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class),
                    intent.setClassName(app, info.name)).setup().get();
            AdapterView<?> orgs = activity.findViewById(com.brivitra.patientengagement.authentication.R.id.wp_login_organization);
            // Sleeps 20 ms and runs the main looper each round, so results posted back from
            // background work get delivered. The loop ends once the list has entries or ten
            // seconds have passed. In the second case the image shows an empty list.
            for (long end = System.currentTimeMillis() + 10_000; orgs.getCount() == 0 && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View root = activity.getWindow().getDecorView();
            // The decor view has its size from the activity's setup, and the bitmap is made the
            // same size.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start/login.png");
            // Creates target/start if needed before the file is opened.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(info.name + " shows " + orgs.getCount() + " organisations: " + png.getAbsolutePath());
        } finally {
            server.stop();
            System.clearProperty("phonebook.url");
        }
    }
}
