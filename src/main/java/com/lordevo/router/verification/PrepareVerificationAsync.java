package com.lordevo.router.verification;

import android.content.Context;
import android.os.AsyncTask;

import com.lordevo.router.database.ParkedFieldsDAO;
import com.lordevo.router.database.PenTransactionDAO;
import com.lordevo.router.database.TransactionFilesDAO;
import com.lordevo.router.database.SavedSettingsDAO;
import com.lordevo.router.database.beans.ParkedFieldBean;
import com.lordevo.router.database.beans.PenTransactionBean;
import com.lordevo.router.database.beans.TransactionFileBean;
import com.lordevo.router.milador.CustomPage;
import com.lordevo.router.milador.Form;
import com.lordevo.router.milador.NeoFormParser;
import com.lordevo.router.milador.PgcParser;
import com.lordevo.router.milador.fields.AttachPhotoTickBox;
import com.lordevo.router.milador.fields.FieldBase;
import com.lordevo.router.milador.mad.FormDescriptor;
import com.lordevo.router.milador.mad.PageDescriptor;
import com.lordevo.router.milador.mad.ReadDescriptorXMLAsync;
import com.lordevo.router.service.DestinyService;
import com.lordevo.router.service.UploadingService;
import com.lordevo.router.utilities.BaseLogger;
import com.lordevo.router.utilities.DestinyConstants;
import com.lordevo.router.utilities.FileTools;

import java.io.File;
import java.util.List;
import java.util.Vector;

/**
 * Prepares a transaction's pen file (the name of its copy in the pen data folder) for
 * verification: parses it with the form descriptors into forms and fields, stores the fields as
 * parked fields of the transaction (form numbers from 1), and sets the photos the forms ask for
 * (AttachPhotoTickBox). With verify set, the transaction is then verified: it stops awaiting
 * verification and, when it awaits nothing else, is queued for upload (status 0). With verify
 * off (a form that arrived without AUTO_VERIFY) it keeps awaiting verification.
 * With setVerifyAllTrue, every other transaction awaiting verification follows.
 * DestinyService reports verifying while this runs.
 */
public class PrepareVerificationAsync extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = PrepareVerificationAsync.class.getSimpleName();

    private final Context context;
    private final PenTransactionBean penTransactionBean;
    private boolean verify = false;
    private boolean verifyAll = false;
    private String formDescriptorBkFilename = null;

    /**
     * Without a context, the DestinyService instance is used.
     */
    public PrepareVerificationAsync(Context context, PenTransactionBean penTransactionBean) {
        this.context = context != null ? context : DestinyService.getDestinyServiceInstance();
        this.penTransactionBean = penTransactionBean;
    }

    public boolean getVerify() {
        return verify;
    }

    public void setVerify(boolean verify) {
        this.verify = verify;
    }

    public void setVerifyAllTrue() {
        verifyAll = true;
    }

    /**
     * A descriptor to use instead of the one the page ranges give: its file name in the desc
     * folder, "<appKey>_<userWait>.xml" (e.g. "42_true.xml"). Its first page is the triggered
     * page of the pen file, and its page n the n-th page after it.
     */
    public void setFormDescriptorBkFilename(String formDescriptorBkFilename) {
        this.formDescriptorBkFilename = formDescriptorBkFilename;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return run(params.length > 0 ? params[0] : null);
    }

    /**
     * Runs the task on the calling thread; true when the transaction was prepared and saved.
     */
    public boolean runFromCallerThread(String penFileName) {
        return run(penFileName);
    }

    private boolean run(String penFileName) {
        DestinyService.setVerifying(true);
        try {
            boolean result = prepare(penTransactionBean, penFileName);
            if (verifyAll) {
                verifyOthers();
            }
            return result;
        } finally {
            DestinyService.setVerifying(false);
        }
    }

    private void verifyOthers() {
        try {
            PenTransactionDAO penTransactionDAO = (PenTransactionDAO) PenTransactionDAO.getInstance();
            List<PenTransactionBean> verifiableTransactions = penTransactionDAO.getVerifiableTransactions(context);
            if (verifiableTransactions == null) {
                return;
            }
            for (PenTransactionBean transactionBean : verifiableTransactions) {
                if (transactionBean.getKey() != penTransactionBean.getKey()) {
                    prepare(transactionBean, getPenFileName(transactionBean.getKey()));
                }
            }
        } catch (Exception e) {
            BaseLogger.INSTANCE.logError(TAG, "verifyOthers - " + e.toString());
        }
    }

    /** The name of the transaction's pen file ("pgc" file row), or null. */
    private String getPenFileName(int transactionKey) {
        TransactionFilesDAO transactionFilesDAO = (TransactionFilesDAO) TransactionFilesDAO.getInstance();
        Vector<TransactionFileBean> files = transactionFilesDAO.getTransactionFiles(transactionKey, context);
        if (files != null) {
            for (TransactionFileBean file : files) {
                if ("pgc".equalsIgnoreCase(file.getFileType())) {
                    return file.getFileName();
                }
            }
        }
        return null;
    }

    private boolean prepare(PenTransactionBean transactionBean, String penFileName) {
        try {
            if (penFileName == null) {
                BaseLogger.INSTANCE.logError(TAG, "No pen file for transaction " + transactionBean.getKey());
                return false;
            }
            File penFile = new File(FileTools.getDirTarget(context, FileTools.penDataDirName), penFileName);
            if (!penFile.exists()) {
                BaseLogger.INSTANCE.logError(TAG, "Pen file not found: " + penFile.getPath());
                return false;
            }
            Form[] forms = parse(penFile, getMinAttach());
            if (forms == null || forms.length == 0) {
                BaseLogger.INSTANCE.logError(TAG, "No form to verify in " + penFileName);
                return false;
            }
            if (!storeParkedFields(transactionBean, forms)) {
                return false;
            }

            boolean photoAsked = false;
            boolean photoRequired = false;
            for (Form form : forms) {
                for (CustomPage page : form.getPages()) {
                    for (FieldBase field : page.getFields()) {
                        if (field instanceof AttachPhotoTickBox) {
                            photoAsked = true;
                            photoRequired |= field.isInputRequired();
                        }
                    }
                }
            }
            transactionBean.setAwaitingAttach(photoAsked);
            transactionBean.setMandatoryPhoto(photoRequired);

            if (verify) {
                transactionBean.setAwaitingVerification(false);
                transactionBean.setVerified(DestinyConstants.VERIFIED_PEN_TRANSACTION);
                // A transaction awaiting GPS is released by the GPS stamping.
                if (!transactionBean.isAwaitingAttach() && !transactionBean.isAwaitingBarcode()
                        && !transactionBean.isAwaitingFingerPrint() && !transactionBean.isAwaitingGps()
                        && !transactionBean.isAwaitingNotary()) {
                    transactionBean.updateStatus(DestinyConstants.UPLOAD_STATUS_PEN_TRANSACTION);
                }
            }
            boolean saved = transactionBean.isSaved();
            if (saved && transactionBean.getStatus() == DestinyConstants.UPLOAD_STATUS_PEN_TRANSACTION) {
                UploadingService.getInstance().interruptSleeping();
            }
            return saved;
        } catch (Exception e) {
            BaseLogger.INSTANCE.logError(TAG, "Preparing transaction " + transactionBean.getKey() + ": " + e.toString());
        }
        return false;
    }

    /**
     * Photos for forms whose descriptor leaves them to the setting ("default"): ATTACH_PHOTO
     * Never gives none (-1), Optional an optional tick box (0), Always a mandatory one (1).
     */
    private int getMinAttach() {
        String attachPhoto = new SavedSettingsDAO().getSettingCheck(context, "ATTACH_PHOTO");
        if (DestinyConstants.ATTACH_PHOTO_ALWAYS.equalsIgnoreCase(attachPhoto)) {
            return 1;
        } else if (DestinyConstants.ATTACH_PHOTO_OPTIONAL.equalsIgnoreCase(attachPhoto)) {
            return 0;
        }
        return -1;
    }

    /**
     * .neo files go through NeoFormParser, all others through PgcParser; null on failure.
     */
    private Form[] parse(File penFile, int minAttach) throws Exception {
        boolean neo = penFile.getName().contains(".neo");
        NeoFormParser neoFormParser = neo ? new NeoFormParser(penFile) : null;
        PgcParser pgcParser = neo ? null : new PgcParser(penFile);
        if (neo) {
            neoFormParser.setMinAttach(minAttach);
        } else {
            pgcParser.setMinAttach(minAttach);
        }
        if (formDescriptorBkFilename == null) {
            return neo ? neoFormParser.parseNeo() : pgcParser.parsePGC();
        }
        String triggeredPageAddress = neo ? neoFormParser.getTriggeredPageAddress() : pgcParser.getTriggeredPageAddress();
        FormDescriptor formDescriptor = readBkFormDescriptor(triggeredPageAddress, minAttach);
        if (formDescriptor == null) {
            return null;
        }
        return neo ? neoFormParser.parseNeo(formDescriptor) : pgcParser.parsePGC(formDescriptor);
    }

    private FormDescriptor readBkFormDescriptor(String triggeredPageAddress, int minAttach) {
        String name = new File(formDescriptorBkFilename).getName();
        int separator = name.indexOf('_');
        int extension = name.lastIndexOf('.');
        int appKey = Integer.parseInt(name.substring(0, separator));
        boolean userWait = Boolean.parseBoolean(name.substring(separator + 1, extension));
        FormDescriptor formDescriptor = new ReadDescriptorXMLAsync(context, appKey, userWait, minAttach).readDescriptorXML();
        if (formDescriptor == null) {
            BaseLogger.INSTANCE.logError(TAG, "Descriptor not read: " + formDescriptorBkFilename);
            return null;
        }
        String[] parts = triggeredPageAddress.split("\\.");
        long firstPage = Long.parseLong(parts[3]);
        for (PageDescriptor pageDescriptor : formDescriptor.getPageDescList()) {
            pageDescriptor.setPageAddress(parts[0] + "." + parts[1] + "." + parts[2] + "." + (firstPage + pageDescriptor.getPageNumber()));
        }
        return formDescriptor;
    }

    /**
     * One parked field per field of each form; a field already parked for the transaction (same
     * form number and name) gets the new value.
     */
    private boolean storeParkedFields(PenTransactionBean transactionBean, Form[] forms) {
        Vector<ParkedFieldBean> parkedFields = new ParkedFieldsDAO().getParkedFieldsForTransactionKey(context, transactionBean.getKey());
        for (int i = 0; i < forms.length; i++) {
            int formNumber = i + 1;
            for (CustomPage page : forms[i].getPages()) {
                for (FieldBase field : page.getFields()) {
                    ParkedFieldBean parkedField = null;
                    if (parkedFields != null) {
                        for (ParkedFieldBean known : parkedFields) {
                            if (known.getFormNumber() == formNumber && field.getFieldName().equals(known.getFieldName())) {
                                parkedField = known;
                                break;
                            }
                        }
                    }
                    if (parkedField == null) {
                        parkedField = new ParkedFieldBean(context);
                        parkedField.setTransactionKey(transactionBean.getKey());
                        parkedField.setFormNumber(formNumber);
                        parkedField.setFieldName(field.getFieldName());
                    }
                    parkedField.setFieldValue(field.getValue());
                    if (!parkedField.isSaved()) {
                        BaseLogger.INSTANCE.logError(TAG, "Parked field not saved: " + field.getFieldName());
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
