/*
 * Stand-in for the phone's launcher: it starts the app's launcher activity under Robolectric, as a
 * phone with Bluetooth LE would, lets the 2.5 s splash pass and prints what the page then shows:
 * the name of its root's id, then each view's id and text.
 * Run: mvn -q test -Dtest=Launcher
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void launch() throws Exception {
		PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		Intent intent = packageManager.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
		print(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), "");
	}

	private static void print(View view, String indent) {
		String line = indent + (view.getId() == View.NO_ID ? view.getClass().getSimpleName()
				: view.getResources().getResourceEntryName(view.getId()));
		System.out.println(view instanceof TextView ? line + ": " + ((TextView) view).getText() : line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
