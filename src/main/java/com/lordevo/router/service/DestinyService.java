package com.lordevo.router.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.arch.lifecycle.MutableLiveData;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lordevo.R;
import com.lordevo.router.NotificationReceiver;
import com.lordevo.router.constants.BaseConstants;
import com.lordevo.router.milador.miladorSDK.StartSDK;
import com.lordevo.router.connect.GPSCommunication;
import com.lordevo.router.connect.soap.SecurityModule.ResetVerificationAsyncSecure;
import com.lordevo.router.core.ErrorNotifier;
import com.lordevo.router.core.TransactionFileHandler;
import com.lordevo.router.core.TransactionLocator;
import com.lordevo.router.database.Async.ClearOldTransactionsAsync;
import com.lordevo.router.database.DatabaseFactory;
import com.lordevo.router.database.SavedSettingsDAO;
import com.lordevo.router.neopencontroller.NeoPenController;
import com.lordevo.router.ui.NotificationHelper;
import com.lordevo.router.ui.fragments.attach.AttachFragment;
import com.lordevo.router.utilities.BaseLogger;
import com.lordevo.router.utilities.DestinyConstants;
import com.lordevo.router.utilities.FileTools;

/**
 * Foreground service of the application. On creation it sets up the error notifier, databases, pen SDK,
 * phone details, transaction handling and the uploading service.
 *
 */
public class DestinyService extends Service {

    private static final String TAG = "DestinyService";
    private static final String FOREGROUND_NOTIFICATION_CHANNEL = "com.destiny.router.servicechanel";

    private static startSDKServiceConnection _SDKconn;
    private static StartSDK boundSDKservice;
    /**
     * Set in onCreate. resetVerificationExecute and the SDK connection read it, so they depend on
     * the service having been created.
     */
    private static DestinyService destinyServiceInstance;
    private AttachFragment fragmentAttach;

    private static NotificationReceiver notificationReceiver;

    private static ResetVerificationAsyncSecure resetVerificationAsync;
    public static PhoneData phoneData = new PhoneData();

    public static MutableLiveData<Boolean> isInitialized = new MutableLiveData<>();
    public static MutableLiveData<Boolean> isUserAuthorized = new MutableLiveData<>();

    private static boolean verifying = false;
    /** Set by the stop action, so onDestroy does not ask for a restart. */
    private static boolean stopRequested = false;

    public static PhoneData getPhoneData() {
        return phoneData;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        BaseLogger.INSTANCE.logDebugMessage(TAG, "ON START COMMAND");
        // The stop action that NavigationHelper.stopDestinyService sends stops the service.
        if (intent != null && "com.destiny.router.stopservice".equals(intent.getAction())) {
            stopRequested = true;
            stopSelf();
            return START_NOT_STICKY;
        }
        // Asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    /**
     * Starts the service in the foreground, binds to the pen SDK service, and starts the error notifier,
     * database, transaction handling, bluetooth receivers and finally the uploading service.
     */
    @Override
    public void onCreate(){
        super.onCreate();
        destinyServiceInstance=this;
        BaseLogger.INSTANCE.logDebugMessage(TAG, "On service created");

        // The foreground start comes before any setup that could throw. From O upward a
        // notification channel is needed; below O an empty notification with id 1 is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startInForegroundFormat(false);
        } else{
            Notification notification = new Notification();
            startForeground(1, notification);
        }

        // Any exception skips every remaining step here. In that case the Bluetooth receivers stay
        // unregistered and isInitialized is never set.
        try {

            // Created first so failures in the later steps can be shown.
            new ErrorNotifier(this);//show errors in separate window in front of app
            FileTools.copyResourcesFromAsset(this,getAssets());
            new DatabaseFactory(this);
            NotificationHelper.createInstance(this);

            // Binding finishes later: onServiceConnected runs after onCreate returns, so the steps
            // below cannot rely on the SDK service.
            initialiseMiladorSDK();

            initialisePhoneDetails();

            // Must come before the getInstance call below.
            TransactionFileHandler.createInstance(this);
            GPSCommunication.createInstance(this);
            new TransactionLocator(this).start();
            new UploadingService(this).startUploadingService();
            // setValue needs the main thread, which onCreate runs on.
            isInitialized.setValue(true);
            TransactionFileHandler.getInstance().isGPSEnabled();

        notificationReceiver = new NotificationReceiver();
        IntentFilter filter = new IntentFilter("android.bluetooth.device.action.ACL_DISCONNECTED");

        // The same receiver handles both Bluetooth disconnects and adapter state changes.
        registerReceiver(notificationReceiver, filter);
        IntentFilter filterStateChange = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(notificationReceiver, filterStateChange);

            new ClearOldTransactionsAsync(this).execute();
        } catch (Exception e) {
            BaseLogger.INSTANCE.logError(TAG, "Exception occurred while starting Destiny Service: " + e.toString());
        }
    }

    /**
     * Binds this service to the pen SDK service.
     */
    private void initialiseMiladorSDK(){
        try
        {
            // BIND_AUTO_CREATE creates the SDK service if it is not running. The connection is
            // kept in a field so onDestroy can unbind it.
            Intent i = new Intent( this, StartSDK.class );
            _SDKconn = new startSDKServiceConnection();
            bindService( i, _SDKconn, Context.BIND_AUTO_CREATE);
        } catch (Exception e){
            Log.e(TAG, "Exception while binding miladorSDK: " + e.toString(), e);
            BaseLogger.INSTANCE.logError(TAG, "Exception while binding miladorSDK:: "+ e.toString());
        }

    }

    /**
     * Connection to the pen SDK service.
     *
     * When connected, the SDK services are launched for the configured pen type and, for a Neo pen, the neo pen controller is started.
     */
    private class startSDKServiceConnection implements ServiceConnection{
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            boundSDKservice = ((StartSDK.SDKbinder) service).getService();
            // The pen type comes from the pen version file, as Settings writes it. Only "DP201/io2 Pen"
            // and "Neo Smartpen" are matched; any other value makes both flags false.
            boolean livePen = (FileTools.getPenVersionFileValue(destinyServiceInstance).equals("DP201/io2 Pen"));
            // Set before startPen so the global flag is in place when the controller starts.
            DestinyConstants.neoVerification=(FileTools.getPenVersionFileValue(destinyServiceInstance).equals("Neo Smartpen"));
            boundSDKservice.launchServices(livePen);
            boundSDKservice.setContext(destinyServiceInstance);
            if (DestinyConstants.neoVerification){
                NeoPenController.INSTANCE.startPen();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the SDK service stops unexpectedly, not on unbind. The service is then
            // stopped; the connection stays bound, so onDestroy can unbind it.
            Log.d(TAG, "onServiceDisconnected");
            stopService(new Intent(destinyServiceInstance, StartSDK.class));

        }
    }

    private void initialisePhoneDetails() {
        String myPhoneNumber = getMyPhoneNumber();
        phoneData.setNumber(myPhoneNumber);
        BaseLogger.INSTANCE.logDebugMessage(TAG, "PHONE_NUMBER: " + phoneData.getNumber());

        String deviceMake = Build.MANUFACTURER;
        phoneData.setMake(deviceMake);
        BaseLogger.INSTANCE.logDebugMessage(TAG, "PHONE_MAKE: " + phoneData.getMake());


        phoneData.setModel(Build.MODEL);
        BaseLogger.INSTANCE.logDebugMessage(TAG, "PHONE_MODEL: " + phoneData.getModel());

        phoneData.setOsName("Android");
        phoneData.setOsVersion(Build.VERSION.RELEASE);
        BaseLogger.INSTANCE.logDebugMessage(TAG, "PHONE_OS_VERSION: " + phoneData.getOsVersion());
    }


    /**
     *
     * @param context This is the application context passed in to the app to allow the verification process to execute.
     * @param newPhoneNumber Phone number to set.
     */
    public static void setPhoneNumberWithVerification(Context context, String newPhoneNumber){
        // phoneData and the saved setting are updated before the verification task starts.
        setNewPhoneNumber(context, newPhoneNumber);
        resetVerificationExecute(context);
    }


    /**
     * Immediately sets the phone number to the passed in value.
     * @param context Application context to set.
     * @param newPhoneNumber The new phone number to set.
     */
    public static void setNewPhoneNumber(Context context, String newPhoneNumber){
        phoneData.setNumber(newPhoneNumber);
        SavedSettingsDAO saver = new SavedSettingsDAO();
        saver.saveSetting(context.getApplicationContext(), "PHONE_NUMBER", newPhoneNumber);
    }

    /**
     * Attempts to re-verify the current phone number, cancelling any verification still running.
     * @param context The application context passed in.
     */

    public static void resetVerificationExecute(Context context){
        // The status is set to 3 before the new task starts. A running task is cancelled with
        // interruption. A fresh instance is needed because an AsyncTask can execute only once. The
        // task receives the service instance, not the passed context.
        updateVerificationStatus=3;
        if (resetVerificationAsync!=null && resetVerificationAsync.getStatus()== AsyncTask.Status.RUNNING) {
            resetVerificationAsync.cancel(true);
        }
        resetVerificationAsync=new ResetVerificationAsyncSecure();
        resetVerificationAsync.execute(destinyServiceInstance);
    }




        /**
         * Gets the current phone number from the saved settings.
         *
         * @return The current phone number.
         */

    private String getMyPhoneNumber() {
        // Read from the saved settings, which setNewPhoneNumber writes.
        SavedSettingsDAO saver = new SavedSettingsDAO();
        return saver.getSettingCheck(getApplicationContext(), "PHONE_NUMBER");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This is a started service only; binding returns no interface.
        return null;
    }

    /**
     * Stops the uploading and pen SDK services and broadcasts a request to restart this service.
     */
    @Override
    public void onDestroy(){
        // Stops the uploading and SDK services and unbinds. Unless the stop action ended it, it
        // then broadcasts "restartservice" to BootUpReceiver so the service starts again.
        super.onDestroy();
        UploadingService.getInstance().stopServiceSafe();
        destinyServiceInstance.stopService(new Intent(destinyServiceInstance, StartSDK.class));
        unbindService(_SDKconn);

        BaseLogger loggerDestroy = BaseLogger.INSTANCE;
        loggerDestroy.logInfo(TAG, "Service destroying");

        if (stopRequested) {
            stopRequested = false;
            return;
        }
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("restartservice");
        broadcastIntent.setClass(this, BootUpReceiver.class);
        sendBroadcast(broadcastIntent);
        BaseLogger.INSTANCE.logInfo(TAG, "Service restarting after being destroyed");
    }

    /**
     * Only called from O upward. The empty intent means tapping the notification opens nothing.
     */
    private void startInForegroundFormat(boolean isRunning) {
        //Add intent to launch activity on notification event (When clicked: not used)
        Intent intent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        //Newer APIs need a notification channel, created in createChannelId.

        String channelId = createChannelId();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)

                .setContentTitle(getString(R.string.destiny_service_notification_title, "X-Router"))
                .setContentText(getString(R.string.destiny_service_notification_message))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.destiny_service_notification_message)))
                .setSmallIcon(NotificationHelper.getMipmapId())
                .setContentIntent(pendingIntent);


        // Only true adds a stop button, and onCreate passes false. The time-based request code
        // keeps each stop PendingIntent distinct, and FLAG_CANCEL_CURRENT replaces a matching
        // earlier one.
        if (isRunning) {
            Intent stopIntent = new Intent(this, NotificationReceiver.class);
            stopIntent.setAction("com.destiny.router.stopservice");
            PendingIntent pendingStopIntent = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            notificationBuilder.addAction(R.drawable.close, getString(R.string.destiny_service_stop), pendingStopIntent);
        }

        Notification notification = notificationBuilder.build();

        // Uses id 200 here, against 1 below O. Any non-zero id is accepted.
        startForeground(BaseConstants.FOREGROUND_SERVICE, notification);
    }

    /**
     * Only reached through startInForegroundFormat, which runs from O upward, so the channel
     * branch always runs. Creating a channel that already exists is allowed, so this can run on
     * every start.
     */
    private String createChannelId() {

        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel notificationChannel = new NotificationChannel(FOREGROUND_NOTIFICATION_CHANNEL, FOREGROUND_NOTIFICATION_CHANNEL, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            channelId = FOREGROUND_NOTIFICATION_CHANNEL;
        }
        return channelId;
    }



    public static boolean isVerifying() {
        return verifying;
    }

    public static void setVerifying(boolean verifying) {
        DestinyService.verifying = verifying;
    }

    public static DestinyService getDestinyServiceInstance() {
        return destinyServiceInstance;
    }



    /**
     * Starts at 0. resetVerificationExecute sets it to 3.
     */
    private static int updateVerificationStatus=0;
    /**
     * Stays -1 until setUpdateVerificationTransaction is called.
     */
    private static int updateVerificationTransactionKey=-1;

    public static int getUpdateVerificationStatus() {
        return updateVerificationStatus;
    }

    public static void setUpdateVerificationStatus(int updateVerificationStatus) {
        DestinyService.updateVerificationStatus = updateVerificationStatus;
    }



    public static int getUpdateVerificationTransactionKey() {
        return updateVerificationTransactionKey;
    }

    public static void setUpdateVerificationTransaction(int updateVerificationTransactionKey) {
        DestinyService.updateVerificationTransactionKey = updateVerificationTransactionKey;
    }


    public AttachFragment getFragmentAttach() {
        return fragmentAttach;
    }
}
