// The start command's host: runs the app under Robolectric against the stand-in server with the
// sample data, goes through the eight tabs and prints what each shows, with a PNG of each screen.
// Run it with the README's start command; it is not part of the test suite.
package fr.alnolin.mobile.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import fr.alnolin.mobile.asmfoot.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(new File(System.getProperty("asmfoot.data", "stubs/data")));
        server.proxyHttp();
        File out = new File("target/start");
        out.mkdirs();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ActionBar bar = activity.getSupportActionBar();
            for (int tab = 0; tab < bar.getTabCount(); tab++) {
                bar.setSelectedNavigationItem(tab);
                Fragment fragment = settle(activity);
                View screen = activity.getWindow().getDecorView();
                System.out.println("== tab " + tab + ": " + bar.getTabAt(tab).getText());
                List<String> lines = new ArrayList<>();
                collect(fragment.getView(), lines);
                lines.forEach(line -> System.out.println("  " + line));
                Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                screen.draw(new Canvas(bitmap));
                File png = new File(out, "tab-" + tab + ".png");
                try (FileOutputStream stream = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                }
                System.out.println("  (screen: " + png + ")");
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the shown fragment's loaders finish, as the device's main thread would. */
    private static Fragment settle(MainActivity activity) throws InterruptedException {
        Fragment fragment = null;
        for (int quiet = 0; quiet < 5; ) {
            shadowOf(Looper.getMainLooper()).idle();
            activity.getSupportFragmentManager().executePendingTransactions();
            fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
            quiet = fragment.getLoaderManager().hasRunningLoaders() ? 0 : quiet + 1;
            Thread.sleep(100);
        }
        return fragment;
    }

    /** Adds what the view shows: its texts, a web page's address, a list's size and laid-out rows. */
    private static void collect(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof android.webkit.WebView) {
            lines.add("web page " + ((ShadowWebView) shadowOf((android.webkit.WebView) view)).getLastLoadedUrl());
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            lines.add(list.getCount() + " rows, the first ones:");
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> row = new ArrayList<>();
                collect(list.getChildAt(i), row);
                lines.add("- " + String.join(" | ", row));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), lines);
            }
        }
    }
}
