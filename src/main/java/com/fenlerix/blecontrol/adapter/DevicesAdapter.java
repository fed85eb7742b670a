/*
 * Fills each device-list row from a DevicesBean: the name and the light string go into two text
 * views, and a third view gets a status word and color picked from whether the light string is
 * empty and, if it is not, from the bean's connection flag.
 */
package com.fenlerix.blecontrol.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.fenlerix.blecontrol.R;
import com.fenlerix.blecontrol.base.BaseAdapter;
import com.fenlerix.blecontrol.base.BaseViewHolder;
import com.fenlerix.blecontrol.bean.DevicesBean;

public class DevicesAdapter extends BaseAdapter<DevicesBean> {

    public DevicesAdapter(Context context, int layoutId, Object presenter) {
        super(context, layoutId, presenter);
    }

    @Override
    public void bind(BaseViewHolder holder, DevicesBean data, int position) {
        holder.setText(R.id.tv_name, data.getName());
        holder.setText(R.id.tv_address, data.getLight());
        TextView tv_tip = holder.getView(R.id.tv_tip);
        // With no light ids, tv_tip shows the row's unconfigured state.
        if(!TextUtils.isEmpty(data.getLight())){
            // A row with light ids shows OK in green-named color when getIsConn is true, otherwise
            // NG in a red-named color.
            if(data.getIsConn()){
                tv_tip.setText("OK");
                tv_tip.setTextColor(mContext.getResources().getColor(R.color.color_0FE18F));
            }else {
                tv_tip.setText("NG");
                tv_tip.setTextColor(mContext.getResources().getColor(R.color.color_FF5D43));
            }
        }else {
            tv_tip.setText("未配置");
            tv_tip.setTextColor(mContext.getResources().getColor(R.color.color_787682));
        }

    }
}
