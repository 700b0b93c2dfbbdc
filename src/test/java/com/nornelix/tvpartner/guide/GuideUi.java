package com.nornelix.tvpartner.guide;

import static com.nornelix.tvpartner.common.Wait.*;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nornelix.tvpartner.R;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: waiting for the main looper, taps, list rows, and a network that is down. */
final class GuideUi {
	private static final ProxySelector DEFAULT = ProxySelector.getDefault();

	private GuideUi() {
	}

	/** A finger down and up on v. */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/** Pulls the list down past its header and lets go. */
	static void pullDown(ListView lv) {
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// the list takes the gesture over from the row once it moves past the touch slop
		for (int y = 50; y <= 450; y += 100) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 450, 0));
	}

	static ListView list(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.guide_listview);
	}

	static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Row i as the list's adapter builds it. */
	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The "查看更多" footer of an XListView. */
	static void loadMore(ListView lv) {
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		((android.view.ViewGroup) footer).getChildAt(0).performClick();
	}

	static <T extends Fragment> List<T> fragments(FragmentActivity a, Class<T> cls) {
		List<T> out = new ArrayList<T>();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				out.add(cls.cast(f));
			}
		}
		return out;
	}

	/** Every HTTP connection fails from now on (until online()). */
	static void offline() {
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress("127.0.0.1", 1)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, java.io.IOException ioe) {
			}
		});
	}

	static void online() {
		ProxySelector.setDefault(DEFAULT);
	}
}
