/*
 * Decodes a raw GIF resource into a Movie and loops it: each draw maps the time since the first
 * draw onto the movie's timeline, then invalidates itself.
 */
package videochat.hesihudong.com.androidvideochat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

/**
 * 循环播放GIF资源的控件
 */
public class GifView extends View {

    private Movie mMovie;
    private long mMovieStart = 0;

    public GifView(Context context) {
        super(context);
        //Movie只能软件绘制
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResource(int movieResourceId) {
        mMovie = Movie.decodeStream(getResources().openRawResource(movieResourceId));
        // Restart from frame zero on the next draw.
        mMovieStart = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        // A zero duration falls back to 1000 ms to avoid dividing by zero; 2500 ms elapsed with a
        // 1000 ms movie shows the frame at 500.
        int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
        mMovie.setTime((int) ((now - mMovieStart) % duration));
        mMovie.draw(canvas, 0, 0);
        //显示期间不断重绘 循环播放
        invalidate();
    }
}
