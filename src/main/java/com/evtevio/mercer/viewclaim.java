/*
 * Shows the claim picked in claimlist, lists its documents, and lets the user attach an image to
 * the claim from the camera or the gallery and upload it. onCreate and onResume call
 * loadclaiminfo, which fills either the premium auto panel or the manual panel, stores the claim
 * number in a static field and asks intermediary for the documents; the static loaddocs then turns
 * intermediary.subarray into the static documentlist. Adding an image goes choosefile,
 * testpermission (through onRequestPermissionsResult when a permission must be asked for),
 * runwithpermission, then takepicture with refreshCamera and pictureCallback, or selectimage with
 * onActivityResult. Both paths leave the picture in the shared bitmap field, which
 * uploadsourceimage rotates, resizes, writes to a cache file and hands to intermediary.uploadfile.
 * The camera field is opened in refreshCamera and released in readyset or surfaceDestroyed.
 */
package com.evtevio.mercer;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SurfaceHolder callbacks come from the camera preview surface that takepicture registers this
 * activity on.
 */
public class viewclaim extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        SurfaceHolder.Callback {

    /**
     * loadclaiminfo and uploadsourceimage read the claim from claimlist.tempclaims at
     * claimlist.clickeditem, not from these two fields.
     */
    public static ArrayList<claimcontroller> tempclaims;
    int clickeditem;

    /**
     * Static so that the static loaddocs can reach it; each onCreate points it at the list of the
     * newest viewclaim.
     */
    static ListView documentlist;
    /**
     * Set by loadclaiminfo to the claim last shown, and read by loaddocs to build each document
     * URL.
     */
    public static String claimnumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewclaimheader);
        // Registering this activity lets intermediary's navigation, upload and list-adapter calls,
        // and the permission requests in testpermission, work against this screen.
        intermediary.currentactivity=this;
        intermediary.nextview="";

        documentlist = (ListView) findViewById(R.id.documentlist);
        // Starts each new screen with no camera-then-storage request pending.
        dualpermission = false;

        ImageButton menu=(ImageButton)findViewById(R.id.menubutton);
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle keeps the drawer in step with its listener; the separate menu button below
        // opens the drawer itself.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        menu.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        drawer.openDrawer(GravityCompat.START);
                    }
                }
        );
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Android calls onResume right after onCreate, so on first start the claim is loaded, and
        // its documents requested, twice.
        loadclaiminfo();
        }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the fields and the document list when the user comes back, for
        // example from the gallery or a permission dialog.
        loadclaiminfo();
    }

    /**
     * Fills the screen from the selected claim and ends by asking for its documents; it shows the
     * add-documents button when it applies but never hides it.
     */
    void loadclaiminfo(){
        //Get Selected Item and its data to display in the View Claim Activity
        claimcontroller currentclaim=claimlist.tempclaims.get(claimlist.clickeditem);//gets the selected claim
        String statuscode=currentclaim.getStatuscode();                             //get status code to determine if they can upload more files
        viewclaim.claimnumber=currentclaim.getNumber();

        Date day=null;
        Date todaysdate = new Date(Calendar.getInstance().getTimeInMillis());   //get todays date

        String stringdate = currentclaim.getUploaddate();                       //get date of upload
        // The upload date may use "/" or "-" as separator; both become "-" to match yyyy-MM-dd,
        // and 61 days are added to give the last day on which a denied claim may get more files. A
        // missing or unparsable date lands in the catch and leaves day null.
        try {                                                                   //Convert date of upload to a date format
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.setTime(sdf.parse(stringdate.replace("/","-")));
            c.add(Calendar.DATE, 61);
            day = new Date (c.getTimeInMillis());
        } catch (Exception e) {
        }

        //if the status of the claim is......... show the button
        if(((statuscode.equalsIgnoreCase("webentp")))||(statuscode.trim().equalsIgnoreCase("denied")&&day!=null&&todaysdate.before(day))) {
            Button adddocs = (Button) findViewById(R.id.adddocs);
            adddocs.setVisibility(View.VISIBLE);
        }

        //Display the notes in the notes box
        TextView notes = (TextView)findViewById(R.id.vcnotes);
        notes.setText(currentclaim.getNotes());

        //Differentiate between premium auto and all the other manual claim types
        if(currentclaim.getService().equalsIgnoreCase("premium auto")){
            //Get and display the premium auto elements
            //premium auto
            findViewById(R.id.auto).setVisibility(View.VISIBLE);
            // Only one of the two panels is visible at a time, and each has its own claim number
            // view.
            findViewById(R.id.manual).setVisibility(View.GONE);

            // This local claimnumber hides the static field of the same name; the static one was
            // already set above through viewclaim.claimnumber.
            TextView claimnumber=((TextView)findViewById(R.id.claimnumber));
            claimnumber.setText(currentclaim.getNumber());
            TextView claimant = (TextView)findViewById(R.id.autopatient);
            TextView submitdate = (TextView)findViewById(R.id.autodatesubmit);
            TextView reimbursementtype = (TextView)findViewById(R.id.autoreimburse);
            TextView datestartend = (TextView)findViewById(R.id.datestartend);
            TextView carrier =(TextView) findViewById(R.id.insurancecarrier);
            TextView expense = (TextView)findViewById(R.id.autoexpense);
            TextView amount = (TextView)findViewById(R.id.autoamount);
            TextView status = (TextView)findViewById(R.id.autostatus);

            carrier.setText(currentclaim.getCarrier());
            claimant.setText(currentclaim.getPatient());
            submitdate.setText(intermediary.getformatteddate(currentclaim.getUploaddate()));
            reimbursementtype.setText(currentclaim.getService());

            // For premium auto claims the reason field holds an end date with a two-digit year,
            // reshown with four digits after the service date. If parsing fails, the range view
            // keeps its earlier text.
            String enddate = currentclaim.getReason();
            try {

                // SimpleDateFormat reads a two-digit year as the one within 80 years before and 20
                // years after the present.
                SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy");
                Date newDate = format.parse(enddate);

                DateFormat fourdigityear = new SimpleDateFormat("MM/dd/yyyy");
                String date = fourdigityear.format(newDate);

                datestartend.setText(currentclaim.getServicedate()+" - "+date);
            }
            catch (Exception e){

            }
            // The expense view shows the provider value of the claim.
            expense.setText(currentclaim.getProvider());

            // The pattern gives two decimals with grouping, so 1234.5 shows as "$1,234.50". An
            // amount that is not a number is shown as the server sent it.
            try {
                Double temp=Double.parseDouble(currentclaim.getAmount());
                String dollar = new DecimalFormat("#,###,##0.00").format(temp);
                amount.setText("$"+ dollar);
            } catch (NumberFormatException e) {
                amount.setText(currentclaim.getAmount());
            }
            status.setText(currentclaim.getStatus());
        }else{
            //get and display the rest of the manual elements
            TextView claimnumber=((TextView)findViewById(R.id.claimnumber1));
            claimnumber.setText(currentclaim.getNumber());

            findViewById(R.id.manual).setVisibility(View.VISIBLE);
            findViewById(R.id.auto).setVisibility(View.GONE);

            TextView patient=(TextView)findViewById(R.id.vcpatient);
            TextView uploaddate=(TextView)findViewById(R.id.vcupload);
            TextView amount=(TextView)findViewById(R.id.vcamount);
            TextView status=(TextView)findViewById(R.id.vcstatus);

            TextView service = (TextView)findViewById(R.id.vcservice);
            TextView servicedate=(TextView)findViewById(R.id.vcservicedate);
            TextView reason=(TextView)findViewById(R.id.vcreason);
            TextView provider =(TextView)findViewById(R.id.vcprovider);

            //Format the data for viewing
            patient.setText(currentclaim.getPatient());
            // The manual panel formats both dates through intermediary.getformatteddate, while the
            // auto panel shows the service date as stored.
            uploaddate.setText(intermediary.getformatteddate(currentclaim.getUploaddate()));

            // Same amount formatting as the premium auto panel, so 1234.5 shows as "$1,234.50".
            try {
                Double temp=Double.parseDouble(currentclaim.getAmount());
                String dollar = new DecimalFormat("#,###,##0.00").format(temp);
                amount.setText("$"+ dollar);
            } catch (NumberFormatException e) {
                amount.setText(currentclaim.getAmount());
            }

            status.setText(currentclaim.getStatus());
            service.setText(currentclaim.getService());
            servicedate.setText(intermediary.getformatteddate(currentclaim.getServicedate()));
            reason.setText(currentclaim.getReason());
            provider.setText(currentclaim.getProvider());
        }
        //Get the documents associated with this claim
        intermediary.getdocs(currentclaim.getNumber(),"viewclaim");
    }
    /**
     * Static so it can be reached without an instance. It reads intermediary.subarray and fills
     * the static documentlist, which is the list of the most recently created viewclaim.
     */
    public static void loaddocs(){
        ArrayList<documentcontroller> tempdocs= new ArrayList<>();

        JSONArray documentdata=intermediary.subarray;
        // Every array entry yields one row, in the array's order.
        for(int i = 0; i<documentdata.length();i++) {
            // If a JSON field is missing, the row is still added, with whatever name and url were
            // set before the exception, down to two empty strings.
            String name="";
            String url="";
            try {
                //get the timestamp with the url and set that as the url that the image will point to
                JSONObject c= documentdata.getJSONObject(i);
                name=c.getString("orig_file_name");
                // The URL ends in the current time in seconds, so each load builds new URLs; with
                // claim "12-345", time 1000 and image number 7 it is baseurl +
                // "doc_viewer/app/12/345/1000/7".
                long seconds = System.currentTimeMillis()/1000;
                String ts = Long.toString(seconds);
                String id= c.getString("image_number");

                // Each dash in the claim number becomes a path separator in the URL.
                url=intermediary.baseurl+"doc_viewer/app/"+claimnumber.replace("-","/")+"/"+ts+"/"+id;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //create a new document using the name and url connection
            tempdocs.add(new documentcontroller(name,url));
        }
        //format and display the documents
        documentadapter adapter = new documentadapter(intermediary.currentactivity,R.layout.viewclaim,tempdocs);
        documentlist.setAdapter(adapter);
        intermediary.setListViewHeightBasedOnItems(documentlist);
    }






    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed and does nothing.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each drawer entry hands navigation to intermediary; unknown ids fall through, and the
        // drawer is closed and true returned for every item.
        if (id == R.id.nav_home) {
            intermediary.home(null);
        } else if (id == R.id.nav_personal_info) {
            // Personal info clears intermediary.updateuser before opening the member screen.
            intermediary.updateuser=false;
            intermediary.memberinfo(null);
        } else if (id == R.id.nav_balance) {
            intermediary.memberHRAinfo(null);
        } else if (id == R.id.nav_claims) {
            intermediary.claims(null);
        } else if (id == R.id.nav_calculator) {
            intermediary.calculator(null);
        } else if (id == R.id.nav_log_out) {
            intermediary.logout(null);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    //******************************************* upload source code ***//
    File _dir;
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 200;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQ = 0;
    private static final int CAPTURE_VIDEO_ACTIVITY_REQ = 3;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    private static final String TAG = "CallCamera";

    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    private SurfaceView mPreview;
    TextView testView;

    private final int SELECT_PHOTO = 3;
    private final int TAKE_PICTURE = 1;
    ImageView photoimage = null;
    Uri fileUri = null;
    String uploadfilepathname = "";

    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    String ok=Manifest.permission.CAMERA;
    /**
     * Set when the camera is granted but storage is not, so that the storage check that follows
     * ends in the camera path instead of the gallery; onCreate and the gallery choice clear it.
     */
    boolean dualpermission = false;

    /**
     * Hides both the camera panel and the preview-and-upload panel, so the claim details show
     * again.
     */
    public void cancelimgupload(View x) {
        RelativeLayout uploadview = (RelativeLayout) findViewById(R.id.takepicture);
        RelativeLayout fileupload = (RelativeLayout) findViewById(R.id.fileupload);
        uploadview.setVisibility(View.GONE);
        fileupload.setVisibility(View.GONE);
    }

    int option=0;
    public void choosefile(View x)
    {

        // The dialog can be cancelled, which starts neither path.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("how would you like to add an image")
        .setCancelable(true)
                .setPositiveButton("Take Picture", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        option=0;
                        testpermission(Manifest.permission.CAMERA);
                    }
                })
                .setNegativeButton("Select Existing", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A pick of its own clears what an unanswered camera request left set.
                        dualpermission = false;
                        testpermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * On Android 6 and above, a granted camera still needs storage: with both granted the camera
     * opens, otherwise dualpermission is set and this method recurs for storage. A granted storage
     * permission opens the camera when dualpermission is set, or the gallery. A missing permission
     * is requested with request code 0 and the answer comes back through
     * onRequestPermissionsResult, which calls this again. Trace with camera granted and storage
     * not: dualpermission true, storage requested, user grants, onRequestPermissionsResult calls
     * this with storage, storage granted and dualpermission true, so takepicture runs. Below
     * Android 6 permissions come with install, so it goes straight on.
     */
    private void testpermission(String permission){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if(ContextCompat.checkSelfPermission(intermediary.currentactivity,permission)==PackageManager.PERMISSION_GRANTED){
                if(permission.contains("CAMERA")){
                    if(ContextCompat.checkSelfPermission(intermediary.currentactivity,Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED){
                        runwithpermission("CAMERA");
                    }else {
                        dualpermission = true;
                        testpermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                }else{
                    if(dualpermission){
                        runwithpermission("CAMERA");
                    }else {
                        runwithpermission(permission);
                    }
                }
            }else{
                ActivityCompat.requestPermissions(intermediary.currentactivity,new String[]{permission},0);
            }
        }else{
            if(permission.contains("CAMERA")){
                runwithpermission("CAMERA");
            }else {
                runwithpermission(permission);
            }
        }
    }
    /**
     * Picks the action by substring of the permission name; a string holding neither CAMERA nor
     * READ_EXTERNAL_STORAGE does nothing.
     */
    private void runwithpermission(String permission){
        if (permission.contains("CAMERA")) {
            takepicture();
        } else if (permission.contains("READ_EXTERNAL_STORAGE")) {
            selectimage();
        }
    }

    /**
     * Only false is passed in the shown code, which adds the hint about app settings. Pressing ok
     * dismisses the dialog and calls intermediary.viewclaim.
     */
    private void forgotpermission(boolean remember){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if(remember){
            builder.setMessage("In order to submit image to claim; You need to allow access to the Camera, or External storage if selecting an existing document.");
        }else {
            builder.setMessage("In order to submit image to claim; You need to allow access to the Camera, or External storage if selecting an existing document.  If you didn't just deny this permission; you may have to check app permissions in your android settings");
        }
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                intermediary.viewclaim(null);
            }
        });
        builder.show();
    }


//******************************************* Button Click methods ******///

    Camera.PictureCallback rawCallback;
    Camera.ShutterCallback shutterCallback;
    Camera.PictureCallback jpegCallback;
    Camera camera;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    /**
     * Does nothing while no camera is open, for example after Camera.open failed.
     */
    public void captureImage(View v) throws IOException {        //** Perform method "Take Picture"
        if(camera!=null)
            camera.takePicture(null, null, pictureCallback);
    }
    /**
     * Runs from takepicture, from surfaceChanged and after each picture. It first restarts the
     * preview on any open camera, ignoring every error including a null camera, then opens a
     * camera again. If opening fails, the error is printed and the method returns with camera
     * unchanged.
     */
    public void refreshCamera() {
        if (surfaceHolder.getSurface() == null) {
            // preview surface does not exist
            return;
        }
        // stop preview before making changes
        try {
            camera.stopPreview();
        } catch (Exception e) {
            // ignore: tried to stop a non-existent preview
        }
        // start preview
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
        }
        try {
            // Camera.open with no argument opens the first back-facing camera.
            camera = Camera.open();
        } catch (RuntimeException e) {
            System.err.println(e);
            return;
        }
        // Rotates only the preview by 90 degrees to match the portrait lock set in takepicture;
        // the captured JPEG is not rotated.
        camera.setDisplayOrientation(90);

        Camera.Parameters param;
        param = camera.getParameters();
        int width=0;
        int height=0;

        // Among supported sizes no larger than 1920 on either side, a size is taken when it is
        // wider than the best so far, or else taller, so the result depends on list order. For
        // 1920x1080, 1280x720, 1440x1920 in that order: 1920x1080 is taken, 1280x720 is skipped,
        // then 1440x1920 is taken for its greater height.
        for(Camera.Size size : param.getSupportedPictureSizes()){
            if(size.width<=1920&&size.height<=1920){
                if(size.width>width){
                    width=size.width;
                    height=size.height;
                }else if(size.height>height){
                    width=size.width;
                    height=size.height;
                }
            }
        }
        param.setPictureSize(width,height);
        // setParameters throws on a focus mode that the camera does not support.
        List<String> focusmodes = param.getSupportedFocusModes();
        if(focusmodes!=null&&focusmodes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

        camera.setParameters(param);
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            System.err.println(e);
            return;
        }
    }

    /**
     * Locks the screen to portrait, shows the camera panel and wires the capture button.
     * refreshCamera runs once now and again from surfaceChanged once the surface has a size.
     */
    public void takepicture() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        findViewById(R.id.takepicture).setVisibility(View.VISIBLE);

        ImageButton captureButton =
                (ImageButton) findViewById(R.id.button);
        if (captureButton != null) {
            captureButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // get an image from the camera, if it could be opened
                    if(camera!=null)
                        camera.takePicture(null, null, pictureCallback);
                }
            });
        }
        surfaceView = (SurfaceView) findViewById(R.id.camera_preview);
        surfaceHolder = surfaceView.getHolder();
        // Registering this activity routes the surface's lifecycle to surfaceChanged and
        // surfaceDestroyed below.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        refreshCamera();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Now that the size is known, set up the camera parameters and begin
        // the preview.
        refreshCamera();
    }
    public void surfaceCreated(SurfaceHolder holder) {

    }
    /**
     * Only releases the camera when one is open, and nulls the field so the capture button and
     * captureImage become no-ops.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        // stop preview and release camera; there is none when opening it failed
        if(camera!=null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Holds the current picture for the whole upload flow: set by pictureCallback or
     * onActivityResult, and replaced by its rotated, resized form in uploadsourceimage.
     */
    Bitmap bitmap;
    /**
     * The camera hands over JPEG bytes; if they do not decode, a toast shows and the preview keeps
     * running.
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            bitmap = BitmapFactory.decodeByteArray(data, 0,data.length);
            if (bitmap == null) {
                Toast.makeText(viewclaim.this,"Captured image is empty", Toast.LENGTH_LONG).show();
            }else {
                // readyset releases the camera and shows the preview panel; refreshCamera then
                // opens a camera again even though its panel is hidden.
                readyset(null);
                refreshCamera();
            }
        }
    };

    /**
     * Scales the image to the full target width and centres it vertically, so a tall image is
     * cropped top and bottom and a wide one leaves transparent bands. For 1000x2000 into 400x700:
     * scale 0.4 gives 400x800, and yTranslation is (700 - 800) / 2 = -50, cutting 50 pixels from
     * each end.
     */
    private Bitmap scaleDownBitmapImage(Bitmap bitmap, int newWidth, int newHeight) {
        Bitmap resizedBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        float originalWidth = bitmap.getWidth();
        float originalHeight = bitmap.getHeight();
        Canvas canvas = new Canvas(resizedBitmap);

        float scale = (float) newWidth / originalWidth;
        float xTranslation = 0.0f;
        float yTranslation = (newHeight - originalHeight * scale) / 2.0f;

        Matrix transformation = new Matrix();
        // postTranslate on the identity, then preScale, gives a matrix that scales each point
        // first and moves it afterwards.
        transformation.postTranslate(xTranslation, yTranslation);
        transformation.preScale(scale, scale);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, transformation, paint);
        return resizedBitmap;
    }

//******************************************* Activity Result ************/

    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Request code 101 is the one case that onActivityResult handles.
     */
    public void selectimage(){
        Log.w("myApp","selecting image");
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        photoimage=(ImageView)findViewById(R.id.uploadimage);
        RelativeLayout uploadview = (RelativeLayout) findViewById(R.id.fileupload);

        Log.w("myApp","in image result");

        switch(requestCode) {
            case 101:
                if(resultCode == RESULT_OK){
                    Log.w("myApp","select image activityresult");

                    final Uri imageuri = imageReturnedIntent.getData();
                    if(imageuri==null){
                        Toast.makeText(viewclaim.this, "Image data not available",
                                Toast.LENGTH_LONG).show();
                        break;
                    }else{
                        // The path is needed because the image is decoded from the file itself,
                        // not from the URI.
                        uploadfilepathname=getRealPathFromURI(imageuri);

                        findViewById(R.id.takepicture).setVisibility(View.GONE);
                        uploadview.setVisibility(View.VISIBLE);

                        // This first pass reads only the image bounds into o, without pixel data.
                        BitmapFactory.Options o = new BitmapFactory.Options();
                        o.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(uploadfilepathname, o);

                        // Doubles the sample size while half of the sampled image still fills the
                        // window in both directions. For 4000x3000 on a 411x731 window: 2000x1500
                        // fits so scale 2, 1000x750 fits so scale 4, 500x375 does not, so the
                        // image is decoded at 1000x750. When bounds could not be read they are
                        // negative and the scale stays 1.
                        int scale = 1;
                        while (o.outWidth / scale / 2 >= getwindowwidth() && o.outHeight / scale / 2 >= getwindowheight()) {
                            scale *= 2;
                        }
                        //decode with inSampleSize
                        BitmapFactory.Options o2 = new BitmapFactory.Options();
                        o2.inSampleSize = scale;
                        bitmap = BitmapFactory.decodeFile(uploadfilepathname, o2);
                        // No local path, or a file that is no image, gives no bitmap.
                        if(bitmap==null){
                            Toast.makeText(viewclaim.this, "Image data not available",
                                    Toast.LENGTH_LONG).show();
                            uploadview.setVisibility(View.GONE);
                            break;
                        }

                        // A landscape image is turned 90 degrees so it shows in portrait; a square
                        // or portrait image is kept as it is.
                        Matrix matrix = new Matrix();
                        if(bitmap.getHeight()<bitmap.getWidth())
                            matrix.postRotate(90);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                        photoimage.setImageBitmap(scaleDownBitmapImage(bitmap, getwindowwidth(),getwindowheight()));
                        TextView imagename = (TextView) findViewById(R.id.filename);
                        // Clearing the name makes the user type a new one before uploadsourceimage
                        // will send anything.
                        imagename.setText("");
                    }
                }
        }
    }

    /**
     * Always turns clockwise by 90 degrees; readyset uses it because camera output is not rotated
     * by setDisplayOrientation.
     */
    public static Bitmap RotateBitmap(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Must run only while a camera is open, since it releases camera without a null check;
     * pictureCallback calls it after a successful shot.
     */
    public void readyset(View x){
        camera.release();
        camera = null;
        findViewById(R.id.takepicture).setVisibility(View.GONE);
        findViewById(R.id.fileupload).setVisibility(View.VISIBLE);
        ImageView uploadimage = (ImageView)findViewById(R.id.uploadimage);
        uploadimage.setImageBitmap(scaleDownBitmapImage(RotateBitmap(bitmap), getwindowwidth(),getwindowheight()));

    }

    /**
     * Scales the longer side to maxSize and keeps the ratio, enlarging small images too. For
     * 1000x750 with 1920: ratio 1.333 gives 1920x1440; a square image takes the else branch and
     * becomes 1920x1920.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Returns the height in density-independent units, not pixels: 1920 pixels at density 2.625
     * give 731, and callers use that number as a pixel size.
     */
    public int getwindowheight(){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        return Math.round(dpHeight);
    }

    /**
     * Same as getwindowheight for the width: 1080 pixels at density 2.625 give 411.
     */
    public int getwindowwidth(){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        return Math.round(dpWidth);
    }

    File uploadfile;
    /**
     * Rejects an empty name, and a name with any character other than letters, digits and spaces,
     * so "my_doc" fails. While intermediary.uploaddoc is set, a tap does nothing and shows
     * nothing. A repeat of the last name on the same claim, compared without case, is refused
     * unless verifyupload is set. bitmap must already hold a picture.
     */
    public void uploadsourceimage(View x){
        Log.w("myApp","uploading source image");
        claimcontroller currentclaim=claimlist.tempclaims.get(claimlist.clickeditem);
        TextView imagename = (TextView) findViewById(R.id.filename);

        if(imagename.getText().toString().equalsIgnoreCase("")){
            //If we do not have a name it will not be uploaded
            Toast.makeText(this, "Upload failed...\nThere was no name entered for this Document/Image ", Toast.LENGTH_SHORT).show();
        }else if(!imagename.getText().toString().replaceAll("[a-zA-Z0-9 ]", "").isEmpty()){
            Toast.makeText(this, "Operation Cancelled, File name may contain only letters and numbers, please try again." , Toast.LENGTH_SHORT).show();
        }else if(!intermediary.uploaddoc) {

            if (!(lastimagename.equalsIgnoreCase(imagename.getText().toString()) && lastclaimnumber.equalsIgnoreCase(currentclaim.getNumber())) || verifyupload) {
                // The picture is turned to portrait, its longer side scaled to 1920 and compressed
                // as JPEG at quality 100.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                Matrix matrix = new Matrix();
                if(bitmap.getHeight()<bitmap.getWidth())
                    matrix.postRotate(90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap = getResizedBitmap(bitmap, 1920);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] bitmapdata = bos.toByteArray();

                // Every upload reuses the same file in the cache directory, overwriting the
                // previous image.
                uploadfile = new File(this.getCacheDir(), "tempfile.jpg");
                uploadfilepathname = uploadfile.getAbsolutePath();
                try {
                    uploadfile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The stream is closed whether or not the write succeeds, and nothing is uploaded
                // when the image could not be written.
                try (FileOutputStream fos = new FileOutputStream(uploadfile)) {
                    fos.write(bitmapdata);
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Upload failed...\nThe image could not be saved, please try again.", Toast.LENGTH_SHORT).show();
                    return;
                }
                uploadfilepathname = uploadfile.getAbsolutePath();
                intermediary.uploading = true;
                findViewById(R.id.loading).setVisibility(View.VISIBLE);
                final ImageView processingImageView = (ImageView) findViewById(R.id.imageView4);
                processingImageView.setImageResource(R.drawable.processing);

                // The spinner restarts one second after each end of the animation, and the loop
                // stops only once intermediary.uploading is false.
                final AnimatorSet animate = (AnimatorSet) AnimatorInflater.loadAnimator(this,R.animator.anim_rotate_fade);

                AnimatorListenerAdapter animatorListener= new AnimatorListenerAdapter(){
                    @Override
                    public void onAnimationEnd(Animator animation){
                        super.onAnimationEnd(animation);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if(intermediary.uploading){
                                    animate.start();
                                }
                            }
                        }, 1000);
                    }
                };
                animate.setTarget(processingImageView);
                animate.addListener(animatorListener);
                animate.start();
                // The name and claim are recorded before the upload call, so a second tap with the
                // same name is refused even if this upload fails.
                verifyupload = false;

                lastimagename = imagename.getText().toString();
                lastclaimnumber = currentclaim.getNumber();

                HashMap<String, String> postdata = new HashMap<String, String>();
                postdata.put("claimnumber", currentclaim.getNumber());

                // Sets intermediary.nextview to "testupload" before the upload starts.
                intermediary.nextview = "testupload";
                Log.w("myApp","uploading file now");
                intermediary.uploadfile(uploadfilepathname, imagename.getText().toString(), postdata);

            }else {
                Toast.makeText(intermediary.currentactivity, "To upload again please change the file name.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * When true, a repeat of the last name and claim is let through; each upload clears it.
     */
    boolean verifyupload = false;
    public String lastimagename = "";
    public String lastclaimnumber = "";
    /**
     * Blocks uploadsourceimage for about one second; the reset is posted on the looper of the
     * calling thread.
     */
    public void justuploadeddoc(){
        intermediary.uploaddoc = true;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                intermediary.uploaddoc = false;
            }
        }, 1000);
    }

    /**
     * Finds the largest power of two that keeps both halved sides above the requested size. For
     * 4000x3000 with 1000x750: halves are 2000x1500, giving 2; 1000 is not above 1000, so it stops
     * at 2 and the decode is 2000x1500. An image no larger than the request gets 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes in two passes: bounds first to choose the sample size, then the pixels.
     */
    public Bitmap decodeSampledBitmap(String filePath,
                                         int reqWidth, int reqHeight) {
        Log.w("myApp","getting smaller image to display");

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap thebmp = BitmapFactory.decodeFile(filePath,options);

        // When the path gives no image, the same file name is tried in the app's files directory,
        // so "a/b/pic.jpg" becomes pic.jpg there; the result may still be null.
        if(thebmp==null) {
            String[] temparray = filePath.split("/");
            filePath = new File(getFilesDir(), temparray[temparray.length - 1]).getAbsolutePath();

            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            thebmp = BitmapFactory.decodeFile(filePath,options);
        }
        return thebmp;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        // The request code is not checked; testpermission asks for one permission at a time, so
        // permissions[0] is that one.
        Log.w("myApp","permission result");

        // Only a first result that is not a grant shows the settings hint. Anything else re-runs
        // testpermission with the first permission, which either proceeds or asks again; an
        // interrupted request comes back with no permissions and does nothing.
        if(grantResults.length>0&&grantResults[0]!=PackageManager.PERMISSION_GRANTED)
            forgotpermission(false);
        else if(permissions.length>0)
            testpermission(permissions[0]);
    }

}
