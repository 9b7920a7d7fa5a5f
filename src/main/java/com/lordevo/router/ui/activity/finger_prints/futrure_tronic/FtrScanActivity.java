/*
 * Shows ten finger tiles and captures one print per tile from a USB scanner. Tapping a tile
 * records its finger code in HandCode, replaces the FPScan capture loop (which sizes and fills the
 * static mImageFP buffer) and schedules SaveImageByFileFormat 7 seconds later. That save wraps the
 * latest frame in MyBitmapFile, shows it on the tile, writes it as FormID_HandCode.bmp in a folder
 * named "." plus FormID under the public Pictures directory, and stops the scan. On creation
 * loadPrints fills tiles from files already in that folder; onDestroy drops the pending save and
 * stops the scanner.
 */
package com.lordevo.router.ui.activity.finger_prints.futrure_tronic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordevo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FtrScanActivity extends Activity implements View.OnClickListener {

    /**
     * Set to true in onCreate; scanner calls StartScan only when it is false.
     */
    public static boolean mUsbHostMode = true;
    public static final int MESSAGE_SHOW_MSG = 1;
    public static final int MESSAGE_SHOW_SCANNER_INFO = 2;
    public static final int MESSAGE_SHOW_IMAGE = 3;
    public static final int MESSAGE_ERROR = 4;
    public static final int MESSAGE_TRACE = 5;

    /**
     * Shared with ScanThread, whose loop runs while this is false; scanner clears it before each
     * new thread, and cancel and onDestroy set it.
     */
    public static boolean mStop;

    /**
     * One byte per pixel, width times height long; replaced by InitFingerPictureParameters each
     * time a ScanThread starts, and read by SaveImageByFileFormat.
     */
    public static byte[] mImageFP;
    public static int mImageWidth;
    public static int mImageHeight;

    private static Bitmap mBitmapFP;
    private static Canvas mCanvas;
    private static Paint mPaint;
    private static int[] mPixels;

    /**
     * Monitor the capture loop holds while filling mImageFP and waits on; notifying it cuts the
     * 100 ms wait short.
     */
    public static Object mSyncObj = new Object();

    private static final int REQUEST_FILE_FORMAT = 1;
    public static boolean mInvertImage;
    public static boolean mLFD;
    public static boolean mFrame = true;
    public static boolean mNFIQ;

    private TextView textViewBack;
    /**
     * Read from the penTransactionKey extra; names the storage folder and begins every saved file
     * name. If the extra is missing it is null, and string concatenation puts the text null into
     * the paths.
     */
    private String FormID;
    /**
     * Finger code of the last tapped tile, such as LeftRing; picks the tile and the file-name
     * suffix when a save runs. It stays null until the first tap.
     */
    private String HandCode;

    private ImageView imageLeftThumb;
    private ImageView imageLeftIndex;
    private ImageView imageLeftMiddle;
    private ImageView imageLeftRing;
    private ImageView imageLeftPink;

    private ImageView imageRightThumb;
    private ImageView imageRightIndex;
    private ImageView imageRightMiddle;
    private ImageView imageRightRing;
    private ImageView imageRightPink;


    /**
     * Current capture loop, or null when none runs; replaced on each tap and cleared after a
     * successful save or on destroy.
     */
    private FPScan mFPScan = null;

    /**
     * Created with the activity on the main thread, so posted saves run on that thread's looper.
     */
    private final Handler mSaveHandler = new Handler();


    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String str = null;
            switch (msg.what) {
                case MESSAGE_SHOW_SCANNER_INFO:
                    str = (String) msg.obj;
                    break;
                case MESSAGE_SHOW_MSG:
                    str = (String) msg.obj;

                    break;
            }
        }
    };

    /**
     * Sizes every per-frame structure from the scanner's dimensions: a 320 by 480 frame gives
     * 153600-entry byte and int arrays and a matching RGB_565 bitmap. The zero-saturation colour
     * matrix makes anything drawn through mPaint come out gray. It is called from ScanThread.run,
     * so it runs on the background thread before the first frame is read.
     */
    public static void InitFingerPictureParameters(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
        mImageFP = new byte[mImageWidth * mImageHeight];
        mPixels = new int[mImageWidth * mImageHeight];
        mBitmapFP = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.RGB_565);
        mCanvas = new Canvas(mBitmapFP);
        mPaint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        mPaint.setColorFilter(f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_print_reader);
        FormID = getIntent().getStringExtra("penTransactionKey");


        // These flags are static and outlive an activity instance, so each creation resets them.
        mFrame = true;
        mUsbHostMode = true;
        mInvertImage = false;
        mLFD = false;

        imageLeftThumb = findViewById(R.id.imageLeftThumb);
        imageLeftIndex = findViewById(R.id.imageLeftIndex);
        imageLeftMiddle = findViewById(R.id.imageLeftMiddle);
        imageLeftRing = findViewById(R.id.imageLeftRing);
        imageLeftPink = findViewById(R.id.imageLeftPink);


        imageRightThumb = findViewById(R.id.imageRightThumb);
        imageRightIndex = findViewById(R.id.imageRightIndex);
        imageRightMiddle = findViewById(R.id.imageRightMiddle);
        imageRightRing = findViewById(R.id.imageRightRing);
        imageRightPink = findViewById(R.id.imageRightPink);


        imageLeftThumb.setOnClickListener(this);
        imageLeftIndex.setOnClickListener(this);
        imageLeftMiddle.setOnClickListener(this);
        imageLeftRing.setOnClickListener(this);
        imageLeftPink.setOnClickListener(this);

        imageRightThumb.setOnClickListener(this);
        imageRightIndex.setOnClickListener(this);
        imageRightMiddle.setOnClickListener(this);
        imageRightRing.setOnClickListener(this);
        imageRightPink.setOnClickListener(this);

        // Saves the current frame at once instead of waiting for the timer, using whatever
        // HandCode the last tap set; a save already posted from a tap still runs later.
        imageLeftThumb.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                SaveImageByFileFormat();
                return true;
            }
        });
        textViewBack = findViewById(R.id.fingerBackButton);
        textViewBack.setText("< Done");

        textViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs after the tiles are found, since it sets their drawables.
        loadPrints();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mStop is raised so the capture loop can end; removing callbacks drops a save still
        // pending from a tap, and stop then notifies and joins the thread on the UI thread.
        mStop = true;
        mSaveHandler.removeCallbacksAndMessages(null);
        if (mFPScan != null) {
            mFPScan.stop();
            mFPScan = null;
        }

    }

    /**
     * Has no effect beyond returning true; scanner calls it only when mUsbHostMode is false.
     */
    private boolean StartScan() {
        return true;
    }

    private void SaveImageByFileFormat() {

        // For FormID A7 and HandCode LeftRing this gives A7_LeftRing.
        String filename = FormID + "_" + HandCode;
        try {
            MyBitmapFile bm = new MyBitmapFile(mImageWidth, mImageHeight, mImageFP);
            File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File file = new File(picturesDir, "/." + FormID);
            // Both the folder and the final file must resolve inside Pictures; a FormID or
            // HandCode whose separators or .. lead elsewhere raises the IOException, which ends in
            // the error toast below.
            if (!isInsideDirectory(picturesDir, file)
                    || !isInsideDirectory(picturesDir, new File(file, filename + ".bmp"))) {
                throw new IOException("Invalid form id");
            }
            if (!file.exists()) {
                file.mkdirs();
            }

            // Starts at the left-thumb tile; the switch then picks the tile for HandCode, and an
            // unknown code keeps that start. A null HandCode makes the string switch throw
            // NullPointerException, caught below.
            ImageView touchPrint = findViewById(R.id.imageLeftThumb);

            switch (HandCode) {
                case "LeftThumb":
                    touchPrint = findViewById(R.id.imageLeftThumb);
                    break;
                case "LeftIndex":
                    touchPrint = findViewById(R.id.imageLeftIndex);
                    break;
                case "LeftMiddle":
                    touchPrint = findViewById(R.id.imageLeftMiddle);
                    break;
                case "LeftRing":
                    touchPrint = findViewById(R.id.imageLeftRing);
                    break;
                case "LeftPink":
                    touchPrint = findViewById(R.id.imageLeftPink);
                    break;


                case "RightThumb":
                    touchPrint = findViewById(R.id.imageRightThumb);
                    break;
                case "RightIndex":
                    touchPrint = findViewById(R.id.imageRightIndex);
                    break;
                case "RightMiddle":
                    touchPrint = findViewById(R.id.imageRightMiddle);
                    break;
                case "RightRing":
                    touchPrint = findViewById(R.id.imageRightRing);
                    break;
                case "RightPink":
                    touchPrint = findViewById(R.id.imageRightPink);
                    break;
            }


            // BitmapFactory turns the serialized image back into a Bitmap; if it cannot, it
            // returns null and the tile is cleared.
            touchPrint.setImageBitmap(BitmapFactory.decodeByteArray(bm.toBytes(), 0, bm.toBytes().length));
            //Save .bmp file

            byte[] b = bm.toBytes();

            // Resolves to the same Pictures/.FormID/filename.bmp file checked above, since
            // java.io.File collapses the doubled separator.
            File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "//." + FormID + "/" + filename + ".bmp");
            FileOutputStream out = new FileOutputStream(f);
            out.write(b);
            out.close();

            // The scan stops only after the file is written, so a failed save leaves the loop
            // running for another attempt.
            if (mFPScan != null) {
                mFPScan.stop();
                mFPScan = null;
            }
            Toast.makeText(this, "Lift up finger on scanner", Toast.LENGTH_LONG).show();


        } catch (Exception e1) {

            // Every failure, from the path check to the write, ends here with the same message.
            Toast.makeText(this, "Exception in saving file ", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Restores tiles from earlier sessions: each file in the FormID folder whose name ends in an
     * underscore, a finger code and an extension is loaded onto the matching tile; names with
     * other codes match no case and are skipped.
     */
    private void loadPrints() {
        ArrayList<String> f = new ArrayList<String>();
        // The subpath is passed as the directory type, so this resolves to the same folder
        // SaveImageByFileFormat writes to.
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/." + FormID);
        if (!isInsideDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), file)) {
            return;
        }

        // listFiles returns null when the folder does not exist or is not a directory, and then no
        // tile changes.
        File[] files = file.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String filename = files[i].getName();
                // For A7_LeftRing.bmp, start is 2 and end is 11, so the code below is LeftRing.
                int start = files[i].getName().lastIndexOf("_");
                int end = files[i].getName().lastIndexOf(".");

                // finger code between the last "_" and the extension
                String prefix = filename.substring(start + 1, end);

                ImageView touchPrint = findViewById(R.id.imageLeftThumb);

                switch (prefix) {
                    case "LeftThumb":
                        touchPrint = findViewById(R.id.imageLeftThumb);
                        touchPrint.setImageDrawable(Drawable.createFromPath(files[i].getPath()));
                        break;
                    case "LeftIndex":
                        touchPrint = findViewById(R.id.imageLeftIndex);
                        touchPrint.setImageDrawable(Drawable.createFromPath(files[i].getPath()));
                        break;
                    case "LeftMiddle":
                        touchPrint = findViewById(R.id.imageLeftMiddle);
                        touchPrint.setImageDrawable(Drawable.createFromPath(files[i].getPath()));
                        break;
                    case "LeftRing":
                        touchPrint = findViewById(R.id.imageLeftRing);
                        touchPrint.setImageDrawable(Drawable.createFromPath(files[i].getPath()));
                        break;
                    case "LeftPink":
                        touchPrint = findViewById(R.id.imageLeftPink);
                        touchPrint.setImageDrawable(Drawable.createFromPath(files[i].getPath()));
                        break;

                    case "RightThumb":
                        touchPrint = findViewById(R.id.imageRightThumb);
                        touchPrint.setImageDrawable(Drawable.createFromPath(files[i].getPath()));
                        break;
                    case "RightIndex":
                        touchPrint = findViewById(R.id.imageRightIndex);
                        touchPrint.setImageDrawable(Drawable.createFromPath(files[i].getPath()));
                        break;
                    case "RightMiddle":
                        touchPrint = findViewById(R.id.imageRightMiddle);
                        touchPrint.setImageDrawable(Drawable.createFromPath(files[i].getPath()));
                        break;
                    case "RightRing":
                        touchPrint = findViewById(R.id.imageRightRing);
                        touchPrint.setImageDrawable(Drawable.createFromPath(files[i].getPath()));
                        break;
                    case "RightPink":
                        touchPrint = findViewById(R.id.imageRightPink);
                        touchPrint.setImageDrawable(Drawable.createFromPath(files[i].getPath()));
                        break;
                }
            }
        }
    }

    /**
     * Canonical paths resolve ., .. and symbolic links, so Pictures/../x fails. The appended
     * separator keeps a sibling such as /Pictures2 from matching /Pictures, and a target equal to
     * base fails because its path lacks that separator. Any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Replaces any running loop with a new one. stop joins the old thread, so this blocks the UI
     * thread until that loop leaves its wait. mStop must be false again before start, because the
     * new thread tests it on its first pass and would exit at once.
     */
    private void scanner() {

        if (mFPScan != null) {
            mStop = true;
            mFPScan.stop();
        }
        mStop = false;
        mFPScan = new FPScan();
        mFPScan.start();
        if (!mUsbHostMode) {
            StartScan();
        }
    }

    /**
     * Every tap cancels any earlier pending save and restarts the countdown, so within the 7000 ms
     * only the last tap's finger is saved. The runnable already runs on the main thread, where
     * runOnUiThread executes it immediately.
     */
    @Override
    public void onClick(View v) {
        Toast.makeText(this, "place finger on scanner.", Toast.LENGTH_LONG).show();
        // the capture is saved after a fixed delay
        mSaveHandler.removeCallbacksAndMessages(null);
        mSaveHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                            SaveImageByFileFormat();
                        }
                );
            }
        }, 7000);
        // HandCode is set well before the timer fires; each tile shows its placeholder drawable
        // while the new capture runs.
        switch (v.getId()) {

            case R.id.imageLeftThumb:
                HandCode = "LeftThumb";
                scanner();
                ((ImageView) findViewById(R.id.imageLeftThumb)).setImageDrawable(getResources().getDrawable(R.drawable.thumbleft));
                break;
            case R.id.imageLeftIndex:
                HandCode = "LeftIndex";
                scanner();
                ((ImageView) findViewById(R.id.imageLeftIndex)).setImageDrawable(getResources().getDrawable(R.drawable.indexleft));
                break;
            case R.id.imageLeftMiddle:
                HandCode = "LeftMiddle";
                scanner();
                ((ImageView) findViewById(R.id.imageLeftMiddle)).setImageDrawable(getResources().getDrawable(R.drawable.middleleft));
                break;
            case R.id.imageLeftRing:
                HandCode = "LeftRing";
                scanner();
                ((ImageView) findViewById(R.id.imageLeftRing)).setImageDrawable(getResources().getDrawable(R.drawable.ringleft));
                break;
            case R.id.imageLeftPink:
                HandCode = "LeftPink";
                scanner();
                ((ImageView) findViewById(R.id.imageLeftPink)).setImageDrawable(getResources().getDrawable(R.drawable.pinkyleft));
                break;


            case R.id.imageRightThumb:
                HandCode = "RightThumb";
                scanner();
                ((ImageView) findViewById(R.id.imageRightThumb)).setImageDrawable(getResources().getDrawable(R.drawable.thumbright));
                break;
            case R.id.imageRightIndex:
                HandCode = "RightIndex";
                scanner();
                ((ImageView) findViewById(R.id.imageRightIndex)).setImageDrawable(getResources().getDrawable(R.drawable.indexright));
                break;
            case R.id.imageRightMiddle:
                HandCode = "RightMiddle";
                scanner();
                ((ImageView) findViewById(R.id.imageRightMiddle)).setImageDrawable(getResources().getDrawable(R.drawable.middleright));
                break;
            case R.id.imageRightRing:
                HandCode = "RightRing";
                scanner();
                ((ImageView) findViewById(R.id.imageRightRing)).setImageDrawable(getResources().getDrawable(R.drawable.ringright));
                break;
            case R.id.imageRightPink:
                HandCode = "RightPink";
                scanner();
                ((ImageView) findViewById(R.id.imageRightPink)).setImageDrawable(getResources().getDrawable(R.drawable.pinkyright));
                break;
        }
    }
}
