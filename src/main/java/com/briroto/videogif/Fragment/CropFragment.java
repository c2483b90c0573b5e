/*
 * Shows a frame of the current video in a crop window and sends the chosen rectangle to the host
 * activity as a crop job. Setup registers this fragment with the activity through setCallback and
 * asks Utils to prepare a frame from Utils.m_strVideo. If that works, the frame file is loaded
 * into the crop view; if not, the activity's error message is shown. MakeCommand builds the job
 * arguments and sets m_bProcessing, which blocks every button until FFMpegCompleted clears it. On
 * success the screen moves on to a ResizeFragment; back goes to a TrimFragment.
 */
package com.briroto.videogif.Fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.briroto.videogif.Crop.CropImageView;
import com.briroto.videogif.MainActivity;
import com.briroto.videogif.R;
import com.briroto.videogif.Utils.ComType;
import com.briroto.videogif.Utils.FFMpegCallback;
import com.briroto.videogif.Utils.Utils;

import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

public class CropFragment extends BaseFragment implements FFMpegCallback {

    CropImageView                   m_cropView;
    /**
     * True from MakeCommand until FFMpegCompleted. While it is set, the three button handlers,
     * backTo and nextTo all return early, so a second job or a screen change cannot start mid-job.
     */
    boolean                         m_bProcessing;

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_crop, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFragment(view);
    }

    void setupFragment(View view) {
        m_bProcessing = false;
        // Registered before any button can start a job, so this fragment is in place as the
        // activity's FFMpegCallback when MakeCommand calls ProcessVideo.
        MainActivity.m_instance.setCallback(this);

        ImageView btn_back = view.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( m_bProcessing )
                    return;
                backTo();
            }
        });

        ImageView btn_next = view.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( m_bProcessing )
                    return;
                nextTo();
            }
        });

        FancyButton     m_btnMake = view.findViewById(R.id.lay_bottom);
        m_btnMake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( m_bProcessing )
                    return;
                MakeCommand();
            }
        });

        m_cropView = view.findViewById(R.id.CropWindow);

        // initFragment is only reached when a frame was prepared. On failure the crop view is
        // never given a bitmap, but the buttons are still wired above.
        if( Utils.prepareFrame(Utils.m_strVideo) ){
            initFragment();
        }else{
            MainActivity.m_instance.ShowErrorMessage();
        }
    }

    void initFragment(){

        // Decodes the prepared frame from its file path and hands it to the crop view with a
        // default CropParam.
        Bitmap bmCrop = BitmapFactory.decodeFile(Utils.m_strFrame);
        CropImageView.CropParam param = new CropImageView.CropParam();
        m_cropView.initialize(bmCrop, param);

    }

    //make command for crop
    public void MakeCommand(){

        MainActivity.m_instance.ShowProgress();

        Rect cl = m_cropView.getCropRect();

        // Set before ProcessVideo, so taps made while the job is queued or running are ignored.
        m_bProcessing = true;
        // Order is source path, output temp name, crop width, height, left, top. A crop rect with
        // left 10, top 20, right 330 and bottom 260 gives "320", "240", "10", "20". Locale.US
        // keeps the numbers in plain ASCII digits on any device locale.
        String[] command = new String[6];
        command[0] = Utils.m_strVideo;
        command[1] = Utils.getTempVideoName();
        command[2] = String.format(Locale.US, "%d", cl.width());
        command[3] = String.format(Locale.US, "%d", cl.height());
        command[4] = String.format(Locale.US, "%d", cl.left);
        command[5] = String.format(Locale.US, "%d", cl.top);

        MainActivity.m_instance.ProcessVideo(ComType.TYPE_CROP, command);
    }

    @Override
    public void FFMpegCompleted(boolean completedSuccessfully, String message) {
        // The flag is cleared whatever the outcome. The screen advances only when the job and
        // saveTempVideo succeed; otherwise it stays here and says so.
        m_bProcessing = false;
        MainActivity.m_instance.HideProgress();

        //save cropped video
        if( completedSuccessfully && Utils.saveTempVideo() ){
            // Works only because m_bProcessing was cleared above; with the flag still set, nextTo
            // would return without navigating.
            nextTo();
        }else{
            Toast.makeText(getActivity(), R.string.job_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks the flag itself because onBackPressed reaches it without passing through the button
     * handler's check.
     */
    void backTo(){
        if( m_bProcessing ){
            return;
        }
        MainActivity.m_instance.replaceFragment(new TrimFragment(), 2, false);
    }

    void nextTo(){
        if( m_bProcessing ){
            return;
        }
        MainActivity.m_instance.replaceFragment(new ResizeFragment(), 1, false);
    }

    @Override
    public void onBackPressed() {
        backTo();
    }
}
