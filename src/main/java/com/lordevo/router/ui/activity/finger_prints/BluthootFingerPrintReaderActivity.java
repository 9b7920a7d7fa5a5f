/*
 * Captures fingerprint images for ten fingers from a paired Bluetooth reader, shows each one in
 * its finger's view and stores it as a BMP under a folder named after the "penTransactionKey"
 * extra; replies to the reader's other commands are only decoded into a status list. Tapping a
 * finger view sets HandCode and calls SendCommand, which frames a request and writes it through
 * the BluetoothReaderService that setupChat created. Incoming bytes come back through mHandler to
 * ReceiveCommand, which gathers chunks until the image or reply frame is complete. The fields
 * mIsWork, mDeviceCmd, HandCode, mUpImageSize and mCmdSize carry one request across many handler
 * calls, and a 10-second timer clears the busy flag if no full reply arrives. Images saved earlier
 * are loaded again by loadPrints in onCreate.
 */
package com.lordevo.router.ui.activity.finger_prints;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordevo.R;
import com.lordevo.router.ui.activity.finger_prints.wirelessFingerPrint.data.wsq;
import com.lordevo.router.ui.activity.finger_prints.wirelessFingerPrint.fpcore.FPMatch;
import com.lordevo.router.ui.activity.finger_prints.wirelessFingerPrint.printer.DataUtils;
import com.lordevo.router.ui.activity.finger_prints.wirelessFingerPrint.reader.BluetoothReaderService;
import com.lordevo.router.ui.activity.finger_prints.wirelessFingerPrint.utils.DBHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This one instance is the click listener for all ten finger image views registered in onCreate,
 * so onClick tells the fingers apart by view id.
 */
public class BluthootFingerPrintReaderActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "BluetoothReader";

    // Message types sent from the BluetoothReaderService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * mHandler switches on these values as msg.what, so they must equal the codes
     * BluetoothReaderService uses when it posts messages to this activity.
     */
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    // Key names received from the BluetoothReaderService Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    // Layout Views
    private ListView mConversationView;

    //raw image
    public static final int IMG200 = 200;
    public static final int IMG288 = 288;
    public static final int IMG360 = 360;
    public static final int IMG_WIDTH = 256;
    public static final int IMG_HEIGHT = IMG288;
    /**
     * 256 * 288 = 73728 bytes, which sizes mUpImage. A packed 360-row image needs only 256 * 360 /
     * 2 = 46080 bytes and a 200-row image 152 * 200 / 2 = 15200, so every image size handled below
     * fits in this buffer.
     */
    public static final int IMG_SIZE = IMG_WIDTH * IMG288;
    public static final int WSQBUFSIZE = 200000;

    /**
     * Each command code is written at offset 4 of an outgoing frame. The reader echoes the code at
     * the same offset of its reply, and ReceiveCommand uses it there to choose the branch that
     * decodes the reply.
     */
    private static final byte CMD_PASSWORD = 0x01;
    private static final byte CMD_ENROLID = 0x02;
    private static final byte CMD_VERIFY = 0x03;
    private static final byte CMD_IDENTIFY = 0x04;
    private static final byte CMD_DELETEID = 0x05;
    private static final byte CMD_CLEARID = 0x06;
    private static final byte CMD_ENROLHOST = 0x07;
    private static final byte CMD_CAPTUREHOST = 0x08;
    private static final byte CMD_MATCH = 0x09;
    private static final byte CMD_WRITEFPCARD = 0x0a;
    private static final byte CMD_READFPCARD = 0x0b;
    private static final byte CMD_FPCARDMATCH = 0x13;
    private static final byte CMD_CARDSN = 0x0e;
    private static final byte CMD_WRITEDATACARD = 0x14;
    private static final byte CMD_READDATACARD = 0x15;
    private static final byte CMD_GETSN = 0x10;
    private static final byte CMD_GETBAT = 0x21;
    private static final byte CMD_GET_VERSION = 0x22;
    private static final byte CMD_PRINTCMD = 0x20;
    private static final byte CMD_UPCARDSN = 0x43;
    private static final byte CMD_GETIMAGE = 0x30;
    private static final byte CMD_GETCHAR = 0x31;

    /**
     * onCreate requests both entries together, and only when write permission is missing;
     * saveByteImage, loadPrints and the raw dumps all depend on external storage.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    private String sDirectory = "";
    /**
     * Holds the last command sent. ReceiveCommand reads it to choose between raw image gathering
     * (CMD_GETIMAGE) and framed-reply parsing, so it has to be set before any reply to that
     * command arrives.
     */
    private byte mDeviceCmd = 0;
    /**
     * Busy flag: SendCommand drops any new command while it is true. It is cleared when a full
     * reply or image has been handled, or by the timeout handler after 10 seconds.
     */
    private boolean mIsWork = false;

    /**
     * Gathers the chunks of one framed reply. mCmdSize is the write position, reset to 0 by
     * SendCommand and again once a complete frame has been parsed.
     */
    private byte[] mCmdData = new byte[10240];
    private int mCmdSize = 0;

    /**
     * A non-null mTimerTimeout marks the timeout as armed; TimeOutStart returns early while it is
     * set, so at most one timer runs at a time.
     */
    private Timer mTimerTimeout = null;
    private TimerTask mTaskTimeout = null;
    // Name of the connected device
    private String mConnectedDeviceName = null;
    // String buffer for outgoing messages
    private StringBuffer mOutStringBuffer;
    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;
    // Member object for the chat services
    private BluetoothReaderService mChatService = null;

    public byte[] mRefData = new byte[512];
    public int mRefSize = 0;
    public byte[] mMatData = new byte[512];
    public int mMatSize = 0;
    public byte[] mCardSn = new byte[7];
    public byte[] mCardData = new byte[4096];
    public int mCardSize = 0;
    public byte[] mBat = new byte[2];
    /**
     * Holds packed image bytes (two pixels per byte) as they arrive. mUpImageSize is the fill
     * level, reset to 0 before each capture and after each finished image.
     */
    public byte[] mUpImage = new byte[IMG_SIZE];
    public int mUpImageSize = 0;
    /**
     * Incremented once per finished image and never reset or read in this class.
     */
    public int mUpImageCount = 0;
    private TextView textViewBack;


    private LinearLayout llWireLessFingerPrintLinearLayout;
    private ArrayAdapter<String> mConversationArrayAdapter;
    private Handler mHandlerTimeout;
    private int REQUEST_PERMISSION_CODE = 1;

    private TextView TextViewLeftThumb;
    private TextView TextViewLeftIndex;
    private TextView TextViewLeftMiddle;
    private TextView TextViewLeftRing;
    private TextView TextViewLeftPink;
    private ImageView imageLeftThumb;
    private ImageView imageLeftIndex;
    private ImageView imageLeftMiddle;
    private ImageView imageLeftRing;
    private ImageView imageLeftPink;
    private TextView TextViewRightThumb;
    private TextView TextViewRightIndex;
    private TextView TextViewRightMiddle;
    private TextView TextViewRightRing;
    private TextView TextViewRightPink;
    private ImageView imageRightThumb;
    private ImageView imageRightIndex;
    private ImageView imageRightMiddle;
    private ImageView imageRightRing;
    private ImageView imageRightPink;
    /**
     * Taken from the launching intent; it names both the storage folder and the prefix of every
     * saved file name. If the extra is absent, string concatenation turns it into "null".
     */
    private String FormID;
    /**
     * The finger that was last tapped. ReceiveCommand uses it to pick the target view, and
     * saveByteImage uses it to build the file name "<FormID>_<HandCode>.bmp".
     */
    private String HandCode;

    private SQLiteDatabase userDB;
    private int userId;
    /**
     * Chooses the packed image size that ReceiveCommand waits for; onClick sets it to 360 in every
     * finger branch, so captures started from a tap take the IMG360 path.
     */
    private int imgSize;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluthoot_finger_print_reader);
        // The check runs only when SDK_INT is above LOLLIPOP. requestPermissions is asynchronous,
        // so onCreate carries on, and loadPrints may run before the user has answered.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            //Checking for storage permission to read and write data
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
            }
        }
Intent intent=getIntent();
        // This key becomes the folder name ".<FormID>" that loadPrints reads and saveByteImage
        // writes, so both calls see the same set of images.
        FormID=intent.getStringExtra("penTransactionKey");
        llWireLessFingerPrintLinearLayout = (LinearLayout) findViewById(R.id.llWireLessFingerPrintLinearLayout);

        textViewBack = (TextView) findViewById(R.id.fingerBackButton);
        textViewBack.setText(String.format("< Done"));

// The Done label closes the activity the same way as onBackPressed; captured images are already on
// disk by then, so there is nothing else to save.
textViewBack.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        finish();
    }
});





        TextViewLeftThumb = (TextView) findViewById(R.id.tvLeftThumb);
        TextViewLeftIndex = (TextView) findViewById(R.id.tvLeftIndex);
        TextViewLeftMiddle = (TextView) findViewById(R.id.tvLeftMiddle);
        TextViewLeftRing = (TextView) findViewById(R.id.tvLeftRing);
        TextViewLeftPink = (TextView) findViewById(R.id.tvLeftPink);
        
        TextViewRightThumb = (TextView) findViewById(R.id.tvRightThumb);
        TextViewRightIndex = (TextView) findViewById(R.id.tvRightIndex);
        TextViewRightMiddle = (TextView) findViewById(R.id.tvRightMiddle);
        TextViewRightRing = (TextView) findViewById(R.id.tvRightRing);
        TextViewRightPink = (TextView) findViewById(R.id.tvRightPink);
        
        imageLeftThumb = (ImageView) findViewById(R.id.imageLeftThumb);
        imageLeftIndex = (ImageView) findViewById(R.id.imageLeftIndex);
        imageLeftMiddle = (ImageView) findViewById(R.id.imageLeftMiddle);
        imageLeftRing = (ImageView) findViewById(R.id.imageLeftRing);
        imageLeftPink = (ImageView) findViewById(R.id.imageLeftPink);
        
        imageRightThumb = (ImageView) findViewById(R.id.imageRightThumb);
        imageRightIndex = (ImageView) findViewById(R.id.imageRightIndex);
        imageRightMiddle = (ImageView) findViewById(R.id.imageRightMiddle);
        imageRightRing = (ImageView) findViewById(R.id.imageRightRing);
        imageRightPink = (ImageView) findViewById(R.id.imageRightPink);

        // All ten views share this activity's onClick, which maps each view id to its HandCode and
        // placeholder drawable.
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

        // If the adapter is null, then Bluetooth is not supported
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter the activity finishes before the database is opened. This is why
        // onDestroy checks userDB for null before closing it.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Starts the numbering that CMD_ENROLHOST shows in its status text; it begins again at 1
        // every time the activity is created.
        userId = 1;
        DBHelper dbHelper = new DBHelper(this);
        userDB = dbHelper.getWritableDatabase();
        // Called after the views have been looked up, because it sets drawables on them by id.
        loadPrints();
    }

    @Override
    public void onClick(View v) {
        // A new adapter is bound on every tap, so the status list shows only the messages that
        // follow this click.
        mConversationArrayAdapter = new ArrayAdapter<String>(this, R.layout.message);
        mConversationView = (ListView) findViewById(R.id.in);
        mConversationView.setAdapter(mConversationArrayAdapter);
        // When the reader is not connected, the tap starts no capture. It either asks the user to
        // turn Bluetooth on, with the result handled in onActivityResult, or it reruns setupChat
        // to reconnect to a paired reader.
        if (mChatService.getState() != BluetoothReaderService.STATE_CONNECTED) {
            Toast.makeText(this, "Please turn on finger print device", Toast.LENGTH_LONG).show();
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            } else {
                setupChat();
            }
        } else {
            Toast.makeText(this, "Place finger on scanner", Toast.LENGTH_LONG).show();
            // Each branch does the same four steps for its finger: show the label, reset the view
            // to its outline drawable, choose the 360-row size with an empty buffer, then request
            // an image. Setting HandCode first matters because ReceiveCommand reads it when the
            // data comes back.
            switch (v.getId()) {
                case R.id.imageLeftThumb:
                    TextViewLeftThumb.setVisibility(View.VISIBLE);
                    HandCode = "LeftThumb";
                    ((ImageView) findViewById(R.id.imageLeftThumb)).setImageDrawable(getResources().getDrawable(R.drawable.thumbleft));
                    // 360 rows of 256 pixels means ReceiveCommand waits for 256 * 360 / 2 = 46080
                    // packed bytes before it builds the bitmap.
                    imgSize = 360;
                    mUpImageSize=0;
                    SendCommand(CMD_GETIMAGE, null, 0);
                    break;
                case R.id.imageLeftIndex:
                    TextViewLeftIndex.setVisibility(View.VISIBLE);
                    HandCode = "LeftIndex";
                    ((ImageView) findViewById(R.id.imageLeftIndex)).setImageDrawable(getResources().getDrawable(R.drawable.indexleft));
                    imgSize = 360;
                    mUpImageSize=0;
                    SendCommand(CMD_GETIMAGE, null, 0);

                    break;
                case R.id.imageLeftMiddle:
                    TextViewLeftMiddle.setVisibility(View.VISIBLE);
                    HandCode = "LeftMiddle";
                    ((ImageView) findViewById(R.id.imageLeftMiddle)).setImageDrawable(getResources().getDrawable(R.drawable.middleleft));
                    imgSize = 360;
                    mUpImageSize=0;
                    SendCommand(CMD_GETIMAGE, null, 0);

                    break;
                case R.id.imageLeftRing:
                    TextViewLeftRing.setVisibility(View.VISIBLE);
                    HandCode = "LeftRing";
                    ((ImageView) findViewById(R.id.imageLeftRing)).setImageDrawable(getResources().getDrawable(R.drawable.ringleft));
                    imgSize = 360;
                    mUpImageSize=0;
                    SendCommand(CMD_GETIMAGE, null, 0);

                    break;
                case R.id.imageLeftPink:
                    TextViewLeftPink.setVisibility(View.VISIBLE);
                    HandCode = "LeftPink";
                    ((ImageView) findViewById(R.id.imageLeftPink)).setImageDrawable(getResources().getDrawable(R.drawable.pinkyleft));
                    imgSize = 360;
                    mUpImageSize=0;
                    SendCommand(CMD_GETIMAGE, null, 0);

                    break;
                case R.id.imageRightThumb:
                    TextViewRightThumb.setVisibility(View.VISIBLE);
                    HandCode = "RightThumb";
                    ((ImageView) findViewById(R.id.imageRightThumb)).setImageDrawable(getResources().getDrawable(R.drawable.thumbright));
                    imgSize = 360;
                    mUpImageSize=0;
                    SendCommand(CMD_GETIMAGE, null, 0);

                    break;
                case R.id.imageRightIndex:
                    TextViewRightIndex.setVisibility(View.VISIBLE);
                    HandCode = "RightIndex";
                    ((ImageView) findViewById(R.id.imageRightIndex)).setImageDrawable(getResources().getDrawable(R.drawable.indexright));
                    imgSize = 360;
                    mUpImageSize=0;
                    SendCommand(CMD_GETIMAGE, null, 0);

                    break;
                case R.id.imageRightMiddle:
                    TextViewRightMiddle.setVisibility(View.VISIBLE);
                    HandCode = "RightMiddle";
                    ((ImageView) findViewById(R.id.imageRightMiddle)).setImageDrawable(getResources().getDrawable(R.drawable.middleright));
                    imgSize = 360;
                    mUpImageSize=0;
                    SendCommand(CMD_GETIMAGE, null, 0);

                    break;
                case R.id.imageRightRing:
                    TextViewRightRing.setVisibility(View.VISIBLE);
                    HandCode = "RightRing";
                    ((ImageView) findViewById(R.id.imageRightRing)).setImageDrawable(getResources().getDrawable(R.drawable.ringright));
                    imgSize = 360;
                    mUpImageSize=0;
                    SendCommand(CMD_GETIMAGE, null, 0);

                    break;
                case R.id.imageRightPink:
                    TextViewRightPink.setVisibility(View.VISIBLE);
                    HandCode = "RightPink";
                    ((ImageView) findViewById(R.id.imageRightPink)).setImageDrawable(getResources().getDrawable(R.drawable.pinkyright));
                    imgSize = 360;
                    mUpImageSize=0;
                    SendCommand(CMD_GETIMAGE, null, 0);

                    break;
            }
        }

    }

    @Override
    public void onBackPressed() {
// Closes the activity just as the Done label does.
finish();
    }

    /**
     * Restores earlier captures for this FormID by reading every file in the folder and assigning
     * it to the view named by its file name. Files whose code matches no finger are ignored.
     */
    private void loadPrints(){
        // This must match the folder saveByteImage builds: the public Pictures directory plus "/."
        // and FormID.
        File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/."+FormID);
        File[] files = root.listFiles();

        // loop through all files
        if(files!=null) {
            for (int i = 0; i < files.length; i++) {
                // get file name and the finger code after the last underscore

                String imageName = files[i].getName();
                // The code between the last underscore and the last dot is taken, so
                // "A_B_LeftRing.bmp" gives "LeftRing" even when FormID itself contains
                // underscores.
                String HandCode = imageName.substring(imageName.lastIndexOf("_") + 1, files[i].getName().lastIndexOf("."));
                ImageView imgView = (ImageView) findViewById(R.id.imageLeftThumb);
                switch (HandCode) {
                    case "LeftIndex":
                        ((ImageView) findViewById(R.id.imageLeftIndex)).setImageDrawable(Drawable.createFromPath(files[i].getPath().toString()));
                        break;
                    case "LeftThumb":
                        ((ImageView) findViewById(R.id.imageLeftThumb)).setImageDrawable(Drawable.createFromPath(files[i].getPath().toString()));
                        break;
                    case "LeftMiddle":
                        ((ImageView) findViewById(R.id.imageLeftMiddle)).setImageDrawable(Drawable.createFromPath(files[i].getPath().toString()));
                        break;
                    case "RightPink":
                        ((ImageView) findViewById(R.id.imageRightPink)).setImageDrawable(Drawable.createFromPath(files[i].getPath().toString()));
                        break;
                    case "RightRing":
                        ((ImageView) findViewById(R.id.imageRightRing)).setImageDrawable(Drawable.createFromPath(files[i].getPath().toString()));
                        break;
                    case "RightIndex":
                        ((ImageView) findViewById(R.id.imageRightIndex)).setImageDrawable(Drawable.createFromPath(files[i].getPath().toString()));
                        break;
                    case "RightThumb":
                        ((ImageView) findViewById(R.id.imageRightThumb)).setImageDrawable(Drawable.createFromPath(files[i].getPath().toString()));
                        break;
                    case "RightMiddle":
                        ((ImageView) findViewById(R.id.imageRightMiddle)).setImageDrawable(Drawable.createFromPath(files[i].getPath().toString()));
                        break;
                    case "LeftPink":
                        ((ImageView) findViewById(R.id.imageLeftPink)).setImageDrawable(Drawable.createFromPath(files[i].getPath().toString()));
                        break;
                    case "LeftRing":
                        ((ImageView) findViewById(R.id.imageLeftRing)).setImageDrawable(Drawable.createFromPath(files[i].getPath().toString()));
                        break;
                    default:
                        break;
                }

            }

        }

    }
    @Override
    public void onStart() {
        super.onStart();

        // If Bluetooth is off, the enable prompt's answer is handled by onActivityResult, which
        // calls setupChat. Otherwise the service is created here only once, while mChatService is
        // still null.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            if (mChatService == null) setupChat();
        }
        // Masking uiMode with UI_MODE_NIGHT_MASK leaves only the night bits; only the night-yes
        // case changes the background.
        int nightModeFlags =
                getApplication().getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                llWireLessFingerPrintLinearLayout.setBackgroundColor(getResources().getColor(R.color.darker_grey));
                break;

            case Configuration.UI_MODE_NIGHT_NO:
                break;

            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                break;
        }
    }

    @Override
    public synchronized void onResume() {
        super.onResume();

        // A service that has fallen back to STATE_NONE is started again when the activity returns
        // to the foreground; a service that is connecting or connected is left as it is.
        if (mChatService != null && mChatService.getState() == BluetoothReaderService.STATE_NONE) {
            mChatService.start();
        }
    }

    /**
     * Append to the conversation.
     */
    private void AddStatusList(String szInfo) {
        mConversationArrayAdapter.add(szInfo);
    }

    /**
     * Shows each byte as unpadded upper-case hex, so 0x0A becomes " A  " and 0xF3 becomes " F3  ".
     * The loop stops at whichever is shorter, nSize or the array.
     */
    private void AddStatusListHex(byte[] szInfoData, int nSize) {
        String szInfo = "";
        for (int i = 0; i < nSize && i < szInfoData.length; i++) {
            szInfo += " " + Integer.toHexString(szInfoData[i] & 0x0ff).toUpperCase() + "  ";
        }
        mConversationArrayAdapter.add(szInfo);
    }

    /**
     * Copies at most the room left in both buffers. For example, copying 20 bytes from offset 8 of
     * a 10240-byte source into a 7-byte destination at 0 copies 7. A negative start position
     * copies nothing, and so does a negative length, because the loop never runs.
     */
    private void memcpy(byte[] pDstBuf, int nDstStartPos, byte[] pSrcBuf, int nSrcStartPos, int nCopyLen) {
        if (nDstStartPos < 0 || nSrcStartPos < 0) {
            return;
        }
        int nLen = Math.min(nCopyLen, Math.min(pDstBuf.length - nDstStartPos, pSrcBuf.length - nSrcStartPos));
        for (int i = 0; i < nLen; i++) {
            pDstBuf[nDstStartPos + i] = pSrcBuf[nSrcStartPos + i];
        }
    }

    /**
     * Bounds a length decoded from the reader to a buffer's size: -1 gives 0, and 600 against a
     * 512-byte buffer gives 512.
     */
    private int clampLength(int nLen, int nCapacity) {
        if (nLen < 0) {
            return 0;
        }
        return Math.min(nLen, nCapacity);
    }

    /**
     * Adds the bytes as signed values and keeps the low 8 bits. For a GETIMAGE frame, 0x46 + 0x54
     * + 0 + 0 + 0x30 + 0 + 0 = 202, which gives 0xCA. The result is always 0 to 255.
     */
    private int calcCheckSum(byte[] buf, int len) {
        int sum = 0;
        for (int z = 0; z < len; z++) {
            sum += buf[z];
        }
        sum &= 0x0FF;
        return sum;
    }

    /**
     * Wraps 8-bit grayscale pixel data into a BMP file with a grayscale palette.
     */
    private byte[] toBmpByte(int width, int height, byte[] data) {
        byte[] buffer = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(baos);

            int bfType = 0x424d;
            // The file size is the 14-byte file header, plus the 40-byte info header, plus 256
            // palette entries of 4 bytes, plus one byte per pixel. For 256 x 360 that is 1078 +
            // 92160 = 93238.
            long bfSize = 14 + 40 + 1024 + width * height;
            long bfReserved1 = 0;
            long bfReserved2 = 0;
            // Pixel data starts after the 1078 bytes of headers and palette; ReceiveCommand copies
            // from this same offset when it takes the pixels back out.
            long bfOffBits = 14 + 40 + 1024;
            long biSize = 40;
            long biWidth = width;
            long biHeight = height;
            int biPlanes = 1;
            int biBitcount = 8;
            long biCompression = 0;
            long biSizeImage = width * height;
            long biXpelsPermeter = 0;
            long biYPelsPermeter = 0;
            long biClrUsed = 256;
            long biClrImportant = 0;

            // writeShort is big-endian, so the signature is written as 0x42 then 0x4D. Every later
            // field is little-endian through changeByte, as the BMP format requires.
            output.writeShort(bfType);
            output.write(changeByte((int) bfSize), 0, 4);
            output.write(changeByte((int) bfReserved1), 0, 2);
            output.write(changeByte((int) bfReserved2), 0, 2);
            output.write(changeByte((int) bfOffBits), 0, 4);

            output.write(changeByte((int) biSize), 0, 4);
            output.write(changeByte((int) biWidth), 0, 4);
            output.write(changeByte((int) biHeight), 0, 4);
            output.write(changeByte(biPlanes), 0, 2);
            output.write(changeByte(biBitcount), 0, 2);
            output.write(changeByte((int) biCompression), 0, 4);
            output.write(changeByte((int) biSizeImage), 0, 4);
            output.write(changeByte((int) biXpelsPermeter), 0, 4);
            output.write(changeByte((int) biYPelsPermeter), 0, 4);
            output.write(changeByte((int) biClrUsed), 0, 4);
            output.write(changeByte((int) biClrImportant), 0, 4);

            // Entry k is blue = green = red = k, followed by a zero byte, so each 8-bit pixel
            // value is shown as that level of gray.
            byte[] palatte = new byte[1024];

            for (int k = 0; k < 256; k++) {
                palatte[4 * k] = (byte) k;
                palatte[4 * k + 1] = (byte) k;
                palatte[4 * k + 2] = (byte) k;
                palatte[4 * k + 3] = (byte) 0;
            }
            output.write(palatte);
            // Pixel rows are written with no padding, which works because BMP rows must be
            // multiples of 4 bytes and both widths used here, 256 and 152, already are. Because
            // the height is positive, BMP stores rows bottom-up, so the first data row is drawn at
            // the bottom.
            output.write(data);
            output.flush();
            buffer = baos.toByteArray();
            output.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * nLinePad skips that many bytes at the start of the packed input. Only w * h / 2 source bytes
     * are read, and the result is a full BMP file built by toBmpByte.
     */
    public byte[] getFingerprintImage(byte[] finger, int w, int h, int nLinePad) {
        if (finger == null) {
            return null;
        }
        int nPixelSize = w * h;
        byte[] data = new byte[nPixelSize];
        // each source byte holds two 4-bit pixels
        for (int i = 0; i < nPixelSize / 2; i++) {
            data[2 * i] = (byte) (finger[i + nLinePad] & 0xf0);
            data[2 * i + 1] = (byte) ((finger[i + nLinePad] << 4) & 0xf0);
        }
        byte[] newdata = toBmpByte(w, h, data);
        return newdata;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the service ends the Bluetooth session, and the database opened in onCreate is
        // closed here if it was opened.
        if (mChatService != null) mChatService.stop();
        if (userDB != null) userDB.close();
    }

    private void setupChat() {
        Log.d(TAG, "setupChat()");
        // The status list gets a fresh adapter so that mHandler's clear() and AddStatusList have a
        // list to work on.
        mConversationArrayAdapter = new ArrayAdapter<String>(this, R.layout.message);
        mConversationView = (ListView) findViewById(R.id.in);
        mConversationView.setAdapter(mConversationArrayAdapter);

        // Any previous service is stopped before a new one is built with mHandler, so only one
        // service posts replies to this activity.
        if (mChatService != null) mChatService.stop();
        mChatService = new BluetoothReaderService(this, mHandler);
        mOutStringBuffer = new StringBuffer("");


        // Only devices that are already bonded are considered; no discovery is done here.
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        // If there are paired devices
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                String name = device.getName();
                String address = device.getAddress();

                // Every bonded device whose name begins with "HF" gets a connect call; devices
                // without a name are skipped.
                if (name != null && name.startsWith("HF"))
                {
                    // Connect device
                    pingDevice(device.getAddress());
                }
            }
        }
    }

    /**
     * Arms a timer that fires once after 10 seconds unless TimeOutStop is called first; when it
     * fires it clears mIsWork so that later commands are no longer dropped.
     */
    public void TimeOutStart() {
        if (mTimerTimeout != null) {
            return;
        }

        mTimerTimeout = new Timer();

        // The TimerTask runs on the Timer's own thread, so it posts a message to this Handler. The
        // Handler is bound to the looper of the thread that called TimeOutStart, and the flag is
        // changed there.
        mHandlerTimeout = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimeOutStop();
                if (mIsWork) {
                    mIsWork = false;
                }
                super.handleMessage(msg);
            }
        };

        mTaskTimeout = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                mHandlerTimeout.sendMessage(message);
            }
        };

        // The task repeats every 10 seconds, but the first run calls TimeOutStop through the
        // handler, which cancels the timer, so in practice it fires once.
        mTimerTimeout.schedule(mTaskTimeout, 10000, 10000);
    }

    /**
     * Cancels both the timer and its task and sets them to null, which lets the next TimeOutStart
     * arm a new timer. Calling it when nothing is armed does nothing.
     */
    public void TimeOutStop() {

        if (mTimerTimeout != null) {
            mTimerTimeout.cancel();
            mTimerTimeout = null;
            mTaskTimeout.cancel();
            mTaskTimeout = null;
        }

    }

    /**
     * Builds a frame: two fixed start bytes, two zero terminal bytes, the command, a 16-bit
     * little-endian data length, the data, then two checksum bytes. With no data the frame is 9
     * bytes long.
     */
    private void SendCommand(byte nCmd, byte[] btBuf, int nSize) {
        // Any command sent while one is still in progress is dropped without notice, including
        // taps on other fingers.
        if (mIsWork) {

            return;
        }

        // 7 header bytes, nSize data bytes and 2 checksum bytes; btBuf must hold at least nSize
        // bytes whenever nSize is greater than 0.
        byte[] byteCommand = new byte[9 + nSize];

        //STX
        byteCommand[0] = 0x46;
        byteCommand[1] = 0x54;

        //TerminalID
        byteCommand[2] = 0x00;
        byteCommand[3] = 0x00;

        //Command
        byteCommand[4] = nCmd;

        //Data size
        byteCommand[5] = (byte) ((nSize));
        // Low byte first: a length of 300 (0x012C) is written as 0x2C then 0x01. Lengths above
        // 65535 lose their upper bits.
        byteCommand[6] = (byte) ((nSize) >> 8);

        //Data
        if (nSize > 0) {
            for (int i = 0; i < nSize; i++) {
                byteCommand[7 + i] = btBuf[i];
            }
        }

        // The checksum covers the header and data but not itself. Because calcCheckSum masks to 8
        // bits, the second checksum byte written below is always 0.
        int nChecksum = calcCheckSum(byteCommand, 7 + nSize);

        byteCommand[7 + nSize] = (byte) (nChecksum);
        byteCommand[8 + nSize] = (byte) (nChecksum >> 8);

        // The busy flag, timeout, mDeviceCmd and mCmdSize are all set before the write, so a reply
        // that arrives quickly is already routed and gathered from offset 0.
        mIsWork = true;
        TimeOutStart();
        mDeviceCmd = nCmd;
        mCmdSize = 0;
        mChatService.write(byteCommand);

        // Only adds a progress line to the status list; the GETIMAGE case also clears the image
        // fill level again.
        switch (byteCommand[4]) {
            case CMD_VERIFY:
                AddStatusList("Verify ID ...");
                break;
            case CMD_IDENTIFY:
                AddStatusList("Search ID ...");
                break;
            case CMD_CARDSN:
                AddStatusList("Read Card SN ...");
                break;
            case CMD_READDATACARD:
                AddStatusList("Read Card ...");
                break;
            case CMD_WRITEDATACARD:
                AddStatusList("Write Card ...");
                break;
            case CMD_READFPCARD:
                AddStatusList("Read Card ...");
                break;
            case CMD_WRITEFPCARD:
                AddStatusList("Write Card ...");
                break;
            case CMD_FPCARDMATCH:
                AddStatusList("FingerprintCard Match ...");
                break;
            case CMD_GETCHAR:
                AddStatusList("Get Fingerprint Data ...");
                break;
            case CMD_CAPTUREHOST:
                AddStatusList("Capture Template ...");
                break;
            case CMD_MATCH:
                AddStatusList("Match Template ...");
                break;
            case CMD_DELETEID:
                AddStatusList("Delete ID ...");
                break;
            case CMD_CLEARID:
                AddStatusList("Clear ...");
                break;
            case CMD_ENROLHOST:
                AddStatusList("Enrol Template ...");
                break;
            case CMD_ENROLID:
                AddStatusList("Enrol ID ...");
                break;
            case CMD_GETSN:
                AddStatusList("Get Device SN ...");
                break;
            case CMD_GETBAT:
                AddStatusList("Get Battery Value ...");
                break;
            case CMD_GET_VERSION:
                AddStatusList("Get Version ...");
                break;
            case CMD_GETIMAGE:
                mUpImageSize = 0;
                AddStatusList("Get Fingerprint Image ...");
                break;
            default:
                break;
        }
    }

    /**
     * Runs for every MESSAGE_READ chunk. If mDeviceCmd is CMD_GETIMAGE, the chunk is raw packed
     * pixel data with no frame. Otherwise chunks are gathered into mCmdData until the length in
     * the frame header says the reply is complete, and then the reply is decoded by command code.
     */
    private void ReceiveCommand(byte[] bCmd, int nSize) {
        ImageView imgView = (ImageView) findViewById(R.id.imageLeftThumb);
        switch (HandCode) {
            case "LeftIndex":
                imgView = (ImageView) findViewById(R.id.imageLeftIndex);
                break;
            case "LeftThumb":
                imgView = (ImageView) findViewById(R.id.imageLeftThumb);
                break;
            case "LeftMiddle":
                imgView = (ImageView) findViewById(R.id.imageLeftMiddle);
                break;
            case "RightPink":
                imgView = (ImageView) findViewById(R.id.imageRightPink);
                break;
            case "RightRing":
                imgView = (ImageView) findViewById(R.id.imageRightRing);
                break;
            case "RightIndex":
                imgView = (ImageView) findViewById(R.id.imageRightIndex);
                break;
            case "RightThumb":
                imgView = (ImageView) findViewById(R.id.imageRightThumb);
                break;
            case "RightMiddle":
                imgView = (ImageView) findViewById(R.id.imageRightMiddle);
                break;
            case "LeftPink":
                imgView = (ImageView) findViewById(R.id.imageLeftPink);
                break;
            case "LeftRing":
                imgView = (ImageView) findViewById(R.id.imageLeftRing);
                break;
            default:
                break;
        }
        // If HandCode matches no case, the image goes to the left thumb view chosen as the default
        // above.
        ImageView imageView = imgView;



        if (imageView != null) {

            if ((FormID + "_" + HandCode).equals("")) {

                Toast.makeText(this, "Form name is null", Toast.LENGTH_LONG).show();
                return;
            }
            // image data arrives packed as two 4-bit pixels per byte
            if (mDeviceCmd == CMD_GETIMAGE) {
                // Each size branch appends the chunk at the current fill level and waits until
                // width * height / 2 packed bytes have arrived before it converts, shows and saves
                // the image.
                if (imgSize == IMG200) {
                    memcpy(mUpImage, mUpImageSize, bCmd, 0, nSize);
                    mUpImageSize += nSize;
                    // 152 * 200 / 2 = 15200 packed bytes make one image that is 152 pixels wide
                    // and 200 rows tall.
                    if (mUpImageSize >= 152 * IMG200 / 2) {
                        // The whole 73728-byte mUpImage buffer is dumped, whatever the image size,
                        // and the file is overwritten by each finished capture.
                        File file = new File("/sdcard/test.raw");
                        try {
                            file.createNewFile();
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            fileOutputStream.write(mUpImage);

                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // The packed buffer is turned into an 8-bit grayscale BMP, which
                        // BitmapFactory decodes for display while the same bytes are written to
                        // disk.
                        byte[] bmpdata = getFingerprintImage(mUpImage, 152, IMG200, 0);
                        Bitmap bmp = BitmapFactory.decodeByteArray(bmpdata, 0, bmpdata.length);

                        saveByteImage(bmpdata);
                        Log.d(TAG, "bmpdata.length:" + bmpdata.length + "");

                        imageView.setImageBitmap(bmp);
                        // Resetting the fill level, clearing the busy flag and stopping the
                        // timeout together end the capture, so the next tap can send a new
                        // command.
                        mUpImageSize = 0;
                        mUpImageCount++;
                        mIsWork = false;
                        TimeOutStop();
                        AddStatusList("Display Image");
                    }
                } else if (imgSize == IMG288) {
                    memcpy(mUpImage, mUpImageSize, bCmd, 0, nSize);
                    mUpImageSize += nSize;
                    if (mUpImageSize >= IMG_WIDTH * IMG288 / 2) {
                        File file = new File("/sdcard/test.raw");
                        try {
                            file.createNewFile();
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            fileOutputStream.write(mUpImage);

                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        byte[] bmpdata = getFingerprintImage(mUpImage, IMG_WIDTH, IMG288, 0);
                        Bitmap bmp = BitmapFactory.decodeByteArray(bmpdata, 0, bmpdata.length);
                        saveByteImage(bmpdata);
                        byte[] byte2byteOut = new byte[IMG_WIDTH * IMG288];
                        System.arraycopy(bmpdata, 1078, byte2byteOut, 0, IMG_SIZE);
                        Log.d(TAG, "bmpdata.length:" + bmpdata.length + "");

                        imageView.setImageBitmap(bmp);
                        mUpImageSize = 0;
                        mUpImageCount++;
                        mIsWork = false;
                        TimeOutStop();
                        AddStatusList("Display Image");
                    }
                } else if (imgSize == IMG360) {
                    memcpy(mUpImage, mUpImageSize, bCmd, 0, nSize);
                    mUpImageSize += nSize;
                    // 256 * 360 / 2 = 46080 bytes. Any extra bytes in the last chunk are still
                    // copied into the buffer, as far as it has room, but are ignored.
                    if (mUpImageSize >= IMG_WIDTH * IMG360 / 2) {
                        File file = new File("/sdcard/test.raw");
                        try {
                            file.createNewFile();
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            fileOutputStream.write(mUpImage);

                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        byte[] bmpdata = getFingerprintImage(mUpImage, IMG_WIDTH, IMG360, 0);
                        Bitmap bmp = BitmapFactory.decodeByteArray(bmpdata, 0, bmpdata.length);
                        saveByteImage(bmpdata);
                        byte[] byte2byteOut = new byte[IMG_WIDTH * IMG360];
                        // The pixel bytes are taken from the BMP after its 1078-byte header and
                        // palette, 92160 bytes for 256 x 360.
                        System.arraycopy(bmpdata, 1078, byte2byteOut, 0, IMG_WIDTH * IMG360);
                        Log.d(TAG, "bmpdata.length:" + bmpdata.length + "");
                        imageView.requestLayout();
                        imageView.setImageBitmap(bmp);
                        mUpImageSize = 0;
                        mUpImageCount++;
                        mIsWork = false;
                        TimeOutStop();
                        AddStatusList("Display Image");
                    }
                }
            } else {
                // A reply may come in several chunks, each appended at mCmdSize; memcpy stops at
                // the end of the 10240-byte buffer.
                memcpy(mCmdData, mCmdSize, bCmd, 0, nSize);
                mCmdSize += nSize;
                // A frame is complete once 9 bytes plus the little-endian length at offsets 5 and
                // 6 have arrived. For a length of 3 that means 12 bytes; until then the method
                // returns and waits for more chunks.
                if (mCmdSize >= (7 + 2 + ((mCmdData[6] << 8) & 0xff00) + (mCmdData[5] & 0xff)))
                {
                    mCmdSize = 0;
                    mIsWork = false;
                    TimeOutStop();

                    byte[] cardCmd = mCmdData;
                    // A complete frame that does not start with the two fixed bytes is dropped
                    // silently, after the busy flag has already been cleared.
                    if ((cardCmd[0] != 0x46) || (cardCmd[1] != 0x54)) {
                        return;
                    }

                    int nDataSize;
                    int nCmd = cardCmd[4];

                    switch (nCmd) {
                        case CMD_VERIFY:
                            // For most replies, offset 7 holds a status byte where 1 means
                            // success, and any payload follows from offset 8.
                            if (cardCmd[7] == 1) {
                                AddStatusList("Verify Succeed");
                            } else {
                                AddStatusList("Search Fail");
                            }
                            break;
                        case CMD_IDENTIFY:
                            if (cardCmd[7] == 1) {
                                AddStatusList("Search Result:" + String.valueOf((cardCmd[8] & 0xff) + ((cardCmd[9] << 8) & 0xff00)));
                            } else {
                                AddStatusList("Search Fail");
                            }
                            break;
                        case CMD_CARDSN:
                            // The frame length counts the status byte, so 1 is taken off to get
                            // the payload size; the result is then limited to the 7 bytes of
                            // mCardSn.
                            nDataSize = (cardCmd[5] & 0xff) + ((cardCmd[6] << 8) & 0xf0) - 1;
                            if (nDataSize > 0) {
                                nDataSize = clampLength(nDataSize, mCardSn.length);
                                memcpy(mCardSn, 0, cardCmd, 8, nDataSize);
                                AddStatusList("Read Card SN Succeed:" + Integer.toHexString(mCardSn[0] & 0x0ff) + Integer.toHexString(mCardSn[1] & 0x0ff) + Integer.toHexString(mCardSn[2] & 0x0ff)
                                        + Integer.toHexString(mCardSn[3] & 0x0ff) + Integer.toHexString(mCardSn[4] & 0x0ff) + Integer.toHexString(mCardSn[5] & 0x0ff)
                                        + Integer.toHexString(mCardSn[6] & 0x0ff));
                            } else {
                                AddStatusList("Search Fail");
                            }
                            break;
                        case CMD_READDATACARD:
                            // Here the full frame length is copied from offset 8 and no status
                            // byte is checked; the size is limited to the 4096-byte card buffer.
                            nDataSize = (cardCmd[5] & 0xff) + ((cardCmd[6] << 8) & 0xff00);
                            nDataSize = clampLength(nDataSize, mCardData.length);
                            if (nDataSize > 0) {
                                memcpy(mCardData, 0, cardCmd, 8, nDataSize);
                                Log.d(TAG, DataUtils.bytesToStr(mCardData));
                                mCardSize = nDataSize;
                                AddStatusListHex(mCardData, nDataSize);
                            } else {
                                AddStatusList("Search Fail");
                            }
                            break;
                        case CMD_WRITEDATACARD:
                            if (cardCmd[7] == 1) {
                                AddStatusList("Write Card Data Succeed");
                            } else {
                                AddStatusList("Search Fail");
                            }
                            break;
                        case CMD_FPCARDMATCH:
                            if (cardCmd[7] == 1) {
                                AddStatusList("Fingerprint Match Succeed");
                                // Payload size is the frame length minus the status byte, limited
                                // so that the copy from offset 8 stays inside mCmdData. It is then
                                // shown as a count, as hex and as text decoded with the platform
                                // charset.
                                nDataSize = (mCmdData[5] & 0xff) + ((mCmdData[6] << 8) & 0xff00) - 1;
                                nDataSize = clampLength(nDataSize, mCmdData.length - 8);
                                byte[] temp = new byte[nDataSize];
                                memcpy(temp, 0, mCmdData, 8, nDataSize);
                                AddStatusList("Len=" + String.valueOf(nDataSize));
                                AddStatusListHex(temp, nDataSize);
                                AddStatusList(new String(temp));

                            } else {
                                AddStatusList("Search Fail");
                            }
                            break;
                        case CMD_CAPTUREHOST:
                            // The captured template is checked against each stored "userEnrol1"
                            // blob in turn. The first row scoring above 70 is reported by its
                            // userId, and the search stops there.
                            nDataSize = (cardCmd[5] & 0xff) + ((cardCmd[6] << 8) & 0xff00) - 1;
                            nDataSize = clampLength(nDataSize, mMatData.length);
                            if (cardCmd[7] == 1) {
                                memcpy(mMatData, 0, cardCmd, 8, nDataSize);
                                mMatSize = nDataSize;

                                Cursor cursor = userDB.query("User", null, null, null, null, null, null, null);
                                boolean Found = false;
                                while (cursor.moveToNext())    //遍历每个User表记录
                                {
                                    int nId = cursor.getInt(cursor.getColumnIndex("userId"));
                                    byte[] userEnrol1 = cursor.getBlob(cursor.getColumnIndex("userEnrol1"));
                                    // The score comes from FPMatch; only values strictly above 70
                                    // count as a match, so a score of exactly 70 fails.
                                    double dRet = FPMatch.getInstance().MatchFingerData(userEnrol1, mMatData);
                                    if (dRet > 70) {
                                        AddStatusList("Match OK,Finger = " + nId + "!!");
                                        Found = true;
                                        break;
                                    }
                                }

                                if (!Found) {
                                    AddStatusList("Match Fail !!");
                                }

                                //check user数据库
                                if (cursor.getCount() == 0) {
                                    AddStatusList("Match Fail !!");
                                }
                                cursor.close();
                            } else {
                                AddStatusList("Search Fail");
                            }
                            break;

                        case CMD_MATCH:
                            // The score is read little-endian from offsets 8 and 9; for example,
                            // 0x2C and 0x01 give 300.
                            int nScore = (cardCmd[8] & 0xff) + ((cardCmd[9] << 8) & 0xff00);
                            if (cardCmd[7] == 1) {
                                AddStatusList("Match Succeed:" + String.valueOf(nScore));
                            } else {
                                AddStatusList("Search Fail");
                            }
                            break;
                        case CMD_DELETEID:
                            if (cardCmd[7] == 1) {
                                AddStatusList("Delete Succeed");
                            } else {
                                AddStatusList("Search Fail");
                            }
                            break;
                        case CMD_CLEARID:
                            if (cardCmd[7] == 1) {
                                AddStatusList("Clear Succeed");
                            } else {
                                AddStatusList("Search Fail");
                            }
                            break;
                        case CMD_ENROLHOST:
                            nDataSize = (cardCmd[5] & 0xff) + ((cardCmd[6] << 8) & 0xff00) - 1;
                            nDataSize = clampLength(nDataSize, mRefData.length);
                            if (cardCmd[7] == 1) {
                                memcpy(mRefData, 0, cardCmd, 8, nDataSize);
                                mRefSize = nDataSize;
                                // Only the template blob is stored; the userId counter is not
                                // written to the row and only numbers the status message.
                                ContentValues values = new ContentValues();
                                values.put("userEnrol1", mRefData);
                                userDB.insert("User", null, values);
                                AddStatusList("Enrol Succeed with finger: " + String.valueOf(userId));
                                // Incremented only on a successful enrolment, so the next success
                                // reports the next number.
                                userId++;
                            } else {
                                AddStatusList("Search Fail");
                            }
                            break;
                        case CMD_ENROLID:
                            if (cardCmd[7] == 1) {
                                int nID = (cardCmd[8] & 0xff) + ((cardCmd[9] << 8) & 0xff00);
                                AddStatusList("Enrol Succeed:" + String.valueOf(nID));
                                Log.d(TAG, String.valueOf(nID));
                            } else {
                                AddStatusList("Search Fail");
                            }
                            break;
                        case CMD_WRITEFPCARD:
                            if (cardCmd[7] == 1) {
                                AddStatusList("Write Fingerprint Card Succeed");
                            } else {
                                AddStatusList("Search Fail");
                            }
                            break;
                        case CMD_READFPCARD:
                            nDataSize = (cardCmd[5] & 0xff) + ((cardCmd[6] << 8) & 0xff00);
                            nDataSize = clampLength(nDataSize, mCardData.length);
                            if (nDataSize > 0) {
                                memcpy(mCardData, 0, cardCmd, 8, nDataSize);
                                mCardSize = nDataSize;
                                AddStatusList("Read Fingerprint Card Succeed");
                            } else {
                                AddStatusList("Search Fail");
                            }
                            break;
                        case CMD_PRINTCMD:
                            if (cardCmd[7] == 1) {
                                AddStatusList("Print OK");
                            } else {
                                AddStatusList("Search Fail");
                            }
                            break;
                        case CMD_GETSN:
                            nDataSize = (cardCmd[5] & 0xff) + ((cardCmd[6] << 8) & 0xff00) - 1;
                            if (cardCmd[7] == 1) {
                                // The serial is decoded with Java's "UNICODE" charset alias, two
                                // bytes per character, so this 32-byte buffer holds at most 16
                                // characters.
                                byte[] snData = new byte[32];
                                nDataSize = clampLength(nDataSize, snData.length);
                                memcpy(snData, 0, cardCmd, 8, nDataSize);
                                String szSn = null;
                                try {
                                    // If the charset is unavailable, szSn stays null and the
                                    // status line shows "SN:null".
                                    szSn = new String(snData, 0, nDataSize, "UNICODE");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                AddStatusList("SN:" + szSn);
                            } else {
                                AddStatusList("Search Fail");
                            }
                            break;
                        case CMD_UPCARDSN:
                            nDataSize = (cardCmd[5] & 0xff) + ((cardCmd[6] << 8) & 0xf0) - 1;
                            if (nDataSize > 0) {
                                nDataSize = clampLength(nDataSize, mCardSn.length);
                                memcpy(mCardSn, 0, cardCmd, 8, nDataSize);
                                AddStatusList("Read Card SN Succeed:" + Integer.toHexString(mCardSn[0] & 0x0ff) + Integer.toHexString(mCardSn[1] & 0x0ff) + Integer.toHexString(mCardSn[2] & 0x0ff)
                                        + Integer.toHexString(mCardSn[3] & 0x0ff) + Integer.toHexString(mCardSn[4] & 0x0ff) + Integer.toHexString(mCardSn[5] & 0x0ff)
                                        + Integer.toHexString(mCardSn[6] & 0x0ff));
                            } else {
                                AddStatusList("Search Fail");
                            }
                            break;
                        case CMD_GETCHAR:
                            nDataSize = (cardCmd[5] & 0xff) + ((cardCmd[6] << 8) & 0xff00) - 1;
                            nDataSize = clampLength(nDataSize, mMatData.length);
                            if (cardCmd[7] == 1) {
                                memcpy(mMatData, 0, cardCmd, 8, nDataSize);
                                mMatSize = nDataSize;
                                AddStatusList("Len=" + String.valueOf(mMatSize));
                                AddStatusList("Get Data Succeed");
                                AddStatusListHex(mMatData, mMatSize);
                            } else {
                                AddStatusList("Search Fail");
                            }
                            break;
                        case CMD_GETBAT:
                            nDataSize = (cardCmd[5] & 0xff) + ((cardCmd[6] << 8) & 0xff00) - 1;
                            nDataSize = clampLength(nDataSize, mBat.length);
                            if (nDataSize > 0) {
                                memcpy(mBat, 0, cardCmd, 8, nDataSize);
                                // The first payload byte is read as a signed value. For example,
                                // 42 gives (4.2 - 3.45) / 0.75 * 100 = 100.00 %, and 36 gives
                                // 20.00 %.
                                double val = (double) mBat[0];
                                double result = ((val / 10) - 3.45) / 0.75 * 100;

                                DecimalFormat df = new DecimalFormat("0.00");
                                String result1 = df.format(result);
                                String battery = result1 + " %";
                                AddStatusList("Battery Percentage:" + battery);
                            } else {
                                AddStatusList("Search Fail");
                            }
                            break;
                        case CMD_GET_VERSION:
                            nDataSize = (cardCmd[5] & 0xff) + ((cardCmd[6] << 8) & 0xff00) - 1;
                            nDataSize = clampLength(nDataSize, mMatData.length);
                            if (cardCmd[7] == 1) {
                                memcpy(mMatData, 0, cardCmd, 8, nDataSize);
                                // Only the first 6 bytes of mMatData are decoded, through the
                                // one-argument bytesToAscii, whatever the payload length.
                                String szVersion = bytesToAscii(mMatData);
                                AddStatusList("Version:" + szVersion);
                            } else {
                                AddStatusList("Search Fail");
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }


    /**
     * Resolves the address to a device and hands it to the current service; mChatService must
     * already exist, which setupChat ensures before it calls this.
     */
    protected void pingDevice(String szAddress) {
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(szAddress);
        mChatService.connect(device);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_ENABLE_BT is the answer to the enable prompt raised from onStart or onClick:
        // approval leads to setupChat, refusal closes the activity.
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice("");
                    mChatService.connect(device);
                }
                break;

            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled, so set up a chat session
                    setupChat();
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Log.d(TAG, "BT not enabled");
                    Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    finish();
                }
        }
    }

    // The Handler that gets information back from the BluetoothReaderService
    private final Handler mHandler = new Handler() {
        // Runs on the main thread for every message the service posts, so the UI calls below are
        // made from the right thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        // A new connection clears the status list; mConnectedDeviceName is only
                        // filled in by a later MESSAGE_DEVICE_NAME, so the toast may still show
                        // its earlier value.
                        case BluetoothReaderService.STATE_CONNECTED:
                            Toast.makeText(BluthootFingerPrintReaderActivity.this, "Connected "+ mConnectedDeviceName, Toast.LENGTH_LONG).show();

                            mConversationArrayAdapter.clear();
                            break;
                        case BluetoothReaderService.STATE_CONNECTING:
                            Toast.makeText(BluthootFingerPrintReaderActivity.this, R.string.title_connecting, Toast.LENGTH_LONG).show();

                            break;
                        case BluetoothReaderService.STATE_LISTEN:
                        case BluetoothReaderService.STATE_NONE:
                            Toast.makeText(BluthootFingerPrintReaderActivity.this, R.string.title_not_connected, Toast.LENGTH_LONG).show();

                            break;
                    }
                    break;
                case MESSAGE_WRITE:
                    break;
                case MESSAGE_READ:
                    // arg1 carries the number of valid bytes in obj. A chunk whose first byte is
                    // 0x1b is only shown as hex. All other chunks go to ReceiveCommand, which
                    // gathers them by image size or by frame length.
                    byte[] readBuf = (byte[]) msg.obj;
                    if (readBuf.length > 0) {
                        if (readBuf[0] == 0x1b)
                        {
                            AddStatusListHex(readBuf, msg.arg1);
                        } else {
                            ReceiveCommand(readBuf, msg.arg1);
                        }
                    }

                    break;
                case MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    Toast.makeText(getApplicationContext(), "Connected to " + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_TOAST:
                    Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    @Override
    public synchronized void onPause() {
        super.onPause();


    }


    @Override
    public void onStop() {
        super.onStop();


    }

    /**
     * Writes a finished BMP as "<FormID>_<HandCode>.bmp", replacing the earlier capture of the
     * same finger, into the folder that loadPrints reads on the next start.
     */
    public void saveByteImage(byte[] bytes) {
// image naming and path  to include sd card  appending name you choose for file
        String fingerFileName = FormID + "_" + HandCode;

        File imageFile;
        FileOutputStream fout;
        try {

            // The leading dot makes the folder a hidden directory name by Unix convention. mkdirs
            // also creates any missing parent directories.
            File folder = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "/." + FormID);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // This path is built again by string concatenation, and it must stay equal to the
            // folder created above and to the path read in loadPrints.
            imageFile = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES) + "/." + FormID + "/" + fingerFileName + ".bmp");

            fout = new FileOutputStream(imageFile);

            fout.write(bytes);
            fout.close();
            Toast.makeText(this, "Lift up finger on scanner", Toast.LENGTH_LONG).show();


        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Exception in saving file ", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Compresses the bitmap as a JPEG at quality 100, but writes it under Pictures/<FormID>
     * without the leading dot and with a .bmp name, so loadPrints does not see these files.
     */
    public void saveJPGimage(Bitmap bitmap) {
        String fingerFileName = FormID + "_" + HandCode;
        try {
            FileOutputStream out = new FileOutputStream(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES) + "/" + FormID + "/" + fingerFileName + ".bmp");
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses raw 8-bit pixels to WSQ and writes them to a file on /sdcard; nWSQBufSize is both
     * the output buffer size and the key that selects 256 x 288 or 256 x 360.
     */
    public void SaveWsqFile(byte[] ImgData, int nWSQBufSize, String sFileName)
    {
        byte[] WsqBuf = new byte[nWSQBufSize];
        int[] LenComp = new int[1];
        // If the size matches neither image, no compression runs and LenComp[0] stays 0, so the
        // file is created with zero bytes.
        if(nWSQBufSize == IMG_WIDTH * IMG288)
        {
            wsq.getInstance().RawToWsq(ImgData, nWSQBufSize, IMG_WIDTH, IMG288, WsqBuf, LenComp, 2.833755f);
        }
        else if(nWSQBufSize == IMG_WIDTH * IMG360)
        {
            wsq.getInstance().RawToWsq(ImgData, nWSQBufSize, IMG_WIDTH, IMG360, WsqBuf, LenComp, 2.833755f);
        }

        // Write image data to a file
        try{
            File devFile = new File("/sdcard/" + sFileName);

            // The old file is deleted first, so the seek to the end below lands at offset 0 and
            // the file holds only this compressed image.
            if(devFile.exists()==true)
            {
                devFile.delete();
            }

            //create the file
            devFile = new File("/sdcard/" + sFileName);
            RandomAccessFile rf = new RandomAccessFile("/sdcard/" + sFileName, "rw");

            //Open output stream for writing into the file
            //Write files as a stream
            long length = rf.length();
            // rf.length() is 0 after the delete above, so the write starts at the beginning and
            // stores exactly LenComp[0] bytes.
            rf.seek(length);
            rf.write(WsqBuf,0, LenComp[0]);

            rf.close();
        }catch (IOException e){
            e.printStackTrace();
        }

    }

    /**
     * Converts an int to its four bytes, lowest byte first.
     */
    private byte[] changeByte(int data)
    {
        byte[] buf = new byte[4];
        // Shifting left and then arithmetically right isolates one byte at a time. For example,
        // 93238 (0x00016C36) gives 0x36, 0x6C, 0x01, 0x00, the little-endian order that toBmpByte
        // writes.
        buf[0] = (byte)(data << 24 >> 24);
        buf[1] = (byte)(data << 16 >> 24);
        buf[2] = (byte)(data << 8 >> 24);
        buf[3] = (byte)(data >> 24);

        return buf;
    }

    /**
     * Copies dateLen bytes starting at offset and decodes them as ISO-8859-1, so each byte becomes
     * exactly one character.
     */
    public String bytesToAscii(byte[] bytes, int offset, int dateLen) {
        if ((bytes == null) || (bytes.length == 0) || (offset < 0) || (dateLen <= 0)) {
            return null;
        }
        // The range must fit inside the array: a 4-byte array with offset 0 and length 6 returns
        // null, and so does a null or empty array, a negative offset or a length of zero or less.
        if ((offset >= bytes.length) || (bytes.length - offset < dateLen)) {
            return null;
        }

        byte[] strBytes = new byte[dateLen];
        System.arraycopy(bytes, offset, strBytes, 0, dateLen);
        String str = null;
        try {
            str = new String(strBytes, "ISO8859-1");
        } catch (UnsupportedEncodingException ignored) {
        }
        return str;
    }

    /**
     * Always reads the first 6 bytes; CMD_GET_VERSION passes the 512-byte mMatData, so the range
     * check never fails for that call.
     */
    public String bytesToAscii(byte[] bytes) {
        return bytesToAscii(bytes, 0, 6);
    }
}
