/*
 * Bottom-sheet dialog offering three file kinds (image, video, document); each button reports its
 * choice to the listener and then closes the sheet. The listener comes from newInstance or,
 * failing that, from the host activity in onAttach.
 */
package com.ixvoro.ixvoro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoro.ixvoro.R;

public class FileSelectorDialog extends BottomSheetDialogFragment {

    private OnFragmentInteractionListener mListener;
    /**
     * Set in onCreateView; each button maps to exactly one listener method.
     */
    View btn_image, btn_video, btn_document;

    /**
     * The listener is kept in a field, not in arguments; a dialog that the system recreates takes
     * it from its host in onAttach.
     */
    public static FileSelectorDialog newInstance(OnFragmentInteractionListener listener) {
        FileSelectorDialog fragment = new FileSelectorDialog();
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener passed to newInstance takes precedence; the host is used only when none was
        // given and it implements the interface.
        if (mListener == null && context instanceof OnFragmentInteractionListener)
            mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_file_selector_dialog,
                container, false);

        //init views
        btn_document = root_view.findViewById(R.id.btn_document);
        btn_image = root_view.findViewById(R.id.btn_image);
        btn_video = root_view.findViewById(R.id.btn_video);

        //add click events
        btn_document.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is reported before dismiss, so the listener runs while the dialog is
                // still attached.
                mListener.onDocumentSelected();
                dismiss();
            }
        });

        btn_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onImageSelected();
                dismiss();
            }
        });

        btn_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onVideoSelected();
                dismiss();
            }
        });

        return root_view;
    }

    /**
     * One method per button; each is called at most once per dialog, since the dialog is dismissed
     * right after the call.
     */
    public interface OnFragmentInteractionListener {
        void onImageSelected();

        void onVideoSelected();

        void onDocumentSelected();
    }
}
