package com.nornelix.tvpartner.guide;

import static com.nornelix.tvpartner.common.Wait.*;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nornelix.tvpartner.R;

import java.util.ArrayList;
import java.util.List;

/** Test helpers: waiting for the main looper, taps, list rows, and a network that is down. */
final class GuideUi {

	private GuideUi() {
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

}
