/*
 * Drives the app's document screens with Robolectric for a user signed in with one profile,
 * against a test backend whose recorded calls, stored entries and object keys the tests then
 * inspect. documents() seeds documents through SaveDocument, opens the profile from the dashboard
 * and then its Documents tile. The helpers open the editor, pick a file through the app's chooser
 * and the system picker, and play the upload and DownloadManager sides the app waits on. Each test
 * checks what the screen shows or starts, and what reached the backend.
 */
package com.ixvoro.ixvoro;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvoro.ixvoro.fragments.EntityListFragment;
import com.ixvoro.ixvoro.fragments.ViewProfileFragment;
import com.ixvoro.ixvoro.fragments.profile.EditDocumentFragment;
import com.ixvoro.ixvoro.utils.DatePickerEditText;
import com.ixvoro.ixvoro.utils.ZoomImageFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A profile's documents: attach and upload a file, refusals, open, share, download, edit, delete.
 */
public class DocumentsTest extends AppTestBase {

    /**
     * JSON members, without braces, of the only profile passed to signedIn; the dashboard lists it
     * as "Mia Lee", which documents() waits for.
     */
    private static final String MIA = "\"FirstName\":\"Mia\",\"LastName\":\"Lee\",\"UserTypeId\":1";

    /**
     * Runs before each test so that the app finds read and write storage already granted rather
     * than having to ask for them.
     */
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The documents list of Mia's dashboard. */
    private MainActivity documents(String... documents) throws Exception {
        // Each argument is a fragment of document fields appended after UserId and UserProfileId.
        // The documents are saved before the profile screen opens, so its list loads them.
        final MainActivity main = signedIn(MIA);
        // The first profile listed for the user is Mia's, the only one given to signedIn.
        String profileId = backend.profilesOf(userId).get(0).get("Id").getAsString();
        for (String document : documents)
            call("SaveDocument", "{\"UserId\":\"" + userId + "\",\"UserProfileId\":\"" + profileId + "\"," + document + "}");
        waitForText(main, "Mia Lee");
        ((RecyclerView) find(main, R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        waitForTop(main, ViewProfileFragment.class);
        openTile(main, "Documents");
        return main;
    }

    /**
     * Stores the bytes in the backend's object store under /ixvoro-files/ plus the key. It returns
     * the key so that a seeded document can name it as UploadedFilePath.
     */
    private String uploadedObject(String key, byte[] content) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(backend.baseUrl() + "/ixvoro-files/" + key).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.getOutputStream().write(content);
        // Reading the response code makes the connection complete the PUT before the test goes on.
        c.getResponseCode();
        return key;
    }

    /**
     * Writes a square PNG of one solid colour to the app's cache directory; width is used for both
     * sides.
     */
    private static File picture(String name, int width) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff66aa33);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The editor first asks the backend for GetDocumentUploadPermission; the extra idle lets its
     * reply be handled before the test taps anything.
     */
    private void openNewDocument(MainActivity main) throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_add_entity);
        waitForTop(main, EditDocumentFragment.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.calls.contains("GetDocumentUploadPermission");
            }
        });
        idleFor(100);
    }

    /** Opens the edit screen of the listed document with this name. */
    private static void editDocument(MainActivity main, String name) throws Exception {
        // click targets R.id.btn_edit without choosing a row, so this relies on the named document
        // being the only one listed.
        waitForText(main, name);
        click(main, R.id.btn_edit);
        waitForTop(main, EditDocumentFragment.class);
    }

    /** Opens the app's chooser of the kind of file. */
    private static DialogFragment chooser(final MainActivity main) throws Exception {
        // the quota arrives after the screen opens; until then the app asks to try again
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Taps only while no chooser is showing, so a retry never taps over a chooser that
                // has already opened.
                if (main.getSupportFragmentManager().findFragmentByTag("file_selector") == null)
                    click(main, R.id.img_document);
                idleFor(10);
                return main.getSupportFragmentManager().findFragmentByTag("file_selector") != null;
            }
        });
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("file_selector");
    }

    /** Picks the file through the app's chooser, answering the system's picker with it. */
    private static void pickFile(final MainActivity main, File file) throws Exception {
        chooser(main).getView().findViewById(R.id.btn_image).performClick();
        Intent pick = startedForResult(main, Intent.ACTION_GET_CONTENT);
        assertEquals("image/*", pick.getType());
        shadowOf(main).receiveResult(pick, MainActivity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Plays the upload service until the app has the uploaded file's key. */
    private static void uploaded(final MainActivity main) throws Exception {
        // Once the transfers have run, the test takes the visible btn_edit_doc as the sign that
        // the app holds the uploaded key.
        runTransfers();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(main, R.id.btn_edit_doc).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void aPickedFileIsUploadedAndTheDocumentSaved() throws Exception {
        final MainActivity main = documents();
        openNewDocument(main);
        pickFile(main, picture("scan.png", 300));
        uploaded(main);
        type(main, R.id.input_document_name, "Blood test");
        type(main, R.id.input_doctor_name, "Dr Ada");
        ((DatePickerEditText) find(main, R.id.input_document_date)).onDateSet(null, 2024, 1, 3);
        click(main, R.id.btn_save);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return top(main) instanceof EntityListFragment && shows(main, "Blood test");
            }
        });
        // The single Document entry; its UploadedFilePath must be a key that really is in the
        // object store, so the upload and the save are tied together.
        JsonObject saved = backend.entriesOf("Document").get(0);
        assertEquals("Dr Ada", saved.get("DoctorName").getAsString());
        assertTrue(saved.get("DateDocument").getAsString().startsWith("2024-02-03"));
        assertTrue(backend.objectKeys().contains(saved.get("UploadedFilePath").getAsString()));
    }

    @Test
    public void theChooserRecreatedWithItsFormStillAsksForAFile() throws Exception {
        final MainActivity main = documents();
        openNewDocument(main);
        chooser(main);
        // The chooser is open when the activity is recreated; the restored one is found by the
        // same tag and must still fire the image picker.
        MainActivity recreated = recreateMain();
        ((DialogFragment) recreated.getSupportFragmentManager().findFragmentByTag("file_selector")).getView().findViewById(R.id.btn_image).performClick();
        assertEquals("image/*", startedForResult(recreated, Intent.ACTION_GET_CONTENT).getType());
    }

    @Test
    public void refusals() throws Exception {
        // The test backend's limit per document; the 400-pixel picture below is expected to exceed
        // it and to be refused before any upload.
        backend.documentSizeMB = 0.001;
        final MainActivity main = documents();
        openNewDocument(main);
        pickFile(main, picture("big.png", 400));
        idleFor(100);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The file is larger than"));
        assertTrue(backend.objectKeys().isEmpty());

        // With no file attached, saving is refused with a toast and no SaveDocument call is made.
        type(main, R.id.input_document_name, "Blood test");
        ((DatePickerEditText) find(main, R.id.input_document_date)).onDateSet(null, 2024, 1, 3);
        click(main, R.id.btn_save);
        assertEquals("Please select a document image", ShadowToast.getTextOfLatestToast());
        assertFalse(backend.calls.contains("SaveDocument"));

        // Leaves the editor, then sets the count of allowed uploads to 0, so tapping the image
        // should show the limit alert instead of the chooser.
        main.onBackPressed();
        backend.documentLimit = 0;
        openNewDocument(main);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Tapping repeats because the quota arrives only after the screen opens, as in
                // chooser().
                click(main, R.id.img_document);
                idleFor(10);
                android.app.Dialog dialog = ShadowDialog.getLatestDialog();
                TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
                return message != null && dialog.isShowing()
                        && "Sorry! You have reached your maximum upload limit.".equals(message.getText().toString());
            }
        });
        // Under the limit the chooser is never added.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("file_selector"));
    }

    @Test
    public void aSavedImageOpensFullScreenAndAPickedOneIsSharedThroughTheProvider() throws Exception {
        // The seeded document's file is a real PNG in the object store, so the editor can load it
        // and open it full screen.
        final MainActivity main = documents("\"DocumentName\":\"X-ray\",\"UploadedFilePath\":\"" + uploadedObject("doc_1.png", Files.readAllBytes(picture("xray.png", 50).toPath())) + "\",\"UploadedFileName\":\"doc_1.png\"");
        editDocument(main, "X-ray");
        click(main, R.id.img_document);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
                    if (f instanceof ZoomImageFragment)
                        return true;
                return false;
            }
        });

        // The zoom view and the editor are closed so that the list's add action can be reached
        // again.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof ZoomImageFragment)
                ((ZoomImageFragment) f).dismiss();
        main.onBackPressed();
        openNewDocument(main);
        pickFile(main, picture("scan.png", 100));
        uploaded(main);
        click(main, R.id.btn_share_doc);
        idleFor(100);
        Intent chooser = started(main, Intent.ACTION_CHOOSER);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.ixvoro.ixvoro.provider", stream.getAuthority());
    }

    /** The id of DownloadManager's newest request. */
    private static long newestDownload(MainActivity main) {
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        long newest = -1;
        for (long id = 0, found = 0; found < shadowOf(manager).getRequestCount(); id++)
            if (shadowOf(manager).getRequest(id) != null) {
                newest = id;
                found++;
            }
        return newest;
    }

    /** Plays DownloadManager for this request: ends it with this status, then says it is done. */
    private static void complete(MainActivity main, long id, int status) {
        shadowOf(shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id)).setStatus(status);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idleFor(100);
    }

    /** Plays DownloadManager for its newest request: fetches the file to the destination asked, then says it is done. */
    private static File download(MainActivity main) throws Exception {
        long id = newestDownload(main);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id));
        File destination = new File(Uri.parse(request.getDestination().toString()).getPath());
        destination.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.write(destination.toPath(), in.readAllBytes());
        }
        complete(main, id, DownloadManager.STATUS_SUCCESSFUL);
        return destination;
    }

    @Test
    public void aDownloadIsReportedOnlyWhenItsOwnEndsAndNotWhenItFails() throws Exception {
        final MainActivity main = documents("\"DocumentName\":\"Report\",\"UploadedFilePath\":\"" + uploadedObject("doc_4.pdf", "%PDF".getBytes()) + "\",\"UploadedFileName\":\"doc_4.pdf\"");
        editDocument(main, "Report");
        click(main, R.id.img_document);
        idleFor(100);
        long id = newestDownload(main);
        // A completion for some other id (here id + 100) must be ignored: the progress shown for
        // this download stays visible.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 100));
        idleFor(100);
        assertEquals(View.VISIBLE, find(main, R.id.progress_image).getVisibility());

        // When the app's own request fails, it shows a toast and starts nothing to open the file.
        complete(main, id, DownloadManager.STATUS_FAILED);
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aDocumentNotHeldYetIsDownloadedOpenedAndShared() throws Exception {
        final byte[] pdf = "%PDF-1.4 report".getBytes();
        final MainActivity main = documents("\"DocumentName\":\"Report\",\"UploadedFilePath\":\"" + uploadedObject("doc_2.pdf", pdf) + "\",\"UploadedFileName\":\"doc_2.pdf\"");
        editDocument(main, "Report");
        click(main, R.id.img_document);
        idleFor(100);

        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // The document is not held locally, so opening it makes exactly one download request.
        assertEquals(1, shadowOf(manager).getRequestCount());
        File destination = download(main);
        Intent open = started(main, Intent.ACTION_VIEW);
        assertEquals("content", open.getData().getScheme());
        assertEquals("application/pdf", open.getType());
        assertEquals("com.ixvoro.ixvoro.provider", open.getData().getAuthority());
        assertEquals(destination.getName(), open.getData().getLastPathSegment());

        // sharing downloads a copy named after the profile and the document, and sends its type
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(main, R.id.btn_share_doc).isShown();
            }
        });
        click(main, R.id.btn_share_doc);
        idleFor(100);
        // Sharing makes a second request rather than reusing the first file.
        assertEquals(2, shadowOf(manager).getRequestCount());
        // Profile "Mia" "Lee" and document "Report" give a name starting "Mia_Lee_-_Report".
        assertTrue(download(main).getName().startsWith("Mia_Lee_-_Report"));
        Intent share = started(main, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
    }

    @Test
    public void aDocumentIsRenamedThenDeleted() throws Exception {
        // The seed carries a DateDocument, so the form opens with a date already filled in.
        final MainActivity main = documents("\"DocumentName\":\"Report\",\"UploadedFilePath\":\"" + uploadedObject("doc_3.pdf", "%PDF".getBytes()) + "\",\"UploadedFileName\":\"doc_3.pdf\",\"DateDocument\":\"2024-01-01T00:00:00\"");
        editDocument(main, "Report");
        type(main, R.id.input_document_name, "Annual report");
        click(main, R.id.btn_save);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return top(main) instanceof EntityListFragment && shows(main, "Annual report");
            }
        });
        // After the rename, the stored path is still the key that was seeded, so the document
        // keeps its file.
        assertEquals("doc_3.pdf", backend.entriesOf("Document").get(0).get("UploadedFilePath").getAsString());

        click(main, R.id.btn_delete);
        idleFor(10);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shows(main, "Annual report");
            }
        });
        assertTrue(backend.entriesOf("Document").isEmpty());
    }
}
