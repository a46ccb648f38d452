/*
 * A picture picker: onCreate queries the media store once through getGalleryPhotos, hands the list
 * to the grid adapter and passes each tapped position to it, and the OK button reads the adapter's
 * selection back into the result. The adapter owns the ticked state, and this screen keeps no copy
 * of it.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.adapter.Adapter_CORE04;
import com.zalvoza.com.doctor.models.CustomGallery;

import java.util.ArrayList;

/**
 * 从相册中选择多张图片 (intent action "luminous.ACTION_MULTIPLE_PICK", Adapter_CORE03)
 * <p>
 * Lists the pictures on the device, newest first; a tap ticks or unticks one. OK returns the
 * ticked file paths as the String[] extra "all_path" with RESULT_OK.
 */
public class Activity_CORE05 extends BaseActivity {

    private GridView gridGallery;
    private Adapter_CORE04 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "选择图片", R.layout.activity_core05, true);

        ArrayList<CustomGallery> galleryList = getGalleryPhotos();

        gridGallery = (GridView) findViewById(R.id.gridGallery);
        adapter = new Adapter_CORE04(this, galleryList);
        gridGallery.setAdapter(adapter);
        gridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.changeSelection(position);
            }
        });

        // The placeholder shows only when the query found no pictures, and also when the cursor
        // came back null and the list stayed empty.
        findViewById(R.id.imgNoMedia).setVisibility(galleryList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * 确定
     */
    public void btnGalleryOk_onClick(View view) {
        ArrayList<CustomGallery> selected = adapter.getSelected();
        // The array is sized to the selection, so OK with nothing ticked still returns RESULT_OK,
        // with an empty array.
        String[] allPath = new String[selected.size()];
        for (int i = 0; i < allPath.length; i++) {
            allPath[i] = selected.get(i).sdcardPath;
        }

        Intent data = new Intent();
        data.putExtra("all_path", allPath);
        // The result is set before finish so that the calling screen receives it in
        // onActivityResult.
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The file paths of the device's pictures, newest first.
     */
    private ArrayList<CustomGallery> getGalleryPhotos() {
        ArrayList<CustomGallery> galleryList = new ArrayList<CustomGallery>();
        // Only the DATA column is requested, so the grid gets nothing but the file path of each
        // picture.
        String[] columns = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty instead of failing.
        if (cursor != null) {
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                CustomGallery item = new CustomGallery();
                item.sdcardPath = cursor.getString(dataColumn);
                galleryList.add(item);
            }
            // The cursor is closed once every row has been copied into a CustomGallery.
            cursor.close();
        }
        return galleryList;
    }
}
