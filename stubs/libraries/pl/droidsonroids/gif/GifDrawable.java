// Stand-in for the android-gif-drawable library (not served by any registry): animates a GIF file with the framework's Movie decoder.
package pl.droidsonroids.gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/**
 * Alpha and, below, a colour filter are ignored in this stub; android-gif-drawable's GifDrawable
 * applies both when drawing.
 */
@SuppressWarnings("deprecation")
public class GifDrawable extends Drawable {
	private final Movie movie;
	private final long start = SystemClock.uptimeMillis();

	public GifDrawable(File file) throws IOException {
		movie = Movie.decodeFile(file.getAbsolutePath());
		if (movie == null) {
			throw new IOException("Not a GIF: " + file);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		int duration = movie.duration();
		movie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - start) % duration) : 0);
		canvas.save();
		if (movie.width() > 0 && movie.height() > 0) {
			canvas.scale((float) getBounds().width() / movie.width(), (float) getBounds().height() / movie.height());
		}
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (duration > 0) {
			invalidateSelf();
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return movie.width();
	}

	@Override
	public int getIntrinsicHeight() {
		return movie.height();
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
