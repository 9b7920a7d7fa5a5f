/*
 * Writes received pen data to files. writeTimestampFile builds a V2 name, either with a timestamp
 * or from FileTools, while writeFile keeps the given name. Both create the directory when needed
 * and then call write, which writes only while external storage is mounted read-write.
 */
package com.lordevo.router.milador.miladorSDK;

import android.os.Environment;
import android.util.Log;

import com.lordevo.router.service.DestinyService;
import com.lordevo.router.utilities.FileTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilFileSystem {
    private static final String TAG = UtilFileSystem.class.getSimpleName();

    public static String writeTimestampFile(File aDir, String aDateFormat, String aBaseName, String aExtension, byte[] pcgdata, String penSerial) throws IOException {
        // Throws an IOException with no message if the directory is missing and cannot be created.
        if (!aDir.isDirectory()) {
            if (!aDir.mkdirs()) {
                throw new IOException();
            }
        }
        // A fixed locale keeps the formatted name the same whatever the device's locale is.
        final SimpleDateFormat format = new SimpleDateFormat(aDateFormat, Locale.UK);

        String filename;
        if (aBaseName == null || aBaseName.length() == 0) {
            // With format "ddMMyy_HHmmss", serial "AB_12" and extension "stf2" this gives "V2_"
            // plus the formatted time plus "_AB_12.stf2"; an empty or null extension drops the dot
            // as well.
            filename = "V2_" + format.format(new Date()) + "_" + penSerial + (aExtension == null || aExtension.length() == 0 ? "" : "." + aExtension);
        } else {
            filename = FileTools.getV2STF2FileName(DestinyService.getDestinyServiceInstance(),aBaseName,penSerial);
        }

       write(new File(aDir, filename), pcgdata);
       
        Log.d(TAG, "written file new pen");

        return filename;
    }

    public static void writeFile(File aDir, String aBaseName, byte[] pcgdata) throws IOException {
        if (!aDir.isDirectory()) {
            if (!aDir.mkdirs()) {
                throw new IOException();
            }
        }

        String filename = aBaseName;

        write(new File(aDir, filename), pcgdata);

        Log.d(TAG, "written file old pen (dp201)");        
    }

    public static void write(File aFile, byte[] pcgdata) throws IOException {
        Log.d(TAG, "isWriteable :");
        // External storage state is checked on each call; if it is not mounted writable, an
        // IOException carrying the current state is thrown.
        if (isWriteable()) {
            if (!aFile.exists()) {
            	aFile.createNewFile();
            }
            // FileOutputStream replaces any existing contents rather than appending to them.
            FileOutputStream out = new FileOutputStream(aFile);
            try {
                out.write(pcgdata);
                Log.d(TAG, "written data to pcg file");
            } finally {
                // Errors while closing are logged, not thrown, so a write that succeeded still
                // returns normally.
                try {out.close();} catch (Exception e) {Log.d(TAG, "Exception while closing output stream to write to file: " + e.toString(), e);}
            }
        } else {
            throw new IOException("External storage is not writeable: " + Environment.getExternalStorageState());
        }
    }
    private static boolean isReadable() {
        return isWriteable() || Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
    }
    private static boolean isWriteable() {
    	Log.d(TAG, "isWriteable :" + Environment.getExternalStorageState());
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
    }
}
