/*
 * Builds a global leaderboard screen, picking by a resource flag either a segmented list that
 * includes friends or a plain list; both sit under the same fragment id once the layout is
 * inflated. The chosen list gets the top/above/below player counts from resources, the "global"
 * filter tag and any click listener stored earlier. A TagMenu then turns menu selections into
 * filter tags and passes each selection on to an optional outside listener. Listener setters may
 * run before or after onCreateView: they store the listener and also hand it to a list that
 * already exists.
 */
package com.sydetec.android.modules.leaderboard;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydetec.android.components.fragment.SydetecDialogFragment;
import com.sydetec.android.modules.R;
import com.sydetec.android.sdk.model.AbstractTagMenuItem;
import com.sydetec.android.templates.common.TagMenu;
import com.sydetec.android.templates.leaderboard.LeaderboardListFragment;
import com.sydetec.android.templates.leaderboard.LeaderboardSegmentedFragment;

public class GlobalLeaderboardModuleFragment extends Fragment {
	/**
	 * Bundle key holding the selected menu position when state is restored; an absent key gives
	 * position 0.
	 */
	private static final String FILTER_TAG_POSITION = "tagPosition";
	private LeaderboardSegmentedFragment leaderboardListSegmented;
	private LeaderboardListFragment leaderboardList;
	private FragmentActivity activity;
	private LeaderboardListFragment.OnLeaderboardUserClickListener onLeaderboardUserClickListener;
	public TagMenu.OnTagMenuChangeListener onTagMenuChangeListener;
	private TagMenu filterMenu;

	/**
	 * Defaults used when the integer resources can't be read.
	 */
	private int numberOfTopPlayers = 5;
	private int numberAbovePlayer = 2;
	private int numberBelowPlayer = 3;

    private SydetecDialogFragment sydetecDialogFragment;
    private View.OnClickListener searchFriendsListener;

    public TagMenu getFilterMenu() {
		return this.filterMenu;
	}

	public void setOnTagMenuChangeListener(TagMenu.OnTagMenuChangeListener onTagMenuChangeListener) {
		this.onTagMenuChangeListener = onTagMenuChangeListener;
	}

	/**
	 * Values are assigned one by one, so a failure keeps those already loaded. Example: top
	 * resolves to 10 and the above count is missing, giving 10, 2 and 3.
	 */
	private void loadTopAboveBelowPlayerNumbers() {
		try {
			numberOfTopPlayers = getResources().getInteger(R.integer.number_of_top_players);
			numberAbovePlayer = getResources().getInteger(R.integer.number_of_before_players);
			numberBelowPlayer = getResources().getInteger(R.integer.number_of_after_players);

			Log.d("KWATER_DEBUG", "Loaded from resources top=" + numberOfTopPlayers + " above=" + numberAbovePlayer + " below=" + numberBelowPlayer + " players");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		loadTopAboveBelowPlayerNumbers();
		View layout = null;
		
		// Both layouts place the list under the same id, so the cast follows the layout chosen
		// here.
		if(getResources().getBoolean(R.bool.enable_friends)) {
			// Inflated with no parent, so the root's layout params aren't resolved against the
			// container.
			layout = inflater.inflate(R.layout.kw_global_leaderboard_friends, null, false);
			
			leaderboardListSegmented = (LeaderboardSegmentedFragment)getFragmentManager().findFragmentById(R.id.kw_global_leaderboard_fragment);
			// If no fragment is found, no menu is built and getFilterMenu keeps returning null.
			if (leaderboardListSegmented != null) {
				leaderboardListSegmented.setResultsScope(numberOfTopPlayers, numberAbovePlayer, numberBelowPlayer);
				leaderboardListSegmented.setFilterTag("global");

                if (onLeaderboardUserClickListener!= null) {
                    leaderboardListSegmented.setOnLeaderboardUserClickListener(onLeaderboardUserClickListener);
                }
                if(searchFriendsListener != null) {
                	leaderboardListSegmented.setSearchFriendsListener(searchFriendsListener);
                }

                // Uses the activity stored in onAttach, which runs before onCreateView.
                filterMenu = new TagMenu(activity, TagMenu.TagType.GLOBAL_LEADERBOARD);
					filterMenu.setOnTagMenuChangeListener(new TagMenu.OnTagMenuChangeListener() {

						@Override
						public void onTagMenuSelection(AbstractTagMenuItem leaderboardTagMenuItem) {
							// A null selection falls back to the "global" tag.
							if (leaderboardTagMenuItem != null) {
								leaderboardListSegmented.setFilterTag(leaderboardTagMenuItem.getTag());
							} else {
								leaderboardListSegmented.setFilterTag("global");
							}

							if (onTagMenuChangeListener != null) {
								onTagMenuChangeListener.onTagMenuSelection(leaderboardTagMenuItem);
							}
						}

						@Override
						public void onTagMenuReady() {
							// Button wiring waits until the menu reports ready; only then is the
							// outside listener told.
							setupMenu();

							if (onTagMenuChangeListener != null) {
								onTagMenuChangeListener.onTagMenuReady();
							}
						}
					});

					// Restores the menu selection by its saved position.
					if (savedInstanceState != null) {
						int tagposition = savedInstanceState.getInt(FILTER_TAG_POSITION, 0);

						filterMenu.setSelectedAction(filterMenu.getActionItem(tagposition));
					}

					leaderboardListSegmented.setFilterTag("global");
				}
		} else {
			layout = inflater.inflate(R.layout.kw_global_leaderboard, null, false);
			leaderboardList = (LeaderboardListFragment)getFragmentManager().findFragmentById(R.id.kw_global_leaderboard_fragment);
			if (leaderboardList != null) {
				leaderboardList.setResultsScope(numberOfTopPlayers, numberAbovePlayer, numberBelowPlayer);
				leaderboardList.setFilterTag("global");

				if (onLeaderboardUserClickListener!= null) {
					leaderboardList.setOnLeaderboardUserClickListener(onLeaderboardUserClickListener);
				}

				filterMenu = new TagMenu(activity, TagMenu.TagType.GLOBAL_LEADERBOARD);
				filterMenu.setOnTagMenuChangeListener(new TagMenu.OnTagMenuChangeListener() {

					@Override
					public void onTagMenuSelection(AbstractTagMenuItem leaderboardTagMenuItem) {
						// Same mapping as the segmented branch: item tag, or "global" for null.
						if (leaderboardTagMenuItem != null) {
							leaderboardList.setFilterTag(leaderboardTagMenuItem.getTag());
						} else {
							leaderboardList.setFilterTag("global");
						}

						if (onTagMenuChangeListener != null) {
							onTagMenuChangeListener.onTagMenuSelection(leaderboardTagMenuItem);
						}
					}

					@Override
					public void onTagMenuReady() {
						setupMenu();

						if (onTagMenuChangeListener != null) {
							onTagMenuChangeListener.onTagMenuReady();
						}
					}
				});

				if (savedInstanceState != null) {
					int tagposition = savedInstanceState.getInt(FILTER_TAG_POSITION, 0);

					filterMenu.setSelectedAction(filterMenu.getActionItem(tagposition));
				}

				leaderboardList.setFilterTag("global");
			}
		}
		
		return layout;
	}

	/**
	 * When the menu reports filters, its image button opens the menu anchored at the clicked view;
	 * without filters the button gets no listener.
	 */
	private void setupMenu() {
		if (filterMenu.hasFilters()) {
			
			View.OnClickListener listener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					filterMenu.show(v);
				}
			};
			
			filterMenu.getTagMenuImageButton().setOnClickListener(listener);
			
			filterMenu.getSelectedTitle();
		}
	}	

	/**
	 * Stored for a later onCreateView and handed to whichever list already exists; a null listener
	 * is stored but not passed on.
	 */
	public void setOnLeaderboardUserClickListener(LeaderboardListFragment.OnLeaderboardUserClickListener onLeaderboardUserClickListener) {
		this.onLeaderboardUserClickListener = onLeaderboardUserClickListener;
		
		if (leaderboardListSegmented != null && onLeaderboardUserClickListener!= null) {
			leaderboardListSegmented.setOnLeaderboardUserClickListener(onLeaderboardUserClickListener);
		}
		
		if (leaderboardList != null && onLeaderboardUserClickListener!= null) {
			leaderboardList.setOnLeaderboardUserClickListener(onLeaderboardUserClickListener);
		}
	}
	
	/**
	 * Only the segmented list takes this listener; unlike the click listener, null is passed on
	 * too.
	 */
	public void setSearchFriendsListener(View.OnClickListener searchFriendsListener) {
		this.searchFriendsListener = searchFriendsListener;
		
		if (leaderboardListSegmented != null ) {
			leaderboardListSegmented.setSearchFriendsListener(searchFriendsListener);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires a FragmentActivity host; any other activity throws ClassCastException
		// here.
		this.activity = (FragmentActivity) activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		this.activity = null;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Each list is removed in its own transaction, and only while the host isn't finishing or
		// being recreated for a configuration change. At most one of the two fields is set, so at
		// most one removal runs.
		if (!activity.isFinishing() && !activity.isChangingConfigurations() && leaderboardListSegmented != null) {
			getFragmentManager()
			.beginTransaction()
			.remove(leaderboardListSegmented)
			.commit();
		}

		if (!activity.isFinishing() && !activity.isChangingConfigurations() && leaderboardList != null) {
			getFragmentManager()
					.beginTransaction()
					.remove(leaderboardList)
					.commit();
		}
	}
	
	/**
	 * Created once on first call and reused afterwards, built with the activity held at that
	 * moment, which is null before attach or after detach.
	 */
	public SydetecDialogFragment getSydetecDialogFragment() {
		if (sydetecDialogFragment == null) {
			sydetecDialogFragment = new SydetecDialogFragment(activity);
		}
		
		return sydetecDialogFragment;
	}
}
