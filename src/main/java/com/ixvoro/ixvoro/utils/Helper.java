package com.ixvoro.ixvoro.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.entities.profile.Document;
import com.ixvoro.ixvoro.entities.profile.Profile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stateless UI, validation and formatting helpers shared by the screens.
 */
public class Helper {

    /**
     * Loads what the static lookups need: the saved session and flags of APIHelper.
     */
    public static void initStaticData(Context context) {
        APIHelper.init(context);
    }

    /**
     * True when the text is not null and holds more than blanks; takes a String or an Editable.
     */
    public static boolean isValid(CharSequence text) {
        return text != null && text.toString().trim().length() > 0;
    }

    /**
     * At least 6 characters, with a letter and a digit.
     */
    public static boolean isValidPassword(CharSequence password) {
        // e.g. "secret1" passes, while "secret" (no digit) and "123456" (no letter) fail.
        return password != null && password.length() >= 6 && password.toString().matches(".*[A-Za-z].*") && password.toString().matches(".*\\d.*");
    }

    public static boolean isValidURL(String url) {
        return isValid(url) && URLUtil.isNetworkUrl(url);
    }

    public static boolean validate(List<View> views) {
        return validate(views, false);
    }

    /**
     * Sets an error on each empty field and returns false if there was one; with focusFirstError
     * the first such field also takes the focus.
     */
    public static boolean validate(List<View> views, boolean focusFirstError) {
        View firstError = null;
        // The loop never stops early, so every empty field gets its error, not just the first.
        for (View view : views) {
            if (!isFilled(view)) {
                setError(view, view.getContext().getString(R.string.error_field_required));
                if (firstError == null)
                    firstError = view;
            }
        }
        if (firstError != null && focusFirstError)
            firstError.requestFocus();
        return firstError == null;
    }

    private static boolean isFilled(View view) {
        // CountryPhoneEditText is a LinearLayout, not a TextView, so it needs its own check.
        if (view instanceof CountryPhoneEditText)
            return isValid(((CountryPhoneEditText) view).getPhoneNumber());
        if (view instanceof TextView)
            return isValid(((TextView) view).getText());
        // A spinner counts as empty when nothing is selected or the selected item's text is blank.
        if (view instanceof Spinner)
            return ((Spinner) view).getSelectedItem() != null && isValid(((Spinner) view).getSelectedItem().toString());
        // Any other kind of view counts as filled.
        return true;
    }

    /**
     * Checks the formats of the filled fields: an email address, a phone number of 4 to 15 digits
     * and an amount; sets an error on each that fails.
     */
    public static boolean isProper(List<View> views) {
        boolean proper = true;
        for (View view : views) {
            boolean ok = true;
            if (view instanceof CurrencyEditText) {
                try {
                    // An empty amount passes here, since emptiness is left to validate; a negative
                    // amount fails.
                    ok = !isValid(((CurrencyEditText) view).getText()) || ((CurrencyEditText) view).getCurrencyDouble() >= 0;
                } catch (ParseException e) {
                    ok = false;
                }
            } else if (view instanceof CountryPhoneEditText) {
                String number = ((CountryPhoneEditText) view).getPhoneNumber();
                // Only the part after the first space, the number without its code, is checked,
                // with spaces and dashes dropped, e.g. "44 7700-900 123" checks "7700900123", 10
                // digits.
                ok = !isValid(number) || number.substring(number.indexOf(' ') + 1).replaceAll("[ -]", "").matches("\\d{4,15}");
            } else if (view instanceof EditText && (((EditText) view).getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
                CharSequence email = ((EditText) view).getText();
                ok = !isValid(email) || Patterns.EMAIL_ADDRESS.matcher(email).matches();
            }
            if (!ok) {
                setError(view);
                proper = false;
            }
        }
        return proper;
    }

    public static void setError(View view) {
        setError(view, view.getContext().getString(R.string.error_field_invalid));
    }

    public static void setError(View view, String error) {
        if (view instanceof CountryPhoneEditText)
            ((CountryPhoneEditText) view).setError(error);
        // A Spinner has no setError, so the error goes on the view showing its selected item.
        if (view instanceof Spinner && ((Spinner) view).getSelectedView() instanceof TextView)
            view = ((Spinner) view).getSelectedView();
        if (view instanceof TextView)
            ((TextView) view).setError(error);
    }

    public static void showToast(Context context, String message) {
        // A null context shows nothing rather than throwing.
        if (context != null)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showConnectionError(Context context) {
        if (context != null)
            showToast(context, context.getString(R.string.msg_connection_error));
    }

    /**
     * Keeps a value of a new fragment in its arguments, as JSON, so that the fragment the system
     * recreates reads it back with fromArguments.
     */
    public static void putInArguments(Fragment fragment, String key, Object value) {
        // The Bundle is made on first use, so several values can be put in turn; call this before
        // the fragment is added.
        if (fragment.getArguments() == null)
            fragment.setArguments(new Bundle());
        fragment.getArguments().putString(key, APIHelper.gson.toJson(value));
    }

    public static <T> T fromArguments(Fragment fragment, String key, Class<T> type) {
        // A missing key gives a null string, which gson turns into null.
        return fragment.getArguments() == null ? null : APIHelper.gson.fromJson(fragment.getArguments().getString(key), type);
    }

    /**
     * Asks the question with yes and no; the listener runs on yes only.
     */
    public static void getConfirmation(AppCompatActivity activity, String message, DialogInterface.OnClickListener onYes) {
        // The no button has no listener and only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, onYes)
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    public static void showFullscreenImage(AppCompatActivity activity, String title, String url, String fileName) {
        showFullscreenImage(activity.getSupportFragmentManager(), title, url, fileName);
    }

    public static void showFullscreenImage(FragmentManager fragmentManager, String title, String url, String fileName) {
        // The title also serves as the fragment's tag.
        ZoomImageFragment.newInstance(title, url, fileName, null).show(fragmentManager, title);
    }

    public static void showFullscreenImage(FragmentManager fragmentManager, String title, File file) {
        ZoomImageFragment.newInstance(title, file, null).show(fragmentManager, title);
    }

    /**
     * A message the user must acknowledge with the button.
     */
    public static void showWarningMessage(Context context, String message, String button, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(button, listener)
                .show();
    }

    /**
     * The name a downloaded document is saved under, e.g. "Mia_Lee_-_Blood_test.pdf", in the
     * characters that MimeTypeMap reads an extension from; the extension comes from the stored
     * file's name.
     */
    public static String generateDocumentName(Profile profile, Document document, String fileName) {
        String name = profile.getFullName() + " - " + document.getDocumentName();
        String ext = AppFileUtils.getFileExtStrict(fileName);
        // e.g. "Mia Lee - Blood test" becomes "Mia_Lee_-_Blood_test"; the extension is appended
        // after the replacement, so its dot is kept.
        return name.replaceAll("[^a-zA-Z0-9_.()-]", "_") + (isValid(ext) ? "." + ext : "");
    }

    /**
     * The overlay drawn over the middle of the background, on a copy of the background's size.
     */
    public static Bitmap mergeImages(Bitmap background, Bitmap overlay) {
        // A Canvas needs a mutable bitmap, so a mutable ARGB_8888 copy is drawn on and the
        // background is left unchanged.
        Bitmap merged = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(merged);
        // e.g. a 40 px overlay on a 100 px background starts at 30; an overlay larger than the
        // background gets negative offsets and is cropped evenly.
        canvas.drawBitmap(overlay, (merged.getWidth() - overlay.getWidth()) / 2f, (merged.getHeight() - overlay.getHeight()) / 2f, null);
        return merged;
    }

    /**
     * Writes the bitmap as a JPEG into the folder, making the folder if needed.
     */
    public static File saveImage(Bitmap bitmap, String dir, String fileName) {
        File folder = new File(dir);
        // The result is not checked; a folder that already exists is fine.
        folder.mkdirs();
        File file = new File(folder, fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG quality 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Shows the image file in the apps that can view it.
     */
    public static void openImage(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must be the one the app's FileProvider is declared with, and the path must
        // lie in its configured folders, or getUriForFile throws IllegalArgumentException.
        intent.setDataAndType(FileProvider.getUriForFile(activity, "com.ixvoro.ixvoro.provider", new File(path)), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(activity, activity.getString(R.string.msg_err_no_app_found));
        }
    }

    public static void vibratePhone(Context context, int milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null)
            vibrator.vibrate(milliseconds);
    }

    /**
     * Offers the text, e.g. a file's link, to the apps that can send it.
     */
    public static void shareCommon(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A chooser lists the apps each time instead of using a default.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    /**
     * Today, the given number of years ago.
     */
    public static Date getDateBeforeYears(int years) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add clamps the day, e.g. 29 Feb 2020 minus 1 year gives 28 Feb 2019.
        calendar.add(Calendar.YEAR, -years);
        return calendar.getTime();
    }

    /**
     * e.g. "12 Mar 2020"; a null date gives "".
     */
    public static String formatDateForUser(Date date) {
        if (date == null)
            return "";
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date);
    }

    /**
     * The month counts from 0, as Calendar.MONTH does.
     */
    public static Date generateDate(int day, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        // Clearing first gives midnight with no milliseconds carried over from now; e.g.
        // generateDate(12, 2, 2020) gives 12 Mar 2020, and a day past the month's end rolls into
        // the next month.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    /**
     * A number kept as "code number" gets its "+" back, e.g. "91 98765" gives "+91 98765".
     */
    public static String getPrintableMobileNumber(String number) {
        if (!isValid(number))
            return "";
        number = number.trim();
        // A number with no space, which has no code, or one that already starts with "+", is
        // returned trimmed but otherwise unchanged.
        return number.contains(" ") && !number.startsWith("+") ? "+" + number : number;
    }

    /**
     * The amount with the locale's grouping, e.g. "5000" gives "5,000.00"; text that is no number
     * comes back as it is.
     */
    public static String getAmountText(Context context, String amount) {
        try {
            NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
            format.setMinimumFractionDigits(2);
            format.setMaximumFractionDigits(2);
            // Double.parseDouble reads only plain digits with a "." decimal point, so "5,000" is
            // returned unchanged.
            return format.format(Double.parseDouble(amount));
        } catch (NumberFormatException e) {
            return amount;
        }
    }
}
