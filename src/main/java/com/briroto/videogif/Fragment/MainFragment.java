/*
 * Home screen that obtains a source video and hands it to the trim screen. The camera and gallery
 * buttons both launch an activity with REQUEST_TAKE_GALLERY_VIDEO. onActivityResult turns the
 * returned URI into a file path through MediaStore. gotoWork then prepares the workspace, sets
 * Utils.m_strVideo and switches to TrimFragment. Other buttons rate the app, open the saved list
 * or start NewsActivity. Back must be pressed twice within two seconds to quit.
 */
package com.briroto.videogif.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.briroto.videogif.MainActivity;
import com.briroto.videogif.NewsActivity;
import com.briroto.videogif.R;
import com.briroto.videogif.Utils.Utils;

import mehdi.sakout.fancybuttons.FancyButton;

public class MainFragment extends BaseFragment
{
	/**
	 * Shared by camera capture and gallery pick, so onActivityResult treats both results the same
	 * way.
	 */
	public int REQUEST_TAKE_GALLERY_VIDEO = 100;

	public static MainFragment newInstance() {
		MainFragment fragment = new MainFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_main, null);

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
		// Static flag on GalleryFragment, set whenever this screen is built.
		GalleryFragment.m_bShow = true;
		
	    ImageView btnRate  = v.findViewById(R.id.btn_rate);
	    btnRate.setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick(View v)
	        {
	        	MainActivity.m_instance.rateApp();
	        }
	    });
	    
	    FancyButton btnCam= v.findViewById(R.id.btn_camera);
	    btnCam.setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick(View v)
	        {
			    // Both capture and pick need storage permission; without it, only a toast appears.
			    if (MainActivity.verifyStoragePermissions(MainActivity.m_instance)) 
				{
					Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					// Limits the recording to 30 seconds.
					intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
					// Started from the activity, so the result is delivered to the activity's
					// onActivityResult.
					getActivity().startActivityForResult(intent, REQUEST_TAKE_GALLERY_VIDEO);
			    }
				else {
					Toast.makeText(MainActivity.m_instance, "NO PERMISSION GRANTED", Toast.LENGTH_SHORT).show(); 				        	
				}
	        }
	    });

	    FancyButton btnGallery= v.findViewById(R.id.btn_gallery);
	    btnGallery.setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick(View v)
	        {
			    if (MainActivity.verifyStoragePermissions(MainActivity.m_instance)) 
				{

					// Picks from external video media, with a chooser so the user selects the app.
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
					intent.setType("video/*");
					getActivity().startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_TAKE_GALLERY_VIDEO);
			    }
				else {
					Toast.makeText(MainActivity.m_instance, "NO PERMISSION GRANTED", Toast.LENGTH_SHORT).show(); 				        	
				}
	        }
	    });

	    FancyButton btnList= v.findViewById(R.id.btn_list);
	    btnList.setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick(View v)
	        {
	        	MainActivity.m_instance.replaceFragment(new GalleryFragment(), 1, false);
	        }
	    });
	    
	    FancyButton btnZixun= v.findViewById(R.id.btn_zixun);
		btnZixun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), NewsActivity.class);
				getActivity().startActivity(intent);
			}
		});
	}
	
	public static String m_strVideo="";
	public void gotoWork(final String strPath){
		// The path is set and the fragment replaced in a posted task, so the switch happens after
		// the current callback returns.
		Utils.initWorkspase();
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
	    	    Utils.m_strVideo = strPath;

				MainActivity.m_instance.replaceFragment(new TrimFragment(), 0, false);
			}
		});    	
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		Activity activity = getActivity();
		
		// Cancelled or failed results and other request codes are ignored. A null path is dropped
		// as well.
		if (resultCode == activity.RESULT_OK)
		{
			if(requestCode == REQUEST_TAKE_GALLERY_VIDEO)
			{
				Uri selectedVideoUri = data.getData();

				String strPath = getPath(selectedVideoUri);
				if(strPath != null)
				{
		    	    m_strVideo = strPath;
					gotoWork(m_strVideo);
				}
			}
		}
	}

	/**
	 * Reads the DATA column, which holds the file path, from the first row of the query. Returns
	 * null only when the query gives no cursor.
	 */
	public String getPath(Uri uri) 
	{
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().managedQuery(uri, projection, null, null,
				null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} else
			return null;
	}



    boolean doubleBackToExitPressedOnce = false;
	@Override
	public void onBackPressed() {
    	// A second press within the window finishes through super and then ends the process with
    	// System.exit.
    	if(doubleBackToExitPressedOnce==true){
        	super.onBackPressed();
        	System.exit(0);
    		return;
    	}
    	// The first press arms the flag and shows a toast. The posted task disarms it after 2000
    	// ms.
    	doubleBackToExitPressedOnce = true;
    	Toast.makeText(getActivity(), "再按一次退出", Toast.LENGTH_SHORT).show();
    	new Handler().postDelayed(new Runnable() {
           @Override
           public void run() {
          	 doubleBackToExitPressedOnce = false;
           }
       }, 2000);
	}

}
