/*
 * Chained setters, each returning the builder, collect the header image, texts and button
 * callbacks; show() passes them to a new StyledDialog, shows it and returns it.
 */
package unnamed;

import android.content.Context;

/**
 * Small working replacement for the dialog library's builder (stubs/): collects the header
 * image, texts and callbacks, then shows a StyledDialog.
 */
public class HeaderDialog {

    public static class Builder {
        private final Context context;
        private int image;
        private CharSequence title, content, positiveText, negativeText;
        private StyledDialog.ButtonCallback onPositive, onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder image(int image) {
            this.image = image;
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder onPositive(StyledDialog.ButtonCallback onPositive) {
            this.onPositive = onPositive;
            return this;
        }

        public Builder negativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder onNegative(StyledDialog.ButtonCallback onNegative) {
            this.onNegative = onNegative;
            return this;
        }

        public StyledDialog show() {
            StyledDialog dialog = new StyledDialog(context, image, title, content,
                    positiveText, onPositive, negativeText, onNegative);
            dialog.show();
            return dialog;
        }
    }
}
