/*
 * Loads a form descriptor XML for one app key on an AsyncTask worker thread and builds a
 * FormDescriptor from it. readDescriptorXML finds "<desc dir>/<appKey>/<appKey>_<userWait>.xml"
 * and parses it with DOM. It turns each field element into a field descriptor chosen by its
 * fieldtype and photoattach attributes, then groups fields and pidgets into PageDescriptors by
 * page number, in order of first appearance. It may append a photo-attach tick box to the last
 * page, and when userWait is true it calls readLookupValues to load a field's lookup values before
 * setting its key. A missing required field attribute, an unknown field type or any exception
 * inside the main try block yields null rather than a partial form.
 */
package com.lordevo.router.milador.mad;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lordevo.router.exceptions.PlatformNotSupportedException;
import com.lordevo.router.utilities.BaseLogger;
import com.lordevo.router.utilities.FileTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is used to create an AsyncTask and read the
 * contents of Form Descriptor xml into memory.
 * As the file is read it also sets the rectangle position of all
 * of the fields for the form and reads any associated lookup files.
 */
public class ReadDescriptorXMLAsync extends AsyncTask<Void, Void, FormDescriptor> {
    
    /**
     * Log tag for every message here: the fully qualified class name.
     */
    private final static String TAG = ReadDescriptorXMLAsync.class.getName();
    
    /**
     * Used to resolve the "desc" and "lookup" directories and handed on to the FormDescriptor.
     */
    private Context context;
    /**
     * Names both the descriptor subfolder and the file-name prefix, and is passed to
     * FormDescriptor.
     */
    private int appKey;
    /**
     * Chooses the "_true" or "_false" descriptor file and whether lookup values are read from disk
     * during parsing.
     */
    private boolean userWait;
    /**
     * Only used when the app's photoattach is "default": -1 or below adds no tick box, 0 adds an
     * optional one, above 0 a mandatory one.
     */
    private int minAttach;
    
    /**
     * Only stores the arguments; no file access happens until the task runs.
     */
    public ReadDescriptorXMLAsync(Context context, int appKey, boolean userWait, int minAttach) {
        this.context = context;
        this.appKey = appKey;
        this.userWait = userWait;
        this.minAttach = minAttach;
    }

    /**
     * Runs on the worker thread; a null result means the descriptor could not be built.
     */
    @Override
    protected FormDescriptor doInBackground(Void... params) {     
        return readDescriptorXML();
    }

	/**
	 * Public, so it can also be called directly, but it does blocking file and XML work and should
	 * stay off the UI thread.
	 */
	public FormDescriptor readDescriptorXML() {

		File descDir = null;
		try {
			// Without a descriptor directory there is nothing to read, so the load stops here with
			// null.
			descDir = FileTools.getDirTarget(context,"desc");
		} catch (PlatformNotSupportedException pnse) {
			BaseLogger.INSTANCE.logError(TAG,"PlatformNotSupportedException getting descDir: " + pnse.toString());
			return null;
		}

		// For appKey 12 and userWait true this resolves to desc/12/12_true.xml.
		final File descFolderForApp = new File(descDir.getPath() + File.separatorChar + appKey + File.separatorChar);
		File descriptorXMLFile = new File(descFolderForApp.getPath() + File.separatorChar + appKey + "_" + userWait + ".xml");
	
		if(!descriptorXMLFile.exists()) {
			BaseLogger.INSTANCE.logError(TAG,"descriptorXMLFile does not exist for appKey: " + appKey);
			return null;
		}

		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(descriptorXMLFile);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fis);
			// Closed as soon as parsing finishes; the finally block still covers the case where
			// parse throws first.
			fis.close();
			// Only the first app element is used; if there is none, the next line throws and the
			// outer catch returns null.
			Element appElement = (Element)doc.getElementsByTagName("app").item(0);

			// DOM getAttribute returns an empty string for an absent attribute, so a missing
			// photoattach becomes "default".
			String photoAttach = appElement.getAttribute("photoattach");
			if(photoAttach == null || photoAttach.equals("")) {
				photoAttach = "default";
			}
			
			Log.d(TAG, "readDescriptorXML - photoAttach: " + photoAttach);
            
            // -2 marks an unknown page count and is passed unchanged to FormDescriptor when fields
            // or pagecount is missing or not an integer.
            int pageCount = -2;
            /*
             * Learn the expected number of pages for the form
             */
            try {
            	Element eFields = (Element)appElement.getElementsByTagName("fields").item(0);
            	String spageCount = eFields.getAttribute("pagecount");
            	pageCount = Integer.parseInt(spageCount);
            } catch (Exception e) {
            	BaseLogger.INSTANCE.logError(TAG,"Exception Retrieving page count, so will not split by page address for app key: " + appKey);
            	pageCount = -2; 
            }
			
			String lookupDir = null;
			try {
				// On failure lookupDir stays null, which only skips the lookup stage for every
				// field; the form still loads.
				lookupDir = FileTools.getDirTarget(context,"lookup").getPath();
			} catch (PlatformNotSupportedException pnse) {
				BaseLogger.INSTANCE.logError(TAG,"PlatformNotSupportedException getting descDir: " + pnse.toString());
			}

		    List<PageDescriptor> pageDescriptorList = new ArrayList<>();
            Node nodeField = null;
            Node nodePageNo = null;
            Node nodeFieldType = null;
            /*
             * Read each field node from the XML and capture all of the information about each field
             */
            NodeList eFieldsList = appElement.getElementsByTagName("field");

            // Assigned only after every page has been built, so no partial form is ever returned.
            FormDescriptor formDescriptor = null;
            int len = eFieldsList.getLength();
            for(int i = 0 ; i < len ; i++) {
            	nodeField = eFieldsList.item(i);
            	NamedNodeMap namedNodeMap = nodeField.getAttributes();

            	Node nodeName = namedNodeMap.getNamedItem("name");
            	// A field without a name aborts the whole load, without logging.
            	if(nodeName == null) {
            		return null;
            	}
            	String fieldName = nodeName.getNodeValue();

            	Node nodePosX = namedNodeMap.getNamedItem("x");
            	if(nodePosX == null) {
            		BaseLogger.INSTANCE.logError(TAG,"appKey: " + appKey + ", fieldName: " + fieldName + ", nodePosX == null");
            		return null;
            	}
            	// A non-numeric coordinate throws NumberFormatException, which the outer catch
            	// turns into a null result.
            	float posX = Float.parseFloat(nodePosX.getNodeValue());

            	Node nodePoxY = namedNodeMap.getNamedItem("y");
            	if(nodePoxY == null) {
            		BaseLogger.INSTANCE.logError(TAG,"appKey: " + appKey + ", fieldName: " + fieldName + ", nodePosY == null");
            		return null;
            	}
            	float posY = Float.parseFloat(nodePoxY.getNodeValue());

            	Node nodeWidth = namedNodeMap.getNamedItem("width");
            	if(nodeWidth == null) {
            		BaseLogger.INSTANCE.logError(TAG,"appKey: " + appKey + ", fieldName: " + fieldName + ", nodeWidth == null");
            		return null;
            	}
            	float width = Float.parseFloat(nodeWidth.getNodeValue());

            	Node nodeHeight = namedNodeMap.getNamedItem("height");
            	if(nodeHeight == null) {
            		BaseLogger.INSTANCE.logError(TAG,"appKey: " + appKey + ", fieldName: " + fieldName + ", nodeHeight == null");
            		return null;
            	}
            	float height = Float.parseFloat(nodeHeight.getNodeValue());

            	nodeFieldType = namedNodeMap.getNamedItem("fieldtype");
            	if(nodeFieldType == null) {
            		BaseLogger.INSTANCE.logError(TAG,"appKey: " + appKey + ", fieldName: " + fieldName + ", nodeFieldType == null");
            		return null;
            	}
            	String fieldType = nodeFieldType.getNodeValue();

            	nodePageNo = namedNodeMap.getNamedItem("page");
            	if(nodePageNo == null) {
            		BaseLogger.INSTANCE.logError(TAG,"appKey: " + appKey + ", fieldName: " + fieldName + ", nodePageNo == null");
            		return null;
            	}
            	int pageNo = Integer.parseInt(nodePageNo.getNodeValue());

            	// Boolean.parseBoolean is true only for "true" in any case; any other value leaves
            	// the field not photo-attached.
            	Node nodePhotoAttached = namedNodeMap.getNamedItem("photoattach");
            	boolean bPhotoAttached=false;
            	if(nodePhotoAttached != null) {
                    String photoAttachedValue = nodePhotoAttached.getNodeValue();
                    bPhotoAttached = Boolean.parseBoolean(photoAttachedValue);
                }

                Node nodeMandatory = namedNodeMap.getNamedItem("mandatory");
            	boolean bMandatory = false;
            	if(nodeMandatory != null) {
            		String nodeMandatoryValue = nodeMandatory.getNodeValue();
            		bMandatory = Boolean.parseBoolean(nodeMandatoryValue);
            	}

            	FieldDescriptor fieldDescriptor = null;
            	// Photo-attached fields are kept only when the app-level photoattach is "field";
            	// otherwise they are skipped and create no page. The count argument is 1 for
            	// mandatory and 0 otherwise.
            	if(bPhotoAttached) {
            		if(photoAttach.equalsIgnoreCase("field")) {
            			fieldDescriptor = new AttachPhotoTickBoxDescriptor(fieldName, posX, posY, width, height, fieldType, bMandatory ? 1 : 0, 5, pageNo, bMandatory);
            		} else {
            			continue; //don't need to add a photo if ticked off for the whole page or not at all!!
            		}
            	} else if(fieldType.equalsIgnoreCase("uppercase")
                        || fieldType.equalsIgnoreCase("upper+symbol")
                        || fieldType.equalsIgnoreCase("upper+digit")
                        || fieldType.equalsIgnoreCase("upper+num+sym")
                        || fieldType.equalsIgnoreCase("alpha")
                        || fieldType.equalsIgnoreCase("alpha+digit")
                        || fieldType.equalsIgnoreCase("alpha+symbol")
                        || fieldType.equalsIgnoreCase("alpha+symbol+digit")
                        || fieldType.equalsIgnoreCase("digit")) {
                	// These plain character types need one integer charcount.
                	Node nodeCharCount = namedNodeMap.getNamedItem("charcount");
                	if(nodeCharCount == null) {
                		Log.d(TAG,"appKey: " + appKey + ", fieldName: " + fieldName + ", nodeCharCount == null");
                		return null;
                	}
                	int charCount = Integer.parseInt(nodeCharCount.getNodeValue());
                	fieldDescriptor = new ISOFieldDescriptor(fieldName, posX, posY, width, height, fieldType, charCount,pageNo,bMandatory);
                } else {
                	// Types that hold a dash are checked only after the plain types above, and any
                	// dash prefix other than time or date fails the load.
                	int iDashIndex = fieldType.indexOf("-");
                	if(iDashIndex != -1) { //it's a time or date variation
                		// For "date-short" the appearance is "date" and the style (taken at the
                		// style substring below) is "short"; only the first dash splits.
                		String fieldAppearanceType = fieldType.substring(0,iDashIndex);
                		if((!fieldAppearanceType.equalsIgnoreCase("time")) && (!fieldAppearanceType.equalsIgnoreCase("date"))) {
							BaseLogger.INSTANCE.logError(TAG,"appKey: " + appKey + ", fieldName: " + fieldName + ", unknown field type formatted: " + fieldType);
                    		return null;
                    	}
						Node nodeCharCount = namedNodeMap.getNamedItem("charcount");
						if(nodeCharCount == null) {
							BaseLogger.INSTANCE.logError(TAG,"appKey: " + appKey + ", fieldName: " + fieldName + ", nodeCharCount == null");
							return null;
						}
						// A charcount of "2,2,4" becomes {2,2,4}; an empty or space-padded entry
						// makes parseInt throw, so the load returns null.
						String arrCharCount[] = (nodeCharCount.getNodeValue()).split(",");
						int arrIntCharCount[] = new int[arrCharCount.length];
						for(int s = 0 ; s < arrIntCharCount.length ; s++) {
							arrIntCharCount[s] = Integer.parseInt(arrCharCount[s]);
						}
						Node charSeparatorNode = namedNodeMap.getNamedItem("sepchar");
						Character sepChar = null;
						if(charSeparatorNode != null) {
							String nodeValue = charSeparatorNode.getNodeValue();
							
							if(nodeValue != null && nodeValue.length() != 0) {
								// Only the first character of sepchar is used; an absent or empty
								// value leaves the separator null.
								sepChar = Character.valueOf(nodeValue.charAt(0));
							}
						}
						String fieldcharStyle = fieldType.substring((iDashIndex + 1));
						
						fieldDescriptor = new ISOFieldFormattedDescriptor(fieldName, posX, posY, width, height, fieldAppearanceType,
								arrIntCharCount
								,pageNo
								,fieldcharStyle
								,sepChar
								,bMandatory);

						Node nodeSeparatorWidth = namedNodeMap.getNamedItem("sepw");
						if(nodeSeparatorWidth != null) {
							// Here sepw must be an integer; the numbers branch below parses it as
							// a float, so "1.5" fails only here.
							int nodeSepWidthValue = Integer.parseInt(nodeSeparatorWidth.getNodeValue());
							((ISOFieldFormattedDescriptor)fieldDescriptor).setSeparatorWidth(nodeSepWidthValue);
						}
                	} else if(fieldType.equalsIgnoreCase("numbers")
                			|| fieldType.equalsIgnoreCase("decimal")) {
                		Node nodeCharCount = namedNodeMap.getNamedItem("charcount");
                		if(nodeCharCount == null) {
    						BaseLogger.INSTANCE.logError(TAG,"appKey: " + appKey + ", fieldName: " + fieldName + ", nodeCharCount == null");
                			return null;
                		}
                		String arrCharCount[] = (nodeCharCount.getNodeValue()).split(",");
                		int arrIntCharCount[] = new int[arrCharCount.length];
                		for(int s = 0 ; s < arrIntCharCount.length ; s++) {
                			arrIntCharCount[s] = Integer.parseInt(arrCharCount[s]);
                		}
                		Node charSeparatorNode = namedNodeMap.getNamedItem("sepchar");
                		Character sepChar = null;
                		if(charSeparatorNode != null) {
                			String nodeValue = charSeparatorNode.getNodeValue();
                			
                			if(nodeValue != null && nodeValue.length() != 0) {
                				sepChar = Character.valueOf(nodeValue.charAt(0));
                			} else {
                				sepChar = null;
                			}
                		} else {
                			sepChar = null;
                		}
                		
                		// numbers and decimal keep the whole fieldType as appearance with an empty
                		// style string.
                		fieldDescriptor = new ISOFieldFormattedDescriptor(fieldName, posX, posY, width, height, fieldType, arrIntCharCount, pageNo, "", sepChar, bMandatory);
                        Node nodeSeparatorWidth = namedNodeMap.getNamedItem("sepw");
                        if(null != nodeSeparatorWidth) {
                            float nodeSepWidthValue = Float.parseFloat(nodeSeparatorWidth.getNodeValue());
                            ((ISOFieldFormattedDescriptor) fieldDescriptor).setSeparatorWidth(nodeSepWidthValue);
                        }
                	} else {
						BaseLogger.INSTANCE.logError(TAG,"appKey: " + appKey + ", fieldName: " + fieldName + ", unknown field type: " + fieldType);
                		return null;
                	}
            	}//end of if-else statements

            	// customfdt is optional, and -1 leaves the descriptor's own value unchanged.
            	Node nodeCustomFdt = namedNodeMap.getNamedItem("customfdt");
            	if(nodeCustomFdt != null) {
            		int customFdt = Integer.parseInt(nodeCustomFdt.getNodeValue());
            		if(customFdt != -1) { //the default value
            			fieldDescriptor.setCustomFDT(customFdt);
            		}
            	}
            	
            	/*
            	 * Read in the lookup values from the lookup file for this field
            	 */
            	if(lookupDir != null) {
                	// lookupkey -1 means the field has no lookup list.
                	Node nodeLookupKey = namedNodeMap.getNamedItem("lookupkey");
                	if(nodeLookupKey != null) {
                		int lookupKey = Integer.parseInt(nodeLookupKey.getNodeValue());
                		if(lookupKey != -1) {
	                		// With userWait the key is set only if the values were read; otherwise
	                		// the key is set without reading any file.
	                		if(userWait) {
	                			//lookup files will be on device
	                			boolean bRead = readLookupValues(fieldDescriptor, lookupDir, lookupKey);
	                			if(bRead) {
	                				fieldDescriptor.setLookupKey(lookupKey);
	                			}
	                		} else {
	                			fieldDescriptor.setLookupKey(lookupKey);
	                		}
                		}
                	}
            	}//end of nodeLookupKey if statement

	            // Linear search by page number; the first item on a page creates its
	            // PageDescriptor, so pages follow first appearance, not numeric order: fields on
	            // pages 2, 1, 2 give the list [2, 1].
	            boolean bFound = false;
	            for(PageDescriptor pd : pageDescriptorList) {
	            	if(pd.getPageNumber() == pageNo) {
	            		pd.addFieldDescriptor(fieldDescriptor);
	            		bFound = true;
	            		break;
	            	}
	            }//end of for loop pageDescriptorList

	            if(!bFound) {
	            	PageDescriptor pd = new PageDescriptor(pageNo);
	            	pd.addFieldDescriptor(fieldDescriptor);
	            	pageDescriptorList.add(pd);
	            }
            }//end of for loop
            
            // The pidgets block is optional; only the first one is read.
            Element pidgetsNode = (Element)appElement.getElementsByTagName("pidgets").item(0);
            if(pidgetsNode != null) {
	            NodeList pidgetsList = pidgetsNode.getElementsByTagName("pidget");
	            Node nodePidget = null;
	            // Declared outside the loop but every one is reassigned before use in each
	            // iteration.
	            int pageNo = -1;
	            float posX = 0;
	            float posY = 0;
	            float width = 0;
	            float height = 0;
	            
	            int iPidgetListLen = pidgetsList.getLength();
	            for(int iPidget = 0 ; iPidget < iPidgetListLen ; iPidget++) {
	            	nodePidget = pidgetsList.item(iPidget);
	            	// Unlike fields, a pidget with a missing attribute is skipped quietly instead
	            	// of failing the whole form.
	            	if(nodePidget == null) {
	            		continue;
	            	}
	            	NamedNodeMap pidgetNamedNodeMap = nodePidget.getAttributes();
	            	Node nodePosX = pidgetNamedNodeMap.getNamedItem("x");
	            	if(nodePosX == null) {
	            		continue;
	            	}
	            	posX = Float.parseFloat(nodePosX.getNodeValue());
	            	Node nodePoxY = pidgetNamedNodeMap.getNamedItem("y");
	            	if(nodePoxY == null) {
	            		continue;
	            	}
	            	posY = Float.parseFloat(nodePoxY.getNodeValue());
	            	Node nodeWidth = pidgetNamedNodeMap.getNamedItem("width");
	            	if(nodeWidth == null) {
	            		continue;
	            	}
	            	width = Float.parseFloat(nodeWidth.getNodeValue());
	            	Node nodeHeight = pidgetNamedNodeMap.getNamedItem("height");
	            	if(nodeHeight == null) {
	            		continue;
	            	}
	            	height = Float.parseFloat(nodeHeight.getNodeValue());
	            	Node pidgetPageNo = pidgetNamedNodeMap.getNamedItem("page");
	            	if(pidgetPageNo == null) {
	            		continue;
	            	}
	            	pageNo = Integer.parseInt(pidgetPageNo.getNodeValue());
	            	
	            	// A pidget may be the only item on its page, so it can create a page with no
	            	// fields.
	            	PidgetDescriptor pdd = new PidgetDescriptor(pageNo, posX, posY, width, height);
			            
		            boolean bFound = false;
		            for(PageDescriptor pd : pageDescriptorList) {
		            	if(pd.getPageNumber() == pageNo) {
		            		pd.addPidgetDescriptor(pdd);
		            		bFound = true;
		            		break;
		            	}
		            }//end of for loop pageDescriptorList
	
		            if(!bFound) {
		            	PageDescriptor pd = new PageDescriptor(pageNo);
		            	pd.addPidgetDescriptor(pdd);
		            	pageDescriptorList.add(pd);
		            }
	            }//end of for loop
            }//end of (pidgetsNode != null)

			    //if we're always attaching photos, add the photo attach FieldDescriptor to the end of the last page
			    if(photoAttach.equalsIgnoreCase("Always")) {
			    	// With no fields or pidgets the list is empty, get(-1) throws, and the outer
			    	// catch returns null.
			    	int pageIndex = pageDescriptorList.size() - 1;
			    	PageDescriptor pd = pageDescriptorList.get(pageIndex);
			    	AttachPhotoTickBoxDescriptor apd = new AttachPhotoTickBoxDescriptor("AttachPhoto", "photo", 1, 5, pd.getPageNumber(), true);
			    	pd.addFieldDescriptor(apd);
			    } else if(photoAttach.equalsIgnoreCase("default")) {
			    	// For example minAttach 2 adds a tick box with count 2 that is mandatory;
			    	// photoattach values other than "always" and "default" add nothing here.
			    	if(minAttach>-1) {
			    		int pageIndex = (pageDescriptorList.size() - 1);
			    		PageDescriptor pd = pageDescriptorList.get(pageIndex);
			    		AttachPhotoTickBoxDescriptor apd = new AttachPhotoTickBoxDescriptor("AttachPhoto", "photo", minAttach, 5, pd.getPageNumber(), (minAttach > 0));
			    		pd.addFieldDescriptor(apd);
			    	}
			    }

			    // Pages are passed in first-appearance order, along with the raw page count, which
			    // may be -2.
			    formDescriptor = new FormDescriptor(context, pageDescriptorList, pageCount, appKey, photoAttach);
			    
			return formDescriptor;

		} catch (Exception e) {
			// Logged only; control falls through to the final return null.
			BaseLogger.INSTANCE.logError(TAG,"Exception reading xmlString: " + e.toString());
		} finally {
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					BaseLogger.INSTANCE.logError(TAG,"IOException closing input stream: " + e.toString());
				}
			}
		}

		return null;
	}

	/**
	 * Reads lookupDir/<key>/<key>_false.xml whatever userWait is, and returns true only once the
	 * values are stored on the field.
	 */
	private boolean readLookupValues(FieldDescriptor currFieldDescriptor, String lookupDir, int lookupKey) {
		Log.d(TAG,"lookupKey: " + lookupKey);
		File lookupFile = new File(lookupDir + File.separatorChar + lookupKey + File.separatorChar + lookupKey + "_false.xml");
		if(!lookupFile.exists()) {
			//TODO handle non existent file
			BaseLogger.INSTANCE.logError(TAG,"lookupValueFile does not exist");
			return false;
		}

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(lookupFile);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fis);
			fis.close();
			
			// The first val's text decides the format for every entry in the file.
			Element eLookup = (Element)doc.getElementsByTagName("lookup").item(0);
			NodeList nLookupList = eLookup.getElementsByTagName("val");
			int nodeListLen = nLookupList.getLength();
			// With no val elements item(0) is null, the call throws, and the catch returns false.
			String textContent = nLookupList.item(0).getTextContent();
			// "A=Apple" maps A to Apple; "a=b=c" keeps only "b"; an entry without "=" throws; a
			// repeated key keeps the last value.
			if(textContent.contains("=")) {
				/*
				 * It's a VAL=VAR format
				 */
				HashMap<String, String> mapValLink = new HashMap<String, String>();
				for(int i = 0 ; i < nodeListLen ; i++) {
					String[] valueSplit = nLookupList.item(i).getTextContent().split("=");
					mapValLink.put(valueSplit[0], valueSplit[1]);
				}
				currFieldDescriptor.setLookupValuesLinked(mapValLink);
			} else {
				List<String> aList = new ArrayList<String>();
				for(int i = 0 ; i < nodeListLen ; i++) {
					aList.add(nLookupList.item(i).getTextContent());
				}
				currFieldDescriptor.setLookupValues(aList);
			}
			return true;
			
		} catch (Exception e) {
			BaseLogger.INSTANCE.logError(TAG,e.getMessage());
			// Resets the key to -1 so the field is left with no lookup; the caller also skips
			// setLookupKey because false is returned.
			currFieldDescriptor.setLookupKey(-1);
		} finally {
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					BaseLogger.INSTANCE.logError(TAG,e.getMessage());
				}
			}
		}
		
		return false;
	}


}
