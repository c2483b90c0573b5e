/*
 * Shows one GIF from Utils.m_gifs in a WebView, lets the user copy it to a GifMaker folder on
 * external storage, and may request a banner ad. The index comes from the fragment arguments.
 * setupFragment loads that entry, and playGif renders it and then calls showAd. canShowBanner is
 * static and is cleared on the first request, so later calls skip the ad while it stays false.
 */
package com.briroto.videogif.Fragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dbs.Logger;
import com.dbs.RequestManager;
import com.dbs.ShareprefereUtil;
import com.briroto.videogif.MainActivity;
import com.briroto.videogif.R;
import com.briroto.videogif.Utils.Utils;
import com.zz.sdk.core.DspAdApi;
import com.zz.sdk.framework.utils.FileUtils;
import com.zz.sdk.framework.utils.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class PlayerGifFragment extends BaseFragment {
	WebView m_webView;
	/**
	 * Index into Utils.m_gifs; 0 when no arguments are given.
	 */
	int m_nGifIndex;
	String strGifName = "";
	/**
	 * Set only when an ad loads successfully.
	 */
	public static boolean isAdShow = false;
	public RelativeLayout bannerContainLayout;
	/**
	 * Static, so its value carries across fragment instances.
	 */
	public static boolean canShowBanner = true;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_nGifIndex = 0;
		if(getArguments()!=null){
			m_nGifIndex = getArguments().getInt(Utils.m_keygalleryIndex);
		}
	}


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_player_gif,null);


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
		ImageView btn  = v.findViewById(R.id.btn_back);
	    btn.setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick(View v)
	        {
	        	backToGallery();
	        }
	    });

	    m_webView = v.findViewById(R.id.webView);
		bannerContainLayout = v.findViewById(R.id.ll_bannerAd);
	    strGifName = Utils.m_gifs.get(m_nGifIndex).strFile;
	    playGif(strGifName);

	    ImageView btnSave = v.findViewById(R.id.btn_save);
	    btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveGif();
			}
		});
	}

	void playGif(String strGifName){
		// Wraps the file path in an img tag centred by CSS and loads it as inline HTML. The
		// WebView resolves the file URL.
		String url = "file:///" + strGifName;
		String data = "<img style = \"left:50%; right:50%; top:50%; bottom:50%;transform: translate(-50%, -50%); position:relative;\" src=\"" + url + "\">";
		m_webView.loadDataWithBaseURL("", data, "text/html", "utf-8", "");

		showAd();
	}

	void backToGallery(){
		// The back button and system back both return to the gallery.
		MainActivity.m_instance.replaceFragment(new GalleryFragment(), 2, false);

	}



	@Override
	public void onBackPressed() {
		backToGallery();
	}

	private void saveGif(){
		// Created if it does not exist.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/GifMaker");

		if(file.exists()==false)
			file.mkdirs();
		{
			// The copy gets a numeric name from the hash of the current time in milliseconds. A
			// missing source file only prints the exception, with no toast.
			if(strGifName.equals("")==false){
				File srcFile = new File(strGifName);
				FileInputStream fileInputStream = null;
				try {
					fileInputStream = new FileInputStream(srcFile);
					String name = ""+System.currentTimeMillis();
					int hashCode = name.hashCode();
					String path = file+"/"+hashCode+".gif";
					FileUtils.saveFileToSdcard(path, fileInputStream);
					ToastUtils.show(getContext(),"Gif 保存成功:"+path);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void showAd(){
		if(canShowBanner ==false) return;
		// Read before the toggle below; defaults to 10269 when nothing is stored.
		int current = ShareprefereUtil.getInstance(getContext()).getData("KEY_SHOW_SCREEN_BANNER", 10269);
		// Cleared before the request, so even a failed request prevents further ones.
		canShowBanner = false;
		RequestManager.commonRequest(1, bannerContainLayout, new DspAdApi.ICallback() {
			@Override
			public void onSuccess(String s, Bundle bundle) {
				// The container becomes visible only on success; onFail leaves it as it is.
				bannerContainLayout.setVisibility(View.VISIBLE);
				isAdShow = true;
			}

			@Override
			public void onFail(String s, Bundle bundle) {

			}
		});
		// Alternate the stored banner flag between the two values
		if (current == 10268) {
			ShareprefereUtil.getInstance(getContext()).saveData("KEY_SHOW_SCREEN_BANNER", 10269);
		} else {
			ShareprefereUtil.getInstance(getContext()).saveData("KEY_SHOW_SCREEN_BANNER", 10268);
			Logger.e("ShareprefereUtil current--》 " + ShareprefereUtil.getInstance(getContext()).getData("KEY_SHOW_SCREEN_BANNER", 10269));
		}
		Logger.e("开始请求横幅广告===》》 showAd()  ----" + getClass().getSimpleName());
	}
}
