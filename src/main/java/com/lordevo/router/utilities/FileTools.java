package com.lordevo.router.utilities;

import android.content.Context;
import android.content.res.AssetManager;

import com.lordevo.router.core.PenFiles;
import com.lordevo.router.database.SavedSettingsDAO;
import com.lordevo.router.exceptions.PlatformNotSupportedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * File helpers for the Destiny folders, the pen files and their names.
 */
public class FileTools {

	private static final String TAG = "FileTools";

	/** Folder under the Destiny folder that keeps the pen files of the transactions. */
	public static final String penDataDirName = "pendata";

	/** Asset folder whose files are copied into the Destiny resources folder. */
	private static final String ASSET_RESOURCES_DIR = "resources";

	private static final String DEFAULT_PEN_VERSION = "Neo Smartpen";

	public static String appendFileSeparatorToPath(String path) {
		if (path.endsWith(File.separator)) {
			return path;
		}
		return path + File.separator;
	}

	/**
	 * The folder with this name under the Destiny folder ("desc", "lookup", penDataDirName),
	 * created when missing.
	 */
	public static File getDirTarget(Context context, String dirName) throws PlatformNotSupportedException {
		File dir = new File(appendFileSeparatorToPath(FileSystemAPI.getInstance().getDestinyDirPath(context)) + dirName);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			BaseLogger.INSTANCE.logError(TAG, "getDirTarget - could not create " + dir.getPath());
			throw new PlatformNotSupportedException();
		}
		return dir;
	}

	/**
	 * The pen files waiting in the incoming folder and, when the device has one, in the default
	 * Bluetooth folder: .pgc, .stf2 and .neo, oldest first.
	 */
	public static PenFiles getPenFiles(Context context) throws PlatformNotSupportedException {
		FileSystemAPI fileSystem = FileSystemAPI.getInstance();
		PenFiles penFiles = getPenFiles(new File(fileSystem.getIncomingPGCDirectory(context)));
		String bluetoothDir = fileSystem.getDefaultBluetoothDirectory(context);
		if (bluetoothDir != null) {
			penFiles.merge(getPenFiles(new File(bluetoothDir)));
		}
		return penFiles;
	}

	private static PenFiles getPenFiles(File dir) {
		List<File> pgcFiles = new ArrayList<>();
		List<File> stf2Files = new ArrayList<>();
		List<File> neoFiles = new ArrayList<>();
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					return Long.compare(a.lastModified(), b.lastModified());
				}
			});
			for (File file : files) {
				String name = file.getName().toLowerCase();
				if (!file.isFile()) {
					continue;
				}
				if (name.endsWith(".pgc")) {
					pgcFiles.add(file);
				} else if (name.endsWith(".stf2")) {
					stf2Files.add(file);
				} else if (name.endsWith(".neo")) {
					neoFiles.add(file);
				}
			}
		}
		return new PenFiles(pgcFiles, stf2Files, neoFiles);
	}

	/**
	 * Copies source to target, replacing target.
	 *
	 * @return true when the whole file was copied
	 */
	public static boolean copy(File source, File target) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			copy(in, out);
			return true;
		} catch (IOException e) {
			BaseLogger.INSTANCE.logError(TAG, "copy - Exception copying " + source + " to " + target + ": " + e.toString());
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Writes data into the file name in dir, creating dir when missing.
	 */
	public static void writeFile(File dir, String name, byte[] data) throws IOException {
		if (data == null) {
			throw new IOException("No data to write to " + name);
		}
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Could not create " + dir.getPath());
		}
		OutputStream out = new FileOutputStream(new File(dir, name));
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/**
	 * Copies the files of the assets' resources folder into the Destiny resources folder, where
	 * one of the same size is not there yet. Failures are logged only.
	 */
	public static void copyResourcesFromAsset(Context context, AssetManager assetManager) {
		try {
			String[] names = assetManager.list(ASSET_RESOURCES_DIR);
			String resourceDir = FileSystemAPI.getInstance().getResourceDirPath(context);
			if (names == null || resourceDir == null) {
				return;
			}
			for (String name : names) {
				InputStream in = null;
				OutputStream out = null;
				try {
					in = assetManager.open(ASSET_RESOURCES_DIR + "/" + name);
					File target = new File(resourceDir, name);
					if (target.exists() && target.length() == in.available()) {
						continue;
					}
					out = new FileOutputStream(target);
					copy(in, out);
				} catch (IOException e) {
					BaseLogger.INSTANCE.logError(TAG, "copyResourcesFromAsset - Exception copying " + name + ": " + e.toString());
				} finally {
					closeQuietly(in);
					closeQuietly(out);
				}
			}
		} catch (Exception e) {
			BaseLogger.INSTANCE.logError(TAG, "copyResourcesFromAsset - Exception: " + e.toString());
		}
	}

	/**
	 * The selected pen: penversion.txt, else the PEN_VERSION setting; never null.
	 */
	public static String getPenVersionFileValue(Context context) {
		String value = FileSystemAPI.getInstance().getInternalFileData(context, FileSystemAPI.INTERNAL_PEN_VERSION_FILENAME);
		if (value == null || value.trim().length() == 0) {
			value = new SavedSettingsDAO().getSettingCheck(context, "PEN_VERSION");
		}
		return value == null ? DEFAULT_PEN_VERSION : value.trim();
	}

	/**
	 * The photo quality: the attach photo quality file, else the PHOTO_QUALITY setting.
	 */
	public static String getPhotoQualityFileValue(Context context) {
		String value = FileSystemAPI.getInstance().getInternalFileData(context, FileSystemAPI.INTERNAL_ATTACH_PHOTO_QUALITY_FILENAME);
		if (value == null || value.trim().length() == 0) {
			return new SavedSettingsDAO().getSettingCheck(context, "PHOTO_QUALITY");
		}
		return value.trim();
	}

	/**
	 * The V2 name of a pen's pgc file: "V2_<name without extension>_<pen id>.pgc"; a name that
	 * is already V2 is kept.
	 */
	public static String getV2PGCFileName(Context context, String fileName, String penId) {
		return getV2FileName(fileName, penId, ".pgc");
	}

	/**
	 * The V2 name of a pen's stf2 file: "V2_<name without extension>_<pen serial>.stf2"; a name
	 * that is already V2 is kept.
	 */
	public static String getV2STF2FileName(Context context, String fileName, String penSerial) {
		return getV2FileName(fileName, penSerial, ".stf2");
	}

	private static String getV2FileName(String fileName, String penId, String extension) {
		if (fileName.startsWith("V2_")) {
			return fileName;
		}
		int dot = fileName.lastIndexOf('.');
		String baseName = dot > 0 ? fileName.substring(0, dot) : fileName;
		return "V2_" + baseName + "_" + penId + extension;
	}

	/**
	 * The name of a photo attached to a pen file:
	 * "<pen file name without extension>_<postfix><sequence><suffix>_<form number>.jpg". The form
	 * number comes last, where XMLBuilder reads it.
	 */
	public static String getV2AttachPhotoFileName(Context context, String penFileName, String suffix, String postfix,
												  int formNumber, int sequence) {
		int dot = penFileName.lastIndexOf('.');
		String baseName = dot > 0 ? penFileName.substring(0, dot) : penFileName;
		return baseName + "_" + postfix + sequence + suffix + "_" + formNumber + ".jpg";
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		out.flush();
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			BaseLogger.INSTANCE.logError(TAG, "Exception closing stream: " + e.toString());
		}
	}
}
