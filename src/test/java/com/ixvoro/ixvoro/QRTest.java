/*
 * Tests the QR features against the test backend. One feature makes and saves a wallpaper whose QR
 * code encodes the profile's link; the other opens the profile card from a scanned link, or from a
 * product ID and PIN typed into the scanner screen. The scanner and the image picker are not run
 * for real: each test takes the intent the app started and answers it with receiveResult. Camera
 * and storage permissions are granted before every test. Results are checked on screen and, for
 * the wallpaper, by decoding the saved JPEG with ZXing.
 */
package com.ixvoro.ixvoro;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixvoro.ixvoro.fragments.GenerateQRStep2Fragment;
import com.ixvoro.ixvoro.fragments.QRProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The QR wallpaper of a profile, and the card that a scanned code or a product ID and PIN open.
 */
public class QRTest extends AppTestBase {

    /**
     * The action the app's scan request is matched by; the simulated scan result is built with it
     * too.
     */
    private static final String SCAN = "com.google.zxing.client.android.SCAN";
    /**
     * Seed profile; unlike the other classes' seed it includes Weight, which assertCard looks for
     * as "40".
     */
    private static final String MIA = "\"FirstName\":\"Mia\",\"LastName\":\"Lee\",\"Gender_2\":\"F\",\"BloodGroup_2\":\"OPos\",\"Mobile\":\"44 7700900123\",\"DateOfBirth\":\"2010-05-12T00:00:00\",\"Height\":\"150 cm\",\"Weight\":\"40\",\"UserTypeId\":1";

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Asks the backend for the profile's QR link; both the wallpaper and a scan result must carry
     * exactly this string.
     */
    private String linkOf(String profileId) throws Exception {
        return call("GetProfileQRLink", "{\"Id\":\"" + profileId + "\",\"UserId\":\"" + userId + "\"}").get("Data").getAsString();
    }

    private static void waitForCard(final MainActivity main) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The card counts as open once QRProfileFragment is on top and the full name is
                // shown.
                return top(main) instanceof QRProfileFragment && shows(main, "Mia Lee");
            }
        });
    }

    /** The home screen's scan button (each row has a button of that id too, for the wallpaper). */
    private static android.view.View scanButton(MainActivity main) {
        // Going through the parent of btn_panic selects the btn_scan beside it, rather than the
        // first btn_scan in the hierarchy, which could belong to a row.
        return ((android.view.View) find(main, R.id.btn_panic).getParent()).findViewById(R.id.btn_scan);
    }

    /** Starts a scan from the home screen; returns the scanner the app started. */
    private static Intent startScan(MainActivity main) throws Exception {
        // Waiting for the row makes sure home has loaded before the scan starts.
        waitForText(main, "Mia Lee");
        scanButton(main).performClick();
        return startedForResult(main, SCAN);
    }

    private static void assertCard(MainActivity main) {
        // Each value is the display form of a seed field: "12 May 2010" comes from DateOfBirth,
        // "Female" from F, and "O+" from OPos.
        for (String shown : new String[]{"44 7700900123", "O+", "Female", "12 May 2010", "150 cm", "40"})
            assertTrue(shown, shows(main, shown));
    }

    /** Makes Mia's wallpaper from a picked picture and saves it; returns the saved file. */
    private File savedWallpaper(final MainActivity main) throws Exception {
        // After the row loads, the row's own scan button opens the picker for the wallpaper
        // background, unlike the home button that starts the scanner.
        waitForText(main, "Mia Lee");
        ((RecyclerView) find(main, R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_scan).performClick();

        File background = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
        // A 720 by 1280 portrait PNG is saved to the cache and returned as the picked picture.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff2277bb);
        try (FileOutputStream out = new FileOutputStream(background)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = startedForResult(main, Intent.ACTION_GET_CONTENT);
        shadowOf(main).receiveResult(pick, MainActivity.RESULT_OK, new Intent().setData(Uri.fromFile(background)));
        // Waits for the second step to show the picked picture.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return top(main) instanceof GenerateQRStep2Fragment && ((ImageView) find(main, R.id.img_bg)).getDrawable() != null;
            }
        });

        // The save action is reached by building a menu, letting the activity fill it through
        // onCreatePanelMenu, then invoking action_save by its id.
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        menu.performIdentifierAction(R.id.action_save, 0);
        idleFor(100);
        assertNotNull(instruction(main));
        // Exactly one file is expected in the wallpaper folder, so each test must start with that
        // folder empty; the file is saved as a JPEG.
        File[] saved = new File(android.os.Environment.getExternalStorageDirectory(), main.getString(R.string.dir_qr_wallpaper)).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        return saved[0];
    }

    private static DialogFragment instruction(MainActivity main) {
        // The instruction dialog is found by the tag from the qr_wallpaper string, which also
        // finds it again after recreation.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.qr_wallpaper));
    }

    @Test
    public void aWallpaperHoldsTheProfilesLinkAndIsSaved() throws Exception {
        final MainActivity main = signedIn(MIA);
        // The link is fetched before the wallpaper is made, so the two can be compared.
        String link = linkOf(backend.profilesOf(userId).get(0).get("Id").getAsString());
        File saved = savedWallpaper(main);
        DialogFragment instruction = instruction(main);

        Bitmap wallpaper = BitmapFactory.decodeFile(saved.getPath());
        // RGBLuminanceSource reads one ARGB int per pixel in row order, so the array holds width
        // times height values.
        int[] pixels = new int[wallpaper.getWidth() * wallpaper.getHeight()];
        wallpaper.getPixels(pixels, 0, wallpaper.getWidth(), 0, 0, wallpaper.getWidth(), wallpaper.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(wallpaper.getWidth(), wallpaper.getHeight(), pixels)))).getText();
        assertEquals(link, decoded);

        // btn_open must hand the saved path to the media scanner. Dismissing then shows the saved
        // toast and leaves the second step.
        instruction.getView().findViewById(R.id.btn_open).performClick();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        instruction.getView().findViewById(R.id.btn_dismiss).performClick();
        idleFor(100);
        assertEquals(main.getString(R.string.msg_qr_saved), ShadowToast.getTextOfLatestToast());
        assertFalse(top(main) instanceof GenerateQRStep2Fragment);
    }

    @Test
    public void theInstructionRecreatedWithItsScreenStillOpensTheWallpaper() throws Exception {
        File saved = savedWallpaper(signedIn(MIA));
        MainActivity recreated = recreateMain();
        // The dialog restored in the recreated activity still holds the saved file's path.
        instruction(recreated).getView().findViewById(R.id.btn_open).performClick();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
    }

    @Test
    public void aScanAnsweredAfterTheMainScreenIsRecreatedOpensTheCardThere() throws Exception {
        final MainActivity main = signedIn(MIA);
        String link = linkOf(backend.profilesOf(userId).get(0).get("Id").getAsString());
        Intent scan = startScan(main);
        // The scan result arrives only after recreation, and the card must open in the new
        // activity.
        MainActivity recreated = recreateMain();
        shadowOf(recreated).receiveResult(scan, MainActivity.RESULT_OK, new Intent(SCAN).putExtra("SCAN_RESULT", link));
        waitForCard(recreated);
    }

    @Test
    public void aScannedLinkOpensThatPersonsCard() throws Exception {
        final MainActivity main = signedIn(MIA);
        String link = linkOf(backend.profilesOf(userId).get(0).get("Id").getAsString());
        Intent scan = startScan(main);
        // The scan request goes to the app's own scanner activity.
        assertEquals(SimpleScannerZXingActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(main).receiveResult(scan, MainActivity.RESULT_OK, new Intent(SCAN).putExtra("SCAN_RESULT", link));
        waitForCard(main);
        assertCard(main);
    }

    @Test
    public void aProductIdAndPinOpenTheCardAndAreChecked() throws Exception {
        final MainActivity main = signedIn(MIA);
        waitForText(main, "Mia Lee");
        String profileId = backend.profilesOf(userId).get(0).get("Id").getAsString();
        // Links product BAND7, with PIN 4321, to the profile through the backend.
        call("LinkBracelet", "{\"UserId\":\"" + userId + "\",\"UserProfileId\":\"" + profileId + "\",\"Name\":\"Band\",\"BraceletCode\":\"BAND7\",\"BraceletPin\":\"4321\"}");

        // Three attempts are made in order: an empty PIN, a wrong PIN, and the right PIN.
        String[][] attempts = {{"BAND7", ""}, {"BAND7", "1111"}, {"BAND7", "4321"}};
        for (String[] attempt : attempts) {
            scanButton(main).performClick();
            Intent scan = startedForResult(main, SCAN);
            // The scanner activity is built from the started intent, so the typed ID and PIN go
            // through its own checks.
            SimpleScannerZXingActivity scanner = Robolectric.buildActivity(SimpleScannerZXingActivity.class, scan).setup().get();
            type(scanner, R.id.input_id, attempt[0]);
            type(scanner, R.id.input_pin, attempt[1]);
            click(scanner, R.id.submit_pin);
            // An empty PIN is caught inside the scanner: the field shows an error and the scanner
            // stays open, so no result goes back.
            if (attempt[1].isEmpty()) {
                assertNotNull(((EditText) scanner.findViewById(R.id.input_pin)).getError());
                assertFalse(scanner.isFinishing());
                continue;
            }
            assertTrue(scanner.isFinishing());
            // The scanner's own result code and intent are forwarded to the main screen.
            shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
            if (attempt[1].equals("1111")) {
                waitFor(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return "Wrong product ID or PIN".equals(ShadowToast.getTextOfLatestToast());
                    }
                });
                // After the wrong-PIN toast, back is pressed before the next attempt.
                main.onBackPressed();
                idleFor(10);
            }
        }
        // Only the last attempt, with the right PIN, should leave the card open.
        waitForCard(main);
        assertCard(main);
    }
}
