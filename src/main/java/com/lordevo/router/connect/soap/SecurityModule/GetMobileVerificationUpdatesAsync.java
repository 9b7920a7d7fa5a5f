package com.lordevo.router.connect.soap.SecurityModule;

import android.content.Context;
import android.os.AsyncTask;

import com.lordevo.router.connect.api_methods.GetMobileVerificationUpdates;
import com.lordevo.router.connect.api_methods.SecureResponse;
import com.lordevo.router.core.TransactionFileHandler;
import com.lordevo.router.database.SavedSettingsDAO;
import com.lordevo.router.database.VerificationApplicationDAO;
import com.lordevo.router.database.beans.PageRangeBean;
import com.lordevo.router.service.DestinyService;
import com.lordevo.router.utilities.BaseLogger;
import com.lordevo.router.utilities.DestinyConstants;
import com.lordevo.router.utilities.FileTools;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server (getmobileverificationupdates) for the verification definitions newer than the
 * versions this device holds (SavedSettingsDAO.getVerificationVersions: application version,
 * print version), and stores what comes back. The reply's extradata holds:
 * <pre>
 * &lt;verificationupdates appversion="5" printversion="3"&gt;
 *   &lt;app key="42" start="1.10.100.0" end="1.10.100.99"/&gt;          (every range of every application)
 *   &lt;descriptor appkey="42" userwait="true"&gt;descriptor XML as text&lt;/descriptor&gt;
 *   &lt;lookup key="7"&gt;lookup XML as text&lt;/lookup&gt;
 * &lt;/verificationupdates&gt;
 * </pre>
 * Range ends are page addresses, dotted or as the 12-digit form of
 * TransactionFileHandler.formatPageAddress. When app elements come, they replace all
 * VerificationApplication rows; each descriptor is written to desc/&lt;appkey&gt;/&lt;appkey&gt;_&lt;userwait&gt;.xml,
 * each lookup to lookup/&lt;key&gt;/&lt;key&gt;_false.xml; the versions given are stored last, and
 * VERIFY_ALL is set when applications or descriptors came. An empty element, or none, means the
 * device is up to date.
 */
public class GetMobileVerificationUpdatesAsync extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "GetMobVerUpdAsync";

    private final Context context;

    public GetMobileVerificationUpdatesAsync(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return update(false);
    }

    /**
     * Runs on the calling thread. With reset set (after ResetVerificationAsyncSecure), the status
     * stays "resetting" until the download is done; otherwise it is "downloading". Either way it
     * is "updated" (0) at the end. True when the reply was stored.
     */
    public boolean runFromCallerThread(boolean reset) {
        return update(reset);
    }

    private boolean update(boolean reset) {
        DestinyService.setUpdateVerificationStatus(reset ? DestinyConstants.SET_VERIFICATION_STATUS_RESETING
                : DestinyConstants.SET_VERIFICATION_STATUS_DOWNLOADING);
        try {
            SavedSettingsDAO savedSettingsDAO = new SavedSettingsDAO();
            long[] versions = savedSettingsDAO.getVerificationVersions(context);
            String phoneNumber = savedSettingsDAO.getSettingCheck(context, "PHONE_NUMBER");
            GetMobileVerificationUpdates request = new GetMobileVerificationUpdates(context, phoneNumber, versions[0], versions[1]);
            String result = new SendData().sendDataCall(request.buildXml(""), false, false);
            if (result == null) {
                BaseLogger.INSTANCE.logError(TAG, "No answer from the server");
                return false;
            }
            SecureResponse secureResponse = new SecureResponse(result);
            if (secureResponse.getErrorCode() != 0) {
                BaseLogger.INSTANCE.logWarningMessage(TAG, "errorCode: " + secureResponse.getErrorCode() + ", message: " + secureResponse.getMessage());
                return false;
            }
            Document extraData = secureResponse.getExtraData();
            if (extraData == null) {
                return true;
            }
            return store(extraData, versions, savedSettingsDAO);
        } catch (Exception e) {
            BaseLogger.INSTANCE.logError(TAG, "Exception updating verification: " + e.toString());
            return false;
        } finally {
            DestinyService.setUpdateVerificationStatus(DestinyConstants.SET_VERIFICATION_STATUS_UPDATED);
        }
    }

    private boolean store(Document extraData, long[] versions, SavedSettingsDAO savedSettingsDAO) throws Exception {
        Element updates = (Element) extraData.getElementsByTagName("verificationupdates").item(0);
        if (updates == null) {
            return true;
        }

        List<Element> apps = children(updates, "app");
        if (apps.size() > 0) {
            VerificationApplicationDAO verificationApplicationDAO = (VerificationApplicationDAO) VerificationApplicationDAO.getInstance();
            verificationApplicationDAO.clearAllRecords(context);
            for (int i = 0; i < apps.size(); i++) {
                Element app = apps.get(i);
                int appKey = Integer.parseInt(app.getAttribute("key").trim());
                long start = Long.parseLong(TransactionFileHandler.formatPageAddress(app.getAttribute("start").trim()));
                long end = Long.parseLong(TransactionFileHandler.formatPageAddress(app.getAttribute("end").trim()));
                PageRangeBean pageRangeBean = new PageRangeBean(context);
                pageRangeBean.setAppKey(appKey);
                pageRangeBean.setPageRangeStart(start);
                pageRangeBean.setPageRangeEnd(end);
                if (!pageRangeBean.isSaved()) {
                    BaseLogger.INSTANCE.logError(TAG, "Application " + appKey + " not stored");
                    return false;
                }
            }
        }

        File descDir = FileTools.getDirTarget(context, "desc");
        List<Element> descriptors = children(updates, "descriptor");
        for (int i = 0; i < descriptors.size(); i++) {
            Element descriptor = descriptors.get(i);
            int appKey = Integer.parseInt(descriptor.getAttribute("appkey").trim());
            boolean userWait = Boolean.parseBoolean(descriptor.getAttribute("userwait").trim());
            FileTools.writeFile(new File(descDir, String.valueOf(appKey)), appKey + "_" + userWait + ".xml",
                    descriptor.getTextContent().getBytes(StandardCharsets.UTF_8));
        }

        File lookupDir = FileTools.getDirTarget(context, "lookup");
        List<Element> lookups = children(updates, "lookup");
        for (int i = 0; i < lookups.size(); i++) {
            Element lookup = lookups.get(i);
            int lookupKey = Integer.parseInt(lookup.getAttribute("key").trim());
            FileTools.writeFile(new File(lookupDir, String.valueOf(lookupKey)), lookupKey + "_false.xml",
                    lookup.getTextContent().getBytes(StandardCharsets.UTF_8));
        }

        // A version the reply leaves out stays as it was.
        long[] newVersions = new long[]{versions[0], versions[1]};
        if (updates.hasAttribute("appversion")) {
            newVersions[0] = Long.parseLong(updates.getAttribute("appversion").trim());
        }
        if (updates.hasAttribute("printversion")) {
            newVersions[1] = Long.parseLong(updates.getAttribute("printversion").trim());
        }
        savedSettingsDAO.setVerificationVersions(context, newVersions);
        // New definitions: the inbox's forms can be verified all at once (reset sets it false).
        if (apps.size() > 0 || descriptors.size() > 0) {
            savedSettingsDAO.saveSetting(context, "VERIFY_ALL", "true");
        }
        return true;
    }

    /** The child elements of this name (not deeper ones). */
    private static List<Element> children(Element parent, String name) {
        List<Element> children = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && name.equals(nodes.item(i).getNodeName())) {
                children.add((Element) nodes.item(i));
            }
        }
        return children;
    }
}
