/*
 * A dialog that shows one image in a GestureImageView with a share button, filled from either a
 * remote document or a local file. The newInstance factories store their values in instance
 * fields, and onCreateView picks the mode from them. A valid document name and URL loads the
 * image, or an icon for non-image files, and shares by downloading; a file loads directly and is
 * shared as is; otherwise sharing is hidden. Remote sharing first asks MainActivity for storage
 * permissions, and dismissal is reported to the optional Listener.
 */
package com.ixvoro.ixvoro.utils;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixvoro.ixvoro.MainActivity;
import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.utils.guestureimage.GestureImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZoomImageFragment extends DialogFragment {

	String doc_url, doc_name;
	/**
	 * Optional; onDismiss skips it when null.
	 */
	ZoomImageFragment.Listener listener = null;
	View img_share;
	View progress_download;
	View progress_image;
	File img_file;
	String title;

	/**
	 * Remote mode, which onCreateView uses only when both doc_name and doc_url pass
	 * Helper.isValid.
	 */
	public static ZoomImageFragment newInstance(String title, String doc_url, String doc_name, ZoomImageFragment.Listener listener) {
		ZoomImageFragment fragment = new ZoomImageFragment();
		fragment.doc_url = doc_url;
		fragment.doc_name = doc_name;
		fragment.listener = listener;
		fragment.title = title;

		return fragment;
	}

	/**
	 * Local mode, used when no valid document name and URL are set.
	 */
	public static ZoomImageFragment newInstance(String title, File img_file, ZoomImageFragment.Listener listener) {
		ZoomImageFragment fragment = new ZoomImageFragment();
		fragment.img_file = img_file;
		fragment.listener = listener;
		fragment.title = title;

		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	/**
	 * Widens the window to full width once the dialog exists; the height follows the content.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			int height = ViewGroup.LayoutParams.WRAP_CONTENT;
			dialog.getWindow().setLayout(width, height);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_image_zoom, container, false);

		// A tap on the root view dismisses the dialog.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		GestureImageView img = (GestureImageView) rootView.findViewById(R.id.img);
		img_share = rootView.findViewById(R.id.img_share);

		progress_download = rootView.findViewById(R.id.progress_download);
		progress_image = rootView.findViewById(R.id.progress_image);
		// Both progress views start hidden. progress_image shows only while a remote image loads,
		// and progress_download only during a download.
		progress_image.setVisibility(View.GONE);
		progress_download.setVisibility(View.INVISIBLE);

		if (Helper.isValid(doc_name) && Helper.isValid(doc_url)) {
			img_share.setVisibility(View.VISIBLE);
			img_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					downloadAndShareDocumentFromURL(title, doc_url, doc_name);
				}
			});
			progress_image.setVisibility(View.VISIBLE);
			// Image files load through FileUploadHelper's display path, while other types show the
			// icon resource for their extension. Both callbacks hide the progress view, so it
			// clears on success or on error.
			if (AppFileUtils.isImageFile(doc_name)) {
				Picasso.with(getContext())
						.load(FileUploadHelper.getImagePathToDisplay(doc_url))
						.into(img, new Callback() {
							@Override
							public void onSuccess() {
								progress_image.setVisibility(View.GONE);
							}

							@Override
							public void onError() {
								progress_image.setVisibility(View.GONE);
							}
						});
			} else {
				Picasso.with(getContext())
						.load(AppFileUtils.getIconResForFile(AppFileUtils.getFileExt(doc_name)))
						.into(img, new Callback() {
							@Override
							public void onSuccess() {
								progress_image.setVisibility(View.GONE);
							}

							@Override
							public void onError() {
								progress_image.setVisibility(View.GONE);
							}
						});
			}

		} else if (img_file != null) {
			img_share.setVisibility(View.INVISIBLE);
			Picasso.with(getContext())
					.load(img_file)
					.into(img);
			img_share.setVisibility(View.VISIBLE);
			img_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					shareDocumentFile(img_file);
				}
			});
		} else {
			img_share.setVisibility(View.INVISIBLE);
		}

		return rootView;
	}

	/**
	 * getActivity() must be a MainActivity, or the cast throws; the download starts only from
	 * onPermissionReceived.
	 */
	private void downloadAndShareDocumentFromURL(final String title, final String url, final String name) {
		List<String> requiredSDKPermissions = new ArrayList<>();
		requiredSDKPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		requiredSDKPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);

		((MainActivity) getActivity()).requestPermissions(requiredSDKPermissions, new PermissionHandler() {
			@Override
			public void onPermissionReceived() {
				downloadAndShareDocFromURLWithPermission(title, url, name);
			}

			@Override
			public void onPermissionRejected() {
				Helper.showToast(getContext(), getString(R.string.error_download_fail_permission));
			}
		});
	}

	private void downloadAndShareDocFromURLWithPermission(final String title, String url, String name) {

		// The share button stays hidden during the download, so it cannot be tapped again until a
		// callback restores it.
		img_share.setVisibility(View.INVISIBLE);
		progress_download.setVisibility(View.VISIBLE);

		AppFileUtils.downloadFileAsynq(title, url, name, new AppFileUtils.FileDownloadListener() {

			@Override
			public void onDownloadSuccess(File file) {
				// Success restores the button and hands the downloaded file to
				// AppFileUtils.shareFile.
				img_share.setVisibility(View.VISIBLE);
				progress_download.setVisibility(View.INVISIBLE);
				AppFileUtils.shareFile(file);
			}

			@Override
			public void onDownloadFailed(String error) {
				// On failure the button is restored and the error is shown.
				img_share.setVisibility(View.VISIBLE);
				progress_download.setVisibility(View.INVISIBLE);
				Helper.showToast(getContext(), error);
			}
		});
	}

	private void shareDocumentFile(final File file) {
		AppFileUtils.shareFile(file);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The listener is told before the superclass handles the dismissal.
		if (listener != null) {
			listener.onDismiss();
		}
		super.onDismiss(dialog);
	}

	public interface Listener {
		void onDismiss();
	}
}
