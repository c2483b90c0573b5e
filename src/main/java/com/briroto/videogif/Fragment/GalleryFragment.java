/*
 * Lists saved GIFs and lets the user open, share or delete one, depending on an edit mode kept in
 * m_nEditFlag. Setup builds the adapter from Utils.m_videos, then refreshes it with Utils.m_gifs.
 * SetFlag(0) then sets the title, the toolbar buttons and the adapter's mode. The share and delete
 * buttons switch to modes 1 and 2, and cancel returns to 0. A list tap is dispatched by the
 * current mode: it opens a PlayerGifFragment for that row, shares the row, or asks before removing
 * it. Back goes to a MainFragment.
 */
package com.briroto.videogif.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.videogif.Adapters.GalleryAdapter;
import com.briroto.videogif.MainActivity;
import com.briroto.videogif.R;
import com.briroto.videogif.Utils.Utils;

public class GalleryFragment extends BaseFragment{

    GalleryAdapter      m_galleryAdapter;
    ListView            m_listView;

    TextView            m_txtTitle;
    ImageView           m_btnShare, m_btnDelete;
    TextView            m_btnCancel;
    /**
     * Mode read by CellClickListener: 0 opens the tapped GIF, 1 shares it, 2 asks to delete it.
     * Any other value makes a tap do nothing.
     */
    int                 m_nEditFlag;

    /**
     * Static, so it is shared by every instance; setupFragment sets it to true each time the view
     * is built.
     */
    public static boolean            m_bShow;

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_gallery, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFragment(view);
    }

    void setupFragment(View view) {

        m_nEditFlag = 0;

        m_bShow = true;

        ImageView btn_back = view.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToMain();
            }
        });

        m_txtTitle = view.findViewById(R.id.txt_title);

        m_btnShare = view.findViewById(R.id.btn_share);
        m_btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetFlag( 1 );
            }
        });

        m_btnDelete = view.findViewById(R.id.btn_remove);
        m_btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetFlag( 2 );
            }
        });

        m_btnCancel = view.findViewById(R.id.btn_cancel);
        m_btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetFlag( 0 );
            }
        });

        // The adapter is created over Utils.m_videos, but refreshList(Utils.m_gifs) further down
        // hands it the GIF list before the first SetFlag.
        m_galleryAdapter = new GalleryAdapter(getActivity(), Utils.m_videos);
        m_listView = view.findViewById(R.id.listVieo);
        m_listView.setOnItemClickListener(CellClickListener);
        m_listView.setAdapter(m_galleryAdapter);

        // This title is replaced by the SetFlag(0) call at the end of setup, which uses
        // title_gif_list instead.
        m_txtTitle.setText(getActivity().getResources().getString(R.string.title_video_list,
                getActivity().getResources().getString(R.string.gallery_list)));

        m_galleryAdapter.refreshList(Utils.m_gifs);

        m_listView.setDividerHeight(1);

        // Must come last: SetFlag uses the title, the three buttons and m_galleryAdapter, all of
        // which are assigned above.
        SetFlag(0);
    }

    /**
     * Mode 0 shows share and delete and hides cancel; modes 1 and 2 do the reverse and change the
     * title suffix to share or delete. The adapter is told the new flag for any value, even one
     * that changes neither the title nor the buttons.
     */
    void SetFlag( int nFlag ){
        m_nEditFlag = nFlag;

        if( nFlag == 0 ){
            m_txtTitle.setText(getActivity().getResources().getString(R.string.title_gif_list,
                    getActivity().getResources().getString(R.string.gallery_list)));
            m_btnShare.setVisibility(View.VISIBLE);
            m_btnDelete.setVisibility(View.VISIBLE);

            m_btnCancel.setVisibility(View.GONE);
        }else if( nFlag == 1 ){
            m_txtTitle.setText(getActivity().getResources().getString(R.string.title_gif_list,
                    getActivity().getResources().getString(R.string.gallery_share)));
            m_btnShare.setVisibility(View.GONE);
            m_btnDelete.setVisibility(View.GONE);

            m_btnCancel.setVisibility(View.VISIBLE);
        }else if( nFlag == 2 ){
            m_txtTitle.setText(getActivity().getResources().getString(R.string.title_gif_list,
                    getActivity().getResources().getString(R.string.gallery_delete)));
            m_btnShare.setVisibility(View.GONE);
            m_btnDelete.setVisibility(View.GONE);

            m_btnCancel.setVisibility(View.VISIBLE);
        }

        m_galleryAdapter.refreshListWithFlag(nFlag);
    }

    /**
     * position is the tapped row index. It is passed unchanged as the gallery index in the bundle,
     * to Utils.shareGif, or to the delete dialog. Tapping the third row in mode 1 calls
     * Utils.shareGif(2).
     */
    private AdapterView.OnItemClickListener CellClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            if( m_nEditFlag == 0 ) {
                Bundle bundle = new Bundle();
                bundle.putInt(Utils.m_keygalleryIndex, position);
                PlayerGifFragment gifFragment = new PlayerGifFragment();
                gifFragment.setArguments(bundle);
                MainActivity.m_instance.replaceFragment(gifFragment, 1, false);
            }else if( m_nEditFlag == 1 ){
                Utils.shareGif( position );
            }else if( m_nEditFlag == 2 ){
                showDialog(position);
            }
        }
    };

    /**
     * nPosition is final so the positive-button listener can capture it. The builder takes
     * MainActivity.m_instance as its context, while the strings come from getActivity().
     */
    public void showDialog(final int nPosition){
        AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.m_instance);
        adb.setTitle(getActivity().getResources().getString(R.string.dialog_title));
        adb.setMessage(getActivity().getResources().getString(R.string.dialog_message));

        adb.setPositiveButton(getActivity().getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Removes the entry from Utils.m_gifs, then notifies the adapter so the list
                // redraws without that row. The fragment stays in delete mode afterwards, so
                // further taps keep asking to delete.
                Utils.RemoveInfo(nPosition, Utils.m_gifs);
                m_galleryAdapter.notifyDataSetChanged();
                dialogInterface.dismiss();
            }
        });

        adb.setNegativeButton(getActivity().getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog ad = adb.create();
        ad.show();
    }

    void backToMain(){
        // Both the back button and the system back lead here.
        MainActivity.m_instance.replaceFragment(new MainFragment(), 2, false);
    }

    @Override
    public void onBackPressed() {
        backToMain();
    }
}
