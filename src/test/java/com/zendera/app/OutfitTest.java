/*
 * Robolectric tests of UserChoice, which lists clothing images from category folders under its
 * root path, shows a podium image, adds items or a podium through a gallery or camera followed by
 * a crop step, lets a tapped item be dragged and pinched over the podium, and saves the outfit as
 * an image. UserChoice keeps state in static fields, so each test resets root and cropDestination
 * first. Media and Store replace the media store, and answer feeds each started activity its
 * result in launch order.
 */
package com.zendera.app;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.*;
import android.content.pm.*;
import android.database.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.zendera.app.Model.collection;
import com.zendera.app.UI.*;
import java.io.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OutfitTest.Media.class)
public class OutfitTest {
    // Reads the file, where Robolectric's getBitmap gives a blank 100x100 bitmap.
    @Implements(MediaStore.Images.Media.class)
    public static class Media {
        /**
         * Decoding works for file Uris, whose path is the file path, so sizes such as 20x25
         * asserted below are the real dimensions of the files pic writes.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver r, Uri u) { return BitmapFactory.decodeFile(u.getPath()); }
    }

    // The media store: the DATA column of a picked item, and the scan of the camera's output file.
    public static class Store extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{u.getQueryParameter("f")});
            return c;
        }
        public Bundle call(String m, String arg, Bundle e) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/x?f=" + arg));
            return b;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    UserChoice a;
    /**
     * The same path each test gives UserChoice.root, so files written under it are the ones the
     * screen reads.
     */
    final String root = Environment.getExternalStorageDirectory() + "/Zendera";

    // A fresh process computes these statics anew; each test has its own external storage.
    @Before public void fresh() { UserChoice.root = root; UserChoice.cropDestination = ""; }

    void open() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
        Robolectric.buildContentProvider(Store.class).create("media");
        userSection home = Robolectric.setupActivity(userSection.class);
        home.findViewById(R.id.outfits).performClick();
        a = Robolectric.buildActivity(UserChoice.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        idle();
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    File pic(String name, int w, int h) throws IOException {
        return write(new File(Environment.getExternalStorageDirectory(), name), w, h);
    }

    /**
     * Writes a blank w by h JPEG, creating missing parent folders; decoding it gives back w by h,
     * which every size check relies on.
     */
    static File write(File f, int w, int h) throws IOException {
        f.getParentFile().mkdirs();
        try (OutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        return f;
    }

    static String size(Bitmap b) { return b.getWidth() + "x" + b.getHeight(); }

    static String size(ImageView v) { return size(((BitmapDrawable) v.getDrawable()).getBitmap()); }

    void click(int id) { a.findViewById(id).performClick(); }

    /**
     * Pops the oldest activity started for a result, delivers code and data to it, and returns the
     * launching intent so callers can check what was asked for; nothing started means a
     * NullPointerException.
     */
    Intent answer(int code, Intent data) {
        Intent sent = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(sent, code, data);
        return sent;
    }

    // The gallery hands back the picked item, the cropper a file Uri of its result.
    void pickAndCrop(File picked, File cropped) {
        pickAndCrop(picked, new Intent().setData(Uri.fromFile(cropped)));
    }

    /**
     * Two results in order: the chooser, whose wrapped intent must be ACTION_PICK, gets a content
     * Uri naming picked; the next launch, the cropper, must have been given picked as a file Uri,
     * which shows the content Uri was resolved through Store.query to a path.
     */
    void pickAndCrop(File picked, Intent cropped) {
        Intent g = answer(RESULT_OK, new Intent().setData(Uri.parse("content://media/x?f=" + picked)));
        assertEquals(Intent.ACTION_PICK, ((Intent) g.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(Uri.fromFile(picked), answer(RESULT_OK, cropped).getData());
    }

    /**
     * Sorting makes the comparison independent of the order the screen reads folders in.
     */
    List<String> listed() {
        RecyclerView list = a.findViewById(R.id.collectionsRecyclerView);
        assertSame(a.mAdapter, list.getAdapter());
        List<String> uris = new ArrayList<>();
        for (collection c : a.mAdapter.arrayList) uris.add(c.getFileUri().toString());
        Collections.sort(uris);
        return uris;
    }

    /**
     * listFiles gives null for a missing folder, so a length check there fails with
     * NullPointerException instead of reading zero.
     */
    File[] files(String folder) { return new File(root, folder).listFiles(); }

    void tapFirstItem() {
        ((RecyclerView) a.findViewById(R.id.collectionsRecyclerView)).getChildAt(0).performClick();
        idle();
    }

    @Test
    public void opensWithEveryCategoryAndTheSavedPodium() throws Exception {
        List<String> all = new ArrayList<>();
        for (String c : new String[]{"Coats", "Dress", "Shirts", "Shoes"})
            all.add(Uri.fromFile(pic("Zendera/Collection/" + c + "/i.jpg", 30, 40)).toString());
        // A saved podium path must take effect on open even though the file lies outside the
        // Zendera folder.
        RuntimeEnvironment.getApplication().getSharedPreferences("User", 0).edit()
                .putString("podium", pic("me.jpg", 20, 25).getPath()).commit();
        open();
        assertEquals(all, listed());
        assertEquals("20x25", size(UserChoice.podium));
        assertEquals(GONE, a.findViewById(R.id.PodiumError).getVisibility());
    }

    @Test
    public void opensEmptyWithThePodiumErrorThenFindsThePodiumFile() throws Exception {
        open();
        assertEquals("Add items to your collections", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) a.findViewById(R.id.collectionsRecyclerView)).getAdapter());
        assertEquals(VISIBLE, a.findViewById(R.id.PodiumError).getVisibility());
        // No saved path this time; the podium is found by its fixed file name in the Podium folder
        // on reopening.
        pic("Zendera/Podium/PodiumImage.jpg", 20, 25);
        open();
        assertEquals("20x25", size(UserChoice.podium));
        assertEquals(GONE, a.findViewById(R.id.PodiumError).getVisibility());
    }

    @Test
    public void podiumFromTheGallery() throws Exception {
        open();
        click(R.id.add_group);
        click(R.id.AddPoduimImage);
        // The pick is 30x40 and the crop 20x25, so the 20x25 results below prove the cropped
        // image, not the picked one, was saved and shown.
        pickAndCrop(pic("pick.jpg", 30, 40), pic("crop.jpg", 20, 25));
        File saved = new File(root, "Podium/PodiumImage.jpg");
        assertEquals("20x25", size(BitmapFactory.decodeFile(saved.getPath())));
        assertEquals(saved.getPath(), a.getSharedPreferences("User", 0).getString("podium", null));
        assertEquals("20x25", size(UserChoice.podium));
        assertEquals(GONE, a.findViewById(R.id.PodiumError).getVisibility());
    }

    @Test
    public void clothingFromTheGalleryIntoTheChosenCategory() throws Exception {
        open();
        click(R.id.add_group);
        click(R.id.addCollection);
        // Choosing add only opens the category dialog; nothing launches until a category is
        // picked.
        assertEquals(VISIBLE, a.findViewById(R.id.selectionDialog).getVisibility());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        click(R.id.radioButtonDress);
        assertEquals(GONE, a.findViewById(R.id.selectionDialog).getVisibility());
        pickAndCrop(pic("pick.jpg", 30, 40), pic("crop.jpg", 20, 25));
        File[] dress = files("Collection/Dress");
        assertEquals(1, dress.length);
        assertEquals("20x25", size(BitmapFactory.decodeFile(dress[0].getPath())));
        assertEquals(Arrays.asList(Uri.fromFile(dress[0]).toString()), listed());
        assertEquals("Item added to collection", ShadowToast.getTextOfLatestToast());

        // The same category again, from a cropper that returns its bitmap in the extras.
        click(R.id.addCollection);
        click(R.id.radioButtonDress);
        // No data Uri this time, only a 10x15 bitmap under the data extra, which must still give a
        // second file and list entry.
        pickAndCrop(pic("pick.jpg", 30, 40), new Intent().putExtra("data", Bitmap.createBitmap(10, 15, Bitmap.Config.ARGB_8888)));
        assertEquals(2, files("Collection/Dress").length);
        assertEquals(2, listed().size());
        assertNull(a.getSharedPreferences("User", 0).getString("podium", null));
    }

    @Test
    public void clothingFromTheCameraIntoTheChosenCategory() throws Exception {
        open();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        // Registers an activity for ACTION_IMAGE_CAPTURE so the capture intent has something to
        // resolve to.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        click(R.id.add_group);
        click(R.id.SelectFromCamera);
        click(R.id.CameraradioButtonShirts);
        answer(RESULT_CANCELED, null);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        // The same category again; the photo is taken this time.
        click(R.id.SelectFromCamera);
        assertEquals(VISIBLE, a.findViewById(R.id.CameraselectionDialog).getVisibility());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        click(R.id.CameraradioButtonShirts);
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The f parameter of EXTRA_OUTPUT holds a file path, as in Uris built by Store.call; the
        // camera's work is done here by writing a 30x40 image there.
        File shot = write(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getQueryParameter("f")), 30, 40);
        int toasts = ShadowToast.shownToastCount();
        // A capture result carries no data; the unchanged toast count shows this is not treated as
        // a failure.
        shadowOf(a).receiveResult(capture, RESULT_OK, null);
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The crop must then be asked for the captured file as a file Uri.
        assertEquals(Uri.fromFile(shot), answer(RESULT_OK, new Intent().setData(Uri.fromFile(pic("crop.jpg", 20, 25)))).getData());
        File[] shirts = files("Collection/Shirts");
        assertEquals(1, shirts.length);
        assertEquals("20x25", size(BitmapFactory.decodeFile(shirts[0].getPath())));
        assertEquals(Arrays.asList(Uri.fromFile(shirts[0]).toString()), listed());
    }

    @Test
    public void cancelledPickOrCropOrACropWithoutDataAddsNothing() throws Exception {
        open();
        // The controls are never opened here; performClick still runs the listeners of hidden
        // views.
        click(R.id.addCollection);
        click(R.id.radioButtonShoes);
        answer(RESULT_CANCELED, null);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        File pick = pic("pick.jpg", 30, 40);
        Intent picked = new Intent().setData(Uri.parse("content://media/x?f=" + pick));
        click(R.id.AddPoduimImage);
        answer(RESULT_OK, picked);
        answer(RESULT_CANCELED, null);
        click(R.id.AddPoduimImage);
        answer(RESULT_OK, picked);
        // A crop answered OK with no data at all gets the can't load toast naming the picked file
        // Uri.
        answer(RESULT_OK, null);
        assertEquals("can't load ;" + Uri.fromFile(pick), ShadowToast.getTextOfLatestToast());
        // Both folders exist but stay empty; a missing one would make files return null.
        assertEquals(0, files("Collection/Shoes").length);
        assertEquals(0, files("Podium").length);
        assertNull(a.getSharedPreferences("User", 0).getString("podium", null));
        assertEquals(VISIBLE, a.findViewById(R.id.PodiumError).getVisibility());
    }

    @Test
    public void missingPermissionsAreAskedOnceUntilTheUserComesBack() {
        // Nothing is granted here, so setup has to request permissions.
        ActivityController<UserChoice> c = Robolectric.buildActivity(UserChoice.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(c.get()).getLastRequestedPermission();
        assertNotNull(asked);
        // A pause and resume alone must not ask again: the same request object is still the last
        // one.
        c.pause().resume();
        assertSame(asked, shadowOf(c.get()).getLastRequestedPermission());
        // Passing through stop and restart, as when the user comes back from another app, asks
        // anew.
        c.pause().stop().restart().start().resume();
        assertNotSame(asked, shadowOf(c.get()).getLastRequestedPermission());
    }

    @Test
    public void tappingAnItemShowsItOverThePodiumWithTheSaveButton() throws Exception {
        File coat = pic("Zendera/Collection/Coats/c.jpg", 30, 40);
        open();
        assertEquals(GONE, UserChoice.overlayCollection.getVisibility());
        assertEquals(GONE, UserChoice.save_group.getVisibility());
        tapFirstItem();
        assertEquals(VISIBLE, UserChoice.overlayCollection.getVisibility());
        // The overlay shows the coat at the coat file's own 30x40 size.
        assertEquals("30x40", size(UserChoice.overlayCollection));
        assertEquals(VISIBLE, UserChoice.save_group.getVisibility());
        assertEquals(Uri.fromFile(coat), UserChoice.draggableImage);
    }

    @Test
    public void dragMovesTheOverlayAndAPinchScalesIt() throws Exception {
        pic("Zendera/Collection/Coats/c.jpg", 30, 40);
        open();
        tapFirstItem();
        View o = UserChoice.overlayCollection;
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) o.getLayoutParams();
        o.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
        // Margins follow the drag: a location event at 30,40 moves the left and top margins there,
        // and the drop at 50,70 leaves them at the drop point.
        o.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_LOCATION).setX(30).setY(40).build());
        assertEquals(Arrays.asList(30, 40), Arrays.asList(p.leftMargin, p.topMargin));
        o.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(50).setY(70)
                .setClipData(ClipData.newPlainText("", "")).build());
        assertEquals(Arrays.asList(50, 70), Arrays.asList(p.leftMargin, p.topMargin));
        idle();
        // Pinch on the podium: one finger down, a second 200 pixels away, then the gap widens to
        // 300 and 600. The expected scale 2 is 600/300, the ratio of the last two spans, not
        // 600/200 or 3.
        touch(MotionEvent.ACTION_DOWN, 1, 0);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 200);
        touch(MotionEvent.ACTION_MOVE, 2, 300);
        touch(MotionEvent.ACTION_MOVE, 2, 600);
        assertEquals(2f, scale(), 0.01f);
        // A span of 60000 would scale 100 times further, yet 10 is expected, so the overlay's
        // scale stops at 10.
        touch(MotionEvent.ACTION_MOVE, 2, 60000);
        assertEquals(10f, scale(), 0.01f);
    }

    // Two fingers on the podium, span pixels apart.
    static void touch(int action, int fingers, float span) {
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            c[i] = new MotionEvent.PointerCoords();
            // Fingers line up on y 100 from x 100, so with two fingers the gap is exactly span;
            // the one-finger down uses only x 100.
            c[i].x = 100 + i * span;
            c[i].y = 100;
        }
        // Events go to the podium while scale reads the overlay's matrix; the pointer count must
        // match both arrays for obtain.
        UserChoice.podium.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, fingers, p, c, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    static float scale() {
        float[] v = new float[9];
        UserChoice.overlayCollection.getImageMatrix().getValues(v);
        assertEquals(v[Matrix.MSCALE_X], v[Matrix.MSCALE_Y], 0);
        return v[Matrix.MSCALE_X];
    }

    @Test
    public void togglesHideAndShowTheListAndTheControls() {
        open();
        View list = a.findViewById(R.id.collectionsRecyclerView), controls = a.findViewById(R.id.controls);
        Button add = a.findViewById(R.id.add_group);
        // cloth_group toggles the item list; add_group toggles the controls and flips its own
        // label between X and +.
        click(R.id.cloth_group);
        assertEquals(GONE, list.getVisibility());
        click(R.id.cloth_group);
        assertEquals(VISIBLE, list.getVisibility());
        add.performClick();
        assertEquals(VISIBLE, controls.getVisibility());
        assertEquals("X", add.getText().toString());
        add.performClick();
        assertEquals(GONE, controls.getVisibility());
        assertEquals("+", add.getText().toString());
    }

    @Test
    public void savingTheOutfitWritesItAndAsksAViewerToOpenIt() throws Exception {
        pic("Zendera/Collection/Coats/c.jpg", 30, 40);
        open();
        tapFirstItem();
        click(R.id.save_group);
        File[] outfits = files("Outfits");
        assertEquals(1, outfits.length);
        // The name must start with outfit and end with the current year before .jpg.
        assertTrue(outfits[0].getName().matches("outfit.*" + Calendar.getInstance().get(Calendar.YEAR) + "\\.jpg"));
        assertNotNull(BitmapFactory.decodeFile(outfits[0].getPath()));
        assertEquals("Outfit added to collection successful", ShadowToast.getTextOfLatestToast());
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(outfits[0]), view.getData());
        assertEquals(GONE, UserChoice.save_group.getVisibility());
        assertEquals(GONE, UserChoice.saveCollection.getVisibility());
    }
}
