/*
 * Builds AlertDialogs that show a title and either a custom view or a message inside a layout
 * inflated by this class, instead of using the platform's own title and message areas. The title,
 * message and view setters only record values. create then runs layout, which inflates and fills
 * the layout and hands it to the base builder before the base create runs, so those setters must
 * be called first. Button setters pass straight through to the base builder. The constructor's
 * canceled-on-touch-outside flag is applied to each dialog.
 */
package com.dortedex.lib.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogBuilder extends AlertDialog.Builder {
    private Context ourContext;
    private View ourView;
    private String ourMessage;
    private String ourTitle;
    private boolean ourCanceledOnTouchOutside;

    public DialogBuilder(Context context) {
        this(context, false);
    }

    public DialogBuilder(Context context, boolean canceledOnTouchOutside) {
        super(context);

        ourContext = context;
        ourCanceledOnTouchOutside = canceledOnTouchOutside;
    }

    @Override
    public AlertDialog create() {
        layout();

        AlertDialog dialog = super.create();
        dialog.setCanceledOnTouchOutside(ourCanceledOnTouchOutside);
        return dialog;
    }

    @Override
    public AlertDialog show() {
        AlertDialog dialog = create();
        dialog.show();
        // The flag is applied again once the dialog is shown, not only at create.
        dialog.setCanceledOnTouchOutside(ourCanceledOnTouchOutside);
        return dialog;
    }

    @Override
    public DialogBuilder setTitle(int resId) {
        // Resolved immediately through the context, so the stored value is a plain string, as with
        // the CharSequence overload.
        ourTitle = ourContext.getString(resId);
        return this;
    }

    @Override
    public DialogBuilder setTitle(CharSequence title) {
        // A null title stays null, which later hides the title text view.
        ourTitle = title != null ? title.toString() : null;
        return this;
    }

    @Override
    public DialogBuilder setView(View view) {
        ourView = view;
        return this;
    }

    @Override
    public DialogBuilder setMessage(int resId) {
        // Resolves the string and reuses the CharSequence overload, so both paths store the
        // message the same way.
        return setMessage(ourContext.getString(resId));
    }

    @Override
    public DialogBuilder setMessage(CharSequence message) {
        ourMessage = message != null ? message.toString() : null;
        return this;
    }

    @Override
    public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // The cast holds because the base builder's setters return the builder itself, which keeps
        // chained calls typed as DialogBuilder.
        return (DialogBuilder) super.setPositiveButton(text, listener);
    }

    @Override
    public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return (DialogBuilder) super.setPositiveButton(textId, listener);
    }

    @Override
    public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return (DialogBuilder) super.setNegativeButton(text, listener);
    }

    @Override
    public DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return (DialogBuilder) super.setNegativeButton(textId, listener);
    }

    private void updateTitleTextView(LinearLayout mainLayout) {
        TextView titleTextView = (TextView) mainLayout.findViewById(R.id.dialog_title_text_view);
        if (ourTitle != null) {
            titleTextView.setText(ourTitle);
            titleTextView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so an absent title takes no space.
            titleTextView.setVisibility(View.GONE);
        }
    }

    private void layout() {
        // A custom view takes precedence over a message.
        int layoutResId = ourView != null ? R.layout.view_dialog : R.layout.message_dialog;
        // Inflated with no parent and anew on every create; it is attached only when passed to the
        // base builder as the dialog's view.
        LinearLayout mainLayout = (LinearLayout) LayoutInflater.from(ourContext).inflate(layoutResId, null);

        updateTitleTextView(mainLayout);

        if (ourView != null) {
            // The custom view is appended after the layout's existing children, which include the
            // title text view.
            mainLayout.addView(ourView);
            super.setView(mainLayout);
        } else if (ourMessage != null) {
            TextView textView = (TextView) mainLayout.findViewById(R.id.message_dialog_message_text_view);
            textView.setText(ourMessage);

            super.setView(mainLayout);
        } else {
            // With neither a view nor a message, no custom layout is used, and the title, possibly
            // null, goes to the base builder's own title area.
            super.setTitle(ourTitle);
        }
    }
}
