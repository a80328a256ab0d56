/*
 * Runs an outfit screen with three parts: a podium image fills the background, a horizontal list
 * shows every clothing photo saved in the category folders under the app's external storage
 * folder, and one overlay image can be dragged across the screen and rescaled by pinches on the
 * podium. New images come from the gallery or the camera and go through an external crop activity.
 * The static cropDestination then routes each crop result either to the stored podium file or to
 * the category folder named by location, and the list is rebuilt afterwards. The save buttons
 * capture the whole window as a JPEG in the Outfits folder and open it in a viewer. Permissions
 * are requested from onCreate and the lifecycle callbacks, and a signed-in user's phone number is
 * written to the Firebase Realtime Database under their uid.
 */
package com.zendera.app.UI;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zendera.app.Adapter.CollectionsAdapter;
import com.zendera.app.Model.collection;
import com.zendera.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * The activity is its own click listener for the buttons and the touch listener for the podium.
 * Its result callbacks chain a pick or a capture into a crop, and the crop into a save.
 */
public class UserChoice extends AppCompatActivity implements View.OnClickListener,View.OnTouchListener {
    RadioGroup radioGroup;
    RadioGroup CameraradioGroup;
    public String pubName;
    private static final String TAG = "USER_ACTIVITY";
    private final int GALLERY_CODE = 200;
    /**
     * CROP_RESULT, CAMERA_INT and SELECT_IMAGE are the request codes that onActivityResult
     * switches on, so each must stay distinct from the others.
     */
    private final int CROP_RESULT = 1;
    private final int CAMERA_INT = 1000;
    private final int SELECT_IMAGE = 100;
    private final int SELECT_COLLECTIONS=120;
    RecyclerView collectionsRecyclerView;
    public CollectionsAdapter mAdapter;
    Uri imageUri;
    /**
     * The category subfolder picked in the last selection dialog. It is null until a choice is
     * made, and saveCollection reads it when the crop result arrives.
     */
    public  String location = null;
    /**
     * These views are static so that code outside this instance can reach them; they hold the
     * views of the most recently created activity.
     */
    public static ImageView podium, overlayCollection;
    public static Button AddPoduimImage, addCollection, saveCollection,SelectFromCamera, save_group, cloth_group, add_group;
    public ArrayList<collection> collectionsArray = new ArrayList<>();
    ConstraintLayout constraintLayout, controls,controls2,selectionDialog,CameraselectionDialog;
    /**
     * Written only through fetchUri.
     */
    public static Uri draggableImage;
    TextView PodiumError;
    FirebaseDatabase mref;
    DatabaseReference reference;
    FirebaseUser user;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Holds the text of the last Uri sent to the cropper, shown in the toast when a crop returns
     * no intent.
     */
    public String url = "";
    /**
     * Computed once, when the class loads. Every folder and file path in this class is built from
     * it.
     */
    public static String root = Environment.getExternalStorageDirectory().toString() + "/Zendera";
    File dir;
    Animation showAnim;
    Animation hideAnim;
    String uid;
    String phoneNumber = null;
    /**
     * The button that starts a pick sets this, and the crop result reads it. "Podium" and
     * "Collection" are handled, and any other value, including the initial empty string, drops the
     * cropped bitmap. Being static, it keeps its value across instances.
     */
    public static String cropDestination = "";
    String currentPath;
    ImageView watermark;
    /**
     * Holds the overlay's cumulative pinch scale. ScaleListener rebuilds it from factor on every
     * pinch step.
     */
    Matrix matrix = new Matrix();
    private float factor = 1.0f;
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Holds the overlay's layout params, captured when a drag starts. The later drag events move
     * the overlay by rewriting these margins.
     */
    private ConstraintLayout.LayoutParams body;
    /**
     * Set when a permission request is made. Only onRestart clears it.
     */
    private boolean permissionAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_choice);
        showAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_down);
        hideAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_down);
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());
        mref = FirebaseDatabase.getInstance();
        reference = FirebaseDatabase.getInstance().getReference("Zendera").child("Users");
        user = FirebaseAuth.getInstance().getCurrentUser();
        // The editor and preferences both open the "User" file, so the podium path that saveBitmap
        // commits through editor is what preferences reads back on the next launch.
        editor = getSharedPreferences("User", MODE_PRIVATE).edit();
        preferences = getApplicationContext().getSharedPreferences("User", MODE_PRIVATE);
        String image = preferences.getString("podium", null);
        String loginstat = preferences.getString("LoginStat", null);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // Asks for all four permissions at once if any one of them is missing. The same check runs
        // again on every pause, resume and restart, but asks again only after a restart.
        popPersmissionCheck();
///////////////// Directory  Initiation/////////////////////////////////
        File fvisha = new File(Environment.getExternalStorageDirectory(), "Zendera");
        File fpodium = new File(Environment.getExternalStorageDirectory() + "/Zendera", "Podium");
        File fcollections = new File(Environment.getExternalStorageDirectory() + "/Zendera", "Collection");
        File foutfits = new File(Environment.getExternalStorageDirectory() + "/Zendera", "Outfits");
        File fShoes = new File(Environment.getExternalStorageDirectory() + "/Zendera/Collection", "Shoes");
        File fCoats = new File(Environment.getExternalStorageDirectory() + "/Zendera/Collection", "Coats");
        File fShirts = new File(Environment.getExternalStorageDirectory() + "/Zendera/Collection", "Shirts");
        File fDress = new File(Environment.getExternalStorageDirectory() + "/Zendera/Collection", "Dress");
        // requestPermissions returns before the user answers, so the folders are created only on a
        // launch where write access was already granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (!fvisha.exists()) {
                fvisha.mkdirs();
            }

            if (!fpodium.exists()) {
                fpodium.mkdirs();
            }
            if (!fcollections.exists()) {
                fcollections.mkdirs();
            }
            if (!foutfits.exists()) {
                foutfits.mkdirs();
            }
            if (!fShoes.exists()) {
                fShoes.mkdirs();
            }
            if (!fCoats.exists()) {
                fCoats.mkdirs();
            }
            if (!fShirts.exists()) {
                fShirts.mkdirs();
            }
            if (!fDress.exists()) {
                fDress.mkdirs();
            }
        }

        //////////////////Initiating UI/////////////////////////////////
        collectionsRecyclerView = findViewById(R.id.collectionsRecyclerView);
        AddPoduimImage = findViewById(R.id.AddPoduimImage);
        addCollection = findViewById(R.id.addCollection);
        overlayCollection = findViewById(R.id.overlayCollection);
        podium = findViewById(R.id.podium);
        saveCollection = findViewById(R.id.saveCollection);
        constraintLayout = findViewById(R.id.constraintLayout);
        watermark = findViewById(R.id.watermark);
        PodiumError = findViewById(R.id.PodiumError);
        save_group = findViewById(R.id.save_group);
        cloth_group = findViewById(R.id.cloth_group);
        add_group = findViewById(R.id.add_group);
        controls = findViewById(R.id.controls);
        SelectFromCamera = findViewById(R.id.SelectFromCamera);
        controls2 = findViewById(R.id.controls2);
////////////////Button onclicklisteners//////////////////////////
        SelectFromCamera.setOnClickListener(this);
        add_group.setOnClickListener(this);
        cloth_group.setOnClickListener(this);
        save_group.setOnClickListener(this);
        AddPoduimImage.setOnClickListener(this);
        // A pinch on the podium reaches the scale detector through onTouch.
        podium.setOnTouchListener(this);
        addCollection.setOnClickListener(this);
        saveCollection.setOnClickListener(this);
        radioGroup = findViewById(R.id.radioGroup);
        overlayCollection.setTag("Image");
        selectionDialog=findViewById(R.id.selectionDialog);
        CameraselectionDialog=findViewById(R.id.CameraselectionDialog);
        CameraradioGroup=findViewById(R.id.CameraradioGroup);

        // A checked id that matches none of the four buttons leaves location at its previous
        // value, and the capture still starts.
        CameraradioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Clearing the choice just before the dialog opens also lands here, and is ignored.
                if (CameraselectionDialog.getVisibility() != View.VISIBLE) return;
                int checkedRadioButtonId = CameraradioGroup.getCheckedRadioButtonId();

                if (checkedRadioButtonId == R.id.CameraradioButtonShoes) {
                    location="Shoes";
                } else if (checkedRadioButtonId == R.id.CameraradioButtonCoats) {
                    location="Coats";
                } else if (checkedRadioButtonId == R.id.CameraradioButtonDress) {
                    location="Dress";
                } else if (checkedRadioButtonId == R.id.CameraradioButtonShirts) {
                    location="Shirts";
                }
                CameraselectionDialog.setVisibility(View.GONE);
                // The chosen category is not used until the crop result comes back. saveCollection
                // then reads it from location.
                takepic("collection",location);
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (selectionDialog.getVisibility() != View.VISIBLE) return;
                int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();

                if (checkedRadioButtonId == R.id.radioButtonShoes) {
                    location="Shoes";
                } else if (checkedRadioButtonId == R.id.radioButtonCoats) {
                    location="Coats";
                } else if (checkedRadioButtonId == R.id.radioButtonDress) {
                    location="Dress";
                } else if (checkedRadioButtonId == R.id.radioButtonShirts) {
                    location="Shirts";
                }
                selectionDialog.setVisibility(View.GONE);

                // cropDestination was already set to "Collection" by the onClick that opened this
                // dialog, so the crop result is saved as a collection item.
                openGallery("collection");
            }
        });

        ////////////////////////////To get the collections paths
       Directories();
    ///////////////////////////

        if (image != null) {
            setUpPodium(image);
        } else {
            if (new File(root + "/Podium", "PodiumImage.jpg").exists()) {
                setUpPodium(root + "/Podium/PodiumImage.jpg");
            } else {
                PodiumError.setVisibility(View.VISIBLE);

            }
        }
////////////////////////////drag and drop collections//////////
        overlayCollection.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The drag carries the overlay's tag ("Image", set above) as plain text, and the
                // view itself is passed as the local state.
                ClipData.Item item = new ClipData.Item((CharSequence) v.getTag());
                String[] mClipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                ClipData dragData = new ClipData(
                        String.valueOf(v.getTag()),
                        mClipDescription,
                        item);
                View.DragShadowBuilder myShadow = new View.DragShadowBuilder(v);
                v.startDrag(dragData,
                        myShadow,
                        v,
                        0);
                return true;
            }
        });


        overlayCollection.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        // DRAG_STARTED reaches this listener before any other drag event, so body
                        // is set before the location and drop cases write to it.
                        body = (ConstraintLayout.LayoutParams) v.getLayoutParams();
                        break;

                    case DragEvent.ACTION_DRAG_ENTERED:
                        break;

                    // The listener sits on the overlay itself, so these coordinates are relative
                    // to the overlay's own frame, not the parent's. Each move sets the margins to
                    // where the pointer is inside the view.
                    case DragEvent.ACTION_DRAG_EXITED:
                        int xe = (int) event.getX();
                        int ye = (int) event.getY();
                        body.leftMargin = xe;
                        body.topMargin = ye;
                        v.setLayoutParams(body);

                        break;

                    case DragEvent.ACTION_DRAG_LOCATION:
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        body.leftMargin = x;
                        body.topMargin = y;
                        v.setLayoutParams(body);
                        v.setVisibility(View.VISIBLE);
                        break;

                    case DragEvent.ACTION_DROP:
                        // The dropped item is fetched but not read; the drop only repeats the
                        // margin update from the location case.
                        ClipData.Item items = event.getClipData().getItemAt(0);
                        int a = (int) event.getX();
                        int b = (int) event.getY();
                        body.leftMargin = a;
                        body.topMargin = b;
                        v.setLayoutParams(body);
                        v.setVisibility(View.VISIBLE);

                        break;
                }

                return true;
            }
        });

        overlayCollection.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A drag starts on the first touch-down, with an empty clip and the overlay as its
                // shadow. Returning true consumes the down event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ClipData data = ClipData.newPlainText("", "");
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(overlayCollection);
                    overlayCollection.startDrag(data, shadowBuilder, v, 0);
                    return true;
                } else {
                    return false;
                }
            }
        });


//////////////////Getting user Info///////////////
        if (user != null) {
            uid = user.getUid();
            phoneNumber = user.getPhoneNumber();
        }
        if (phoneNumber != null) {
            System.out.println("my number :" + phoneNumber);
        }
        // Stores the phone number as the value of Zendera/Users/<uid>, replacing whatever was
        // stored there before. Nothing is written when the account has no phone number.
        if (phoneNumber != null && user != null) {
            reference = FirebaseDatabase.getInstance().getReference("Zendera").child("Users");
            reference.child(String.valueOf(user.getUid())).setValue(String.valueOf(user.getPhoneNumber()));
        }

    }
    /**
     * Launches the camera to write into a fresh file from createFile. Both parameters are ignored;
     * the category reaches the save step through location.
     */
    private void takepic(String use,String path) {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        try {
            photoFile = createFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Nothing happens when the file could not be created or no camera app handles the intent,
        // and no message is shown.
        if (photoFile != null && takePictureIntent.resolveActivity(getPackageManager()) != null) {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            // The camera returns the photo in this file, not in its result intent, so the Uri is
            // kept for the CAMERA_INT branch of onActivityResult.
            imageUri=Uri.fromFile(photoFile);
            startActivityForResult(takePictureIntent, CAMERA_INT);


        }
    }

    /**
     * Only the podium uses this listener. Returning true consumes every touch, so the podium
     * reports no clicks of its own.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Scales the overlay, not the podium. Each step multiplies factor and clamps it to 0.1 through
     * 10: from 1.0, a step of 1.5 gives 1.5, and a following step of 8 gives 12, which is clamped
     * to 10.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            factor*=scaleGestureDetector.getScaleFactor();
            factor= Math.max(0.1f,Math.min(factor,10.0f));
            matrix.setScale(factor,factor);
            overlayCollection.setImageMatrix(matrix);
            return true;
        }
    }
    /**
     * Rebuilds collectionsArray from disk. Each entry of each folder under Collection becomes one
     * item, with no filter on file type. A missing Collection folder, or one that cannot be
     * listed, leaves the array untouched.
     */
    public void Directories() {

        File collectionFolder = new File(root + "/Collection");
        if (collectionFolder.exists()) {
            File[] dirfiles = collectionFolder.listFiles();
            if (dirfiles != null) {

                // Clearing first means a rescan after a save does not add the existing items a
                // second time.
                collectionsArray.clear();

                for (File fil : dirfiles) {
                    System.out.println("zing" + fil);
                    File categoryFolder = new File(root + "/Collection/" + fil.getName());
                    File[] files = categoryFolder.listFiles();
                    // plain files directly inside the collection folder have no children to list
                    if (files == null) {
                        continue;
                    }
                    // Any subfolder inside a category folder is also added, as an item of its own.
                    for (File imag : files){
                        Uri uri=Uri.fromFile(imag);
                        collectionsArray.add(new collection(uri));
                        System.out.println(uri+ " - amazing \n");
                    }
                }
                // The adapter is replaced only when items exist. With none, the adapter that was
                // set earlier stays, and a hint is shown.
                if(collectionsArray.size()>0){
                    setAdapter();
                }else {
                    Toast.makeText(this, "Add items to your collections", Toast.LENGTH_LONG).show();
                }

            }

        }
    }


    /**
     * Each call builds a new adapter around the same collectionsArray list object and puts it on
     * the horizontal list.
     */
    private void setAdapter() {
        mAdapter = new CollectionsAdapter(getApplicationContext(), collectionsArray);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        collectionsRecyclerView.setLayoutManager(mLayoutManager);
        collectionsRecyclerView.setHasFixedSize(true);
        collectionsRecyclerView.setAdapter(mAdapter);
    }
    private void popPersmissionCheck() {
        // The request's own dialog pauses and resumes the activity, so it is made once until the
        // user leaves and comes back (onRestart).
        if (!permissionAsked && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)) {
            permissionAsked = true;
            // One dialog asks for all four permissions. Request code 123 identifies it in the
            // permission result.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 123);
        }
    }


    /**
     * Decodes the file at the given path through a file Uri. If decoding fails, the podium keeps
     * what it showed before and a toast asks for another image.
     */
    private void setUpPodium(String image) {
        Uri uri = Uri.fromFile(new File(image));
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            podium.setImageBitmap(bitmap);
            podium.setScaleType(ImageView.ScaleType.FIT_XY);
            podium.setVisibility(View.VISIBLE);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Image couldn't be loaded, Upload another Image", Toast.LENGTH_LONG).show();

        }
        // The error text is hidden even when loading failed.
        PodiumError.setVisibility(View.GONE);
    }

    /**
     * The button fields are compared by reference, so at most one branch runs per click.
     */
    @Override
    public void onClick(View v) {

        if(v==SelectFromCamera){
            // Each dialog opens with nothing checked, so picking last time's category still fires.
            CameraradioGroup.clearCheck();
           CameraselectionDialog.setVisibility(View.VISIBLE);
            cropDestination = "Collection";
        }
        if (v == AddPoduimImage) {
            openGallery("podium");
            // cropDestination is read when the crop result comes back, so it must be set before that
            // result arrives. The gallery is only launched here, and its result is delivered later.
            cropDestination = "Podium";
        }

        if (v == addCollection) {
            radioGroup.clearCheck();
          selectionDialog.setVisibility(View.VISIBLE);
            cropDestination = "Collection";
        }
        // Both save buttons take the same screenshot, and the screenshot step then hides both of
        // them.
        if (v == saveCollection || v == save_group) {
            takeScreenShot();

        }
        // Toggles the list between VISIBLE and GONE; a list in the INVISIBLE state is left as it
        // is.
        if (v == cloth_group) {
            if (collectionsRecyclerView.getVisibility() == View.VISIBLE) {
                collectionsRecyclerView.setVisibility(View.GONE);
            } else if (collectionsRecyclerView.getVisibility() == View.GONE) {
                collectionsRecyclerView.setVisibility(View.VISIBLE);
            }

        }
        // The button's label holds the toggle state: "+" opens the controls and changes to "X",
        // and "X" closes them again.
        if (v == add_group) {
            if (add_group.getText().equals("+")) {
                controls.setVisibility(View.VISIBLE);
                add_group.setText("X");
            } else if (add_group.getText().equals("X")) {
                controls.setVisibility(View.GONE);
                add_group.setText("+");
            }

        }


    }

    /**
     * Saves the current window as a JPEG at quality 100 in the Outfits folder, opens it in a
     * viewer, then restores the layout. Any failure is only logged, and the layout is restored
     * either way.
     */
    private void takeScreenShot() {


        // These two layouts are hidden before the capture so that they are left out of the saved
        // image.
        constraintLayout.setVisibility(View.GONE);
        controls2.setVisibility(View.GONE);
        Date now = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        try {
            // The file name embeds the Date's default toString text, taken from the same moment as
            // the formatting call above.
            String mPath = root + "/Outfits/" + "outfit" + now + ".jpg";
            // The capture copies the window's drawing cache, so it holds what the decor view
            // currently renders.
            View v1 = getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            File imageFile = new File(mPath);
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;

            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
            Toast.makeText(this, "Outfit added to collection successful", Toast.LENGTH_LONG).show();
            openScreenShot(imageFile);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Only these two layouts are shown again. The two save buttons stay hidden afterwards.
        constraintLayout.setVisibility(View.VISIBLE);
        saveCollection.setVisibility(View.GONE);
        save_group.setVisibility(View.GONE);
        controls2.setVisibility(View.VISIBLE);

    }

    private void openScreenShot(File imageFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(imageFile);
        intent.setDataAndType(uri, "image/*");
        startActivity(intent);
    }

    private void openGallery(String use) {
        try {
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            i.putExtra("scaleUpIfNeeded", true);
            // The use argument only changes the chooser title. Podium and collection picks both
            // return as SELECT_IMAGE, and cropDestination tells them apart later.
            startActivityForResult(Intent.createChooser(i, "Select " + use + " image"), SELECT_IMAGE);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Stores the given Uri in the shared static field and returns that same value.
     */
    public static Uri fetchUri(Uri uri) {
        draggableImage = uri;
        return draggableImage;
    }

    /**
     * createTempFile inserts a generated part between the prefix and ".jpg", so two captures in
     * the same second still get different files.
     */
    private File createFile() throws IOException {
        // image file name prefix
        String prefix = "Collection_";
        // set the date format and append to prefix
        String date = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // combine the prefix and date, add the file extension then store as a File
        File file = File.createTempFile(prefix + date + "_", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        // file path of the most recent picture must be stored
        currentPath = file.getAbsolutePath();
        // return this file
        return file;
    }

    /**
     * Decodes the Uri and shows it in the same view that overlayCollection holds. A failed decode
     * reaches the caller as an IOException, and the view is then left unchanged.
     */
    public void setPicture(Uri uri) throws IOException {
        // obtain the file path as a bitmap
        Bitmap b = MediaStore.Images.Media.getBitmap(this.getContentResolver(),uri);
        // obtain the imageview element
        ImageView imageView = findViewById(R.id.overlayCollection);
        // set the bitmap in the overlayCollection imageview
        imageView.setImageBitmap(b);
        // make the imageview visible
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * The flow goes SELECT_IMAGE → crop or CAMERA_INT → crop, and then CROP_RESULT saves the
     * image. Each crop request shares the CROP_RESULT code, so the crop step cannot tell a gallery
     * image from a camera one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case SELECT_IMAGE:

                if (resultCode == RESULT_OK && null != data && null != data.getData()) {
                    try
                    {
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };
                        String picturePath;
                        // The picked content Uri is turned back into a file path through the DATA
                        // column. A null cursor or a missing column throws, and the catch below
                        // turns that into the toast.
                        try (Cursor cursor = getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null)) {
                            // Only the first row is read; a pick returns one image.
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            picturePath = cursor.getString(columnIndex);
                        }
                        Log.d("GALLERY_SELECTION", "onActivityResult: " + picturePath);
                        performCrop(picturePath);

                    }catch (Exception exception)
                    {
                        exception.printStackTrace();
                        Toast.makeText(this, "Image couldn't be loaded, Upload another Image", Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case CAMERA_INT:
                // The captured image is read from the Uri stored in takepic, not from the returned
                // intent. A cancelled capture crops nothing, and the crop's own result comes back
                // as CROP_RESULT.
                if (resultCode != RESULT_OK) break;
                System.out.println("pppppppppppppppppp"+imageUri);
                try {
                    // Parsed from its text, a missing Uri fails here as an IOException.
                    MediaStore.Images.Media.getBitmap(getContentResolver(),Uri.parse(String.valueOf(imageUri)));
                   performCroping(imageUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            case CROP_RESULT:

                // With return-data set, a cropper may return the bitmap in the extras under
                // "data". Otherwise it returns a Uri to load. Either bitmap goes to
                // cropDestination.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        // When return-data is honoured the bitmap comes here; with no "data"
                        // extra, the Uri loaded on the next lines is used instead.
                        Bitmap selectedBitmap = extras != null ? (Bitmap) extras.getParcelable("data") : null;
                        Uri croppedUri = data.getData();
                        try {
                            Bitmap bitmap = selectedBitmap != null ? selectedBitmap : MediaStore.Images.Media.getBitmap(this.getContentResolver(), croppedUri);
                            // "Podium" replaces the stored podium image, and "Collection" adds
                            // a file to the chosen category.
                            if (cropDestination.equals("Podium")) {
                                saveBitmap(bitmap);
                                podium.setImageBitmap(bitmap);
                                podium.setScaleType(ImageView.ScaleType.FIT_XY);
                                podium.setVisibility(View.VISIBLE);
                                PodiumError.setVisibility(View.GONE);
                            } else if (cropDestination.equals("Collection")) {
                                saveCollection(bitmap);
                                selectionDialog.setVisibility(View.GONE);
                                CameraselectionDialog.setVisibility(View.GONE);
                                Toast.makeText(UserChoice.this, "Item added to collection", Toast.LENGTH_LONG).show();
                                // Rescans the folders so that the new file appears in the list.
                                Directories();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Shown when a crop reports success but returns no intent. url holds the
                        // source that was sent to the cropper.
                        Toast.makeText(this, "can't load ;" + url, Toast.LENGTH_LONG).show();
                    }
                }
                break;


        }

    }
    /**
     * Writes the bitmap as a JPEG at quality 90 to a random name (0 to 999999) in the category
     * folder for location. A name that is already taken is deleted and overwritten, and the toast
     * appears only if the file exists after the write.
     */
    private void saveImage(Bitmap image) {

        String fileName = "collections" + new Random().nextInt(1000000) + ".jpg";
        File dir = new File(root + "/Collection/" + location + "/");
        File file = new File(dir, fileName);
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (file.exists()) {
            Toast.makeText(this, "Collection saved", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the cropped item as a JPEG at quality 90 to a random name (0 to 99999) in the
     * category folder for location. Failures are only logged.
     */
    private void saveCollection(Bitmap image) {

        String fileName = "collections" + new Random().nextInt(100000) + ".jpg";
        File dir=null;
       File file =null;
       if(location!=null){
           dir=new File(root+ "/Collection/" +location);
           file=new File(dir,fileName);
       }else{
           // With no category chosen, the file goes directly into the Collection folder.
           // Directories skips plain files at that level, so it does not appear in the list.
           dir = new File(root + "/Collection/");
           file = new File(dir, fileName);
       }


        // A random name that is already taken means the earlier item is deleted and replaced.
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Always writes to the fixed name PodiumImage.jpg, replacing the previous podium.
     */
    private void saveBitmap(Bitmap image) {

        String fileName = "PodiumImage.jpg";
        File dir = new File(root + "/Podium/");
        File file = new File(dir, fileName);
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            // The path is committed only after the write succeeds. commit is synchronous, so the
            // next onCreate finds the path even if the process ends right after this.
            editor.putString("podium", root + "/Podium/PodiumImage.jpg");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a file path to the crop activity. If no app handles the action, the throw is caught
     * and a toast asks for another image.
     */
    private void performCrop(String picUri) {
        try {

            Intent cropIntent = new Intent("com.android.camera.action.CROP");

            File f = new File(picUri);
            Uri contentUri = Uri.fromFile(f);
            url = String.valueOf(contentUri);
            cropIntent.setDataAndType(contentUri, "image/*");
            cropIntent.putExtra("crop", "true");
            // retrieve data on return
            cropIntent.putExtra("scaleUpIfNeeded", true);
            // Asks the cropper to return the bitmap in the result extras, which the CROP_RESULT
            // branch checks first.
            cropIntent.putExtra("return-data", true);
            startActivityForResult(cropIntent, CROP_RESULT);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            Toast.makeText(this, "Image couldn't be loaded, Upload another Image", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Works like performCrop but takes the camera's Uri directly, and on failure it only logs,
     * with no toast.
     */
    private void performCroping(Uri uri) {
        try {

            Intent cropIntent = new Intent("com.android.camera.action.CROP");

            url = String.valueOf(uri);
            cropIntent.setDataAndType(uri, "image/*");
            cropIntent.putExtra("crop", "true");
            // retrieve data on return
            cropIntent.putExtra("scaleUpIfNeeded", true);
            cropIntent.putExtra("return-data", true);
            startActivityForResult(cropIntent, CROP_RESULT);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Permissions are checked again on each lifecycle change so that a revoked permission
        // triggers a new request once the user comes back.
        popPersmissionCheck();
    }

    @Override
    protected void onResume() {
        super.onResume();
        popPersmissionCheck();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clearing the flag lets the check below show the request again after the user has left
        // and come back.
        permissionAsked = false;
        popPersmissionCheck();
    }

}
