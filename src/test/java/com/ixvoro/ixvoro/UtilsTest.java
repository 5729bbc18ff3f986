/*
 * Two Robolectric tests, each built on a real Activity. The first builds a CurrencyPickerEditText
 * and a FloatLabeledSpinner with only a context. The second gives AppFileUtils the activity, then
 * creates an empty file in its document directory and enqueues a download to it. It marks that
 * download successful and checks the share intent that shareDownloadedAttachment starts.
 */
package com.ixvoro.ixvoro;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixvoro.ixvoro.utils.AppFileUtils;
import com.ixvoro.ixvoro.utils.CurrencyPickerEditText;
import com.ixvoro.ixvoro.utils.FloatLabeledSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shared input views made in code, and sharing a finished download.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void inputViewsMadeInCodeWork() {
        // setup() takes the activity through create, start and resume, so the views below get the
        // context of a running activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CurrencyPickerEditText amount = new CurrencyPickerEditText(activity);
        // Feeding back the amount a fresh view reports must leave its amount field empty rather
        // than fill in a value.
        amount.setAmount(amount.getAmount());
        assertEquals("", ((EditText) amount.findViewById(R.id.input_currency_amount)).getText().toString());

        FloatLabeledSpinner labeled = new FloatLabeledSpinner(activity);
        Spinner spinner = new Spinner(activity);
        labeled.addView(spinner);
        // The Spinner is added after construction, and getSpinner must return that same instance.
        assertSame(spinner, labeled.getSpinner());
    }

    @Test
    public void aFinishedDownloadIsSharedAsAStream() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // AppFileUtils gets the activity before any other call this test makes on it.
        AppFileUtils.init(activity);
        File file = new File(AppFileUtils.getDocumentDirectory(), "report.pdf");
        file.createNewFile();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = manager.enqueue(new DownloadManager.Request(Uri.parse("https://backend.example/report.pdf")).setDestinationUri(Uri.fromFile(file)));
        // The shadow manager runs no download, so the request stored under this id is marked
        // successful by hand.
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        AppFileUtils.shareDownloadedAttachment(id);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream must be the same Uri the intent carries as its data.
        assertEquals(share.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
