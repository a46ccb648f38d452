package com.zalvoza.com.doctor.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoza.com.doctor.Activity.Activity_CORE01;
import com.zalvoza.com.doctor.Interface.GridViewInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.Utils.CompressPicture;
import com.zalvoza.com.doctor.custom.ImageLoaderHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Adapter_CORE03 extends BaseAdapter {

    private Context m_Context;
    private ArrayList<String> m_DataSource;
    /**
     * -1 means no limit on the number of cells; getCount only caps when the three-argument
     * constructor sets another value.
     */
    private int m_MaxPic = -1;
    /**
     * Name of the last photo file requested from the camera, rebuilt on each capture and handed to
     * the host activity.
     */
    private String takePhotoImageName;
    /**
     * Boxed flag set through notifyDataChange; it stays null until that is first called and is
     * passed back unchanged after a delete.
     */
    private Boolean isInterNetImage;

    /**
     * The list is kept by reference, not copied, so deletions made here change the caller's list
     * too.
     */
    public Adapter_CORE03(Context context, ArrayList<String> dataSource) {
        this.m_Context = context;
        this.m_DataSource = dataSource;
    }

    public Adapter_CORE03(Context context, ArrayList<String> dataSource,
                          int maxPic) {
        this.m_Context = context;
        this.m_DataSource = dataSource;
        this.m_MaxPic = maxPic;
    }

    @Override
    public int getCount() {
        // With a limit set, at most maxPic cells are shown. For example, maxPic 9 with 5 entries
        // gives 5 cells, maxPic 9 with 10 entries gives 9, and maxPic -1 with 5 entries gives 5.
        return this.m_MaxPic == -1 || m_DataSource.size() < m_MaxPic ? m_DataSource.size()
                : m_MaxPic;
    }

    @Override
    public Object getItem(int position) {
        return m_DataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Records whether the current entries came from a server and asks attached views to rebind;
     * getView does not read the flag except to pass it back after a delete.
     */
    public void notifyDataChange(Boolean isFromServer) {
        this.isInterNetImage = isFromServer;
        this.notifyDataSetChanged();
    }

    /**
     * 最后一项为添加图片按钮
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The add cell is picked by the data source's last index, not by getCount, so the list is
        // expected to end with the placeholder entry; with 4 entries, position 3 is the button and
        // positions 0 to 2 are thumbnails.
        if (position == m_DataSource.size() - 1) {

            LayoutInflater layoutInflater = LayoutInflater.from(m_Context);
            // A fresh view is inflated each time instead of reusing convertView, so the button
            // cell never inherits a thumbnail's image or listeners.
            convertView = layoutInflater.inflate(R.layout.activity_core02, null);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.ivClinicResult);

            imageView.setImageBitmap(BitmapFactory.decodeResource(m_Context
                    .getResources(), R.drawable.icon_take_pic));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog opens only while the last entry is the empty string; any other
                    // value there makes the tap do nothing.
                    if (m_DataSource.get(position).equals("")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                m_Context);
                        // The context must implement GridViewInterface, otherwise this cast fails
                        // when the button is tapped.
                        final GridViewInterface baseActivity = (GridViewInterface) m_Context;
                        String[] source = {"\u62cd\u7167",
                                "\u4ece\u76f8\u518c\u4e2d\u9009\u62e9",
                                "\u53d6\u6d88"
                        };
                        // Choice 0 starts the camera, choice 1 starts the multi-pick action, and
                        // any other index just dismisses the dialog.
                        builder.setItems(source,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        if (which == 0) {
                                            Intent intent = new Intent(
                                                    MediaStore.ACTION_IMAGE_CAPTURE);
                                            // The name is built from the current time including
                                            // milliseconds, so captures made in the same second
                                            // still get different names as long as their
                                            // milliseconds differ.
                                            final SimpleDateFormat sdf = new SimpleDateFormat(
                                                    "yyyyMMddHHmmssS");
                                            takePhotoImageName = sdf
                                                    .format(new Date()) + ".jpg";
                                            // The camera writes the full image to this file under
                                            // CompressPicture's save path; the same name goes to
                                            // the host so its handler for request 10002 can find
                                            // the file.
                                            intent.putExtra(
                                                    MediaStore.EXTRA_OUTPUT,
                                                    Uri.fromFile(new File(
                                                            CompressPicture.getSavePath(),
                                                            takePhotoImageName)));
                                            baseActivity
                                                    .startActivityForResultCustomer(
                                                            intent, 10002, takePhotoImageName);
                                        }
                                        if (which == 1) {
                                            Intent pickIntent = new Intent(
                                                    "luminous.ACTION_MULTIPLE_PICK");
                                            // The picker needs no file name, so an empty string is
                                            // passed with request 10003.
                                            baseActivity
                                                    .startActivityForResultCustomer(
                                                            pickIntent, 10003, "");
                                        }
                                    }
                                }).show();
                    }
                }
            });
            final TextView lblDelete = (TextView) convertView.findViewById(R.id.btnDelete);
            // Hidden on the button cell so the placeholder entry cannot be deleted from the grid.
            lblDelete.setVisibility(View.GONE);
        } else {
            // A recycled view is reused when given; the click listener and the delete label's
            // visibility are set again below, so state left from an earlier position or from the
            // button cell is overwritten.
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(m_Context);
                convertView = layoutInflater.inflate(R.layout.activity_core02, null);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.ivClinicResult);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String imageUrl = m_DataSource.get(position);
                    if (!imageUrl.contains("http") && !imageUrl.contains("HTTP")) {
                        imageUrl = "file://" + imageUrl;
                    }
                    Intent gotoCustomerGalleyIntent = new Intent(m_Context, Activity_CORE01.class);
                    gotoCustomerGalleyIntent.putExtra("IMAGEURL", imageUrl);
                    m_Context.startActivity(gotoCustomerGalleyIntent);
                }
            });
            final TextView lblDelete = (TextView) convertView.findViewById(R.id.btnDelete);
            lblDelete.setVisibility(View.VISIBLE);
            lblDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
                    builder.setMessage(R.string.msg014)
                            .setCancelable(false)
                            .setPositiveButton(R.string.btn_confirm,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // position was captured when the cell was bound;
                                            // removing it shifts later entries down by one, and
                                            // the refresh rebinds every cell with its new
                                            // position.
                                            m_DataSource.remove(position);
                                            // Passing the current flag keeps the server/local
                                            // state unchanged while triggering the rebind.
                                            notifyDataChange(isInterNetImage);
                                        }
                                    })
                            .setNegativeButton(R.string.btn_cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
            // Same conversion as in the click handler, done again to load the thumbnail shown in
            // the cell.
            String imageUrl = m_DataSource.get(position);
            if (!imageUrl.contains("http") && !imageUrl.contains("HTTP")) {
                imageUrl = "file://" + imageUrl;
            }
            ImageLoaderHelper.displayImage(m_Context, imageUrl, imageView);
        }
        return convertView;
    }

    private Thread mThread;

    class ViewHolder {
        ImageView imageView;
        TextView textView;
    }

}
