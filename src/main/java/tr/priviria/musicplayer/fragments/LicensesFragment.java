/*
 * Opens the licenses dialog as soon as the fragment is created, listing the raw notices resource
 * plus the dialog library's own license, with theme and divider color taken from ThemeManager.
 */
package tr.priviria.musicplayer.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import tr.priviria.musicplayer.R;
import tr.priviria.musicplayer.util.ThemeManager;

public class LicensesFragment extends PreferenceFragment {
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        new de.psdev.licensesdialog.LicensesDialog.Builder(this.getActivity()).setNotices(R.raw.notices).setIncludeOwnLicense(true).setThemeResourceId(ThemeManager.getThemeStyle(this.getActivity())).setDividerColorId(ThemeManager.getThemeId(this.getActivity())).build().show();
    }
}
