/*
 * Lets the user pick a sub-range of the loaded video, has ffmpeg extract that range as numbered
 * JPEG frames, and encodes the frames into a GIF before moving to the gallery screen. The range
 * handles report positions in 0..MAX_SEEK. Every seek and every time string multiplies by
 * m_nDuration and divides by MAX_SEEK to get milliseconds. The bottom button calls MakeCommand,
 * MainActivity answers through FFMpegCompleted, and that starts GIFTask. While m_bProcessing is
 * set, range changes, the bottom button and navigation are all ignored.
 */
package com.briroto.videogif.Fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.briroto.videogif.MainActivity;
import com.briroto.videogif.ProgressBar.ACProgressPie;
import com.briroto.videogif.R;
import com.briroto.videogif.Utils.ComType;
import com.briroto.videogif.Utils.FFMpegCallback;
import com.briroto.videogif.Utils.GifEncoder;
import com.briroto.videogif.Utils.Utils;
import com.rana.rangeseekbar.OnRangeChangeListener;
import com.rana.rangeseekbar.RangeSeekbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * GIF screen: the user picks a sub-range of the video with the range seekbar, ffmpeg extracts
 * frames from that range, and GIFTask encodes them into a GIF. Seek positions are kept in
 * 0..MAX_SEEK units, not milliseconds.
 */
public class GifFragment extends BaseFragment implements OnRangeChangeListener, FFMpegCallback{
	/**
	 * Set in setupFragment. GIFTask is static, so it reaches the fragment through this field to
	 * navigate after the save, and then clears it.
	 */
	public static GifFragment m_instance;

	TextView 	m_txtStartTime;
	TextView 	m_txtEndTime;
	RangeSeekbar m_rangeSeekbar;
	VideoView 	m_video;
	public static int m_nWidth;
	public static int m_nHeight;
	/**
	 * Full scale of the range seekbar. A position p maps to m_nDuration * p / MAX_SEEK
	 * milliseconds.
	 */
	int MAX_SEEK = 10000;
	public static String m_strTimeLength="";
	
	/**
	 * Keeps the playback polling thread alive. It is cleared when leaving the screen or starting a
	 * job, which ends that thread.
	 */
	boolean m_running = false;
	
	/**
	 * Video length in milliseconds. It stays zero until the player is prepared, so any time
	 * derived before then is zero.
	 */
	long m_nDuration = 0;
	
	boolean m_bProcessing;
	
	/**
	 * Range start and end in seekbar units. The defaults set in setupFragment select the whole
	 * video.
	 */
	public long m_nSeekStart = 0;
	public long m_nSeekEnd = 0;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_gif,null);


		return v;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		setupFragment(view);
	}


	void setupFragment(View v)
	{
		m_instance = this;

		m_bProcessing = false;
		
		m_nSeekStart = 0;
		m_nSeekEnd = MAX_SEEK;
		
		// Registers this fragment so that FFMpegCompleted is called when the job ends.
		MainActivity.m_instance.setCallback(this);
		
		ImageView btn  = v.findViewById(R.id.btn_back);
	    btn.setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick(View v)
	        {
	        	m_running = false;
	        	backTo();
	        }
	    });
	    
	    FancyButton btn_bottom = v.findViewById(R.id.lay_bottom);
	    btn_bottom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(m_bProcessing ==true)
					return;
				// Pauses the preview and stops polling before the job starts.
				completeVideo();
				m_running = false;
				
				MakeCommand();
			}
		});
	    
	    m_txtStartTime = v.findViewById(R.id.txt_start);
	    m_txtEndTime = v.findViewById(R.id.txt_end);
		m_rangeSeekbar = v.findViewById(R.id.rangeSeekBar);
		m_rangeSeekbar.setMaxValue(MAX_SEEK);
		m_rangeSeekbar.setOnRangeListener(this);
		
		m_video = v.findViewById(R.id.videoView);
		prepareVideo();
	}
	
	
	public void MakeCommand(){
		

		m_bProcessing = true;
		MainActivity.m_instance.ShowProgress();
		
		String strScale;
		// The longer side keeps its stored size. ffmpeg's -2 derives the other side from the
		// aspect ratio and rounds it to an even number.
		if(m_nWidth > m_nHeight){
			strScale = String.format(Locale.US, "scale=%d:-2", m_nWidth);	
		}
		else{		
			strScale = String.format(Locale.US, "scale=-2:%d", m_nHeight);
		}
		// Example: a 20000 ms video with range 2500..7500 gives 20000 * 5000 / 10000 = 10000 ms.
		// The start argument is computed the same way from m_nSeekStart, giving 5000 ms. The
		// length is kept statically because GIFTask passes it on when saving.
		m_strTimeLength = Utils.getFomattedTime((int)(m_nDuration * (m_nSeekEnd-m_nSeekStart)/MAX_SEEK));
		// Arguments go in this order: source video, output frame pattern, start time, length,
		// scale filter. GIFTask later reads the frames back with the same pattern, starting at
		// index 1.
		String[] param = {Utils.m_strVideo, "/sdcard/VideoToGIF/temp%03d.jpg", Utils.getFomattedTime((int)(m_nDuration * m_nSeekStart/MAX_SEEK)) , m_strTimeLength, strScale};
		
		MainActivity.m_instance.ProcessVideo(ComType.TYPE_GIF, param);
	}
	
	@Override
	public void FFMpegCompleted(boolean bSuccess, String strOutput) {
		// Clears the flag first so range edits and navigation work again, then starts encoding the
		// extracted frames, or says the extraction failed.
		m_bProcessing = false;
		MainActivity.m_instance.HideProgress();
		if(bSuccess)
			new GIFTask(MainActivity.m_instance).execute();
		else
			Toast.makeText(getActivity(), R.string.job_failed, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void setRangeChangeListener(View view, double leftMin, double rightMax) {
		// Ignored during a job, so the range used by the running command is not changed underneath
		// it.
		if(m_bProcessing==true)
			return;

		
		int nRightMax = (int)rightMax;
		
		// Only one handle is handled per call. If the left handle moved, the preview seeks there
		// and the start label updates; otherwise a moved right handle seeks to the end. Both
		// stored values are updated afterwards either way.
		if(m_nSeekStart!=(int)leftMin){
			m_video.seekTo((int)(m_nDuration * (int)leftMin/MAX_SEEK));
			m_txtStartTime.setText(Utils.getFomattedTime((int)(m_nDuration * leftMin/MAX_SEEK)));
		}
		else if(m_nSeekEnd!=nRightMax){
			m_video.seekTo((int)(m_nDuration * nRightMax/MAX_SEEK));
			m_txtEndTime.setText(Utils.getFomattedTime((int)(m_nDuration * rightMax/MAX_SEEK)));
		}
		m_nSeekStart = (int)leftMin;
		m_nSeekEnd = nRightMax;
	}
	
	/**
	 * Toggles between play and pause.
	 */
	void playVideo(){
		if(m_video.isPlaying()){
			m_video.pause();
		}
		else{
			m_video.start();
		}
	}
	
	void prepareVideo(){
		if(m_video.isPlaying()){
			m_video.seekTo(0);
		}
		m_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				m_running = true;
				// The loop below uses this value from the view as its exit bound, while
				// m_nDuration comes from the MediaPlayer.
				final int duration = m_video.getDuration();
				m_nDuration = mp.getDuration();
				m_txtEndTime.setText(Utils.getFomattedTime(duration));
				// Polls playback and stops it once the end of the selected range is reached
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Checks every 30 ms until m_running is cleared or the position reaches
						// the full duration.
						do{
							m_txtStartTime.post(new Runnable() {
								
								@Override
								public void run() {
									// Runs on the UI thread through post. Once the position passes
									// the range end, it pauses and rewinds to the range start.
									if(m_video.isPlaying()==true && m_video.getCurrentPosition()>=m_nDuration * m_nSeekEnd/MAX_SEEK){
										completeVideo();
									}
								}
							});
							try{
								
								Thread.sleep(30);
							}catch(InterruptedException e){
								e.printStackTrace();
							}
						}
						while(m_running==true && m_video.getCurrentPosition()<duration);
					}
				}).start();
			}
		});
		
		m_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// At the natural end of the video, rewinds to the range start.
				completeVideo();
			}
		});
		
		m_video.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A tap toggles playback and always jumps back to the range start. Returning false
				// leaves the event to the view's own handling.
				playVideo();

				m_video.seekTo((int)(m_nDuration * m_nSeekStart/MAX_SEEK));
				return false;
			}
		});
		

		m_video.setVideoPath(Utils.m_strVideo);
		m_txtStartTime.setText(Utils.getFomattedTime(0));
		m_txtEndTime.setText(Utils.getFomattedTime(m_video.getDuration()));
		// Starts playback and toggles it again after 500 ms, so the preview, if it started, is
		// paused shortly afterwards.
		playVideo();
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				playVideo();					
			}
		}, 500);
	}
	

	/**
	 * Pauses and rewinds to m_nSeekStart. Shared by the range-end check, completion and job start.
	 */
	void completeVideo(){
		m_video.pause();
		m_video.seekTo((int)(m_nDuration * m_nSeekStart/MAX_SEEK));
	}
	
	void backTo(){
		// Navigation is blocked while an ffmpeg job runs.
		if(m_bProcessing == true)
			return;
		MainActivity.m_instance.replaceFragment(new ResizeFragment(), 2, false);

	}
	
	void nextTo(){
		if(m_bProcessing == true)
			return;
		MainActivity.m_instance.replaceFragment(new GalleryFragment(), 1, false);
	}


	
	@Override
	public void onBackPressed() {
		m_running = false;
		backTo();
	}
	
    /**
     * Static, so it holds no reference to the fragment. It runs ImageToGif off the UI thread
     * behind a pie dialog that cannot be cancelled.
     */
    private static class GIFTask extends AsyncTask<Void, Integer, Void>
    {
		Activity 	m_activity;
		ACProgressPie 	mlDialog;
		/**
		 * Percentage 0..100, written by ImageToGif on the worker thread and read by the updater
		 * thread.
		 */
		int m_nProgress;
		/**
		 * Keeps the updater thread looping. Set in doInBackground and cleared in onPostExecute.
		 */
		boolean m_bProgressing;

    	
    	GIFTask(Activity activity){
			m_activity = activity;
			m_bProgressing = false;
    	}
    	

    	@Override
    	protected void onPreExecute()
		{
    		mlDialog = new ACProgressPie.Builder(m_activity)
            .ringColor(Color.WHITE)
            .pieColor(Color.WHITE)
            .updateType(201)
            .build();
			mlDialog.setCancelable(false);
			mlDialog.show();

    	}

    	@Override
    	protected Void doInBackground(Void... args0)
		{
    		
    		m_bProgressing = true;
    		m_nProgress = 0;
    		// Every 100 ms, pushes m_nProgress to the dialog on the UI thread as a fraction from 0
    		// to 1, until onPostExecute clears m_bProgressing.
    		new Thread(new Runnable() {
				
				@Override
				public void run() {
					do{
						m_activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								mlDialog.setPiePercentage((float)m_nProgress/100);
							}
						});
						try{
							Thread.sleep(100);
						}
						catch(InterruptedException e){
							e.printStackTrace();
						}
					}
					while(m_bProgressing==true);
				}
			}).start();
    		ImageToGif();
    		
			return null;
    	}



    	@Override
    	protected void onPostExecute(Void result)
    	{
			if(mlDialog != null && mlDialog.isShowing())
				mlDialog.dismiss();
			// Stops the updater thread.
			m_bProgressing = false;
				
			// Navigation and the clearing of m_instance happen only after a successful save; on
			// failure the screen stays.
			if(Utils.saveTempGif(m_strTimeLength)==true){
				m_instance.nextTo();
				m_instance = null;
			}

    	}
    	
    	public void ImageToGif(){
    		
   		 	String tmpGifName = Utils.getTempGifName();
      
	        // All frames are encoded into memory first and written to the file in one step after
	        // finish.
	        ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
	        GifEncoder gifEncoder = new GifEncoder();
	        gifEncoder.setRepeat(0);
	        gifEncoder.setFrameRate(10);
	        gifEncoder.setQuality(15);
	        gifEncoder.start(bos);
	        
	        // Count the extracted frames
	        String tmpImg = "/sdcard/VideoToGIF" + String.format(Locale.US, "/temp%03d.jpg", 1);
	        File imgFile = new File(tmpImg);
	        // After this loop, i is one past the last frame: with 9 frames, i is 10.
	        int i=1;
	        while(imgFile.exists()==true){
	        	i++;
	        	tmpImg = "/sdcard/VideoToGIF" + String.format(Locale.US, "/temp%03d.jpg", i);
	        	imgFile = new File(tmpImg);
	        }
	 

	        String strImage = "/sdcard/VideoToGIF" + String.format(Locale.US, "/temp%03d.jpg", 1);

	        Bitmap image1 = null;
	        imgFile = new File(strImage);
	        int n=1;
	        // Each frame is decoded, added, recycled, and its file is deleted. With 9 frames (i =
	        // 10), progress goes 20, 30, ... and reaches 100 after the last frame.
	        while(imgFile.exists()==true){
	        	image1 = BitmapFactory.decodeFile(strImage);
	        	gifEncoder.addFrame(image1);
	        	image1.recycle();
	        	imgFile.delete();
	        	n++;
	        	strImage = "/sdcard/VideoToGIF" + String.format(Locale.US, "/temp%03d.jpg", n);
	        	imgFile = new File(strImage);
	        	m_nProgress = n*100/i;
	        }
	        gifEncoder.finish();
	        // A write failure is only printed, and onPostExecute still runs.
	        try (FileOutputStream fos = new FileOutputStream(tmpGifName)) {
	           fos.write(bos.toByteArray());
	        } catch (Exception e) {
	           e.printStackTrace();
	        } 
	        
    	}
    }
}
