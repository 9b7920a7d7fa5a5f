/*
 * Builds a SOAP 1.2 envelope that carries an encrypted XML payload to a SendData operation. The
 * constructor stamps the current time, encrypts the payload with a key derived from that
 * timestamp, and only when encryption succeeds adds the Date and Data body properties, chooses the
 * service and endpoint, writes the WS-Addressing Action and To headers and fills the HTTP header
 * list. isEncryptedOk records which path ran; when it is false, the body, the addressing headers
 * and headerProperties are never set and usedURL stays empty.
 */
package com.lordevo.router.connect.api_methods

import com.lordevo.router.connect.soap.SecurityModule.Encryption
import com.lordevo.router.utilities.DestinyConstants
import com.lordevo.router.utilities.gv.GlobalUrl

import java.sql.Timestamp
import java.text.SimpleDateFormat

import org.ksoap2.HeaderProperty
import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.MarshalBase64
import org.ksoap2.serialization.PropertyInfo
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.kxml2.kdom.Element

/**
 * base64EncodeRequired turns on base64 marshalling with SOAP encoding, and serviceVerification
 * chooses between the verification and form services.
 */
class SendDataFrame(name: String, nameSpace: String, dataXml: String, base64EncodeRequired: Boolean, serviceVerification: Boolean) :
    SoapSerializationEnvelope(SoapEnvelope.VER12) {

    val headerProperties = ArrayList<HeaderProperty>()
    /**
     * This has no initializer, so init assigns it on both the failure and the success branch.
     */
    var isEncryptedOk:Boolean
        private set
    /**
     * This stays empty when encryption fails or when no saved URL entry matches the pen maker.
     */
    var usedURL:String = ""
        private set
    var usedService:String = ""
        private set
    companion object {
        private const val START_CRYPT_INDEX = 0
        private const val FINISH_CRYPT_INDEX = 9
        private const val END_CRYPT_INDEX = 8
        private const val DATA = "Data"
        private const val DATE = "Date"
        /**
         * The pattern yields 15 characters: an 8-character date, a space at index 8 and a
         * 6-character time starting at index 9. The crypt index constants depend on this layout.
         */
        private var dateFormat = "ddMMyyyy hhmmss"
        private const val formManager_live = "https://forms.example/XPLSWCF_Service/service/DestFormServiceSec.svc"
        private const val formManager_n3 = "https://forms.example/XPLSWCF_Service64/service/DestFormServiceSec.svc"
        private const val FORM_SERVICE_API = "http://forms-internal.example/XPLSWCF_Service64/service/DestFormServiceSec.svc"
        private var VERIFICATION_SERVICE_API = "ISvcCenterSecService/"
        private var uploadMethodName = "SendData"
        private var WSA = "http://www.w3.org/2005/08/addressing"
        private var FORM_SERVICE = "IDestFormServiceSec/"
        private var VERIFICATION_SERVICE ="ISvcCenterSecService/"
        private var ELEMENT_ACTION ="Action"
        private var ELEMENT_TO = "To"
        private var HEADER_CONTENT_TYPE = "Content-Type"
        private var HEADER_APPLICATION = "application/soap+xml"
        private var HEADER_ACCEPT = "Accept"
        private var HEADER_CONNECTION =  "Connection"
        private var HEADER_CONNECTION_TYPE = "close"

        /**
         * This returns the same method name that initHeaderOut appends to the Action header, and
         * callers can read it without an instance.
         */
        fun getUploadMethodOfGetData(): String { return uploadMethodName}
    }
    init {
        val soapObject = SoapObject(nameSpace, name)
        val sdf = SimpleDateFormat(dateFormat)
        val gmt = Timestamp(System.currentTimeMillis())
        // SimpleDateFormat formats in the device's default time zone, whatever the variable name
        // suggests.
        val currentTime = sdf.format(gmt)
        // The same currentTime string later becomes the Date property, so the key and the sent
        // Date always come from one timestamp.
        val crypted_data = convertData(dataXml, currentTime, 1)
        if (crypted_data ==null) {
            isEncryptedOk=false
        }
        else {
            isEncryptedOk =true
            initSendData(nameSpace, currentTime, crypted_data, soapObject)
            dotNet = true
            if (base64EncodeRequired) {
                MarshalBase64().register(this)
                encodingStyle = SoapSerializationEnvelope.ENC
            }
            setOutputSoapObject(soapObject)
            // initUsedURL must run before initHeaderOut, because the header elements read
            // usedService and usedURL.
            initUsedURL(serviceVerification)
            initHeaderOut(nameSpace)
            setAddAdornments(false)
            implicitTypes = false
            buildHeaderProperties()
        }
    }
    private fun initSendData(nameSpace: String, currentTime: String, crypted_data: String, soapObject: SoapObject) {
        //Get date parameter
        val datePInfo = PropertyInfo()
        datePInfo.name = DATE
        datePInfo.type = PropertyInfo.STRING_CLASS
        datePInfo.value = currentTime
        datePInfo.namespace = nameSpace
        soapObject.addProperty(datePInfo)
        //Get data parameter
        val dataPInfo = PropertyInfo()
        dataPInfo.name = DATA
        dataPInfo.type = PropertyInfo.STRING_CLASS
        dataPInfo.value = crypted_data
        dataPInfo.namespace = nameSpace
        soapObject.addProperty(dataPInfo)
    }
    private fun initUsedURL(isVerificationService: Boolean) {
       if (isVerificationService){
           usedService =  VERIFICATION_SERVICE
           usedURL = VERIFICATION_SERVICE_API
       }
       else {
           usedService = FORM_SERVICE
           // The URL of the pen in use, the first entry for its maker as the Settings screen saves it
           val penMaker = if (DestinyConstants.neoVerification) "Neo Smartpen" else "DP201/io2 Pen"
           // If no entry has a matching penMaker, the URL falls back to an empty string and the To
           // header is sent empty.
           usedURL = GlobalUrl.getInstance().url.firstOrNull{it.penMaker == penMaker}?.getUrl() ?: ""
       }
    }
    private fun initHeaderOut(nameSpace: String) {
        val elementAction = Element().createElement(WSA, ELEMENT_ACTION)
        // With a namespace N on the form path, the Action text is N + "IDestFormServiceSec/" +
        // "SendData".
        elementAction.addChild(Element.TEXT, nameSpace + usedService + uploadMethodName)
        val elementTo = Element().createElement(WSA, ELEMENT_TO)
        elementTo.addChild(Element.TEXT, usedURL)
        headerOut = arrayOf(elementAction, elementTo)
    }
    private fun buildHeaderProperties() {
        headerProperties.add(HeaderProperty(HEADER_CONTENT_TYPE, HEADER_APPLICATION))
        headerProperties.add(HeaderProperty(HEADER_ACCEPT, HEADER_APPLICATION))
        headerProperties.add(HeaderProperty(HEADER_CONNECTION, HEADER_CONNECTION_TYPE))
    }

    // The key is built from the time part of the timestamp, a fixed secret and the date part
    private fun convertData(dataXML: String, timestampString: String, mode: Int): String? {
        // For a formatted value "ddMMyyyy hhmmss", substring(9) gives "hhmmss" and substring(0, 8)
        // gives "ddMMyyyy", so the space at index 8 never enters the key. The mode and the flag go
        // to Encryption unchanged, and a null result makes init mark the frame as failed.
        return Encryption.convertData(
            dataXML,
            timestampString.substring(FINISH_CRYPT_INDEX) + "ENCRYPTION_KEY_PLACEHOLDER" +
                    timestampString.substring(START_CRYPT_INDEX, END_CRYPT_INDEX),
            mode,
            false
        )
    }
}
