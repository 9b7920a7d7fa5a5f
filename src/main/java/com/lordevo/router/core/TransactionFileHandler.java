/*
 * Copies pen data files into the pen data directory and records each one as a pen transaction plus
 * a pgc file row. The transaction is then left ready for upload, held for attachments, or sent
 * into form verification. processPenTransactionFileIntoDB is the entry point: it hands verifiable
 * forms to verifyTransaction, and otherwise copies the file, creates the transaction, sets
 * pending-input flags and calls insertPGCFile. Status 99 marks a transaction as waiting for input,
 * and a change to status 0 wakes UploadingService. createInstance must run before getInstance, and
 * most methods rely on the static DestinyService it stores.
 */
package com.lordevo.router.core;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.lordevo.router.milador.NeoFormParser;
import com.lordevo.router.milador.PgcParser;
import com.lordevo.router.database.NotaryUserDAO;
import com.lordevo.router.database.PenTransactionDAO;
import com.lordevo.router.database.SavedSettingsDAO;
import com.lordevo.router.database.TransactionFilesDAO;
import com.lordevo.router.database.VerificationApplicationDAO;
import com.lordevo.router.database.beans.PageRangeBean;
import com.lordevo.router.database.beans.PenTransactionBean;
import com.lordevo.router.database.beans.TransactionFileBean;
import com.lordevo.router.exceptions.PlatformNotSupportedException;
import com.lordevo.router.service.DestinyService;
import com.lordevo.router.service.UploadingService;
import com.lordevo.router.ui.activity.destiny.MainActivity;
import com.lordevo.router.ui.fragments.attach.AttachFragment;
import com.lordevo.router.utilities.BaseLogger;
import com.lordevo.router.utilities.FileTools;
import com.lordevo.router.verification.PrepareVerificationAsync;

import java.io.File;
import java.sql.Timestamp;

public class TransactionFileHandler{
    private static final String TAG = TransactionFileHandler.class.getSimpleName();
    /**
     * Set by the private constructor and used for context, DB access and directory lookup
     * throughout.
     */
    private static DestinyService destinyService;

    private static TransactionFileHandler tHandler;

    private TransactionFileHandler(DestinyService destinyService) {
        TransactionFileHandler.destinyService = destinyService;
    }

    public static void createInstance(DestinyService destinyService) {
        // Only the first call's service is kept; later calls are ignored.
        if(tHandler == null) {
            tHandler = new TransactionFileHandler(destinyService);
        }
    }

    /**
     * Returns null until createInstance has run.
     */
    public static TransactionFileHandler getInstance() {
        return tHandler;
    }

    /**
     * Processes the pen transaction file from the penData directory into the Destiny directory and DB
     * @param penFile The pen file to be processed
     * @param verifyEnabled True to enable verification
     */
    public boolean processPenTransactionFileIntoDB(File penFile, boolean notarizedEnabled,
                                                   boolean extraPhotoEnabled, boolean barcodeEnabled, boolean fingerPrintEnabled, boolean gpsEnabled,
                                                   Location gpsLocation, boolean verifyEnabled) throws PlatformNotSupportedException{
        // Verification takes priority. If another form is being verified, the method returns false
        // without touching the file. If this form's page address maps to a verification
        // application, verifyTransaction handles everything and its result is returned.
        if(verifyEnabled) {
            if(DestinyService.isVerifying()) {
                return false; //A form is currently being verified
            }
            if(isFormVerifiable(penFile)) { //force to do the verification if possible
                return verifyTransaction(penFile, notarizedEnabled, extraPhotoEnabled,
                        barcodeEnabled, fingerPrintEnabled, gpsEnabled,
                        gpsLocation, null);
            }
        }

        // V2 renaming applies only to non-neo files when verification is enabled. For example, a
        // .pgc file that was not verifiable still gets renamed here.
        boolean toProcessV2File = true;
        if(penFile.getName().contains(".neo") || !verifyEnabled){
            //keep the name of the neo file as-is for later processing
            toProcessV2File = false;
        }

        File pgcFile = processPenFileToDestinyDir(penFile, toProcessV2File); //move the file

        // Null means the copy failed, or the file was already copied and registered, so nothing is
        // recorded.
        if(pgcFile != null){
            //pgc file successfully copied to PenDataDirectory

            PenTransactionBean penTransactionBean = createAndInsertPenTransactionBean(penFile.lastModified(),
                    destinyService, 0);
            // A key above zero shows the transaction row was saved.
            if(penTransactionBean.getKey() > 0){
                // Stays 0, meaning ready, unless some pending input is required; each enabled
                // requirement raises it to 99.
                int status = 0;

                if(notarizedEnabled){
                    penTransactionBean.setAwaitingAttach(true);
                    status = 99;
                }
                if(extraPhotoEnabled){
                    penTransactionBean.setMandatoryPhoto(true);
                    status = 99;
                }
                if(fingerPrintEnabled){
                    penTransactionBean.setAwaitingFingerPrint(true);
                    status = 99;
                }
                if(barcodeEnabled){
                    penTransactionBean.setAwaitingBarcode(true);
                    status = 99;
                }
                // GPS is stored directly, using zeros and the current time when there is no fix,
                // so GPS never raises the status on this path.
                if(gpsEnabled){
                    if(gpsLocation != null){
                        penTransactionBean.setGps(gpsLocation.getLongitude(), gpsLocation.getLatitude(),
                                gpsLocation.getAltitude(), new Timestamp(gpsLocation.getTime()));
                    } else {
                        penTransactionBean.setGps(0.0, 0.0, 0.0, new Timestamp(System.currentTimeMillis()));
                    }
                }

                String phoneNumber = DestinyService.getPhoneData().getNumber();

                // A notary user registered for this phone number marks the transaction as awaiting
                // notary. That raises the status and also stops the attach screen from opening
                // below.
                if(new NotaryUserDAO().getNotaryUser(phoneNumber,DestinyService.getDestinyServiceInstance().getApplicationContext()) != null) { //awaiting notary
                    penTransactionBean.setAwaitingNotary(true);
                    penTransactionBean.setNotaryStatus(PenTransactionDAO.NOTARY_STATUS_AWAITING_TYPE);
                    status = 99;
                }

                // Only notarization, barcode and fingerprint lead towards the attach screen. An
                // extra photo or notary wait alone still sets 99 but takes this plain insert,
                // after which the method falls through to return false.
                if(!notarizedEnabled && !barcodeEnabled && !fingerPrintEnabled){
                    insertPGCFile(penTransactionBean, pgcFile, penFile, status);
                } else {
                    boolean insertStatus = insertPGCFile(penTransactionBean, pgcFile, penFile,
                            status);

                    if(insertStatus) {

                        // The AUTO_VERIFY setting decides whether the attach screen opens right
                        // away.
                        boolean verify = SavedSettingsDAO.getBoolean(new SavedSettingsDAO().getSettingCheck(destinyService.getApplicationContext(),"AUTO_VERIFY"));

                        if (verify) {
                            if (!penTransactionBean.isAwaitingNotary()) {
                                //open the attach fragment for the pending attachments
                                AttachFragment attachFragment =
                                        AttachFragment.Companion.newInstance(penTransactionBean,
                                                pgcFile.getName());

                                MainActivity activity = MainActivity.Companion.getActivity();
                                // With no activity available, navigation is skipped but true is
                                // still returned.
                                if (activity != null) {
                                    activity.navigateTo(attachFragment, false, null);
                                }
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Whether a form can be verified or not
     */
    public boolean isFormVerifiable(File penFile) {
        // Any failure, including parser errors, is logged and treated as not verifiable.
        try {
            String fileName = penFile.getName();

            // Neo and pgc files use different parsers to read the triggered page address.
            String triggeredPageAddress = fileName.contains(".neo")
                    ? new NeoFormParser(penFile).getTriggeredPageAddress()
                    : new PgcParser(penFile).getTriggeredPageAddress();

            String formattedPageAddress = formatPageAddress(triggeredPageAddress);
            BaseLogger.INSTANCE.logDebugMessage(TAG, "isFormVerifiable - formattedPageAddress: " + formattedPageAddress);
            if(formattedPageAddress != null) {
                VerificationApplicationDAO verificationAppDAO = (VerificationApplicationDAO) VerificationApplicationDAO.getInstance();
                PageRangeBean pageRangeBean = verificationAppDAO.getAppKeyFromPageAddress(destinyService, formattedPageAddress);

                if(pageRangeBean != null) {
                    int appKey = pageRangeBean.getAppKey();

                    BaseLogger.INSTANCE.logDebugMessage(TAG, "isFormVerifiable - verification appKey: " + appKey + ", pageRangeBean.getPageRangeStart(): " + pageRangeBean.getPageRangeStart() + " - pageRangeBean.getPageRangeEnd(): " + pageRangeBean.getPageRangeEnd());

                    // A page range whose app key is -1 counts as not verifiable.
                    return appKey != -1;

                }
            }
        } catch (Exception e) {
            BaseLogger.INSTANCE.logError(TAG,"isFormVerifiable - Exception checking if pgc file is verifiable: " + e.toString());
        }

        return false;
    }

    public static String formatPageAddress(String pageAddress) {
        if(!pageAddress.contains(".")) {
            return pageAddress;
        }

        String[] pageAddressParts = pageAddress.split("\\.");

        if(pageAddressParts.length != 4) {
            BaseLogger.INSTANCE.logError(TAG,"page address length not 4");
            return null;
        }

        String segment = startWith0s(pageAddressParts[0], 2);
        String shelf = startWith0s(pageAddressParts[1], 4);
        String book = startWith0s(pageAddressParts[2], 3);
        String page = startWith0s(pageAddressParts[3], 3);

        pageAddress = segment + shelf + book + page;
        return pageAddress;
    }

    /**
     * Prepends zeros up to the given length; longer input is returned as is.
     */
    private static String startWith0s(String name,int number_of_zero){
        while(name.length()<number_of_zero )
            name = "0" + name;
        return name;
    }

    /**
     * Handles the triggered pen file:
     * 1) Copies the file and inserts the transaction into the DB
     * 2) Starts the verification for it
     */
    private boolean verifyTransaction(File penFile, boolean notarizedEnabled,
                                      boolean extraPhotoEnabled, boolean barcodeEnabled,
                                      boolean fingerPrintEnabled, boolean gpsEnabled,
                                      Location gpsLocation, String startFormDescriptorFileName) {
        // Non-neo files get the V2 pgc name here.
        File pgcFile = processPenFileToDestinyDir(penFile, !penFile.getName().contains(".neo")); //move the file

        if(pgcFile != null) {
            // Type 1 is stored through setVerified, against 0 on the non-verifying path.
            PenTransactionBean penTransactionBean = createAndInsertPenTransactionBean(penFile.lastModified(), destinyService, 1);
            if(penTransactionBean.getKey() > 0) {
                penTransactionBean.setAwaitingVerification(true);

                penTransactionBean.setAwaitingAttach(notarizedEnabled);
                penTransactionBean.setAwaitingBarcode(barcodeEnabled);
                penTransactionBean.setAwaitingFingerPrint(fingerPrintEnabled);
                // GPS is marked as awaited only when it is enabled but no fix was supplied.
                penTransactionBean.setAwaitingGps(gpsEnabled && gpsLocation == null);
                penTransactionBean.setMandatoryPhoto(extraPhotoEnabled);
                if(gpsEnabled && gpsLocation != null) {
                    penTransactionBean.setGps(gpsLocation.getLongitude(), gpsLocation.getLatitude(),
                            gpsLocation.getAltitude(), new Timestamp(gpsLocation.getTime()));
                }

                // Always inserted with 99, regardless of the flags, unlike the non-verifying path,
                // which may use 0.
                boolean status = insertPGCFile(penTransactionBean, pgcFile, penFile,
                        99); //must set status before verification

                if(status) { //proceed to do the verification
                    boolean verify = SavedSettingsDAO.getBoolean(new SavedSettingsDAO().getSettingCheck(destinyService.getApplicationContext(),"AUTO_VERIFY"));

                    PrepareVerificationAsync prepareVerificationAsync = new PrepareVerificationAsync(destinyService, penTransactionBean);

                    prepareVerificationAsync.setVerify(verify);

                    if(startFormDescriptorFileName != null) {
                        prepareVerificationAsync.setFormDescriptorBkFilename(startFormDescriptorFileName);
                    }

                    // With AUTO_VERIFY on, preparation runs on the shared thread pool and true is
                    // returned at once. Otherwise it runs synchronously on this thread, and the
                    // method falls through to return false.
                    if(verify) {
                        prepareVerificationAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                pgcFile.getName());
                        return true;
                    } else {
                        prepareVerificationAsync.runFromCallerThread(pgcFile.getName());
                    }
                }
            }
        }

        return false;
    }




    /**
     * Insert pgc file in the LordeVo db for sending
     */
    public boolean insertPGCFile(PenTransactionBean penTransactionBean, File destinyFile, File penFile, int status)
    {
        // Records the copied file as a pgc row with upload order 0, then applies the status. The
        // original pen file is deleted only after both steps succeed.
        int transaction_FKey = penTransactionBean.getKey();
        int attachID = createAndInsertTransactionFileBean(FileTools.appendFileSeparatorToPath(destinyFile.getParent()),
                destinyFile
                        .getName(), "pgc", transaction_FKey, 0);
        if(attachID > 0) {
            BaseLogger.INSTANCE.logDebugMessage(TAG,"File: " + destinyFile.getPath() + " is successfully saved on Destiny DB." +
                    " Now Changing the status of the PenTransactionBean.");
            if(updateStatus(penTransactionBean, status)) {
                BaseLogger.INSTANCE.logDebugMessage(TAG, "File: " + penFile.getPath() + " is successfully moved. Now deleting the file.");
                penFile.delete();
                return true;
            }
        }
        return false;
    }


    /**
     * Saves only when the status actually changes; an unchanged status returns true without
     * touching the DB. A saved change to 0 calls interruptSleeping on UploadingService.
     */
    public boolean updateStatus(PenTransactionBean penTransactionBean, int status){
        BaseLogger.INSTANCE.logDebugMessage(TAG," Updating status from: "+ penTransactionBean.getStatus()+ "  To: "+status);
        if(status != penTransactionBean.getStatus()){
            penTransactionBean.updateStatus(status);
            boolean updated = penTransactionBean.isSaved();
            if(updated && status == 0)
                UploadingService.getInstance().interruptSleeping();

            return updated;
        }
        return true;
    }


    /**
     * Saves a new transaction with status 2, no error and nothing sent, with type stored through
     * setVerified. Callers check for getKey() above zero to see whether the save worked.
     */
    public PenTransactionBean createAndInsertPenTransactionBean(long lastModified, Context context, int type){
        PenTransactionBean penTransactionBean = new PenTransactionBean(context);
        Timestamp receivedTime =  new Timestamp(lastModified);
        BaseLogger.INSTANCE.logDebugMessage(TAG, "Received time of the pgc file: "+ receivedTime.toString() +"  Last modified: "+lastModified);
        penTransactionBean.setReceivedTime(receivedTime);
        penTransactionBean.setErrorMessage("");
        penTransactionBean.setError(0);
        penTransactionBean.setSendTime(null);
        penTransactionBean.setSent(0);
        penTransactionBean.updateStatus(2);
        penTransactionBean.setVerified(type);
        penTransactionBean.isSaved(); // persists the bean
        return penTransactionBean;
    }


    /**
     * Inserts a TransactionFileBean into the DB and returns its key
     */
    public int createAndInsertTransactionFileBean(String filePath, String fileName, String type, int transaction_fKey, int order){
        // Callers treat a returned key above zero as success.
        TransactionFileBean transactionFileBean = new TransactionFileBean(destinyService);
        transactionFileBean.setFileName(fileName);
        transactionFileBean.setFilePath(filePath);
        transactionFileBean.setFileType(type);
        transactionFileBean.setSendTime(null);
        transactionFileBean.setSent(0);
        transactionFileBean.setTransaction_fkey(transaction_fKey);
        transactionFileBean.setUploadOrder(order);
        transactionFileBean.isSaved();
        return transactionFileBean.getKey();
    }


    boolean isAlreadyExists(File oldFile, File oldDesFile)
    {
        // Files of equal length count as the same; contents are not compared.
        return (oldFile.exists() && oldDesFile.exists() && (oldFile.length() == oldDesFile.length()));

    }


    /**
     * Matches on file name only.
     */
    boolean isFileRegisteredInDB(String fileName){
        final TransactionFilesDAO transactionFilesDAO = (TransactionFilesDAO) TransactionFilesDAO.getInstance();
        return transactionFilesDAO.isFileRegistered(fileName, destinyService);
    }

    /**
     * Copies the pen data file from the pen data directory into the Destiny directory
     * @return the copied file, or null if it was not copied
     */
    public File processPenFileToDestinyDir(File penFile, boolean processV2PGCFile){

        try {
            // A null target directory means nothing is copied and null is returned.
            File destinyDir = FileTools.getDirTarget(destinyService, FileTools.penDataDirName);
            if (destinyDir != null)
            {
                //Convert pgc file to v2 protocol if required
                String newFileName;
                // The V2 name is built from the pen ID that PgcParser reads from the file.
                if(processV2PGCFile) {
                    PgcParser pgcParser = new PgcParser(penFile);
                    newFileName = FileTools.getV2PGCFileName(destinyService, penFile.getName(), pgcParser.getPenID());
                } else {
                    newFileName = penFile.getName();
                }

                File plumeFile = new File(FileTools.appendFileSeparatorToPath(destinyDir.getPath()) + newFileName);
                boolean result = false;
                // Copies when the destination is missing or differs in length, or when an
                // equal-length copy exists but is not registered in the DB. An equal-length copy
                // that is already registered yields null, so the file is not recorded twice.
                if (!isAlreadyExists(penFile, plumeFile)) {
                    result = FileTools.copy(penFile, plumeFile);
                } else {
                    if (!isFileRegisteredInDB(newFileName)) {
                        result = FileTools.copy(penFile, plumeFile);
                    }
                }
                if (result) {
                    return plumeFile;
                }
            }
        } catch (PlatformNotSupportedException e) {
            BaseLogger.INSTANCE.logError(TAG, "Exception while Moving pendata file to desitnydirctory:" + e.toString());
            ErrorNotifier.showErrorMessage();
        }
        return null;
    }

    /**
     * Each of these flags reads a saved setting and compares it to "true" ignoring case; any other
     * value means disabled.
     */
    public boolean isGPSEnabled() {
        return new SavedSettingsDAO().getSettingCheck(destinyService, "ATTACH_GPS").toLowerCase().equals("true");
    }

    public boolean isBarcodeEnabled()  {
        return new SavedSettingsDAO().getSettingCheck(destinyService, "ATTACH_BARCODE").toLowerCase().equals("true");
    }

    public boolean isFingerPrintEnabled() {
        return new SavedSettingsDAO().getSettingCheck(destinyService, "ATTACH_FINGER").toLowerCase().equals("true");

    }
}
