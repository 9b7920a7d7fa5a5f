/*
 * Uploads a stored transaction to the server: first each unsent attachment file in blocks, then
 * the transaction XML, recording sent flags and times in the database as each part succeeds.
 * uploadTransaction drives the process. uploadAttachmentStream opens a file upload, sends the
 * blocks the server asks for through sendSubPacket, and closes the upload; uploadTransactionXml
 * then sends the XML. Every request goes through one SendData instance and carries UserGuid, which
 * the start call sets from the server's reply and an accepted XML upload clears. Results are
 * strings: "0" means success, null means a transport, parse or save failure, and other values are
 * server codes or messages passed back up.
 */
package com.lordevo.router.connect.soap.SecurityModule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.lordevo.router.connect.api_methods.FinishSendFilePacket;
import com.lordevo.router.connect.api_methods.SecureResponse;
import com.lordevo.router.connect.api_methods.SendFilePacket;
import com.lordevo.router.connect.api_methods.SendTransactionXmlFile;
import com.lordevo.router.connect.api_methods.StartSendFilePacket;
import com.lordevo.router.database.ParkedFieldsDAO;
import com.lordevo.router.database.PenTransactionDAO;
import com.lordevo.router.database.SavedSettingsDAO;
import com.lordevo.router.database.TransactionFilesDAO;
import com.lordevo.router.database.beans.PenTransactionBean;
import com.lordevo.router.database.beans.TransactionFileBean;
import com.lordevo.router.utilities.BaseLogger;
import com.lordevo.router.utilities.NavigationHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * Uploads a transaction's attachments in blocks, followed by the transaction XML.
 */
public class UploadTransaction {

    private final static String TAG = "com.lordevo.router.connect.soap.SecurityModule.UploadTransaction";
    private SendData sendDataInstance;

    private PenTransactionBean penTransactionBean;
    private Context context;
    private TransactionFilesDAO transactionFilesDAO;
    private ParkedFieldsDAO parkedFieldsDAO;
    /**
     * Sent with every request. Each start reply replaces it, and an accepted XML upload empties it
     * again.
     */
    public String UserGuid = "";
    /**
     * Bytes per block. It is also sent to the server in the start request, so the block count,
     * buffer sizes and offsets computed here must agree with it.
     */
    private int blockSize = 10000000;

    public UploadTransaction(Context p_context) {
        context = p_context;
        transactionFilesDAO = new TransactionFilesDAO();
        parkedFieldsDAO = new ParkedFieldsDAO();
        sendDataInstance = new SendData();
    }

    /**
     * Returns "0" only when every unsent attachment and then the XML have been accepted and saved.
     * It returns null on a transport, parse or database failure, and otherwise the first server
     * error it meets. Files that already have a send time are skipped, so running it again carries
     * on after the files sent before.
     */
    public String uploadTransaction(PenTransactionBean p_penTransactionBean) throws Exception {
        this.penTransactionBean = p_penTransactionBean;

        Vector<TransactionFileBean> transactionFileList = transactionFilesDAO.getTransactionFiles(penTransactionBean.getKey(), context);
        String[] transactionData;
        String resultUploadAll = "";
        int attachmentsSize = transactionFileList.size();
        for (int i = 0; i < attachmentsSize; i++) {
            TransactionFileBean transactionFileBean = transactionFileList.get(i);
            if (transactionFileBean.getSendTime() == null) {
                resultUploadAll = uploadAttachmentStream(transactionFileBean);
                if (resultUploadAll != null) {
                    if (resultUploadAll.equals("0")) {
                        transactionFileBean.setSent(1);
                        transactionFileBean.setSendTime(new Timestamp(System.currentTimeMillis()));
                        // A failed save stops the whole upload with null before any further file
                        // or the XML is sent.
                        boolean savedInDatabase = transactionFileBean.isSaved();
                        if (!savedInDatabase) {
                            return null;
                        }
                    } else if (resultUploadAll.equals("fileNotFoundOnDevice")) {
                        // The missing file's record is deleted and dropped from the list. The
                        // index and size step back because the next entry shifts into slot i; this
                        // keeps it from being skipped and leaves the missing file out of the XML.
                        transactionFilesDAO.deleteAttachment(context, transactionFileBean.getKey());
                        transactionFileList.remove(i);
                        i--;
                        attachmentsSize--;
                    } else {
                        return resultUploadAll;
                    }
                } else {
                    return null;
                }
            }
        }

        // The XML is built from the remaining attachment list, including files sent on earlier
        // runs, plus the transaction's parked fields. Index 0 is the XML text and index 1 the key
        // passed with it.
        transactionData = XMLBuilder.initialiseTransactionXmlString(penTransactionBean, transactionFileList, parkedFieldsDAO.getParkedFieldsForTransactionKey(context, penTransactionBean.getKey()));

        if (transactionData == null) {
            return null;
        }

        resultUploadAll = uploadTransactionXml(transactionData[0], transactionData[1]);
        if (resultUploadAll == null) {
            return null;
        } else if (resultUploadAll.equals("0")) {
            // On acceptance the transaction gets status 11, sent flag 1 and the current time. A
            // failed save still returns null, even though the server has already taken the XML.
            penTransactionBean.updateStatus(11);
            penTransactionBean.setSent(1);
            penTransactionBean.setSendTime(new Timestamp(System.currentTimeMillis()));
            boolean savedInDatabase = penTransactionBean.isSaved();
            if (!savedInDatabase) {
                return null;
            }
            return "0";
        }

        return resultUploadAll;
    }


    /**
     * Returns "0" when the file is fully sent and finished and "fileNotFoundOnDevice" when the
     * path does not exist. It returns "restart photo" when a block could not be read or sent, null
     * when the start or finish call fails, and otherwise the server's code or message.
     */
    private String uploadAttachmentStream(TransactionFileBean transactionFileBean) throws Exception {
        String resultUploadAll = "";
        int nextPacketId = 0;

        String fileName = transactionFileBean.getFileName();
        String filePath = transactionFileBean.getFilePath();
        // A path ending in a slash is treated as a directory and gets the file name appended; any
        // other path is used as the full file path.
        if (filePath.endsWith("/")) {
            filePath = filePath + fileName;
        }
        String notaryAuthCode = null;
        String messageType = "";
        File photo = new File(filePath);
        if (!photo.exists()) {
            return "fileNotFoundOnDevice";
        }
        long photoLength = photo.length();
        // Floating-point division rounded up, so a partial last block still counts. A 0-byte file
        // gives 0 blocks.
        int numOfBlocks = (int) (Math.ceil((double) photoLength / blockSize));
        // pgc files go out as client, notary (with the transaction's notary PIN as the auth code)
        // or form messages, chosen by the transaction's notary state; every other file type goes
        // out as image.
        if (transactionFileBean.getFileType().equals("pgc")) {
            if (penTransactionBean.isNotaryClient()) {
                messageType = "client";
            } else {
                if (penTransactionBean.getNotaryPin() != null) {
                    notaryAuthCode = penTransactionBean.getNotaryPin();
                    messageType = "notary";
                } else {
                    messageType = "form";
                }
            }
        } else {
            messageType = "image";
        }

        String[] fileStartUploadStatus = startsendfilepacketwithphone(fileName, numOfBlocks, (int) photoLength, messageType, notaryAuthCode);
        if (fileStartUploadStatus != null) {
            if (fileStartUploadStatus[0].equals("0")) {
                // The start reply names the block to send first, so sending need not begin at
                // block 0.
                nextPacketId = Integer.parseInt(fileStartUploadStatus[1]);
                // Every block is blockSize bytes except the last, which gets the remainder. For
                // example, a 25,000,000-byte file has 3 blocks, and block 2 starts at offset
                // 20,000,000 with a buffer of 25,000,000 - 20,000,000 = 5,000,000 bytes.
                byte[] buffer = new byte[(nextPacketId != (numOfBlocks - 1)) ? blockSize : ((int) photoLength - (blockSize * nextPacketId))];
                String[] encodedPacketDetails = sendSubPacket(filePath, nextPacketId * blockSize, buffer, buffer.length, nextPacketId, fileName, numOfBlocks);
                boolean moreToSend;
                // The loop ends when a reply was null, when a read found no bytes (DONE), or when
                // the server names -1 or an id past the last block. A server error code returns at
                // once.
                do {
                    moreToSend = false;
                    if (encodedPacketDetails != null) {
                        if (!encodedPacketDetails[0].equals("DONE")) {
                            if (encodedPacketDetails[0].equals("0")) {
                                nextPacketId = Integer.parseInt(encodedPacketDetails[1]);
                                // With 3 blocks, ids 0 to 2 are sent, and a reply of -1 or 3 ends
                                // the loop.
                                moreToSend = ((nextPacketId != -1) && (nextPacketId <= (numOfBlocks - 1)));
                                if (moreToSend) {
                                    buffer = new byte[(nextPacketId != (numOfBlocks - 1)) ? blockSize : ((int) photoLength - (blockSize * nextPacketId))];
                                    encodedPacketDetails = sendSubPacket(filePath, nextPacketId * blockSize, buffer, buffer.length, nextPacketId, fileName, numOfBlocks);
                                }
                            } else {
                                return encodedPacketDetails[0];
                            }
                        }
                    }
                } while (moreToSend);
                // Null here means the last block could not be read or sent, so the upload is not
                // finished and the caller gets "restart photo".
                if (encodedPacketDetails != null) {
                    resultUploadAll = finishsendfilepacketwithphone(fileName, numOfBlocks);
                    if ("0".equals(resultUploadAll)) {
                        // After a successful finish only jpg2 files are deleted from the device;
                        // other types stay.
                        if (transactionFileBean.getFileType().equals("jpg2")) {
                            new File(filePath).delete();
                        }
                    }
                } else {
                    return "restart photo";
                }
            } else {
                // On a rejected start the server's message, not its code, is returned.
                resultUploadAll = fileStartUploadStatus[1];
            }
        } else {
            return null;
        }

        return resultUploadAll;
    }

    /**
     * Opens a new stream for each block, skips to the offset and reads up to bufferSize bytes,
     * then sends them as one Base64 packet. A read of no bytes returns DONE without a request, and
     * any exception returns null.
     */
    private String[] sendSubPacket(String filePath, int offset, byte[] buffer, int bufferSize, int nextPacketId, String fileName, int numOfBlocks) {
        FileInputStream fstream = null;
        int bytesRead = 0;
        String[] statusMessage;
        try {
            fstream = new FileInputStream(filePath);
            //skip to the block's offset in the file
            fstream.skip(offset);
            bytesRead = fstream.read(buffer, 0, bufferSize);
            if (bytesRead > 0) {
                // Flag 0 is Base64.DEFAULT, which wraps the encoded text with line breaks.
                statusMessage = sendfilepacketwithphone(fileName, Base64.encodeToString(buffer, 0), numOfBlocks, nextPacketId);
            } else {
                statusMessage = new String[]{"DONE", ""};
            }
        } catch (Exception e) {
            BaseLogger.INSTANCE.logError(TAG, e.getMessage());
            return null;
        } finally {
            // The stream is closed on every path, and an error on close is ignored so the result
            // already computed is still returned.
            try {
                if (fstream != null) {
                    fstream.close();
                }
            } catch (Exception ignored) {
            }
        }
        return statusMessage;
    }

    /**
     * scalePercentage is passed to compress as the JPEG quality (0 to 100), not as a size scale.
     * The JPEG bytes come back as Base64 text with line breaks.
     */
    public String getStringImage(String photoPath, int scalePercentage) {
        Bitmap bmp = BitmapFactory.decodeFile(photoPath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, scalePercentage, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Same decoding and compression as getStringImage, but the raw JPEG bytes are returned.
     */
    public byte[] getImage(String photoPath, int scalePercentage) {
        Bitmap bmp = BitmapFactory.decodeFile(photoPath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, scalePercentage, baos);
        return baos.toByteArray();
    }

    /**
     * Opens an upload for one file and returns {"0", first block id} or {code, message}, or null
     * if the call or parsing fails. This is the only reply whose GUID replaces UserGuid, and that
     * happens before the error code is checked.
     */
    private String[] startsendfilepacketwithphone(String fileName, int numOfBlocks, int fileSizeFull, String messageType, String notaryAuthCode) {
        StartSendFilePacket startSendFPI = new StartSendFilePacket(context, fileName, numOfBlocks, blockSize, fileSizeFull, notaryAuthCode, messageType, penTransactionBean.getKey());
        String result = sendDataInstance.sendDataCall(startSendFPI.buildXml(UserGuid), false, false);
        if (result == null) {
            return null;
        }
        String errorCode;
        String messageString = "";
        try {
            SecureResponse secureResponse = new SecureResponse(result);
            UserGuid = secureResponse.getUserGuid();
            if (secureResponse.getErrorCode() == Integer.parseInt("0")) {
                errorCode = "0";
                return new String[]{errorCode, secureResponse.getNextPacketId() + ""};
            } else {
                // These codes open the login screen, but the error is still returned to the
                // caller.
                if (secureResponse.getErrorCode() == 100 || secureResponse.getErrorCode() == 101 ||
                        secureResponse.getErrorCode() == 110 || secureResponse.getErrorCode() == 120 || secureResponse.getErrorCode() == 130 || secureResponse.getErrorCode() == 140) {
                    NavigationHelper.INSTANCE.startLoginActivityWithExpiredToken(context);
                } else if (secureResponse.getErrorCode() == 180 || secureResponse.getErrorCode() == 190) {
                    //mark the transaction as awaiting notary and save it
                    penTransactionBean.setAwaitingNotary(true);
                    penTransactionBean.setNotaryStatus(PenTransactionDAO.NOTARY_STATUS_AWAITING_QUESTIONS);
                    penTransactionBean.updateStatus(99);
                    // The save is retried until it returns true, so the upload thread stays here
                    // until the database accepts it.
                    while (penTransactionBean.isSaved() != true) {
                    }
                }
                BaseLogger.INSTANCE.logWarningMessage(TAG, "startsendfilepacketwithphone - errorCode: " + secureResponse.getErrorCode() + ", messageString: " + secureResponse.getMessage());
                errorCode = secureResponse.getErrorCode() + "";
                messageString = secureResponse.getMessage();
                return new String[]{errorCode, messageString};
            }
        } catch (Exception ex) {
            BaseLogger.INSTANCE.logDebugMessage(TAG, "startsendfilepacketwithphone - Exception reading server response:\n");
            return null;
        }
    }

    /**
     * Sends one block with encryption on and returns {"0", next block id} or {code, message}, with
     * the same login and notary handling as the start call. fileName and numOfBlocks are not part
     * of this request.
     */
    private String[] sendfilepacketwithphone(String fileName, String packetData, int numOfBlocks, int blockNumber) {
        SendFilePacket sendFPI = new SendFilePacket(context, packetData, blockNumber);
        String result = sendDataInstance.sendDataCall(sendFPI.buildXml(UserGuid), true, false);
        if (result == null) {
            return null;
        }
        String errorCode = null;
        String messageString = null;

        try {
            SecureResponse secureResponse = new SecureResponse(result);
            if (secureResponse.getErrorCode() == Integer.parseInt("0")) {
                errorCode = "0";
                return new String[]{errorCode, secureResponse.getNextPacketId() + ""};
            } else {
                if (secureResponse.getErrorCode() == 100 || secureResponse.getErrorCode() == 101 ||
                        secureResponse.getErrorCode() == 110 || secureResponse.getErrorCode() == 120 || secureResponse.getErrorCode() == 130 || secureResponse.getErrorCode() == 140) {
                    NavigationHelper.INSTANCE.startLoginActivityWithExpiredToken(context);
                } else if (secureResponse.getErrorCode() == 180 || secureResponse.getErrorCode() == 190) {
                    //mark the transaction as awaiting notary and save it
                    penTransactionBean.setAwaitingNotary(true);
                    penTransactionBean.setNotaryStatus(PenTransactionDAO.NOTARY_STATUS_AWAITING_QUESTIONS);
                    penTransactionBean.updateStatus(99);
                    while (penTransactionBean.isSaved() != true) {

                    }
                }
                BaseLogger.INSTANCE.logWarningMessage(TAG, "sendfilepacketwithphone - errorCode: " + secureResponse.getErrorCode() + ", messageString: " + secureResponse.getMessage());
                errorCode = secureResponse.getErrorCode() + "";
                messageString = secureResponse.getMessage();
                return new String[]{errorCode, messageString};
            }
        } catch (Exception ex) {
            BaseLogger.INSTANCE.logError(TAG, "sendfilepacketwithphone - Exception reading server response:\n" + ex.getMessage());
            return null;
        }
    }

    /**
     * Returns "0" on success and null if the call or parsing fails. On a server error it returns
     * the message rather than the code, and only the login codes get handling here.
     */
    private String finishsendfilepacketwithphone(String fileName, int numOfBlocks) {
        FinishSendFilePacket finishSendFPI = new FinishSendFilePacket(context, fileName, numOfBlocks);
        String result = sendDataInstance.sendDataCall(finishSendFPI.buildXml(UserGuid), false, false);
        if (result == null) {
            return null;
        }
        String errorCode;
        String messageString;
        try {
            SecureResponse secureResponse = new SecureResponse(result);
            if (secureResponse.getErrorCode() == Integer.parseInt("0")) {
                errorCode = "0";
                return errorCode;
            } else {
                if (secureResponse.getErrorCode() == 100 || secureResponse.getErrorCode() == 101 ||
                        secureResponse.getErrorCode() == 110 || secureResponse.getErrorCode() == 120 || secureResponse.getErrorCode() == 130 || secureResponse.getErrorCode() == 140) {
                    NavigationHelper.INSTANCE.startLoginActivityWithExpiredToken(context);
                }
                BaseLogger.INSTANCE.logWarningMessage(TAG, "finishsendfilepacket - errorCode: " + secureResponse.getErrorCode() + ", messageString: " + secureResponse.getMessage());
                messageString = secureResponse.getMessage();
            }
        } catch (Exception ex) {
            BaseLogger.INSTANCE.logError(TAG, "finishsendfilepacket - Exception reading server response:\n" + ex.getMessage());
            return null;
        }

        return messageString;
    }

    /**
     * Returns "0" after emptying UserGuid, so the next start request carries no GUID. On a server
     * error it returns the server's message, and null if the call or parsing fails.
     */
    private String uploadTransactionXml(String transactionXmlString, String transactionKey) {
        String errorCode = null;
        String message = null;
        SendTransactionXmlFile sendTransactionXmlFile = new SendTransactionXmlFile(context, transactionXmlString, transactionKey);
        String result = sendDataInstance.sendDataCall(sendTransactionXmlFile.buildXml(UserGuid), false, false);
        if (result == null) {
            return null;
        }
        try {
            SecureResponse secureResponse = new SecureResponse(result);
            SavedSettingsDAO savedSettingsDAO = new SavedSettingsDAO();
            long[] verificationVersionLongs = savedSettingsDAO.getVerificationVersions(context);
            long formVisVersionNumber = verificationVersionLongs[0];
            long docVisVersionNumber = verificationVersionLongs[1];

            if (secureResponse.getErrorCode() == Integer.parseInt("0")) {
                errorCode = "0";
                secureResponse.setUserGuid("");
                UserGuid = "";
                return errorCode;
            } else {
                if (secureResponse.getErrorCode() == 100 || secureResponse.getErrorCode() == 101 ||
                        secureResponse.getErrorCode() == 110 || secureResponse.getErrorCode() == 120 || secureResponse.getErrorCode() == 130 || secureResponse.getErrorCode() == 140) {
                    NavigationHelper.INSTANCE.startLoginActivityWithExpiredToken(context);
                } 
                BaseLogger.INSTANCE.logWarningMessage(TAG, "uploadTransactionXml - errorCode: " + secureResponse.getErrorCode() + ", messageString: " + secureResponse.getMessage());
                message = secureResponse.getMessage();
            }
        } catch (Exception ex) {
            BaseLogger.INSTANCE.logError(TAG, "uploadTransactionXml - Exception reading server response:\n" + ex.getMessage());
            return null;
        }

        return message;
    }

}
