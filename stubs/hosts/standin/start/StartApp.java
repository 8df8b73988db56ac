/*
 * The start command (README): launches the app as Android does, on Robolectric, its host here.
 * The stand-in cloud comes up, the manifest's Application is created, then the LAUNCHER activity
 * starts; every screen the app then opens is followed and printed with its visible texts, and a
 * screenshot of each is saved under target/start/. On the cookie consent page it presses "Save" as a
 * person would without ticking anything: the page's own callback URL, whose result goes back to the
 * screen that asked for it. Not a test: Surefire runs it only when asked, with -Dtest=StartApp.
 */
package standin.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.moddatatracking.ui.LegalWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** How many screens are followed, and how long each is given to settle (ms). */
    private static final int MAX_SCREENS = Integer.getInteger("start.screens", 6);
    private static final int SETTLE_MS = Integer.getInteger("start.settle", 4000);

    @Test
    public void start() throws Exception {
        StandInServer.start();
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(context, info.activityInfo.name);

        Intent next = launcher;
        Activity previous = null;
        for (int screen = 1; screen <= MAX_SCREENS && next != null; screen++) {
            Activity activity = start(next);
            settle();
            System.out.println("== Screen " + screen + ": " + activity.getClass().getName());
            printTexts(activity.getWindow().getDecorView(), "   ");
            screenshot(activity, screen);
            if (activity instanceof LegalWebViewActivity) {
                saveConsentUnticked(activity);
                settle();
            }
            if (activity.isFinishing() && previous != null) {
                System.out.println("   -> result " + shadowOf(activity).getResultCode() + " back to " + previous.getClass().getSimpleName());
                shadowOf(previous).receiveResult(next, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                settle();
                activity = previous;
            }
            previous = activity;
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() == null) {
                System.out.println("   -> " + next + " (outside the app)");
                next = null;
            }
        }
    }

    /** What the consent page's "Save" button sends with no box ticked (legal_cookies.html). */
    private static void saveConsentUnticked(Activity legal) {
        WebView page = legal.findViewById(com.zensavo.moddatatracking.ui.R.id.wv_content);
        String selection = "{\"trackers\":[{\"cookiePurposes\":\"audience\",\"state\":false},"
                + "{\"cookiePurposes\":\"custom\",\"state\":false},{\"cookiePurposes\":\"advertising\",\"state\":false}],"
                + "\"expiration\":" + (System.currentTimeMillis() + 180L * 24 * 3600 * 1000) + "}";
        String callback = "gsmodtracking://selection_done?trackerSelectionLite="
                + Uri.encode(Base64.encodeToString(selection.getBytes(), Base64.NO_WRAP));
        System.out.println("   (Save pressed, nothing ticked)");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the network answer and the app's timers run, as time passes on a device. */
    private static void settle() throws InterruptedException {
        for (int waited = 0; waited < SETTLE_MS; waited += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    private static void screenshot(Activity activity, int screen) {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        File dir = new File("target/start");
        dir.mkdirs();
        File file = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("   screenshot: " + file);
        } catch (Exception e) {
            System.out.println("   no screenshot: " + e);
        }
    }
}
