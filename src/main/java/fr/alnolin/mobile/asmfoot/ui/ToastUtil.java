/*
 * Shows long toasts from any thread by posting them to an activity's UI thread; the int overload
 * resolves a string resource and delegates.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.widget.Toast;

public class ToastUtil {

        private static final String TAG = "ToastUtil";

        public static void toastOnUiThread(Activity activity, final String s) {
                Log.d(TAG, "Will display toast : " + s);
                // The Application is captured before posting, so the Runnable holds it instead of
                // the activity and the toast uses the application context.
                final Application application = activity.getApplication();
                activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                Toast.makeText(application, s, Toast.LENGTH_LONG).show();
                        }
                });
        }
        
        public static void toastOnUiThread(Activity activity, int resId) {
            toastOnUiThread(activity, activity.getString(resId));
        }
}
