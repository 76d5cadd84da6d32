/*
 * Adds a document to a submitted claim in viewclaim, either a picture taken with the camera or an
 * image picked from the media store. The permissions granted on the application decide whether a
 * permission request comes first; pick() hands a real file back as the gallery result, upload()
 * names and sends it, and documents() reads the names listed. Answers pass through
 * intermediary.done() under "fileupload", which clears uploading, hides the loading and fileupload
 * views, shows the message and asks for the claim's documents again, so tests wait on those
 * effects.
 */
package com.evtevio.mercer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** Adding a picked or a taken picture to a claim. */
public class uploadTest extends appsession {

    /**
     * Only the permissions passed are granted, so passing none makes Add Documents ask for them.
     */
    static viewclaim submittedclaim(String... granted) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        return openclaim(claims(), "2026-00002");
    }

    /** Add Documents, then the dialog's "Take Picture" (positive) or "Select Existing" (negative). */
    static void adddocument(viewclaim claim, int button) {
        click(claim, "Add Documents");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A real 300×200 JPEG decodes, so the pick is accepted and the naming panel must be showing.
     */
    static void pick(viewclaim claim) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        pick(claim, jpeg.toByteArray());
        assertEquals(View.VISIBLE, claim.findViewById(R.id.fileupload).getVisibility());
    }

    /** Picks a file that the media store holds, as the gallery would hand it back. */
    static void pick(viewclaim claim, byte[] content) throws Exception {
        adddocument(claim, DialogInterface.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult picker = shadowOf(claim).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The bytes go to the path getRealPathFromURI gives for the new row, after creating its
        // folder, so they are there when receiveResult answers the ACTION_PICK request as the
        // gallery would.
        Uri uri = claim.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        File image = new File(claim.getRealPathFromURI(uri));
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), content);
        shadowOf(claim).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    static void upload(viewclaim claim, String name) {
        type(claim, R.id.filename, name);
        click(claim, "Upload");
    }

    /**
     * Joins each row's documentname with spaces, so two documents read "prescription.jpg
     * bill.jpg".
     */
    static String documents(viewclaim claim) {
        ListView list = (ListView) claim.findViewById(R.id.documentlist);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.append(((TextView) row.findViewById(R.id.documentname)).getText()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void aPickedImageIsUploadedAndListedUnderTheClaim() throws Exception {
        viewclaim claim = submittedclaim(Manifest.permission.READ_EXTERNAL_STORAGE);
        pick(claim);
        upload(claim, "bill");
        assertEquals(View.VISIBLE, claim.findViewById(R.id.loading).getVisibility());
        // uploading falls to false in done()'s "fileupload" branch just before the message dialog,
        // so the dialog can be read once it does.
        waitfor(() -> !intermediary.uploading);
        assertEquals("bill.jpg was added to claim 2026-00002.", dialogmessage());
        assertEquals(View.GONE, claim.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, claim.findViewById(R.id.fileupload).getVisibility());
        // The list refreshes only when getdocs' own request answers, so this needs a second wait.
        waitfor(() -> documents(claim).equals("prescription.jpg bill.jpg"));
        ListView list = (ListView) claim.findViewById(R.id.documentlist);
        // Tapping the new row starts a viewer on the document's address; the bytes fetched there
        // must equal the app's cache file tempfile.jpg.
        list.getAdapter().getView(1, null, list).performClick();
        String url = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
        try (InputStream file = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(claim.getCacheDir(), "tempfile.jpg").toPath()), file.readAllBytes());
        }
    }

    /** A device's holder hands out its Surface at once, where Robolectric's fake one gives null. */
    @Implements(SurfaceView.class)
    public static class devicesurface extends ShadowSurfaceView {
        /**
         * Applied only to the camera test through its Config, so the others keep Robolectric's own
         * holder.
         */
        @Implementation
        protected SurfaceHolder getHolder() {
            return new FakeSurfaceHolder() {
                @Override
                public Surface getSurface() {
                    return new Surface();
                }
            };
        }
    }

    @Test
    @Config(shadows = devicesurface.class)
    public void aTakenPictureIsUploadedAndListedUnderTheClaim() {
        viewclaim claim = submittedclaim(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        adddocument(claim, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, claim.findViewById(R.id.takepicture).getVisibility());
        // With both permissions granted the camera view opened at once; its button takes the shot,
        // closes that view and opens the naming panel.
        claim.findViewById(R.id.button).performClick();
        assertEquals(View.GONE, claim.findViewById(R.id.takepicture).getVisibility());
        assertEquals(View.VISIBLE, claim.findViewById(R.id.fileupload).getVisibility());
        // The space in "photo 1" is accepted and kept, giving "photo 1.jpg".
        upload(claim, "photo 1");
        waitfor(() -> documents(claim).equals("prescription.jpg photo 1.jpg"));
    }

    @Test
    public void namesMustBeGivenInLettersAndNumbersAndNotRepeated() throws Exception {
        viewclaim claim = submittedclaim(Manifest.permission.READ_EXTERNAL_STORAGE);
        pick(claim);
        upload(claim, "");
        assertEquals("Upload failed...\nThere was no name entered for this Document/Image ", ShadowToast.getTextOfLatestToast());
        upload(claim, "bad/name");
        assertEquals("Operation Cancelled, File name may contain only letters and numbers, please try again.", ShadowToast.getTextOfLatestToast());
        upload(claim, "bill");
        waitfor(() -> documents(claim).contains("bill.jpg"));
        // Advances the main looper two seconds so delayed work left by the first upload has run
        // before the second pick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pick(claim);
        upload(claim, "bill");
        // A name already used on this claim is refused before sending, so the loading view never
        // shows.
        assertEquals("To upload again please change the file name.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, claim.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void aDeniedPermissionExplainsAndReopensTheClaimAndAGrantGoesOn() {
        viewclaim claim = submittedclaim();
        adddocument(claim, DialogInterface.BUTTON_NEGATIVE);
        String[] asked = shadowOf(claim).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, asked);
        // -1 is PackageManager.PERMISSION_DENIED; the denial shows the explanation, and its OK
        // reopens viewclaim.
        claim.onRequestPermissionsResult(0, asked, new int[]{-1});
        assertEquals("In order to submit image to claim; You need to allow access to the Camera, or External storage if selecting an existing document.  If you didn't just deny this permission; you may have to check app permissions in your android settings",
                dialogmessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(viewclaim.class.getName(), shadowOf(claim).getNextStartedActivity().getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // 0 is PERMISSION_GRANTED; with the permission really granted, the same callback goes on
        // to the picker.
        claim.onRequestPermissionsResult(0, asked, new int[]{0});
        assertEquals(Intent.ACTION_PICK, shadowOf(claim).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aRefusedUploadShowsTheServersMessage() throws Exception {
        viewclaim claim = submittedclaim(Manifest.permission.READ_EXTERNAL_STORAGE);
        pick(claim);
        // Pointing the static claimnumber at another claim makes the server refuse; done() shows
        // the answer's message and hides loading as after a success.
        viewclaim.claimnumber = "2026-00007";
        upload(claim, "bill");
        waitfor(() -> !intermediary.uploading);
        assertEquals("Claim 2026-00007 was not found.", dialogmessage());
        assertEquals(View.GONE, claim.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void aPickedFileThatIsNoImageIsRefused() throws Exception {
        // Robolectric's decoder then refuses what is no image, as a device's does.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        viewclaim claim = submittedclaim(Manifest.permission.READ_EXTERNAL_STORAGE);
        pick(claim, "no image".getBytes());
        assertEquals("Image data not available", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, claim.findViewById(R.id.fileupload).getVisibility());
    }

    @Test
    public void aCameraRequestLeftUnansweredDoesNotTurnALaterPickIntoThePicture() {
        viewclaim claim = submittedclaim(Manifest.permission.CAMERA);
        // With only CAMERA granted, Take Picture asks for the missing READ_EXTERNAL_STORAGE alone;
        // that request is left unanswered while the permission is granted, and Select Existing
        // must still open the picker.
        adddocument(claim, DialogInterface.BUTTON_POSITIVE);
        String[] asked = shadowOf(claim).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, asked);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        adddocument(claim, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Intent.ACTION_PICK, shadowOf(claim).getNextStartedActivityForResult().intent.getAction());
    }
}
