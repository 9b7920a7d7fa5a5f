/*
 * Sends one SOAP request built from an XML string and returns the decoded response text, or null
 * when encryption, the call or every retry fails. sendDataCall wraps the XML in a SendDataFrame
 * and posts it with a 1200-second timeout. It makes up to five attempts, pausing 5 s after a SOAP
 * fault and 1 s after a response that does not decode. convertData builds a key from the
 * response's first property and uses it to decode the second property through Encryption.
 */
package com.lordevo.router.connect.soap.SecurityModule;

import com.lordevo.router.connect.api_methods.SendDataFrame;
import com.lordevo.router.utilities.BaseLogger;

import org.ksoap2.transport.HttpTransportSE;

public class SendData {

    private final static String TAG = "SendData";

    private static final String NAMESPACE = "http://soap-service.example/";
    private static final String soapName_GetData = "DestInputMsg";

    public String sendDataCall(String requestXML, boolean encrypt, boolean isJpeg) {
        //create the request

        BaseLogger.INSTANCE.logDebugMessage(TAG, "Request: " + requestXML);

        SendDataFrame request = new SendDataFrame(soapName_GetData, NAMESPACE, requestXML, encrypt, isJpeg);

        // If the frame could not encrypt its payload, nothing is sent and the caller gets null.
        if (!request.isEncryptedOk()) {
            return null;
        }

        //create the transport
        HttpTransportSE transport = new HttpTransportSE(request.getUsedURL(), 1200 * 1000);
        transport.debug = true;
        // Setup SOAP action
        String soapAction = NAMESPACE + request.getUsedService() + SendDataFrame.Companion.getUploadMethodOfGetData();
        int maxSendAttempts = 5; //only try 5 times max, then give up
        int counter = 0;

        try {
            do {
                //call the action
                transport.call(soapAction, request, request.getHeaderProperties());
                if (request.bodyIn instanceof org.ksoap2.SoapFault) {
                    org.ksoap2.SoapFault fault = (org.ksoap2.SoapFault) request.bodyIn;
                    BaseLogger.INSTANCE.logWarningMessage(TAG, "sendDataCall - SOAP Fault: " + fault.toString());
                    sleepForTime(5000);
                } else {
                    org.ksoap2.serialization.SoapObject rootObject = (org.ksoap2.serialization.SoapObject) request.bodyIn;
                    // Property 1 holds the payload and property 0 the id that the decoding key is
                    // built from; mode 2 is passed straight to Encryption.
                    String result = rootObject.getProperty(1).toString();

                    result = convertData(result, rootObject.getProperty(0).toString(), 2);
                    if (result != null) {
                        BaseLogger.INSTANCE.logDebugMessage(TAG, "Response: " + result);
                        return result;
                    }
                    sleepForTime(1000);
                }
                counter++;
            } while (counter < maxSendAttempts);
        } catch (Exception e) {
            BaseLogger.INSTANCE.logError(TAG, "sendDataCall - Exception with soap request: " + e.toString());
            sleepForTime(10000);
            return null;
        }
        BaseLogger.INSTANCE.logWarningMessage(TAG, "sendDataCall - Too many unsuccessful send attempts on packet, Request Dump: " + transport.requestDump);
        return null;
    }

    public String convertData(String input_string, String id_string, int encryptMode) {
        // The key is the id from character 9 onward, then the constant text, then the id's first 8
        // characters, so character 8 is left out. An id shorter than 9 characters throws.
        String key = id_string.substring(9) + "ENCRYPTION_KEY_PLACEHOLDER" + id_string.substring(0, 8);
        return Encryption.convertData(input_string, key, encryptMode, false);
    }

    /**
     * An interrupt cuts the pause short and is only logged, so the caller carries on as if the
     * full wait had passed.
     */
    private void sleepForTime(long wait_mills) {
        try {
            Thread.sleep(wait_mills);
        } catch (InterruptedException e) {
            BaseLogger.INSTANCE.logError(TAG, "Exception Sleeping: " + e.toString());
        }
    }
}
