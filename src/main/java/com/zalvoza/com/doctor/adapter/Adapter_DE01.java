/*
 * Renders conversation summaries from ResponseEntity records into itemlist_de01 rows, one per
 * record. For each row, getView picks the preview text from the message type, shows or hides an
 * unread badge, fills the spokesman label and two status icons, and loads the avatar from the
 * server. It also attaches a click handler to the avatar that opens either a form to add a record
 * or a view of an existing one. Row views are recycled through a ViewHolder kept in the view's
 * tag.
 */
package com.zalvoza.com.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoza.com.doctor.Activity.Activity_DD03;
import com.zalvoza.com.doctor.Activity.Activity_DD04;
import com.zalvoza.com.doctor.Activity.Activity_DE01;
import com.zalvoza.com.doctor.Interface.WebServiceInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.custom.ImageLoaderHelper;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;

public class Adapter_DE01 extends BaseAdapter implements WebServiceInterface {
    private Context context;

    private ArrayList<ResponseEntity> list;

    private SharedPreferences shared;

    private LayoutInflater inflater;

    /**
     * The activity doubles as the Context used for inflation, image loading and starting the
     * activities opened from the avatar.
     */
    public Adapter_DE01(Activity_DE01 consultActivity,
                        ArrayList<ResponseEntity> returnList) {
        context = consultActivity;
        list = returnList;
        // 初始化设置缓存
        shared = context.getSharedPreferences("SHARED_BOOKING_SEARCH_SETTING", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            // The inflater is fetched only when a new row must be inflated; recycled rows skip
            // this branch.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.itemlist_de01, null);
            viewHolder.tvname = (TextView) view.findViewById(R.id.consult_itemName);
            viewHolder.tvtype = (TextView) view.findViewById(R.id.consult_itemType);
            viewHolder.tvSpokesman = (TextView) view.findViewById(R.id.consult_itemSpokesman);
            viewHolder.tvcontent = (TextView) view.findViewById(R.id.consult_itemContext);
            viewHolder.image = (ImageView) view.findViewById(R.id.consult_itemImages);
            viewHolder.lblUnreadCount = (TextView) view.findViewById(R.id.lblUnreadCount);
            viewHolder.imageFans = (ImageView) view.findViewById(R.id.imageFans);
            viewHolder.imageFocus = (ImageView) view.findViewById(R.id.imageFocus);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final ResponseEntity responseEntity = list.get(position);
        // COLUMN8 picks the preview: "1" shows the text in COLUMN9, while "2" and "3" show fixed
        // placeholder labels. For any other value the label is not set and keeps whatever the row
        // last showed.
        String messageType = responseEntity.getCOLUMN8();
        if ("1".equals(messageType)) {
            viewHolder.tvcontent.setText(responseEntity.getCOLUMN9());
        } else if ("2".equals(messageType)) {
            viewHolder.tvcontent.setText("[图片]");
        } else if ("3".equals(messageType)) {
            viewHolder.tvcontent.setText("[语音]");
        }

        // The unread badge appears only when COLUMN13 is neither "0" nor empty. It is hidden with
        // GONE, so it takes no space. COLUMN13 must be non-null.
        if (!responseEntity.getCOLUMN13().equals("0") && !responseEntity.getCOLUMN13().equals("")) {
            viewHolder.lblUnreadCount.setText(responseEntity.getCOLUMN13());
            viewHolder.lblUnreadCount.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lblUnreadCount.setVisibility(View.GONE);
        }

        viewHolder.tvname.setText(responseEntity.getCOLUMN4());
        // The spokesman name is trimmed and followed by a full-width colon.
        viewHolder.tvSpokesman.setText(responseEntity.getCOLUMN5().trim() + "：");

        // A value of "9" in COLUMN14 shows the focus icon, and "9" in COLUMN15 shows the fans
        // icon. INVISIBLE keeps their space, so the row layout does not shift.
        if (responseEntity.getCOLUMN14().equals("9")) {
            viewHolder.imageFocus.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageFocus.setVisibility(View.INVISIBLE);
        }

        if (responseEntity.getCOLUMN15().equals("9")) {
            viewHolder.imageFans.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageFans.setVisibility(View.INVISIBLE);
        }

        TextView lblUnreadCount = viewHolder.lblUnreadCount;

        // The avatar path in COLUMN7 is appended directly to BASE_DOMAIN with no separator added.
        ImageLoaderHelper.displayImage(context, HttpUrlTools.BASE_DOMAIN + responseEntity
                        .getCOLUMN7(),
                viewHolder.image);


        // A new listener is set on every bind, so it captures the record now at this position
        // rather than the one a recycled row showed before.
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing when the trimmed COLUMN3 is "1". Otherwise, an empty COLUMN6
                // opens Activity_DD04 in ADD mode, passing COLUMN16 as "COLUMN4" and COLUMN4 as
                // "COLUMN12". A non-empty COLUMN6 is passed as the patient id to Activity_DD03.
                if (!"1".equals(responseEntity.getCOLUMN3().trim())) {
                    if (TextUtils.isEmpty(responseEntity.getCOLUMN6())) {
                        // 添加档案
                        Intent intent = new Intent(context, Activity_DD04.class);
                        intent.putExtra("PAGE_TARGET", "ADD");
                        intent.putExtra("COLUMN4", responseEntity.getCOLUMN16());
                        intent.putExtra("COLUMN12", responseEntity.getCOLUMN4());
                        context.startActivity(intent);
                    } else {
                        // 查看档案
                        Intent intent = new Intent(context, Activity_DD03.class);
                        intent.putExtra("TRANSFER_PATIENT_ID", responseEntity.getCOLUMN6());
                        context.startActivity(intent);
                    }
                }
            }
        });
        return view;
    }

    class ViewHolder {
        TextView tvname, tvtype, tvcontent, lblUnreadCount;
        ImageView image, imageFans, imageFocus;
        TextView tvSpokesman;
        BadgeView badgeView;
    }

    @Override
    public void webServiceCallBack(Object data) {

    }

}
