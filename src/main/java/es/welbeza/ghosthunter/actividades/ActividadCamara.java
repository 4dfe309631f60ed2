/*
 * Full-screen night-vision camera: it opens a camera, requests its largest preview size and
 * receives each preview frame in onPreviewFrame, which turns the NV21 data into JPEG, decodes a
 * downsampled bitmap and stretches it to the screen size into image. A seek bar rebuilds the color
 * filter from a brightness of progress/100 while it moves. Taking a photo copies the latest frame,
 * draws it through the current filter in a background task and writes a timestamped JPEG into a
 * GhostHunter folder on external storage, the folder galeria lists for ActividadGaleria. The
 * camera is released in onPause and reopened in onResume, the torch toggle reapplies the shared
 * parameters, and without a usable camera a dialog closes the screen.
 */
package es.welbeza.ghosthunter.actividades;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import es.welbeza.ghosthunter.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ActividadCamara extends Activity implements PreviewCallback {
	private Context contexto;
	private Rect rect;
	private ColorMatrix nightVisionMatrix;
	private ColorMatrixColorFilter colorFilter;
	private boolean flash;
	private SeekBar slider;
	private float brightness = 0.5f;
	private Bitmap image;
	private Display display;
	/**
	 * Display width and height in pixels; each preview bitmap is scaled to exactly this size, and
	 * both are reread on configuration change.
	 */
	private int szer, wys;
	private int orientacja;
	private boolean koniec;
	private Camera mCamera;
	/**
	 * Read once in prepararCamara and reused by encender and apagar, so toggling the torch also
	 * resends the preview size and scene mode held here.
	 */
	Camera.Parameters parameters;
	private Camera.Size csize;
	/**
	 * Reused for each frame and reset after its bytes are copied, so every JPEG starts from an
	 * empty buffer.
	 */
	ByteArrayOutputStream outstr = new ByteArrayOutputStream();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features and flags are set before setContentView, where requesting a feature is
		// still allowed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.actividad_camara);
		contexto = this;

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		display = getWindowManager().getDefaultDisplay();
		szer = display.getWidth();
		wys = display.getHeight();
		rect = new Rect(0, 0, szer, wys);
		// Read once; prepararCamara flips the preview by 180 degrees for the 90 and 270 rotations.
		orientacja = display.getRotation();
		
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}

		// onResume runs right after onCreate and calls prepararCamara again; its null check keeps
		// the camera from being opened twice.
		prepararCamara();
		
		// Night vision filter: green channel boosted, brightness as offset
		nightVisionMatrix = new ColorMatrix();
		nightVisionMatrix.setSaturation(0.5f);
		// The 4x5 matrix runs row by row for red, green, blue and alpha, the fifth column being an
		// offset. Red and blue become just the brightness offset, green becomes source green times
		// brightness+0.5 plus the offset, and alpha is kept. At brightness 0.5 green passes at
		// gain 1.0; at 1.0 it is boosted to 1.5, at 0 halved.
		nightVisionMatrix.set(new float[] { 0, 0, 0, 0, brightness, 0, brightness + 0.5f, 0, 0, brightness, 0, 0, 0, 0, brightness, 0, 0, 0, 1, 0, });
		colorFilter = new ColorMatrixColorFilter(nightVisionMatrix);

		slider = (SeekBar) findViewById(R.id.camaraSB);
		// 50 matches the initial brightness of 0.5, and since the listener is attached afterwards
		// this call rebuilds nothing.
		slider.setProgress(50);
		
		slider.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			int progressChanged = 0;
			
			@Override
			public void onStopTrackingTouch(SeekBar sb) {
				// Rebuilds once more with the last progress seen by onProgressChanged.
				brightness = (float) progressChanged / 100;
				nightVisionMatrix.setSaturation(0.5f);
				nightVisionMatrix.set(new float[] { 0, 0, 0, 0, brightness, 0, brightness + 0.5f, 0, 0, brightness, 0, 0, 0, 0, brightness, 0, 0, 0, 1, 0 });
				colorFilter = new ColorMatrixColorFilter(nightVisionMatrix);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				progressChanged = progress;
				// Example: progress 80 gives brightness 0.8 and a green gain of 1.3.
				brightness = (float) progressChanged / 100;
				nightVisionMatrix.setSaturation(0.5f);
				nightVisionMatrix.set(new float[] { 0, 0, 0, 0, brightness, 0, brightness + 0.5f, 0, 0, brightness, 0, 0, 0, 0, brightness, 0, 0, 0, 1, 0 });
				// A new filter object each time; GuardarFoto reads the field when its task runs,
				// so a photo gets the filter current at that moment.
				colorFilter = new ColorMatrixColorFilter(nightVisionMatrix);
			}
		});
		
		// The help popup opens each time the activity is created.
		ayuda(new View(this));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	public void ayuda(View boton) {
		Intent popup = new Intent(this,ActividadAyuda.class);
		popup.putExtra("texto", getString(R.string.ayudaVisionNocturna));
		startActivity(popup);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The preview callback is cleared before release so no frame arrives for a released
		// camera. Releasing also turns off the torch, so the flash icon and flag are reset.
		if (mCamera != null) {
			mCamera.stopPreview(); 
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
			((ImageView)findViewById(R.id.camaraBTNflash)).setBackgroundResource(R.drawable.flash_off);
			flash = false;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		prepararCamara();
	}

	public void foto(View boton) {
		// Nothing is saved until the first preview frame has arrived.
		if (image == null) {
			return;
		}
		boton.setVisibility(View.GONE);
		// The button stays hidden until the task's onPostExecute shows it, so only one save runs
		// at a time.
		new GuardarFoto().execute();
	}
	
	public void flash(View boton) {
		// The flag mirrors the icon and is cleared in onPause, since releasing the camera turns
		// the torch off.
		if (flash == false) {
			encender();
			boton.setBackgroundResource(R.drawable.flash_on);
			flash = true;
		} else {
			apagar();
			boton.setBackgroundResource(R.drawable.flash_off);
			flash = false;
		}
	}
	
	public void galeria(View boton) {
		// Same folder GuardarFoto writes to.
		File directorio = new File(Environment.getExternalStorageDirectory()+File.separator+"GhostHunter");
		if (directorio.exists()) {
			File[] fotos = directorio.listFiles();
			ArrayList<String> urls = new ArrayList<String>();
			for (File foto : fotos) {
				urls.add(foto.getAbsolutePath());
			}
			if (urls.size() > 0) {
				Intent intent = new Intent(this,ActividadGaleria.class);
				// The path list travels as a serializable extra.
				intent.putExtra("urls",urls);
				startActivity(intent);
			} else {
				Toast.makeText(this,getString(R.string.camara_galeriaVacia),Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,getString(R.string.camara_galeriaVacia),Toast.LENGTH_LONG).show();
		}
	}
	
	public void encender() {
		try {
			if (mCamera == null) mCamera = Camera.open();  
			// Torch mode keeps the LED lit continuously rather than firing with a capture.
			parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
			mCamera.setParameters(parameters);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(),"Exception flashLightOn()", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void apagar() {
		try {
			if (mCamera == null) mCamera = Camera.open();
			parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(parameters);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(),"Exception flashLightOff", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Camera.open() returns null on a device without a back-facing camera; failures to open are
	 * swallowed, so null here covers both cases.
	 */
	private Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {
		}
		return c;
	}

	/**
	 * Camera.open(int) exists only from Gingerbread on, which is why prepararCamara checks the SDK
	 * level before calling this.
	 */
	public static Camera getCameraInstance(int i) {
		Camera c = null;
		try {
			c = Camera.open(i);
		} catch (Exception e) {
		}
		return c;
	}

	private void noCompatible() {
		koniec = true;
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("Sorry!");
		// Not cancelable, so only the OK button closes it; that releases any camera and finishes
		// the activity.
		dialogBuilder.setCancelable(false);
		dialogBuilder.setMessage("Your device is not supported at the moment...");
		dialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						if (mCamera != null) {
							mCamera.release();
						}
						finish();
					}
				});
		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}

	private void prepararCamara() {
		// Only opens when no camera is held, making repeated calls from onCreate and onResume
		// harmless.
		if (mCamera == null) {
			mCamera = getCameraInstance();
			// Falls back to camera index 0 on devices above Froyo, where the indexed open is
			// available.
			if (mCamera == null && Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				mCamera = getCameraInstance(0);
			}
			if (mCamera == null) {
				noCompatible();

			} else {
				parameters = mCamera.getParameters();
				List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
				if (previewSizes == null) {
					noCompatible();
				} else {
					// Example: with 640x480 (307200) and 1280x720 (921600) listed, 1280x720 is
					// chosen; on equal areas the earlier one is kept, since only a strictly larger
					// area replaces it.
					csize = getBestPreviewSize(parameters);
					parameters.setPreviewSize(
							csize.width,
							csize.height);
					if (parameters.getSupportedSceneModes() != null) {
						parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
					}
					if (orientacja == Surface.ROTATION_90 || orientacja == Surface.ROTATION_270) {
						mCamera.setDisplayOrientation(180);
					}
					mCamera.setParameters(parameters);
					// From here each preview frame is delivered to onPreviewFrame until the
					// callback is cleared in onPause.
					mCamera.setPreviewCallback(this);
					mCamera.startPreview();
				}
			}
		}
	}
	
	// Picks the supported preview size with the largest area
	private Camera.Size getBestPreviewSize(Camera.Parameters parameters) {
		Camera.Size result = null;

		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			if (result == null) {
				result = size;
			} else {
				int resultArea = result.width * result.height;
				int newArea = size.width * size.height;

				if (newArea > resultArea) {
					result = size;
				}
			}
		}

		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		szer = display.getWidth();
		wys = display.getHeight();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Parameters cameraParameters = camera.getParameters();
		int width = cameraParameters.getPreviewSize().width;
		int height = cameraParameters.getPreviewSize().height;
		// rect is now sized to the preview, not the screen, so the whole frame is compressed at
		// quality 80.
		rect.set(0, 0, width, height);
		YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, width, height, null);
		yuvimage.compressToJpeg(rect, 80, outstr);
		byte[] picture = outstr.toByteArray();
		outstr.reset();
		image = decodeSampledBitmap(picture);
		// Replaces image on each frame; foto and GuardarFoto always use the most recent one,
		// stretched to the screen's aspect.
		image = Bitmap.createScaledBitmap(image, szer, wys, true);
	}

	private Bitmap decodeSampledBitmap(byte[] data) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only pass fills outWidth and outHeight without allocating pixels, giving
		// calculateInSampleSize the frame size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int pantallaW = metrics.widthPixels;
		int pantallaH = metrics.heightPixels;
		options.inSampleSize = calculateInSampleSize(options, pantallaW,	pantallaH);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Both requested sides drop by 50 per step, e.g. a 720x1280 screen becomes 220x780 after ten
	 * steps. The factor then doubles while both halved sides stay above the requests: with an
	 * 800x800 request and a 4000x3000 frame, halves 2000 and 1500 exceed 800 at 1, while at 2 they
	 * give 1000 and 750, so the result is 2.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Shrink the requested size until both sides are at most 800
		while (reqWidth > 800 || reqHeight > 800) {
			reqWidth = reqWidth - 50;
			reqHeight = reqHeight - 50;
		}
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// Only powers of two are produced, which the decoder applies directly.
			while ((halfHeight / inSampleSize) > reqHeight	&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
	
	private class GuardarFoto extends AsyncTask<String,String,String> {
		private Bitmap foto;
		
		@Override
		protected void onPreExecute() {
			try {
				// A mutable copy lets a Canvas draw into it, and new frames replacing image cannot
				// change the bitmap being saved.
				foto = image.copy(image.getConfig(),true);
				findViewById(R.id.camaraPBfoto).setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			Canvas canvas = new Canvas(foto);
			Paint filterPaint = new Paint();
			filterPaint.setColorFilter(colorFilter);
			// The bitmap is drawn onto itself through the filter, so the saved pixels carry the
			// night-vision colors.
			canvas.drawBitmap(foto, 0, 0, filterPaint);
			
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			foto.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
			
			try {
				File directorio = new File(Environment.getExternalStorageDirectory()+File.separator+"GhostHunter");
				if (!directorio.exists()) {
					directorio.mkdir();
				}
				// Named by the current time in milliseconds, so saves at different milliseconds
				// get distinct files.
				File jpegFile = new File(directorio.getAbsolutePath()+File.separator+System.currentTimeMillis()+".jpg");
				jpegFile.createNewFile();
				FileOutputStream output = new FileOutputStream(jpegFile);
				try {
					output.write(bytes.toByteArray());
				} finally {
					// The stream is closed even if the write throws; the outer catch then makes
					// the task return null.
					output.close();
				}
				return jpegFile.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Frees the copy's pixel memory once the file has been written or has failed.
			foto.recycle();
			foto = null;
			findViewById(R.id.camaraPBfoto).setVisibility(View.GONE);
			findViewById(R.id.camaraBTNfoto).setVisibility(View.VISIBLE);
			// The result is the saved file's path, or null when writing it failed.
			Toast.makeText(contexto,getString(result != null ? R.string.camara_fotoGuardada : R.string.camara_fotoNoGuardada),Toast.LENGTH_LONG).show();
			super.onPostExecute(result);
		}
	}
}
