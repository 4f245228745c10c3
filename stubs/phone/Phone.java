/*
 * Stand-in for the phone (the host's part, on Robolectric): starts the app.example stand-in,
 * registers the card-reader plugin stand-in for ServiceManager's bind intent, opens MainActivity
 * and reads commands from standard input, one a line, printing the screen after each
 * (README.md lists the commands). Tests drive the app through it as well.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.vallevan.jht.activity.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Phone {
	private static final Set<String> FRAMEWORK_TAGS = Set.of("LifecycleMonitor", "WindowOnBackDispatcher");
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final Map<Activity, IntentForResult> requests = new HashMap<>();
	private final StringBuilder news = new StringBuilder();
	public IntentForResult external;
	private NetworkInfo network;
	private int toasts;
	private int logs;

	public static void main(String[] args) {
		for (Failure failure : JUnitCore.runClasses(Phone.class).getFailures()) {
			System.err.println(failure.getTrace());
			System.exit(1);
		}
		System.exit(0);
	}

	@Test
	public void run() throws Exception {
		open();
		System.out.print(screen());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			System.out.println("> " + line);
			try {
				command(line.trim());
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
			System.out.print(screen());
		}
	}

	/** Starts the stand-ins and opens MainActivity. */
	public void open() throws Exception {
		AppServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent().setClassName("com.chinaums.mposplugin", "com.chinaums.mpos.service.MposService");
		// The plugin object is handed over inside this process, so setDevice runs directly on the
		// binding thread and answers its listener before returning, not through another app's
		// service process as a real bind would.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), new MposPlugin());
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		if (network == null) {
			network = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
		}
		stack.push(Robolectric.buildActivity(MainActivity.class).setup());
		shadowOf(webView()).setCanGoBack(true); // the page's own history is not kept here: going back is counted
		settle();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.peek().get();
	}

	public WebView webView() {
		return top().findViewById(id("webView"));
	}

	public View view(String name) {
		return top().findViewById(id(name));
	}

	private int id(String name) {
		return top().getResources().getIdentifier(name, "id", top().getPackageName());
	}

	/** Carries out one command, then lets the app settle. */
	public void command(String line) throws Exception {
		String[] words = line.split(" ", 2);
		String rest = words.length > 1 ? words[1] : "";
		switch (words[0]) {
		case "tap":
			view(rest).performClick();
			break;
		case "type":
			String[] field = rest.split(" ", 2);
			((TextView) view(field[0])).setText(field.length > 1 ? field[1] : "");
			break;
		case "menu":
			shadowOf(top()).clickMenuItem(id(rest));
			break;
		case "js":
			js(rest.split(" "));
			break;
		case "alert":
			shadowOf(webView()).getWebChromeClient().onJsAlert(webView(), webView().getUrl(), rest,
					new JsResult(result -> { }));
			break;
		case "dialog":
			dialog().getButton("positive".equals(rest)
					? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			break;
		case "pick":
			pick(rest.isEmpty() ? null : new File(rest));
			break;
		case "back":
			AlertDialog shown = dialog();
			if (shown != null) {
				shown.onBackPressed();
			} else {
				top().onBackPressed();
			}
			break;
		case "net":
			shadowOf(top().getSystemService(ConnectivityManager.class))
					.setActiveNetworkInfo("on".equals(rest) ? network : null);
			break;
		case "restart":
			while (!stack.isEmpty()) {
				stack.pop().pause().stop().destroy();
			}
			open();
			break;
		default:
			System.out.println("unknown command: " + line);
		}
		settle();
	}

	/** Calls MyObj's method as the page does, on a thread of its own. */
	private void js(String[] words) throws Exception {
		Object bridge = shadowOf(webView()).getJavascriptInterface("MyObj");
		for (Method method : bridge.getClass().getMethods()) {
			if (method.getName().equals(words[0]) && method.getParameterCount() == words.length - 1) {
				Thread thread = new Thread(() -> {
					try {
						method.invoke(bridge, (Object[]) Arrays.copyOfRange(words, 1, words.length));
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				}, "JavaBridge");
				thread.start();
				thread.join();
				return;
			}
		}
		System.out.println("MyObj has no " + words[0] + " with " + (words.length - 1) + " arguments");
	}

	/** The camera or gallery app answers with the file, or is cancelled (file null). */
	private void pick(File file) throws Exception {
		Intent asked = external.intent;
		Intent data = null;
		if (file != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
			Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Files.copy(file.toPath(), Paths.get(out.getPath()), StandardCopyOption.REPLACE_EXISTING);
		} else if (file != null) {
			data = new Intent().setData(Uri.fromFile(file.getAbsoluteFile()));
		}
		external = null;
		shadowOf(top()).receiveResult(asked, file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
	}

	/** Idles the main looper until it and the app's network requests are done (10 s at most). */
	public void settle() throws Exception {
		long start = System.currentTimeMillis();
		do {
			shadowOf(Looper.getMainLooper()).idle();
			follow();
			Thread.sleep(20);
		} while (System.currentTimeMillis() - start < 10000 && (System.currentTimeMillis() - start < 100
				|| requesting() || !shadowOf(Looper.getMainLooper()).isIdle()));
	}

	private static boolean requesting() {
		for (StackTraceElement[] trace : Thread.getAllStackTraces().values()) {
			for (StackTraceElement element : trace) {
				if (element.getClassName().equals("com.loopj.android.http.AsyncHttpRequest")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Opens the activities that the app starts, and hands their results back. */
	private void follow() throws Exception {
		while (!stack.isEmpty()) {
			Activity top = top();
			if (top.isFinishing()) {
				int code = shadowOf(top).getResultCode();
				Intent data = shadowOf(top).getResultIntent();
				stack.pop().pause().stop().destroy();
				IntentForResult request = requests.remove(top);
				if (request != null && !stack.isEmpty()) {
					shadowOf(top()).receiveResult(request.intent, code, data);
				}
				continue;
			}
			IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
			if (next == null) {
				return;
			}
			// Only an activity named by a component in the app's own package is built and opened.
			// An implicit intent, or one for another package, launches nothing, unlike a real
			// phone that would start its handler. It is only kept in external for a later pick and
			// reported in the next screen.
			if (next.intent.getComponent() != null
					&& next.intent.getComponent().getPackageName().equals(top.getPackageName())) {
				Class<? extends Activity> type = Class.forName(next.intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				stack.push(Robolectric.buildActivity(type, next.intent).setup());
				requests.put(top(), next);
			} else {
				external = next;
				news.append("intent for another app: ").append(next.intent.getAction()).append(" ").append(next.intent.toUri(0)).append('\n');
			}
		}
	}

	/** The dialog that the top activity shows, if any. */
	public AlertDialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		Context owner = dialog == null ? null : dialog.getContext();
		while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
			owner = ((ContextWrapper) owner).getBaseContext();
		}
		return dialog instanceof AlertDialog && dialog.isShowing() && owner == top() ? (AlertDialog) dialog : null;
	}

	/** What the phone shows now, and what happened since the last look. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		if (stack.isEmpty()) {
			out.append("[app closed]\n");
		} else {
			out.append('[').append(top().getClass().getSimpleName()).append("]\n");
			views(top().getWindow().getDecorView(), out);
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		AlertDialog alert = dialog();
		if (alert != null) {
			out.append("dialog: ").append(shadowOf(alert).getTitle()).append(" | ")
					.append(shadowOf(alert).getMessage());
			if (alert instanceof ProgressDialog) {
				out.append(" ").append(((ProgressDialog) alert).getProgress()).append('%');
			}
			for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
				Button button = alert.getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE) {
					out.append(" [").append(which == DialogInterface.BUTTON_POSITIVE ? "positive " : "negative ")
							.append(button.getText()).append(']');
				}
			}
			out.append('\n');
		}
		out.append(news);
		news.setLength(0);
		List<ShadowLog.LogItem> items = ShadowLog.getLogs();
		for (; logs < items.size(); logs++) {
			ShadowLog.LogItem item = items.get(logs);
			if (item.type >= Log.DEBUG && !FRAMEWORK_TAGS.contains(item.tag)) {
				out.append("log ").append(item.tag).append(": ").append(item.msg).append('\n');
			}
		}
		return out.toString();
	}

	private static void views(View view, StringBuilder out) {
		if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
			out.append(view.getResources().getResourceEntryName(view.getId())).append(": ");
			if (view instanceof WebView) {
				out.append(shadowOf((WebView) view).getLastLoadedUrl());
				int reloads = shadowOf((WebView) view).getReloadInvocations();
				int backs = shadowOf((WebView) view).getGoBackInvocations();
				out.append(reloads > 0 ? " (reloaded " + reloads + "x)" : "").append(backs > 0 ? " (back " + backs + "x)" : "");
			} else {
				out.append(view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription() == null ? "" : view.getContentDescription());
			}
			out.append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				views(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The phone's media store: its scan gives back the file's own address, so the camera writes there. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * This media store keeps no rows, so query gives null where the platform's media provider
		 * returns a Cursor.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Inserting stores nothing and gives null, where the platform's media provider returns the
		 * content Uri of the new row. Delete and update likewise report zero rows changed.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
