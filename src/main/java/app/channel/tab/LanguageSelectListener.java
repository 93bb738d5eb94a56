/*
 * Forwards the language index picked in LanguageDialog to HomeFragment.openMainTab, which stores
 * it and restarts MainActivity.
 */
package app.channel.tab;

import app.ui.vision.LanguageDialog;

public class LanguageSelectListener implements LanguageDialog.LanguageListener {
    private final HomeFragment homeFragment;

    public LanguageSelectListener(HomeFragment fragment) {
        this.homeFragment = fragment;
    }

    @Override
    public void onLanguageSelected(int languageIndex) {
        homeFragment.openMainTab(languageIndex);
    }
}
