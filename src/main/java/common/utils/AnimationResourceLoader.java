/*
 * Builds Android view animations and frame-by-frame drawable animations from a JSON config that
 * lists named animation entries. loadJsonString or loadJsonStringAsync first fills jsonText from
 * this app's assets, another installed package's assets, a cached config.json, or a downloaded and
 * unzipped config.zip. getViewAnimation and getDrawableAnimation then look up an entry by name
 * through findAnimationObject. View animations combine translate, scale, rotate and alpha parts
 * into one AnimationSet, while drawable animations load numbered frame images from package assets
 * or from a cache directory, fetching missing frames over HTTP first. jsonText is the shared
 * state, so one of the load methods must run before either getter.
 */
package common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BaseInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.ServiceStub;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.util.UrlBuilder;
import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimationResourceLoader {
	/**
	 * Each index is the type code passed to parseAnimation (0 Translate, 1 Scale, 2 Rotate, 3
	 * Alpha), so this order must match the switch cases there.
	 */
	private static final String[] ANIMATION_TYPES = { "Translate", "Scale",  "Rotate",  "Alpha" };


	private final Resources resources;
	private final Context context;
	private final String packageName;
	/**
	 * Config text set by loadJsonString or loadJsonStringAsync and parsed afresh on every
	 * findAnimationObject call; it is null until one of them runs.
	 */
	private String jsonText;

	public AnimationResourceLoader(Context context, String packageName) {
		this.context = context;
		this.packageName = packageName;
		resources = context.getResources();
	}

	/**
	 * Builds one animation for the given type code from jObj and adds it to anims; an unknown code
	 * adds nothing. Positions and pivots are fractions of the view's own size, so fromX 0 and toX
	 * 1 moves the view by its full width.
	 */
	private void parseAnimation(int type, 
		JSONObject jObj, AnimationSet anims) throws JSONException {

		Animation anim = null;
		switch (type) {
		case 0: {// Translate
			float fromX = UrlBuilder.getFloat(jObj,"fromX");
			float fromY = UrlBuilder.getFloat(jObj,"fromY");
			float toX = UrlBuilder.getFloat(jObj,"toX");
			float toY = UrlBuilder.getFloat(jObj,"toY");
			// TranslateAnimation takes both X values before both Y values, hence the order fromX,
			// toX, fromY, toY.
			anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
					Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF,
					fromY, Animation.RELATIVE_TO_SELF, toY);
		}
			break;
		case 1: {// Scale
			float fromX = UrlBuilder.getFloat(jObj,"fromX");
			float fromY = UrlBuilder.getFloat(jObj,"fromY");
			float toX = UrlBuilder.getFloat(jObj,"toX");
			float toY = UrlBuilder.getFloat(jObj,"toY");
			// The scale pivot comes from the same centerX and centerY keys as Rotate, but without
			// the has checks used there.
			float pivotX = UrlBuilder.getFloat(jObj,"centerX");
			float pivitY = UrlBuilder.getFloat(jObj,"centerY");
			anim = new ScaleAnimation(fromX, toX, fromY, toY,
					Animation.RELATIVE_TO_SELF, pivotX,
					Animation.RELATIVE_TO_SELF, pivitY);
		}
			break;
		case 2: {// Rotate
			float fromDeg = UrlBuilder.getFloat(jObj,"fromDegree");
			float toDeg = UrlBuilder.getFloat(jObj,"toDegree");

			// The rotation pivot defaults to the view's top-left corner (0,0) when centerX or
			// centerY is absent; 0.5 for both would spin around the centre.
			float cX = 0.0f;
			float cY = 0.0f;
			if (jObj.has("centerX"))
				cX = UrlBuilder.getFloat(jObj,"centerX");
			if (jObj.has("centerY"))
				cY = UrlBuilder.getFloat(jObj,"centerY");

			anim = new RotateAnimation(fromDeg, toDeg,
					Animation.RELATIVE_TO_SELF, cX, Animation.RELATIVE_TO_SELF,
					cY);
		}
			break;
		case 3: {// Alpha
			float startAlpha = UrlBuilder.getFloat(jObj,"startAlpha");
			float toAlpha = UrlBuilder.getFloat(jObj,"toAlpha");
			anim = new AlphaAnimation(startAlpha, toAlpha);
		}
			break;
		default:
			return;
		}

		// Both values are stored as strings and parsed as ints, so "250" gives 250 ms; a
		// non-numeric string throws NumberFormatException rather than JSONException.
		long startOffset =
		Integer.valueOf(jObj.getString("startOffset"));
		long duration =
		Integer.valueOf(jObj.getString("dur"));

		anim.setStartOffset(startOffset);
		anim.setDuration(duration);

		String interpolatorName = null;
		if (jObj.has("Interpolator")) {
			interpolatorName =
			jObj.getString("Interpolator");
		}
		String interArg = null;
		if (jObj.has("InterpolatorArg")) {
			interArg =
			jObj.getString("InterpolatorArg");
		}
		// Only the five names below are recognised; an unknown name, or "cycle" without
		// InterpolatorArg, leaves the animation's default interpolator. For "cycle", an
		// InterpolatorArg of "2" repeats the curve twice.
		BaseInterpolator i = null;
		if (interpolatorName != null) {
			if (interpolatorName.equals("accelerate")) {
				i = new AccelerateInterpolator();
			} else if (interpolatorName.equals("decelerate")) {
				i = new DecelerateInterpolator();
			} else if (interpolatorName.equals("linear")) {
				i = new LinearInterpolator();
			} else if (interpolatorName.equals("acc_dec")) {
				i = new AccelerateDecelerateInterpolator();
			} else if (interpolatorName.equals("cycle") && interArg != null) {
				float cycleValue = Float.valueOf(interArg);
				i = new CycleInterpolator(cycleValue);
			}
		}
		if (i != null) {
			anim.setInterpolator(i);
		}
		anims.addAnimation(anim);
	}

	/**
	 * Parses the whole of jsonText on every call and returns the first entry under
	 * AnimationSets.Animation whose name matches; returns null when nothing matches or parsing
	 * fails.
	 */
	private JSONObject findAnimationObject(final String name) {
		try {
			JSONObject obj = new JSONObject(jsonText);

			JSONObject animsObj =
			obj.getJSONObject("AnimationSets");
			JSONArray anims =
			animsObj.getJSONArray("Animation");

			for (int i = 0; i < anims.length(); i++) {
				JSONObject anim = anims.getJSONObject(i);
				if (anim.getString("name").equals(name)) {
					return anim;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Frames are named fileName1 to fileNameN, with N taken from "number", and the whole sequence
	 * is added "repeat" times. Assets are used for this app or an installed package, and the cache
	 * directory otherwise.
	 */
	private AnimationDrawable buildDrawableAnimation(final JSONObject jObj, boolean isMine)
			throws PackageManager.NameNotFoundException, JSONException {
		if (jObj == null)
			return null;

		AnimationDrawable anim = new AnimationDrawable();

		String fileName = jObj.getString("file");
		int number = 
		Integer.valueOf(jObj.getString("number"));
		int repeat = 
		Integer.valueOf(jObj.getString("repeat"));

		// Duration.dur must hold at least "number" entries; for example, number 3 needs something
		// like ["100","100","200"].
		int[] testDur = new int[number];
		for (int i = 0; i < number; i++) {
			int dur =
			 Integer.valueOf(jObj.getJSONObject("Duration").getJSONArray("dur").getString(i));
			testDur[i] = dur;

		}
		int startOffset = Integer.valueOf(jObj.getString("startOffset"));
		
		Drawable[] preview = new Drawable[number];
		
		if (packageName.equals(context.getPackageName()) || ActivityHelper.isPackageInstalled(context, packageName)) {
			AssetManager am;
			if(packageName.equals(context.getPackageName())) {
				am = context.getAssets();
			} else {
				am = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY).getAssets();
			}
			for (int j = 0; j < repeat; j++) {
				for (int i = 0; i < number; i++) {
					try {
						// Bitmaps are decoded only on the first pass (j == 0) and later passes
						// reuse the same Drawables, so repeat 2 with 3 frames adds 6 frames but
						// decodes only 3 images.
						if (j == 0) {
							String fName = "anim/" + fileName + (i + 1);
							InputStream in = am.open(fName);
							Bitmap bitmap;
							try {
								bitmap = BitmapFactory.decodeStream(in);
							} finally {
								in.close();
							}

							Drawable bd = new BitmapDrawable(resources, bitmap);

							preview[i] = bd;
						}
						// The very first frame is shown for startOffset instead of its own
						// duration. With startOffset 500 and dur[0] 100, frame 1 shows for 500 ms
						// in the first pass and 100 ms in later passes.
						if (j == 0 && i == 0) {
							anim.addFrame(preview[i], startOffset);
						} else {
							anim.addFrame(preview[i], testDur[i]);
						}
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				}
			}
			return anim;
		}

		try {
			byte[] buffer = new byte[4096];
			boolean isDownloading = false;
			// Cached frames live under cacheDir/<last package segment>/, so package "a.b.c" uses
			// cacheDir + "c/" + fileName + index.
			String repackageName = lastSegment(packageName);
			for(int i =0;i<number;i++) {
				String path = repackageName + "/" +fileName + (i + 1);
				File f = new File(AppConfig.cacheDir+ path);
				// Returns null when a frame path resolves outside the package's cache directory,
				// for example when the file name contains "../".
				if (!isInsideDir(new File(AppConfig.cacheDir + repackageName), f)) {
					return null;
				}
				// An existing frame is kept. With isMine, even a zero-length file counts as
				// present; otherwise an empty file is fetched again.
				if(f.exists() && (f.length()!=0 ||isMine)) {
					
				} else {
					// With isMine, missing frames are fetched on ServiceStub.executor and this
					// call returns null once the loop ends, leaving a later call to find the files
					// in the cache. Without isMine, frames are fetched on the calling thread.
					if(isMine) {
						// The anonymous Runnable can only capture effectively final locals, hence
						// these copies of the loop index and the other values.
						final int i2 = i;
						final byte[] buffer2 = buffer;
						final String repackageName2 = repackageName;	
						final  File file = f;
						ServiceStub.executor.execute(new Runnable() {
							
							@Override
							public void run() {
								InputStream stream = null;
								OutputStream out = null;
								try {
									
									String path ="http://anim-cdn.example/packs/"+repackageName2+"/anim/"+fileName + (i2 + 1);
									HttpURLConnection hc = (HttpURLConnection)new URL(
											AppConfig.server(path)).openConnection();
											hc.setConnectTimeout(15000);
											stream = hc.getInputStream();
											file.createNewFile();
											out =  new
											     FileOutputStream(file);
											int byteRead;
											while ((byteRead = stream.read(buffer2)) != -1) {
											out.write(buffer2, 0, byteRead);
											}
											try { 
											     stream.close();
											} catch (Exception y) {}
											out.close();
											hc.disconnect();	
								} catch(Exception e) {
									e.printStackTrace();
									closeQuietly(stream);
									closeQuietly(out);
									try {
										file.delete();
									} catch(Exception y) {
									}
									e.printStackTrace();
								}										
								
							}
						});
						isDownloading = true;
					} else {
						// download the missing frame on this thread
						InputStream stream = null;
						OutputStream out = null;
						try {
							String url = "http://anim-cdn.example/packs/" + repackageName + "/anim/" + fileName + (i + 1);
							HttpURLConnection hc = (HttpURLConnection) new URL(AppConfig.server(url)).openConnection();
							hc.setConnectTimeout(15000);
							stream = hc.getInputStream();
							f.createNewFile();
							out = new FileOutputStream(f);
							int byteRead;
							while ((byteRead = stream.read(buffer)) != -1) {
								out.write(buffer, 0, byteRead);
							}
							try {
								stream.close();
							} catch (Exception y) {}
							out.close();
							hc.disconnect();
						} catch (Exception e) {
							e.printStackTrace();
							closeQuietly(stream);
							closeQuietly(out);
							try {
								f.delete();
							} catch (Exception y) {
							}
							// A failed synchronous download also sets isDownloading, so the method
							// returns null instead of decoding a missing frame.
							isDownloading = true;
						}
					}
				}
			}
			
			// Returns null while any frame is pending or failed; the caller has to call again
			// later to get the animation.
			if(isDownloading) {
				return null;
			}
			for (int j = 0; j < repeat; j++) {
				for (int i = 0; i < number; i++) {
					InputStream stream = null;
					if(j == 0) {
						 stream = new FileInputStream(new File(AppConfig.cacheDir + repackageName + "/" +fileName + (i + 1)));
						Bitmap bitmap = BitmapFactory.decodeStream(stream);
						// A cached file that BitmapFactory cannot decode makes the whole method
						// return null.
						if(bitmap == null) {
							closeQuietly(stream);
							return null;
						}
							Drawable bd = new BitmapDrawable(resources, bitmap);
	
							preview[i] = bd;
					}
					if(j == 0) {
				try {
						stream.close();
					} catch (Exception e) {
					}	
						}
					
					if (j == 0 && i == 0) {
						
					anim.addFrame(preview[i], startOffset);
					
				} else {
					anim.addFrame(preview[i], testDur[i]);
					}
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return anim;
	}

	private static void closeQuietly(final Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the comparison. The trailing
	 * separator stops a sibling such as "cache/abc2" from matching the base "cache/abc".
	 */
	private static boolean isInsideDir(final File base, final File f) throws IOException {
		final String basePath = base.getCanonicalPath();
		return f.getCanonicalPath().startsWith(basePath + File.separator);
	}

	/**
	 * Returns the text after the last dot, so "a.b.c" gives "c". A name without a dot logs an
	 * error and yields "".
	 */
	private static String lastSegment(final String packageName) {
		final int i = packageName.lastIndexOf(".");
		if (i > -1) {
			return packageName.substring(i + 1);
		}
		Log.e("JSONResourceReader", "ERROR invalid pkgName");
		return "";
	}

	/**
	 * Reads config.json from the assets of this app or of the package pkgName.
	 */

	private String readConfigFromAssets(final String pkgName, boolean isMine) throws PackageManager.NameNotFoundException,
			IOException {

		AssetManager am;

		// isMine reads this app's own assets. Otherwise the assets of another package are opened
		// through createPackageContext, which throws NameNotFoundException when that package is
		// absent.
		if(isMine) {
			am = context.getAssets();
		} else {
			am = context.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY).getAssets();
		}
		final InputStream stream = am.open("config.json");

		final BufferedReader reader = new BufferedReader(
				new InputStreamReader(stream));

		final StringBuilder sbuffer = new StringBuilder();
		// readLine drops line breaks, so lines are joined with no separator; JSON tolerates this
		// because newlines outside strings are only whitespace.
		for (String line; (line = reader.readLine()) != null;) {
			sbuffer.append(line);
		}
		reader.close();
		stream.close();
		return sbuffer.toString();
	}

	/**
	 * Downloads config.zip of pkgName into the cache directory and unzips it.
	 * Should be called by a worker thread because it might take a long time.
	 */
	final String downloadConfig(final String pkgName) {
		// Ensures cacheDir/pkgName/ exists, saves config.zip there, extracts the first zip entry
		// as config.json in the same directory, then returns its text through readCachedConfig.
		// Any failure returns "".
		final String url = UrlBuilder.concat(
				"http://anim-cdn.example/packs/", pkgName, "/config.zip");
			HttpURLConnection hc = null;
			InputStream stream = null;
			OutputStream out = null;
			ZipFile zip = null;
			InputStream input = null;
			OutputStream output = null;
			
			try {

				File file = new File(AppConfig.cacheDir+ pkgName + "/");
				if(!file.exists() || !file.isDirectory()) {
					// mkdir creates only the last directory level, so AppConfig.cacheDir itself
					// must already exist.
					file.mkdir();
				}
				hc = (HttpURLConnection) AppUtils.toUrl(url).openConnection();
				hc.setInstanceFollowRedirects(true);
				hc.setConnectTimeout(15000);
				stream = hc.getInputStream();

				
				
				out = new FileOutputStream(AppConfig.cacheDir + pkgName + "/" +"config.zip");
				// Transfer bytes from in to out
				byte[] buf = new byte[4096];
				int len;
				while ((len = stream.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				
				try {
					stream.close();
				} catch (Exception e) {
				}
				out.close();
					
					{
						byte[] buffer = new byte[512];
						//第一步，创建解压缩流
						zip = new ZipFile(AppConfig.cacheDir + pkgName + "/"+"config.zip");
						final Enumeration<? extends ZipEntry> entries = zip.entries();
						// Only the first entry is extracted, whatever its name, and it is always
						// written as config.json.
						if(entries.hasMoreElements()){
						final ZipEntry entry = entries.nextElement();
						final File unzipFile = new File(AppConfig.cacheDir + pkgName + "/"+"config.json");
						if (!unzipFile.getParentFile().exists())
							unzipFile.getParentFile().mkdirs();
						output = new FileOutputStream(unzipFile);	//根据压缩项输出到文件
						input = zip.getInputStream(entry);
						int temp = 0;
						while ((temp = input.read(buffer)) > 0){
						output.write(buffer, 0, temp);}
						input.close();
						output.close();
						}
						zip.close();
					
					}
				
				final String unzipedStr = readCachedConfig(pkgName);
				return unzipedStr;

			} catch (UnknownHostException ske) {
					return "";
			} catch (Exception e) {
				Logger.logError("JSONResourceReader", "ERROR in send", e);
				return "";
			} finally {
				// Streams already closed on the success path are closed again here; closeQuietly
				// skips nulls and ignores IOException, so this also covers every early exit.
				closeQuietly(input);
				closeQuietly(output);
				closeQuietly(zip);
				closeQuietly(stream);
				closeQuietly(out);
				if (hc != null) {
					hc.disconnect();
				}
			}
	}

	/**
	 * The cache dir for the config.json file of pkgName must be the last
	 * segment of the pkgName.
	 */
	private static String readCachedConfig(final String pkgName) {

		// Returns "" rather than null when the file is missing or unreadable, which is why callers
		// check the length before falling back to a download.
		final String jsonFile = AppConfig.cacheDir + pkgName + "/config.json";
		final File file = new File(jsonFile);
		if (!file.exists()) {
			return "";
		}
		try {
			final BufferedReader buffer = new BufferedReader(
					new InputStreamReader(new FileInputStream(file)));
			final StringBuilder sbuffer = new StringBuilder();
			for (String line; (line = buffer.readLine()) != null;) {
				sbuffer.append(line);
			}
			buffer.close();

			return sbuffer.toString();
		} catch (IOException e) {
			return "";
		}
	}

	public AnimationDrawable getDrawableAnimation(final String name, boolean isMine) {
		
		// Needs jsonText to be loaded first. A missing name, a missing DrawableAnimation key or
		// any failure while building is logged, and null is returned.
		JSONObject anim = findAnimationObject(name);
		try {
			final JSONObject drawable = anim.getJSONObject("DrawableAnimation");
			return buildDrawableAnimation(drawable,isMine);
		} catch (Exception e) {
			Logger.logError("errors", e.getMessage(), e);
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Loads the config json from assets, the cache directory or the server.
	 */
	public String loadJsonString() {
		final Context context = this.context;
		final String pkgName = this.packageName;

		String result = null;
		
		// Tries sources in this order: assets of this app or of the installed package, then the
		// cached config.json for the last package segment, then a blocking download. If reading
		// assets throws, for example because config.json is absent, the same cache-then-download
		// fallback runs. The result is stored even when it is empty.
		try {
			if (context.getPackageName().equals(pkgName) || ActivityHelper.isPackageInstalled(context, pkgName)
					) {
				result = readConfigFromAssets(pkgName, context.getPackageName().equals(pkgName));
			} else {
				final String repackageName = lastSegment(pkgName);
				result = readCachedConfig(repackageName);
				if (result == null || result.length() == 0) {
					result = downloadConfig(repackageName);
				}
			}
		} catch (Exception e) {

			Logger.logError("JSONResourceReader", "ERROR in getJSONString!!", e);
			final String repackageName = lastSegment(pkgName);
			result = readCachedConfig(repackageName);
			if (result == null || result.length() == 0) {
				result = downloadConfig(repackageName);
			}
		}
		
		jsonText = result;
		return jsonText;
	}

	public String loadJsonStringAsync() {
		final Context context = this.context;
		final String pkgName = this.packageName;

		String result = null;
		
		// Same source order as loadJsonString, except that a cache miss schedules DelayedCall on
		// ServiceStub.executor and returns null immediately. The scheduled task's result is not
		// written to jsonText here.
		try {
			if (context.getPackageName().equals(pkgName) || ActivityHelper.isPackageInstalled(context, pkgName)
					) {
				result = readConfigFromAssets(pkgName, context.getPackageName().equals(pkgName));
			} else {
				final String repackageName = lastSegment(pkgName);
				result = readCachedConfig(repackageName);
				if (result == null || result.length() == 0) {
					ServiceStub.executor.execute(new DelayedCall(this,repackageName));
					result = null;
				}
			}
		} catch (Exception e) {

			Logger.logError("JSONResourceReader", "ERROR in getJSONString!!", e);
			final String repackageName = lastSegment(pkgName);
			result = readCachedConfig(repackageName);
			if (result == null || result.length() == 0) {
				ServiceStub.executor.execute(new DelayedCall(this,repackageName));
				result = null;
			}
		}
		jsonText = result;
		return jsonText;
	}

	/**
	 * Must call loadJsonString() before hand.
	 */
	public AnimationSet getViewAnimation(String name) {
		JSONObject anim = findAnimationObject(name);

		if (anim == null) {
			return null;
		}
		AnimationSet alphaAnims = null;
		try {

			JSONObject obj = anim.getJSONObject("ViewAnimation");
			// AnimationSet(false) lets each child keep the interpolator set in parseAnimation
			// instead of sharing one.
			alphaAnims = new AnimationSet(false);

			if (obj == null) {
				return alphaAnims;
			}

			// Types are applied in ANIMATION_TYPES order. Each key may hold one object or an array
			// of objects, and each object becomes a separate animation, so "Alpha":[{...},{...}]
			// adds two alpha animations.
			for (int i = 0; i < ANIMATION_TYPES.length; i++) {
				if (obj.has(ANIMATION_TYPES[i])) {
					JSONArray array = obj.optJSONArray(ANIMATION_TYPES[i]);
					if (array == null) {
						JSONObject subObj = obj.getJSONObject(ANIMATION_TYPES[i]);
						parseAnimation(i, subObj, alphaAnims);
					} else {
						for (int j = 0; j < array.length(); j++) {
							JSONObject subObj = 
							array.getJSONObject(j);
							parseAnimation(i, subObj, alphaAnims);
						}

					}
				}
			}
		} catch (JSONException e) {

			// A JSON error in any part discards the whole set and returns null.
			e.printStackTrace();
			return null;
		}

		return alphaAnims;
	}

}
