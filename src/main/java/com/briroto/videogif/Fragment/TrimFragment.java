/*
 * Plays the selected video and lets the user choose a sub-range with a range seekbar, then asks
 * MainActivity to run a trim job and advances to CropFragment after success. Seekbar positions run
 * from 0 to MAX_SEEK and become milliseconds as duration * value / MAX_SEEK, computed in long.
 * Once the video is prepared, a background thread posts a check to the UI thread every 30 ms that
 * pauses playback at the range end. MakeCommand sets m_bProcessing and FFMpegCompleted clears it;
 * in between, the navigation paths and range changes return early.
 */
package com.briroto.videogif.Fragment;

import android.media.MediaPlayer;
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
import com.briroto.videogif.R;
import com.briroto.videogif.Utils.ComType;
import com.briroto.videogif.Utils.FFMpegCallback;
import com.briroto.videogif.Utils.Utils;
import com.rana.rangeseekbar.OnRangeChangeListener;
import com.rana.rangeseekbar.RangeSeekbar;

import mehdi.sakout.fancybuttons.FancyButton;

public class TrimFragment extends BaseFragment implements OnRangeChangeListener, FFMpegCallback {
    RangeSeekbar m_rangeSeekbar;
    VideoView m_video;
    /**
     * Resolution of the seekbar; a value of 5000 is the midpoint of the clip.
     */
    int MAX_SEEK = 10000;
    /**
     * Keeps the polling thread looping. Every navigation path clears it first so the thread stops.
     */
    boolean m_running = false;
    /**
     * Milliseconds from MediaPlayer, set in onPrepared. Until then it is 0, so every converted
     * position is 0.
     */
    int m_nDuration = 0;
    /**
     * Both bounds are seekbar units, not milliseconds.
     */
    public int m_nSeekStart = 0;
    public int m_nSeekEnd = 0;
    TextView m_txtStartTime;
    TextView m_txtEndTime;
    /**
     * While true, it blocks navigation and range changes until FFMpegCompleted clears it.
     */
    boolean m_bProcessing;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_trim, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupFragment(view);
    }

    void setupFragment(View view) {
        if( GalleryFragment.m_bShow == true ) {
            GalleryFragment.m_bShow = false;
        }
        m_bProcessing = false;
        m_nSeekStart = 0;
        // The range starts as the whole clip.
        m_nSeekEnd = MAX_SEEK;

        MainActivity.m_instance.setCallback(this);

        ImageView imgBack = view.findViewById(R.id.btn_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_bProcessing == true) return;

                m_running = false;
                backTo();
            }
        });

        ImageView imgNext = view.findViewById(R.id.btn_next);
        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_bProcessing == true) return;

                m_running = false;
                nextTo();
            }
        });

        FancyButton btnNext = view.findViewById(R.id.lay_bottom);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_bProcessing == true) return;

                m_running = false;
                // Pauses and rewinds to the range start before the trim job begins.
                completeVideo();
                MakeCommand();
            }
        });

        m_txtStartTime = view.findViewById(R.id.txt_start);
        m_txtEndTime = view.findViewById(R.id.txt_end);

        m_rangeSeekbar = view.findViewById(R.id.rangeSeekBar);
        m_rangeSeekbar.setMaxValue(MAX_SEEK);
        m_rangeSeekbar.setOnRangeListener(this);

        m_video = view.findViewById(R.id.videoView);

        if( Utils.prepareFrame( Utils.m_strVideo ) == true )
        {
            prepareVideo();
        }
        else
        {
            MainActivity.m_instance.ShowErrorMessage();
        }
    }

    void prepareVideo()
    {
        if (m_video.isPlaying()) {
            m_video.seekTo(0);
        }
        m_video.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                m_running = true;
                // The VideoView duration drives the end label and the loop bound, while
                // m_nDuration from MediaPlayer drives every seekbar conversion.
                int duration = m_video.getDuration();
                m_nDuration = mediaPlayer.getDuration();
                m_txtEndTime.setText(Utils.getFomattedTime(duration));

                // poll the playback position and stop at the end of the selected range
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The body runs at least once. The loop ends when m_running is cleared or
                        // playback reaches the clip's end.
                        do {
                            m_txtStartTime.post(new Runnable() {
                                @Override
                                public void run() {
                                    if( m_video.isPlaying() ) {
                                        // Example: with a 60000 ms clip and m_nSeekEnd 7500,
                                        // playback stops at 45000 ms. The long cast matters for
                                        // long clips, since a 7200000 ms clip times 10000 would
                                        // overflow an int.
                                        if( m_video.getCurrentPosition() >= (long) m_nDuration * m_nSeekEnd / MAX_SEEK ) {
                                            completeVideo();
                                        }
                                    }
                                }
                            });

                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        } while( m_running == true && m_video.getCurrentPosition() < duration);
                    }
                }).start();
            }
        });

        m_video.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // A natural end of the clip also pauses and rewinds to the range start.
                completeVideo();
            }
        });

        m_video.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Toggles play and pause, and always jumps to the range start. Returning false
                // leaves the touch event unconsumed.
                playVideo();
                m_video.seekTo((int) ((long) m_nDuration * m_nSeekStart / MAX_SEEK));
                return false;
            }
        });

        m_video.setVideoPath(Utils.m_strVideo);
        m_txtStartTime.setText(Utils.getFomattedTime(0L));
        m_txtEndTime.setText(Utils.getFomattedTime(m_video.getDuration()));

        // start playback, then toggle it again after 500 ms
        playVideo();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playVideo();
            }
        }, 500);
    }

    public void MakeCommand() {
        m_bProcessing = true;
        // Builds four strings in order: the input path, the temp output name, the start time and
        // the length (end minus start). Example: a 60000 ms clip with a range of 2000 to 7500
        // gives a start of 12000 ms and a length of 33000 ms.
        String[] comds = new String[]{Utils.m_strVideo,
                Utils.getTempVideoName(),
                Utils.getFomattedTime((int) ((long) m_nDuration * m_nSeekStart / MAX_SEEK)),
                Utils.getFomattedTime((int) ((long) m_nDuration * (m_nSeekEnd - m_nSeekStart) / MAX_SEEK))};

        MainActivity.m_instance.ShowProgress();
        MainActivity.m_instance.ProcessVideo(ComType.TYPE_TRIM, comds);
    }

    @Override
    public void FFMpegCompleted(final boolean bSuccess, String output) {
        // Cleared before nextTo runs, because nextTo returns early while the flag is set.
        m_bProcessing = false;

        MainActivity.m_instance.HideProgress();
        // Moves on only when the job and saveTempVideo succeed; otherwise it stays and says so.
        if( bSuccess && Utils.saveTempVideo() )
        {
            nextTo();
        }
        else
        {
            Toast.makeText(getActivity(), R.string.job_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setRangeChangeListener(View rangeBar, double minValue, double maxValue) {
        // Range edits are ignored during a job, so the arguments already sent stay valid.
        if( m_bProcessing == true ) return;

        int nStartOld = m_nSeekStart;
        int nEndOld = m_nSeekEnd;
        m_nSeekStart = (int)minValue;
        m_nSeekEnd = (int)maxValue;

        // Only one thumb is handled per call, and a start change wins. If both bounds moved at
        // once, only the start seeks and updates its label. The end still gets stored.
        if( m_nSeekStart != nStartOld ) {
            m_video.seekTo((int) ((long) m_nDuration * m_nSeekStart / MAX_SEEK));
            // This label uses double math on minValue, so it cannot overflow.
            m_txtStartTime.setText(Utils.getFomattedTime((int)(m_nDuration * minValue / MAX_SEEK)));
        }else if( m_nSeekEnd != nEndOld ) {
            m_video.seekTo((int) ((long) m_nDuration * m_nSeekEnd / MAX_SEEK));
            m_txtEndTime.setText(Utils.getFomattedTime((int)(m_nDuration * maxValue/ MAX_SEEK)));
        }
    }

    void playVideo()
    {
        // Each call flips the state, so paired calls such as those in prepareVideo cancel out when
        // the player's state does not change in between.
        if( m_video.isPlaying() ) m_video.pause();
        else m_video.start();
    }

    void completeVideo()
    {
        // pause and return to the start of the selected range
        m_video.pause();
        m_video.seekTo((int) ((long) m_nDuration * m_nSeekStart / MAX_SEEK));
    }

    void backTo() {
        // The guard is repeated here so onBackPressed, which skips the click handler, is blocked
        // too.
        if( m_bProcessing == true ) return;

        MainActivity.m_instance.replaceFragment( new MainFragment(), 2, false);
    }

    void nextTo() {
        if( m_bProcessing == true ) return;

        MainActivity.m_instance.replaceFragment( new CropFragment(), 1, false);
    }

    @Override
    public void onBackPressed() {
        // Stops the polling thread before leaving, as the back arrow does.
        m_running = false;
        backTo();
    }
}
