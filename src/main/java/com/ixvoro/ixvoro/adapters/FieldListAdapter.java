/*
 * Shows a read-only preview of Field values in a RecyclerView: one row per field, with its hint
 * and a value widget chosen by the field type. Strings, booleans and dates appear as text, and
 * ratings appear in a rating bar. Images load through Picasso, with a fullscreen view on tap.
 * Documents show a thumbnail or a file-type icon and are downloaded and opened on tap. Row taps go
 * to the optional SelectionListener. The FragmentManager is used only for the fullscreen image
 * dialog. The list is held by reference and changed in place by replaceItems and addItems.
 */
package com.ixvoro.ixvoro.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.entities.Field;
import com.ixvoro.ixvoro.utils.AppFileUtils;
import com.ixvoro.ixvoro.utils.FileUploadHelper;
import com.ixvoro.ixvoro.utils.Helper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Date;
import java.util.List;

public class FieldListAdapter extends RecyclerView.Adapter<FieldListAdapter.ItemViewHolder> {


    public interface SelectionListener {
        void onSelected(Field field);
    }

    /**
     * Caller's list, read by position and changed in place by replaceItems and addItems.
     */
    private List<Field> list;
    private SelectionListener mListener;
    /**
     * Passed to Helper.showFullscreenImage when an image is tapped.
     */
    private FragmentManager mFragmentManager;

    public FieldListAdapter(List<Field> list, FragmentManager fragmentManager, SelectionListener listener) {
        this.list = list;
        mFragmentManager = fragmentManager;
        mListener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_preview_field, parent, false));

    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bind(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Clears the list, then relies on addItems for the single notifyDataSetChanged.
     */
    public void replaceItems(List<Field> newItems) {
        list.clear();
        addItems(newItems);
    }

    public void addItems(List<Field> newItems) {
        list.addAll(newItems);
        notifyDataSetChanged();
    }


    class ItemViewHolder extends RecyclerView.ViewHolder {

        View baseView;

        TextView txt_hint;
        TextView txt_value;
        ImageView img;
        ImageView img_share;
        AppCompatRatingBar rating;
        View progress_doc;

        public ItemViewHolder(View view) {
            super(view);
            baseView = view;
            txt_hint = (TextView) view.findViewById(R.id.txt_hint);
            txt_value = (TextView) view.findViewById(R.id.txt_value);
            img = (ImageView) view.findViewById(R.id.img);
            img_share = (ImageView) view.findViewById(R.id.img_share);
            rating = (AppCompatRatingBar) view.findViewById(R.id.rating);
            progress_doc = view.findViewById(R.id.progress_doc);
        }

        public void bind(final Field field) {

            // The listener is replaced on each bind so a recycled row reports its current field; a
            // null listener makes taps do nothing.
            baseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onSelected(field);
                    }
                }
            });

            txt_hint.setText(field.hint);

            // Hidden on every bind, so a progress indicator shown for an earlier document on a
            // recycled row does not carry over.
            progress_doc.setVisibility(View.GONE);

            // Each case sets the visibility of txt_value, img, img_share and rating, because rows
            // are recycled across field types. A type that matches no case leaves these widgets as
            // the previous binding set them.
            switch (field.type) {
                case Field.Field_String:
                    img.setVisibility(View.GONE);
                    img_share.setVisibility(View.GONE);
                    rating.setVisibility(View.GONE);
                    txt_value.setVisibility(View.VISIBLE);
                    // A null value clears the text, so a recycled row does not keep an old value.
                    if (field.value != null) {
                        txt_value.setText(field.value.toString());
                    } else {
                        txt_value.setText("");
                    }
                    break;
                case Field.Field_boolean:
                    img.setVisibility(View.GONE);
                    img_share.setVisibility(View.GONE);
                    rating.setVisibility(View.GONE);
                    txt_value.setVisibility(View.VISIBLE);
                    if (field.value != null) {
                        // Boolean field values must be Booleans, or the cast throws.
                        txt_value.setText(((boolean) field.value) ? "YES" : "NO");
                    } else {
                        txt_value.setText("");
                    }
                    break;
                case Field.Field_Date:
                    img.setVisibility(View.GONE);
                    img_share.setVisibility(View.GONE);
                    rating.setVisibility(View.GONE);
                    txt_value.setVisibility(View.VISIBLE);
                    if (field.value != null) {
                        // Date field values must be java.util.Date instances;
                        // Helper.formatDateForUser turns them into text.
                        txt_value.setText(Helper.formatDateForUser((Date) field.value));
                    } else {
                        txt_value.setText("");
                    }
                    break;
                case Field.Field_Rating:
                    txt_value.setVisibility(View.GONE);
                    img.setVisibility(View.GONE);
                    img_share.setVisibility(View.GONE);
                    if (field.value != null) {
                        rating.setVisibility(View.VISIBLE);
                        // Rating values must be boxed Doubles; the double cast unboxes and then
                        // narrows to float.
                        rating.setRating((float) (double) field.value);
                    } else {
                        // INVISIBLE rather than GONE keeps the bar's space in the row when there
                        // is no rating.
                        rating.setVisibility(View.INVISIBLE);
                    }
                    break;
                case Field.Field_Image:
                    txt_value.setVisibility(View.GONE);
                    rating.setVisibility(View.GONE);
                    img.setVisibility(View.VISIBLE);
                    img_share.setVisibility(View.GONE);
                    if (field.value != null) {
                        // The stored value passes through FileUploadHelper.getImagePathToDisplay
                        // before loading. The preview drawable shows while the image loads, and
                        // the missing drawable shows on error.
                        Picasso.with(baseView.getContext())
                                .load(FileUploadHelper.getImagePathToDisplay(field.value.toString()))
                                .placeholder(R.drawable.img_icon_docoment_preview)
                                .error(R.drawable.img_icon_docoment_missing)
                                .into(img);

                        // Click listeners are set only when a value exists; a recycled row whose
                        // field has no value drops its old ones below.
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The viewer gets the hint as its title, the raw value and
                                // field.extra.
                                Helper.showFullscreenImage(mFragmentManager,
                                        field.hint,
                                        field.value.toString(), field.extra);
                            }
                        });
                        img_share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Helper.shareCommon(baseView.getContext(), field.value.toString());
                            }
                        });
                    } else {
                        // Loads the missing drawable directly, so a recycled row does not keep the
                        // previous field's image.
                        Picasso.with(baseView.getContext())
                                .load(R.drawable.img_icon_docoment_missing)
                                .into(img);
                        img.setOnClickListener(null);
                        img_share.setOnClickListener(null);
                    }
                    break;
                case Field.Field_Document:

                    txt_value.setVisibility(View.GONE);
                    rating.setVisibility(View.GONE);
                    img.setVisibility(View.VISIBLE);
                    img_share.setVisibility(View.GONE);

                    if (field.value != null) {

                        // For documents, extra is treated as the file name (which picks thumbnail
                        // or icon), value as the file URL, and title is passed to the viewer. All
                        // three are captured as finals for the click listener.
                        final String fileName = field.extra;
                        final String fileUrl = field.value.toString();
                        final String title = field.title;

                        // Image files get a Picasso thumbnail of the URL itself. Other files get
                        // an icon resource chosen from the extension of the name.
                        if (AppFileUtils.isImageFile(fileName)) {
                            Picasso.with(baseView.getContext())
                                    .load(fileUrl)
                                    .placeholder(R.drawable.img_icon_docoment_preview)
                                    .error(R.drawable.img_icon_docoment_missing)
                                    .into(img);
                        } else {
                            Picasso.with(baseView.getContext()).load(AppFileUtils.getIconResForFile(AppFileUtils.getFileExt(fileName)))
                                    .into(img);
                        }

                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The progress view stays visible until AppFileUtils.showFile
                                // reports success or failure. Both callbacks hide it, and a
                                // failure also shows its message in a toast.
                                progress_doc.setVisibility(View.VISIBLE);
                                AppFileUtils.showFile(title, fileUrl, fileName, new AppFileUtils.FileDownloadListener() {
                                    @Override
                                    public void onDownloadSuccess(File file) {
                                        progress_doc.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onDownloadFailed(String errorMessage) {
                                        progress_doc.setVisibility(View.GONE);
                                        Helper.showToast(baseView.getContext(), errorMessage);
                                    }
                                });
                            }
                        });
                    } else {
                        Picasso.with(baseView.getContext())
                                .load(R.drawable.img_icon_docoment_missing)
                                .into(img);
                        // A recycled row drops the previous document's download.
                        img.setOnClickListener(null);
                    }
                    break;
            }

        }
    }
}
