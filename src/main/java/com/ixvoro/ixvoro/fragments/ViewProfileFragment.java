/*
 * Shows one profile's header (picture and two text fields) above twelve section tiles, and passes
 * each tile tap, the preview and wallpaper buttons and the fragment's detach to the host through
 * OnFragmentInteractionListener. Screen density picks the layout: low and medium density use a
 * three-column RecyclerView with the header as its first row, while other densities build rows of
 * three tiles by hand below a separate header. Changing the picture is a chain of steps: a server
 * check returns the size limit, the host picks an image, the file is uploaded, its URL is saved,
 * and the new file is shown.
 */
package com.ixvoro.ixvoro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.adapters.GenericAdapter;
import com.ixvoro.ixvoro.adapters.ProfileMenuListAdapter;
import com.ixvoro.ixvoro.entities.AppUser;
import com.ixvoro.ixvoro.entities.profile.Profile;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.FileHandler;
import com.ixvoro.ixvoro.utils.FileUploadHelper;
import com.ixvoro.ixvoro.utils.Helper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewProfileFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so every click handler that uses it assumes the
     * fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * The single profile that every listener call receives; notifyProfileDataUpdate replaces it,
     * and uploadImageOnServer sets its temp image file.
     */
    private Profile profile;
    /**
     * Handed to the adapter as its footer in the RecyclerView layout.
     */
    View layout_view_profile_footer;
    /**
     * Inflated on its own in onCreateView, not as part of the root layout, so its child views are
     * looked up on it by hand rather than by ButterKnife.
     */
    View layout_view_profile_header;
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    @BindView(R.id.btn_wallpaper)
    public View btn_wallpaper;
    @BindView(R.id.btn_preview)
    public View btn_preview;
    @BindView(R.id.icons_container)
    public LinearLayout icons_container;

    @BindView(R.id.header_container)
    public FrameLayout header_container;
    @BindView(R.id.layout_for_small_devices)
    public View layout_for_small_devices;

    /**
     * Found inside the header view once it is inflated, so these fields are null until
     * onCreateView has run.
     */
    public View btn_change_dp;
    public ImageView dp;
    public TextView txt_address, txt_name;
    public View progress_upload_image;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A profile set by newInstance is kept; otherwise it is read back from the arguments under
        // the same "profile" key that newInstance writes.
        if (profile == null)
            profile = Helper.fromArguments(this, "profile", Profile.class);
        // List order is tile order in both layouts. For example, index 6 is the doctor tile, which
        // sits in the third row, first column.
        menuItems.add(
                new MenuItem(MenuItem.MenuType.PERSONAL_INFO, getString(R.string.personal_info), R.drawable.ic_img_personal_info)
        );
        menuItems.add(
                new MenuItem(MenuItem.MenuType.EMERGENCY_CONTACT, getString(R.string.emergency_contacts), R.drawable.ic_img_emergency_contact)
        );
        menuItems.add(
                new MenuItem(MenuItem.MenuType.ADDRESS_INFO, getString(R.string.address_info), R.drawable.ic_img_address)
        );
        menuItems.add(
                new MenuItem(MenuItem.MenuType.MEDICAL_CONDITION, getString(R.string.medical_conditions), R.drawable.ic_img_medical_condition)
        );
        menuItems.add(
                new MenuItem(MenuItem.MenuType.MEDICATION, getString(R.string.medications), R.drawable.ic_img_medication)
        );
        menuItems.add(
                new MenuItem(MenuItem.MenuType.ALLERGIES, getString(R.string.allergies), R.drawable.ic_image_allergy)
        );
        menuItems.add(
                new MenuItem(MenuItem.MenuType.DOCTOR, getString(R.string.doctors), R.drawable.ic_img_doctor)
        );
        menuItems.add(
                new MenuItem(MenuItem.MenuType.HOSPITALIZATION, getString(R.string.hospitalizations), R.drawable.ic_img_hospitalization)
        );
        menuItems.add(
                new MenuItem(MenuItem.MenuType.INSURANCE, getString(R.string.insurance), R.drawable.ic_img_insurance)
        );
        menuItems.add(
                new MenuItem(MenuItem.MenuType.DOCUMENTS, getString(R.string.documents), R.drawable.ic_img_document)
        );
        menuItems.add(
                new MenuItem(MenuItem.MenuType.OTHER_INFO, getString(R.string.other_info), R.drawable.ic_img_other_info)
        );
        menuItems.add(
                new MenuItem(MenuItem.MenuType.PRODUCTS, getString(R.string.products), R.drawable.ic_img_product)
        );
    }

    /**
     * The profile is set on the field directly and kept in the arguments, from which onCreate
     * restores it if the system recreates the fragment.
     */
    public static ViewProfileFragment newInstance(Profile profile) {
        ViewProfileFragment fragment = new ViewProfileFragment();
        fragment.profile = profile;
        Helper.putInArguments(fragment, "profile", profile);
        return fragment;
    }

    /**
     * Starts empty for each new fragment instance and is filled once in onCreate, before
     * onCreateView reads it.
     */
    private List<MenuItem> menuItems = new ArrayList<>();

    /**
     * One tile: the MenuType that handleMenuItemClick switches on, a drawable resource id, and the
     * label text.
     */
    public static class MenuItem {
        public MenuType id;
        public int icon_id;
        public String text;

        public MenuItem(MenuType id, String text, int icon_id) {
            this.id = id;
            this.icon_id = icon_id;
            this.text = text;
        }

        enum MenuType {
            PERSONAL_INFO, EMERGENCY_CONTACT, ADDRESS_INFO, MEDICAL_CONDITION, MEDICATION,
            ALLERGIES, DOCTOR, HOSPITALIZATION, INSURANCE, DOCUMENTS, OTHER_INFO, PRODUCTS
        }
    }
    /**
     * Needs the header views from onCreateView and a non-null profile. A temp image file, set
     * after a successful upload, wins over the stored URL and ends the method early. Otherwise a
     * URL that Helper.isValid accepts is resolved through getImagePathToDisplay, and any other URL
     * shows the dummy picture.
     */
    void bindViewsWithEntity()
    {
        txt_name.setText(profile.getPrimaryField().value.toString());
        txt_address.setText(profile.getSecondaryField().value.toString());
        String dpUrl = profile.getProfilePic();
        if(profile.getTempImageFile() != null){
            // The dummy picture shows as a placeholder while the local file loads.
            Picasso.with(getContext()).load(profile.getTempImageFile()).placeholder(R.drawable.dp_dummy).into(dp);
            return;
        }
        if(Helper.isValid(dpUrl)) {
            // The dummy picture also serves as the error image, so a failed download still shows a
            // picture.
            Picasso.with(getContext()).load(FileUploadHelper.getImagePathToDisplay(dpUrl)).placeholder(R.drawable.dp_dummy).error(R.drawable.dp_dummy).into(dp);
        }
        else{
            Picasso.with(getContext()).load(R.drawable.dp_dummy).into(dp);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_view_profile, container, false);
        // Only low and medium density screens get the plain header. Every other density gets the xxh2
        // header. This must match the density switch further down, which picks the tile layout, so
        // both switches need the same cases.
        switch(getResources().getDisplayMetrics().densityDpi){
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
                layout_view_profile_header = inflater.inflate(R.layout.layout_view_profile_header, container, false);
                break;
            default:
                layout_view_profile_header = inflater.inflate(R.layout.layout_view_profile_header_xxh2, container, false);
        }

        // Without this call onCreateOptionsMenu is never invoked and the host's menu items stay
        // visible.
        setHasOptionsMenu(true);
        // Binds the @BindView fields from the root layout; this must happen before the init
        // methods below, which use recyclerView, icons_container and header_container.
        ButterKnife.bind(this, root_view);
        btn_change_dp = layout_view_profile_header.findViewById(R.id.btn_change_dp);
        dp = (ImageView) layout_view_profile_header.findViewById(R.id.dp);
        txt_name = (TextView)layout_view_profile_header.findViewById(R.id.txt_name);
        txt_address = (TextView)layout_view_profile_header.findViewById(R.id.txt_address);
        progress_upload_image = layout_view_profile_header.findViewById(R.id.progress_upload_image);
        // Hidden until pickDPImage or uploadImageOnServer shows it.
        progress_upload_image.setVisibility(View.GONE);

        // At low and medium density the tiles go into the RecyclerView, with the header as an adapter
        // header row. At all other densities they are built by hand into icons_container, and the
        // header goes into header_container.
        switch(getResources().getDisplayMetrics().densityDpi){
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
                initIconsForSmallerDevices();
                break;
            default:
                initIconsForLargerDevices();
        }


        // Runs after the header is placed, filling its name, address and picture from the profile.
        bindViewsWithEntity();

        btn_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onPreviewProfileSelected(profile);
            }
        });

        btn_wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onGenerateBarcodeSelected(profile);
            }
        });
        btn_change_dp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickDPImage();
            }
        });
        return root_view;
    }

    /**
     * Maps each MenuType to its own listener callback, always passing the current profile. The
     * switch has a case for all twelve types.
     */
    private void handleMenuItemClick(MenuItem item){
        switch (item.id) {
            case MEDICAL_CONDITION:
                mListener.onProfileMedicalConditionSelected(profile);
                break;
            case EMERGENCY_CONTACT:
                mListener.onProfileEmergencyContactSelected(profile);
                break;
            case HOSPITALIZATION:
                mListener.onProfileHospitalizationSelected(profile);
                break;
            case ALLERGIES:
                mListener.onProfileAllergiesSelected(profile);
                break;
            case INSURANCE:
                mListener.onProfileInsuranceSelected(profile);
                break;
            case DOCTOR:
                mListener.onProfileDoctorSelected(profile);
                break;
            case PERSONAL_INFO:
                mListener.onProfilePersonalInfoSelected(profile);
                break;
            case ADDRESS_INFO:
                mListener.onProfileAddressesSelected(profile);
                break;
            case OTHER_INFO:
                mListener.onProfileOtherInfoSelected(profile);
                break;
            case MEDICATION:
                mListener.onProfileMedicationSelected(profile);
                break;
            case DOCUMENTS:
                mListener.onProfileDocumentsSelected(profile);
                break;
            case PRODUCTS:
                mListener.onProfileProductsSelected(profile);
                break;
        }
    }

    /**
     * Shows the RecyclerView and hides the hand-built layout, then lets the adapter report tile
     * taps back through handleMenuItemClick.
     */
    private void initIconsForSmallerDevices() {
        recyclerView.setVisibility(View.VISIBLE);
        layout_for_small_devices.setVisibility(View.GONE);

        final ProfileMenuListAdapter adapter = new ProfileMenuListAdapter(menuItems,
                new ProfileMenuListAdapter.SelectionListener() {
                    @Override
                    public void onSelected(MenuItem item) {
                        handleMenuItemClick(item);
                    }
                });
        recyclerView.setAdapter(adapter);
        adapter.setHeaderView(layout_view_profile_header);
        adapter.setFooterView(layout_view_profile_footer);
        // Three columns, the same count of tiles per row that initIconsForLargerDevices uses.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 3);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // header and footer view types take the full row
                switch (adapter.getItemViewType(position)) {
                    case GenericAdapter.ITEM_FOOTER:
                    case GenericAdapter.ITEM_HEADER:
                        return 3;
                    default:
                        return 1;
                }
            }
        });
        recyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Places the header in header_container and fills icons_container with horizontal rows of
     * tiles, each tile with its own click listener calling handleMenuItemClick.
     */
    private void initIconsForLargerDevices(){
        recyclerView.setVisibility(View.GONE);
        layout_for_small_devices.setVisibility(View.VISIBLE);
        // Clears the container first, so only one header is attached if this runs again.
        header_container.removeAllViews();
        header_container.removeAllViewsInLayout();
        header_container.addView(layout_view_profile_header, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        final int ITEM_PER_ROW = 3;

        int totalItems = menuItems.size();
        // With the twelve items added in onCreate, 12 / 3 gives 4 rows.
        int numRows = (int)Math.ceil(totalItems / ITEM_PER_ROW);

        icons_container.removeAllViews();
        icons_container.removeAllViewsInLayout();


        for(int i = 0; i < numRows; i += 1){
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            // A weight sum of 3 with each tile at weight 1 gives every tile a third of the row's
            // width.
            rowLayout.setWeightSum(ITEM_PER_ROW);
            for(int j = 0; j < ITEM_PER_ROW; j += 1){
                // Row-major index: for example, i = 2 and j = 1 gives 7, the hospitalization tile.
                int index = i * ITEM_PER_ROW + j;
                // This return leaves the whole method, ending both loops at once.
                if(index >= totalItems)
                    return;

                final MenuItem item = menuItems.get(index);

                // Inflated with no parent; the layout params are supplied when the tile is added
                // to the row.
                View view = View.inflate(getActivity(), R.layout.item_view_profile_option2,
                        null);

                TextView text = (TextView) view.findViewById(R.id.text);
                ImageView icon = (ImageView) view.findViewById(R.id.icon);

                text.setText(item.text);
                icon.setImageResource(item.icon_id);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleMenuItemClick(item);
                    }
                });

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.weight = 1;
                rowLayout.addView(view, lp);
            }

            // Each row also gets weight 1, so the rows share icons_container's space equally.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            icons_container.addView(rowLayout, lp);
        }
    }

    /**
     * Replaces the shown profile and redraws the header; it relies on the header views, so it must
     * run after onCreateView.
     */
    public void notifyProfileDataUpdate(Profile profile)
    {
        this.profile =  profile;
        bindViewsWithEntity();
    }

    /**
     * The progress view stays up during the permission check. The check's result is cast to int
     * and used as the size limit in megabytes; the chosen file path then goes to
     * uploadImageOnServer.
     */
    void pickDPImage(){
        showProgress();
        APIHelper.getUserCanUploadProfilePicInBackground(AppUser.getCurrentUser().getId(), new APIHelper.TaskListener() {
            @Override
            public void onTaskDone(Object object) {
                // The result has to be an Integer, or this cast throws.
                int maxImageSizeMB = (int)object;
                hideProgress();
                // A fragment that has left its screen asks for no image.
                if (!isAdded())
                    return;
                // 200 is passed as the width of the host's image request.
                mListener.requestImage(200, maxImageSizeMB, new FileHandler() {
                    @Override
                    public void onFileLoaded(String filePath) {
                        uploadImageOnServer(filePath);
                    }
                });
            }

            @Override
            public void onTaskFailed(String problem) {
                // Failure and connection errors only hide the progress view and tell the user; no
                // image is requested.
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

    /**
     * Shows the dummy picture during the upload, then saves the uploaded URL to the profile.
     * Success shows the local file, while failure reloads the picture stored on the profile. Each
     * view update runs through runOnUiThread, so it is on the main thread no matter which thread
     * calls back.
     */
    void uploadImageOnServer(String filePath){
        final File file = new File(filePath);
        Picasso.with(getContext()).load(R.drawable.dp_dummy).into(dp);
        showProgress();
        FileUploadHelper.uploadImageFile(getContext(), AppUser.getCurrentUser().getId(), file, new FileUploadHelper.UploadListener() {
            @Override
            public void onUploadCompleted(Object data) {
                // The upload result's string form is the URL that saveProfilePic stores.
                String uploadUrl = data.toString();
                // A detached fragment has no activity to post to, so the remaining steps,
                // including the save call, are skipped.
                if(getActivity() == null){
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Picasso.with(getContext()).load(R.drawable.dp_dummy).into(dp);
                    }
                });
                APIHelper.saveProfilePicInBackground(profile.getId(), AppUser.getCurrentUser().getId(), uploadUrl, new APIHelper.TaskListener() {
                    @Override
                    public void onTaskDone(Object object) {
                        if(getActivity() == null){
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The local file is shown right away instead of downloading the
                                // URL just saved.
                                Picasso.with(getContext()).load(file).placeholder(R.drawable.dp_dummy).error(R.drawable.dp_dummy).into(dp);
                                // Stores the file on the profile, so later bindViewsWithEntity
                                // calls prefer it over the stored URL.
                                profile.setTempImageFile(file);
                                hideProgress();
                                Helper.showToast(getContext(), getString(R.string.msg_profile_pic_updated));
                            }
                        });

                    }

                    @Override
                    public void onTaskFailed(String problem) {
                        if(getActivity() == null){
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Goes back to the picture stored on the profile, since the new
                                // URL was not saved.
                                Picasso.with(getContext()).load(FileUploadHelper.getImagePathToDisplay(profile.getProfilePic())).placeholder(R.drawable.dp_dummy).error(R.drawable.dp_dummy).into(dp);
                                hideProgress();
                                Helper.showToast(getContext(), problem);
                            }
                        });


                    }

                    @Override
                    public void onConnectionError() {
                        if(getActivity() == null){
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Picasso.with(getContext()).load(FileUploadHelper.getImagePathToDisplay(profile.getProfilePic())).placeholder(R.drawable.dp_dummy).error(R.drawable.dp_dummy).into(dp);
                                hideProgress();
                                Helper.showConnectionError(getContext());
                            }
                        });


                    }
                });
            }

            @Override
            public void onUploadProgressUpdate(int percentage) {

            }

            @Override
            public void onUploadError(Exception ex) {
                hideProgress();
                // Unlike the save callbacks, this handler touches the views and shows the toast
                // directly, without runOnUiThread.
                Helper.showToast(getContext(), "Error occurred while uploading file to server..");
                ex.printStackTrace();
            }
        });
    }

    void showProgress(){
        progress_upload_image.setVisibility(View.VISIBLE);
    }
    void hideProgress(){
        progress_upload_image.setVisibility(View.GONE);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items the host added, so only the items from this menu resource
        // remain.
        menu.clear();
        inflater.inflate(R.menu.dummy, menu);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that doesn't implement the listener fails fast at attach time with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The host gets the profile, possibly updated, before the listener reference is dropped.
        mListener.onBackToHome(profile);
        mListener = null;
    }

    /**
     * Implemented by the host activity. Every call except requestImage carries the current
     * profile, and requestImage returns the chosen file path through the FileHandler.
     */
    public interface OnFragmentInteractionListener {
        void onPreviewProfileSelected(Profile profile);
        void onGenerateBarcodeSelected(Profile profile);
        void onBackToHome(Profile profile);
        void onProfileMedicalConditionSelected(Profile profile);
        void onProfileEmergencyContactSelected(Profile profile);
        void onProfileMedicationSelected(Profile profile);
        void onProfileDocumentsSelected(Profile profile);
        void onProfileHospitalizationSelected(Profile profile);
        void onProfileInsuranceSelected(Profile profile);
        void onProfileAddressesSelected(Profile profile);
        void onProfilePersonalInfoSelected(Profile profile);
        void onProfileDoctorSelected(Profile profile);
        void onProfileAllergiesSelected(Profile profile);
        void onProfileProductsSelected(Profile profile);
        void onLinkProductSelected(Profile profile);
        void onPanicButtonSelected(Profile profile);
        void onProfileOtherInfoSelected(Profile profile);
        void requestImage(int maxWidth, double maxSizeAllowedInMB, FileHandler fileHandler);
    }
}
