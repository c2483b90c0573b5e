/*
 * Feeds the gallery's ListView from a list of Utils.GifInfo, one row per GIF. getView fills a row
 * with the file decoded as a bitmap, the file name, the stored time and a mode icon picked from
 * m_nFlag. refreshList swaps the list and refreshListWithFlag swaps the mode. Both then call
 * notifyDataSetChanged so the ListView rebinds its visible rows.
 */
package com.briroto.videogif.Adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroto.videogif.R;
import com.briroto.videogif.Utils.Utils;

import java.io.File;
import java.util.List;

/**
 * The gallery's rows: each GIF's first frame, name and time length, marked for sharing or
 * deleting by the mode that refreshListWithFlag sets (0 browse, 1 share, 2 delete).
 */
public class GalleryAdapter extends BaseAdapter {
    Context m_context;
    List<Utils.GifInfo> m_list;
    /**
     * Row mode, 0 until refreshListWithFlag is first called; any value other than 1 or 2 shows no
     * mode icon.
     */
    int m_nFlag;

    public GalleryAdapter(Context context, List<Utils.GifInfo> list) {
        m_context = context;
        m_list = list;
    }

    /**
     * Shows this list itself, so later changes to it show after notifyDataSetChanged.
     */
    public void refreshList(List<Utils.GifInfo> list) {
        m_list = list;
        notifyDataSetChanged();
    }

    public void refreshListWithFlag(int flag) {
        m_nFlag = flag;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return m_list.size();
    }

    @Override
    public Object getItem(int position) {
        return m_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when a row before them is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ListView hands back old rows for reuse and a new one is inflated only when none is
        // offered. Every field is set again below so a reused row keeps nothing of its old GIF.
        if (convertView == null) {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.item_gallery, parent, false);
        }
        // A file BitmapFactory cannot decode gives a null bitmap, which leaves the thumbnail
        // empty. Resource 0 for the mode icon, as in browse mode, leaves that icon empty.
        Utils.GifInfo info = m_list.get(position);
        ((ImageView) convertView.findViewById(R.id.img_thumb)).setImageBitmap(BitmapFactory.decodeFile(info.strFile));
        ((TextView) convertView.findViewById(R.id.txt_name)).setText(new File(info.strFile).getName());
        ((TextView) convertView.findViewById(R.id.txt_time)).setText(info.strTime);
        ((ImageView) convertView.findViewById(R.id.img_mode)).setImageResource(
                m_nFlag == 1 ? R.drawable.ic_share : m_nFlag == 2 ? R.drawable.ic_remove : 0);
        return convertView;
    }
}
