/*
 * Hosts the song-list pages in a ViewPager whose adapter uses this fragment's child fragment
 * manager, and keeps the activity's toolbar title and each page's floating action menu in step
 * with paging. Changes in scroll state are also broadcast over EventBus as Label events named
 * PAGE_DRAGGING and PAGE_OPENING.
 */
package tr.priviria.musicplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

import tr.priviria.musicplayer.R;
import tr.priviria.musicplayer.activities.MainActivity;
import tr.priviria.musicplayer.adapter.MainPagerAdapter;
import tr.priviria.musicplayer.model.Label;

public class SongListsFragment extends Fragment {

    private MainPagerAdapter adapter;
    private ViewPager pager;

    public SongListsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_song_lists, container, false);
        // Find ViewPager
        pager = (ViewPager) root.findViewById(R.id.pager);
        // Initialize and set adapter; the pages are this fragment's children, so they go with it
        adapter = new MainPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Every page the adapter returns is cast to TitledFragment, so each page must extend
            // it or these casts throw ClassCastException.
            @Override
            public void onPageSelected(int position) {
                // Update title
                ((MainActivity)getActivity()).getToolbarTitle().setText(((TitledFragment) adapter.getItem(pager.getCurrentItem())).getTitle());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Hide or show folab
                final TitledFragment selectedFragment = ((TitledFragment) adapter.getItem(pager.getCurrentItem()));
                // Settling and idle both count as opening, so the menu reappears when a drag is
                // released and again when the page comes to rest; a page whose menu is null is
                // skipped.
                if(state == ViewPager.SCROLL_STATE_SETTLING || state == ViewPager.SCROLL_STATE_IDLE) {
                    EventBus.getDefault().post(new Label("PAGE_OPENING"));
                    if(selectedFragment.getFabMenu() != null) {
                        selectedFragment.getFabMenu().showMenuButton(true);
                    }
                } else if(state == ViewPager.SCROLL_STATE_DRAGGING) {
                    EventBus.getDefault().post(new Label("PAGE_DRAGGING"));
                    if(selectedFragment.getFabMenu() != null) {
                        selectedFragment.getFabMenu().hideMenuButton(true);
                    }
                }
            }
        });

        return root;
    }

    @Override
    public void onStart() {
        // onPageSelected does not fire for the page shown first, so the title is also set here
        // from the current item.
        super.onStart();
        //Set title
        ((MainActivity)getActivity()).getToolbarTitle().setText(((TitledFragment) adapter.getItem(pager.getCurrentItem())).getTitle());
    }

}
