/*
 * Sets up configuration before the stub server, resolves an Intent to the first matching activity
 * and lets the main looper run for about fifteen seconds. It follows at most one hand-off to
 * another activity when the first finishes itself, then dumps the visible texts and a fixed-size
 * bitmap of the shown window.
 */
package com.mirotra.client;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.util.ErrorMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The program's start under Robolectric, its host here (not a test: it asserts nothing). It starts
 * the server replacement, points the server settings at it and launches the manifest's launcher
 * activity, or, given -Dstart.data=URI, the activity the manifest's VIEW filter picks for it; then
 * prints the texts on the screen and saves a picture of the window as target/start.png.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
    @Test
    public void start() throws Exception
    {
        // Both inits must come before TestServer.start, which writes the server URLs into
        // AppConfig.
        AppConfig.init(RuntimeEnvironment.getApplication());
        ErrorMessages.init(RuntimeEnvironment.getApplication());
        String server = TestServer.start();
        AppConfig.setVideoServerUrl(server);
        String data = System.getProperty("start.data");
        Intent intent;
        if (data == null || data.isEmpty())
        {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        }
        else
        {
            Uri uri = Uri.parse(data);
            // The MIME type is asked of the content resolver so that filters declaring a data type
            // can match; a null type leaves only the URI to match on.
            String type = RuntimeEnvironment.getApplication().getContentResolver().getType(uri);
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        }
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        // Takes the first match; an Intent that matches no activity makes get(0) throw
        // IndexOutOfBoundsException.
        intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        Class<? extends Activity> type = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // 150 rounds of 100 ms real sleep plus 100 ms of looper time give background threads and
        // delayed main-thread posts about 15 seconds each to finish.
        for (int i = 0; i < 150; i++)
        {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Activity shown = activity;
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // Only when the launched activity both started another one and is finishing does that next
        // activity get built and shown; a longer chain is not followed.
        if (next != null && activity.isFinishing())
        {
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            // A single idle runs only the work already due, so delayed posts in the second
            // activity are not waited for.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("Started " + shown.getClass().getName() + " against " + server);
        printTexts(root, "");
        // Lays out at a fixed 480 by 800 that matches the bitmap size, so the whole window is
        // drawn whatever the emulated display is.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png"))
        {
            // PNG ignores the quality argument; the path is relative to the working directory, and
            // a missing target directory makes FileOutputStream throw.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    private static void printTexts(View view, String indent)
    {
        // A view that is not visible prunes its whole subtree; each level down adds two spaces of
        // indent.
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                printTexts(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
