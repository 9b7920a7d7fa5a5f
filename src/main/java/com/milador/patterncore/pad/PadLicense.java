package com.milador.patterncore.pad;

import com.milador.patterncore.InvalidLicenseException;
import com.milador.patterncore.LicenseManager;
import com.milador.patterncore.PageAddress;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents the content in a license file.
 * 
 * <p>An instance of this class can be instatiated directly from a ( partial )
 * <code>org.w3c.dom.Node</code> object using the method
 * <code>PadLicense.read(Node)</code>. This class is read-only i.e, the fields
 * in this class do not have any set method to update them.
 * 
 * <p/>
 * The path names used in the exception messages of this class makes
 * use the following notation:
 * <p><blockquote><pre>
 * &lt;servicelicense/@canPersistOnCommit&gt;
 * &lt;padlicense/propertyaccess/datastream/@dataFlowType&gt;
 * </pre></blockquote>
 * <p>This notation captures the path from the root of an xml license file,
 * along with the attribute name.
 */

public class PadLicense implements Serializable {
    /**
     * Fields stay at these defaults when read leaves them unset. type is -1 only on an instance
     * that read has not finished.
     */
    private String key = null;
    private String destination = null;
    private String name = null;
    private String address = null;
    private PadPropertyAccess propertyAccess;
    private String cryptoid;
    private Calendar issued;
    private Calendar startDate;
    private Calendar expiryDate;
    private boolean sendPageImmediately;
    private boolean locked;
    private boolean canPersistOnCommit = false;
    private int type = -1;
    private PadPlsCertificate plsCertificate = null;

    private static final String PAPERLICENSE = "paperlicense";
    private static final String ADDRESS = "address";
    private static final String KEY = "key";
    private static final String PROPERTYACCESS = "propertyaccess";
    private static final String PLSCERTIFICATE = "plscertificate";
    private static final String SENDPAGEIMMEDIATELY = "sendPageImmediately";
    private static final String LOCKED = "locked";
    private static final String NAME = "name";
 
    /**
     * Constant representing a license of type "core".
     */
    public static final int LICENSE_TYPE_CORE = 1;
    
    /**
     * Constant representing a license of type "open".
     */
    public static final int LICENSE_TYPE_OPEN = 2;

    /**
     * Constant representing a license of type "paper".
     */
    public static final int LICENSE_TYPE_PAPER = 3;

    private static final String CORE      = "core";
    private static final String OPEN      = "open";
    private static final String PAPER     = "paper";
    private static final String TYPE      = "type";

    private static final String SERVICELICENSE    = "servicelicense";
    private static final String DESTINATION = "destination";
    private static final String CANPERSISTONCOMMIT = "canPersistOnCommit";
    private static final String CRYPTOID = "cryptoid";

    private static final String ISSUED    = "issued";
    private static final String STARTDATE    = "startDate";
    private static final String EXPIRYDATE    = "expiryDate";

    /**
     * These two DateFormat instances are shared by every call to read and toString.
     */
    private static final DateFormat issuedDateFormat
            = new SimpleDateFormat("yyyy-MM-dd");
    private static final DateFormat startAndExpiryDateFormat
            = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Boolean attributes are true only for this exact string.
     */
    private static final String YES = "yes";                    




    /**
     * Instances come only from read.
     */
    private PadLicense() {}

    /**
     * Returns the <code>PadPropertyAccess</code> object sub-licensed.
     * 
     * @return the <code>PadPropertyAccess</code> object ; will be
     * <code>null</code> if the license file does not have a 
     * &lt;propertyaccess&gt; element.
     */
    public PadPropertyAccess getPropertyAccess() {
        return propertyAccess;
    }

    /**
     * Returns the value of the licence key associated with this license.
     */
    public String getKey() {
        return this.key;
    }

    /**
     * Returns the value of the "destination" attribute.
     */
    public String getDestination() {
        return this.destination;
    }

    /**
     * Returns the value of the "cryptoid" attribute.
     */
    public String getCryptoid() {
        return cryptoid;
    }

    /**
     * Returns the value of the "name" attribute.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns the value of the "address" attribute.
     */
    public String getAddress() {
        return this.address;
    }

    /**
     * Returns the value of the "issued" attribute
     * as a <code>Calendar</code> object.
     */
    public Calendar getIssued() {
        return this.issued;
    }

    /**
     * Returns the value of the "startDate" attribute
     * as a <code>Calendar</code> object.
     */
    public Calendar getStartDate() {
        return this.startDate;
    }

    /**
     * Returns the value of the "expiryDate" attribute
     * as a <code>Calendar</code> object.
     */
    public Calendar getExpiryDate() {
        return this.expiryDate;
    }

    /**
     * Returns the value of the "sendPageImmediately" attribute.
     */
    public boolean getSendPageImmediately() {
        return sendPageImmediately;
    }

    /**
     * Returns the value of the "locked" attribute.
     */
    public boolean getLocked() {
        return this.locked;
    }

    /**
     * Returns the value of the "canPersistOnCommit" attribute.
     */
    public boolean getPersist() {
        return this.canPersistOnCommit;
    }

    /**
     * Returns the value of the "type" attribute. The value returned
     * will be one of <code>LICENSE_TYPE_CORE, LICENSE_TYPE_OPEN, 
     * LICENSE_TYPE_PAPER</code>.
     */
    public int getType() {
        return this.type;
    }

    /**
     * Returns the value the &lt;plscertificate&gt; sub-element as a 
     * <code>PadPlsCertificate</code> object 
     */
    public PadPlsCertificate getPlsCertificate() {
        return this.plsCertificate;
    }

    /**
     * Fills the fields taken from a <servicelicense> element: its <propertyaccess> and
     * <plscertificate> children and four attributes. Child nodes are matched by exact node name,
     * so text and comment nodes never match. If a child name repeats, the last occurrence wins.
     */
    private static void readServiceLicense(PadLicense license, Node node)
            throws PadException {

        NodeList list = node.getChildNodes();
        int len = list.getLength();
        for (int i = 0; i < len; i++) {
            Node nd = (Node)list.item(i);
            String name = nd.getNodeName();
            if (name.equals(PROPERTYACCESS)) {
                license.propertyAccess = PadPropertyAccess.read(nd);
            } else if (name.equals(PLSCERTIFICATE)) {
                license.plsCertificate = PadPlsCertificate.read(nd);
            }
        }

        NamedNodeMap attrs = node.getAttributes();
        // sendPageImmediately and canPersistOnCommit are required. A missing attribute makes
        // getNamedItem return null, and the next call throws NullPointerException instead of
        // PadException. Only the exact value "yes" gives true.
        Node val = attrs.getNamedItem(SENDPAGEIMMEDIATELY);
        license.sendPageImmediately = val.getNodeValue().equals(YES);

        val = attrs.getNamedItem(CANPERSISTONCOMMIT);
        license.canPersistOnCommit  = val.getNodeValue().equals(YES);

        val = attrs.getNamedItem(DESTINATION);
        if (val != null) license.destination = val.getNodeValue();

        val = attrs.getNamedItem(CRYPTOID);
        if (val != null) license.cryptoid = val.getNodeValue();
    }
    
    /**
     * Fills key and address from a <paperlicense> element. The key attribute is required. If
     * address is present, it must equal the text form of the page address derived from the key.
     */
    private static void readPaperLicense(PadLicense license, Node node)
            throws PadException {
        NamedNodeMap attrs = node.getAttributes();
        Node val = attrs.getNamedItem(ADDRESS);
        if (val != null) license.address = val.getNodeValue();

        val = attrs.getNamedItem(KEY);
        try {
            PageAddress pageAddress = 
                    LicenseManager.licenseToPageAddress(val.getNodeValue());
            // key is assigned only after licenseToPageAddress has accepted the value. On a
            // rejected key, the InvalidLicenseException is wrapped in a PadException that names
            // the attribute path.
            license.key = val.getNodeValue();
            // With no address attribute this check is skipped, and address stays null.
            if (license.address != null
                    && !license.address.equals(pageAddress.toString())) {
                throw new PadException(getAttributePath(node, ADDRESS) +
                        "=" + license.address + " key must match " + 
                        getAttributePath(node, KEY) + "=" + 
                        pageAddress + " key");
            }
        } catch (InvalidLicenseException ex) {
            throw new PadException(getAttributePath(node, KEY) + 
                    " not valid", ex);
        }
    }

    /**
     * Builds a slash-separated element path by walking up to the first non-element ancestor,
     * normally the Document. For example, a paperlicense element under root element padlicense
     * gives "padlicense/paperlicense". A null or non-element node gives null.
     */
    private static String getNodePath(Node node) {
        if (node == null || node.getNodeType() != Node.ELEMENT_NODE) return null;
        Node parent = node.getParentNode();
        String parentPath = getNodePath(parent);
        return parentPath == null ? node.getNodeName() :
            parentPath + "/" + node.getNodeName();
    }

    private static String getNodePath(Node node, String tag) {
        return "<" + getNodePath(node) + "/" + tag + ">";
    }

    private static String getAttributePath(Node node, String tag) {
        return "<" + getNodePath(node) + "/@" + tag + ">";
    }

    private static Node getSubElement(Node node, String tag) throws PadException {
        Element root = (Element) node;
        // getElementsByTagName searches all descendants in document order, not only direct
        // children, and the first match is used.
        NodeList nodes = root.getElementsByTagName(tag);
        if (nodes.getLength() < 1)
            throw new PadException("no " + getNodePath(node, tag) + " in file");
        return nodes.item(0);
    }


    /**
     * Instantiates a <code>PadLicense</code> object from a partial
     * <code>org.w3c.dom.Node</code> object.
     * 
     * @param node a <code>org.w3c.dom.Node</code> object representing
     * the root element of an xml license file.
     * @throws PadException if an error is found in the 
     * content of the license file.
     * @throws ParseException if a date attribute cannot be parsed.
     */

    public static PadLicense read(Node node) throws PadException, ParseException {
        // read builds the object in a fixed order: the root attributes, then type, then the dates,
        // then the sub-elements chosen by type. It either returns a fully read license or throws.
        PadLicense license = new PadLicense();
        NamedNodeMap attrs = node.getAttributes();

        // locked, type and issued are required root attributes. If one is missing, a
        // NullPointerException is thrown on its value.
        Node val = attrs.getNamedItem(LOCKED);
        license.locked = val.getNodeValue().equals(YES);

        val = attrs.getNamedItem(NAME);
        if (val != null) license.name = val.getNodeValue();

       
        
        // The type value is matched exactly and case-sensitively against "open", "paper" and
        // "core". Any other value throws PadException, so after this block type is never -1.
        String typeStr = attrs.getNamedItem(TYPE).getNodeValue();

        if (typeStr.equals(OPEN)) license.type = LICENSE_TYPE_OPEN;
        else if (typeStr.equals(PAPER)) license.type = LICENSE_TYPE_PAPER;
        else if (typeStr.equals(CORE)) license.type = LICENSE_TYPE_CORE;
        else throw new PadException("bad " + getAttributePath(node, TYPE) 
                + " value: " + typeStr);

        val = attrs.getNamedItem(ISSUED);
        Node startDateNd = attrs.getNamedItem(STARTDATE);
        Node expiryDateNd = attrs.getNamedItem(EXPIRYDATE);

        // The date is parsed as "yyyy-MM-dd" into a Calendar in the default time zone, at midnight
        // of that day. Text that does not parse throws ParseException.
        license.issued = Calendar.getInstance();
        license.issued.setTime(issuedDateFormat.parse(val.getNodeValue()));


        
        // Core licenses never get a start or expiry date, even if the attributes are present. Both
        // stay null, and toString shows them as "<not specified>".
        if (license.type != LICENSE_TYPE_CORE) {
            if (startDateNd != null)  {
                license.startDate = Calendar.getInstance();
                license.startDate.setTime(startAndExpiryDateFormat.parse(startDateNd.getNodeValue()));
            }
            if (expiryDateNd != null) {
                license.expiryDate = Calendar.getInstance();
                license.expiryDate.setTime(startAndExpiryDateFormat.parse(expiryDateNd.getNodeValue()));
            }
        }
        
        // Open licenses need both sub-elements. The paper and service readers set disjoint fields,
        // so their order only decides which error is reported first.
        switch (license.getType()) {
        case LICENSE_TYPE_CORE:
            readServiceLicense(license, getSubElement(node, SERVICELICENSE));
            break;
        case LICENSE_TYPE_OPEN:
            readPaperLicense(license, getSubElement(node, PAPERLICENSE));
            readServiceLicense(license, getSubElement(node, SERVICELICENSE));
            break;
        case LICENSE_TYPE_PAPER:
            readPaperLicense(license, getSubElement(node, PAPERLICENSE));
            break;
        default:
            throw new PadException("unknown license type: " + license.getType());
        }
        return license;
    }

    /**
     * Formats the given calendar with the given format, or returns
     * "&lt;not specified&gt;" if the calendar is <code>null</code>.
     */
    private String fmt(Calendar cal, DateFormat fmt) {
        // A null calendar is printed as "<not specified>" instead of throwing.
        return cal == null ? "<not specified>" : fmt.format(cal.getTime());
    }
    
    @Override
    public String toString() {
        StringBuffer strBf = new StringBuffer();
        strBf.append("type = ")
                .append(getType())
                .append("\n")
                .append("name = ")
                .append(getName())
                .append("\n")
                .append("issued = ")
                .append(fmt(getIssued(), issuedDateFormat))
                .append("\n")
                .append("locked = ")
                .append(getLocked())
                .append("\n")
                .append("startDate = ")
                .append(fmt(getStartDate(),startAndExpiryDateFormat))
                .append("\n")
                .append("expiryDate = ")
                .append(fmt(getExpiryDate(),startAndExpiryDateFormat))
                .append("\n")
                .append("key = ")
                .append(getKey())
                .append("\n")
                .append("destination = ")
                .append(getDestination())
                .append("\n")
                .append("cryptoid = ")
                .append(getCryptoid())
                .append("\n")
                .append("canPersistOnCommit = ")
                .append(getPersist())
                .append("\n")
                .append("sendPageImmediately = ")
                .append(getSendPageImmediately())
                .append("\n")
                .append("PlsCertificate = ")
                .append(getPlsCertificate())
                .append("\n")
                .append("propertyAccess = ")
                .append(getPropertyAccess());

        return strBf.toString();
    }

}
