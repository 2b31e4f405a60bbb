package fr.alnolin.mobile.asmfoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import fr.alnolin.mobile.asmfoot.ui.ReporterGridFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTabsAndOpensTheNamedTab() {
        AsmfootApplication app = (AsmfootApplication) RuntimeEnvironment.getApplication();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("notification", false));

        Intent intent = new Intent(app, MainActivity.class).putExtra("tab", 5);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        assertEquals(8, activity.getSupportActionBar().getTabCount());
        assertEquals(5, activity.getSupportActionBar().getSelectedNavigationIndex());
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ReporterGridFragment);
    }
}
