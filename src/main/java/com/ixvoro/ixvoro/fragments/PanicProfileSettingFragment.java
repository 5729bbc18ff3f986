/*
 * Lets the user view and change which profile is used for panic alerts. onCreateView binds the
 * views and calls loadEmergencyProfile, which fetches the current user's panic profile. If one
 * exists, bindViews fills a header with its picture, name and address and lists its emergency
 * contacts; if none exists, the empty view with btn_set_panic_profile shows. Both that button and
 * the footer's btn_change open the SelectProfileFragment dialog. The chosen profile is saved by
 * savePanicAlert and redrawn on success. showProgress and hideProgress only run the refresh
 * spinner, while the list and empty views are switched in the callbacks and in bindViews.
 */
package com.ixvoro.ixvoro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.adapters.EmergencyContactListAdapter;
import com.ixvoro.ixvoro.entities.AppUser;
import com.ixvoro.ixvoro.entities.Entity;
import com.ixvoro.ixvoro.entities.profile.EmergencyContact;
import com.ixvoro.ixvoro.entities.profile.PanicProfile;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.EntitySelectionListener;
import com.ixvoro.ixvoro.utils.FileUploadHelper;
import com.ixvoro.ixvoro.utils.Helper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PanicProfileSettingFragment extends Fragment {

	private OnFragmentInteractionListener mListener;

	/**
	 * ButterKnife fills the annotated fields from the root layout in onCreateView; the unannotated
	 * ones below are looked up by hand because they live in the separately inflated header and
	 * footer.
	 */
	@BindView(R.id.recyclerView)
	public RecyclerView recyclerView;

	@BindView(R.id.empty)
	public View empty;

	public ImageView dp;

	public TextView txt_name;

	public TextView txt_address;

	public View btn_change;

	@BindView(R.id.progress)
	public SwipeRefreshLayout progress;

	@BindView(R.id.btn_set_panic_profile)
	public View btn_set_panic_profile;

	EmergencyContactListAdapter adapter;

	public PanicProfileSettingFragment() {
	}

	public static PanicProfileSettingFragment newInstance() {
		PanicProfileSettingFragment fragment = new PanicProfileSettingFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View root_view = inflater.inflate(R.layout.fragment_panic_profile_setting, container, false);

		View layout_panic_profile_setting_header = inflater.inflate(R.layout.layout_panic_profile_setting_header, container, false);
		View layout_panic_profile_setting_footer = inflater.inflate(R.layout.layout_panic_profile_setting_footer, container, false);

		setHasOptionsMenu(true);

		// Must run before any annotated field is used below.
		ButterKnife.bind(this, root_view);

		// Both views stay hidden until the load result chooses one of them.
		empty.setVisibility(View.GONE);
		recyclerView.setVisibility(View.GONE);

		hideProgress();

		dp = (ImageView) layout_panic_profile_setting_header.findViewById(R.id.dp);

		txt_name = (TextView) layout_panic_profile_setting_header.findViewById(R.id.txt_name);

		txt_address = (TextView) layout_panic_profile_setting_header.findViewById(R.id.txt_address);

		btn_change = layout_panic_profile_setting_footer.findViewById(R.id.btn_change);

		adapter = new EmergencyContactListAdapter(new ArrayList<EmergencyContact>(), new EmergencyContactListAdapter.SelectionListener() {
			@Override
			public void onSelected(EmergencyContact selectedObject) {

			}
		});

		recyclerView.setAdapter(adapter);
		// The header becomes the first row and the footer the last, so btn_change scrolls with the
		// contact list.
		adapter.setHeaderView(layout_panic_profile_setting_header);
		adapter.setFooterView(layout_panic_profile_setting_footer);

		btn_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectPanicProfile();
			}
		});

		btn_set_panic_profile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectPanicProfile();
			}
		});

		progress.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadEmergencyProfile();
			}
		});

		loadEmergencyProfile();

		return root_view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public void loadEmergencyProfile() {
		showProgress();
		// Sends the current user's id and app token with the request.
		APIHelper.findPanicProfileInBackground(AppUser.getCurrentUser().getId(), AppUser.getCurrentUser().getAppToken() ,
				new APIHelper.TaskListener() {
			@Override
			public void onTaskDone(Object result) {
				// A null result means no panic profile is set, so the empty view with its set
				// button is shown instead of the list.
				if (result != null) {
					PanicProfile panicProfile = (PanicProfile) result;
					bindViews(panicProfile);
				} else {
					recyclerView.setVisibility(View.GONE);
					empty.setVisibility(View.VISIBLE);
				}
				hideProgress();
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
	 * The dialog passes back the chosen Entity, which is cast to PanicProfile because it was
	 * created by newInstanceForPanic. Dismissing it without a choice does nothing.
	 */
	void selectPanicProfile() {
		DialogFragment dialog = SelectProfileFragment.newInstanceForPanic(new EntitySelectionListener() {
			@Override
			public void onEntitySelected(Entity selectedObject) {
				PanicProfile profile = (PanicProfile) selectedObject;
				savePanicAlert(profile);
			}

			@Override
			public void onNothingSelected() {

			}
		});
		// The prompt string also serves as the fragment manager tag for the dialog.
		dialog.show(getFragmentManager(), getContext().getString(R.string.prompt_profile_panic));
	}

	/**
	 * Sends only the profile id. On success the header and contacts are redrawn from the chosen
	 * object itself, without fetching the profile again.
	 */
	void savePanicAlert(final PanicProfile profile) {
		showProgress();
		APIHelper.savePanicAlertInBackground(AppUser.getCurrentUser().getId(),
				AppUser.getCurrentUser().getAppToken(), profile.getProfileId(),
				new APIHelper.TaskListener() {
			@Override
			public void onTaskDone(Object result) {
				Helper.showToast(getContext(), "Panic Profile Updated");
				bindViews(profile);
				hideProgress();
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
	 * The picture is chosen in order: a local temp image file first, then a valid remote path
	 * resolved by FileUploadHelper with the dummy drawable as placeholder and error image, and
	 * otherwise the dummy drawable alone. A null profile shows the empty view.
	 */
	void bindViews(PanicProfile profile) {
		if (profile != null) {
			txt_name.setText(profile.getPrimaryField()
					.value.toString());
			txt_address.setText(profile.getSecondaryField()
					.value.toString());
			String dpUrl = profile.getProfilePic();
			if (profile.getTempImageFile() != null) {
				Picasso.with(getContext())
						.load(profile.getTempImageFile())
						.placeholder(R.drawable.dp_dummy)
						.into(dp);
			} else if (Helper.isValid(dpUrl)) {
				Picasso.with(getContext())
						.load(FileUploadHelper.getImagePathToDisplay(dpUrl))
						.placeholder(R.drawable.dp_dummy)
						.error(R.drawable.dp_dummy)
						.into(dp);
			} else {
				Picasso.with(getContext())
						.load(R.drawable.dp_dummy)
						.into(dp);
			}
			// When the profile carries no contact list, the adapter keeps the items it already
			// had.
			if (profile.getEmergencyContacts() != null) adapter.replaceItems(profile.getEmergencyContacts());
			recyclerView.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
		} else {
			recyclerView.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes every item from the options menu, so this screen shows none.
		menu.clear();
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

	/**
	 * Hides the empty view but leaves the list's visibility as it is.
	 */
	void showProgress() {
		empty.setVisibility(View.GONE);
		progress.setRefreshing(true);
	}

	void hideProgress() {
		progress.setRefreshing(false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
	}
}
