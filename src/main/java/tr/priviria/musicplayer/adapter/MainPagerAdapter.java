package tr.priviria.musicplayer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.HashMap;
import java.util.Map;

import tr.priviria.musicplayer.fragments.LibraryBaseFragment;
import tr.priviria.musicplayer.fragments.PlaylistFragment;
import tr.priviria.musicplayer.fragments.TitledFragment;

/**
 * Pager with exactly two fixed pages: playlist at 0 and library at 1.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
	private static String playlistTitle = "PLAYLIST";
	private static String libraryTitle = "LIBRARY";

	PlaylistFragment playlistFragment;
	LibraryBaseFragment libraryFragment;

	public Map titles = new HashMap();

	public MainPagerAdapter(FragmentManager fm) {
		super(fm);
		playlistFragment = new PlaylistFragment();
		libraryFragment = new LibraryBaseFragment();
		// After a restart from saved state the manager already holds the pages, which the pager
		// shows again, so getItem returns those.
		if (fm.getFragments() != null) {
			for (Fragment fragment : fm.getFragments()) {
				if (fragment instanceof PlaylistFragment) playlistFragment = (PlaylistFragment) fragment;
				if (fragment instanceof LibraryBaseFragment) libraryFragment = (LibraryBaseFragment) fragment;
			}
		}
		// Titles are keyed by page index and must match the positions returned by getItem().
		titles.put(0, playlistTitle);
		titles.put(1, libraryTitle);
	}

	@Override
	public Fragment getItem(int position) {

		TitledFragment fragment;

		switch (position) {
			case 0 :
				// The fragments are created in the constructor, so these fallbacks only run if a
				// field was later set to null.
				fragment = (playlistFragment != null) ? playlistFragment :
						new PlaylistFragment();
				break;
			case 1 :
				fragment = (libraryFragment != null) ? libraryFragment :
						new LibraryBaseFragment();
				break;
			default :
				// Positions beyond 1 return null. The count of 2 keeps the pager from asking for
				// them.
				fragment = null;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}
}
