package com.ixvoro.ixvoro.fragments;

import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.utils.Helper;

/**
 * This dialog offers to open the generated image or to dismiss. The listener is told about every
 * dismissal, whichever way it happens.
 */
public class QRWallpaperInstruction extends DialogFragment {



    @BindView(R.id.btn_open)
    View btn_open;


    @BindView(R.id.btn_dismiss)
    View btn_dismiss;

    private OnFragmentInteractionListener mListener;

    private String generated_image_path;
    public QRWallpaperInstruction() {
        // Required empty public constructor
    }

    /**
     * The path is also kept in the arguments Bundle, from which onCreate restores it when the
     * system recreates the dialog; the listener lives only in a field, so such a dialog has it null.
     */
    public static QRWallpaperInstruction newInstance(String generated_image_path,OnFragmentInteractionListener onFragmentInteractionListener) {
        QRWallpaperInstruction fragment = new QRWallpaperInstruction();
        fragment.generated_image_path =generated_image_path;
        fragment.mListener=onFragmentInteractionListener;
        Helper.putInArguments(fragment, "generated_image_path", generated_image_path);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (generated_image_path == null)
            generated_image_path = Helper.fromArguments(this, "generated_image_path", String.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root_view= inflater.inflate(R.layout.fragment_qrwallpaper_instruction, container, false);
        ButterKnife.bind(this,root_view);

        btn_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The file is scanned into the media store first, and the image is opened only
                // from the completion callback, once the scan has finished.
                MediaScannerConnection.scanFile(getActivity(),
                        new String[]{generated_image_path},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                // This runs on the scanner's callback, and getActivity() returns
                                // null if the fragment has detached by then.
                                Helper.openImage(getActivity(),generated_image_path);
                            }
                        });


            }
        });

        btn_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return root_view;
    }



    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is optional. Without it a dismissal notifies no one.
        if (mListener!=null)
            mListener.onDismissed();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     */
    public interface OnFragmentInteractionListener {
        void onDismissed();
    }
}
