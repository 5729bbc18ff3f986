/*
 * Shows a form for creating or editing a profile's document record: its name, doctor, date, active
 * flag and attached file. When the view is created, it asks the server once per instance whether
 * the user may upload and share, and picking a file is refused until that answer is stored. A
 * picked file is uploaded first. The name the server returns is what the save button later writes
 * into the Document, which is then saved in the background before the listener is told whether it
 * was created or updated. Viewing and sharing use the local file when one was just uploaded;
 * otherwise they download the stored file after storage permissions are granted.
 */
package com.ixvoro.ixvoro.fragments.profile;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dd.CircularProgressButton;
import com.ixvoro.ixvoro.MainActivity;
import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.entities.AppUser;
import com.ixvoro.ixvoro.entities.DocumentUploadPermissionResult;
import com.ixvoro.ixvoro.entities.Entity;
import com.ixvoro.ixvoro.entities.profile.Document;
import com.ixvoro.ixvoro.entities.profile.Profile;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.AppFileUtils;
import com.ixvoro.ixvoro.utils.DatePickerEditText;
import com.ixvoro.ixvoro.utils.FileHandler;
import com.ixvoro.ixvoro.utils.FileUploadHelper;
import com.ixvoro.ixvoro.utils.Helper;
import com.ixvoro.ixvoro.utils.PermissionHandler;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class EditDocumentFragment extends EditEntityFragment {

    @BindView(R.id.input_document_name)
    EditText input_document_name;
    @BindView(R.id.input_doctor_name)
    EditText input_doctor_name;
    @BindView(R.id.input_document_date)
    DatePickerEditText input_document_date;
    @BindView(R.id.img_document)
    ImageView img_document;
    @BindView(R.id.btn_edit_doc)
    View btn_edit_doc;
    @BindView(R.id.btn_share_doc)
    View btn_share_doc;
    @BindView(R.id.progress_image)
    View  progress_image;
    @BindView(R.id.progress_share)
    View  progress_share;
    @BindView(R.id.section_edit_doc)
    View section_edit_doc;
    @BindView(R.id.txt_attach_doc)
    View txt_attach_doc;
    @BindView(R.id.switch_enabled)
    Switch switch_enabled;
    @BindView(R.id.btn_save)
    CircularProgressButton btn_save;
    /**
     * Holds the fields that Helper.validate must accept before saving. It is refilled on each
     * onCreateView, so it only holds views of the current layout.
     */
    List<View> compulsoryFields = new ArrayList<>();

    private Document document;
    private Profile profile;
    /**
     * Holds the server's answer on upload limits and sharing. It stays null until the query in
     * onViewCreated succeeds, and pickDocument refuses to run while it is null.
     */
    private DocumentUploadPermissionResult uploadPermissionResult;
    /**
     * Set while that query is in flight so that a second onViewCreated does not start another one.
     * Every reply path resets it.
     */
    private boolean permissionQueryRunning = false;
    /**
     * The local file from the latest upload made in this fragment. When it is set, tapping the
     * image and sharing use it instead of the stored URL.
     */
    File pickedImageFile;
    /**
     * pickedDocumentName is the stored file name: the server's reply after an upload, or the
     * document's uploaded name when editing. pickedDocumentURL is the stored path, set only when
     * an edited document has a valid one. pickedDocumentTitle is the document name used as the
     * download title.
     */
    String pickedDocumentName, pickedDocumentURL, pickedDocumentTitle;


    /**
     * Sets fields directly and keeps them in the arguments, from which onCreate restores them if
     * the system recreates the fragment.
     */
    public static EditDocumentFragment newInstance(Profile profile, Document document) {
        EditDocumentFragment fragment = new EditDocumentFragment();
        fragment.profile = profile;
        fragment.document = document;
        Helper.putInArguments(fragment, "profile", profile);
        Helper.putInArguments(fragment, "document", document);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what newInstance kept in the arguments when the system recreates the fragment.
        if (profile == null) {
            profile = Helper.fromArguments(this, "profile", Profile.class);
            document = Helper.fromArguments(this, "document", Document.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View root_view = inflater.inflate(R.layout.fragment_edit_document, container, false);
        setHasOptionsMenu(true);
        ButterKnife.bind(this, root_view);

        // Limits the date picker to today or earlier.
        this.input_document_date.setMaximumDate(new Date());
        this.progress_image.setVisibility(View.GONE);
        this.progress_share.setVisibility(View.GONE);

        // The list is a field, and the same instance can build its view more than once, so
        // clearing it stops views of an old layout from being validated.
        compulsoryFields.clear();
        compulsoryFields.add(this.input_document_name);
        compulsoryFields.add(this.input_document_date);

        // Edit mode fills the form from the document and leaves share hidden until
        // handlePermissionResult decides. Create mode makes the edit button INVISIBLE, so it still
        // takes layout space, and shows an upload placeholder image.
        if (this.document != null) {
            this.btn_share_doc.setVisibility(View.GONE);
            this.txt_attach_doc.setVisibility(View.GONE);
            bindViewsWithEntity();
        } else {
            this.btn_edit_doc.setVisibility(View.INVISIBLE);
            this.btn_share_doc.setVisibility(View.GONE);
            Picasso.with(getContext()).load(R.drawable.ic_img_upload_doc).into(img_document);
        }

        // Indeterminate mode lets showProgress and hideProgress just switch the button between a
        // spinner and idle.
        btn_save.setIndeterminateProgressMode(true);

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving needs the compulsory fields to pass and a stored file name. When editing,
                // the name comes from the existing document; when creating, only a finished upload
                // supplies it.
                if(Helper.validate(compulsoryFields)) {
                    if(!Helper.isValid(pickedDocumentName)) {
                        Helper.showToast(getContext(), "Please select a document image");
                        return;
                    }
                    // Shown only after both checks pass. The attached success path and both
                    // failure paths below return the button to idle.
                    showProgress();
                    Document _document;
                    // Editing changes the existing Document object in place; creating starts from
                    // a new one.
                    if (EditDocumentFragment.this.document != null) {
                        _document = EditDocumentFragment.this.document;
                    } else {
                        _document = new Document();
                    }

                    _document.setDocumentName(input_document_name.getText().toString());
                    _document.setDoctorName(input_doctor_name.getText().toString());
                    if(input_document_date != null) {_document.setDateDocument(input_document_date.getDate());}
                    // Both the path and the name get the server's file name, not the local file
                    // path.
                    _document.setUploadedFilePath(pickedDocumentName);
                    _document.setUploadedFileName(pickedDocumentName);
                    _document.setActive(EditDocumentFragment.this.switch_enabled.isChecked());
                    // Links the record to the profile being edited and to the signed-in user.
                    _document.setUserProfileId(EditDocumentFragment.this.profile.getId());
                    _document.setUserId(AppUser.getCurrentUser().getId());

                    // This final copy lets the callback hand the saved object to the listener.
                    final Document document = _document;
                    APIHelper.saveEntityInBackground(_document, new APIHelper.TaskListener() {
                        @Override
                        public void onTaskDone(Object object) {
                            // A reply that arrives after the fragment has left its host is dropped.
                            if (!isAdded())
                                return;
                            // Whether the fragment was opened with a document chooses both the
                            // message and which listener method is called.
                            if (EditDocumentFragment.this.document != null) {
                                EditDocumentFragment.this.document = document;
                                Helper.showToast(getContext(), "Information Updated");
                                mListener.onEntityUpdated(profile, document);
                            } else {
                                Helper.showToast(getContext(), "Information Saved");
                                mListener.onEntityCreated(profile, document);
                            }
                            hideProgress();
                        }

                        @Override
                        public void onTaskFailed(String problem) {
                            hideProgress();
                            Helper.showToast(getContext(), problem);
                        }

                        @Override
                        public void onConnectionError() {
                            hideProgress();
                            Helper.showConnectionError(getContext());
                        }
                    });
                }
            }
        });

        btn_edit_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickDocument();
            }
        });

        btn_share_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleShareClick();
            }
        });

        img_document.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the image first prefers the just-uploaded local file: images open
                // fullscreen, and other files go to AppFileUtils.showFile. If there is none, it
                // uses the stored file when both URL and name are known. Otherwise it starts
                // picking a document.
                if(pickedImageFile != null) {
                    if(AppFileUtils.isImageFile(pickedImageFile.getPath())) {
                        Helper.showFullscreenImage(getFragmentManager(), getString(R.string.document), pickedImageFile);
                    } else {
                        AppFileUtils.showFile(pickedImageFile);
                    }
                } else if(Helper.isValid(pickedDocumentURL) && Helper.isValid(pickedDocumentName)) {
                    showFileFromUrl(pickedDocumentTitle, pickedDocumentURL, pickedDocumentName);
                }else {
                    pickDocument();
                }
            }
        });

        return root_view;
    }

    /**
     * Storage read and write permissions are requested through the host activity, which must be a
     * MainActivity. The file is only fetched once both are granted; a rejection shows a toast.
     */
    private void showFileFromUrl(final String pickedDocumentTitle, final String pickedDocumentURL, final String pickedDocumentName) {

        List<String> requiredSDKPermissions = new ArrayList<>();
        requiredSDKPermissions.add(WRITE_EXTERNAL_STORAGE);
        requiredSDKPermissions.add(READ_EXTERNAL_STORAGE);

        ((MainActivity) getActivity()).requestPermissions(requiredSDKPermissions, new PermissionHandler() {
            @Override
            public void onPermissionReceived() {
                showFileFromUrlWithPermission(pickedDocumentTitle, pickedDocumentURL, pickedDocumentName);
            }
            @Override
            public void onPermissionRejected() {
                Helper.showToast(getContext(), getString(R.string.error_download_fail_permission));
            }
        });
    }

    /**
     * Shows the image spinner while the file is fetched and hides it on either outcome. On
     * failure, the error text is shown as well.
     */
    private void showFileFromUrlWithPermission(String pickedDocumentTitle, String pickedDocumentURL, String pickedDocumentName) {
        this.progress_image.setVisibility(View.VISIBLE);
        AppFileUtils.showFile(pickedDocumentTitle, pickedDocumentURL, pickedDocumentName, new AppFileUtils.FileDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                progress_image.setVisibility(View.GONE);
            }

            @Override
            public void onDownloadFailed(String error) {
                progress_image.setVisibility(View.GONE);
                Helper.showToast(getContext(), error);
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs the upload-permission query only when no answer is stored and none is running, so
        // rebuilding the view keeps the earlier answer. profile must be non-null here. The cast
        // and handlePermissionResult sit in a try block, so a reply of another type is logged and
        // leaves the answer null.
        if(this.uploadPermissionResult == null && !permissionQueryRunning) {
            permissionQueryRunning = true;
            APIHelper.getUserCanUploadDocumentInBackground(AppUser.getCurrentUser().getId(), this.profile.getId(), new APIHelper.TaskListener() {
                @Override
                public void onTaskDone(Object object) {
                    try {
                        uploadPermissionResult = (DocumentUploadPermissionResult)object;
                        handlePermissionResult();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    permissionQueryRunning = false;
                }
                @Override
                public void onTaskFailed(String problem) {
                    permissionQueryRunning = false;
                    Helper.showToast(getContext(), problem);
                }
                @Override
                public void onConnectionError() {
                    permissionQueryRunning = false;
                    Helper.showConnectionError(getContext());
                }
            });
        }
    }

    /**
     * Shows the share button only when sharing is allowed and a stored URL exists, and hides it
     * when sharing is allowed but there is no URL. If sharing is not allowed, the button keeps
     * whatever visibility it already had.
     */
    private void handlePermissionResult() {
        if(uploadPermissionResult != null) {
            if(uploadPermissionResult.isSharingAllowed()) {
                if (Helper.isValid(this.pickedDocumentURL)) {
                    this.btn_share_doc.setVisibility(View.VISIBLE);
                } else {
                    this.btn_share_doc.setVisibility(View.GONE);
                }
            }
        }
    }

    /*
            Lets the user pick a document and uploads it on server
     */
    void pickDocument() {
        // Three cases. With no answer yet, a toast asks the user to wait. An answer whose upload
        // limit is 0 shows the warning dialog and requests no file. Any limit of 1 or more lets
        // the listener pick a file, capped by getFileSizeAllowed, whose path is then uploaded.
        if(uploadPermissionResult == null) {
            Helper.showToast(getContext(), "Updating information, please try after some time.");
        } else if(uploadPermissionResult.getNoOfFilesUploadLimit() < 1) {
            Helper.showWarningMessage(getContext(), "Sorry! You have reached your maximum upload limit.", "OK", null);
        } else {
            mListener.requestDocument(uploadPermissionResult.getFileSizeAllowed(), new FileHandler() {
                @Override
                public void onFileLoaded(String filePath) {
                    uploadDocumentOnServer(filePath);
                }
            });
        }
    }

    /*
        Upload the picked file on server
     */
    void uploadDocumentOnServer(String filePath) {
        final File file = new File(filePath);
        // The save button's spinner also stands for the upload, which blocks nothing else in the
        // form.
        showProgress();

        FileUploadHelper.uploadDocumentFile(getContext(), AppUser.getCurrentUser().getId(), file, new FileUploadHelper.UploadListener() {
            @Override
            public void onUploadCompleted(Object data) {
                hideProgress();
                // The server's reply becomes the stored file name written on save. The local file
                // is kept for viewing and sharing.
                pickedDocumentName = data.toString();
                pickedImageFile = file;

                txt_attach_doc.setVisibility(View.GONE);
                btn_edit_doc.setVisibility(View.VISIBLE);
                // The thumbnail spinner stays visible until setFileThumb's Picasso callback hides
                // it.
                progress_image.setVisibility(View.VISIBLE);
                setFileThumb(file);
                handlePermissionResult();
            }
            // Percentage updates are ignored; only the indeterminate spinner shows.
            @Override
            public void onUploadProgressUpdate(int percentage) {

            }
            @Override
            public void onUploadError(Exception ex) {
                hideProgress();
                Helper.showToast(getContext(), "Error occurred while uploading file to server..");
                ex.printStackTrace();
            }
        });
    }

    private void showProgress() {
        btn_save.setProgress(CircularProgressButton.INDETERMINATE_STATE_PROGRESS);
    }

    private void hideProgress() {
        btn_save.setProgress(CircularProgressButton.IDLE_STATE_PROGRESS);
    }

    /**
     * Needs document to be non-null; it is called only from onCreateView's edit branch.
     */
    void bindViewsWithEntity() {
        input_document_name.setText(this.document.getDocumentName());
        input_doctor_name.setText(this.document.getDoctorName());
        input_document_date.setDate(document.getDateDocument());

        // The setFileThumb call below hides this spinner in both of its callbacks.
        progress_image.setVisibility(View.VISIBLE);

        pickedDocumentTitle = this.document.getDocumentName();
        pickedDocumentName = this.document.getUploadedFileName();

        // Only a valid stored path becomes the URL and makes the edit button usable. Otherwise the
        // button stays INVISIBLE and pickedDocumentURL is left as it was.
        if(Helper.isValid(this.document.getUploadedFilePath())) {
            pickedDocumentURL = this.document.getUploadedFilePath();
            btn_edit_doc.setVisibility(View.VISIBLE);
        } else {
            btn_edit_doc.setVisibility(View.INVISIBLE);
        }

        // The thumbnail kind is chosen from the file name, not from the URL.
        setFileThumb(pickedDocumentURL, pickedDocumentName);
        switch_enabled.setChecked(this.document.isActive());
    }

    /**
     * Gives the base class the profile this form belongs to.
     */
    @Override
    Profile getProfile() {
        return this.profile;
    }

    /**
     * Gives the base class the document being edited, which is null in create mode.
     */
    @Override
    Entity getEntity() {
        return this.document;
    }

    /**
     * Image files are loaded from disk into the view. Any other file shows the icon that
     * getIconResForFile returns for its extension. A load failure shows the missing-document
     * drawable, and both outcomes hide the thumbnail spinner.
     */
    void setFileThumb(File file) {
        if(AppFileUtils.isImageFile(file.getPath())) {
            Picasso.with(getContext())
                    .load(file)
                    .error(R.drawable.img_icon_docoment_missing)
                    .into(img_document, new Callback() {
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
                    .load(AppFileUtils.getIconResForFile(AppFileUtils.getFileExt(file.getPath())))
                    .error(R.drawable.img_icon_docoment_missing)
                    .into(img_document, new Callback() {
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
    }

    /**
     * Works like the File version, but the image check uses the stored file name while images load
     * from the URL.
     */
    void setFileThumb(String url, String fileName) {
        if(AppFileUtils.isImageFile(fileName)) {
            Picasso.with(getContext())
                    .load(url)
                    .error(R.drawable.img_icon_docoment_missing)
                    .into(img_document, new Callback() {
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
                    .load(AppFileUtils.getIconResForFile(AppFileUtils.getFileExt(fileName)))
                    .error(R.drawable.img_icon_docoment_missing)
                    .into(img_document, new Callback() {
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
    }


    /**
     * Sharing uses the same priority as tapping the image: the local upload first, then the stored
     * URL with its name, otherwise an error toast.
     */
    private void handleShareClick() {
        if(pickedImageFile != null) {
            shareDocumentFile(pickedImageFile);
        } else if(Helper.isValid(pickedDocumentURL) && Helper.isValid(pickedDocumentName)) {
            downloadAndShareDocumentFromURL(pickedDocumentTitle, pickedDocumentURL, pickedDocumentName);
        } else {
            Helper.showToast(getContext(),"Error!");
        }
    }

    private void shareDocumentFile(File file) {
        AppFileUtils.shareFile(file);
    }

    /**
     * Makes the same storage permission request as showFileFromUrl, then downloads and shares once
     * both permissions are granted.
     */
    private void downloadAndShareDocumentFromURL(final String fileTitle, final String url, final String name) {
        List<String> requiredSDKPermissions = new ArrayList<>();
        requiredSDKPermissions.add(WRITE_EXTERNAL_STORAGE);
        requiredSDKPermissions.add(READ_EXTERNAL_STORAGE);

        ((MainActivity) getActivity()).requestPermissions(requiredSDKPermissions, new PermissionHandler() {
            @Override
            public void onPermissionReceived() {
                downloadAndShareDocFromURLWithPermission(fileTitle, url, name);
            }
            @Override
            public void onPermissionRejected() {
                Helper.showToast(getContext(), getString(R.string.error_download_fail_permission));
            }
        });
    }

    /**
     * The share button is hidden during the download so it cannot be tapped again. It comes back
     * when the download ends, either way.
     */
    private void downloadAndShareDocFromURLWithPermission(String fileTitle, String url, String name) {
        String overrideFileName;
        this.btn_share_doc.setVisibility(View.GONE);
        this.progress_share.setVisibility(View.VISIBLE);

        // With both profile and document known, Helper.generateDocumentName builds the saved
        // file's name; otherwise the stored name is used as is.
        if (profile != null && document!= null) {
            overrideFileName = Helper.generateDocumentName(profile, document, name);
        } else {
            overrideFileName = name;
        }

        AppFileUtils.downloadFileAsynq(fileTitle, url, overrideFileName, new AppFileUtils.FileDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                btn_share_doc.setVisibility(View.VISIBLE);
                progress_share.setVisibility(View.GONE);
                AppFileUtils.shareFile(file);
            }

            @Override
            public void onDownloadFailed(String error) {
                // On failure the share button comes back, and the error is shown.
                btn_share_doc.setVisibility(View.VISIBLE);
                progress_share.setVisibility(View.GONE);
                Helper.showToast(getContext(), error);
            }
        });
    }

    @Override
    public void onDetach() {
        // Local files are flushed on detach only if the storage permissions are granted at that
        // moment.
        if(hasPermissions()) {
            AppFileUtils.flushFiles();
        }
        super.onDetach();
    }

    private boolean hasPermissions() {
        List<String> requiredSDKPermissions = new ArrayList<>();
        requiredSDKPermissions.add(WRITE_EXTERNAL_STORAGE);
        requiredSDKPermissions.add(READ_EXTERNAL_STORAGE);
        return hasPermissions(getActivity(), requiredSDKPermissions);
    }

    /**
     * Returns true only if every listed permission is granted, stopping at the first one that is
     * not. An empty list gives true.
     */
    public static boolean hasPermissions(Activity activity, List<String> requiredSDKPermissions) {
        for (String permission : requiredSDKPermissions)
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }
}
