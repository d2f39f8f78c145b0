// Stand-in for the PhotoView library's attacher (not served by any registry): only its tap listener type.
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {
	public interface OnPhotoTapListener {
		// x and y are the tap's place on the photo, from 0 to 1.
		void onPhotoTap(View view, float x, float y);
	}
}
