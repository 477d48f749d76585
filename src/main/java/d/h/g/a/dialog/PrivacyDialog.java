/*
 * Shows the privacy consent dialog, which back and outside taps cannot close. onCreate wires the
 * continue and cancel buttons to the PrivacyActionListener, each calling the listener before
 * dismissing. applyLinkSpans then builds the body text with the privacy and agreement phrases
 * colored and clickable. Link taps call the listener but leave the dialog open.
 */
package d.h.g.a.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.screen.recorder.R;

import app.ui.ResourceUtils;

public class PrivacyDialog extends Dialog {
    public TextView continueButton;
    public TextView cancelButton;
    public TextView contentView;
    public PrivacyActionListener listener;
    public PrivacyDialog(Context context) {
        super(context, R.style.CustomDialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        contentView = findViewById(R.id.tv_content);
        continueButton = findViewById(R.id.btn_continue);
        cancelButton = findViewById(R.id.btn_cancel);
        continueButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onContinue();
            }
            dismiss();

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        cancelButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        applyLinkSpans();
    }

    /**
     * Formats the content string with the two link phrases, then finds each phrase with
     * lastIndexOf. If a phrase also occurs earlier in the text, only its final copy becomes a
     * link. Example: a 6-character privacy phrase starting at index 20 gets its spans over 20 to
     * 26.
     */
    public final void applyLinkSpans() {
        String text1 = ResourceUtils.getString(R.string.privacy_dialog_content_privacy_link);
        String text2 = ResourceUtils.formatString(R.string.privacy_dialog_content_agreement_link);
        String text = ResourceUtils.formatString(R.string.privacy_dialog_content, text1, text2);
        int index1 = text.lastIndexOf(text1);
        int index2 = text.lastIndexOf(text2);
        SpannableString ss = new SpannableString(text);
        ClickableSpan span1 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Removes the default link underline; the color comes from the separate
                // ForegroundColorSpan.
                ds.setUnderlineText(false);
            }

            @Override
            @SensorsDataInstrumented
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onPrivacyLinkClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        };
        ClickableSpan span2 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }

            @Override
            @SensorsDataInstrumented
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onAgreementLinkClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        };
        int color = Color.parseColor("#266ef2");
        // A phrase missing from the formatted text has index -1, so it gets no span and stays
        // plain.
        if (index1 >= 0) {
            ss.setSpan(span1, index1, index1 + text1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(color), index1, index1 + text1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        if (index2 >= 0) {
            ss.setSpan(span2, index2, index2 + text2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(color), index2, index2 + text2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        contentView.setText(ss);
        // LinkMovementMethod is required for the ClickableSpans to receive taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The field is read at click time, so the listener can be set before or after the dialog is
     * shown.
     */
    public PrivacyDialog setListener(PrivacyActionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The two link callbacks leave the dialog open; onCancel and onContinue run just before it is
     * dismissed.
     */
    public interface PrivacyActionListener {
        void onPrivacyLinkClick();
        void onAgreementLinkClick();
        void onCancel();
        void onContinue();
    }
}
