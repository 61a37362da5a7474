// Stand-in for the StandOut floating-window library (not served here): a Service that shows each
// window id as a ui.Window in the WindowManager, with only the members FloatWindow uses.
package wei.mark.standout;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import wei.mark.standout.ui.Window;

public abstract class StandOutWindow extends Service {

	public static final int DEFAULT_ID = 0;
	public static final String ACTION_SHOW = "wei.mark.standout.SHOW";
	public static final String ACTION_CLOSE_ALL = "wei.mark.standout.CLOSE_ALL";
	private static final String EXTRA_ID = "id";

	private final Map<Integer, Window> windows = new HashMap<Integer, Window>();

	public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
		context.startService(getShowIntent(context, cls, id));
	}

	public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
		context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
	}

	public static Intent getShowIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
		return new Intent(context, cls).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id);
	}

	public abstract String getAppName();

	public abstract int getAppIcon();

	public abstract void createAndAttachView(int id, FrameLayout frame);

	public abstract StandOutLayoutParams getParams(int id, Window window);

	public String getTitle(int id) {
		return getAppName();
	}

	public int getFlags(int id) {
		return 0;
	}

	public Intent getPersistentNotificationIntent(int id) {
		return null;
	}

	public int getHiddenIcon() {
		return getAppIcon();
	}

	public String getHiddenNotificationTitle(int id) {
		return getTitle(id);
	}

	public String getHiddenNotificationMessage(int id) {
		return "";
	}

	public Intent getHiddenNotificationIntent(int id) {
		return null;
	}

	public Animation getShowAnimation(int id) {
		return AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
	}

	public Animation getHideAnimation(int id) {
		return AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
	}

	public final boolean isExistingId(int id) {
		return windows.containsKey(id);
	}

	/** The smallest id that no open window uses. */
	public final int getUniqueId() {
		int id = DEFAULT_ID;
		while (windows.containsKey(id))
			id++;
		return id;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_SHOW.equals(intent.getAction())) {
			showWindow(intent.getIntExtra(EXTRA_ID, DEFAULT_ID));
		} else if (intent != null && ACTION_CLOSE_ALL.equals(intent.getAction())) {
			closeAllWindows();
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		closeAllWindows();
		super.onDestroy();
	}

	private void showWindow(int id) {
		if (isExistingId(id))
			return;
		// asked before the id is registered, so a first show is told apart from a restore
		Animation animation = getShowAnimation(id);
		Window window = new Window(this);
		createAndAttachView(id, window);
		getWindowManager().addView(window, getParams(id, window));
		windows.put(id, window);
		// the content that createAndAttachView put in the frame comes in with the animation
		if (animation != null && window.getChildCount() > 0)
			window.getChildAt(0).startAnimation(animation);
	}

	private void closeAllWindows() {
		for (Window window : windows.values())
			getWindowManager().removeView(window);
		windows.clear();
	}

	private WindowManager getWindowManager() {
		return (WindowManager) getSystemService(WINDOW_SERVICE);
	}

	/** Overlay parameters for one window, placed at x, y from the top left and kept on screen. */
	public class StandOutLayoutParams extends WindowManager.LayoutParams {

		public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos) {
			super(w, h, Build.VERSION.SDK_INT >= 26 ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
					FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
			gravity = Gravity.TOP | Gravity.LEFT;
			DisplayMetrics screen = getResources().getDisplayMetrics();
			x = Math.max(0, Math.min(xpos, screen.widthPixels - w));
			y = Math.max(0, Math.min(ypos, screen.heightPixels - h));
		}
	}
}
