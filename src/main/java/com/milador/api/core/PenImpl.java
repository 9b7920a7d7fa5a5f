/*
 * Wraps one pen request, given as raw bytes or as an HTTP request. The constructors read the whole
 * body and check a fixed prefix that marks a secure wrapper. That wrapper may be decrypted and its
 * ticket validated. A protocol driver is then chosen, and its request decoder answers every later
 * query. Pages are converted from the decoder's pages on first use, through a PAD parser storage,
 * a mapped PAD file or a default PAD, and that needs an application name. Redirect, confirm,
 * authenticate, commit and abort build a reply through PenResponseFactory and writeResponse, but
 * only when pgcOriginated is false.
 */
package com.milador.api.core;

import com.milador.infra.core.pensoftware.Constants;
import com.milador.infra.core.pensoftware.PenResponseFactory;
import com.milador.infra.core.pensoftware.PenSoftware;
import com.milador.infra.core.pensoftware.PenSoftwareVersion;
import com.milador.infra.core.pensoftware.PropertyAccess;
import com.milador.infra.core.pensoftware.PropertySet;
import com.milador.infra.core.protocol.ProtocolDriverFinder;
import com.milador.infra.core.protocol.ProtocolPage;
import com.milador.infra.core.protocol.ProtocolVersion;
import com.milador.infra.core.protocol.RequestDecoder;
import com.milador.infra.core.protocol.ResponseEncoder;
import com.milador.infra.core.protocol.ServerProtocolDriver;
import com.milador.infra.core.protocol.UnknownFieldException;
import com.milador.infra.core.protocol.Value;
import com.milador.infra.core.security.ApplicationRequestDecoder;
import com.milador.infra.core.security.ApplicationResponseEncoder;
import com.milador.infra.core.security.ApplicationServerProtocolDriver;
import com.milador.infra.core.security.ContentNotDecryptedException;
import com.milador.infra.core.security.PrivateKey;
import com.milador.infra.core.security.PublicKey;
import com.milador.infra.core.security.SecureProtocolDriverFinder;
import com.milador.infra.core.security.SecureProtocolVersion;
import com.milador.infra.core.security.TicketDecoder;
import com.milador.infra.core.security.TicketFactory;
import com.milador.infra.core.security.TicketIdCache;
import com.milador.infra.core.security.common.KeyStoreHandler;
import com.milador.infra.core.security.common.Utilities;
import com.milador.infra.core.security.common.testkeys.KeyFinder;
import com.milador.patterncore.MalformedPageAddressException;
import com.milador.patterncore.PageAddress;
import com.milador.patterncore.Pidget;
import com.milador.patterncore.Styles;
import com.milador.patterncore.pad.PadLicense;
import com.milador.patterncore.pad.PadParser;
import com.milador.util.Log;
import com.milador.util.collection.ByteArray;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds per-request state. Most getters compute their value on first call and cache it in a field,
 * so reqDec must be set before any of them runs.
 */
class PenImpl implements Pen
{
  
  /**
   * Marker service name that getServiceName(String) replaces with applicationName, so overloads
   * passing it answer under the application's own name.
   */
  private static String PLS_SERVICE_NAME = "USE_PLS_SERVICE_NAME";
  
  
  /**
   * Converted pages, excluding undefined ones, in the order convertPages adds them; null until
   * conversion runs.
   */
  private ArrayList pages = null;
  /**
   * Filled only for PAD parser type 2: every page number from 0 up to the PAD's page count, with
   * empty pages in the gaps. It stays null otherwise, and getPages(boolean) then falls back to
   * pages.
   */
  private ArrayList pagesIncludingEmpties = null;
  private StyleMap styleMap = null;
  private LicenseData licenseData = null;
  /**
   * Long page addresses queued by persistPage; when present, commitTransaction persists these
   * instead of the license key.
   */
  private ArrayList persistPages = null;
  private PenData penData = null;
  private PenOwnerData penOwnerData = null;
  private PenSoftware software = null;
  private byte[] transactionTicket = null;
  /**
   * Key returned by decrypting the request; writeResponse encrypts the reply with it when
   * useEncryption is set.
   */
  private byte[] symmetricKey = null;
  /**
   * Set only after a ticket validates against a known public key; hasTicket tests it.
   */
  private byte[] ticketId = null;
  private boolean useEncryption = false;
  private ApplicationServerProtocolDriver applicationServerProtocolDriver = null;
  private ApplicationRequestDecoder applicationRequestDecoder = null;
  
  /**
   * Makes convertPages run once; the pages, styleMap and undefinedPages getters all call it first.
   */
  private boolean pagesConverted = false;
  private boolean hasStandardizedServiceLicense = false;
  private PenCapabilities penCapabilities = null;
  private String applicationName = null;
  private boolean isConfirmed = false;
  private boolean isConfirmationRequest = false;
  private boolean isAuthenticated = false;
  private boolean isAuthenticationRequest = false;  
  private boolean isBookRequest = false;
  private boolean isEmptyRequest = false;
  /**
   * Cleared on the first setRequestType call, so the request-type flags above are worked out once.
   */
  private boolean requestTypeUnknown = true;
  /**
   * True for the stream constructor, the split constructor and the HTTP path without the secure
   * prefix; false only for the secure HTTP path. Every response method returns at once when it is
   * true, and isFileBased and isPGCRequest report it.
   */
  private boolean pgcOriginated = false;
  /**
   * Doubles as the already-read flag for push data: null means readPushData has not yet succeeded.
   */
  private Value pushDataValue = null;
  private static final int MAX_REQUEST_PAGES = 16;
  private static final int MAX_PROPERTY_FLAGS = 31;
  private static final short PUSH_DATA_PROPERTY_ID = 0x2020;
  private static final short STROKE_FORMAT_VERSION_MIN = 0x01;
  private static final short STROKE_FORMAT_VERSION_MAX = 0x100;
  private static final short SECURITY_VERSION_MIN = 0x01;
  private static final short SECURITY_VERSION_MAX = 0x7F7F;
  private static final short PEN_PROTOCOL_VERSION_MIN = 0x01;
  private static final short PEN_PROTOCOL_VERSION_MAX = 0x7F7F;
  private String pushDataFormsInstanceId = null;
  private PageAddress pushDataPageAddress = null;
  /**
   * -1 means not yet computed; getStrokeTimeDiff fills it once and then returns the cached value.
   */
  private long strokeTimeDiff = -1;
  private ArrayList undefinedPages = null;
  private ArrayList requestPageList = null;
  private ArrayList requestPropertyList = null;
  /**
   * Set by the split constructor; write then encodes the split decoder instead of copying
   * penProtocolBuffer.
   */
  boolean splitPen = false;
  private RequestDecoder reqDec;
  /**
   * Pen protocol bytes of the request, which write copies out unchanged; on the secure path these
   * are the inner bytes after unwrapping.
   */
  private byte[] penProtocolBuffer;
  private PadParserStorage padParserStorage;
  private ProtocolVersion protocolVersion;
  private ServerProtocolDriver protocolDriver;
  private ResponseEncoder respEnc;
  private long strokeTransactionId;
  private long strokePenId;
  private HttpServletResponse sRes;
  private SecureProtocolVersion secureProtocolVersion;
  private long securePenId;
  
  /** Creates a readable Pen object. */
  PenImpl(final InputStream inStream, final PadParserStorage padParserStorage, final PadLicense knownLicense) throws PenCreationException
  {
    // Delegates with a null application name, so pages stay unreachable until setApplicationName
    // supplies one.
    this(inStream, padParserStorage, knownLicense, null);
  }

  /** Creates a readable Pen object for the given application name. */
  PenImpl(final InputStream inStream, final PadParserStorage padParserStorage, final PadLicense knownLicense, String applicationName) throws PenCreationException
  {
    // Sets applicationName first; the rest of the state is filled from the stream below.
    this(applicationName);
  
    try
    {                              
      // Only the byte count the stream reports as available is read; the loop keeps reading until
      // exactly that many arrive and fails if the stream ends early.
      int bytesAvail = inStream.available();
      Log.trace(this, "PenImpl.read(): bytes available == " + bytesAvail);
      this.penProtocolBuffer = new byte[bytesAvail];
      int totalBytesRead = 0;
      boolean useKL = false;
      
      for(;totalBytesRead < bytesAvail;)
      {
        int bytesRead = inStream.read(this.penProtocolBuffer , totalBytesRead , bytesAvail - totalBytesRead);
        if (bytesRead < 0)
          throw new IOException("Stream ended before the available bytes were read");
        totalBytesRead += bytesRead;
        Log.trace(this, "bytesRead == " + totalBytesRead + ", available == " + bytesAvail);
      }
      
      ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.penProtocolBuffer);
      this.padParserStorage = padParserStorage;
      // The version is read from the front of the buffer and picks the driver; the decoder then
      // reads the rest of the same stream, so this order must hold.
      this.protocolVersion = ProtocolVersion.create(byteArrayInputStream);
      this.protocolDriver = ProtocolDriverFinder.findServerProtocolDriver(this.protocolVersion);
      this.reqDec = this.protocolDriver.createRequestDecoder(byteArrayInputStream);
      this.respEnc = this.protocolDriver.createResponseEncoder();
      this.pgcOriginated = true;
      this.software = PenSoftware.get(PenSoftwareVersion.create(this.reqDec, PenSoftwareVersion.LATEST));
      // These three read properties through reqDec, so they must come after the decoder is
      // created; each falls back to 0 when its property can't be read.
      this.strokeTransactionId = getStrokeTransactionId();
      this.strokePenId = getStrokePenId();
      this.strokeTimeDiff = getStrokeTimeDiff();
      
      // A supplied license is loaded now, so getLicenseData never asks the PAD parser storage for
      // one.
      if(knownLicense != null)
      {
        useKL = true;
      }
      
      this.hasStandardizedServiceLicense = useKL;
      
      if(useKL)
      { 
        Log.trace(this, " loading standardized service license ");
        this.licenseData = new LicenseDataImpl(knownLicense);
      }
    } 
             
    catch(Exception e)
    {
      // Any failure, such as a short stream or an unknown protocol version, reaches the caller as
      // PenCreationException wrapping the cause.
      throw new PenCreationException(" Error creating Pen " + e.toString(), e);
    }
  }
  

  /** Creates a pen object from split request data */
  private PenImpl(RequestDecoder decoder)
  {
    // Split pens carry only the decoder; protocolVersion, software and respEnc stay null, and
    // pgcOriginated turns the response methods into no-ops for them.
    this.reqDec = decoder;
    this.splitPen = true;
    this.pgcOriginated = true;
  }
  
  /** Constructor that sets the applicationName. */
  private PenImpl(String applicationName)
  {
    this.applicationName = applicationName;
  }
  
  /** Creates a readable Pen object, with a cache for the ticket ids */
  PenImpl(final HttpServletRequest req, final HttpServletResponse resp, final PadParserStorage padParserStorage, 
    final KeyStoreHandler keyStoreHandler, final PadLicense knownLicense, final TicketIdCache ticketIdCache, String applicationName) throws PenCreationException
  {
    this(applicationName);
    try
    {            
      req.getHeader("Transfer-Encoding");   
      // getContentLength gives -1 when the length is unknown; that case is read in 256-byte chunks
      // below.
      int requestLength = req.getContentLength();      
      Log.trace(this, "PenImpl(): requestLength == " + requestLength);
      this.sRes = resp;      
      boolean useKL = false;
      
      if(knownLicense != null)
      {
        useKL = true;
      }
      
      this.hasStandardizedServiceLicense = useKL;
      
      if(useKL)
      {
        Log.trace(this, " loading standardized service license ");
        this.licenseData = new LicenseDataImpl(knownLicense);
      }
            
      this.padParserStorage = padParserStorage;
           
      InputStream inStream;
      
      inStream = req.getInputStream();  
      byte[] allByteArr = null;
      
      // Known length: read exactly requestLength bytes, failing if the body ends before that.
      if (requestLength > -1)
      { 
        allByteArr = new byte[requestLength];
        int tot = 0;
        
        while (tot < requestLength)
        {
          int bytesRead = inStream.read(allByteArr,tot,requestLength-tot);
          if (bytesRead < 0)
            throw new IOException("Request body ended before the declared content length");
          tot += bytesRead;
        }            
      }
      
      else
      {
        // Unknown length: append chunks until read returns 0 or -1. A 600-byte body may arrive as
        // chunks of 256, 256 and 88 bytes, each copied at its real size.
        ByteArray b = new ByteArray();
        byte[] tmp = new byte[256];
        int rc = inStream.read(tmp);
        while (rc > 0)
        {
          // append only the bytes actually read
          byte[] chunk = new byte[rc];
          System.arraycopy(tmp, 0, chunk, 0, rc);
          b.append(chunk);
          rc = inStream.read(tmp);
        }            
        allByteArr = b.toArray();
      }
        
      boolean secure = false;
      
      // A fixed four-byte prefix marks the secure wrapper; any other start is taken as plain pen
      // protocol. A body shorter than four bytes throws here and surfaces as PenCreationException.
      if(allByteArr[0] == 0x01 && allByteArr[1] == 0x00 && allByteArr[2] == 0x00 && allByteArr[3] == 0x04)
      {
        secure = true;
      }    
      
      ByteArrayInputStream byteIn = new ByteArrayInputStream(allByteArr);
      
      // Plain path: the same setup as the stream constructor, and pgcOriginated makes every
      // response method return without writing.
      if(!secure)
      {
        this.pgcOriginated = true;
        this.penProtocolBuffer = allByteArr;
        this.protocolVersion = ProtocolVersion.create(byteIn);
        this.protocolDriver = ProtocolDriverFinder.findServerProtocolDriver(this.protocolVersion);
        this.reqDec = this.protocolDriver.createRequestDecoder(byteIn);
        this.respEnc = this.protocolDriver.createResponseEncoder();
        this.software = PenSoftware.get(PenSoftwareVersion.create(this.reqDec, PenSoftwareVersion.LATEST));
        this.strokeTransactionId = getStrokeTransactionId();
        this.strokePenId = getStrokePenId();
        this.strokeTimeDiff = getStrokeTimeDiff();
        useKL = false;
        
        if(knownLicense != null)
        {
          useKL = true;
        }
        
        this.hasStandardizedServiceLicense = useKL;
        
        if(useKL)
        {
          Log.trace(this, " loading standardized service license ");
          this.licenseData = new LicenseDataImpl(knownLicense);
        }
      }
            
      else
      {        
        // Secure path: the wrapper version picks an application-level driver. Its decoder exposes
        // the pen id, the encryption state, the key id and the inner pen protocol stream.
        this.secureProtocolVersion = new SecureProtocolVersion(byteIn);
        this.applicationServerProtocolDriver = SecureProtocolDriverFinder.findApplicationServerProtocolDriver(this.secureProtocolVersion);
        this.applicationRequestDecoder = this.applicationServerProtocolDriver.createApplicationRequestDecoder(byteIn);
        this.securePenId = applicationRequestDecoder.getPenId();
        
        if (applicationRequestDecoder.isEncrypted())
        {            
          Log.trace(this, "Request was encrypted"  );          
          useEncryption = true;          
          
          // With a key store, the private key is looked up by id. Without one, only the built-in
          // decryption key is accepted, and any other key id aborts construction.
          int applicationKeyId = applicationRequestDecoder.getApplicationKeyId();
          PrivateKey privateKey = null;
          
          if(keyStoreHandler != null)
          {
            privateKey = keyStoreHandler.getPrivateKey(applicationKeyId);
          }
          
          else 
          {
            if (applicationKeyId != KeyFinder.getApplicationDecryptionKey().getKeyId()){
              throw new PenCreationException(" Couldn't decrypt request due to missing key ");
            }
            privateKey = KeyFinder.getApplicationDecryptionKey();  
          }
          
          // Decrypting yields the symmetric key that writeResponse later uses to encrypt the
          // reply.
          symmetricKey = applicationRequestDecoder.decrypt(privateKey);
          transactionTicket = applicationRequestDecoder.getTicket();
          
          // A request without a ticket leaves ticketId null, so hasTicket returns false.
          if (transactionTicket != null)
          {
            Utilities.traceByteArray(this, transactionTicket, "Ticket");
                       
            TicketDecoder td;
            
            td = TicketFactory.create(this.secureProtocolVersion, new ByteArrayInputStream(transactionTicket)); // decoder
            Log.trace(this, "Ticket server key id : " + td.getServerKeyId() );
            Log.trace(this, "Ticket client key id : " + td.getApplicationKeyId() );
                    
            // A known public key for the ticket's server key id selects validation with an expiry
            // limit. An unknown id falls back to a test authentication key and validation without
            // that limit, and that branch never sets ticketId.
            PublicKey plsPublicKey = PenHome.getPLSPublicKey(td.getServerKeyId());
      
            if(plsPublicKey != null)
            {
              try
              {
                // Expiry limit passed to validate: 600, unless a ticket id cache supplies its own
                // lifetime.
                int maxExpiredTime = 600;
                if(ticketIdCache != null)
                  maxExpiredTime = ticketIdCache.getTicketLifetime();         
                td.validate(plsPublicKey, privateKey, this.securePenId, maxExpiredTime); 
                // Only a ticket that validates here has its id stored and put into the cache,
                // keyed by the ticket timestamp.
                ticketId = td.getTicketId();
                if(ticketIdCache != null)
                {         
                  Log.trace(this, "Adding to ticket id cache " + td.getTimestamp() + " : " + Utilities.byteToHex(ticketId));
                  ticketIdCache.put(td.getTimestamp(), ticketId);
                }
              }
            
              catch (ContentNotDecryptedException excep)
              {
                // content could not be decrypted; continue without a ticket id
              }
            
              catch(Exception e)
              {
                // Any other validation failure rejects the whole request.
                Log.logError(" Error when validating ticket. Used Server key id : " + td.getServerKeyId() +
                  " and Application key id : " + td.getApplicationKeyId());
                throw new PenCreationException("Invalid ticket", e);
              }     
            }
      
            else
            {
              try
              {
                td.validate(KeyFinder.getServerAuthenticationKey(td.getServerKeyId()), privateKey, this.securePenId); 
              }
              
              catch(Exception e)
              {
                Log.logError(" Error when validating ticket. Used Server Test key id : " + td.getServerKeyId() +
                  " and Application key id : " + td.getApplicationKeyId());
                throw new PenCreationException("Invalid ticket", e);
              }        
            }           
          }          
        }
        
        else
        {
          Log.trace(this, "Request was not encrypted");
        }
        
        // The inner pen protocol is read into a buffer as long as the whole request. The loop
        // stops when read returns 0 or -1, or when the buffer is full and the requested length
        // drops to 0.
        InputStream applicationInputStream = this.applicationRequestDecoder.getPenProtocolInputStream();          
        this.penProtocolBuffer = new byte[allByteArr.length];  
        System.out.println("request length: " + requestLength);
        int totalBytesRead = 0;
        int numBytesRead = 0;
        
        while ((numBytesRead = applicationInputStream.read(this.penProtocolBuffer , totalBytesRead , allByteArr.length - totalBytesRead)) > 0)
        {
          totalBytesRead += numBytesRead;
          Log.trace(this, "bytesRead2: " + totalBytesRead);
        }
        // the pen data is shorter than the whole request: keep only the bytes read
        this.penProtocolBuffer = Arrays.copyOf(this.penProtocolBuffer, totalBytesRead);
        
        // From here the inner bytes are decoded as on the plain path, but pgcOriginated stays
        // false, so replies go back through writeResponse.
        ByteArrayInputStream bais = new ByteArrayInputStream(this.penProtocolBuffer);
        this.protocolVersion = ProtocolVersion.create(bais);
        this.protocolDriver = ProtocolDriverFinder.findServerProtocolDriver(this.protocolVersion);
        this.respEnc = this.protocolDriver.createResponseEncoder();
        this.reqDec = this.protocolDriver.createRequestDecoder(bais);
        this.software = PenSoftware.get(PenSoftwareVersion.create(this.reqDec, PenSoftwareVersion.LATEST)); 
        this.strokeTransactionId = getStrokeTransactionId();;
        this.strokePenId = getStrokePenId();
        this.strokeTimeDiff = getStrokeTimeDiff();
      }
               
    } 
               
    catch(Exception e)
    {
      // Every failure in construction is logged and rethrown as PenCreationException with the
      // cause attached.
      Log.logError("Exception in Pen object constructor... throwing PenCreationException",e);
      throw new PenCreationException(" Error creating Pen " + e.toString() , e);
    }
  }
  
  /**
   * Adds only the descriptor's id, boxed as a Short, to the optional property set.
   */
  private void addOptionalProperty(Set propertyMap, PropertySet.PropertyDescriptor propertyDescriptor) throws NoSuchPermissionException
  {
    propertyMap.add(new Short(propertyDescriptor.id));  
  }
  
  /* Converts the protocol pages of the request into Page objects */
  private void convertPages() throws PageException 
  {
    try
    {
      // Conversion needs an application name even when a PAD parser storage is set.
      if (applicationName == null)
        throw new PageException("A pen must have an application name if pages are to be accessible!");

      // A second call only logs and returns, keeping the pages from the first call.
      if (pagesConverted == true)
      {
        Log.logError("PenImpl.convertPages(): Attempt to call method a second time");
        return;
      }
    
      // Each decoder page becomes either style settings or a Page. A Page is built through the PAD
      // parser storage according to its type, or through a PAD file found by application name.
      Iterator pagesIter = this.reqDec.getPages();
      this.pages = new ArrayList();
      PageAddress pushDataPageAddr = null;
      HashMap refPageMap = null;
      int maxAddr = -1, numberOfPages = -1;
      
      while (pagesIter.hasNext())
      {
        ProtocolPage protoPage = (ProtocolPage)pagesIter.next();
        
        // Style-segment pages never become Page objects; their settings go into one shared
        // StyleMap created on first use.
        if (protoPage.getPageAddress().getSegment() == Styles.STYLE_SEGMENT)
        {
          Log.trace(this, "PenImpl.convertPages(): adding style settings from protocol page " + protoPage.getPageAddress().toString());
          
          if (this.styleMap == null)
            this.styleMap = new StyleMap();
          
          this.styleMap.addStyleSettings(protoPage);
        }
        
        else
        {
          Page page;
          
          try 
          {
            if (this.padParserStorage != null)
            {
              int type = this.padParserStorage.getType();
              
              // Type 2: the page number is the page address minus the push data page address. With
              // a push data address of 1000 and a page at 1003, the number is 3 and maxAddr
              // becomes at least 3. Pages are kept by number in refPageMap and placed in order
              // after the loop.
              if(type == 2)
              {
                PageAddress padPageAddr;
                int thisAddr = -1;
                
                if (refPageMap == null)
                  refPageMap = new HashMap();
                 
                // Recreated for each type-2 page, but it is only filled after the loop, so the
                // final list is complete.
                this.pagesIncludingEmpties = new ArrayList();  
                // Needs push data in the request. If it is missing, or its array is empty, this
                // step fails and the outer catch turns that into PageException.
                pushDataPageAddr = getPushDataPageAddress();           
                // Type 2 is cast to PadParserStorageImpl_PoD so the PAD's page count can be read.
                numberOfPages = ((PadParserStorageImpl_PoD) this.padParserStorage).getNumberOfPages();
                Log.trace(this, "PenImpl.convertPages(): push data page address = " + pushDataPageAddr.toString()); 
                padPageAddr = protoPage.getPageAddress();
                thisAddr = (int)(padPageAddr.longValue() - pushDataPageAddr.longValue());
                
                if (maxAddr < thisAddr)
                  maxAddr = thisAddr; 
                     
                Log.trace(this, "PenImpl.convertPages(): adding page. " + "Protocol page address == " 
                  + padPageAddr.toString() + ", page number == " + thisAddr + ", maxPage == " + maxAddr);
                
                page = PageFactory.create(this, this.padParserStorage, padPageAddr, protoPage, 
                  thisAddr, this.strokeTransactionId, this.strokePenId, this.strokeTimeDiff);
                refPageMap.put(new Integer(thisAddr), page);
              }
              
              else if(type == 1 || type == 5)
              {
                // Types 1 and 5 add pages in decoder order. Type 1 addresses every page by the
                // trigger pidget's page address instead of the protocol page's own.
                PageAddress thisAddr = protoPage.getPageAddress();
                
                if (type == 1)
                  thisAddr = reqDec.getTriggerPidgetAddress().getPageAddress();
                
                Log.trace(this, "PenImpl.convertPages(): adding page. " +
                  "Protocol page address == " + thisAddr.toString());
                
                page = PageFactory.create(this, this.padParserStorage, thisAddr, protoPage, this.strokeTransactionId, this.strokePenId, this.strokeTimeDiff);
                
                // Pages the factory returns as UndefinedPage are kept apart and reached only
                // through getUndefinedPages.
                if (page instanceof UndefinedPage)
                {
                  if (this.undefinedPages == null)
                    this.undefinedPages = new ArrayList();
                  this.undefinedPages.add(page);
                }
                
                else
                  this.pages.add(page);
              }
              
              else
              {
                // Any other type fails the whole conversion through the outer catch.
                throw new PageException("Unexpected PAD parser type: " + type);
              }
            }
            
            else
            {
              // No PAD parser storage: the application's address map gives a PAD file path for
              // this page address, with the application's default PAD as fallback. With neither,
              // the whole conversion fails.
              PageAddress pageAddr = null;
              
              File file = null;
              boolean defaultPad = false;

              pageAddr = protoPage.getPageAddress();             
              
              HashMap addrMap = null;
              
              addrMap = PenHome.getAddressMap(this.applicationName);
             
              if (addrMap != null && addrMap.containsKey(pageAddr))
              {
                String path = (String) addrMap.get(pageAddr);
                file = new File(path);
              }
              
              else
              {
                if(PenHome.isDefaultPadRegistered(applicationName))
                {
                  file = new File(PenHome.getDefaultPad(applicationName));
                  defaultPad = true;                 
                }
                
                else
                {
                 throw new PageException("page address " + pageAddr + " could not be matched for application name " + applicationName);
                }
              }
              
              // A new PadParser is built for each page from the chosen file.
              PadParser parser = new PadParser(file);
              long sId = this.strokeTransactionId;
              long pId = this.strokePenId;
              
              page = PageFactory.create(this, parser, protoPage, sId, pId, this.strokeTimeDiff, defaultPad);
              this.pages.add(page);
            }       
          } 
          
          catch (PageCreationException pce)
          {
            // A page the factory can't create is logged and skipped; the other pages still
            // convert.
            Log.logError("PenImpl.convertPages: PageCreationException caught. Info: "  + pce.getInfo() );
            pce.printStackTrace();
          }   
        }
      }
      
      // Type 2 only: walks page numbers 0 to maxAddr. Written pages go into both lists, empty
      // pages only into pagesIncludingEmpties. With pages 0 and 2 written, pages gets 0 and 2,
      // while pagesIncludingEmpties gets 0, an empty 1, and 2.
      if (refPageMap != null)
      {  
        long pushDataAddr = pushDataPageAddr.longValue();
        
        for (int i = 0; i <= maxAddr; i++)
        {
          Page dPage = (Page)refPageMap.get(new Integer(i));
          String message = "PenImpl.convertPages(): adding empty page";
          
          if (dPage != null)
          {
            this.pages.add(dPage);    
            this.pagesIncludingEmpties.add(dPage);
            message = "PenImpl.convertPages(): adding page nbr " + i;
          }
          
          else
          {
            PageAddress padPageAddr = new PageAddress(i + pushDataAddr);
            Page emptyPage = PageFactory.createEmptyPage(this.padParserStorage, padPageAddr, i);
            this.pagesIncludingEmpties.add(emptyPage);
          }
          
          Log.trace(this, message);
        }
        
        /*
          add empty pages after the last written page up to the number of pages of the PAD
        */
        if (numberOfPages != -1)
        {
          // With maxAddr 2 and a PAD of 5 pages, empty pages 3 and 4 are appended.
          for (int i = maxAddr + 1; i < numberOfPages; i++)
          {
            long potentialEmptyPageAddr = i + pushDataAddr;
            PageAddress emptyPageAddr = new PageAddress(potentialEmptyPageAddr);  
            Page emptyPage = PageFactory.createEmptyPage(this.padParserStorage, emptyPageAddr, i);
            this.pagesIncludingEmpties.add(emptyPage);
            Log.trace(this, "PenImpl.convertPages(): adding empty page");
          }
        }
      }
      
      // Set only after success; a failed conversion leaves it false, so the next getter tries
      // again.
      this.pagesConverted = true;
    }
           
    catch (Exception e)
    {
      // Every failure, including a PageException thrown above, is rewrapped with its reason.
      throw new PageException("Could not convert pages. Reason : " + e.toString(), e);
    }
  }
  
  
  
  /**
   * Loads license data for the trigger pidget's page from the PAD parser storage, unless a known
   * license was already set. Returns null when there is no storage; a null result is not cached,
   * so later calls ask again.
   */
  private LicenseData getLicenseData()
  {
    if (this.licenseData == null)
    {
      PageAddress pa = reqDec.getTriggerPidgetAddress().getPageAddress();
      
      if(padParserStorage == null)      
        return null;
      
      licenseData = padParserStorage.getLicenseData(pa);
    }
    return this.licenseData;
  }
  
  /**
   * Copies from the decoder's property map only the entries that isMandatoryProperty accepts,
   * keeping keys and values as they are.
   */
  private Map getMandatoryProperties(RequestDecoder reqDec)
  {
    Map allPropMap = reqDec.getProperties();
    Map mandPropMap = new HashMap();
    
    Iterator i = allPropMap.entrySet().iterator();
    
    while(i.hasNext())
    {
      Map.Entry entry = (Map.Entry)i.next();
      Short k = (Short)entry.getKey();
      
      if(isMandatoryProperty(k.shortValue()))
      {
        mandPropMap.put(entry.getKey(), entry.getValue());
      }
    }
    return mandPropMap;
  }
  
  /**
   * propertyFlags must lie in 0..31, or IllegalValueException is thrown. The set first gets every
   * propagating property id found in the request. Flag bits then add more: value 1 owner e-mail, 2
   * six pen and transaction ids, 4 vCard and locale, 8 cell phone. Flags 5 add the e-mail, vCard
   * and locale ids.
   */
  private void getOptionalProps(short propertyFlags, Set propertyMap) 
    throws IllegalValueException, NoSuchPermissionException
  {
    if (propertyFlags > MAX_PROPERTY_FLAGS || propertyFlags < 0) 
    {
      throw new IllegalValueException("Illegal value of Property Flags: "+propertyFlags);
    } 
          
    else 
    {
      Map map = reqDec.getProperties();
      Iterator it = map.entrySet().iterator();
      
      while(it.hasNext())
      {
        Map.Entry entry = (Map.Entry)it.next();
        Short k = (Short)entry.getKey();
        
        if(isPropagatingProperty(k.shortValue())) 
        {
          propertyMap.add(k);
        }
      }
    
      if ((propertyFlags & 1) != 0)
        addOptionalProperty(propertyMap, PropertySet.PEN_OWNER_EMAIL);

      if ((propertyFlags & 2) != 0)
      {  
        addOptionalProperty(propertyMap, PropertySet.PEN_SOFTWARE_VERSION);
        addOptionalProperty(propertyMap, PropertySet.PEN_ID);
        addOptionalProperty(propertyMap, PropertySet.MODEM);
        addOptionalProperty(propertyMap, PropertySet.TRANSACTION_DATA);
        addOptionalProperty(propertyMap, PropertySet.PEN_BATTERY_LEVEL);
        addOptionalProperty(propertyMap, PropertySet.PEN_FREE_MEMORY);
      }
      
      if ((propertyFlags & 4) != 0)
      {
        addOptionalProperty(propertyMap, PropertySet.PEN_OWNER_VCARD);
        addOptionalProperty(propertyMap, PropertySet.PEN_OWNER_LOCALE);
      }       
      if ((propertyFlags & 8) != 0)
      {
        addOptionalProperty(propertyMap, PropertySet.PEN_OWNER_CELL_PHONE);
      }
    }
  }
  
  /**
   * Reads push data on first use; null when the push data array has fewer than two entries.
   */
  private String getPushDataFormsInstanceId() throws WrongTypeException
  {
    if (this.pushDataValue == null)
      readPushData();
    return this.pushDataFormsInstanceId;
  }
  
  private String getServiceName()
  {
    return this.applicationName;  // default value is the same as application name 
  }
  
  /**
   * null stays null, the PLS_SERVICE_NAME marker maps to applicationName, and any other name
   * passes through unchanged.
   */
  private String getServiceName(String serviceName)
  {
    if(serviceName == null)
      return null;
      
    if(serviceName.equals(PLS_SERVICE_NAME))
      return applicationName;
    else
      return serviceName;
  }
  
  /**
   * Pen id from the pen data, or 0 if it can't be read; called during construction once reqDec
   * exists.
   */
  private long getStrokePenId()
  {    
    PenData penData = getPenData();
    
    try
    {
      return penData.getPenId();
    }
    
    catch(Exception e)
    {
      return 0;
    }
  }
  
  /**
   * For pgcOriginated pens, the first DAS_DIFF string loses its first two characters and the rest
   * is parsed as hex, so "0x1F" gives 31. Other pens, or a missing or unparsable value, give 0.
   */
  private long getStrokeTimeDiff()
  {
    if(strokeTimeDiff == -1)
    {
      try
      {
        if(pgcOriginated)
          strokeTimeDiff = Long.parseLong(getProperty(PropertySet.DAS_DIFF.getId())[0].substring(2),16);
        else
          strokeTimeDiff = 0;
      }
      
      catch(Exception e)
      {
        strokeTimeDiff = 0;
      }
    }
      
    return strokeTimeDiff;
  }
  
  /**
   * Transaction id from the pen data, or 0 when it can't be read.
   */
  private long getStrokeTransactionId()
  {
    PenData penData = getPenData();
    
    try
    {
      return penData.getTransactionId();
    }
    
    catch(Exception e)
    {
      return 0;
    }
  }

  
  /**
   * Properties always copied into a split pen that was given an id list: pen id, software version,
   * DAS_DIFF, system time and two more ids written as raw numbers.
   */
  private boolean isMandatoryProperty(short property)
  {
    return ((property == PropertySet.PEN_ID.getId()) || 
            (property == PropertySet.PEN_SOFTWARE_VERSION.getId()) || 
            (property == PropertySet.DAS_DIFF.getId()) || 
            (property == PropertySet.SYSTEM_TIME.getId()) || 
            (property == 0x0022) || 
            (property == 0x0024)); 
  }


  /**
   * Raw pidget ids that setRequestType counts as book requests, in addition to those
   * Pidget.isBookPidget accepts.
   */
  private static boolean isPGCBookPidget(short pidgetId) {
    return (pidgetId == 0x0412) || (pidgetId == 0x0422) || (pidgetId == 0x0492) || (pidgetId == 0x04A2) || (pidgetId == 0x019E);
  }
  
  /**
   * A property propagates when its id lies outside the personal-property range and is neither the
   * authentication result nor the confirmation result.
   */
  private boolean isPropagatingProperty(short property)
  {
    if (property < Constants.PersonalProperties.FIRST || property > Constants.PersonalProperties.LAST) 
    {
      if((property != PropertySet.RESULT_AUTHENTICATION.getId()) && ( property != PropertySet.RESULT_CONFIRM.getId())) 
      {
        return true;
      } 
      else 
      {
        return false;
      }
    }
      
    else 
    {
      return false;
    }
  }
    
  /**
   * True when the string parses as a PageAddress; any exception gives false.
   */
  private boolean isValidPageAddress(String pageAddress)
  {      
    try
    { 
      PageAddress checkPageAddress  = new PageAddress(pageAddress);
      return true;
    }
    catch (Exception me) 
    {
      return false;
    }
  }
  
  /**
   * Reads the push data property. Only an array value (type 8) is unpacked: its first element
   * gives the page address, its second the forms instance id. A non-array value sets pushDataValue
   * but leaves both fields null. A missing property or any failure throws WrongTypeException and
   * leaves pushDataValue null, so the next call reads again.
   */
  private void readPushData() throws WrongTypeException
  {
    try
    {
      
      this.pushDataValue = reqDec.getPropertyValue(PUSH_DATA_PROPERTY_ID);
      // type 8: array value
      if (this.pushDataValue.getType() == 8)
      {
        Value[] array = this.pushDataValue.arrayValue();
        int len = array.length;
        
        if (len > 0)
          this.pushDataPageAddress = new PageAddress(array[0].longValue());
        
        if (len > 1)          
          this.pushDataFormsInstanceId = array[1].unicodeValue();
      }
    }

    catch (Exception e)
    {
      throw new WrongTypeException("property " + PUSH_DATA_PROPERTY_ID, e);
    }
  }

  /**
   * Shared by redirect (operation 0), userConfirm (1) and userAuthenticate (2). It parses each
   * address string into its long form, collects the optional property ids chosen by propertyFlags,
   * builds the redirect response and writes it. A null address array sends no addresses. A bad
   * address or bad flags reach the caller as PenResponseException from the outer catch.
   */
  private void response(int operation, String[] addressStrings, short propertyFlags, String firstText, String secondText, String serviceName, boolean ashResponse) throws IllegalValueException, PenResponseException, FormatException
  {
    Log.trace(this, "Entering response");
    
    try
    {  
      int len = addressStrings != null ? addressStrings.length : 0;
      long[] addresses = new long[len];
    
      for (int i = 0; i < len; i++)
      {
        try
        {
          PageAddress pa = new PageAddress(addressStrings[i]);
          addresses[i] = pa.longValue();
        }
    
        catch (MalformedPageAddressException mpae)
        {
          throw new FormatException("PenImpl.response(): invalid page address nbr " +
            i, mpae);
        }
      }
      
      // All three property arrays start null; only the optional set is filled below.
      PropertyAccess propertyAccess = new PropertyAccess((short[]) null, (short[]) null, (short[]) null);
      getOptionalProps(propertyFlags, propertyAccess.getOptional());
      
      PenResponseFactory.createAshRedirectResponse(this.software, this.reqDec, this.respEnc, operation, getServiceName(serviceName), propertyAccess, addresses, -1, firstText, secondText);
      writeResponse();
    }
          
    catch (Exception e)
    {
      throw new PenResponseException("Error writing response", e);
    }
    
    Log.trace(this, "Leaving response");
  }
  
  /**
   * Splits every page's strokes with delimsets into size()+1 logical books, stored as
   * strokes[book][page]; 3 pages and 2 delimiters give a 3 by 3 table. Each book becomes an
   * iterator that builds its pages on demand from the original page and its slice, wrapped in
   * EmptyPageFilteringIterator. A book is returned only if that iterator reports a page. pagesIn
   * must match the count getPages() yields, and the callers count with that same iterator.
   */
  private Iterator splitBooks(int pagesIn, DelimiterSet delimsets) throws PageException 
  {
    if(delimsets.size() == 0)
      return Collections.EMPTY_LIST.iterator();
    
    Page[] pages = new Page[pagesIn];
    PenStrokes[][] strokes = new PenStrokes[delimsets.size()+1][pagesIn];
    int cnt = 0;
    Iterator it = this.getPages();

    while(it.hasNext()) 
    {
      Page pd = (Page)it.next();
      // The split always yields one stroke slice per book for this page.
      PenStrokes[] logbooks = delimsets.split(pd.getPenStrokesAndAttachmentStrokes());
      
      for(int i = 0; i < (delimsets.size()+1); i++) 
      {
        strokes[i][cnt] = logbooks[i];
      }
      
      pages[cnt] = pd;
      cnt++;
    }

    List listbooks = new ArrayList(delimsets.size()+1);
    
    for(int i = 0; i < delimsets.size()+1; i++) 
    {
      final PenStrokes[] bookStrokes = strokes[i];
      EmptyPageFilteringIterator filterit = new EmptyPageFilteringIterator(new Iterator() 
      {
          private int pos = 0;
          
          public boolean hasNext() 
          {          
            return pos < pages.length;
          }
          
          public Object next() 
          {
            // Pages are built only as the consumer advances, pairing the page at pos with this
            // book's strokes for it.
            Page page = PageFactory.create(PenImpl.this, pages[pos], bookStrokes[pos]);
            pos++;
            return page;
          }
          
          public void remove() 
          {
            throw new UnsupportedOperationException();
          }
      });
        
      if(filterit.hasNext())
        listbooks.add(filterit);
    }
    
    return listbooks.iterator();
  }
  
  
  /**
   * Boxes each short, in order, into a Short array of the same length.
   */
  private Short[] toShortArray(short[] sArray)
  {
    ArrayList arrList = new ArrayList();
    
    for (int i = 0; i < sArray.length; i++)
    {
      arrList.add(new Short(sArray[i]));
    }
    return (Short[])arrList.toArray(new Short[sArray.length]);
  }
  
  /**
   * Encodes the protocol response and puts it, behind the protocol version, inside an application
   * response. That response is encrypted when the request was, then written to the servlet
   * response after the secure version. This relies on state set only by the secure constructor
   * path, and callers reach it only when pgcOriginated is false. The servlet output stream is
   * closed at the end.
   */
  private void writeResponse() throws PenResponseException
  {
    Log.trace(this, "Entering writeResponse");
    
    try
    {
      // write the response
      byte[] bytes = this.respEnc.encode();
      
      ApplicationResponseEncoder appRespEnc = this.applicationServerProtocolDriver.createApplicationResponseEncoder(this.applicationRequestDecoder);
      OutputStream out2 = appRespEnc.getPenProtocolOutputStream();
      this.protocolVersion.write(out2);
      out2.write(bytes);
      
      if(this.useEncryption)
      {
        appRespEnc.encrypt(this.symmetricKey);          
      }
      
      byte[] allBytes = appRespEnc.encode();    
      
    
      this.sRes.setContentType("application/x-milador");
      this.sRes.setHeader( "Pragma", "no-cache" );
      this.sRes.setHeader( "Cache-Control", "no-store" );
      this.sRes.setStatus( this.sRes.SC_OK );                    
      this.sRes.setContentLength(allBytes.length + 2);
      this.sRes.setDateHeader("Expires",0);
      OutputStream out = this.sRes.getOutputStream();        
      // write version
      this.secureProtocolVersion.write(out);
      // write content
      out.write(allBytes);
      out.flush();
      out.close();           
      Log.trace(this, "Leaving writeResponse");
    }
    
    catch (Exception e)
    {
      // Any failure while encoding or writing becomes PenResponseException with the cause
      // attached.
      throw new PenResponseException("", e);
    }    
  }

  //////////////////////////////////////////////////////////////////////////////////////////////
  ////////////////////////////          API methods             ////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////////////////////
  
  public void abortTransaction(String appMessage) throws PenResponseException
  {
    // Null recommended service and null service name; a null service name stays null in the
    // response.
    abortTransaction(appMessage, null, null);
  }

  
  public void abortTransaction(String appMessage, String recommService) throws PenResponseException
  {
    abortTransaction(appMessage, recommService, null);
  }

  
  public void abortTransaction(String appMessage, String recommService, String serviceName) throws PenResponseException
  {
    // Pens with pgcOriginated set never send replies, so this returns without error.
    if(this.pgcOriginated)
      return;
    
    try
    {
      PenResponseFactory.createAshAbortResponse(this.software, this.respEnc, this.reqDec, getServiceName(serviceName), appMessage, recommService);
      writeResponse();
    }
  
    catch (Exception e)
    {
      throw new PenResponseException("PenImpl.abortTransaction()", e);
    }
  }
  
    
  /**
   * False when no license data can be found; otherwise the license's persist flag.
   */
  public boolean canPersistOnCommit()
  {
    return (getLicenseData() != null) ? getLicenseData().getPersist() : false;
  }

  
  
  public void commitTransaction(String appMessage, String recommService, String serviceName, boolean persistAllPages) throws PenResponseException
  {
    if(this.pgcOriginated)
      return;
       
    try
    {           
      // Stays null, so no persist list is sent, unless persistAllPages is true and there is
      // something to persist.
      long[] persistPages = null;
      
      if (persistAllPages)
      {
        ArrayList persistCollection = new ArrayList();
        
        // Pages queued with persistPage take precedence. Only without them is the license key
        // persisted, and only if the license allows it. Two queued pages give a two-element array
        // in queue order.
        if (this.persistPages != null)
        {      
          persistCollection.addAll(this.persistPages);
        }
        
        else if (canPersistOnCommit())
        {
          LicenseData ld = getLicenseData();
          
          if (ld != null)
            persistCollection.add(new Long(ld.getKeyAsLong()));
        }
        
        if (!persistCollection.isEmpty())
        {
          int collSize = persistCollection.size();
          persistPages = new long[collSize];
          
          for (int i = 0; i < collSize; i++)
          {
            persistPages[i] = ((Long)persistCollection.get(i)).longValue();
          }
        }
      }
      
      PenResponseFactory.createAshCommitResponse(this.software, this.respEnc, this.reqDec, getServiceName(serviceName), persistPages, appMessage, recommService);
      writeResponse();
    }
  
    catch (Exception e)
    {
      throw new PenResponseException("PenImpl.commitTransaction()", e);
    }
  }

  
  public void commitTransaction(String appMessage, String recommService, boolean persistAllPages) throws PenResponseException
  {
    // Passes the marker name, so the commit uses the application name as service name.
    commitTransaction(appMessage, recommService, PLS_SERVICE_NAME, persistAllPages);
  }

  
  public void commitTransaction(String appMessage, boolean persistAllPages) throws PenResponseException
  {
    // Null recommended service and null service name.
    commitTransaction(appMessage, null, null, persistAllPages);
  }
  
    
  public Iterator getLogicalBooks() throws PageException, PageAreaException
  {
    // Uses a single default delimiter id.
    return getLogicalBooks(new int[] {1289});
  }

  
  /**
   * Registers the same delimiter id on every page and counts the pages, so splitBooks can size its
   * table.
   */
  public Iterator getLogicalBooks(int delimiter) throws PageException, PageAreaException, IllegalValueException 
  {
    DelimiterSet delims = new DelimiterSet();
    int count = 0;
    
    for (Iterator i = getPages(); i.hasNext(); )
    {
      Page page = (Page) i.next();
      count++;
      delims.add(page, delimiter);
    }
    
    return splitBooks(count, delims);
  } 

  
  /**
   * Same as the id version, but the delimiter is an area given by name.
   */
  public Iterator getLogicalBooks(String name) throws PageException, PageAreaException, NoSuchAreaException 
  {
    DelimiterSet delims = new DelimiterSet();
    int count = 0;
    Iterator pagesIter  = getPages();

    for (; pagesIter.hasNext(); )
    {
      Page page = (Page) pagesIter.next();
      count++;
      
      delims.add(page, name);
    }
    
    return splitBooks(count, delims);
  }

  
  /**
   * Registers all the given delimiter ids on every page before splitting.
   */
  public Iterator getLogicalBooks(int[] delimiters) throws PageException, PageAreaException
  {
    DelimiterSet delims = new DelimiterSet();
    int count = 0;
    
    for (Iterator i = getPages(); i.hasNext(); )
    {
      Page page = (Page) i.next();
      count++;
      
      delims.add(page, delimiters);
    }
    
    return splitBooks(count, delims);
  }


  
  public short getMagicBoxId()
  {
    // The cast to short keeps only the low 16 bits of the pidget id.
    return (short) reqDec.getTriggerPidgetAddress().getPidgetId();
  }

  
  /**
   * Returns an empty string when the trigger pidget address can't be read.
   */
  public String getMagicBoxPage()
  {
    String mbPage = "";
    
    try
    {   
      mbPage = reqDec.getTriggerPidgetAddress().getPageAddress().toString();
    }
    
    catch(Exception e)
    {
    }
    
    return mbPage;
  }

  
  /**
   * Searches the filtered pages for an address equal to the parsed one. A malformed address gives
   * FormatException, and no match gives NoSuchPageException.
   */
  public Page getPage(String pAAddress) throws PageException, NoSuchPageException, FormatException, IllegalValueException
  {
    try
    {
      if (!this.pagesConverted)
        convertPages();
      
      Iterator pagesIter = getPages();
      Page currPage = null;
      PageAddress paAddr = new PageAddress(pAAddress);
      
      while (pagesIter.hasNext())
      {
        currPage = (Page)pagesIter.next();
        Log.trace(this, "Page Address == " + currPage.getPageAddress().toString());
        Log.trace(this, "Comp Address == " + paAddr.toString());
        
        if (currPage.getPageAddress().equals(paAddr.toString()))
        {
          return currPage;
        }
          
      }
      
      throw new NoSuchPageException(pAAddress);
    }
    
    catch (MalformedPageAddressException e)
    {
      throw new FormatException("Malformed Page Address " + pAAddress);
    }
  }

  
  /**
   * Reads straight from the decoder, so it works without page conversion or an application name;
   * style-segment pages are left out.
   */
  public Iterator getPageAddresses()
  {
    ArrayList l = new ArrayList();
    
    Iterator i = this.reqDec.getPages();
    
    while(i.hasNext())
    {
      ProtocolPage pp = (ProtocolPage)i.next();
      if(pp.getPageAddress().getSegment() != Styles.STYLE_SEGMENT) 
        l.add(pp.getPageAddress().toString());
    }
    
    return l.iterator();
  }
  
  public Iterator getPages() throws PageException
  {
   return getPages(true); 
  }

  /**
   * Converts pages if needed. A true argument, or a conversion that didn't use PAD type 2, gives
   * the converted pages with empty ones filtered out. False after a type-2 conversion gives every
   * page number, including the empty fillers.
   */
  public Iterator getPages(boolean allPages) throws PageException
  {
    if (!this.pagesConverted)
      convertPages();
    
    if (allPages || this.pagesIncludingEmpties == null)
      return new EmptyPageFilteringIterator(this.pages.iterator());
    else
      return this.pagesIncludingEmpties.iterator();
  }

  
  public PenCapabilities getPenCapabilities() throws APIException
  {
    if (this.penCapabilities == null)
    {
      // Pens with pgcOriginated set get empty capabilities; the rest read theirs from the decoder.
      // Either is built once.
      this.penCapabilities = (isFileBased()) ? (PenCapabilities) new EmptyPenCapabilitiesImpl() : (PenCapabilities) new PenCapabilitiesImpl(this.reqDec);
    }
    
    return this.penCapabilities;
  }

  
  public PenData getPenData()
  {
    // Built from the decoder on first use and cached; the constructors use it to read stroke ids.
    if (this.penData == null)
      this.penData = new PenDataImpl(this.reqDec);
    return this.penData;
  }

  
  public PenOwnerData getPenOwnerData()
  {
    if (this.penOwnerData == null)
      this.penOwnerData = new PenOwnerDataImpl(this.reqDec);
    return this.penOwnerData;
  }

  
  /**
   * Array values (types 8 and 9) give one string per element; any other value gives a one-element
   * array. Missing ids and read failures both become NoSuchPropertyException.
   */
  public String[] getProperty(short id) throws NoSuchPropertyException
  {
  
    try
    {
      Value val = null;
      
      val  = this.reqDec.getPropertyValue(id);
      
      // types 8 and 9 are array values
      if(val.getType() == 8 || val.getType() == 9)
      { 
        Value[] array = val.arrayValue();        
        String[] s = new String[array.length];
        
        for(int i = 0; i < val.arrayValue().length; i++)
        {           
          s[i] = array[i].toString();
        }
           
        return s;
      }
      
      return new String[] { val.toString() };
    }

    catch (Exception e)
    {
      throw new NoSuchPropertyException("No such property: " + id);
    }
  }

  
  public Iterator getPropertyIds()
  {
    ArrayList l = new ArrayList();
    Map map = reqDec.getProperties();
    Iterator it = map.keySet().iterator();
    while(it.hasNext())
      {
      l.add((Short)it.next());
      }
        
    
    return l.iterator();
  }

  
  public String getProtocolVersion()
  {
    return this.protocolVersion.toString();
  }
  
  /**
   * May return null when the push data array is empty.
   */
  protected PageAddress getPushDataPageAddress() throws WrongTypeException
  {
    if (this.pushDataValue == null)
      readPushData();
    
    return this.pushDataPageAddress;
  }
  
  StyleMap getStyleMap() throws PageException
  {
    // The style map is filled only during page conversion, so conversion runs first.
    if (this.pagesConverted == false)
      convertPages();
    
    return this.styleMap;
  }
  
    
  public byte[] getTicketId()
  {
    // Null unless the secure constructor validated a ticket against a known public key.
    return ticketId;
  }

  
  public Iterator getUndefinedPages() throws PageException
  {
    // Undefined pages come only from parser types 1 and 5, so this is empty otherwise.
    if (this.pagesConverted == false)
      convertPages();
    
    if(this.undefinedPages == null)
      return Collections.EMPTY_LIST.iterator();
    
    return this.undefinedPages.iterator();
  }
  
  
  public boolean hasApplicationName()
  {
    // A name of length 0 counts as absent.
    return (this.applicationName != null && this.applicationName.length() != 0) ? true : false;
  }

  
  public boolean hasPenOwnerData()
  {
    return !getPenOwnerData().isEmpty();
  }

  
  public boolean hasProperty(short id)
  {
    // False when the property can't be read, since propval then keeps its initial literal.
    String propval = "";
    
    try
    {
      Value val = this.reqDec.getPropertyValue(id);
      propval = val.toString();
    } 
  
    catch(Exception e)
    {
    }
  
    return propval == "" ? false : true;
  }

  
  
  public boolean hasStandardizedServiceLicense()
  {
    return this.hasStandardizedServiceLicense;
  }
  
  
  boolean hasStyleMap() throws PageException
  {
    // Converts first, because style pages are gathered only during conversion.
    if (this.pagesConverted == false)
      convertPages();
    
    return (this.styleMap != null);
  }

  
  
  public boolean hasTicket()
  {
    return this.ticketId != null;
  }

  
  public boolean hasUndefinedPages()
  {
    // A conversion failure reports false instead of throwing.
    if(this.pagesConverted == false)
    {
      try
      {
        convertPages();
      }
      
      catch(Exception e)
      {
        return false;
      }
    }
    
    if(this.undefinedPages == null)
    {
      return false;
    }
    
    else
    {
      return true;
    }  
  }

  
  public boolean isAuthenticated()
  {
    // Every request-type query first runs setRequestType, which does its work only once.
    setRequestType();
    return this.isAuthenticated;
  }

  
  public boolean isAuthenticationRequest()
  {
    setRequestType();
    return this.isAuthenticationRequest;
  }

  
  public boolean isBookRequest()
  {
    setRequestType();
    return this.isBookRequest;
  }
  
  
  public boolean isConfirmationRequest()
  {
    setRequestType();
    return this.isConfirmationRequest;
  }

  
  public boolean isConfirmed()
  {
    setRequestType();
    return this.isConfirmed;
  }

  
  public boolean isEmptyRequest()
  {
    setRequestType();
    return this.isEmptyRequest;
  }
  
  public boolean isEncrypted()
  {
    // True only when the secure constructor found an encrypted request.
    return this.useEncryption;
  }
  
  public boolean isFileBased()
  {
    // Same flag as isPGCRequest.
    return this.pgcOriginated;
  }
  
  public boolean isPGCRequest()
  {
    return this.pgcOriginated;
  }

  
  /**
   * Queues a page for commitTransaction. A malformed address gives FormatException and adds
   * nothing, though the list may already have been created.
   */
  public void persistPage(String pageAddress) throws FormatException
  {
    if (this.persistPages == null)
      this.persistPages = new ArrayList();
    
    try
    {
      PageAddress pa = new PageAddress(pageAddress);
      this.persistPages.add(new Long(pa.longValue()));
    }
    
    catch (MalformedPageAddressException e)
    {
      throw new FormatException("Bad page address format: " + pageAddress);
    }
  }

  
  public void redirect(String[] addressStrings, short propertyFlags, String recommService) throws IllegalValueException, PenResponseException, FormatException
  {
    if(this.pgcOriginated)
      return;
    
    // Operation 0 with an empty first text; the marker service name resolves to the application
    // name.
    response(0, addressStrings, propertyFlags, "", recommService, PLS_SERVICE_NAME, true);
  }
  
  public void redirect(String[] addressStrings, short propertyFlags, String recommService, String serviceName) throws IllegalValueException, PenResponseException, FormatException
  {
    if(this.pgcOriginated)
      return;
    
    // Here the caller's service name is used as given, after the marker check in getServiceName.
    response(0, addressStrings, propertyFlags, "", recommService, serviceName, true);
  }

  public void redirect(String[] addressStrings, short propertyFlags, String recommService, String serviceName, boolean recommendedServiceHandling) throws IllegalValueException, PenResponseException, FormatException
  {
    if(this.pgcOriginated)
      return;
    
    response(0, addressStrings, propertyFlags, "", recommService, serviceName, recommendedServiceHandling);
  }
  
  public void redirect(String[] addressStrings, short propertyFlags, String recommService, boolean recommendedServiceHandling) throws IllegalValueException, PenResponseException, FormatException
  {
    if(this.pgcOriginated)
      return;
    
    response(0, addressStrings, propertyFlags, "", recommService, PLS_SERVICE_NAME, recommendedServiceHandling);
  }

  
  /**
   * The name is set once and must be non-empty. If the PAD map knows it, its PAD parser storage is
   * taken without further checks. Otherwise a registered PAD or a default PAD must exist, or
   * IllegalValueException is thrown.
   */
  public void setApplicationName(String applicationName) throws NotAllowedException, IllegalValueException
  {
    if (applicationName == null || applicationName.length() == 0)
      throw new NotAllowedException("The application name must be a String of length > 0");
    else if (this.applicationName != null)
      throw new NotAllowedException("You are not allowed to call this method " + 
                                    "for an object to which an applicationName has "  +
                                    "already been assigned");
    else if (PenHome.padMapHasApplication(applicationName))
    {
      this.padParserStorage = PenHome.padMapGet(applicationName);
    }
      
    else if (!PenHome.isPadRegistered(applicationName) && !PenHome.isDefaultPadRegistered(applicationName))
      throw new IllegalValueException("No registered PAD file with application name " + applicationName);
    
    this.applicationName = applicationName;
  }
  
  void setLicense(PadLicense l)
  {
    // Replaces any license data, including one loaded earlier from the PAD parser storage.
    this.licenseData = new LicenseDataImpl(l);
  }

  
    
  void setRequestType() 
  {
    // The authentication result property marks an authentication request, and its boolean value
    // gives isAuthenticated; the confirmation result works the same way. An absent or wrongly
    // typed property leaves the flags false. No pages means an empty request.
    Log.trace(this, "Entering setRequestType");
    
    if(this.requestTypeUnknown)
    {
      // Cleared first, so the work runs at most once even if a later step throws.
      this.requestTypeUnknown = false;
      
      short pgcPid = (short) reqDec.getTriggerPidgetAddress().getPidgetId();
      
      Value val;
      
      try 
      {
        val = reqDec.getPropertyValue(PropertySet.RESULT_AUTHENTICATION.getId());
        this.isAuthenticationRequest = true;
        this.isAuthenticated = val.booleanValue();        
      } 
      catch (UnknownFieldException ufe) 
      {
      } 
      catch (com.milador.infra.core.protocol.WrongTypeException wte) 
      {
      }
      
      try 
      {
        val = reqDec.getPropertyValue(PropertySet.RESULT_CONFIRM.getId());
        this.isConfirmationRequest = true;
        this.isConfirmed = val.booleanValue();         
      } 
      catch (UnknownFieldException ufe) 
      {
      } 
      catch (com.milador.infra.core.protocol.WrongTypeException wte) 
      {
      }
      
      this.isEmptyRequest = !reqDec.getPages().hasNext();      

      // Determine if request is a book request
      this.isBookRequest = ( Pidget.isBookPidget(pgcPid) ) || (isPGCBookPidget(pgcPid));
    }
  }

  
  public Iterator split()
  {
    Iterator i;
      
    try
    {
      // Any failure gives an empty iterator instead of an exception.
      i = this.split(null,null);
    }
    
    catch(Exception e)
    {
      return Collections.EMPTY_LIST.iterator();
    }
    
    return i;
  }

  
  public Iterator split(String[] pageAddresses) throws IllegalValueException
  {
    return this.split(pageAddresses,null); 
  }
  
  /**
   * Builds one new pen for each requested address that matches at least one decoder page. Pages
   * are keyed by address string, with style pages kept apart. A page joins an address when it
   * equals it or lies within it. Each resulting pen also gets all style pages, the chosen
   * properties and the trigger pidget address. Without addresses, every non-style page address of
   * the request is used.
   */
  public Iterator split(String[] pageAddresses, short[] propIds) throws IllegalValueException
  {
  
    try
    {
      Iterator iter = null;
      HashMap hm = new HashMap();
      HashMap slhm = new HashMap();
      
      iter = reqDec.getPages();
      
      while(iter.hasNext())
      {
        ProtocolPage pp = (ProtocolPage)iter.next();
        
        if( pp.getPageAddress().getSegment () == Styles.STYLE_SEGMENT) 
          slhm.put(pp.getPageAddress().toString(), pp);
        else
          hm.put(pp.getPageAddress().toString(), pp);
      }
      
      reqDec.getProperties();
      
      Iterator pageAddressIterator = null;
      
      if(pageAddresses == null)
      {
        pageAddressIterator = this.getPageAddresses();
      }
      
      else
      {
        pageAddressIterator = Arrays.asList(pageAddresses).iterator();
      }
      
      ArrayList newlist = new ArrayList();
      
      Iterator i1 = null;
      
      while(pageAddressIterator.hasNext())
      {
        String address = (String)pageAddressIterator.next();
        PageAddress pa = new PageAddress(address);
        // Fresh split data for each address, using this request's protocol version.
        SplitPenDataImpl spd = new SplitPenDataImpl(this.protocolVersion);
        Iterator i3 = hm.keySet().iterator();
        
        while(i3.hasNext())
        {
          String forsPageAddress = (String)i3.next();
          ProtocolPage pp = (ProtocolPage)hm.get(forsPageAddress);
          PageAddress pa2 = pp.getPageAddress();
          
          if(pa.equals(pa2) || pa.isSupersetOf(pa2))
          {
            spd.addPage(pp);
          }
        }
        
        // An address that matched nothing yields no pen.
        if(spd.hasPages())
        {
          i1 = slhm.keySet().iterator();
          
          while(i1.hasNext())
          {
            String key = (String)i1.next();
            ProtocolPage pp = (ProtocolPage)slhm.get(key);
            spd.addPage(pp);
          }
          //  Select user defined properties to be added to AshRequest  
          if(propIds == null) 
          {
            //  Add ALL properties to AshRequest
            spd.addProperties(reqDec.getProperties());      
          } 
          else 
          {
            //  Add mandatory properties
            Map mandMap = getMandatoryProperties(reqDec);
            // With an id list, mandatory properties are always copied. Listed ids are added after
            // them, skipping mandatory ones, and an id that can't be read is logged and skipped.
            spd.addProperties(mandMap);
            
            if(propIds == null)
            {
              i1 = this.getPropertyIds();
            }
            
            else
            {
              i1 = Arrays.asList(toShortArray(propIds)).iterator();
            }
                  
            while(i1.hasNext())
            {
              short key = ((Short)i1.next()).shortValue();
              
              try 
              {
                // don't add mandatory properties twice...
                if(!isMandatoryProperty(key))
                {
                  Value val = reqDec.getPropertyValue(key);
                  spd.addProperty(key,val);                  
                }
              }
              
              catch(Exception e)
              {
                Log.logError(new StringBuffer("com.milador.api.core,PenImpl.split(): could not add property ")
                  .append(key)
                  .append(". Exception ")
                  .append(e)
                  .append(" caught")
                  .toString());                            
              }
            }
          }
          
          spd.setTriggerPidgetAddress(reqDec.getTriggerPidgetAddress());
          // The new pen gets only the split decoder, so it has no application name, is marked
          // pgcOriginated and writes its encoded split data.
          newlist.add(new PenImpl(spd));
        }
      }
      
      return newlist.iterator();
     }

    catch(MalformedPageAddressException e)
    {
      // Only malformed addresses are turned into IllegalValueException here.
      throw new IllegalValueException("Illegal page address. detail :" + e, e);
    }
  }
  
  public Iterator split(short[] propIds) 
  {
    Iterator i;
      
    try
    {
      // Any failure gives an empty iterator, as in split().
      i = this.split(null, propIds);
    }
    
    catch(Exception e)
    {
      return Collections.EMPTY_LIST.iterator();
    }
    
    return i;
  }
  //'userAuthenticate'
  public void userAuthenticate(String[] addressStrings, short propertyFlags, String appMessage) throws IllegalValueException, PenResponseException, FormatException
  {
    if(this.pgcOriginated)
      return;
    
    // Operation 2; the marker name resolves to the application name.
    response(2, addressStrings, propertyFlags, "", appMessage, PLS_SERVICE_NAME, true);
  }

  
  //'userAuthenticate'
  public void userAuthenticate(String[] addressStrings, short propertyFlags, String appMessage, String recommendedService) throws IllegalValueException, PenResponseException, FormatException
  {
    if(this.pgcOriginated)
      return;
    
    // The fourth argument is passed on as the service name.
    response(2, addressStrings, propertyFlags, "", appMessage, recommendedService, true);
  }
  
  //'userAuthenticate'
  public void userAuthenticate(String[] addressStrings, short propertyFlags, String appMessage, String recommServiceName, boolean recommendedServiceHandling) throws IllegalValueException, PenResponseException, FormatException
  {
    if(this.pgcOriginated)
      return;
    
    response(2, addressStrings, propertyFlags, "", appMessage, recommServiceName, recommendedServiceHandling);
  }

  
  //'userAuthenticate'
  public void  userAuthenticate(String[] addressStrings, short propertyFlags, String appMessage, boolean recommServiceHandling) throws IllegalValueException, PenResponseException, FormatException
  {
    if(this.pgcOriginated)
      return;
    
    response(2, addressStrings, propertyFlags, "", appMessage, PLS_SERVICE_NAME, recommServiceHandling);
  }
    
    //'userConfirm'
  public void userConfirm(String[] addressStrings, short propertyFlags, String fCAppMessage, String messageAppMessage) throws IllegalValueException, PenResponseException, FormatException
  {
    if(this.pgcOriginated)
      return;
    
    // Operation 1, with both message texts passed through.
    response(1, addressStrings, propertyFlags, fCAppMessage, messageAppMessage, PLS_SERVICE_NAME, true);
  }

  //'userConfirm'
  public void userConfirm(String[] addressStrings, short propertyFlags, String fCAppMessage, String messageAppMessage, String recommendedService) throws IllegalValueException, PenResponseException, FormatException
  {
    if(this.pgcOriginated)
      return;
    
    response(1, addressStrings, propertyFlags, fCAppMessage, messageAppMessage, recommendedService, true);
  }

  //'userConfirm'
  public void userConfirm(String[] addressStrings, short propertyFlags, String fCAppMessage, String messageAppMessage, String recommendedService, boolean  recommendedServiceHandling) throws IllegalValueException, PenResponseException, FormatException
  {
    if(this.pgcOriginated)
      return;
    
    response(1, addressStrings, propertyFlags, fCAppMessage, messageAppMessage, recommendedService, recommendedServiceHandling);
  }

  //'userConfirm'
  public void userConfirm(String[] addressStrings, short propertyFlags, String fCAppMessage, String mCAppMessage, boolean  recommendedServiceHandling) throws IllegalValueException, PenResponseException, FormatException
  {
    if(this.pgcOriginated)
      return;
    
    response(1, addressStrings, propertyFlags, fCAppMessage, mCAppMessage, PLS_SERVICE_NAME, recommendedServiceHandling);
  } 
  
  
  /**
   * Unsplit pens copy the request's pen protocol bytes, which are the decrypted inner bytes on the
   * secure path. Split pens write their encoded split data. After a successful write the stream is
   * closed either way.
   */
  public void write(OutputStream os) throws IOException
  {
    if(!this.splitPen)
    {
      os.write(this.penProtocolBuffer);       
    }
    
    else
    {
      os.write(((SplitPenDataImpl)this.reqDec).encode());
    }
    os.close();          
  }
}
