/*
 * Runs a full-screen CameraX preview, feeds camera frames or a picked album image to an ML Kit
 * barcode scanner, and reports what it finds through the success, error and cancel callbacks in
 * defaultParams. onCreate picks a layout, builds the detector from the configured format names and
 * registers CameraProviderListener, which binds the preview, capture and analysis use cases to
 * this Activity's own lifecycle. Each analysed frame goes from ImgAnalysis through a delayed
 * detector call to OnSuccessListenerClass, which either reports a code, freezes the frame so the
 * user can pick one of several codes, or counts empty frames on an 800 ms timer that drives auto
 * zoom and, after 20 ticks, an error. The frame, the detector, the timers and the static weak
 * reference to the current page are shared by these classes, and onDestroy releases them all.
 */
package uts.sdk.modules.xwqMlkitScanCode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.ExifInterface
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.OptIn
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.FocusMeteringResult
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.MeteringPoint
import androidx.camera.core.MeteringPointFactory
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.ZoomSuggestionOptions
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

import io.dcloud.uni_modules.xwq_mlkit_scan_code.R
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.clearInterval
import io.dcloud.uts.clearTimeout
import io.dcloud.uts.compareTo
import io.dcloud.uts.console
import io.dcloud.uts.inc
import io.dcloud.uts.numberEquals
import io.dcloud.uts.or
import io.dcloud.uts.rem
import io.dcloud.uts.setInterval
import io.dcloud.uts.setTimeout
import io.dcloud.uts.split
import io.dcloud.uts.times

import java.io.File
import java.io.FileNotFoundException
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutionException
import kotlin.math.floor

/**
 * The Activity is its own LifecycleOwner through mLifecycleRegistry, so CameraX follows a
 * lifecycle this class drives rather than the Activity's. The shown code moves that registry only
 * to RESUMED, in CameraProviderListener.run.
 */
class MyMlkitScanActivity : Activity(), LifecycleOwner {
    /**
     * Logs the default display's pixel width and height as right and bottom; left and top are
     * always written as 0.
     */
    private fun getScreenBoundsWithDecor() {
        // 通过 WindowManager 获取屏幕像素尺寸
        val displayMetrics = DisplayMetrics();
        // getMetrics fills the passed DisplayMetrics in place; the two values below are read from
        // it.
        windowManager.defaultDisplay.getMetrics(displayMetrics);
        
        val screenWidth = displayMetrics.widthPixels;  // 宽度（像素）
        val screenHeight = displayMetrics.heightPixels; // 高度（像素）
        
        console.log(
            "ScreenBounds",
            "Left: ${0}, Top: ${0}, Right: $screenWidth, Bottom: $screenHeight"
          );
    }
	/**
	 * The order matters here: the window feature request must come before setContentView, the
	 * layout must be set before any findViewById, and weakActivity must be set before the zoom
	 * callback or an analyzer task can read it. Camera binding starts only later, when the
	 * provider future completes and CameraProviderListener runs on the main executor.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before content is added to the window, so this call
        // must stay ahead of setContentView below.
        hideNavigationStatusBar();
        // 根据参数动态设置布局
        if (defaultParams.styleFollowIos == true) {
            // styleFollowIos is checked first, so when both styleFollowIos and scanBox are true
            // the iOS-style layout is used.
            setContentView(R.layout.scan_code_activity_fllow_ios); // 新布局文件
            // These are only defaults; non-empty lightOnText or lightOffText parameters below
            // replace them whichever layout is chosen.
            lightOnText = "轻触点亮";
            lightOffText = "轻触关闭";
        } else if (defaultParams.scanBox == true) {
          setContentView(R.layout.scan_code_activity_tm); // 设置新的布局文件
        } else {
            setContentView(R.layout.scan_code_activity);
        }
        // Each of the three layouts must contain bottom_content and flashlight_wrap as
        // LinearLayouts, because a missing view makes this cast throw during onCreate.
        bottomLinearLayout = findViewById<View>(R.id.bottom_content) as LinearLayout;
        flashlightWrapLayout = findViewById<View>(R.id.flashlight_wrap) as LinearLayout;
        // Both getInstance and the delayed analyzer tasks use this reference to tell whether this
        // page is still the current one.
        weakActivity = WeakReference(this);
    
        // MediaPlayer.create returns null when the resource cannot be prepared; the success
        // handler checks for null before playing the sound.
        mediaPlayer = MediaPlayer.create(this, R.raw.scan_audio);
        // Only one overlay is set per page: scanBox mode uses the BoxView, and every other mode
        // uses the ScanOverlay.
        if (defaultParams.scanBox == true) {
          scanBoxOverlay = findViewById<View>(R.id.scan_box_wrap) as BoxView
        } else {
          overlay = findViewById<View>(R.id.overlay) as ScanOverlay
        }
        ivPic = findViewById<ImageView>(R.id.ivPic);
        // CENTER shows a bitmap at its own pixel size. The multi-code path therefore scales its
        // frozen frame to device_w × device_h itself before showing it.
        ivPic!!.setScaleType(ImageView.ScaleType.CENTER);
        mPreviewView = (findViewById<View>(R.id.camera_preview) as PreviewView);
        // Taps on the preview start a focus and metering action at the touch point; see
        // OnPreviewTouchListenerClass.
        mPreviewView!!.setOnTouchListener(OnPreviewTouchListenerClass());
        if (defaultParams.markeTitle != null && defaultParams.markeTitle != "") {
          (findViewById<View?>(R.id.footer_recognition) as TextView).setText(defaultParams.markeTitle);
        }
        if (defaultParams.photoText != null && defaultParams.photoText != "") {
          (findViewById<View?>(R.id.text_asml) as TextView).setText(defaultParams.photoText);
        }
        if (defaultParams.lightOnText != null && defaultParams.lightOnText != "") {
          lightOnText = defaultParams.lightOnText!!
        }
        if (defaultParams.lightOffText != null && defaultParams.lightOffText != "") {
          lightOffText = defaultParams.lightOffText!!
        }
   
        // SDK_INT above R means API 31 or later, which reads the current window bounds. API 30 and
        // below fall back to the resource display metrics.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
          // Android 12 及以上
          device_w = windowManager.currentWindowMetrics.bounds.width()
          device_h = windowManager.currentWindowMetrics.getBounds().height();
        } else {
          val displayMetrics: DisplayMetrics = getResources().getDisplayMetrics()
          device_w = displayMetrics.widthPixels
          device_h = displayMetrics.heightPixels
        }
    
        // The future completes asynchronously; the listener added below reads it only after it has
        // completed, so its get() does not block.
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        // 先初始化数据
        val formatsVal: String = defaultParams.formatsVal!!
        val formats = formatsVal.split(",");
        // Unknown names are only warned about and skipped, so "QR_CODE,FOO" gives the same mask as
        // "QR_CODE" alone.
        val formatMask = namesToMask(formats);
    
        // The callback's return value tells ML Kit whether the suggested zoom was accepted. It is
        // applied and accepted only while the Activity is alive, and suggestions are capped at 10×.
        val zoomSuggestionOptions = ZoomSuggestionOptions.Builder { currentZoomRatio: Float ->
            val activity = weakActivity?.get()
            // 确保 Activity 已初始化并且处于活动状态
            if (activity != null && !activity.isDestroyed) {
              // The suggested ratio is applied straight to the bound camera. Before binding,
              // mCamera is null and nothing is applied, although the callback still reports
              // acceptance while the page is alive.
              activity.mCamera?.getCameraControl()?.setZoomRatio(currentZoomRatio)
            }
            activity != null && !activity.isDestroyed 
        }
        .setMaxSupportedZoomRatio(10F) // 允许的最大缩放倍数
        .build()
        // 添加 ZoomSuggestionOptions
        val options = BarcodeScannerOptions.Builder()
            .setBarcodeFormats(formatMask.toInt())
            .setZoomSuggestionOptions(zoomSuggestionOptions)
            .build();

    
        // The detector is stored so that onDestroy, a finished single scan and the 20-tick timeout
        // can all close it. After it is set to null, later process calls through detector?. do
        // nothing.
        detector = BarcodeScanning.getClient(options);
        val manager = getSystemService(Context.CAMERA_SERVICE) as CameraManager;
        val cameraIdList = manager.getCameraIdList();
        for (id in cameraIdList) {
          val characteristics = manager.getCameraCharacteristics(id);
          val facing = characteristics.get(CameraCharacteristics.LENS_FACING);
          val orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
          when (facing) {
            CameraCharacteristics.LENS_FACING_FRONT -> {
            }
            CameraCharacteristics.LENS_FACING_BACK -> {
            }
            else -> {}
          }
        }
        //原生模式
        cameraProviderFuture?.addListener(
          CameraProviderListener(this, this, cameraIdList, manager),
          ContextCompat.getMainExecutor(this)
        );
        // 监听返回图标
        val finishListener = ActivityFinishListener(this)
        // The cancel callback runs when the header back icon closes the page through
        // ActivityFinishListener.
        finishListener.setOnCloseActivity(object : OnCloseActivityListener {
            override fun onCloseActivity() {
                defaultParams.cancel?.invoke()
            }
        })
        (findViewById<View?>(R.id.header_back) as ImageView).setOnClickListener(finishListener);
        // The album picker started from this button returns through onActivityResult with
        // PhotoAlbumListener.REQUEST_CODE.
        footerAsml = findViewById<View?>(R.id.footer_asml) as ImageView;
        footerAsml!!.setOnClickListener(PhotoAlbumListener(this));
        // 轻触开关手电筒
        flashlightWrapLayout!!.setOnClickListener {
            // The state is flipped first, so the label shows the next action. After turning the
            // torch on, the text becomes lightOffText and the icon flashlight_on.
            isFlashlightOn = !isFlashlightOn
            mCamera?.getCameraControl()?.enableTorch(isFlashlightOn)
            (findViewById<View>(R.id.text_flashlight) as TextView).setText(if (isFlashlightOn) lightOffText else lightOnText)
            (findViewById<View>(R.id.flashlight) as ImageView).setImageResource(if (isFlashlightOn) R.drawable.flashlight_on else R.drawable.flashlight_off)
        }
        // 按 showLamplight 隐藏“轻触”
        if (defaultParams.showLamplight == false) {
            // This hides the parent of the flashlight icon, so the label goes with it.
            val flashlightWrap = findViewById<View>(R.id.flashlight).getParent() as LinearLayout;
            flashlightWrap.setVisibility(View.GONE);
          }
        // In scanBox mode the album button is always hidden, whatever showPhotoAlbum says; the
        // album path also does no area recognition in that mode.
        if (defaultParams.scanBox == true) {
          footerAsml?.setVisibility(View.GONE);
        }
        if (defaultParams.showPhotoAlbum == false) {
          // In the iOS and scanBox layouts only the button is hidden. In the default layout its
          // parent LinearLayout is hidden instead.
          if (defaultParams.styleFollowIos == true || defaultParams.scanBox == true) {
              footerAsml?.setVisibility(View.GONE);
          } else {
              val flashlightWrap = footerAsml!!.getParent() as LinearLayout;
              flashlightWrap.setVisibility(View.GONE);
          }
        }
      }

    /**
     * Only a successful pick with data from the album request is handled; other results, or a null
     * Uri, leave the camera page as it is.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PhotoAlbumListener.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
          val imageUri = data.getData();
          // 加载 Bitmap 并传递给 MLKit 进行识别
          
          if (imageUri != null) {
            try {
              val inputStream = getContentResolver().openInputStream(imageUri);
              // A file that is no image decodes to null; the page stays open for another pick.
              val bitmap = inputStream.use { BitmapFactory.decodeStream(it) } ?: return;
              // The bitmap is passed with rotation 0, so it is scanned as decoded.
              val image = InputImage.fromBitmap(bitmap, 0);
              // detector is null once a single-mode result has been handled, and then result is
              // null and none of the three listeners are attached.
              val result = detector?.process(image);
              
              val w = bitmap.getWidth();
              val h = bitmap.getHeight();
              result?.addOnSuccessListener(OnSuccessListenerClass(null, w, h, this));
      
              result?.addOnFailureListener(OnFailureListenerClass());
              // There is no camera frame in the album path, so the complete listener has nothing
              // to close.
              result?.addOnCompleteListener(OnCompleteListenerClass(null));
            } catch (e: FileNotFoundException) {
              e.printStackTrace();
            }
          }
        }
      }
    /**
     * The cancel callback is invoked before the default back handling, so a system back press also
     * gives the caller a result.
     */
    override fun onBackPressed() {
        // 防止页面回退时，没有回馈
        defaultParams.cancel?.invoke();
        super.onBackPressed();
      }
    /**
     * Releases in order: the analyzer, the detector, the camera bindings and the preview surface.
     * Then the timers are cleared, the shared weak reference is dropped if it still points here,
     * and the overlays, sound and recorded codes are released. Each of the two try blocks only
     * logs its failure, so the steps after them still run.
     */
    override fun onDestroy() {
        super.onDestroy();
        try {
            if (mImageAnalysis != null) {
                console.log("---✅清理分析器-----");
                mImageAnalysis?.clearAnalyzer();
                mImageAnalysis = null;
            }
            if (detector != null) {
                console.log("---✅清理图像解析器-----");
                detector?.close();
                detector = null;
            }
          
            // unbindAll stops all use cases, so no further frames reach ImgAnalysis from this
            // page.
            if (cameraProvider != null) {
                console.log("✅释放摄像头绑定");
                cameraProvider?.unbindAll();
                cameraProvider = null;
            }

            if (preview != null) {
                console.log("✅释放预览");
                preview?.setSurfaceProvider(null);
                preview = null;
            }
            mCamera = null;
            clearSetInterval();
            System.gc();
        } catch (e: Throwable) {
            console.error("❌unbindAll error:", e)
        }
      
        try {
            if (barcodeScanner != null) {
              barcodeScanner?.close();
              barcodeScanner = null;
            }
        } catch (e: Throwable) {
          console.error("barcodeScanner close error:", e)
        }
        
        // After this, getInstance() returns null, unless a newer page has already replaced this one.
        if (weakActivity != null && weakActivity!!.get() == this) {
          weakActivity!!.clear();
          weakActivity = null;
        }
        // closeOverly is called on whichever overlay this page created; the other one is null.
        if (overlay != null) {
          overlay?.closeOverly();
        }
        if (scanBoxOverlay != null) {
          scanBoxOverlay?.closeOverly();
        }
  
        // Any delayed analyzer task that still fires after this point fails the page-identity
        // check in ImgAnalysis and does nothing.
        cameraProviderFuture = null;
        overlay = null;
        scanBoxOverlay = null;
        mediaPlayer?.release();
        mediaPlayer = null;
        // 回归
        ivStatus = false;
        recordBarCodes.clear();
        moreCodeImageProxy = null;
        
      }
 
    /**
     * CameraX observes this lifecycle. The camera runs only while the registry is at least
     * STARTED, which is set in CameraProviderListener.run just before bindToLifecycle.
     */
    override val lifecycle: Lifecycle
        get(): Lifecycle {
            return mLifecycleRegistry
        }
    /**
     * A new registry starts in INITIALIZED, so binding use cases earlier would not open the
     * camera.
     */
    private val mLifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)
      private var barcodeScanner: BarcodeScanner? = null
    private var bottomLinearLayout: LinearLayout? = null;
    private var flashlightWrapLayout: LinearLayout? = null;
   
    private var mediaPlayer: MediaPlayer? = null
    private var footerAsml: ImageView? = null;
    private var detector: BarcodeScanner? = null; // 保存 scanner 对象以 异常关闭
    /**
     * Set on the first non-empty result. After that, taps on the preview no longer trigger focus
     * or zoom.
     */
    private var isFinish: Boolean = false; // 记录是否识别到结果
    var isFlashlightOn: Boolean = false
  
    /**
     * Assigned once in onCreate and read by CameraProviderListener.run after it completes.
     */
    private var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>? = null;
    private var cameraProvider: ProcessCameraProvider? = null;
    private var imageCapture: ImageCapture? = null;
    var ivPic: ImageView? = null
   
    private var moreCodeImageProxy: ImageProxy? = null;
    private var preview: Preview? = null
    private var mCamera: Camera? = null
    private var mPreviewView: PreviewView? = null
    var ivStatus = false;
    var scanBoxOverlay: BoxView? = null
    var overlay: ScanOverlay? = null;
    /**
     * Id of the no-code timer, and null whenever it is not running. timeoutNum counts its 800 ms
     * ticks, and both are reset together when a code is found or the page is destroyed.
     */
    var interval: Number? = null;
    var toastIns: Toast? = null;
    
    private var initialFocusCompleted: Boolean = false;
    private var mImageAnalysis: ImageAnalysis? = null;

    /**
     * FEATURE_NO_TITLE removes the title bar, and FLAG_FULLSCREEN hides the status bar.
     */
    private fun hideNavigationStatusBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
          WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
      }
    /**
     * Builds a focus and metering action from three points and runs it on the main dispatcher
     * against the bound camera. The exposure compensation is reset to 0 first, and
     * disableAutoCancel keeps the regions active until another action replaces them.
     */
    fun triggerAutoFocus()  {
        try {
            if (mPreviewView != null) {
                // 添加空值检查
                UTSAndroid.getDispatcher("main").async({
                    val factory: MeteringPointFactory = mPreviewView!!.getMeteringPointFactory()

                    // 中心偏左上
                    val upperLeftPoint: MeteringPoint = factory.createPoint(0.45F, 0.45F)

                    // 中心偏右下
                    val lowerRightPoint: MeteringPoint = factory.createPoint(0.55F, 0.55F)

                    // 中心点
                    val centerPoint: MeteringPoint = factory.createPoint(0.5F, 0.5F)

                    // 多点对焦区域
                    val builder: FocusMeteringAction.Builder = FocusMeteringAction.Builder(upperLeftPoint)
                        .addPoint(lowerRightPoint)
                        .addPoint(centerPoint)
                        .disableAutoCancel()           // 禁用自动取消



                    // The Builder's default flags cover AF, AE and AWB, because no mode is passed.
                    val action: FocusMeteringAction = builder.build();
                    val cameraControl = mCamera?.getCameraControl()
                    cameraControl?.setExposureCompensationIndex(0);
                    val future: ListenableFuture<FocusMeteringResult>? = cameraControl?.startFocusAndMetering(action);
                
                    // The listener is empty, so the focus outcome is not acted on.
                    future?.addListener(Runnable { }, ContextCompat.getMainExecutor(this))
                    
                })
                
            }
        } catch (e: Exception) {
            console.error("Focus", "Auto focus failed", e)
        }

    }

    /**
     * Replaced by the camera's maximum zoom after binding. Until then it is 1, so any zoom of 0.5
     * or more stops the auto-zoom step.
     */
    var maxZoomRatio = 1F;
    var lightOnText = "轻触打开";
    var lightOffText = "轻触关闭";
    /**
     * One entry per auto-zoom step, which caps automatic zooming at three steps. An explicit ratio
     * passed to triggerAutoSetZoomRatio clears it.
     */
    private var zoomValList: UTSArray<Number> = UTSArray();
    /**
     * Doubled before each auto step, so three steps request 2×, 4× and 8×.
     */
    private var addZoomVal: Number = 1.0; // 初始值
    var timeoutNum: Number = 0;
    /**
     * A non-null ratio is applied directly and resets the step list. For example,
     * triggerAutoSetZoomRatio(1) after a continuous scan returns to 1×. A null ratio asks for one
     * automatic step, which the checks below may refuse.
     */
    private fun triggerAutoSetZoomRatio(zoomRateVal: Number?)  {
        try {
            if (mPreviewView != null) {
                // 添加空值检查
                UTSAndroid.getDispatcher("main").async({

                    val cameraControl = mCamera?.getCameraControl()
                    cameraControl?.setExposureCompensationIndex(0);
                    // The zoom state is LiveData, so its value is read at the moment the task
                    // runs, and 1 is used when no value is available yet.
                    val scaleFactor: Float = mCamera?.cameraInfo?.zoomState?.value?.zoomRatio ?: 1F
                    if (zoomRateVal != null) {
                      // 重置
                      zoomValList = UTSArray();
                      cameraControl?.setZoomRatio(zoomRateVal.toFloat());
                    } else {
                      // 是否执行自动缩放
                      if (scaleFactor >= maxZoomRatio / 2) {
                          return@async
                      }
                      // 最多放大3次
                      if (numberEquals(zoomValList.length, 3)) {
                          return@async
                      }
                      // Steps happen only when the tick count is a multiple of 3, for example at
                      // ticks 3, 6 and 9, which is about every 2.4 s at 800 ms per tick.
                      if (numberEquals(timeoutNum % 3, 0)) {
                          addZoomVal *= 2;
                          zoomValList.push(addZoomVal);
                          cameraControl?.setZoomRatio(addZoomVal.toFloat());
                      }
                    }
                    
                })
                
            }
        } catch (e: Exception) {
            console.error("Focus", "Auto focus failed", e)
        }

    }
    /**
     * Holds the page reference that other modules reach through getInstance.
     */
    companion object {
        /**
         * Shared by all instances; the latest onCreate wins, and its own onDestroy clears it.
         */
        private var weakActivity: WeakReference<MyMlkitScanActivity>? = null
        /** 获取当前实例 */
        fun getInstance(): MyMlkitScanActivity? {
          // 如果只是用 Activity 静态变量保存，可能导致内存泄漏
          // 使用“弱引用”来保存 Activity
          if (weakActivity != null) {
            return weakActivity!!.get();
          }
          return null;
        }
    }
    
      /**
       * Set through setContinuousScanStatus. While it is true in continuous mode, found codes are
       * dropped without a callback, sound or vibration, and the frame is released at once.
       */
      var continuousScanIsStop = false
   

    /** 拍照执行被回调 */
    
    private  inner class ImageCapturedCallback : ImageCapture.OnImageSavedCallback {
        /**
         * Target of the capture; the same file is decoded again once onImageSaved reports that it
         * was written.
         */
        lateinit var file: File;
       constructor(imgFile: File){
           file = imgFile
       }

       /**
        * Decodes the saved photo, rotates it by a value built from its EXIF orientation and the
        * display rotation, and shows it in ivPic with the bottom controls hidden. The camera is
        * unbound even when ivPic is null.
        */
       override fun onImageSaved( outputFileResults: ImageCapture.OutputFileResults) {
              if (ivPic != null) {
          
                val bitmap = BitmapFactory.decodeFile(file.absolutePath);
                // 获取屏幕的方向
                var rotation = (windowManager.getDefaultDisplay().getRotation())
                  // EXIF orientation mapped to 0, 90, 180 or 270 degrees; any other tag, including
                  // mirrored ones, gives 0.
                  val rotationVal = getImageRotation(file);
                  val rotationDegrees = (rotationVal + rotation) % 360;
                 
                  val displayMetrics: DisplayMetrics = DisplayMetrics()
                  windowManager.getDefaultDisplay().getMetrics(displayMetrics)
                  val width = displayMetrics.widthPixels
                  val height = displayMetrics.heightPixels
                  val matrix = Matrix()
                  // createBitmap with a matrix returns a new bitmap sized to the rotated bounds,
                  // so a 90-degree turn swaps width and height.
                  matrix.postRotate(rotationDegrees.toFloat())
                  val rotatedBitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    matrix,
                    true
                  )
        
                  (this@MyMlkitScanActivity.ivPic!!).setImageBitmap(rotatedBitmap);
                  bottomLinearLayout?.setVisibility(View.GONE);
                  flashlightWrapLayout?.setVisibility(View.GONE);
                  this@MyMlkitScanActivity.footerAsml?.setVisibility(View.GONE);
              } 
            // Unbinding stops the preview, so the captured photo stays on screen.
            cameraProvider?.unbindAll();
         
          }
          /**
           * Reads the page through the shared weak reference; the !! calls throw if no page is
           * registered at that moment.
           */
          private fun createCircle(barCodes: UTSArray<RectF>) {
            val activity = MyMlkitScanActivity.weakActivity!!.get()!!;
            if (this@MyMlkitScanActivity.overlay != null) {
              this@MyMlkitScanActivity.overlay!!.addRect(barCodes, UTSArray(), activity);
            }
          }
      
          /**
           * Capture failures are only logged with their ImageCaptureError code; the page stays
           * open.
           */
          override fun onError(exception: ImageCaptureException) {
            console.log("======", "拍照失败=---:" + exception.getImageCaptureError())
          }
          /**
           * Reads the orientation tag from the saved JPEG, with ORIENTATION_NORMAL as the fallback
           * when the tag is missing.
           */
          private fun getImageRotation(file: File): Int {
              val exif = ExifInterface(file.absolutePath)
              val orientation = exif.getAttributeInt(
                  ExifInterface.TAG_ORIENTATION,
                  ExifInterface.ORIENTATION_NORMAL
              )
           
              return when (orientation) {
                  ExifInterface.ORIENTATION_ROTATE_90 -> 90
                  ExifInterface.ORIENTATION_ROTATE_180 -> 180
                  ExifInterface.ORIENTATION_ROTATE_270 -> 270
                  else -> 0
              }
          }
        
    }
 
    /**
     * At 0 degrees it returns a mutable ARGB_8888 copy instead of the original. The multi-code
     * path later draws on a bitmap derived from this result.
     */
    private fun rotateBitmap(original: Bitmap, degrees: Int): Bitmap {
        if (degrees == 0) return original.copy(Bitmap.Config.ARGB_8888, true);
        
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        return Bitmap.createBitmap(
          original, 0, 0,
          original.width, original.height,
          matrix, true
        )
      }
    /**
     * Handles one ML Kit result. imageProxy is the camera frame, or null for an album image, and
     * host is the page that finish is called on. The frame must be closed on every path, because
     * ImageAnalysis delivers no new frame until the current one is closed. This class closes it on
     * success, and OnCompleteListenerClass closes it on failure.
     */
    inner class OnSuccessListenerClass : OnSuccessListener<List<Barcode>>{
        var imageProxy: ImageProxy?;
        var img_w: Number;
        var img_h: Number ;
        var host: Activity ;
       constructor(imgProxy: ImageProxy?,w: Number,h: Number,activity: Activity) {
           imageProxy = imgProxy;
           img_w = w
           img_h = h
           host = activity
       }
        /**
         * Three outcomes: continuous mode reports the first code and holds the frame for
         * continuousDelay; single mode reports, or freezes the frame to let the user pick one of
         * several codes; an empty list feeds the no-code timer.
         */
        override fun onSuccess(barCodes: List<Barcode>) {
        if (barCodes.size > 0) {
          // Any non-empty result stops tap-to-focus from here on, through isFinish.
          ivStatus = true;
          isFinish = true;
    
          // Finding a code stops the no-code timer and resets the tick count, so a later empty
          // frame starts counting from 0 again.
          if (interval != null) {
            clearInterval(interval!!);
            interval = null;
            timeoutNum = 0
          }
    
    
          // Only an explicit true enables continuous mode, and a null value takes the single-scan
          // branch.
          if (defaultParams.continuous == true) {
            // 连扫
            if (continuousScanIsStop == true) {
              // 只关闭提示，不关闭回调
              toastIns?.cancel();
              // The frame is closed and the zoom set back to 1×, and the early return skips the
              // callback, sound and vibration.
              imageProxy?.close();
              triggerAutoSetZoomRatio(1);
              return;
            }
            if (defaultParams.scanBox == true) {
              // Only the first code of the list is reported in continuous mode.
              scanBoxOverlay?.getBarcodesInfo(barCodes.get(0), true);
            } else {
              getBarcodesInfo(barCodes.get(0));
            }
           
            // A new toast is stored in toastIns so the timeout below, or the stopped state, can
            // cancel it.
            if (defaultParams.showToast == true) {
              toastIns = Toast.makeText(UTSAndroid.getAppContext()!!, defaultParams.showToastText, Toast.LENGTH_SHORT)
              toastIns?.show()
            }
            // The frame is closed only when this timeout fires, so no new frame is analysed until
            // continuousDelay has passed; this sets the gap between continuous scans. Clearing the
            // previous timeout first keeps at most one pending.
            clearTimeout(continuousTimeout);
            continuousTimeout = setTimeout(
              {
                toastIns?.cancel()
                this@OnSuccessListenerClass.imageProxy?.close();
                triggerAutoSetZoomRatio(1);
              },
              defaultParams.continuousDelay!!
            )
          } else {
            // A non-null frame means the camera path; a null one means an album image.
            if (imageProxy != null) {
              if (defaultParams.scanBox == true) {
                scanBoxOverlay?.addRect(UTSArray(), barCodes, host);
                scanBoxOverlay?.getBarcodesInfo(barCodes.get(0), false);
              } else {
                // With exactly one code it is marked, reported and the camera unbound.
                // getBarcodesInfo then finishes the page, because continuous is not true here.
                if (barCodes.size == 1) {
                  overlay?.addRect(UTSArray(), barCodes, null);
                  getBarcodesInfo(barCodes.get(0));
                  
                  // Unbinding stops the analyzer, so no further frame can report a second result.
                  cameraProvider?.unbindAll();
                  console.log("已解绑摄像头");
                } else {
                  // 记录data
                  recordBarCodes.clear()
                  recordBarCodes = barCodes as MutableList<Barcode>
                  
                  // Bounding boxes are copied into RectF in the image coordinates ML Kit reported;
                  // the !! requires every code to have a box.
                  var rectList: UTSArray<RectF> = UTSArray()
                  var i = 0
                  while (i < barCodes.size) {
                    val rect = barCodes.get(i).boundingBox;
                    rectList.push(RectF(rect!!.left.toFloat(), rect.top.toFloat(), rect.right.toFloat(), rect.bottom.toFloat()))
                    i++
                  }
                  // The frame is converted and turned upright before it is shown, so the boxes,
                  // measured on the upright image, line up with it.
                  var bitmap: Bitmap = imageProxy!!.toBitmap();
                  val rotationDegrees = imageProxy!!.getImageInfo().getRotationDegrees();
                
                  // Hides the controls and unbinds the camera, so the frozen frame is no longer
                  // replaced by the preview.
                  clearPageView();
                  bitmap = rotateBitmap(bitmap, rotationDegrees)
                 
                  val w = bitmap.width;
                  val h = bitmap.height;
                  val activity = weakActivity?.get()
                  if ( activity != null) {
                    // For example, a 720×1280 frame on a 1080×2400 device gives scaleX 1.5 and
                    // scaleY 1.875. The same factors map the boxes for both drawing and
                    // hit-testing.
                    val scaleX = (activity.device_w / w.toFloat())
                    val scaleY = (activity.device_h / h.toFloat())

                    // 放大图片
                    bitmap = Bitmap.createScaledBitmap(
                      bitmap,
                      activity.device_w,
                      activity.device_h,
                      true
                    )
                    // The markers are drawn into the scaled bitmap that ivPic shows.
                    val canvas = Canvas(bitmap);
                    // 绘制位图
                    (this@MyMlkitScanActivity.ivPic!!).setImageBitmap(bitmap);
                   
                    // The overlay gets the unscaled boxes together with all detected codes.
                    overlay!!.addRect(rectList, barCodes, null);
                    // 绘制位图
                    activity.createCodeMarkers(canvas, barCodes, scaleX, scaleY);
                  
                    (this@MyMlkitScanActivity.ivPic!!).post { };
                    // 添加点击监听
                    (this@MyMlkitScanActivity.ivPic!!).setOnTouchListener(object : View.OnTouchListener {
                      // Maps each recorded box by scaleX and scaleY and tests the touch point
                      // against it. For example, a box with left 100 and right 200 at scaleX 1.5
                      // is hit for touch x between 150 and 300. The first box hit wins.
                      override fun onTouch(v: View, ev: MotionEvent?): Boolean {
                        // 获取触摸坐标
                        val touchX = ev!!.getX()
                        val touchY = ev.getY()

                        // 遍历所有识别框，判断是否命中
                        if (recordBarCodes != null && recordBarCodes.size > 0 ) {
                          var temp: List<Barcode>? = null; 
                          for (barCode in recordBarCodes) {
                              val rect = barCode.boundingBox!!
                              
                              // 调整后的识别框坐标
                              val left = scaleX * rect.left
                              val top = scaleY * rect.top
                              val right = scaleX * rect.right
                              val bottom = scaleY * rect.bottom

                              // 判断触摸点是否在识别框内
                              if (touchX >= left && touchX <= right && touchY >= top && touchY <= bottom) {
                                  // 命中时处理逻辑
                                  temp = mutableListOf<Barcode>(barCode);
                           
                                  // temp was just set, so the first hit always ends the search.
                                  if (temp != null) {
                                      break
                                  }

                              }

                          }
                          
                          // A hit passes only that one code to the overlay together with the page;
                          // a miss clears the overlay and shows a toast.
                          if (temp != null) {
                              this@MyMlkitScanActivity.overlay!!.addRect(UTSArray(), temp, activity)
                          } else {
                            this@MyMlkitScanActivity.overlay!!.closeOverly();
                            Toast.makeText(UTSAndroid.getAppContext()!!, "未识别到二维码！", Toast.LENGTH_SHORT).show();
                          }
                      
                        } else {
                          this@MyMlkitScanActivity.overlay!!.closeOverly();
                          Toast.makeText(UTSAndroid.getAppContext()!!, "未识别到二维码！", Toast.LENGTH_SHORT).show();
                        }
                        // 不拦截事件，允许其他控件处理缩放/拖拽
                        return false;
                      }
                    })
                  }
                }
              }
            } else {
              // In scanBox mode an album result is only logged, with no success callback, and the
              // page still closes after 500 ms below.
              if (defaultParams.scanBox == true) {
             
                console.log("区域识别不支持相册图片识别")
              } else {
                // The first code is reported, and getBarcodesInfo finishes the page itself when
                // continuous is false.
                overlay!!.closeOverly();
                getBarcodesInfo(barCodes.get(0));
              }
             
              // The 500 ms delay lets the result show before the page closes. The id is stored so
              // clearSetInterval can cancel it in onDestroy.
              clearTimeout(finishTimeout);
              finishTimeout = setTimeout(
                {
                  host.finish()
                },
                500
              )
            }
    
            // After a single-mode result the detector is closed and cleared, so delayed analyzer
            // tasks already queued find no detector and do nothing.
            if (detector != null) {
              detector?.close();
            }
            if (imageProxy != null) {
              imageProxy?.close();
            }
            detector = null;
          }
         
          //自定义震动效果
          if (mediaPlayer != null) {
            // The sound and vibration run for any handled result, in continuous and single mode
            // alike, but not when the scan is stopped.
            mediaPlayer!!.start(); // 播放音频
          }
          openVibrator()
    
        } else {
          // An empty result first checks whether the timer has reached its limit.
          if (interval != null) {
            // At 20 ticks of 800 ms, about 16 s without a code, the detector is closed, the timer
            // stopped, the page finished and the error callback invoked. The return skips closing
            // the frame, and finishing the page then unbinds the camera.
            if (timeoutNum.compareTo(20) >= 0) {
              if (detector != null) {
                detector?.close();
                detector = null;
              }
    
              clearInterval(interval!!);
              interval = null;
              timeoutNum = 0;
              host.finish();
              defaultParams.error.invoke(
                ErrorCallbackValType(
                  errType = "error",
                  errMsg = "未识别到二维码！",
                )
              )
              return
            }
          }
    
          // The first empty frame starts the timer. Later empty frames only close their own frame,
          // because interval is already set.
          if (interval == null) {
       
            val cameraControl = mCamera?.getCameraControl()
    
            interval = setInterval(
              {
                
                // The tick is counted before the early returns, so scanBox mode still reaches the
                // 20-tick timeout.
                timeoutNum++;
                if (defaultParams.scanBox == true) {
                  return@setInterval;
                }
                // This reads the frame of the listener that started the timer, which is closed by
                // then; only whether it is null matters, so a timer started from the album path
                // never zooms.
                if (this@OnSuccessListenerClass.imageProxy != null) {
                  if (defaultParams.autoZoom == true) {
                    // 未检测到，自动调整焦距
                    if (defaultParams.continuous == false) {
                      triggerAutoSetZoomRatio(null);
                    }
                  }
                }
              },
              800
            );
          }
          // Releasing the empty frame lets ImageAnalysis deliver the next one.
          imageProxy?.close();
        }
      }
  
        
    }
    /**
     * Failures are only logged; closing the frame is left to OnCompleteListenerClass.
     */
    private inner class OnFailureListenerClass  : OnFailureListener {
      override fun onFailure(e: Exception) {
        console.log("-----onFailure---:" + e)
      }
    }

    /**
     * Completion runs after both success and failure, so closing is split: success paths close the
     * frame themselves, and this listener closes it only on failure.
     */
    private inner class OnCompleteListenerClass : OnCompleteListener<List<Barcode>> {
        var imageProxy: ImageProxy?;
       constructor(imgProxy: ImageProxy?) {
           imageProxy = imgProxy
       }
     override fun onComplete(task: Task<List<Barcode>>) {
       // A failed frame is released here so that the next one comes.
       if (!task.isSuccessful) imageProxy?.close()
     }
      
    }
  // 使用 GestureDetectorCompat 可以更轻松地处理复杂的手势（如滑动、双击等），但对于简单的单击事件，直接使用 onTouch 已经足够。
  inner class  OnPreviewTouchListenerClass : View.OnTouchListener {
      /**
       * Only ACTION_DOWN acts, and every event is consumed because true is returned. A tap starts
       * the overlay animation, focuses at the touch point and raises the zoom.
       */
      override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
          // 获取触摸的中心位置
          val centerX = (event.x)
          val centerY = (event.y)
          // Once a code has been found, or in scanBox mode, taps are swallowed without focusing.
          if (isFinish == true) {
            return true
          }
          if (defaultParams.scanBox == true) {
            return true
          }
          // * 画图 , 因为是给用户看得，所以不用加子线程
          overlay?.startFocusAnimation(centerX, centerY);
          // 对焦
          val factory: MeteringPointFactory? = mPreviewView?.getMeteringPointFactory()
          // 创建待聚焦的点
          val point: MeteringPoint? = factory?.createPoint(event.getX(), event.getY())
          
          // Exposure compensation is reset to 0 before each metering run.
          val cameraControl = mCamera?.getCameraControl()
          cameraControl?.setExposureCompensationIndex(0);
          // FLAG_AF limits the action to autofocus. The !! requires mPreviewView, and so the
          // factory, to be set.
          val action = FocusMeteringAction.Builder(point!!, FocusMeteringAction.FLAG_AF).build()
          cameraControl?.startFocusAndMetering(action)
          
          val currentZoomRatio: Float? = mCamera?.getCameraInfo()?.getZoomState()?.getValue()?.getZoomRatio()
          // Each tap adds 0.1 to the current zoom, so five taps from 1.0 ask for 1.5. The !!
          // requires a zoom state, which exists only after binding.
          cameraControl?.setZoomRatio((currentZoomRatio!! + 0.1).toFloat())
        }
        return true
      }
    }

    /**
     * ORs the value of each known name into one bit mask. Names are looked up exactly as split,
     * spaces included, and a name listed twice changes nothing because OR is idempotent.
     */
    private fun namesToMask(names: UTSArray<String>): Number {
        var mask: Number = 0;
        for (name in names) {
          val format = barCodeFomat[name];
          if (format != null) {
            mask = mask or format!!
          } else {
            // Unknown names contribute nothing; if no name is known, the mask stays 0.
            console.warn("未找到扫码格式: " + name);
          }
        }
        return mask;
      }

 
    // 实现接口
    private  inner class  CameraProviderListener : Runnable {
        private var activity: MyMlkitScanActivity
        private val owner: MyMlkitScanActivity;
        private val cameraIdList: Array<String>;
        private val cameraManager: CameraManager;
       constructor(activity: MyMlkitScanActivity,owner: MyMlkitScanActivity,cameraIdList: Array<String>,manager: CameraManager) {
        this.activity =  activity
            this.owner = owner
        this.cameraIdList = cameraIdList
        this.cameraManager = manager;
       }
        /**
         * Runs on the main executor after the provider future completes. It gets the provider,
         * builds the preview, capture and analysis use cases at 16:9 with no aspect-ratio
         * fallback, unbinds any earlier use cases, raises the lifecycle to RESUMED and binds the
         * three use cases. Then it reads the zoom limit and sets up the flashlight label. Only
         * ExecutionException and InterruptedException are caught here.
         */
        override fun run() {
          // 将相机生命周期和当前 Activity 绑定
          try {
            // 获取相机提供程序
            cameraProvider = this@MyMlkitScanActivity.cameraProviderFuture!!.get()
            
            // cameraType 为 FRONT 时用前置镜头，否则用后置
            val lensFacing = if (defaultParams.cameraType == "FRONT") CameraSelector.LENS_FACING_FRONT else CameraSelector.LENS_FACING_BACK;
            // Only the exact string "FRONT" selects the front lens; any other value, including
            // null, selects the back lens.
            val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
            var cameraId: String? = null;
            for (id in cameraIdList) {
            val characteristics = cameraManager.getCameraCharacteristics(id)
            val facing = characteristics.get(CameraCharacteristics.LENS_FACING)
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                // 选择后置摄像头
                cameraId = id
                break
            } else if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                // 如果后置不存在，选择前置摄像头
                cameraId = id
            } else if (cameraId == null) {
                // 如果都不存在，选择第一个可用摄像头
                cameraId = id
            }
            }

           
            // 初始化预览用例（显示相机视图）
            val preview = Preview.Builder()
              .setTargetRotation(
                windowManager.defaultDisplay.rotation
              )
              .setResolutionSelector(
                ResolutionSelector.Builder()
                  
                    .setAspectRatioStrategy(
                                  AspectRatioStrategy(
                                      AspectRatio.RATIO_16_9,
                                      AspectRatioStrategy.FALLBACK_RULE_NONE
                                  ))
                  .build(),
              )
              .build();
            // 将 PreviewView 绑定到相机
            preview.setSurfaceProvider(mPreviewView!!.surfaceProvider)

            // 初始化图像采集用例（用于捕获照片）
            imageCapture = ImageCapture.Builder()
              .setTargetRotation(
                windowManager.defaultDisplay.rotation
              )
              .setResolutionSelector(
                ResolutionSelector.Builder()
                .setAspectRatioStrategy(
                    AspectRatioStrategy(
                        AspectRatio.RATIO_16_9,
                        AspectRatioStrategy.FALLBACK_RULE_NONE
                    ))
                  
                  .build(),
              )
              .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
              .build();
            // 图像分析用例 (用于二维码识别)
            if (defaultParams.scanBox == true) {
              
              // 传递 PreviewView 和 scanBox
              mImageAnalysis = ImageAnalysis.Builder()
              .setResolutionSelector(
                ResolutionSelector.Builder()
                .setAspectRatioStrategy(
                    AspectRatioStrategy(
                        AspectRatio.RATIO_16_9,
                        AspectRatioStrategy.FALLBACK_RULE_NONE
                    ))
                  
                  .build(),
              )
                .setOutputImageRotationEnabled(true)
                .setOutputImageFormat( ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888)
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
                .also {
                  // In scanBox mode the analyzer gets the preview and box, so each frame is
                  // cropped to the box. Analysis runs on the main thread, and KEEP_ONLY_LATEST
                  // drops frames that arrive while one is still open.
                  it.setAnalyzer(ContextCompat.getMainExecutor(this@MyMlkitScanActivity), ImgAnalysis(mPreviewView, scanBoxOverlay))
                }
            } else {
              mImageAnalysis = ImageAnalysis.Builder()
              .setResolutionSelector(
                ResolutionSelector.Builder()
                .setAspectRatioStrategy(
                    AspectRatioStrategy(
                        AspectRatio.RATIO_16_9,
                        AspectRatioStrategy.FALLBACK_RULE_NONE
                    ))
                  
                  .build(),
              )
                .setOutputImageRotationEnabled(true)
                .setOutputImageFormat( ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888)
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
                .also {
                  // Without a box the analyzer receives nulls and scans the whole frame.
                  it.setAnalyzer(ContextCompat.getMainExecutor(this@MyMlkitScanActivity), ImgAnalysis(null, null))
                }
            }
          
            // 在绑定前解绑所有用例，防止重复绑定和生命周期问题
            cameraProvider!!.unbindAll()
            // 使生命周期进入活动状态，相机才会启动
            mLifecycleRegistry.currentState = Lifecycle.State.RESUMED
            // 绑定用例到生命周期
           mCamera = cameraProvider!!.bindToLifecycle(
              this.owner,
              cameraSelector,
              preview,
              imageCapture!!,
              mImageAnalysis!!,
            );
            // Read right after binding, for the zoom limit and the flash-unit check below.
            val cameraInfo: CameraInfo? = mCamera!!.getCameraInfo()

            val maxZoom: Float? = cameraInfo?.zoomState?.value?.maxZoomRatio
            // The !! requires the zoom state to already have a value; it becomes the ceiling for
            // the auto-zoom check.
            maxZoomRatio = maxZoom!!;

            // When flashlight control is shown, the label is set only if the camera has a flash
            // unit; otherwise the whole flashlight area is hidden.
            if (defaultParams.showLamplight == true) {
              // 是否支持闪光灯
              if (mCamera!!.getCameraInfo().hasFlashUnit() == true) {
                val darkText = if (lightOnText != null) lightOnText else "轻触点亮"
                (findViewById<View>(R.id.text_flashlight) as TextView).setText(darkText)
              } else {
                flashlightWrapLayout!!.setVisibility(View.GONE);
              }
            }
           
          } catch (e: ExecutionException) {
            // 如果绑定失败，处理异常
            console.error("---Use case binding failed----", e)
          } catch (e: InterruptedException) {
            console.error("---Use case binding failed----", e)
          }
        }
      }
    
    /**
     * Per frame, it builds an InputImage, either a bitmap cropped to the scan box or the full
     * media image, and schedules detection 200 ms later. The frame stays open until the listeners
     * close it, so with KEEP_ONLY_LATEST at most one frame is in flight.
     */
    inner class ImgAnalysis : ImageAnalysis.Analyzer {
    
        /**
         * Created in the constructor, which runs inside CameraProviderListener.run on the main
         * thread, so the delayed tasks also run on the main thread.
         */
        private var handler: Handler
    
        /**
         * Milliseconds between receiving a frame and handing it to the detector.
         */
        private var delay: Number = 200;
        private  var scanBox: BoxView? = null
    
        private var previewView: PreviewView? = null
      constructor(previewView: PreviewView?,scanBox: BoxView?) {
        // A Handler created with no Looper argument uses the looper of the thread that constructs
        // it.
        this.handler = Handler();
        this.previewView = previewView
        this.scanBox = scanBox
      }
      @OptIn(ExperimentalGetImage::class)
      override fun analyze(imageProxy: ImageProxy)  {
          
           val imgWidth = imageProxy.getWidth();
            val imgHeight = imageProxy.getHeight();
            var inputImage: InputImage? = null;

             try {
              if ( previewView != null && scanBox != null ) {
                // 正确裁剪位图
                  val bitmap = cropToScanArea(imageProxy, scanBox!!, previewView!!)
                  // A null bitmap means the crop failed or was too small. The frame is closed at
                  // once so the next one can arrive.
                  if (bitmap != null) {
                    inputImage = InputImage.fromBitmap(
                        bitmap,
                        imageProxy.imageInfo.rotationDegrees // 根据相机方向校正
                    )
                  } else {
                      console.log("error---Invalid parameters for InputImage")
                      imageProxy.close()
                      return
                  }
                } else if (imageProxy.image != null && imageProxy.getImageInfo().getRotationDegrees() >= 0) {
                // The rotation is passed to ML Kit so it reads the image upright.
                var rotation: Int = imageProxy.getImageInfo().getRotationDegrees();
                inputImage = InputImage.fromMediaImage(imageProxy.image!!, rotation);
                } else {
                    // 处理图像丢失的情况
                    console.log("error---Invalid parameters for InputImage")
                    // Without a media image there is nothing to scan, so the frame is released
                    // right away.
                    imageProxy.close()
                    return
                }
              // 延时识别，更易成功截取
              handler.postDelayed({
                  // The task reads the current page at run time, not when it was posted.
                  val activity = weakActivity?.get()
                  // The delayed task may run after the Activity is gone. The checks keep it from
                  // using a torn-down detector or a newer page's.
                  if (activity == this@MyMlkitScanActivity && !activity.isDestroyed) {
                      // inputImage is always set here, because every path that leaves it null has
                      // already returned.
                      val result = activity.detector?.process(inputImage!!)
                      result?.addOnSuccessListener(
                          this@MyMlkitScanActivity.OnSuccessListenerClass(imageProxy, imgWidth, imgHeight, activity)
                      );
                      result?.addOnFailureListener(this@MyMlkitScanActivity.OnFailureListenerClass())
                      // On failure this listener closes the frame; on success
                      // OnSuccessListenerClass does.
                      result?.addOnCompleteListener(this@MyMlkitScanActivity.OnCompleteListenerClass(imageProxy))
                  }
              }, delay.toLong())
              
            } catch (e: Exception) {
                // Exceptions while building the image are only logged.
                console.log("fail---------",e)
            }
      } 
      
    /**
     * Returning null gives no analyzer preference, so the use case's resolution selector decides
     * the size.
     */
    override fun getDefaultTargetResolution(): Size? {
        return null;
    }

    // 获取 boxView 相对于 previewView 的坐标
    private fun getBoxViewInPreviewCoordinates(boxView: BoxView, previewView: View): Rect {
        // 获取 boxView 的全局位置
        val boxViewLocation = IntArray(2)
        // Both views are measured in screen coordinates, so the offset is independent of where
        // they sit in the layout. For example, a box at (100, 400) on a preview at (0, 80) gives
        // an offset of (100, 320), which is added to the box's scan rect.
        boxView.getLocationOnScreen(boxViewLocation)
        val boxViewX = boxViewLocation[0]
        val boxViewY = boxViewLocation[1]
    
        // 获取 previewView 的全局位置
        val previewViewLocation = IntArray(2)
        previewView.getLocationOnScreen(previewViewLocation)
        val previewViewX = previewViewLocation[0]
        val previewViewY = previewViewLocation[1]
    
        // 计算 boxView 相对于 previewView 的偏移量
        val offsetX = boxViewX - previewViewX
        val offsetY = boxViewY - previewViewY
    
        // 获取 boxView 的原始Rect
        val boxViewRect = boxView.getScanPoint()
    
        // 计算 boxView 相对于 previewView 的实际Rect
        val rectInPreview = Rect(
            boxViewRect.left.toInt() + offsetX,
            boxViewRect.top.toInt() + offsetY,
            boxViewRect.right.toInt() + offsetX,
            boxViewRect.bottom.toInt() + offsetY
        )
    
        // The result is in preview-view pixels, which calculateImageRectWithRotation then maps
        // into frame pixels.
        return rectInPreview
    }
/**
 * Maps the scan box from preview pixels into frame pixels, converts the frame to a bitmap, clamps
 * the rect to it, crops it and turns the crop upright. It returns null when the crop is 10 px or
 * less on either side, or when anything throws.
 */
private fun cropToScanArea(
    imageProxy: ImageProxy,
    boxView: BoxView,
    previewView: PreviewView
): Bitmap? {
    // The try is an expression, so a caught Throwable yields null.
    return try {
        // 计算 boxView 在 previewView 中的实际位置
        val rectInPreview = getBoxViewInPreviewCoordinates(boxView, previewView)

        // 获取 previewView 的宽高
        val previewWidth = previewView.width
        val previewHeight = previewView.height

        // 获取 ImageProxy 的宽高
        val imageWidth = imageProxy.width
        val imageHeight = imageProxy.height

        // 获取旋转角度
        val rotationDegrees = imageProxy.imageInfo.rotationDegrees

        // 将 previewView 中的 Rect 映射到 ImageProxy 中的 Rect，考虑旋转
        val imageRect = calculateImageRectWithRotation(
            previewRect = rectInPreview,
            previewWidth = previewWidth,
            previewHeight = previewHeight,
            imageWidth = imageWidth,
            imageHeight = imageHeight,
            rotation = rotationDegrees
        )

        // 转换为 Bitmap（YUV_420_888）
        val bitmap = imageProxy.toBitmap()

        // 确保裁剪区域在图像范围内
        val safeRect = ensureRectInBounds(imageRect, bitmap.width, bitmap.height)

        // 检查有效性
        if (safeRect.width() <= 10 || safeRect.height() <= 10) {
            // A clamped rect can be as small as 1 px, so this limit rejects crops that are too
            // small to scan.
            console.error("截取区域太小:", safeRect.width(), safeRect.height())
            return null
        }

        // 裁剪 Bitmap
        val croppedBitmap = Bitmap.createBitmap(
            bitmap,
            safeRect.left,
            safeRect.top,
            safeRect.width(),
            safeRect.height()
        )

        // 根据旋转角度调整图像方向
        if (rotationDegrees != 0) {
            // This resolves to ImgAnalysis's own rotateBitmap, which turns the bitmap only for 90,
            // 180 or 270 degrees.
            rotateBitmap(croppedBitmap, rotationDegrees)
        } else {
            croppedBitmap
        }
    } catch (e: Throwable) {
        console.error("截取失败:", e)
        null
    }
}

// 根据旋转角度调整裁剪区域
private fun calculateImageRectWithRotation(
    previewRect: Rect,
    previewWidth: Int,
    previewHeight: Int,
    imageWidth: Int,
    imageHeight: Int,
    rotation: Int
): Rect {
    // Plain per-axis scales, used for 0 and 180 degrees. For example, a 1080×1920 preview with a
    // 720×1280 frame gives 0.667 on both axes, and the preview rect (240,640,840,1240) maps to
    // (160,426,560,826) at 0 degrees.
    val scaleX = imageWidth.toDouble() / previewWidth
    val scaleY = imageHeight.toDouble() / previewHeight
    
    // 根据旋转角度调整坐标映射
    when (rotation) {
        // Preview y becomes frame x, and preview x, mirrored against the preview width, becomes
        // frame y. With a 1080×1920 preview and a 1280×720 frame, the rect (240,640,840,1240)
        // becomes (426,160,826,560).
        90 -> {
            // 旋转90度：交换宽高，坐标系转换
            val swappedScaleX = imageWidth.toDouble() / previewHeight
            val swappedScaleY = imageHeight.toDouble() / previewWidth
            return Rect(
                floor(previewRect.top * swappedScaleX).toInt(),
                floor((previewWidth - previewRect.right) * swappedScaleY).toInt(),
                floor(previewRect.bottom * swappedScaleX).toInt(),
                floor((previewWidth - previewRect.left) * swappedScaleY).toInt()
            )
        }
        // Mirrored the other way: frame x comes from preview height minus preview y. The same
        // example gives (453,160,853,560).
        270 -> {
            // 旋转270度：交换宽高，坐标系转换
            val swappedScaleX = imageWidth.toDouble() / previewHeight
            val swappedScaleY = imageHeight.toDouble() / previewWidth
            return Rect(
                floor((previewHeight - previewRect.bottom) * swappedScaleX).toInt(),
                floor(previewRect.left * swappedScaleY).toInt(),
                floor((previewHeight - previewRect.top) * swappedScaleX).toInt(),
                floor(previewRect.right * swappedScaleY).toInt()
            )
        }
        // Both axes are mirrored, so the preview's right and bottom edges become the frame's left
        // and top.
        180 -> {
            // 旋转180度：翻转坐标系
            return Rect(
                floor((previewWidth - previewRect.right) * scaleX).toInt(),
                floor((previewHeight - previewRect.bottom) * scaleY).toInt(),
                floor((previewWidth - previewRect.left) * scaleX).toInt(),
                floor((previewHeight - previewRect.top) * scaleY).toInt()
            )
        }
        else -> {
            // 0度或其他角度
            if (rotation == 0) {
                // Any angle other than 90, 180 or 270 maps the same way as 0, with no axis swap.
                return Rect(
                    floor(previewRect.left * scaleX).toInt(),
                    floor(previewRect.top * scaleY).toInt(),
                    floor(previewRect.right * scaleX).toInt(),
                    floor(previewRect.bottom * scaleY).toInt()
                )
            }
            return Rect(
                floor(previewRect.left * scaleX).toInt(),
                floor(previewRect.top * scaleY).toInt(),
                floor(previewRect.right * scaleX).toInt(),
                floor(previewRect.bottom * scaleY).toInt()
            )
        }
    }
}

// 根据旋转角度旋转 Bitmap
private fun rotateBitmap(bitmap: Bitmap, rotation: Int): Bitmap {
    // Any angle other than 90, 180 or 270 returns the same bitmap object unchanged.
    val matrix = Matrix()
    when (rotation) {
        90 -> {
            matrix.postRotate(90f)
        }
        180 -> {
            matrix.postRotate(180f)
        }
        270 -> {
            matrix.postRotate(270f)
        }
        else -> {
            return bitmap
        }
    }
    // filter = true smooths the rotated pixels, and the new bitmap takes the rotated bounds, so 90
    // and 270 swap width and height.
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
}

// 确保矩形在有效范围内
private fun ensureRectInBounds(rect: Rect, maxWidth: Int, maxHeight: Int): Rect {
    // Left and top are clamped to the last pixel, and right and bottom to the size, each at least
    // 1 px past the start. For example, on a 720×1280 bitmap (-20,50,900,700) becomes
    // (0,50,720,700), and a rect starting at x 800 becomes the 1 px wide (719,…,720,…).
    val left = maxOf(0, minOf(rect.left, maxWidth - 1))
    val top = maxOf(0, minOf(rect.top, maxHeight - 1))
    val right = maxOf(left + 1, minOf(rect.right, maxWidth))
    val bottom = maxOf(top + 1, minOf(rect.bottom, maxHeight))
    return Rect(left, top, right, bottom)
}
      
       
    }
    /**
     * Set by initScale and multiplied in by translateX and translateY to map frame coordinates
     * onto the overlay.
     */
    private var scaleX: Number = 0;
    private var scaleY: Number = 0;
    private var offsetX: Number = 0;
    private var offsetY: Number = 0;

    /**
     * 获取 识别到的数据
     */
    fun getBarcodesInfo(currentBarcodes: Barcode) {
        // Handle the barcode value
        val barcodeValueType = currentBarcodes.valueType;
        // Maps the code's valueType to a success callback with a type string and an OptionType.
        // Most types pass the raw value as result, while email, phone, text and product pass a
        // parsed or display value. A type with no case here produces no callback. The page is
        // finished at the end only when continuous is false.
        val barcodeRawValue = currentBarcodes.rawValue // 未处理的原始扫码数据
        val barcodeDisplayValue = currentBarcodes.displayValue;
        when (barcodeValueType) {
          Barcode.TYPE_CONTACT_INFO -> {
            // 联系人信息
            val addressList = currentBarcodes.contactInfo?.addresses // 地址
            val emailList = currentBarcodes.contactInfo?.emails // 邮箱
            val name = currentBarcodes.contactInfo?.name?.formattedName // 名字
            val organizator = currentBarcodes.contactInfo?.organization// 组织机构
            val title = currentBarcodes.contactInfo?.title; // 标头
            val urls = currentBarcodes.contactInfo?.urls;
    
            Toast.makeText(
              UTSAndroid.getAppContext()!!,
              "名片信息===" + addressList + "--" + emailList + "--" + name + "--" + organizator,
              Toast.LENGTH_LONG
            )
              .show()
            // The toast shows the contact fields, but the callback carries only the raw value.
            defaultParams.success.invoke(CallbackValType("contact", ext = OptionType(result = barcodeRawValue)))
          }
          Barcode.TYPE_EMAIL -> {
            // 邮箱
            var address: String? = null;
            var subject: String? = null;
            var body: String? = null;
            if (currentBarcodes.email != null) {
              address = currentBarcodes.email?.address // 邮箱地址
              subject = currentBarcodes.email?.subject // 主题
              body = currentBarcodes.email?.body // 内容
            }
    
            // For email the result is the parsed address, not the raw value; it is null when the
            // code has no email part.
            defaultParams.success.invoke(
              CallbackValType(
                "email",
                ext = OptionType(
                  result = address,
                   email=address,
                )
              )
            )
          }
          Barcode.TYPE_PHONE -> {
            // 电话号码
            var phone:String? = null;
            if (currentBarcodes.phone != null) {
              phone = currentBarcodes.phone!!.number;
            }
            defaultParams.success.invoke(
              CallbackValType(
                "phone",
                ext = OptionType(
                  result = phone,
                   phoneNumber = phone
                )
              )
            )

          }
          Barcode.TYPE_TEXT -> {
            // 文本
            var textValue = "";
            // 优先：rawValue → displayValue
            if (barcodeRawValue != null && barcodeRawValue != "" && barcodeRawValue == barcodeDisplayValue) {
              // The raw value is used only when it equals the display value, so the result is
              // always the display value, or "" when that is null. For example, raw "abc" with
              // display "ab" gives "ab".
              textValue = barcodeRawValue
            } else if (barcodeDisplayValue != null) {
              textValue = barcodeDisplayValue
            }

            defaultParams.success.invoke(
              CallbackValType(
                "text",
                ext = OptionType(
                  result = textValue,
                )
              )
            )
    
          }
          Barcode.TYPE_URL -> {
            // URL链接
            val title: String? = currentBarcodes.url?.title
            var url: String? = null;
            if (currentBarcodes.url != null) {
              url = currentBarcodes.url!!.url
            }
            // result carries the raw text, and url the parsed link, which is null when the code
            // has no URL part.
            defaultParams.success.invoke(
              CallbackValType(
                "url",
                ext = OptionType(
                  result = barcodeRawValue,
                  url = url
                )
              )
            );
          }
          Barcode.TYPE_WIFI -> {
            // Wi-Fi信息
            var networkSSID: String? = null;
            // SSID and password stay null when the code has no Wi-Fi part; the encryption type
            // read below is not put into the callback.
            if (currentBarcodes.wifi != null) {
              networkSSID = currentBarcodes.wifi?.ssid
            }
            var  networkPassword:String? = null;
            if (currentBarcodes.wifi != null) {
              networkPassword = currentBarcodes.wifi?.password
            }
          
            var  networkEncryptionType = currentBarcodes.wifi?.encryptionType
            defaultParams.success.invoke(
              CallbackValType(
                "wifi",
                ext =  OptionType(
                  result = barcodeRawValue,
                  ssid = networkSSID,
                  password = networkPassword,
                )
              )
            )
    
          }
          Barcode.TYPE_ISBN -> {
            defaultParams.success.invoke(
              CallbackValType(
                "ISBN",
                ext = OptionType(
                  result = barcodeRawValue,
                )
              )
            )
          }
          // Product codes report the display value in both result and text.
          Barcode.TYPE_PRODUCT -> {
            // 商品类型
            defaultParams.success.invoke(
              CallbackValType(
                "product",
                ext = OptionType(
                  result = barcodeDisplayValue,
                  text = barcodeDisplayValue,
                )
              )
            )
          }
          // SMS, calendar and driver-licence codes show a toast and pass on the raw value.
          Barcode.TYPE_SMS -> {
            // 短信信息
            Toast.makeText(UTSAndroid.getAppContext()!!, "短信信息", Toast.LENGTH_LONG).show()
            // SMS, calendar and driver-licence codes each report under their own type string.
            defaultParams.success.invoke(CallbackValType("sms", ext = OptionType(result = barcodeRawValue)))
          }
          Barcode.TYPE_CALENDAR_EVENT -> {
            // 日历事件
            Toast.makeText(UTSAndroid.getAppContext()!!, "日历事件", Toast.LENGTH_LONG).show()
            defaultParams.success.invoke(CallbackValType("calendar", ext = OptionType(result = barcodeRawValue)))
          }
          Barcode.TYPE_DRIVER_LICENSE -> {
            // 驾照类型
            Toast.makeText(UTSAndroid.getAppContext()!!, "驾照信息", Toast.LENGTH_LONG).show()
            defaultParams.success.invoke(CallbackValType("driverLicense", ext = OptionType(result = barcodeRawValue)))
          }
          Barcode.TYPE_GEO -> {
            // 地理位置
            defaultParams.success.invoke(CallbackValType("geo", ext = OptionType(result = barcodeRawValue)))
          }
          Barcode.TYPE_UNKNOWN -> {
            // 未知类型，直接回调
            defaultParams.success.invoke(
              CallbackValType(
                "UNKNOWN",
                ext = OptionType(
                  result = barcodeRawValue,
                )
              )
            );
          }
        }
        // Only an explicit false finishes here; when continuous is null, a single-mode scan is
        // closed by the caller's own finish paths, such as the album timeout.
        if (defaultParams.continuous == false) {
            // 不是连续扫描，关闭相机
            finish();
        }
      }
  
    /**
     * Fallback size, replaced in onCreate by the window or display size. The multi-code path
     * stretches the frozen frame to these dimensions.
     */
    var device_w = 1280;
    var device_h = 720;
    /**
     * The codes shown on the frozen multi-code frame; the ivPic touch handler hit-tests against
     * them.
     */
    var recordBarCodes: MutableList<Barcode> = UTSArray();
    /** 清理掉所有<页面元素> */
    private fun clearPageView() {
        // Hides the bottom area, the flashlight control and the album button, then unbinds the
        // camera, which also stops analysis.
        bottomLinearLayout?.setVisibility(View.GONE); // 底部区域
        flashlightWrapLayout?.setVisibility(View.GONE);
        footerAsml?.setVisibility(View.GONE);
        cameraProvider?.unbindAll();
    }
    // 是否结束
    fun setContinuousScanStatus(status: Boolean) {
        // Takes effect on the next found code in continuous mode, not on a frame already being
        // held.
        continuousScanIsStop = status;
      }
    /**
     * Ids returned by setTimeout; 0 means none has been set since the last clear.
     */
    var continuousTimeout: Number = 0;
    var finishTimeout: Number = 0; // 延迟效果，要不直接finish，给用户的体验就是“我都没反应”，甚至影响判断是否扫到码
    /**
     * Stops the no-code timer and resets its count, then cancels the continuous and finish
     * timeouts. It is called from onDestroy so no timer acts on a destroyed page.
     */
    private fun clearSetInterval() {
      if (interval != null) {
        clearInterval(interval!!);
        interval = null;
        // 重新设置
        timeoutNum = 0;
      }
      clearTimeout(continuousTimeout);
      continuousTimeout = 0;
      clearTimeout(finishTimeout);
      finishTimeout = 0;
    }
    /**
     * Outer white disc and inner accent disc radii in pixels, which leaves a 10 px white ring.
     */
    private var cRadius: Float = 50F;
    private var cNRadius: Float = 40F;
    /**
     * Overwritten on each call, keyed by the code's index in the list passed to createCodeMarkers.
     */
    private var circleInfo: Map<Number, CicleType> = Map(); // 记录每个码对应的圆心坐标
        
    /**
     * For each code with a bounding box, it draws onto the bitmap: a white disc, an accent disc
     * and a white arrow, centred 25 px left of the scaled box centre. Codes without a box are
     * skipped, but their index is still used.
     */
    private fun createCodeMarkers(canvas: Canvas,barCodes: List<Barcode>,scaleX: Float,scaleY: Float) {
     
        // 创建画笔和路径
        val paint =  Paint(Paint.ANTI_ALIAS_FLAG);
        val paint2 = Paint(Paint.ANTI_ALIAS_FLAG);
        val paint3 = Paint(Paint.ANTI_ALIAS_FLAG)
      
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(this, R.color.colorWhite));
        paint.setStrokeWidth(3f);
        //小彩圆画笔
        paint2.setStyle(Paint.Style.FILL);
        paint2.setColor(ContextCompat.getColor(this, R.color.colorAccent));
        paint2.setStrokeWidth(3f);
      
        //标志画笔
        paint3.setStyle(Paint.Style.FILL);
        paint3.setColor(ContextCompat.getColor(this, R.color.colorWhite));
        paint3.setStrokeWidth(2f);
      
        for (i in 0 until barCodes.size) {
          val boundingBox = barCodes.get(i).boundingBox
          if (boundingBox != null) {
            // The centre of the scaled box. For example, left 100 and right 300 at scaleX 1.5 give
            // cx = 150 + (450 − 150) / 2 = 300, so the discs sit at x 275.
            val cx: Float = boundingBox.left * scaleX + (boundingBox.right * scaleX - boundingBox.left * scaleX) / 2
            val cy: Float = boundingBox.top * scaleY + (boundingBox.bottom * scaleY - boundingBox.top * scaleY) / 2
            // 记录坐标
            val obj = CicleType(cx, cy)
            // The unshifted centre is stored, not the drawn position 25 px to the left.
            circleInfo.set(i, obj)
            // 绘制大白圆
            canvas.drawCircle(cx - cRadius / 2, cy, cRadius, paint)
            // 绘制小彩圆
            canvas.drawCircle(cx - cRadius / 2, cy, cNRadius, paint2);
      
            //绘制闭合路径
            val path =  Path();
            // A 20×20 square whose right edge is at the circle centre, spanning cy − 10 to cy +
            // 10.
            path.moveTo(cx - cRadius / 2 - 20, cy - 10);
            path.lineTo(cx - cRadius / 2, cy - 10);
            path.lineTo(cx - cRadius / 2, cy + 20 - 10);
            path.lineTo(cx - cRadius / 2 - 20, cy + 20 - 10);
            path.lineTo(cx - cRadius / 2 - 20, cy - 10);
      
            // A triangle from (x, cy − 20) to (x + 20, cy) to (x, cy + 20), which together with
            // the square forms a right-pointing arrow.
            path.moveTo(cx - cRadius / 2, cy - 10);
            path.lineTo(cx - cRadius / 2, cy - 10 - 10);
            path.lineTo(cx - cRadius / 2 + 20, cy + 20 - 10 - 10);
            path.lineTo(cx - cRadius / 2, cy + 20 - 10 + 10);
            path.lineTo(cx - cRadius / 2, cy + 20 - 10);
            
            path.close();
      
            //绘制路径
            canvas.drawPath(path, paint3);
          }

        }
      
      }
    /**
     * Scale factors from frame to overlay size. It returns without change in scanBox mode, where
     * no overlay exists.
     */
    private fun initScale(imgWidth: Int,imgHeight: Int)  {
        if (defaultParams.scanBox == true) {
          return;
        }
        val box = overlay!!;
        // In portrait the frame's width lies along the overlay's height, so the axes are swapped.
        // For example, a 1080×1920 overlay with a 1280×720 frame gives scaleY 1920/1280 = 1.5 and
        // scaleX 1080/720 = 1.5.
        if (isPortraitMode(this)) {
          console.log("overlay-width",box.getWidth())
          console.log("overlay-height",box.getHeight())
          console.log("imageWidth",imgWidth)
          console.log("imageHeight",imgHeight)
          scaleY = box.getHeight().toFloat() / imgWidth;
          scaleX = box.getWidth().toFloat() / imgHeight;
        } else {
          scaleY = box.getHeight().toFloat() / imgHeight;
          scaleX = box.getWidth().toFloat() / imgWidth;
        }
      }
    /**
     * Uses the last values initScale stored, which are 0 until it runs.
     */
    private fun translateX(x: Float) : Float {
        return (x * scaleX).toFloat();
      }
    private fun translateY(y: Float): Float {
       
        return (y * scaleY).toFloat();
      }
      /**
       * 坐标系统转换
       */
    private fun translateRect(boundingBox: Rect): RectF {
        // Each edge is scaled separately, so the rect keeps its orientation and is only stretched.
        console.log("原始矩形:", boundingBox)
        
        return RectF(translateX(boundingBox.left.toFloat()),
          translateY(boundingBox.top.toFloat()),
          translateX(boundingBox.right.toFloat()),
          translateY(boundingBox.bottom.toFloat())
        )
    
      }
    /**
     * Compares against ORIENTATION_PORTRAIT only, so square or undefined orientation counts as
     * landscape.
     */
    private fun isPortraitMode(context: Context) : Boolean {
        return context.getResources().getConfiguration().orientation ==
          Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Saves one JPEG named photo.jpg in the app's external pictures directory, replacing the
     * previous one each time. The callback runs on the main executor. imageCapture must already be
     * bound, or the !! throws.
     */
    private fun takePhoto() {

        // 图片保存配置[可以拿到本地地址]
        val file = File(
          getExternalFilesDir(Environment.DIRECTORY_PICTURES),
          "photo.jpg"
        );
        // Output options that write straight to that file, so ImageCapturedCallback can decode it
        // from the same path.
        val outputOptions = ImageCapture.OutputFileOptions.Builder(file).build()
  
        // Set up image capture listener, which is triggered after photo has been taken
        imageCapture!!.takePicture(
          outputOptions,
          ContextCompat.getMainExecutor(this),
          ImageCapturedCallback(file)
        )
      }

}
