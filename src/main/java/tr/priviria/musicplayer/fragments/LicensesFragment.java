package tr.priviria.musicplayer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import tr.priviria.musicplayer.R;
import tr.priviria.musicplayer.util.ThemeManager;

/**
 * This shows the notices from R.raw.notices in a dialog themed to match the app, as soon as the
 * fragment is created.
 */
public class LicensesFragment extends PreferenceFragment {
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        new de.psdev.licensesdialog.b.a(this.getActivity()).a(R.raw.notices).a(true).b(ThemeManager.getDialogStyle(this.getActivity())).c(ThemeManager.getDialogTheme((Context) this.getActivity())).a().b();
    }
}
