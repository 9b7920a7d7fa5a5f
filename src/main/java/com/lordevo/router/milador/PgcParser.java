package com.lordevo.router.milador;

import android.util.Log;

import com.milador.javame.Page;
import com.milador.javame.PageIterator;
import com.milador.javame.Pgc;
import com.lordevo.router.milador.fields.AttachPhotoTickBox;
import com.lordevo.router.milador.fields.FieldBase;
import com.lordevo.router.milador.mad.FormDescriptor;
import com.lordevo.router.milador.mad.PageDescriptor;
import com.lordevo.router.milador.mad.ReadDescriptorXMLAsync;
import com.lordevo.router.core.TransactionFileHandler;
import com.lordevo.router.database.VerificationApplicationDAO;
import com.lordevo.router.database.beans.PageRangeBean;
import com.lordevo.router.service.DestinyService;
import com.lordevo.router.utilities.BaseLogger;
import com.lordevo.router.utilities.DestinyConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class provides methods for handling and parsing PGC files.
 */
public class PgcParser {
    private static final String TAG = PgcParser.class.getSimpleName();
    /**
     * Stays 0 until setMinAttach is called, so it must be set before parsePGC to have any effect.
     */
    private int minAttach;
    private File pgcFile;
    
    
    /**
     * Constructor for PgcParser requires a pgc file representation in java. 
     * @param pgcFile
     */
    public PgcParser (File pgcFile) {
    	// No stream is held between calls; each method opens the file again and closes it before
    	// returning.
    	this.pgcFile = pgcFile;
    }
    
    
    /**
     * This method retrieves the triggered PageAddress from the form's PGC file.
     * @return
     */
    public String getTriggeredPageAddress () {
    	// Obtain PageAddress that pen initially tapped.
    	FileInputStream is = null;
    	try {
    		// opens the PGC file to obtain the triggered Page Address.
    		is = new FileInputStream(pgcFile);
    		Pgc pgc = new Pgc(is);
    		// This stream is closed here and again in finally. A second close of a FileInputStream
    		// has no effect.
    		is.close();
    		return pgc.getTriggerPageAddressAsString();
        } catch (Exception e) {
        	BaseLogger.INSTANCE.logError(TAG,"Exception occurred while getting Triggered Page Address: " + e.toString());
        } finally {
        	if(is != null) {
        		try {
        			is.close();
        		} catch (IOException e) {
                	BaseLogger.INSTANCE.logError(TAG, e);
        		}
        	}
        }	
    	// Any failure yields an empty string, so callers cannot tell an unreadable file from one
    	// with no trigger address.
    	return "";
    }
    
    /**
     * Get the Pen Serial Number from the PGC header
     * @return
     */
    public String getPenID () {
    	FileInputStream is = null;
    	try {
    		// opens the PGC file to obtain the pen serial number.
    		is = new FileInputStream(pgcFile);
    		Pgc pgc = new Pgc(is);
    		is.close();
    		return pgc.getPenSerial();
        } catch (Exception e) {
        	BaseLogger.INSTANCE.logError(TAG,"Exception occurred while getting Triggered Page Address: " + e.toString());
        } finally {
        	if(is != null) {
        		try {
        			is.close();
        		} catch (IOException e) {
                	BaseLogger.INSTANCE.logError(TAG, e);
        		}
        	}
        }	
    	// Any failure yields an empty string instead of an exception.
    	return "";
    }
    
    /**
     * Creates Form objects for the PGC file, matching its pages against the page descriptors
     * of the given form descriptor.
     * @param formDescriptor
     * @return
     */
    public Form[] parsePGC (FormDescriptor formDescriptor) {
        FileInputStream is = null;
    	
    	try {
    		// Used only for logging. If it fails, it returns an empty string and parsing goes on.
    		String pageAddress = getTriggeredPageAddress();
    		Log.d (TAG, "Triggered Page Address: " + pageAddress);
        	
    		// To create a pageIterator, we need to have 2 different FileInputStreams. 
    		// 1 to read the Pgc header, and 1 to obtain the Pages.
    		is = new FileInputStream(pgcFile);
    		Log.d (TAG, "Opened input Stream - 1");
    		Pgc pgc = new Pgc (is);
    		// The header stream is closed before `is` is reassigned, because the finally block
    		// closes only the stream `is` holds last.
    		is.close();
    		is = new FileInputStream(pgcFile);
    		Log.d (TAG, "Opened input Stream - 2");
    		List<Form> formList = splitPageAddresses (pgc.getPageIterator(is), minAttach, formDescriptor);
    		
            // Null means a descriptor could not be read or splitting failed; callers get null, not
            // an empty array.
            if (formList == null) {
                BaseLogger.INSTANCE.logError(TAG, "Error during splitPageAddresses");
                return null;
            }
            
            // for forms without any pen strokes for photo tick boxes, remove those input fields to prevent photo capture
            for (Form form : formList) {
            	// A null photoAttach throws here, and the catch below turns that into a null
            	// result.
            	String photoAttach = form.getFormDesc().getPhotoAttach();
                if (photoAttach.equals("field")) {
                	List<CustomPage> customPageList = form.getPages();
                    for (CustomPage customPage : customPageList) {
                        List<FieldBase> fieldBaseList = customPage.getFields();
                        // Walking from the end means remove(j) only shifts entries that were
                        // already checked, so no field is skipped.
                        for(int j=fieldBaseList.size()-1; j>-1; j--) {
                            FieldBase field = fieldBaseList.get(j);
                            // The exact class is compared, so subclasses of AttachPhotoTickBox are
                            // kept. Only optional tick boxes with no strokes are dropped; required
                            // ones stay.
                            if (field.getClass().equals(AttachPhotoTickBox.class) && !field.isInputRequired() && !field.hasPenStrokes()) {
                            	Log.d(TAG,"parsePGC - remove AttachPhotoTickBox without pen strokes");
                            	// j is an int, so this removes by index, not by object.
                            	fieldBaseList.remove(j);
                            }
                        }
                    }
            	}
            }
            
            // convert ArrayList to Array
            Form[] forms = new Form[formList.size()];
            // This is a plain copy in list order, the same as the toArray call in the other
            // overload.
            int i = 0;
            for (Form form : formList) {
                forms[i++] = form;
            }
        	return forms;	
        	
        } catch (Exception e) {
        	BaseLogger.INSTANCE.logError(TAG,"Exception occurred while assigning pen strokes to Input: " + e.toString());
        } finally {
        	if(is != null) {
        		try {
        			is.close();
        		} catch (IOException e) {
                	BaseLogger.INSTANCE.logError(TAG, e);
        		}
        	}
        }	
        // Reached only after an exception, so any error anywhere in parsing yields null.
        return null;
    }
    
    /**
     * Does not use page definitions; looks up the app of each page by its page address. 
     * @return
     */
    public Form[] parsePGC() {
        FileInputStream is = null;
        
        try {
        	String pageAddress = getTriggeredPageAddress();
        	Log.d (TAG, "Triggered Page Address: " + pageAddress);
        	
        	// To create a pageIterator, we need to have 2 different FileInputStreams. 
        	// 1 to read the Pgc header, and 1 to obtain the Pages.
        	is = new FileInputStream(pgcFile);
        	Log.d (TAG, "Opened input Stream - 1");
        	Pgc pgc = new Pgc (is);
        	is.close();
        	is = new FileInputStream(pgcFile);
        	Log.d (TAG, "Opened input Stream - 2");
        	List<Form> formList = splitPageAddresses (pgc.getPageIterator(is), minAttach);
    		
            if (formList == null) {
                BaseLogger.INSTANCE.logError(TAG, "Error during splitPageAddresses");
                return null;
            }
        
            // for forms without any pen strokes for photo tick boxes, remove those input fields to prevent photo capture
            for (Form form : formList) {
            	String photoAttach = form.getFormDesc().getPhotoAttach();
                if (photoAttach.equals("field")) {
                	List<CustomPage> customPageList = form.getPages();
                    for (CustomPage customPage : customPageList) {
                        List<FieldBase> fieldBaseList = customPage.getFields();
                        for(int j=fieldBaseList.size()-1; j>-1; j--) {
                            FieldBase field = fieldBaseList.get(j);
                            if (field.getClass().equals(AttachPhotoTickBox.class) && !field.isInputRequired() && !field.hasPenStrokes()) {
                            	Log.d(TAG,"parsePGC - remove AttachPhotoTickBox without pen strokes");
                            	fieldBaseList.remove(j);
                            }
                        }
                    }
            	}
            }

            return formList.toArray(new Form[formList.size()]);
        
        } catch (Exception e) {
        	BaseLogger.INSTANCE.logError(TAG,"Exception occurred while assigning pen strokes to Input: " + e.toString());
        } finally {
        	if(is != null) {
        		try {
        			is.close();
        		} catch (IOException e) {
                	BaseLogger.INSTANCE.logError(TAG, e);
        		}
        	}
        }	
		// Reached only after an exception; as in the other overload, every error collapses to
		// null.
		return null;
    }
    
    /**
     * Sets the minAttach value used when reading form descriptors.
     * @param minAttach
     */
    public void setMinAttach (int minAttach) {
    	this.minAttach = minAttach;
    }
    
    
    /**
     * this method creates an ArrayList that holds a new object called App.
     * splits a pageIterator into an array of Forms. <br>
     * Steps to split the PageAddresses handed in a {@link PageIterator} object<br>
     * 1. Pages in list belong to a common app get added to one location in ArrayList <br>
     * 2. Split each App by time <br>
     * @param is
     * @return ArrayList<Form>
     * @throws IOException
     */
    private List<Form> splitPageAddresses (final PageIterator is, final int min) throws IOException {
    	DestinyService destinyServiceInstance = DestinyService.getDestinyServiceInstance ();
        VerificationApplicationDAO verificationApplicationDAO = (VerificationApplicationDAO) VerificationApplicationDAO.getInstance ();
        boolean addToSplitList = false;
        PageRangeBean pageAppKeyBean = null;
        // Step 1. add pages that belong to a common app to the same location within the ArrayList.
    	List<App> splitList = new ArrayList <App>(); // place array of pages of App, which is a class to represent an app 
        while (is.hasMorePages()) {
            Page currentPage = is.nextPage();
            String pageAddressString = TransactionFileHandler.formatPageAddress (currentPage.getPageAddressAsString());
            // A failure of this lookup is not caught here; it reaches the caller's catch, and
            // parsePGC returns null.
            pageAppKeyBean = verificationApplicationDAO.getAppKeyFromPageAddress(destinyServiceInstance, pageAddressString);
            int pageAppKey = pageAppKeyBean.getAppKey();
            Log.d (TAG, "splitPageAddresses - pageAppKey: " + pageAppKey);
            
            // find correct App in splitList, if the app exist then add current page to the same App 
            addToSplitList = true;
            for (App app : splitList) {
            	// if App exists in splitList then add current page to the correct App location
                if (pageAppKey == app.getFormDescriptor().getAppKey()) {
                	app.addPage(currentPage, pageAddressString, pageAppKeyBean.getPageRangeStart(), pageAppKeyBean.getPageRangeEnd());
                	addToSplitList = false; // if match is found, then do not create a new entry into the splitList.
                }
            }
            // If App was not in splitList, then create the default app  
            if (addToSplitList) {
            	try {
            		// A descriptor is read once for each distinct app key, not once for each page.
            		ReadDescriptorXMLAsync descriptorXMLAsync = new ReadDescriptorXMLAsync(destinyServiceInstance, pageAppKeyBean.getAppKey(), true, min);
            		FormDescriptor formDescriptor = descriptorXMLAsync.readDescriptorXML();
                    // No descriptor could be read, return
                    if (formDescriptor == null) {
                    	BaseLogger.INSTANCE.logError(TAG, "splitPageAddresses - formDescriptor == null");
            			// One unreadable descriptor aborts the whole file, and pages already
            			// grouped are discarded.
            			return null;
            		}

                    Log.d (TAG, "splitPageAddresses - formDescriptor.getAppKey(): " + formDescriptor.getAppKey());
            		// create default App and add the first page
                    App newDefaultApp = new App (formDescriptor, DestinyConstants.INSTANCE.neoVerification);
                    newDefaultApp.addPage(currentPage, pageAddressString, pageAppKeyBean.getPageRangeStart(), pageAppKeyBean.getPageRangeEnd());
                    splitList.add(newDefaultApp);
                    
    			} catch (Exception e) {
                	BaseLogger.INSTANCE.logError(TAG, "splitPageAddresses - Exception with readDecriptorXMLAsync: " + e.toString());
        			return null;
        		}
            }
        }
        
        // Step 2. Split each App by time.
        List<Form> filledForms = new ArrayList<Form>();
        // Forms come out grouped by app, in the order each app's first page appears, then in the
        // order splitByTime gives.
        for (App app : splitList) {
    		List<Form> forms = app.splitByTime();
        	filledForms.addAll(forms);
        }
        
        return filledForms;
    } 
    
    /**
     * this method creates an App from the given form descriptor using its page descriptors.
     * Steps to split the PageAddresses handed in a {@link PageIterator} object<br>
     * 1. Pages matching a page descriptor get added to one AppRange <br>
     * 2. Split the App by time <br>
     * @param is
     * @return ArrayList<Form>
     * @throws IOException
     */
    private List<Form> splitPageAddresses (final PageIterator is, final int min, FormDescriptor formDescriptor) throws IOException {
    	List<PageDescriptor> pageDescList = formDescriptor.getPageDescList();
    	// Every matched page goes into this one range, so this overload always builds a single
    	// App.
    	AppRange appRange = new AppRange(0L, 0L, DestinyConstants.INSTANCE.neoVerification);
    	while (is.hasMorePages()) {
			Page currentPage = is.nextPage();
			// The raw address is compared here, while the other overload first passes it through
			// formatPageAddress. Descriptor addresses must use this raw form to match.
			String pageAddressString = currentPage.getPageAddressAsString();
			Log.d (TAG, "parsePGC - splitPageAddresses - pageAddressString: " + pageAddressString);
			for (PageDescriptor pageDesc : pageDescList) {
				Log.d (TAG, "parsePGC - splitPageAddresses - pageDescriptor.getPageAddress(): " + pageDesc.getPageAddress());
				// The first matching descriptor wins. A page that matches no descriptor is dropped
				// without a log.
				if (pageDesc.getPageAddress().equals(pageAddressString)) {
					CustomPage c = new CustomPage(currentPage, pageDesc);
					appRange.addPage(0, c);
					break;
				}
			}
		}
    	App newDefaultApp = new App (formDescriptor, DestinyConstants.INSTANCE.neoVerification);
    	newDefaultApp.addAppRange(appRange);
		List<Form> forms = newDefaultApp.splitByTime();
		return forms;
    } 
}
