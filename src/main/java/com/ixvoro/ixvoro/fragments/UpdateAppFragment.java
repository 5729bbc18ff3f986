/*
 * Shows an update screen whose single button opens, through an ACTION_VIEW intent, the store link
 * in the VersionInfo that APIHelper kept from its last version check. When no app on the device
 * can open that link, the message goes through the ToastHandler. That handler comes from
 * newInstance, or from onAttach when the host activity implements ToastHandler.
 */
package com.ixvoro.ixvoro.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.entities.VersionInfo;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.KeyboardListener;
import com.ixvoro.ixvoro.utils.ToastHandler;

/**
 * Says that a new version is needed; its button opens the store page of the kept VersionInfo.
 */
public class UpdateAppFragment extends Fragment {

    private ToastHandler toastHandler;
    private KeyboardListener keyboardListener;

    public UpdateAppFragment() {
    }

    public static UpdateAppFragment newInstance(ToastHandler toastHandler, KeyboardListener keyboardListener) {
        UpdateAppFragment fragment = new UpdateAppFragment();
        fragment.toastHandler = toastHandler;
        fragment.keyboardListener = keyboardListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_update_app, container, false);
        root_view.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The version info is read when the button is clicked, not when the view is built,
                // so it holds the latest checkAppVersionInBackground result.
                VersionInfo versionInfo = APIHelper.getVersionInfo();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.getAppStoreUrl())));
                } catch (ActivityNotFoundException e) {
                    toastHandler.showMessage(getString(R.string.msg_err_no_app_found));
                }
            }
        });
        return root_view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fragment that the system recreates has no handler from newInstance; its host gives it.
        if (context instanceof ToastHandler)
            toastHandler = (ToastHandler) context;
    }
}
