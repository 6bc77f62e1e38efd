/*
 * Shows a non-cancelable dialog with a spinning image and a message. Builder.create inflates
 * wait_layout with the "Dialog" style and sets the title text. show starts the spin and dismiss
 * stops it.
 */
package videochat.hesihudong.com.androidvideochat;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

public class WaitDialog extends Dialog {

    private RotateAnimation mAnim;

    public WaitDialog(Context context) {
        super(context);
        this.setCancelable(false);
        initAnim();
    }

    public WaitDialog(Context context, int theme) {
        super(context, theme);
        this.setCancelable(false);
        initAnim();
    }

    private void initAnim() {
        // One full turn around the view's centre takes 1.5 s and repeats until dismiss cancels it.
        mAnim = new RotateAnimation(0.0F, 360.0F, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        mAnim.setDuration(1500L);
        mAnim.setRepeatCount(Animation.INFINITE);
        mAnim.setRepeatMode(Animation.RESTART);
        mAnim.setStartTime(Animation.START_ON_FIRST_FRAME);
    }

    public void show() {
        // Needs a content view containing imgRound. create() supplies one, but a dialog built with
        // the constructors alone has none.
        findViewById(R.id.imgRound).startAnimation(mAnim);
        super.show();
    }

    public void dismiss() {
        // The animation is cancelled before dismissing, so it does not keep running after the
        // dialog is hidden.
        mAnim.cancel();
        super.dismiss();
    }

    public static class Builder {
        private Context context;
        private String title;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public WaitDialog create() {
            // get the layout inflater
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // instantiate the dialog with the custom Theme
            final WaitDialog dialog = new WaitDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.wait_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView mTextView = (TextView)layout.findViewById(R.id.txtWait);
            // The title set on the Builder becomes the dialog's message text.
            mTextView.setText(title);

            dialog.setContentView(layout);
            return dialog;
        }
    }
}
