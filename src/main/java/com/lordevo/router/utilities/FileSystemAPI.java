package com.lordevo.router.utilities;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.lordevo.router.core.ErrorNotifier;
import com.lordevo.router.exceptions.PlatformNotSupportedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * This is a class which is responsible for the handling the file system relating operations of the application.
 */
public class FileSystemAPI
{
	private static String TAG = "FileSystemAPI";

	
	private static final String destinyDirName = "destiny";
	private static String destinyDirPath;
	
	private static final String imageDirName = "images";
	private static String imageDirPath;	
	
	public static final String downloadDirName="downloads";
	
	/** An instance of the FileSystem API.*/
	private static FileSystemAPI fileSystem;

	private static final String resourceDirName = "resources";
	
	private static final String penDataDirName = "pendata";

	private static final String incomingPGCDirName = "incomingpgc";

	private static final String neoDirName = "neopen";
	
	private static final String bluetoothDirName = "bluetooth";

	//Name of the file which has the previously installed path stored
	private static final String INTERNAL_DESTINY_FILENAME = "destinydirfile.txt";
	public static final String INTERNAL_AUTO_VERIFY_FILENAME = "autoverify.txt";
	public static final String INTERNAL_PENDING_FILENAME = "pending.txt";
	public static final String INTERNAL_VERIFY_ALL_FILENAME = "verifyall.txt";
	public static final String INTERNAL_PHONE_NO_FILENAME = "phonenofile.txt";
	public static final String INTERNAL_FINGER_PRINT_FILENAME="fingerprint.txt";
	public static final String INTERNAL_BARCODE_FILENAME="barcode.txt";
	public static final String INTERNAL_GPS_FILENAME="gps.txt";
	public static final String INTERNAL_RETRY_PERIOD_FILENAME = "retryperiod.txt";
	public static final String INTERNAL_CONNECTED_MAC_FILENAME = "connectedmac.txt";
	public static final String INTERNAL_PEN_VERSION_FILENAME = "penversion.txt";
	public static final String INTERNAL_ATTACH_PHOTO_FILENAME = "attachphotofile.txt";
	public static final String INTERNAL_DELETED_ATTACH_PHOTO_FILENAME = "deletedattachphotofile.txt";
	public static final String INTERNAL_ATTACH_PHOTO_QUALITY_FILENAME = "attachphotoqualityfile.txt";

	public static final String INTERNAL_VERIFICATION_VERSIONS="verificationversions.txt";
	

	/** Private constructor */
	private FileSystemAPI()
	{
	}
	
	/** This method returns an instance of the FileSystem API.*/
	public static FileSystemAPI getInstance()
	{
		// All paths are kept in static fields, so every caller shares the same cached values
		// whichever instance it uses.
		if(fileSystem==null)
			fileSystem = new FileSystemAPI();
		
		return fileSystem;
	}
	
	public Boolean createFormFolder(String path){
		
		File folder = new File(path);
		// True means the folder was absent and creation was attempted. False means it already
		// existed.
		if ( folder.exists() == false ){
			folder.mkdirs();
			return true;
		}else{
			return false;
		}
		
	}

	public String getFormPhotoFolder(Context context,String appName){
	
		String folder=null;
		try{
			folder = FileTools.appendFileSeparatorToPath(
					FileTools.appendFileSeparatorToPath(getDestinyDirPath(context)) + appName);
			
			createFormFolder(folder);
		} catch ( Exception e ){			
			e.printStackTrace();
			return null;
		}
		
		return folder;
	}
	
	public File newFormPhoto(Context context,String appName,UUID id){
		
		String fileName;
		String photoFolder = getFormPhotoFolder(context, appName);
		
		if(photoFolder==null)
			return null;
		
		// The folder path is joined straight to the file name, so it must already end with a
		// separator. The file itself is not created here.
		fileName = photoFolder + id.toString() + ".jpg";
		File imageFile = new File(fileName);
		return imageFile;
	}
	
    /**
     * Method to get the incoming pgc directory path
     */
    public String getIncomingPGCDirectory(Context context) throws PlatformNotSupportedException{
    	String incomingPgcDirPath = FileTools.appendFileSeparatorToPath(
				FileTools.appendFileSeparatorToPath(getDestinyDirPath(context)) + 
				incomingPGCDirName);
		Log.d(TAG,"Incoming PGC Dir Path: " + incomingPgcDirPath);
    	//Create the directroy if it doesnot exist
		File file = new File(incomingPgcDirPath);
		// The directory is created on every call if it is missing. The mkdirs result is not
		// checked.
		if(!file.exists())
		{
			Log.d(TAG,"Creating Incoming PGC Direcotry: " + incomingPgcDirPath);
			file.mkdirs();
		}
		
    	return incomingPgcDirPath;
    }

    /**
     * Method to get the incoming neo directory path
     */
    public String getNeoDownloadDirectory(Context context) throws PlatformNotSupportedException{
    	String neoDownloadDirPath = FileTools.appendFileSeparatorToPath(
				FileTools.appendFileSeparatorToPath(getDestinyDirPath(context)) + 
				neoDirName);
		Log.d(TAG,"Incoming Neo Dir Path: " + neoDownloadDirPath);
    	//Create the directroy if it doesnot exist
		File file = new File(neoDownloadDirPath);
		// The directory is created on every call if it is missing. The mkdirs result is not
		// checked.
		if(!file.exists())
		{
			Log.d(TAG,"Creating Incoming Neo Direcotry: " + neoDownloadDirPath);
			file.mkdirs();
		}
		
    	return neoDownloadDirPath;
    }
    /**
     * Returns the default bluetooth directory on external storage.
     * @param context
     * @return the directory path, or null if it doesn't exist on this device
     * @throws PlatformNotSupportedException
     */
    public String getDefaultBluetoothDirectory(Context context) throws PlatformNotSupportedException{
    	String bluetoothDirPath = FileTools.appendFileSeparatorToPath(
				FileTools.appendFileSeparatorToPath(
						Environment.getExternalStorageDirectory().getPath()) 
						+ bluetoothDirName);
		
    	File file = new File(bluetoothDirPath);
    	// This directory is only looked up and never created. Null means the device keeps it
    	// somewhere else.
    	if(!file.exists() ){
    		Log.d(TAG,"Default Bluetooth Dir is Different For This Device");
    		bluetoothDirPath=null;
    	}
		
    	return bluetoothDirPath;
    }

	/**
	 * This method returns the complete path of the destiny root file path on the smart phone.
	 * The path of the Destiny is stored in the file INTERNAL_DESTINY_FILENAME
	 * and it is read from it.
	 */
	public String getDestinyDirPath(Context context) throws PlatformNotSupportedException
	{
		// The root path is cached in a static field for the life of the process, and an empty
		// string counts as not yet loaded, so an empty stored file is read again on every call.
		// The first chosen path is kept in INTERNAL_DESTINY_FILENAME, so later runs reuse that
		// path rather than asking for the external files directory again.
		if(destinyDirPath==null || destinyDirPath.equals("")==true)
		{
			FileInputStream fis = null;
			FileOutputStream fos = null;
			
			try
			{
				if(isInternalFileExists(context, INTERNAL_DESTINY_FILENAME))
				{
					fis = context.openFileInput(INTERNAL_DESTINY_FILENAME);
					int fileSize = (int)fis.getChannel().size();
					byte[] dataBuffer = new byte[fileSize];
					fis.read(dataBuffer, 0, fileSize);
					// The bytes are decoded with the platform default charset, the same one
					// getBytes uses when the path is written.
					destinyDirPath  = new String(dataBuffer);
					
					Log.d(TAG, " Destiny directory path read from the internal path is: " + 
							destinyDirPath);
				}
				//If the internal file doesnt exist then create the Destiny Dir and store it in the internal file
				else
				{
					Log.d(TAG, "Internal file doesnt exists so we will create " +
							"the destiny dir and will store in the internal file.");
					//Get the path of the app's external files directory
					String memCardPath = context.getExternalFilesDir(null).getAbsolutePath();
					
					File destinyDir = new File(FileTools.appendFileSeparatorToPath(memCardPath) + 
							destinyDirName);
					
					if(!destinyDir.exists()){
						Log.d(TAG, " Creating destiny Directory at: "+destinyDir.getPath());					
						
						//If destiny dir is not yet created then create a new one
						if(destinyDir.mkdirs() ==false)
						{
							ErrorNotifier.appendErrorMessage( 
									" Destinys Directory Couldnt be created....at : " + 
									destinyDir.getPath());
							Log.d(TAG, " Destinys Directory Couldnt be created....at : " + 
									destinyDir.getPath());
							throw new PlatformNotSupportedException();
						}
					}
						destinyDirPath=destinyDir.getPath();						
					
					//Store the destiny Dir path in the internal file
					fos = context.openFileOutput(INTERNAL_DESTINY_FILENAME, Context.MODE_PRIVATE);
					fos.write(destinyDirPath.getBytes());
					fos.flush();
				}
			}
			catch(Exception e)
			{	
				BaseLogger.INSTANCE.logError(TAG, " Exception occurred while getting Destinys root directory: " + e.toString());
				// Every failure, including the PlatformNotSupportedException thrown when mkdirs
				// fails, ends up here and is rethrown as a new PlatformNotSupportedException, so
				// callers see only that one type.
				throw new PlatformNotSupportedException();
			}
			finally
			{
				if(fis!=null)
				{
					try
					{
						fis.close();
					}
					catch(IOException e)
					{
						BaseLogger.INSTANCE.logError(TAG, "Exception occurred closing input stream: " + e.toString());
					}
				}
				if(fos!=null)
				{
					try
					{
						fos.close();
					}
					catch(IOException e)
					{
						BaseLogger.INSTANCE.logError(TAG, "Exception occurred closing output stream: " + e.toString());
					}
				}
			}
		}
		
		return destinyDirPath;
	}
	
	/**
	 * This method returns the complete path of the destiny image file path on the smart phone.
	 * It is the 'images' directory inside the Destiny root directory.
	 */
	public String getDestinyImageDirectory(Context context) throws PlatformNotSupportedException
	{
		// Once set, the path is kept even if mkdirs below returns false. The result is only
		// logged.
		if(imageDirPath == null || imageDirPath.length() <= 0)
		{
			//The path is cached so the destiny base path isn't looked up every time.
			//get Destinys root directory and append 'images' directory to it to give the destiny image 
			//directory path
			imageDirPath = FileTools.appendFileSeparatorToPath(
					FileTools.appendFileSeparatorToPath(getDestinyDirPath(context)) + 
					imageDirName);
			
    		//Create the Image Directory.
			File imageDirectory = new File( imageDirPath );
			
			if(!imageDirectory.exists())
			{
				boolean val=imageDirectory.mkdirs();
				Log.d(TAG," Image Directory created: "+val);
			}
		}
		
		return imageDirPath;
	}
	
	/**
	 * This method gets the resources directory inside the Destiny root directory.
	 * 
	 * @param context Context of the Application invoking this function
	 * @return String containing full path where resources would be stored.
	 */
	public String getResourceDirPath(Context context) throws PlatformNotSupportedException
	{
		String resPath=null;
		String destinyRootDir=null;
		
		//Find path of Destiny root directory
		destinyRootDir = getDestinyDirPath(context);
		
		//Construct path of 'resources' directory
		resPath = destinyRootDir + File.separatorChar + resourceDirName + File.separatorChar;
		
		File resourceDirectory = new File( resPath );
		
		/*If this resourceDirectory is not yet created then create a new one */
		if( resourceDirectory.exists() == false )
		{
			if( resourceDirectory.mkdirs() == false )
	    	{
	    		// Null tells callers that the directory could not be created. An existing
	    		// directory is returned as it is.
	    		resPath=null;				    		
	    	}
		}
		
		return resPath;
	}
	
	/**
	 * This method checks if a internal file with given filename exists or not.
	 * @param fileName
	 * @return
	 */
	boolean isInternalFileExists(Context context, String fileName)
	{
		// File names are compared without regard to case, so a differently cased name counts as
		// existing.
		String[] fileList = context.fileList();
		
		if(fileList!=null)
			for(String name:fileList)
				if(name.equalsIgnoreCase(fileName))
					return true;
		
		return false;
	}
	
	/**
	 * This method reads the data from the internal file and returns it
	 * @param filename
	 * @return the file contents, or null if the file doesn't exist or can't be read
	 */
	public String getInternalFileData(Context context, String filename)
	{
		String retVal = null;
		FileInputStream fis = null;
		try
		{
			// A missing file returns null without logging an error. An existing empty file returns
			// an empty string.
			if(!isInternalFileExists(context, filename) )
			{
				Log.d(TAG, " Internal File DOESNOT Exists that is why returning null");
				return null;
			}
			
			//Read the whole internal file
			fis = context.openFileInput(filename);
			int fileSize = (int)fis.getChannel().size();
			byte[] dataBuffer = new byte[fileSize];
			fis.read(dataBuffer, 0, fileSize);
			retVal  = new String(dataBuffer);
			
			Log.d(TAG, " Data read from the internal file " + filename + " is:\n" + retVal);
		}
		catch(Exception e)
		{	
			BaseLogger.INSTANCE.logError(TAG, " Exception occurred while getting value from file :" + filename + ": " + e.toString());
		}
		finally
		{
			try
			{
				if(fis!=null)
					fis.close();
			}
			catch(IOException e)
			{
				BaseLogger.INSTANCE.logError(TAG, "Exception occurred closing input stream: " + e.toString());
			}
		}
		
		return retVal;
	}
	
	/**
	 * This method writes the data to the internal file 
	 * @param filename
	 * @param internalData
	 * @return true if the data was written, false otherwise
	 */
	public boolean writeInternalFileData(Context context, String filename, String internalData)
	{
		FileOutputStream fos = null;
		boolean successFlag = true;
		try
		{
			//Write the data to the internal file
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			fos.write(internalData.getBytes());
			fos.flush();
			
			Log.d(TAG, " Data Written Successfully in: " + filename + " Data: " + internalData);
		}
		catch(Exception e)
		{	
			BaseLogger.INSTANCE.logError(TAG, " Exception occurred while writing value to internal file: " + filename + "  : " + e.toString());
			successFlag = false;
		}
		finally
		{
			try
			{
				if(fos!=null)
					fos.close();
			}
			catch(IOException e)
			{
				BaseLogger.INSTANCE.logError(TAG, "IOException occurred closing output stream: " + e.toString());
			}
		}
		
		return successFlag;
	}
}
