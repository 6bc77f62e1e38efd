/*
 * Builds a non-cancelable themed dialog with a title, an optional single confirm button, and a
 * body that shows either a text message or a custom view. Builder collects the texts, the view and
 * the click listener. create then inflates dialog_one_btn_layout, fills the title, wires or hides
 * the button and fills the body. It returns the dialog without showing it.
 */
package videochat.hesihudong.com.androidvideochat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomOneBtnDialog extends Dialog {

    /**
     * Both constructors turn off cancel by the back key and by touching outside, so the dialog
     * closes only when code dismisses it.
     */
    public CustomOneBtnDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    public CustomOneBtnDialog(Context context, int theme) {
        super(context, theme);
        setCancelable(false);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private View contentView;
        private OnClickListener positiveButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
        public Builder setMessage(int message) {
            // The text resource must be plain and unstyled, because getText's CharSequence is cast
            // to String.
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(int title){
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         *
         * @param positiveButtonText
         * @return
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         OnClickListener listener) {
            // As with setMessage(int), the resource must be plain text for the String cast to
            // work.
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            // A null listener leaves the button visible but with no click handler attached, as
            // create shows.
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public CustomOneBtnDialog create() {
            // In the body, a message takes precedence: contentView replaces the default body only
            // when no message was set, and with neither the layout's own body content stays.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomOneBtnDialog dialog = new CustomOneBtnDialog(context, R.style.Dialog);
            // Inflated without a parent, then added at full width with height wrapping its
            // content.
            View layout = inflater.inflate(R.layout.dialog_one_btn_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 设置标题
            TextView txtTitle = (TextView) layout.findViewById(R.id.title);
            // A null title leaves the title view empty.
            txtTitle.setText(title);
            // set the confirm button
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(positiveButtonText);
                // The listener receives the dialog and BUTTON_POSITIVE. The click does not dismiss
                // the dialog by itself, so the listener must do that.
                if (positiveButtonClickListener != null) {
                    layout.findViewById(R.id.positiveButton)
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveButtonClickListener.onClick(
                                            dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(contentView,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
