/*
 * Lets the user pick one of three language options shown as radio buttons: English, Unicode
 * Myanmar and Zawgyi. The constructor takes the current language code and a Unicode flag, and
 * onCreate pre-checks the matching button from them. Tapping a radio button sets all three check
 * states, calls the matching LanguageListener method and dismisses the dialog. Cancel and back
 * only dismiss.
 */
package com.mq.zaldevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.vtg.app.mymytel.R;

public class LanguageDialog extends Dialog {
    private String currentLanguage;
    private boolean isUnicode;
    private LanguageListener listener;
    private RadioButton englishRadio;
    private RadioButton myanmarRadio;
    private RadioButton zawgyiRadio;

    public LanguageDialog(Context context, String currentLang, boolean isUnicode, LanguageListener listener) {
        super(context, R.style.WideDialog);
        this.currentLanguage = currentLang;
        this.isUnicode = isUnicode;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_change_language);
        TextView lblTitle = (TextView) findViewById(R.id.change_language);
        lblTitle.setText(R.string.dlg_change_lang_title);

        TextView lblEnglish = (TextView) findViewById(R.id.change_eng);
        lblEnglish.setText(R.string.dlg_change_lang_en);
        TextView lblUnicode = (TextView) findViewById(R.id.change_unicode);
        lblUnicode.setText(R.string.dlg_change_lang_mya);
        TextView lblZawgyi = (TextView) findViewById(R.id.change_my);
        lblZawgyi.setText(R.string.dlg_change_lang_zaw);

        englishRadio = (RadioButton) findViewById(R.id.rad_en);
        myanmarRadio = (RadioButton) findViewById(R.id.rad_mya);
        zawgyiRadio = (RadioButton) findViewById(R.id.rad_zaw);

        final TextView btnCancel = (TextView) findViewById(R.id.btn_cancel);
        btnCancel.setText(R.string.label_cancel);

        // Any code other than en, compared case-insensitively, counts as Myanmar, and isUnicode
        // then picks between the Unicode and Zawgyi buttons; e.g. "EN" checks English, while "my"
        // with isUnicode false checks Zawgyi. currentLanguage must not be null, or
        // equalsIgnoreCase throws.
        if (currentLanguage.equalsIgnoreCase("en")) {
            englishRadio.setChecked(true);
            myanmarRadio.setChecked(false);
            zawgyiRadio.setChecked(false);
        } else {
            // If myanmar was selected
            if (isUnicode) {
                englishRadio.setChecked(false);
                myanmarRadio.setChecked(true);
                zawgyiRadio.setChecked(false);
            } else {
                englishRadio.setChecked(false);
                myanmarRadio.setChecked(false);
                zawgyiRadio.setChecked(true);
            }
        }

        // Each handler sets all three check states itself before notifying, so only the tapped
        // button stays checked.
        englishRadio.setOnClickListener(v -> onEnglishSelected(v));
        myanmarRadio.setOnClickListener(v -> onUnicodeSelected(v));
        zawgyiRadio.setOnClickListener(v -> onZawgyiSelected(v));

        btnCancel.setOnClickListener(v -> onCancelClicked(v));
    }

    private void onEnglishSelected(View view) {
        englishRadio.setChecked(true);
        myanmarRadio.setChecked(false);
        zawgyiRadio.setChecked(false);
        // The listener runs before dismiss, while the dialog is still showing.
        listener.selectEnglish();
        dismiss();
    }

    private void onUnicodeSelected(View view) {
        englishRadio.setChecked(false);
        myanmarRadio.setChecked(true);
        zawgyiRadio.setChecked(false);
        listener.selectUnicode();
        dismiss();
    }

    private void onZawgyiSelected(View view) {
        englishRadio.setChecked(false);
        myanmarRadio.setChecked(false);
        zawgyiRadio.setChecked(true);
        listener.selectZawgyi();
        dismiss();
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    /**
     * Receives the chosen option; one method is called per selection, and none on cancel or back.
     */
    public interface LanguageListener {
        void selectEnglish();

        void selectUnicode();

        void selectZawgyi();
    }
}
