// Stand-in for the cn.hzgames framework (not served), written from its callers.
package cn.hzgames.http.volley.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that AsyncHttp.setImageUri fills from the network. */
public class NetworkImageView extends ImageView {

	public NetworkImageView(Context context) {
		super(context);
	}

	public NetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
