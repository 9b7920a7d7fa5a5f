/*
 * Declares what an application can do with one pen request: read pages, undefined pages, logical
 * books and properties, read pen and owner data, and write one answer back. The overloads of each
 * answer differ only in which optional texts and flags they take. The page-reading methods declare
 * PageException. getPage, persistPage and the redirect, userAuthenticate and userConfirm families
 * declare FormatException for address text that is not well formed, while split with page
 * addresses declares only IllegalValueException.
 */
package com.milador.api.core;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

/**
 * A pen's request to an application: its pages with their strokes, its properties and pen data,
 * and the answer to the pen (commit, abort, redirect, user authenticate, user confirm). Made by
 * PenHome. Pages need an application name, whose PADs (PenHome) define them; logical books are
 * the parts of the pages between the strokes made on a delimiter area or pidget (default id
 * 1289). The answers are written only to a pen that sent its request over HTTP in the secure
 * envelope; to a file-based request they do nothing.
 */
public interface Pen {

	void abortTransaction(String appMessage) throws PenResponseException;

	void abortTransaction(String appMessage, String recommService) throws PenResponseException;

	void abortTransaction(String appMessage, String recommService, String serviceName) throws PenResponseException;

	boolean canPersistOnCommit();

	void commitTransaction(String appMessage, String recommService, String serviceName, boolean persistAllPages) throws PenResponseException;

	void commitTransaction(String appMessage, String recommService, boolean persistAllPages) throws PenResponseException;

	void commitTransaction(String appMessage, boolean persistAllPages) throws PenResponseException;

	/**
	 * DelimiterSet.split puts a stroke in the part numbered by how many delimiter start times come
	 * strictly before the stroke's own start, e.g. with delimiters at 100 and 200, strokes
	 * starting at 150 and 200 land in part 1 and one at 250 in part 2.
	 */
	Iterator getLogicalBooks() throws PageException, PageAreaException;

	/**
	 * The declared IllegalValueException matches DelimiterSet.add(Page, int), which refuses ids
	 * below 0 or above 0xFFFF, such as 70000.
	 */
	Iterator getLogicalBooks(int delimiter) throws PageException, PageAreaException, IllegalValueException;

	/**
	 * NoSuchAreaException matches DelimiterSet.add(Page, String), which throws when a page's
	 * definition has no area of that name, while PageAreaException covers a page with no
	 * definition at all.
	 */
	Iterator getLogicalBooks(String name) throws PageException, PageAreaException, NoSuchAreaException;

	Iterator getLogicalBooks(int[] delimiters) throws PageException, PageAreaException;

	short getMagicBoxId();

	String getMagicBoxPage();

	Page getPage(String pAAddress) throws PageException, NoSuchPageException, FormatException, IllegalValueException;

	Iterator getPageAddresses();

	Iterator getPages() throws PageException;

	Iterator getPages(boolean allPages) throws PageException;

	/**
	 * PenCapabilitiesImpl reads the flags from the request's PEN_CAPABILITIES property and uses 0
	 * when it cannot, and EmptyPenCapabilitiesImpl always returns 0.
	 */
	PenCapabilities getPenCapabilities() throws APIException;

	/**
	 * PenDataImpl reads the pen id and transaction id from the request on every call and throws
	 * NoSuchPropertyException when either cannot be read.
	 */
	PenData getPenData();

	/**
	 * PenOwnerDataImpl reads the four owner properties once, and its isEmpty is true only when all
	 * four are null.
	 */
	PenOwnerData getPenOwnerData();

	String[] getProperty(short id) throws NoSuchPropertyException;

	Iterator getPropertyIds();

	String getProtocolVersion();

	byte[] getTicketId();

	Iterator getUndefinedPages() throws PageException;

	boolean hasApplicationName();

	boolean hasPenOwnerData();

	boolean hasProperty(short id);

	boolean hasStandardizedServiceLicense();

	boolean hasTicket();

	boolean hasUndefinedPages();

	boolean isAuthenticated();

	boolean isAuthenticationRequest();

	boolean isBookRequest();

	boolean isConfirmationRequest();

	boolean isConfirmed();

	boolean isEmptyRequest();

	boolean isEncrypted();

	boolean isFileBased();

	boolean isPGCRequest();

	void persistPage(String pageAddress) throws FormatException;

	void redirect(String[] addressStrings, short propertyFlags, String recommService) throws IllegalValueException, PenResponseException, FormatException;

	void redirect(String[] addressStrings, short propertyFlags, String recommService, String serviceName) throws IllegalValueException, PenResponseException, FormatException;

	void redirect(String[] addressStrings, short propertyFlags, String recommService, String serviceName, boolean recommendedServiceHandling) throws IllegalValueException, PenResponseException, FormatException;

	void redirect(String[] addressStrings, short propertyFlags, String recommService, boolean recommendedServiceHandling) throws IllegalValueException, PenResponseException, FormatException;

	void setApplicationName(String applicationName) throws NotAllowedException, IllegalValueException;

	Iterator split();

	Iterator split(String[] pageAddresses) throws IllegalValueException;

	Iterator split(String[] pageAddresses, short[] propIds) throws IllegalValueException;

	Iterator split(short[] propIds);

	void userAuthenticate(String[] addressStrings, short propertyFlags, String appMessage) throws IllegalValueException, PenResponseException, FormatException;

	void userAuthenticate(String[] addressStrings, short propertyFlags, String appMessage, String recommendedService) throws IllegalValueException, PenResponseException, FormatException;

	void userAuthenticate(String[] addressStrings, short propertyFlags, String appMessage, String recommServiceName, boolean recommendedServiceHandling) throws IllegalValueException, PenResponseException, FormatException;

	void userAuthenticate(String[] addressStrings, short propertyFlags, String appMessage, boolean recommServiceHandling) throws IllegalValueException, PenResponseException, FormatException;

	void userConfirm(String[] addressStrings, short propertyFlags, String fCAppMessage, String messageAppMessage) throws IllegalValueException, PenResponseException, FormatException;

	void userConfirm(String[] addressStrings, short propertyFlags, String fCAppMessage, String messageAppMessage, String recommendedService) throws IllegalValueException, PenResponseException, FormatException;

	void userConfirm(String[] addressStrings, short propertyFlags, String fCAppMessage, String messageAppMessage, String recommendedService, boolean recommendedServiceHandling) throws IllegalValueException, PenResponseException, FormatException;

	void userConfirm(String[] addressStrings, short propertyFlags, String fCAppMessage, String mCAppMessage, boolean recommendedServiceHandling) throws IllegalValueException, PenResponseException, FormatException;

	void write(OutputStream os) throws IOException;
}
