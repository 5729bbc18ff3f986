/*
 * Builds a QR-code wallpaper for a profile. The background image at a given path is decoded,
 * scaled to the screen according to the scale type, and merged with a bundled barcode backdrop.
 * The profile's QR link is then fetched, encoded as a QR bitmap, layered on top and shown. A save
 * menu item writes the result as a JPEG under external storage and opens an instruction dialog,
 * and the host is told once that dialog closes. onCreateView must measure the screen and find the
 * views before onViewCreated does the scaling, and merged_bitmap must exist before the link reply
 * arrives.
 */
package com.ixvoro.ixvoro.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.entities.AppUser;
import com.ixvoro.ixvoro.entities.profile.Profile;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.Helper;
import com.ixvoro.ixvoro.utils.QRCodeEncoder;

import java.io.File;

public class GenerateQRStep2Fragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private String bgImageFilePath;
    ImageView img_bg;
    /**
     * The same scale type drives the ImageView and the manual resizing in onViewCreated, so the
     * two stay consistent.
     */
    ImageView.ScaleType bgScaleType = ImageView.ScaleType.CENTER_CROP;
    /**
     * Screen size in pixels, filled in onCreateView and used for the resize in onViewCreated.
     */
    int device_width, device_height;
    ProgressBar progress;
    /**
     * merged_bitmap is the background plus the barcode backdrop; final_bitmap adds the QR code and
     * stays null until encoding succeeds, which the save action checks.
     */
    Bitmap merged_bitmap, final_bitmap;
    private Profile profile;

    public static GenerateQRStep2Fragment newInstance(Profile profile, String bgImageFilePath) {
        GenerateQRStep2Fragment fragment = new GenerateQRStep2Fragment();
        fragment.bgImageFilePath = bgImageFilePath;
        fragment.profile = profile;
        // Kept in the arguments too, from which onCreate restores them when the system recreates
        // the fragment.
        Helper.putInArguments(fragment, "bgImageFilePath", bgImageFilePath);
        Helper.putInArguments(fragment, "profile", profile);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null profile means the system recreated the fragment, so both values come back from
        // the arguments.
        if (profile == null) {
            bgImageFilePath = Helper.fromArguments(this, "bgImageFilePath", String.class);
            profile = Helper.fromArguments(this, "profile", Profile.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_generate_qrstep2,
                container, false);

        //get device width & height
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Measures the whole display, not the fragment's own view.
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        device_height = displayMetrics.heightPixels;
        device_width = displayMetrics.widthPixels;

        setHasOptionsMenu(true);

        //init views
        img_bg = (ImageView) root_view.findViewById(R.id.img_bg);
        img_bg.setScaleType(bgScaleType);

        progress = (ProgressBar) root_view.findViewById(R.id.progress);
        hideProgress();

        return root_view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //load background image
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap background_img = BitmapFactory.decodeFile(bgImageFilePath, options);

        //re-size image
        float bitmapRatio = (background_img.getWidth() * 1.F) / background_img.getHeight();
        float screenRatio = (device_width * 1.F) / device_height;
        int bmWidth = background_img.getWidth();
        int bmHeight = background_img.getHeight();
        int bmNewWidth = bmWidth;
        int bmNewHeight = bmHeight;

        // A scale type other than these two keeps the bitmap at its decoded size.
        switch (bgScaleType) {
            case CENTER_CROP:
                if (bitmapRatio > screenRatio) {
                    bmNewHeight = device_height;
                    bmNewWidth = (int) (bmNewHeight * 1.D * bitmapRatio);
                } else {
                    bmNewWidth = device_width;
                    bmNewHeight = (int) ((bmNewWidth * 1.D) / bitmapRatio);
                }
                break;
            case CENTER_INSIDE:
                // CENTER_INSIDE example: the same 2000x1000 image on a 1080x1920 screen fits to
                // width, giving 1080x540, so the whole image is visible.
                if (bitmapRatio > screenRatio) {
                    //fit to width
                    bmNewWidth = device_width;
                    bmNewHeight = (int) ((bmNewWidth * 1.D) / bitmapRatio);
                } else {
                    //fit to height
                    bmNewHeight = device_height;
                    bmNewWidth = (int) (bmNewHeight * 1.D * bitmapRatio);
                }
                break;
        }

        // Passing false turns off bilinear filtering, so pixels are sampled without smoothing.
        background_img = Bitmap.createScaledBitmap(background_img, bmNewWidth, bmNewHeight, false);

        //load barcode background image
        Bitmap barcode_bg = BitmapFactory.decodeResource(getResources(), R.drawable.barcode_bg);

        //merge the image with barcode background
        merged_bitmap = Helper.mergeImages(background_img, barcode_bg);

        // The link is requested only after merged_bitmap is ready, because the reply merges onto
        // it.
        getQRLink();
    }

    private void getQRLink() {
        showProgress();
        APIHelper.getProfileQRLinkInBackground(profile.getId(),
                AppUser.getCurrentUser().getId(), new APIHelper.TaskListener() {
                    @Override
                    public void onTaskDone(Object object) {
                        // The reply's text is used as the QR payload.
                        String qrUrl = object.toString();

                        //generate QR code
                        final Bitmap qr_bitmat = getQRCode(qrUrl);

                        // getQRCode has already shown a toast when it returns null; the host is
                        // also told through onBarCodeFailed.
                        if (qr_bitmat == null) {
                            mListener.onBarCodeFailed("Error while generating QR code!");
                        } else {
                            //merge barcode with background image
                            final_bitmap = Helper.mergeImages(merged_bitmap, qr_bitmat);

                            //set bitmap in image view
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    img_bg.setImageBitmap(final_bitmap);
                                }
                            });
                        }

                        //hide progress bar
                        hideProgress();
                    }

                    @Override
                    public void onTaskFailed(String problem) {
                        Helper.showToast(getContext(), problem);
                    }

                    @Override
                    public void onConnectionError() {
                        Helper.showConnectionError(getContext());
                    }
                });
    }

    void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    private Bitmap getQRCode(String qrUrl) {
        try {
            // The QR code is always 250x250 pixels, whatever the screen size.
            return QRCodeEncoder.encodeAsBitmap(qrUrl, BarcodeFormat.QR_CODE, 250, 250);
        } catch (WriterException e) {
            // Each catch logs the trace and shows a toast tagged 1, 2 or 3 by exception kind; all
            // of them fall through to return null.
            e.printStackTrace();
            Helper.showToast(getContext(), "QRCode error 1: [" + e.getMessage() + "]");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Helper.showToast(getContext(), "QRCode error 2: [" + e.getMessage() + "]");
        } catch (Exception e) {
            e.printStackTrace();
            Helper.showToast(getContext(), "QRCode error 3: [" + e.getMessage() + "]");
        }

        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The click listener is set on the item itself, so saving is handled here rather than in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.generate_qr_2, menu);
        MenuItem item = menu.findItem(R.id.action_save);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                //save qr
                if (final_bitmap != null) {
                    //save qr-code
                    String root = Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.dir_qr_wallpaper);
                    String imageName = "Image-" + System.currentTimeMillis() + ".jpg";
                    Helper.saveImage(final_bitmap, root, imageName);

                    //inform activity that barcode is saved
                    barCodeSaved(root + "/" + imageName);
                } else {
                    mListener.onBarCodeFailed("Unable to save QR Code!");
                }

                // Returning false lets the normal menu dispatch continue after this handler.
                return false;
            }
        });
    }

    void barCodeSaved(final String imagePath) {
        // The host hears about the saved image only once the user closes the instruction dialog.
        QRWallpaperInstruction qrWallpaperInstruction = QRWallpaperInstruction.newInstance(
                imagePath, new QRWallpaperInstruction.OnFragmentInteractionListener() {
                    @Override
                    public void onDismissed() {
                        // The dialog is also dismissed when the system tears it down with this
                        // fragment, which has then left its screen.
                        if (isAdded())
                            mListener.onBarCodeSaved(imagePath);
                    }
                });
        qrWallpaperInstruction.show(getFragmentManager(), getString(R.string.qr_wallpaper));
    }

    /**
     * Host callbacks; onBarCodeSaved carries the full path of the written file.
     */
    public interface OnFragmentInteractionListener {
        void onBarCodeCreated(File barCode);

        void onBarCodeSaved(String imagePath);

        void onBarCodeFailed(String message);
    }
}
