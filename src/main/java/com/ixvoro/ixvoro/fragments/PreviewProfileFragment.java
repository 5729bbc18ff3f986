/*
 * Shows a read-only preview of one Profile: a header with its picture, primary field and secondary
 * field, and below it the entity groups fetched in the background by profile id and user id. The
 * profile is handed in through newInstance and also stored in the fragment arguments, so onCreate
 * can restore it after the system recreates the fragment. loadEntities hides the list and shows a
 * progress bar until the groups arrive or the request fails.
 */
package com.ixvoro.ixvoro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.adapters.PreviewEntityGroupListAdapter;
import com.ixvoro.ixvoro.entities.profile.PreviewProfile;
import com.ixvoro.ixvoro.entities.profile.Profile;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.FileUploadHelper;
import com.ixvoro.ixvoro.utils.Helper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PreviewProfileFragment extends Fragment {

	private OnFragmentInteractionListener mListener;

	@BindView(R.id.recyclerView)
	RecyclerView recyclerView;

	@BindView(R.id.progress)
	ProgressBar progress;

	PreviewEntityGroupListAdapter adapter;

	TextView txt_age_gender;

    /**
     * This field is set by newInstance and kept in the arguments, from which onCreate restores it
     * when the system recreates the fragment.
     */
    Profile profile;

    String userId;

	public PreviewProfileFragment() {
	}

	/**
	 * onCreateView reads profile directly, so the fragment needs it either from this factory or
	 * from its arguments.
	 */
	public static PreviewProfileFragment newInstance(Profile profile) {
		PreviewProfileFragment fragment = new PreviewProfileFragment();
        fragment.profile = profile;
		Helper.putInArguments(fragment, "profile", profile);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a recreated fragment reaches this with a null field; a fragment fresh from
		// newInstance already has the profile.
		if (profile == null)
			profile = Helper.fromArguments(this, "profile", Profile.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View root_view = inflater.inflate(R.layout.fragment_preview_profile, container, false);

		// Inflated apart from the root and given to the adapter as its first row, so it scrolls
		// with the groups.
		View header_view = inflater.inflate(R.layout.item_preview_profile_header, container, false);

		setHasOptionsMenu(true);

		ButterKnife.bind(this, root_view);

		ImageView dp = (ImageView) header_view.findViewById(R.id.dp);

		TextView txt_name = (TextView) header_view.findViewById(R.id.txt_name);

		TextView txt_age_gender = (TextView) header_view.findViewById(R.id.txt_age_gender);

		// Same picture order as elsewhere: temp file, then a valid remote path with the dummy
		// drawable as placeholder and error image, then the dummy drawable alone.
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
		txt_name.setText(profile.getPrimaryField().toString());
		txt_age_gender.setText(profile.getSecondaryField().toString());

		// Starts with no groups; loadEntities fills it.
		adapter = new PreviewEntityGroupListAdapter(new ArrayList<>(), getFragmentManager());

		recyclerView.setAdapter(adapter);
		adapter.setHeaderView(header_view);

		loadEntities();

		return root_view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public void loadEntities() {
		// The list, header included, stays hidden until the groups arrive, so the header is not
		// shown by itself during the load.
		recyclerView.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		APIHelper.getProfileFullDataInBackground(profile.getId(), profile.getUserId(),
				new APIHelper.TaskListener() {
					@Override
					public void onTaskDone(Object result) {
						// Only the entity groups are used; the header keeps the data from the passed
						// Profile.
						PreviewProfile previewProfile = (PreviewProfile) result;
						adapter.replaceItems(previewProfile.entityGroups);
						recyclerView.setVisibility(View.VISIBLE);
						progress.setVisibility(View.GONE);
					}

					@Override
					public void onTaskFailed(String message) {
						// A reply that arrives after the fragment has left its host is dropped.
						if (!isAdded())
							return;
						Helper.showToast(getContext(), getString(R.string.common_problem));
						progress.setVisibility(View.GONE);
					}

					@Override
					public void onConnectionError() {
						// Only the bar is hidden here; the list stays hidden, so the screen is
						// left blank apart from the message.
						Helper.showConnectionError(getContext());
						progress.setVisibility(View.GONE);
					}
				},
				new APIHelper.ProgressUpdate() {
					// Progress values are ignored; only the bar's visibility shows that loading is
					// under way.
					@Override
					public void onProgressUpdate(int progress) {

					}
				});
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

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
	}
}
