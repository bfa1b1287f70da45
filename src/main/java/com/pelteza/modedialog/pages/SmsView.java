/*
 * SMS page of the switch dialog: it shows the number the code was sent to, takes the code by
 * typing, from an incoming SMS, or through the send button, and drives a PhoneConfirmPresenter.
 * Callbacks from the presenter are delayed so the progress dialog stays up for a minimum time, and
 * a successful verification reports regCompleted to the dialog through onSwitchDecision. A single
 * progressDialog field is shared by code requests and verifications, and submitCode checks it and
 * the dialog header to avoid overlapping submissions.
 */
package com.pelteza.modedialog.pages;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.api.DefaultApiImpl;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.RegisterStep2Response;
import com.pelteza.controls.SelectableEdittext;
import com.pelteza.localization.TX;
import com.pelteza.modedialog.SwitchModeAwareActivity;
import com.pelteza.registation.sms.PhoneConfirmPresenter;
import com.pelteza.registation.sms.PhoneConfirmView;
import com.pelteza.uiutils.LinkTouchMovementMethod;
import com.pelteza.uiutils.MaskWatcher;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

public class SmsView extends BasePage implements PhoneConfirmView {


    PhoneConfirmPresenter presenter;
    private SelectableEdittext codeInput;
    private CircularProgressView progressView;
    private CardView card;
    private MaskWatcher maskWatcher;
    /**
     * Never read or written after this initializer.
     */
    private boolean busy = false;
    Dialog progressDialog;
    TextView resendButton;

    public SmsView(SwitchModeAwareActivity activity, ViewGroup container, LayoutInflater inflater) {
        super(activity, container, inflater);

        rootView = inflater.inflate(R.layout.sms_verification_container, container, false);
        bindViews(rootView);
        presenter = new PhoneConfirmPresenter(this, false);
        presenter.setApi(DefaultApiImpl.getInstance(activity.getApp()));
    }

    private void bindViews(View container) {


        card = (CardView) container.findViewById(R.id.card_info);
        codeInput = (SelectableEdittext) container.findViewById(R.id.sms_code_edt);
        setupCodeInput();
        progressView = (CircularProgressView) container.findViewById(R.id.loading_progress);
        resendButton = (TextView) container.findViewById(R.id.btn_resend);
        resendButton.setText(TX.getString(R.string.resend));
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend does not request a new code here; it sends the user back to the phone
                // page through the dialog's resetPage.
                activity.getModeDialog().resetPage();
            }
        });
        View btnSend = container.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog = activity.createProgressDialog(TX.getString(R.string.requesting_sms_code));
                progressDialog.show();
                presenter.requestVerificationCode();
                // Resend stays disabled until onCodeRequested or onCodeRequestError re-enables it.
                resendButton.setEnabled(false);
            }
        });

        try {
            codeInput.getBackground().mutate().setColorFilter(Color.parseColor("#D8D8D8"), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setInfoText(String phoneNumber) {

        // The text is looked up when this is called rather than in bindViews, because the phone
        // number is known only when the dialog moves to this page.
        TextView textView = (TextView) rootView.findViewById(R.id.text_view);
        SpannableString decodedString = buildHighlightedMessage(phoneNumber);
        textView.setText(decodedString);
        textView.setMovementMethod(new LinkTouchMovementMethod());
        textView.setHighlightColor(0);
        textView.setTypeface(getApp().getTypeface(Typeface.BOLD));
    }


    /**
     * An SMS code goes straight to the presenter, skipping submitCode's guards and its progress
     * dialog; an empty or null code is ignored.
     */
    public void setCodeFromSms(String code) {
        if (!TextUtils.isEmpty(code)) {
            codeInput.setText(code);
            codeInput.setSelection(7);
            presenter.submitVerificationCode(code);
        }
    }

    private SpannableString buildHighlightedMessage(String phoneNumber) {

        String encodedString = TX.getString(R.string.confirm_phone_line1);
        SpannableString decodedString;
        if (encodedString == null) {
            decodedString = new SpannableString("");
        } else {
            String stringToReplace = "%1$s";
            // The span assumes the number is substituted exactly where "%1$s" stands: for a
            // template with the placeholder at index 13 and a 12-character number, the bold range
            // is 13 to 25.
            int start = encodedString.indexOf(stringToReplace);
            int end = start + phoneNumber.length();

            decodedString = new SpannableString(String.format(encodedString, phoneNumber));

            decodedString.setSpan(new StyleSpan(Typeface.BOLD),
                    start,
                    end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return decodedString;
    }


    @Override
    public void onCodeRequested(long executionTime) {
        // keep the progress dialog visible for at least 2.5 seconds
        long delay = executionTime < 2500 ? 2500 - executionTime : 1;

        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                // Clearing the field makes the next submitCode create a fresh dialog with its own
                // message.
                progressDialog = null;
                activity.getModeDialog().getHeader().hide();
                resendButton.setEnabled(true);
            }

        }, delay);

    }

    @Override
    public void onCodeRequestError(long executionTime, final ApiError error) {
        // The same minimum display time applies on failure, and the error is shown only after the
        // progress dialog closes.
        long delay = executionTime < 2500 ? 2500 - executionTime : 1;
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                progressDialog = null;
                activity.getModeDialog().getHeader().hide();
                activity.handleApiError(error);
                resendButton.setEnabled(true);
            }

        }, delay);
    }

    @Override
    public void onCityLocated(long executionTime, String city, String country) {

    }

    @Override
    public void onLocateCityError(ApiError error) {

    }

    @Override
    public void onUpdateCityError(ApiError error) {

    }

    private void setupCodeInput() {
        codeInput.setHint("--- ---");
        maskWatcher = new MaskWatcher(codeInput, new MaskWatcher.OnCodeEnteredListener() {
            @Override
            public void onCodeEntered(String code) {
                // A complete code that arrives while a request or verification dialog is still up
                // is dropped, not queued.
                if (progressDialog != null && progressDialog.isShowing()) {
                    return;
                }
                submitCode(code);
            }
        });
        codeInput.addTextChangedListener(maskWatcher);
    }

    final void submitCode(String newCode) {
        resendButton.setEnabled(false);
        // This guard stops a second submission while one is still running: a showing progress
        // dialog or a visible header means a request is in flight.
        if ((progressDialog != null && progressDialog.isShowing()) || activity.getModeDialog().getHeader().isVisible()) {
            return;
        }

        presenter.submitVerificationCode(newCode);
        // An existing dialog is shown again as is, so it keeps whatever message it was created
        // with.
        if (progressDialog == null) {
            progressDialog = activity.createProgressDialog(TX.getString(R.string.verifing_sms_code));
            progressDialog.show();
        } else {
            progressDialog.show();
        }
    }

    @Override
    public void onVerificationSuccess(long executionTime, final RegisterStep2Response result) {

        // The watcher is removed first so edits made during the delay cannot submit the code a
        // second time.
        codeInput.removeTextChangedListener(maskWatcher);
        long delay = executionTime < 2500 ? 2500 - executionTime : 1;

        codeInput.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    activity.getModeDialog().getHeader().hide();
                    resendButton.setEnabled(true);
                    if (callbacks != null) {
                        // regCompleted decides the next step: true only notifies the host, false
                        // sends the dialog to the status page.
                        callbacks.onSwitchDecision(result.regCompleted);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, delay);
    }

    @Override
    public void onVerificationError(long executionTime, ApiError error) {
        // Errors are handled at once, without the minimum delay, and the input and resend button
        // are enabled again for another attempt.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        codeInput.setEnabled(true);
        resendButton.setEnabled(true);
        activity.getModeDialog().getHeader().hide();
        activity.handleApiError(error);
    }


}
