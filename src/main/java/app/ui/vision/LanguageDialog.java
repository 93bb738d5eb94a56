/*
 * Shows a single-choice list of languages as checkbox rows and reports the chosen one. Languages
 * are integer ids 1 to 6 and 8, and getCheckBox maps each id to its checkbox. The constructor
 * inflates the layout and wires every row, plus the apply and cancel buttons, to onClick. It also
 * checks the box of the language LanguageManager reports as current. Row clicks move the check
 * mark; apply passes a changed choice to the LanguageListener, logs an analytics event and closes,
 * while cancel only closes.
 */
package app.ui.vision;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import app.net.AppPrefs;
import app.net.LanguageManager;
import app.util.AppUtil;

import com.ev.hoo.R;

public class LanguageDialog extends Dialog implements View.OnClickListener {
    /**
     * Id of the checked language. The constructor replaces -1 with the current language, and each
     * row click updates it only after selectLanguage has used the old value.
     */
    public int selectedLanguage=-1;
    /**
     * May be null; apply then still logs and dismisses, but no one is told of the choice.
     */
    public LanguageListener listener;

    public View englishLayout;
    public  View kannadaLayout;
    public  View hindiLayout;
    public View hinglishLayout;
    public  View gujaratiLayout;
    public  View tamilLayout;
    public  View bengaliLayout;

    public CheckBox englishCheckBox;
    public  CheckBox hindiCheckBox;
    public  CheckBox gujaratiCheckBox;

    public  CheckBox tamilCheckBox;
    public  CheckBox bengaliCheckBox;

    public  CheckBox kannadaCheckBox;
    public  CheckBox hinglishCheckBox;

    public View applyView;
    public View cancelView;
    public Context context;

    /**
     * Ids outside 1 to 6 and 8, such as 7 or -1, fall back to the English checkbox.
     */
    public CheckBox getCheckBox(int id){
        switch(id){
            case 1:
                return englishCheckBox;
            case 2:
                return hindiCheckBox;
            case 3:
                return gujaratiCheckBox;
            case 4:
                return tamilCheckBox;
            case 5:
                return bengaliCheckBox;
            case 6:
                return kannadaCheckBox;
            case 8:
                return hinglishCheckBox;
            default:
                return englishCheckBox;
        }
    }

    /**
     * Checks the new box and unchecks the one for selectedLanguage, so it must run before
     * selectedLanguage is overwritten. Picking the language already selected returns early, so its
     * own box is not unchecked.
     */
    public void selectLanguage(int languageId){
        if(languageId==selectedLanguage)
            return;
        getCheckBox(languageId).setChecked(true);
        getCheckBox(selectedLanguage).setChecked(false);
    }

    public LanguageDialog(Context context, LanguageListener listener) {
        super(context, R.style.dim_dialog);
        this.listener=listener;
        this.context=context;
        setContentView(R.layout.select_language_dialog);
        setCanceledOnTouchOutside(true);
        englishCheckBox=findViewById(R.id.language_english_checkbox);
        hindiCheckBox=findViewById(R.id.language_hidi_checkbox);
        gujaratiCheckBox=findViewById(R.id.language_gujarati_checkbox);
        tamilCheckBox=findViewById(R.id.language_tamil_checkbox);
        bengaliCheckBox=findViewById(R.id.language_bengali_checkbox);

        kannadaCheckBox=findViewById(R.id.language_kannada_checkbox);
        hinglishCheckBox=findViewById(R.id.language_hinglish_checkbox);


        englishLayout = findViewById(R.id.language_english_layout);
        kannadaLayout =  findViewById(R.id.language_kannada_layout);
        hindiLayout =  findViewById(R.id.language_hidi_layout);
        hinglishLayout = findViewById(R.id.language_hinglish_layout);
        gujaratiLayout =  findViewById(R.id.language_gujarati_layout);
        tamilLayout =  findViewById(R.id.language_tamil_layout);
        bengaliLayout =  findViewById(R.id.language_bengali_layout);

        applyView=findViewById(R.id.selected_language);
        cancelView=findViewById(R.id.cancel_language);

        englishLayout.setOnClickListener(this);
        kannadaLayout.setOnClickListener(this);
        hinglishLayout.setOnClickListener(this);
        hindiLayout.setOnClickListener(this);
        gujaratiLayout.setOnClickListener(this);
        tamilLayout.setOnClickListener(this);
        bengaliLayout.setOnClickListener(this);
        applyView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // Reads the app's current language so the dialog opens with it checked, and so apply can
        // later tell whether it changed.
        selectedLanguage= LanguageManager.getInstance().getCurrentLanguage();
        getCheckBox(selectedLanguage).setChecked(true);
        this.context=context;

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each row calls selectLanguage first and stores the id afterwards. Swapping the two
            // lines would make selectLanguage see no change and leave both boxes as they were.
            case R.id.language_english_layout:
                selectLanguage(1);
                selectedLanguage=1;
                break;
            case R.id.language_kannada_layout:
                selectLanguage(6);
                selectedLanguage=6;
                break;
            case R.id.language_hinglish_layout:
                selectLanguage(8);
                selectedLanguage=8;
                break;
            case R.id.language_hidi_layout:
                selectLanguage(2);
                selectedLanguage=2;
                break;
            case R.id.language_gujarati_layout:
                selectLanguage(3);
                selectedLanguage=3;
                break;
            case R.id.language_bengali_layout:
                selectLanguage(5);
                selectedLanguage=5;
                break;
            case R.id.language_tamil_layout:
                selectLanguage(4);
                selectedLanguage=4;
                break;
            // Closes without notifying the listener, so the pending choice is dropped.
            case R.id.cancel_language:

                dismiss();
                break;
            case R.id.selected_language:
                // The listener fires only when the choice differs from the language
                // LanguageManager reports now. Reapplying the current language just closes the
                // dialog.
                if (selectedLanguage != LanguageManager.getInstance().getCurrentLanguage()) {
                    if (listener != null) {
                        listener.onLanguageSelected(selectedLanguage);
                    }
                }


                Bundle bundle = new Bundle();
                // The logged original language comes from the save_language preference, defaulting
                // to 1 when unset, not from LanguageManager. Both ids are logged as strings, so 1
                // and 2 become "1" and "2".
                int original_language = AppPrefs.getInstance(this.context).prefs.getInt("save_language", 1);
                bundle.putString("original_language",original_language+"");
                bundle.putString("new_language", selectedLanguage+"");
                AppUtil.logAnalyticsEvent("Event_languages_apply", bundle);


                dismiss();
                break;
            default:
                break;
        }
    }

    public interface LanguageListener {
        void onLanguageSelected(int language);
    }
}
