/*
 * The constructor builds a vertical layout of header image, title and content above a row with the
 * negative button before the positive one; a tap dismisses the dialog, then calls that button's
 * callback unless null.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Small working replacement for the dialog library (stubs/): a header image, title, content
 * and two buttons; a tap dismisses the dialog and calls that button's callback.
 */
public class StyledDialog extends Dialog {

    public interface ButtonCallback {
        void onClick(StyledDialog dialog, DialogButton which);
    }

    StyledDialog(Context context, int image, CharSequence title, CharSequence content,
                 CharSequence positiveText, ButtonCallback onPositive,
                 CharSequence negativeText, ButtonCallback onNegative) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView header = new ImageView(context);
        header.setImageResource(image);
        header.setAdjustViewBounds(true);
        layout.addView(header);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(20);
        titleView.setPadding(32, 24, 32, 8);
        layout.addView(titleView);
        TextView contentView = new TextView(context);
        contentView.setText(content);
        contentView.setPadding(32, 8, 32, 8);
        layout.addView(contentView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(button(negativeText, DialogButton.NEGATIVE, onNegative));
        buttons.addView(button(positiveText, DialogButton.POSITIVE, onPositive));
        layout.addView(buttons);
        setContentView(layout);
    }

    private Button button(CharSequence text, final DialogButton which, final ButtonCallback callback) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onClick(StyledDialog.this, which);
                }
            }
        });
        return button;
    }
}
