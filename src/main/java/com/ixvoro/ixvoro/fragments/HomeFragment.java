/*
 * Shows the current user's profiles in a list and passes each user action to the host activity
 * through OnFragmentInteractionListener. onCreateView builds the adapter and wires the buttons,
 * then calls loadProfiles(true), which fetches the list in the background and replaces the
 * adapter's items. showProgress and hideProgress turn the refresh spinner on and off, and they
 * switch between the empty view and the list footer by the adapter's item count. The host calls
 * notifyHomeItemInsert and notifyHomeItemUpdate to show changes made on other screens. onAttach
 * throws if the host does not implement the listener.
 */
package com.ixvoro.ixvoro.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.adapters.ProfileListAdapter;
import com.ixvoro.ixvoro.entities.AppUser;
import com.ixvoro.ixvoro.entities.profile.Profile;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

	/**
	 * Set in onAttach and cleared in onDetach; the click handlers and the load callback call it
	 * directly, so they expect the fragment to be attached.
	 */
	private OnFragmentInteractionListener mListener;

	ProfileListAdapter adapter;

	RecyclerView recyclerView;

	View empty;

	/**
	 * Footer row that holds the add button; showProgress hides it, and hideProgress shows it only
	 * when the list has items, so the empty view's own add button covers the other case.
	 */
	View layout_profile_list_footer;

	SwipeRefreshLayout progress;

	public HomeFragment() {
	}

	public static HomeFragment newInstance() {
		HomeFragment fragment = new HomeFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View root_view = inflater.inflate(R.layout.fragment_home, container, false);

		// Inflated without attaching to the container so the adapter can place it as the last row.
		layout_profile_list_footer = inflater.inflate(R.layout.layout_profile_list_footer, container, false);

		setHasOptionsMenu(true);

		adapter = new ProfileListAdapter(new ArrayList<Profile>(), new ProfileListAdapter.SelectionListener() {
			@Override
			public void onSelected(Profile profile) {
				mListener.onViewProfileRequested(profile);
			}

			@Override
			public void onEditRequested(Profile profile) {
				mListener.onEditProfileRequested(profile);
			}

			@Override
			public void onDeleteRequested(final Profile profile) {
				// The profile is deleted only from the listener passed to the confirmation dialog,
				// never straight from the row action.
				Helper.getConfirmation((AppCompatActivity) getActivity(), getString(R.string.msg_confirmation_common),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								deleteProfile(profile);
							}
						});
			}

			@Override
			public void onScanRequested(Profile profile) {
				mListener.onGenerateBarcodeSelected(profile);
			}
		});

		empty = root_view.findViewById(R.id.empty);
		// Stays hidden until hideProgress decides from the item count.
		empty.setVisibility(View.GONE);

		recyclerView = (RecyclerView) root_view.findViewById(R.id.recyclerView);
		recyclerView.setAdapter(adapter);
		adapter.setFooterView(layout_profile_list_footer);

		progress = (SwipeRefreshLayout) root_view.findViewById(R.id.progress);
		progress.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh passes false, so an empty result on refresh does not open the
				// new-profile screen.
				loadProfiles(false);
			}
		});

		View btn_scan = root_view.findViewById(R.id.btn_scan);
		btn_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.onScanQRRequested();
			}
		});

		View btn_add_profile = layout_profile_list_footer.findViewById(R.id.btn_add_profile);
		btn_add_profile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.onNewProfileRequested();
			}
		});

		View btn_add_profile_empty = root_view.findViewById(R.id.btn_add_profile_empty);
		btn_add_profile_empty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.onNewProfileRequested();
			}
		});

		View btn_panic = root_view.findViewById(R.id.btn_panic);
		btn_panic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.onPanicRequested();
			}
		});

		// The first load passes true, so a user with no profiles is sent straight to create one.
		loadProfiles(true);

		return root_view;
	}

	/**
	 * The row is removed only after the server confirms. hideProgress then checks the count again,
	 * so deleting the last profile brings up the empty view. On failure the list is left
	 * unchanged.
	 */
	void deleteProfile(final Profile profile) {
		APIHelper.deleteProfileInBackground(profile, new APIHelper.TaskListener() {
			@Override
			public void onTaskDone(Object result) {
				Helper.showToast(getContext(), "Profile Deleted");
				adapter.removeItem(profile);
				hideProgress();
			}

			@Override
			public void onTaskFailed(String message) {
				Helper.showToast(getContext(), message);
			}

			@Override
			public void onConnectionError() {
				Helper.showConnectionError(getContext());
			}
		});
	}

	/**
	 * Inserts at the top and scrolls there. hideProgress swaps the empty view for the footer when
	 * this is the first profile. Any exception, such as a NullPointerException when this is called
	 * before onCreateView has set the adapter, is logged to Crashlytics instead of being thrown.
	 */
	public void notifyHomeItemInsert(Profile profile) {
		try {
			adapter.addItem(0, profile);
			hideProgress();
			recyclerView.smoothScrollToPosition(0);
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}

	public void notifyHomeItemUpdate(Profile profile) {
		adapter.notifyItemChanged(profile);
	}

	/**
	 * The flag chooses whether an empty result should open the new-profile screen; only the first
	 * load in onCreateView passes true.
	 */
	public void loadProfiles(final boolean shouldOpenCreateProfileIfEmpty) {
		showProgress();
		APIHelper.getProfileListInBackground(AppUser.getCurrentUser().getId(), new APIHelper.TaskListener() {
			@Override
			public void onTaskDone(Object data) {
				// The listener hands back an Object, so it is cast to the list type that this call
				// returns.
				List<Profile> profiles = (List<Profile>) data;
				adapter.replaceItems(profiles);
				hideProgress();
				// The list is replaced and the progress hidden before the listener is called, so
				// the empty view is already showing under the new screen. A fragment that has left
				// its screen opens nothing.
				if (profiles.isEmpty() && shouldOpenCreateProfileIfEmpty && isAdded()) {
					mListener.onNewProfileRequested();
				}
			}

			@Override
			public void onTaskFailed(String message) {
				Helper.showToast(getContext(), message);
				hideProgress();
			}

			@Override
			public void onConnectionError() {
				Helper.showConnectionError(getContext());
				hideProgress();
			}
		});
	}

	/**
	 * Hides both the footer and the empty view so that neither shows while the list is loading.
	 */
	void showProgress() {
		layout_profile_list_footer.setVisibility(View.GONE);
		empty.setVisibility(View.GONE);
		progress.setRefreshing(true);
	}

	void hideProgress() {
		progress.setRefreshing(false);
		// For example, a load that returns zero profiles gives a count of 0, so the empty view
		// shows and the footer is hidden; three profiles show the footer instead.
		if (adapter.getObjectItemCount() > 0) {
			empty.setVisibility(View.GONE);
			layout_profile_list_footer.setVisibility(View.VISIBLE);
		} else {
			empty.setVisibility(View.VISIBLE);
			layout_profile_list_footer.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Only action_add_profile is handled here; any other item returns false so that the host
		// can handle it.
		switch (item.getItemId()) {
			case R.id.action_add_profile:
				mListener.onNewProfileRequested();
				handled = true;
				break;
		}
		return handled;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// These items appear only because onCreateView calls setHasOptionsMenu(true).
		inflater.inflate(R.menu.home_profile, menu);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
		void onScanQRRequested();
		void onEditProfileRequested(Profile profile);
		void onViewProfileRequested(Profile profile);
		void onGenerateBarcodeSelected(Profile selectedProfile);
		void onNewProfileRequested();
		void onPanicRequested();
	}
}
