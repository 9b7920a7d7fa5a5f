/*
 * Draws a renderable's pen strokes, optionally over a background image file, into an encoded image
 * file using native libraries. The constructor captures the strokes, default size and offsets, and
 * the setters adjust background, interpolation style, join and force before a render call. Each
 * width/height render creates native handles (pixmap, stroke renderer and, with a background, a
 * connection handler, file cache and background cache). It then serializes and draws the strokes,
 * encodes the pixmap to the file and frees the handles in a finally block. The DPI and file-only
 * overloads compute an output size and delegate to the width/height overload.
 */
package com.milador.api;

import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class RendererImpl implements Renderer {

	static {
		try {
			System.loadLibrary("renderdll");
			System.loadLibrary("NativeRendering");
		} catch (UnsatisfiedLinkError e) {
			Log.logError("Failed to load native libraries: " + e);
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			Log.logFatal("Failed to load native libraries", e);
         e.printStackTrace();
		}
	}
	/**
	 * Native create methods return int handles. renderToFile treats a handle above zero as live
	 * and frees it with the matching destroy method.
	 */
	private native int createPixMap(int width, int height, short pixDepth);
	private native int createStrokeRendererDouble(int pixmap, double x0, double y0, double x1,double y1);

	private native int renderBackground(int handle, int pictureHandle, int pixmap, float x, float y, float width, float height);

	private native void renderStrokes(int strokerenderer, byte [] ptData);
	private native void setStrokeRendererStyle(int pixmap, short style);
	private native void setStrokeRendererJoin(int pixmap, short join);
	private native void setStrokeRendererUseForce(int pixmap, boolean use);
	/**
	 * Returns the number of bytes written, or zero or a negative code that renderToFile turns into
	 * an error message.
	 */
	private native int encode(int pixmap, String file, int quality, int tru);
	private native void destroyPixMap(int pixmap);
	private native void destroyStrokeRenderer(int strokerenderer);

   /* Connection Handler native methods. */
   private native int createConnHandler(int bufSize, int valid, int timeout);
   private native void destroyConnHandler(int handle);

   /* File Cache native methods. */
   private native int createFileCache(String path, int connHandle, int maxSizeKB, int maxFiles);
   private native void destroyFileCache(int handle);


   /* Background Cache native methods */
   private native int createBackgroundCache(int fileCacheHandle, int sizeKB, int pictureElements, int backgroundElements);
   /**
    * Returns the picture handle that renderToFile passes on to renderBackground.
    */
   private native int addToBackgroundCache(int bcHandle,String location,String authorization,int pictureHandle,int timeout,int keepOnSeverCfg,int x,int y,int width,int height,int valid,int x0,int y0,int x1,int y1);
   private native void destroyBackgroundCache(int handle);

	/**
	 * setBackground prepends this to the checked path to form the location given to the background
	 * cache.
	 */
	private static String BACKGROUND_FILE_PREFIX = "file://";
	
	/**
	 * MAX_SIZE_KB and MAX_FILES size the file cache, SIZE_KB the background cache, and BUFFER_SIZE
	 * the connection handler.
	 */
	private static int MAX_SIZE_KB = 10240;
	private static int MAX_FILES = 100;
	private static int SIZE_KB = 5120;
	private static int BUFFER_SIZE = 16834;
	
	/**
	 * Picture and background element counts passed to createBackgroundCache.
	 */
	private static int NUMBER_OF_PICTURES = 10;
	private static int NUMBER_OF_BACKGROUNDS = 20;
	
	private static short PIX_DEPTH = 32;
	
	private static int BACKGROUND_BACK_COLOR = 0xFFFFFF;
	/**
	 * QUALITY_PARAM and TRUE_COLOR are passed unchanged as the last two arguments of encode.
	 */
	private static int QUALITY_PARAM = 0;
	private static int TRUE_COLOR = 1;

	/**
	 * The digital paper DPI.
	 */
	private static double MILADOR_DPI = 84.66667;

	/**
	 * The minimum DPI allowed for rendering.
	 */
	private static double MIN_DPI = 1;

	/**
	 * The maximum DPI allowed for rendering.
	 */
	private static double MAX_DPI = 1000;
	
	/**
	 * Stroke renderer settings applied before each render; setInterpolation keeps interpol in 0..6
	 * and setJoin keeps join in 0..1.
	 */
	private short interpol = 5;
	private short join = 1;
	private boolean useForce = false;
	
	/**
	 * Overwritten by every width/height render and used in its log and error messages.
	 */
	private String resultFile = "";
	/**
	 * Empty means no background; only setBackground fills it, and it then applies to every later
	 * render of this instance.
	 */
	private String backgroundFile = "";
	
	private PenStrokes strokes;
	/**
	 * The default size together with the offsets defines the source area that strokes and
	 * background are mapped from, whatever the output size is.
	 */
	private int width, height;
	private int xOffset, yOffset;


	/**
	 * Any exception from the renderable's getters, including a NullPointerException for a null
	 * renderable, is logged and wrapped in a RenderException.
	 */
	public RendererImpl(Renderable renderable) throws RenderException {

		try {
			this.strokes = renderable.getPenStrokes();
			this.width = renderable.getDefaultRenderingWidth();
			this.height = renderable.getDefaultRenderingHeight();
         this.xOffset = renderable.getOffsetX();
         this.yOffset = renderable.getOffsetY();
		} catch (Exception e) {
			Log.logError("Renderer:Failed to render object: " + e);
			throw new RenderException("Renderer:Failed to render object", e);
		}
	}

	/**
	 * Matching ignores case, so "png" is accepted; a null format gives false because
	 * equalsIgnoreCase(null) returns false.
	 */
	public boolean isSupported(String format) {
		if ("TGA".equalsIgnoreCase(format))
			return true;
		if ("PNG".equalsIgnoreCase(format))
			return true;
		if ("JPG".equalsIgnoreCase(format))
			return true;
		if ("GIF".equalsIgnoreCase(format))
			return true;
		Log.trace(this, "Unsupported format: " + format);
		return false;
	}
	
	/**
	 * Renders at the default size. A NotAllowedException can only come from a default width or
	 * height below 1, and is turned into a RenderException.
	 */
	public void renderToFile(String file) throws RenderException {
		try {
			renderToFile(file, width, height);
		} catch (NotAllowedException e) {
			throw new RenderException("Renderer:Unexpected exception when using default renderToFile method: " + e);
		}
	}

	public void renderToFile(String file, double dpi) throws RenderException, NotAllowedException {

		if (dpi < MIN_DPI || dpi > MAX_DPI) {
			throw new NotAllowedException("Renderer:DPI value " + dpi
					+ " not allowed.");
		}

		// Example: at 300 DPI the scale is 300 / 84.66667 ≈ 3.5433, so a default width of 100
		// becomes ceil(354.33) = 355 pixels.
		double scale = dpi / MILADOR_DPI;

		int scaled_width = (int) Math.ceil((double) width * scale);
		int scaled_height = (int) Math.ceil((double) height * scale);

		// Because of the ceiling, a positive default size gives at least 1 at any DPI in range.
		// This check fails only when the default width or height is zero or negative.
		if (scaled_width < 1 || scaled_height < 1) {
			throw new RenderException(
					"Renderer:Image cannot be rendered.Increase dpi value.");
		}

		renderToFile(file, scaled_width, scaled_height);
	}

	/**
	 * Each handle starts at -1 so the finally block skips anything that was never created.
	 */
	public void renderToFile(String file, int width, int height)
			throws RenderException, NotAllowedException {
		
		int pixmap = -1;
		int fileCacheHandle = -1;
		int connHandlerHandle = -1;
		int bcHandle = -1;
		int strokerenderer = -1;
		
		// The size check runs before the try, so this NotAllowedException reaches the caller
		// directly and is not wrapped.
		if (width < 1 || height < 1) {
			throw new NotAllowedException(
					"Renderer: Not possible to render, width = " + width
							+ ", height = " + height);
		}
		
		// Set before the try so that error messages from any later step name the target file.
		resultFile = file;
		
		try {
			pixmap = createPixMap(width, height, PIX_DEPTH);
			Log.trace(this, "Renderer:Pixmap " + pixmap + " created, width= " + width
					+ ",height= " + height);
			
			// Stroke coordinates are mapped from the renderable's own area, not the output size
			strokerenderer = createStrokeRendererDouble(pixmap, xOffset, yOffset, this.width
					+ xOffset, this.height + yOffset);
			Log.trace(this, "Renderer:Stroke renderer " + strokerenderer
					+ " created, x0= " + xOffset + ", y0= " + yOffset + ", x1= "
					+ (this.width + xOffset) + ", y1= " + (this.height + yOffset));
			
			// This branch runs only after setBackground has stored a location.
			if (!backgroundFile.equalsIgnoreCase("")) {
				connHandlerHandle = createConnHandler(BUFFER_SIZE,0, 0);
	         Log.trace(this, "Renderer:Connection handler " + connHandlerHandle
	                  + " created, buffer size= " + BUFFER_SIZE);
	         String fileCachePath = System.getProperty("java.io.tmpdir");
	         // If the directory cannot be created, only a warning is logged and the file cache is
	         // still created with that path.
	         File fcFile = new File(fileCachePath + "\\data\\filecache");
	         if(!fcFile.exists()) {
	            Log.logInformation("Renderer:Creating file cache in :"+fcFile.getAbsolutePath());
	            if (!fcFile.mkdirs())
	               Log.logWarning("Renderer:Failed to create file cache: "+fcFile.getAbsolutePath()+". Rendering with background may fail.");
	         }
				fileCacheHandle = createFileCache(fcFile.getAbsolutePath(), connHandlerHandle, MAX_SIZE_KB, MAX_FILES);
				Log.trace(this, "Renderer:File cache " + fileCacheHandle
						+ " created in " + fcFile.getAbsolutePath() + ", max size (KB)= "
						+ MAX_SIZE_KB + ", max files= " + MAX_FILES);
				bcHandle = createBackgroundCache(fileCacheHandle, SIZE_KB, NUMBER_OF_PICTURES, NUMBER_OF_BACKGROUNDS);
				Log.trace(this, "Renderer:Background cache " + bcHandle
						+ " created, size (KB)= " + SIZE_KB + ", pictures= "
						+ NUMBER_OF_PICTURES + ", backgrounds= "
						+ NUMBER_OF_BACKGROUNDS);
				
				// The picture is placed with the same source rectangle used for the stroke
				// renderer, so background and strokes line up.
				int pictureHandle = addToBackgroundCache(bcHandle,backgroundFile, "", 0, 0,
						BACKGROUND_BACK_COLOR, xOffset, yOffset, this.width,
						this.height, 0, xOffset, yOffset, this.width + xOffset, this.height + yOffset);
				int renderbackground = renderBackground(bcHandle, pictureHandle, pixmap,
						xOffset, yOffset, this.width, this.height);
				// A failed background draw is logged but not thrown; the strokes are still drawn
				// and encoded.
				if (renderbackground < 0)
					Log.logError("Renderer:Render background failed. Render method returned "
							+ renderbackground
							+ " Check file, it could e.g. be too large compared to width and height of renderable object.");
			}
			// Style, join and force must be set before renderStrokes for them to affect the
			// drawing.
			setStrokeRendererStyle(strokerenderer, interpol);
			setStrokeRendererJoin(strokerenderer, join);
			setStrokeRendererUseForce(strokerenderer, useForce);
			
			// The strokes are serialized into one byte array, which is the form the native
			// renderStrokes takes.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			new PenStrokesWriter(bos).writePenStrokes(strokes);
			byte[] pt = bos.toByteArray();
				
			Log.trace(this, "Renderer:Strokes data : " + pt.length
					+ " bytes.");
			renderStrokes(strokerenderer, pt);
			
			// The stroke renderer is released here, before encoding. The finally block releases
			// it only if an earlier step failed.
			destroyStrokeRenderer(strokerenderer);
			strokerenderer = -1;
			
			int wroteBytes = encode(pixmap, resultFile, QUALITY_PARAM,
					TRUE_COLOR);
			
			// Example: -2 gives "Renderer:Encode error.Invalid filetype.", while -3 and unlisted
			// codes replace the prefix with the raw code. The thrown exception is then wrapped in
			// a RenderException by the catch below.
			if (wroteBytes <= 0) {
				String message = "Renderer:Encode error.";
				switch (wroteBytes) {
				case -1:
					message = message + "Invalid filename.";
					Log.logError("Renderer:Encode error.Invalid filename");
					break;
				case -2:
					message = message + "Invalid filetype.";
					Log.logError("Renderer:Encode error.Invalid filetype.");
					break;
				case -3:
					message = "Renderer:Encode error: " + wroteBytes;
					Log.logError("Renderer:Encode error: " + wroteBytes);
					break;
				case -4:
					message = message + "IO error.";
					Log.logError("Renderer:Encode error.IO error.");
					break;
				case 0:
					message = message + "No file created.";
					Log.logError("Renderer:Encode error.No file created.");
					break;
				default:
					message = "Renderer:Encode unexpected error.Method returned: "
							+ wroteBytes;
					Log.logError("Renderer:Encode unexpected error.Method returned: "
							+ wroteBytes);
				}
				
				throw new MiladorException(message);
			}
			
			Log.trace(this, "Renderer:Wrote " + wroteBytes + " bytes to "
					+ resultFile);
			
		} catch (Exception e) {
			Log.logError("Renderer:Error when rendering to file " + resultFile, e);
			throw new RenderException("Renderer:Error when rendering to file "
					+ resultFile, e);
		} finally {
			try {
				// Handles are freed in the order stroke renderer, pixmap, background cache, file
				// cache, connection handler. An exception during cleanup skips the remaining
				// releases and is only logged.
				if(strokerenderer > 0) {
					destroyStrokeRenderer(strokerenderer);
					Log.trace(this, "Renderer:Stroke renderer "+strokerenderer+" destroyed.");
				}
				if(pixmap > 0) {
					destroyPixMap(pixmap);
					Log.trace(this, "Renderer:Pixmap "+pixmap+" destroyed.");
				}
				if(bcHandle > 0) {
					destroyBackgroundCache(bcHandle); 
					Log.trace(this, "Renderer:Background cache "+bcHandle+" destroyed.");
				}
				if(fileCacheHandle > 0) {
					destroyFileCache(fileCacheHandle);
					Log.trace(this, "Renderer:File cache "+fileCacheHandle+" destroyed.");
				}
				if(connHandlerHandle > 0) {
					destroyConnHandler(connHandlerHandle);
					Log.trace(this, "Renderer:Connection handler "+connHandlerHandle+" destroyed.");
				}
	      } catch (Exception e) {
	         Log.logInformation("Renderer:Cleanup failed" +e);
	      }
		}

	}

	public void setBackground(String back) throws RenderException {
      if (!fileExist(back)) { 
			Log.logError("Renderer:No such file : "+back);
			throw new RenderException("Renderer:No such file : "+back);
		}
		backgroundFile = BACKGROUND_FILE_PREFIX.concat(back);
		Log.trace(this, "Renderer:Created backgroundfile: " + backgroundFile);
	}

	/**
	 * Valid range is 0 to 6 inclusive; other values are rejected and the current value is kept.
	 */
	public void setInterpolation(short interpolation) throws NotAllowedException {
		if (interpolation < 0 || interpolation > 6) {
			throw new NotAllowedException("Renderer:Interpolation value "
					+ interpolation + " not allowed.");
		}
		interpol = interpolation;
	}

	/**
	 * Only 0 and 1 are accepted; other values leave the current join unchanged.
	 */
	public void setJoin(short join) throws NotAllowedException {
		if (join < 0 || join > 1) {
			throw new NotAllowedException("Renderer:Join value " + join
					+ " not allowed.");
		}
		this.join = join;
	}

	public void useForce(boolean use) {
		useForce = use;
	}

   private boolean fileExist(String file) {
      File f = new File(file);
      return f.exists();
   }

}
