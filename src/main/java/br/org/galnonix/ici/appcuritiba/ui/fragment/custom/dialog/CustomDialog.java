/*
 * Builds a themed dialog from a fluent Builder: setters store the title, the message or a custom
 * body view, up to three buttons, visibility flags, colours and text styles, and create() inflates
 * the template layout and applies them all in one pass. Each create() makes a new CustomDialog and
 * keeps it in the builder, where dismiss() and the button handlers use it, so dismiss() needs
 * create() or show() to have run first. Positive and negative buttons call their listener and then
 * dismiss; the extra button only calls its listener. The window is stretched to full width and
 * centred over a transparent inset background.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import de.hdodenhof.circleimageview.CircleImageView;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.dialog_style);
    }

    public static class Builder {

        /**
         * Last dialog built by create(); null until then and replaced on each create().
         */
        private CustomDialog mCustomDialog;
        private final Context mContext;
        private CharSequence mTitle, mMessage, mPositiveButtonText, mNegativeButtonText, mExtraButtonText;
        private View mContentView;
        private int mContentViewId;
        private DialogInterface.OnClickListener mPositiveButtonClickListener, mNegativeButtonClickListener, mExtraButtonClickListener;
        /**
         * These take View visibility constants (VISIBLE, INVISIBLE, GONE) and are applied to their
         * views unchanged.
         */
        private int mVisibleTopDialog = View.VISIBLE;
        private int mVisiblePainelButton = View.VISIBLE;
        private int mVisibleIconCloseButton = View.GONE;
        private CustomDialogListener listener;
        /**
         * Colour resource ids, turned into colours with ContextCompat.getColor in create().
         */
        private int mTitleColor = R.color.app_black;
        private int titleStyle = Typeface.BOLD;
        private int backgroundColor = R.color.dialog_bg;
        private boolean mCancelable = true;
        private OnDismissListener onDismissListener;
        private int positiveStyle = Typeface.BOLD;
        private int negativeStyle = Typeface.BOLD;
        /**
         * Set by create(), so getExtraButton returns null before the first create().
         */
        private Button btnExtra;
        /**
         * Resource ids; 0 means unset, since create() applies them only when greater than zero.
         */
        private int btnExtraBackgroundColor, btnExtraTextColor;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * The listener's onDimiss runs when the dialog is closed through the close icon or
         * Builder.dismiss(), not through the positive or negative buttons.
         */
        public Builder(Context context, CustomDialogListener listener) {
            mContext = context;
            this.listener = listener;
        }

        public Builder setTitle(int resourceId) {
            // getText keeps any styling in the string resource.
            mTitle = mContext.getText(resourceId);
            return this;
        }

        public Builder setTitle(CharSequence text) {
            mTitle = text;
            return this;
        }

        public Builder setMessage(int resourceId) {
            mMessage = mContext.getText(resourceId);
            return this;
        }

        public Builder setMessage(CharSequence text) {
            mMessage = text;
            return this;
        }

        public Builder setPositiveButton(int resourceId, OnClickListener listener) {
            mPositiveButtonText = mContext.getText(resourceId);
            mPositiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            mPositiveButtonText = text;
            mPositiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveStyle(int style) {
            this.positiveStyle = style;
            return this;
        }

        public Builder setNegativeButton(int resourceId, OnClickListener listener) {
            mNegativeButtonText = mContext.getText(resourceId);
            mNegativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            mNegativeButtonText = text;
            mNegativeButtonClickListener = listener;
            return this;
        }

        public Builder setExtraButton(CharSequence text, OnClickListener listener) {
            mExtraButtonText = text;
            mExtraButtonClickListener = listener;
            return this;
        }

        public Button getExtraButton() {
            return btnExtra;
        }

        public Builder setNegativeStyle(int style) {
            this.negativeStyle = style;
            return this;
        }

        public Builder setCancelable(boolean boo) {
            mCancelable = boo;

            return this;
        }

        public Builder setContentView(View view) {
            mContentView = view;
            return this;
        }

        /**
         * Inflates the layout, which then stands as the dialog body in place of the message.
         */
        public Builder setContentView(int layoutId) {
            // With a null parent the inflated root keeps no layout params from XML; create() gives
            // it full width and wrapped height.
            mContentView = LayoutInflater.from(mContext).inflate(layoutId, null);
            return this;
        }

        public Builder setPainelButtonsVisible(int visible) {
            this.mVisiblePainelButton = visible;
            return this;
        }

        public Builder setIconClosedVisible(int visible) {
            this.mVisibleIconCloseButton = visible;
            return this;
        }

        public Builder setmTitleColor(int mTitleColor) {
            this.mTitleColor = mTitleColor;
            return this;
        }

        public Builder setTitleStyle(int style) {
            this.titleStyle = style;
            return this;
        }

        public Builder setBacgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setBtnExtraBackgroundColor(int color) {
            this.btnExtraBackgroundColor = color;
            return this;
        }

        public Builder setBtnExtraTextColor(int color) {
            this.btnExtraTextColor = color;
            return this;
        }

        /**
         * Notifies the listener before dismissing; mCustomDialog is null before create(), so
         * calling this earlier throws NullPointerException.
         */
        public Builder dismiss() {
            if (listener != null)
                listener.onDimiss();
            mCustomDialog.dismiss();
            return this;
        }

        public Builder setEventDismiss(OnDismissListener dismissListener) {
            this.onDismissListener = dismissListener;
            return this;
        }

        public Builder setTopDialogVisible(int visible) {
            this.mVisibleTopDialog = visible;
            return this;
        }


        /**
         * Every call inflates a new layout and builds a new dialog, so a builder reused after
         * show() yields a separate dialog.
         */
        public CustomDialog create() {

            LayoutInflater inflater = LayoutInflater.from(mContext);
            View layout = inflater.inflate(R.layout.template_custom_dialog, null);
            mCustomDialog = new CustomDialog(mContext);

            mCustomDialog.setCancelable(mCancelable);
            TextView title = (TextView) layout.findViewById(R.id.title);
            TextView message = (TextView) layout.findViewById(R.id.message);
            Button negativeButton = (Button) layout.findViewById(R.id.cancel_btn);
            Button positiveButton = (Button) layout.findViewById(R.id.confirm_btn);
            btnExtra = layout.findViewById(R.id.btn_extra);
            View viewButtonsSeparator = layout.findViewById(R.id.vertical_line);
            View painelBtn = layout.findViewById(R.id.btns_panel);
            CircleImageView btnCloseDialog = layout.findViewById(R.id.img_close_dialog);
            ConstraintLayout topdialog = layout.findViewById(R.id.top_dialog);

            topdialog.setVisibility(mVisibleTopDialog);
            // backgroundColor holds a colour resource id, so it is resolved here, not passed as a
            // raw colour.
            layout.findViewById(R.id.dialog_layout).setBackgroundColor(ContextCompat.getColor(mContext, backgroundColor));
            painelBtn.setVisibility(mVisiblePainelButton);
            btnCloseDialog.setVisibility(mVisibleIconCloseButton);

            // Set only when given, so this dialog has no dismiss listener of its own otherwise.
            if (onDismissListener != null)
                mCustomDialog.setOnDismissListener(onDismissListener);

            // The close icon is GONE unless setIconClosedVisible changes it; when clicked it
            // mirrors Builder.dismiss().
            btnCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onDimiss();
                    mCustomDialog.dismiss();

                }
            });

            // set the dialog title
            if (TextUtils.isEmpty(mTitle)) {
                title.setVisibility(View.GONE);
            } else {
                title.setText(mTitle);
                title.setTextColor(ContextCompat.getColor(mContext, mTitleColor));
                title.setTypeface(title.getTypeface(), titleStyle);
            }

            if (mContentViewId == 0) {
                // set the message
                if (mContentView != null) {
                    // add the contentView to the dialog body
                    ((LinearLayout) layout.findViewById(R.id.message_layout))
                            .removeAllViews();
                    ((LinearLayout) layout.findViewById(R.id.message_layout))
                            .addView(
                                    mContentView,
                                    new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT));
                } else {
                    message.setText(mMessage);
                }
            }

            // Four cases: with no button text a default "Ok" positive button with no listener is
            // used; with positive only or negative only, the single button gets the full-width
            // background and the other button and separator are hidden; with both, the layout's
            // default two-button look stays. Setting "Ok" here, before the wiring below, is what
            // makes that button get its text and click handler.
            if (mPositiveButtonText == null && mNegativeButtonText == null) {
                setPositiveButton("Ok", null);
                positiveButton.setBackgroundResource(R.drawable.dialog_sigle_btn_selector);
                negativeButton.setVisibility(View.GONE);
                viewButtonsSeparator.setVisibility(View.GONE);
            } else if (mPositiveButtonText != null && mNegativeButtonText == null) {
                positiveButton.setBackgroundResource(R.drawable.dialog_sigle_btn_selector);
                negativeButton.setVisibility(View.GONE);
                viewButtonsSeparator.setVisibility(View.GONE);
            } else if (mPositiveButtonText == null) {
                positiveButton.setVisibility(View.GONE);
                negativeButton.setBackgroundResource(R.drawable.dialog_sigle_btn_selector);
                viewButtonsSeparator.setVisibility(View.GONE);
            }

            // set the positive button
            if (mPositiveButtonText != null) {
                positiveButton.setText(mPositiveButtonText);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener gets the dialog and BUTTON_POSITIVE; the dialog is then
                        // dismissed whether or not a listener was set.
                        if (mPositiveButtonClickListener != null) {
                            mPositiveButtonClickListener.onClick(mCustomDialog, DialogInterface.BUTTON_POSITIVE);
                        }
                        mCustomDialog.dismiss();
                    }
                });
                positiveButton.setTypeface(Typeface.DEFAULT, positiveStyle);
            }
            // set the negative button
            if (mNegativeButtonText != null) {
                negativeButton.setText(mNegativeButtonText);
                negativeButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        if (mNegativeButtonClickListener != null) {
                            mNegativeButtonClickListener.onClick(mCustomDialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                        }
                        mCustomDialog.dismiss();
                    }
                });
                negativeButton.setTypeface(Typeface.DEFAULT, negativeStyle);
            }

            // Shown only when Util.temValor accepts the text; the horizontal line is hidden while
            // the extra button is visible.
            if (Util.temValor(mExtraButtonText)) {
                layout.findViewById(R.id.horizontal_line).setVisibility(View.GONE);
                btnExtra.setVisibility(View.VISIBLE);
                btnExtra.setText(mExtraButtonText);
                if (btnExtraTextColor > 0)
                    btnExtra.setTextColor(ContextCompat.getColor(mContext, btnExtraTextColor));
                if (btnExtraBackgroundColor > 0)
                    btnExtra.setBackgroundResource(btnExtraBackgroundColor);
                // Unlike the other two buttons, this one does not dismiss the dialog, so its
                // listener must close it if needed.
                btnExtra.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        if (mExtraButtonClickListener != null) {
                            mExtraButtonClickListener.onClick(mCustomDialog,
                                    DialogInterface.BUTTON_NEUTRAL);
                        }
                    }
                });
            } else
                btnExtra.setVisibility(View.GONE);

            layout.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.FILL_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

            mCustomDialog.setContentView(layout, params);
            // The transparent inset leaves a 10-pixel margin around the full-width window, so the
            // dialog does not touch the screen edges.
            ColorDrawable backgroundColor = new ColorDrawable(Color.TRANSPARENT);
            InsetDrawable inset = new InsetDrawable(backgroundColor, 10);
            mCustomDialog.getWindow().setBackgroundDrawable(inset);
            mCustomDialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            mCustomDialog.getWindow().setGravity(Gravity.CENTER);

            return mCustomDialog;
        }

        /**
         * Builds a new dialog through create(), shows it, and returns it so the caller can keep a
         * handle on it.
         */
        public CustomDialog show() {
            mCustomDialog = create();
            mCustomDialog.show();
            return mCustomDialog;
        }

        public interface CustomDialogListener {
            void onDimiss();
        }
    }
}
