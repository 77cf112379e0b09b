/*
 * Runs an image eraser screen. It loads the picture named by the "image_Uri" extra into a
 * ScaleImageView inside the paint layout, and its buttons switch between draw and zoom, undo,
 * redo, go back and set the brush size through a seek bar. Saving starts in saveImage, which shows
 * a loaded interstitial first and leaves saveDone to that ad's close callback through ad_id, or
 * saves at once. saveDone reads the view's bitmap after a one-second delay, writes it with
 * saveBitmap, and returns the file URI to the caller under "erase_image" with result code 2. The
 * static drawMode flag is the shared state that the two mode buttons write.
 */
package belnevik.garden.photoeditor;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class ActivityImageEraser extends AppCompatActivity implements View.OnClickListener {

    // ----------------------------
    // --------- Ads -------------- //
    // ----------------------------
    boolean isAdLoaded;
    ImageButton admobNative, close;
    RelativeLayout admobNativeShow;
    int counter = 0;
    boolean isAdShown = false;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private InterstitialAd interstitialAd;
    private AdView adView;
    /**
     * Tells the ad close callbacks what to do after an ad is dismissed; only 1, set by saveImage,
     * leads to an action (saveDone).
     */
    private int ad_id;
    private BroadcastReceiver mMessageReceiver_share;

    //============sliderComponents===================//
    SeekBar seekBar;
    private ScaleImageView imageview;
    private ImageButton btndraw, btnzoom, undo, back, redo;
    Bitmap bim;
    Uri savedImageUri;
    /**
     * Static, so the mode is shared by every instance and by any code that reads it through the
     * class; onClick writes it.
     */
    public static boolean drawMode = true;
    /**
     * Set in onCreate to the screen width in pixels, for example 1080 on a 1080-pixel-wide
     * display.
     */
    static int MAX_IMAGE_DIMENSION;
    /**
     * The decoded source picture at full size, which is the bitmap handed to the ScaleImageView.
     */
    Bitmap OriginalImages;
    Uri selectedImage = null;
    private int mImageHeight;
    private int mImageWidth;
    ProgressDialog progressDialog;

    int slidervalue;
    ImageView show;

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")        // Your Device ID
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_eraser);
        // Registered before anything else in onCreate and unregistered in onDestroy, so the two
        // calls stay paired for the activity's lifetime.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver_share,
                new IntentFilter("AdLoadedNotification_share"));
        //===== get The Screen resolution //
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        MAX_IMAGE_DIMENSION = width;

        //===============SliderBar========//
        seekBar = findViewById(R.id.seek);
        seekBar.setVisibility(View.INVISIBLE);

        btndraw = findViewById(R.id.draw);
        btnzoom = findViewById(R.id.zoom);
        undo = findViewById(R.id.undo);
        back = findViewById(R.id.back);
        redo = findViewById(R.id.redo);

        undo.setOnClickListener(new UndoListener());
        redo.setOnClickListener(new RedoListener());
        back.setOnClickListener(new BackListener());

        btndraw.setOnClickListener(this);
        btnzoom.setOnClickListener(this);

        // The caller must supply "image_Uri" as a string extra; the stream opened from it is read
        // once, then closed.
        selectedImage = Uri.parse(getIntent().getStringExtra("image_Uri"));
        InputStream image_stream = null;
        try {
            image_stream = getContentResolver().openInputStream(this.selectedImage);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // If the stream could not be opened, image_stream is still null at this point and
        // decodeStream returns null. Without a bitmap there is nothing to edit, so the screen closes.
        OriginalImages = BitmapFactory.decodeStream(image_stream);
        try {
            if (image_stream != null) {
                image_stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (OriginalImages == null) {
            Toast.makeText(this, "Image could not be opened", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mImageWidth = OriginalImages.getWidth();
        mImageHeight = OriginalImages.getHeight();
        RelativeLayout paintlayout = findViewById(R.id.paintlayout);

        width = displayMetrics.widthPixels;
        System.out.println("WIDTH -------" + width);
        DisplayMetrics d = this.getResources().getDisplayMetrics();
        int D_width = d.widthPixels;
        // Height left for drawing: the screen height minus 120 dp converted to pixels, for example
        // 2340 - 120 * 3.0 = 1980 on a density-3 screen.
        int D_height = (d.heightPixels - ((int) (120 * this.getResources().getDisplayMetrics().density)));
        int I_width = OriginalImages.getWidth();
        int I_height = OriginalImages.getHeight();
        System.out.print("I_width" + I_width + "I_height" + I_height);
        Bitmap bmp1 = scaleToFitWidth(OriginalImages, D_width, D_height);

        System.out.println("^^^^^^^^^^^^^^^^^" + bmp1);
        // The listener resizes paintlayout to D_width by D_height just before its first draw.
        paintlayout.getViewTreeObserver().addOnPreDrawListener(new PreDrawLayoutListener(paintlayout, D_width, D_height));

        // Added at index 0 of paintlayout; saveDone depends on this when it falls back to
        // getChildAt(0).
        imageview = new ScaleImageView(this, OriginalImages);
        paintlayout.addView(imageview, 0);
        imageview.setBackgroundColor(Color.TRANSPARENT);

        //=================admod==========================================//
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        // Both ad blocks below are gated by this same flag; when it is false neither interstitial
        // gets a listener or a load request.
        if (belneVik_Const.isActive_adMob == true) {
            try {
                mInterstitialAd.setAdUnitId(belneVik_Const.ADMOB_INTRESTITIAL_AD_PUB_ID1);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);

                    }

                    @Override
                    public void onAdClosed() {

                        // ad_id 1 means the ad was shown from saveImage, so saving resumes here
                        // once the user closes it.
                        if (ad_id == 1) {
                            saveDone();
                        } else if (ad_id == 2) {
                        } else if (ad_id == 3) {

                        }
                        // Loads the next ad after each close, so a later save can show one again.
                        requestNewInterstitial();
                    }
                });
                requestNewInterstitial();
            } catch (Exception e) {
            }
        }
        //========================= FB ============================================//
        interstitialAd = new InterstitialAd(this, belneVik_Const.FB_INTRESTITIAL_AD_PUB_ID1);
        if (belneVik_Const.isActive_adMob == true) {
            interstitialAd.loadAd();
            try {
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {

                        // Same ad_id handling as the other interstitial: either ad's dismissal
                        // finishes a pending save.
                        if (ad_id == 1) {
                            saveDone();
                        } else if (ad_id == 2) {
                        } else if (ad_id == 3) {

                        }
                        interstitialAd.loadAd();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
            } catch (Exception e) {
            }
        }

    }

    @SuppressLint("WrongConstant")
    private boolean haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
        }
        System.out.print(" haveConnectedWifi :- " + haveConnectedWifi);
        System.out.print(" haveConnectedMobile :- " + haveConnectedMobile);
        return haveConnectedWifi || haveConnectedMobile;
    }

    public void Change_Ad_Icon_Color() {
        final Handler handler = new Handler();
        // The first tint change happens two seconds after this call; from then on the task reposts
        // itself.
        handler.postDelayed(new ColorCycleTask(handler), 2000);
    }

    // Tints the ad icon with a random colour every two seconds
    class ColorCycleTask implements Runnable {

        final Handler handler;

        ColorCycleTask(Handler handler) {
            this.handler = handler;

        }

        public void run() {
            // The index is 0 to 19; any value without a matching case leaves the previous tint in
            // place.
            switch ((int) (Math.random() * 20)) {
                case 1:
                    admobNative.setColorFilter(Color.parseColor("#EF5350"), android.graphics.PorterDuff.Mode.MULTIPLY);
                    break;
                case 2:
                    admobNative.setColorFilter(Color.parseColor("#EC407A"), android.graphics.PorterDuff.Mode.MULTIPLY);
                    break;
                case 3:
                    admobNative.setColorFilter(Color.parseColor("#AB47BC"), android.graphics.PorterDuff.Mode.MULTIPLY);
                    break;
                case 4:
                    admobNative.setColorFilter(Color.parseColor("#7E57C2"), android.graphics.PorterDuff.Mode.MULTIPLY);
                    break;
                case 5:
                    admobNative.setColorFilter(Color.parseColor("#5C6BC0"), android.graphics.PorterDuff.Mode.MULTIPLY);
                    break;
                case 6:
                    admobNative.setColorFilter(Color.parseColor("#42A5F5"), android.graphics.PorterDuff.Mode.MULTIPLY);
                    break;
                case 7:
                    admobNative.setColorFilter(Color.parseColor("#29B6F6"), android.graphics.PorterDuff.Mode.MULTIPLY);
                    break;
                case 8:
                    admobNative.setColorFilter(Color.parseColor("#26C6DA"), android.graphics.PorterDuff.Mode.MULTIPLY);
                    break;
                case 9:
                    admobNative.setColorFilter(Color.parseColor("#26A69A"), android.graphics.PorterDuff.Mode.MULTIPLY);
                    break;
                case 10:
                    admobNative.setColorFilter(Color.parseColor("#66BB6A"), android.graphics.PorterDuff.Mode.MULTIPLY);
                    break;
                case 11:
                    admobNative.setColorFilter(Color.parseColor("#9CCC65"), android.graphics.PorterDuff.Mode.MULTIPLY);
                    break;
                case 13:
                    admobNative.setColorFilter(Color.parseColor("#FFEE58"), android.graphics.PorterDuff.Mode.MULTIPLY);
                    break;
                case 14:
                    admobNative.setColorFilter(Color.parseColor("#FFCA28"), android.graphics.PorterDuff.Mode.MULTIPLY);
                    break;
                case 15:
                    admobNative.setColorFilter(Color.parseColor("#FFA726"), android.graphics.PorterDuff.Mode.MULTIPLY);
                    break;
                case 16:
                    admobNative.setColorFilter(Color.parseColor("#FF7043"), android.graphics.PorterDuff.Mode.MULTIPLY);
                    break;
                case 17:
                    admobNative.setColorFilter(Color.parseColor("#8D6E63"), android.graphics.PorterDuff.Mode.MULTIPLY);
                    break;
                case 18:
                    admobNative.setColorFilter(Color.parseColor("#BDBDBD"), android.graphics.PorterDuff.Mode.MULTIPLY);
                    break;
                case 19:
                    admobNative.setColorFilter(Color.parseColor("#78909C"), android.graphics.PorterDuff.Mode.MULTIPLY);
                    break;
                case 20:
                    admobNative.setColorFilter(Color.parseColor("#7D9EC0"), android.graphics.PorterDuff.Mode.MULTIPLY);
                    break;
                case 27:
                    admobNative.setColorFilter(Color.parseColor("#D4E157"), android.graphics.PorterDuff.Mode.MULTIPLY);
                    break;
            }
            admobNative.invalidate();
            // Reposts itself every time it runs, so the cycle continues until the handler's queue
            // is cleared.
            handler.postDelayed(this, 2000);
        }
    }


    @Override
    public void onClick(View view) {

        // Switches the global mode read through drawMode. Any other view passed to this listener
        // leaves the mode unchanged.
        if (btndraw.equals(view)) {
            // Any other view passed to this listener leaves the mode unchanged.
            drawMode = true;
        } else if (btnzoom.equals(view)) {
            drawMode = false;

        }


    }

    /**
     * Undo, redo and back are each handled by their own listener, which forwards the click to the
     * image view or the activity.
     */
    class UndoListener implements View.OnClickListener
    {
        public UndoListener() {

        }

        public void onClick(View v) {

            imageview.reDrawUndo();

        }
    }

    class RedoListener implements View.OnClickListener
    {
        public RedoListener() {

        }

        public void onClick(View v) {

            imageview.reDrawRedo();

        }
    }


    class BackListener implements View.OnClickListener {
        public BackListener() {

        }

        public void onClick(View v) {

            onBackPressed();

        }
    }

    // Resizes the paint layout to the drawing area once before the first draw
    class PreDrawLayoutListener implements ViewTreeObserver.OnPreDrawListener {
        /**
         * The size the layout measured to before the listener replaced it.
         */
        int finalHeight;
        int finalWidth;
        final RelativeLayout paintlayout;
        final int deviceWidth;
        final int deviceHeight;

        PreDrawLayoutListener(RelativeLayout paintlayout, int deviceWidth, int deviceHeight) {
            this.paintlayout = paintlayout;
            this.deviceWidth = deviceWidth;
            this.deviceHeight = deviceHeight;
        }

        @Override
        public boolean onPreDraw() {
            // Removing itself first makes the resize run only once, even though requestLayout
            // triggers further passes.
            paintlayout.getViewTreeObserver().removeOnPreDrawListener(this);
            finalHeight = paintlayout.getMeasuredHeight();
            finalWidth = paintlayout.getMeasuredWidth();
            paintlayout.getLayoutParams().width = deviceWidth;
            paintlayout.getLayoutParams().height = deviceHeight;
            paintlayout.requestLayout();
            // Returning true lets the current frame draw; the new size takes effect on the layout
            // pass requested above.
            return true;
        }
    }


    /**
     * Scales to the available height when the picture is taller than it is wide, else to the
     * available width, keeping the aspect ratio. For example, 1000x2000 into height 1800 gives a
     * factor of 0.9 and 900x1800, while 2000x1000 into width 1080 gives 0.54 and 1080x540. A
     * square picture takes the width branch.
     */
    public static Bitmap scaleToFitWidth(Bitmap b, int width, int height) {
        if (b.getHeight() > b.getWidth()) {
            float scaleHeight = (float) height / b.getHeight();
            return Bitmap.createScaledBitmap(b, (int) (b.getWidth() * scaleHeight), height, true);
        } else {
            float scaleWidth = (float) width / b.getWidth();
            return Bitmap.createScaledBitmap(b, width, (int) (b.getHeight() * scaleWidth), true);
        }
    }

    /**
     * Writes a PNG into the Temp1 folder on external storage and registers it with MediaStore. It
     * also sets savedImageUri. A null or recycled bitmap is skipped, which leaves savedImageUri
     * unchanged. If the file cannot be written, the error is thrown and nothing is registered.
     */
    public void saveBitmap(Bitmap bitmap) throws Throwable {

        if (bitmap != null && !bitmap.isRecycled()) {
            File sd = new File(Environment.getExternalStorageDirectory() + "/Temp1");
            sd.mkdirs();
            FileOutputStream out = null;
            // The random suffix runs from 0 to 999, so names run from Temp1_0.png to
            // Temp1_999.png; a repeated number reuses that name and the file is written over.
            int value = new Random().nextInt(1000);
            String fileName = "Temp1";
            File file = new File(sd, String.format("%s_%d.png", fileName, value));
            try {
                out = new FileOutputStream(file);

                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("Could not write " + file);
                }


            } finally {
                if (out != null) {
                    out.close();
                }
            }
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());

            // Set only after the PNG has been fully written, which is the signal saveDone checks
            // before returning a result.
            savedImageUri = Uri.fromFile(file.getAbsoluteFile());

            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

    }

    public void saveImage(View view) {
        // Set before any ad is shown so the close callback knows to save.
        ad_id = 1;
        // This interstitial is checked first; the other one is shown only if this one is not
        // loaded.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            // With no ad ready, the save runs at once and does not wait for any ad to close.
            saveDone();
            // The StartAppAd call is made only when START_APP_ID is not empty.
            if (!belneVik_Const.START_APP_ID.equalsIgnoreCase("")) {
                StartAppAd.showAd(this);
            }
        }

    }


    public void saveDone() {
        // When needsResize() is true, the view's bitmap is resized before it is read below.
        if (imageview.needsResize()) {
            imageview.ResizeBitmap();
        }
        // The dialog stays up until the posted task finishes, and is dismissed on both the success
        // and the failure path.
        progressDialog = ProgressDialog.show(ActivityImageEraser.this, "Please Wait", "Image is saving");

        Handler mHandler = new Handler();
        // Runs on the main thread one second later, after the resize above and the dialog have
        // been set up.
        mHandler.postDelayed(new Runnable() {

            public void run() {
                bim = imageview.getBitmap();
                if (bim == null) {
                    RelativeLayout paintlayout = findViewById(R.id.paintlayout);
                    // Child 0 is the ScaleImageView added in onCreate, so the fallback reads that
                    // view's drawing cache.
                    View v1 = paintlayout.getChildAt(0);
                    v1.setDrawingCacheEnabled(true);
                    bim = v1.getDrawingCache();
                }

                try {
                    saveBitmap(bim);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // savedImageUri is only set by saveBitmap once the file is written. If it is still
                // null, the save failed and the screen stays open with the edit.
                if (savedImageUri == null) {
                    progressDialog.dismiss();
                    Toast.makeText(ActivityImageEraser.this, "Image could not be saved", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent returnIntent = new Intent();
                returnIntent.putExtra("erase_image", savedImageUri.toString());
                // The caller gets result code 2, with the saved file's URI as a string under
                // "erase_image".
                setResult(2, returnIntent);
                progressDialog.dismiss();
                finish();
            }
        }, 1000);
    }


    public void showSlider(View view) {
        ImageButton brush = findViewById(R.id.brush);
        // Each tap toggles the seek bar, and the brush icon is reset when it is hidden.
        if (seekBar.getVisibility() == View.VISIBLE) {
            seekBar.setVisibility(View.INVISIBLE);
            brush.setImageResource(R.drawable.brush);
        } else {
            seekBar.setVisibility(View.VISIBLE);
            // Each time it is shown, the range resets to 0 to 100 with the thumb at 30;
            // setProgress runs before the listener below is set.
            seekBar.setMax(100);
            seekBar.setProgress(30);
            seekBar.setVisibility(View.VISIBLE);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // The raw progress value, 0 to 100, is passed straight on as the brush size.
                    slidervalue = progress;
                    imageview.setBrushSize(slidervalue);
                    System.out.println(".....333......." + progress);
                }
            });


        }


    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver_share);
        super.onDestroy();
    }
}
