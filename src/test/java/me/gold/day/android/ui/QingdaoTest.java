/*
 * Tests the Qingdao flow: step one's field checks and hand-off, then the apply screen's security
 * question, three photo slots filled from a gallery served by Photos and from a camera shot, their
 * uploads, duplicate and re-upload handling, a refused submit while a photo is missing on the
 * server, and the final submit and success hand-off. choose and pick drive PhotoSelectActivity for
 * the apply screen held in the apply field.
 */
package me.gold.day.android.ui;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.gold.day.res.R;
import me.gold.day.android.image.photochoice.PhotoSelectActivity;

@RunWith(RobolectricTestRunner.class)
public class QingdaoTest extends AppTestSupport {

    /** The phone's photos, as MediaStore lists them. */
    public static class Photos extends ContentProvider {
        /**
         * Set by the test before the provider is registered; every query returns these paths in
         * order.
         */
        static String[] paths;

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row holds only the path, so the caller's projection must name a single column.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                cursor.addRow(new Object[] { path });
            }
            return cursor;
        }

        /** The platform asks it to scan the camera's file before the camera starts. */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable("out", Uri.EMPTY);
            return out;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Shared by choose and pick, which act on this apply screen.
     */
    PersonalQDXHSOnlineAccountApplyActivity apply;

    @Test
    public void stepOneChecksFieldsThenOpensApply() {
        PersonalQDXHSOnlineAccountActivity step = buildActivity(PersonalQDXHSOnlineAccountActivity.class).setup().get();
        int[] ids = { R.id.edit_user_name, R.id.edit_phone_number, R.id.edit_person_number, R.id.edit_account_address,
                R.id.edit_province, R.id.edit_city };
        // The phone here has nine digits, so once all fields are filled the phone-format toast is
        // expected.
        String[] values = { "李四", "135001350", "370202199001011234", "香港中路1号", "山东", "青岛" };
        click(step.findViewById(R.id.btn_account_next));
        assertEquals("请填写完整信息！", toast());
        for (int i = 0; i < ids.length; i++) {
            type(step, ids[i], values[i]);
        }
        click(step.findViewById(R.id.btn_account_next));
        assertEquals("手机号码格式不正确！", toast());
        type(step, R.id.edit_phone_number, "13500135000");
        click(step.findViewById(R.id.btn_account_next));
        IntentForResult request = shadowOf(step).getNextStartedActivityForResult();
        assertEquals(PersonalQDXHSOnlineAccountApplyActivity.class.getName(), request.intent.getComponent().getClassName());
        // No source extra was given, so source is the empty string and the joined text ends with a
        // bare separator rather than null.
        assertEquals("李四|13500135000|青岛|", request.intent.getStringExtra("custom_name") + "|"
                + request.intent.getStringExtra("mobile") + "|" + request.intent.getStringExtra("city") + "|"
                + request.intent.getStringExtra("source"));
        shadowOf(step).receiveResult(request.intent, RESULT_OK, null);
        assertTrue(step.isFinishing());
    }

    @Test
    public void applyUploadsThreePhotosAndSubmits() throws Exception {
        // Storage is marked mounted and the three temp files copy a bundled PNG, so the gallery
        // lists decodable images.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Photos.paths = new String[3];
        for (int i = 0; i < 3; i++) {
            File photo = File.createTempFile("photo", ".png");
            Files.write(photo.toPath(), Files.readAllBytes(Paths.get("src/main/res/drawable/image_code_trans.png")));
            Photos.paths[i] = photo.getPath();
        }
        // Registered under the MediaStore authority so the photo screen's queries reach Photos.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        ActivityController<PersonalQDXHSOnlineAccountApplyActivity> controller = buildActivity(
                PersonalQDXHSOnlineAccountApplyActivity.class, new Intent().putExtra("custom_name", "李四")
                        .putExtra("mobile", "13500135000").putExtra("identity", "370202199001011234")
                        .putExtra("address", "香港中路1号").putExtra("province", "山东").putExtra("city", "青岛")
                        .putExtra("source", "")).setup();
        apply = controller.get();
        // Security questions load in the background; item 1 is picked here, and the submitted
        // id_question is later expected to be 2.
        waitFor(() -> apply.questions != null);
        click(apply.mibaoButton);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("您的出生地？", apply.mibaoButton.getText().toString());

        // Grid cell 1 is Photos.paths[0], as the preview check below shows; cell 0 starts the
        // camera, whose request is answered by writing a copy to the cache file NAME2.jpg and
        // returning RESULT_OK.
        choose(R.id.btn_choose_pic1, 1);
        choose(R.id.btn_choose_pic2, 0);
        IntentForResult camera = shadowOf(apply).getNextStartedActivityForResult();
        File taken = new File(apply.getCachePath("NAME2.jpg"));
        Files.write(taken.toPath(), Files.readAllBytes(Paths.get(Photos.paths[0])));
        shadowOf(apply).receiveResult(camera.intent, RESULT_OK, null);
        // Cell 1 is already used by slot one, so the duplicate toast is expected; cell 2 is
        // accepted.
        choose(R.id.btn_choose_pic3, 1);
        assertEquals("请不要选择重复图片！", toast());
        choose(R.id.btn_choose_pic3, 2);
        // Slot two's tag holds the camera file's path.
        assertEquals(taken.getPath(), apply.findViewById(R.id.btn_choose_pic2).getTag());

        int[] commits = { R.id.btn_commit_pic1, R.id.btn_commit_pic2, R.id.btn_commit_pic3 };
        // Each upload ends when its commit button gets a tag, which must be a key of
        // server.pictures; a committed slot's button is then disabled.
        for (int id : commits) {
            click(apply.findViewById(id));
            waitFor(() -> apply.findViewById(id).getTag() != null);
            assertTrue(server.pictures.containsKey(apply.findViewById(id).getTag()));
        }
        Button commit1 = apply.findViewById(R.id.btn_commit_pic1);
        assertFalse(commit1.isEnabled());

        // An uploaded slot shows a preview of its file instead of opening the picker.
        click(apply.findViewById(R.id.btn_choose_pic1));
        View preview = apply.findViewById(R.id.lin_show_pic);
        assertEquals(View.VISIBLE, preview.getVisibility());
        ImageView shown = apply.findViewById(R.id.img_show);
        assertEquals(Photos.paths[0], shown.getTag());
        waitFor(() -> shown.getDrawable() != null);
        // Re-uploading hides the preview and opens the picker; the new pick re-enables commit,
        // changes its label and clears the old tag.
        click(apply.findViewById(R.id.btn_reupload));
        assertEquals(View.GONE, preview.getVisibility());
        pick(3);
        assertTrue(commit1.isEnabled());
        assertEquals("上传最新照片", commit1.getText().toString());
        assertEquals(null, commit1.getTag());
        click(commit1);
        // Waits for slot one's second upload to finish.
        waitFor(() -> !commit1.isEnabled());

        click(apply.findViewById(R.id.rel_account_code));
        waitFor(() -> server.codes.containsKey("13500135000"));

        type(apply, R.id.edit_bank_name, "工商银行");
        type(apply, R.id.edit_bank_number, "6222020000000000");
        type(apply, R.id.edit_mibao_answer, "青岛");
        // Removing slot one's picture from the server makes the submit fail with the upload-first
        // toast; putting it back lets the next submit through.
        byte[] kept = server.pictures.remove(commit1.getTag());
        click(apply.findViewById(R.id.btn_account_next));
        waitFor(() -> "请先上传照片".equals(toast()));
        server.pictures.put(commit1.getTag().toString(), kept);
        click(apply.findViewById(R.id.btn_account_next));
        waitFor(() -> shadowOf(apply).peekNextStartedActivityForResult() != null);
        // The last application the server received carries id_question 2 for the question picked
        // at item 1.
        assertEquals("2", server.applications.get(server.applications.size() - 1).get("id_question"));

        IntentForResult success = shadowOf(apply).getNextStartedActivityForResult();
        PersonalQDXHSOnlineAccountSuccessActivity done = buildActivity(PersonalQDXHSOnlineAccountSuccessActivity.class,
                success.intent).setup().get();
        click(done.findViewById(R.id.btn_account_next));
        assertEquals(RESULT_OK, shadowOf(done).getResultCode());
        shadowOf(apply).receiveResult(success.intent, RESULT_OK, null);
        assertTrue(apply.isFinishing());
        // Destroying the apply screen is expected to delete the camera file.
        controller.pause().stop().destroy();
        assertFalse(taken.exists());
    }

    private void choose(int button, int position) {
        click(apply.findViewById(button));
        pick(position);
    }

    /** Picks a cell of the photo screen that the apply screen opened, and hands back its result. */
    private void pick(int position) {
        IntentForResult request = shadowOf(apply).getNextStartedActivityForResult();
        PhotoSelectActivity photos = buildActivity(PhotoSelectActivity.class, request.intent).setup().get();
        // The grid is the first child of the content view.
        GridView grid = (GridView) ((ViewGroup) photos.findViewById(android.R.id.content)).getChildAt(0);
        // performItemClick with the cell's view, position and id, as a tap would.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // The photo screen's result is replayed into the apply screen under the same request
        // intent.
        shadowOf(apply).receiveResult(request.intent, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
    }
}
