/*
 * Hosts the app's fragments and runs the native video operations. A fragment registers an
 * FFMpegCallback with setCallback, then calls ProcessVideo, which runs the matching native method
 * on an AsyncTask and reports back to that callback on the UI thread. ShowProgress and
 * HideProgress drive a pie dialog whose percentage a background thread advances while they share
 * the m_bProgressing flag. onCreate also starts a splash activity for a result; a matching result
 * code schedules an interstitial ad request, and its overlay is shown on success and hidden by a
 * close button or a broadcast.
 */
package com.briroto.videogif;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dbs.DspShowManager;
import com.dbs.Logger;
import com.dbs.RequestManager;
import com.briroto.videogif.Fragment.MainFragment;
import com.briroto.videogif.ProgressBar.ACProgressPie;
import com.briroto.videogif.Utils.ComType;
import com.briroto.videogif.Utils.FFMpegCallback;
import com.briroto.videogif.Utils.Utils;
import com.zz.sdk.AdInitManager;
import com.zz.sdk.core.DspAdApi;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.view.CloseView;
import com.zz.sdk.framework.utils.DrawUtils;

public class MainActivity extends BaseActivity implements DspAdApi.ICallback{

    /**
     * Static handle to the most recently created activity, set in onCreate; ProcessVideo and the
     * progress thread both go through it.
     */
    public static MainActivity m_instance;
    /**
     * Receives the outcome of every FFMpegTask, so setCallback must have stored it before the
     * first ProcessVideo task finishes.
     */
    public FFMpegCallback m_callback;
    /**
     * Broadcast action that hides the interstitial overlay through closerReciver.
     */
    public static String INTER_VIEW_CLOSE_ACTION = "com.action.CLOSE_INTER_VIEW";
    RelativeLayout ll_interParam, ll_bannerAd, ll_interAd;
    TextView txt_close;
    ACProgressPie mlDialog;
    /**
     * True from ShowProgress until HideProgress; the ticking thread polls it to know when to stop.
     */
    boolean m_bProgressing;
    /**
     * Simulated progress in percent, reset to 0 by ShowProgress and raised by one per tick, up to
     * 97.
     */
    int m_nProgress;

    //Requests the interstitial ad once the splash screen has returned.
   @SuppressLint("HandlerLeak")
   Handler handAd = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showad();
        }
    };
    /**
     * Set to 2 when showad issues an interstitial request, and stays -1 otherwise.
     */
    public int dsp_type = -1;
    /**
     * Created during construction on the main thread, so a message sent from onSuccess makes the
     * overlay visible on that thread; the message's what value is ignored.
     */
    @SuppressLint("HandlerLeak")
	Handler handlerMainThread = new Handler() {
        @Override
        public void handleMessage(final Message msg) {

            super.handleMessage(msg);
            ll_interParam.setVisibility(View.VISIBLE);

        }
    };
    /**
     * Registered by closeReceiver and unregistered in onDestroy; any INTER_VIEW_CLOSE_ACTION
     * broadcast hides the overlay.
     */
    BroadcastReceiver closerReciver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ll_interParam.setVisibility(View.GONE);
        }
    };

    static{
        // Runs once at class initialisation, so the native methods declared below are bound before
        // any instance exists.
        System.loadLibrary("mp3lame");
        System.loadLibrary("x264_148");
        System.loadLibrary("avutil-54");
        System.loadLibrary("swresample-1");
        System.loadLibrary("avcodec-56");
        System.loadLibrary("avformat-56");
        System.loadLibrary("swscale-3");
        System.loadLibrary("postproc-53");
        System.loadLibrary("avfilter-5");
        System.loadLibrary("avdevice-56");
        System.loadLibrary("sfftranscoder");
    }

	/**
	 * Runs one native video operation off the UI thread; it is static, so it reaches the activity
	 * only through m_activity.
	 */
	private static class FFMpegTask  extends AsyncTask<Void, Integer, Void>{

		MainActivity m_activity;
		int m_type;
		String[] m_strCommand;
		int m_nResult;

		FFMpegTask(MainActivity activity, int type, String[] command){
			m_activity = activity;
			m_type = type;
			m_strCommand = command;

		}

		@Override
		protected void onPreExecute(){
		}

		@Override
		protected Void doInBackground(Void... params){
			// m_strCommand is read by position: crop needs six entries, gif five, trim four and
			// thumb two. An unrecognised type runs nothing and leaves m_nResult at its default 0,
			// which onPostExecute reports as success.
			if(m_type == ComType.TYPE_CROP){
				m_nResult = VideoCrop(m_strCommand[0], m_strCommand[1], m_strCommand[2], m_strCommand[3], m_strCommand[4], m_strCommand[5]);
			}else if(m_type == ComType.TYPE_GIF){
				m_nResult = VideoGif(m_strCommand[0], m_strCommand[1], m_strCommand[2], m_strCommand[3], m_strCommand[4]);
			}else if(m_type == ComType.TYPE_TRIM){
				m_nResult = VideoTrim(m_strCommand[0], m_strCommand[1], m_strCommand[2], m_strCommand[3]);
			}else if(m_type == ComType.TYPE_THUMB){
				m_nResult = VideoThumb(m_strCommand[0], m_strCommand[1]);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// Runs on the UI thread after the native call returns and reports to whichever
			// callback setCallback stored last. The native call returns 0 when it succeeded.
			m_activity.m_callback.FFMpegCompleted(m_nResult == 0, "OK");
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main);
        //Show Splash screen.
        AdInitManager.getInstance(getApplicationContext()).init();
        DspShowManager.getInstance(this).addDayOpen();
        // Starts the splash activity for a result; its return reaches onActivityResult, which may
        // schedule the interstitial ad.
        launcherSplash();
        // Must follow setContentView because it looks up the ad views in activity_main.
        initADView();

        // The returned flag is ignored here; onRequestPermissionsResult sets m_bAgreeAccess later
        // if the user grants access.
        verifyStoragePermissions(this);
        // Set before the first fragment is created.
        m_instance = this;
        Utils.initWorkspase();
        // anim 0 gives no custom animation, and false keeps this first screen off the back stack.
        replaceFragment(MainFragment.newInstance(), 0, false);
    }

    /**
     * Shows a toast, then returns to a fresh main screen with the right-slide animation.
     */
    public void ShowErrorMessage(){
        Toast.makeText(this, "There is problem in sound's codec." ,Toast.LENGTH_SHORT).show();
        replaceFragment(MainFragment.newInstance(), 2, false);
    }


    /**
     * Tries the store app's market scheme first and, if no activity handles it, opens the same
     * listing over https.
     */
    public void rateApp() {
        try {
            Intent rateIntent = rateIntentForUrl("market://details");
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Intent rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details");
            startActivity(rateIntent);
        }
    }

    private Intent rateIntentForUrl(String url) {
        // The result is the given url followed by "?id=" and this app's package name.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        // NEW_DOCUMENT is available from Lollipop; older releases get the deprecated
        // CLEAR_WHEN_TASK_RESET flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            //noinspection deprecation
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the current fragment first, so replaceFragment must already
        // have set m_currentFragment.
        m_currentFragment.onActivityResult(requestCode, resultCode, data);
        // Only this result code from the splash screen schedules the interstitial request, through
        // handAd after a short delay.
        if (resultCode == 0x455)
        {
            Logger.e("开屏界面回调 开始请求主页广告");
            handAd.sendEmptyMessageDelayed(0, 0x5dc);
        }
    }

    public void setCallback(FFMpegCallback callback){
        m_callback = callback;
    }

    /**
     * Returns false without starting anything when params is empty. Otherwise the outcome arrives
     * later through m_callback, not through this return value.
     */
    public boolean ProcessVideo(int type, String[] params){
        if(params.length == 0) return false;
        // Passes the static m_instance rather than this, so the result goes to the most recently
        // created activity's callback.
        new FFMpegTask(m_instance, type, params).execute();
        return true;
    }

    public void ShowProgress(){
        // The dialog is built once and reused; it cannot be cancelled, so only HideProgress closes
        // it.
        if(mlDialog == null) {
            mlDialog = new ACProgressPie.Builder(this)
                    .ringColor(Color.WHITE)
                    .pieColor(Color.WHITE)
                    .updateType(201)
                    .build();
            mlDialog.setCancelable(false);
        }
        m_bProgressing = true;
        mlDialog.show();
        m_nProgress = 0;
        // Each loop posts one UI update and then sleeps 200 ms, so the pie climbs from 0 to 97
        // percent in about 97 × 0.2 = 19.4 seconds and then holds until HideProgress clears
        // m_bProgressing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    m_instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mlDialog.setPiePercentage(m_nProgress / 100.0f);
                            if (m_nProgress < 97)
                                m_nProgress++;
                        }
                    });
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The flag is checked after the sleep, so one more update may still post after
                    // HideProgress.
                    if (!m_bProgressing)
                        break;
                }
            }
        }).start();
    }

    public void HideProgress() {
        if (mlDialog != null && mlDialog.isShowing()) mlDialog.dismiss();
        // Clearing the flag ends the ticker thread at its next check.
        m_bProgressing = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode != REQUEST_EXTERNAL_STORAGE) return;
        // Only the first result, WRITE_EXTERNAL_STORAGE, is checked.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            // Runs workspace setup again now that write access is granted.
            m_bAgreeAccess = true;
            Utils.initWorkspase();
        }
    }

    /**
     * Shared by all instances and reset to false at the start of every verifyStoragePermissions
     * call.
     */
    static boolean m_bAgreeAccess;

    // Storage Permissions
    static final int REQUEST_EXTERNAL_STORAGE = 100;
    /**
     * Returns true when no runtime prompt is needed, either below Marshmallow or when write access
     * is already granted. Otherwise it asks for write, camera and read access and returns false,
     * and the answer arrives in onRequestPermissionsResult.
     */
    static public boolean verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        m_bAgreeAccess = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionExternalStorage = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionExternalStorage != PackageManager.PERMISSION_GRANTED) {
                String[] PERMISSIONS_STORAGE = {
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.CAMERA,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE
                };
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            } else
                m_bAgreeAccess = true;
        }
        else
            m_bAgreeAccess = true;

        return m_bAgreeAccess;
    }

	/**
	 * Called only from FFMpegTask on a background thread; sizes, rates and times are passed as
	 * strings.
	 */
	public static native int VideoCrop(String input, String output, String width, String height, String x, String y);
	public static native int VideoGif(String input, String output, String fps, String width, String height);
	public static native int VideoTrim(String input, String output, String start, String duration);
	public static native int VideoThumb(String input, String output);

    @Override
    public int getFragmentContainerId() {
        return R.id.fragment_container;
    }

    /**
     * Looks up the overlay views, registers the close receiver, hides the overlay and adds a
     * top-right close button, sized by DrawUtils.calculateWidth from 40.
     */
    private void initADView() {
        ll_interParam = findViewById(R.id.ll_interParam);
        ll_bannerAd = findViewById(R.id.ll_bannerAd);
        ll_interAd = findViewById(R.id.ll_interAd);
        closeReceiver();
        ll_interParam.setVisibility(View.GONE);
        // The empty listener makes the overlay consume taps so they do not reach the views beneath
        // it.
        ll_interParam.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        txt_close = new CloseView(MainActivity.this);
        txt_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ll_interParam.setVisibility(View.GONE);
            }
        });
        int width = DrawUtils.calculateWidth(MainActivity.this, 40);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        lp.setMargins(0, 0, 0, 0);
        txt_close.setLayoutParams(lp);
        ll_interParam.addView(txt_close);
    }

    /**
     * 执行插屏广告 弹出 广告展示等操作
     */
    private void showad() {
        // Requests an interstitial into ll_interAd only when the manager allows type 2 to show;
        // the answer comes back through onSuccess or onFail.
        if (DspShowManager.getInstance(this).show(2)) {
            dsp_type = 2;
            RequestManager.commonRequest(2, ll_interAd, this);
        }
    }

    @Override
    public void onSuccess(String s, Bundle bundle) {
        // Only a result carrying an entity of dsp type 2 reveals the overlay; everything else is
        // ignored, and so is every failure in onFail.
        if (bundle != null) {
            ZZAdEntity zzAdEntity = (ZZAdEntity) bundle.getSerializable("zzAdEntity");
            if (zzAdEntity != null) {
                if (zzAdEntity.getDspType() == 2) {
                    handlerMainThread.sendEmptyMessage(zzAdEntity.getDspType());
                }
            }
        }
    }

    @Override
    public void onFail(String s, Bundle bundle) {

    }

    /**
     * Called from initADView and paired with the unregister in onDestroy.
     */
    public void closeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTER_VIEW_CLOSE_ACTION);
        registerReceiver(closerReciver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(closerReciver);
        super.onDestroy();
    }

    /**
     * onActivityResult checks only the result code, not this request code.
     */
    public final int REQUEST_CODE_SPLASH = 0x71;

    private void launcherSplash() {
        Intent intent = new Intent(MainActivity.this, SplashScreenActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SPLASH);
    }
}
