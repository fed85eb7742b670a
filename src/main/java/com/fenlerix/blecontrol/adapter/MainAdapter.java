/*
 * Fills each row of a selectable device list from a DevicesBean, writing the name and switching
 * the row background and marker icon by the bean's selection flag.
 */
package com.fenlerix.blecontrol.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenlerix.blecontrol.R;
import com.fenlerix.blecontrol.base.BaseAdapter;
import com.fenlerix.blecontrol.base.BaseViewHolder;
import com.fenlerix.blecontrol.bean.DevicesBean;

public class MainAdapter extends BaseAdapter<DevicesBean> {
    public MainAdapter(Context context, int layoutId, Object presenter) {
        super(context, layoutId, presenter);
    }

    @Override
    public void bind(BaseViewHolder holder, DevicesBean data, int position) {
        holder.setText(R.id.tv_device_name, data.getName());

        RelativeLayout relativeLayout = holder.getView(R.id.relative_item);
        ImageView iv_device_s = holder.getView(R.id.iv_device_s);
        // Both branches set the background and the icon, so a recycled holder never keeps the look
        // of the row it showed before.
        if(data.isSele()){
            //选中item
            relativeLayout.setBackgroundResource(0);
            relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.color_0973EB));
            iv_device_s.setImageResource(R.mipmap.icon_item_se);
        }else {
            // Unselected rows take an image resource as background, replacing the solid color the
            // selected branch applies.
            relativeLayout.setBackgroundResource(R.mipmap.item_back);
            iv_device_s.setImageResource(R.mipmap.icon_item_no);
        }
    }
}
