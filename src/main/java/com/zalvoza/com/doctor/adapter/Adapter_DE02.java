/*
 * Drives a chat screen in which each ResponseEntity becomes a left or right message bubble holding
 * text, a picture or a voice clip, along with the sender's avatar and send time. getView builds
 * every row afresh, hides all content views, then shows only the one the message type calls for
 * and wires its click handlers. Voice rows start a musicTask that fetches the clip in the
 * background and then plays a local copy through the single MediaPlayer shared by the adapter. The
 * patient id passed at construction decides what tapping the other party's avatar opens.
 */
package com.zalvoza.com.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoza.com.doctor.Activity.Activity_CORE01;
import com.zalvoza.com.doctor.Activity.Activity_DD03;
import com.zalvoza.com.doctor.Activity.Activity_DD04;
import com.zalvoza.com.doctor.Activity.Activity_DE02;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.Utils.WebServiceHelper;
import com.zalvoza.com.doctor.custom.ImageLoaderHelper;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Adapter_DE02 extends BaseAdapter {
    private Context context;

    private ArrayList<ResponseEntity> listmap;

    private LayoutInflater inflater;

    /**
     * Scratch field holding the avatar path of the row currently being bound. getView assigns it
     * before each use, so its value between calls carries no meaning.
     */
    private String imageUrl;

    private String patinetId;

    /**
     * One player is shared by all voice rows, so at most one clip plays at a time.
     */
    private MediaPlayer media;

    private Boolean isPlaying = true;

    public Adapter_DE02(Activity_DE02 consultWaitItemOnclick,
                        ArrayList<ResponseEntity> returnList,String patinetId) {
        media = new MediaPlayer();
        this.patinetId = patinetId;
        context = consultWaitItemOnclick;
        listmap = returnList;
        StorageUtils.getCacheDirectory(context);
    }

    @Override
    public int getCount() {
        return listmap.size();
    }

    @Override
    public Object getItem(int position) {
        return listmap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 聊天界面适配器

        try {
            // COLUMN5 "2" marks a message from the other party: left layout, others' bubble, and
            // avatar from COLUMN7. Anything else is the user's own message: right layout, self
            // bubble, and avatar from COLUMN9. A new row is inflated on every call, so a row built
            // for the other side is never reused.
            if ("2".equals(listmap.get(position).getCOLUMN5())) {
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.itemlist_de02_left, null);
                convertView.findViewById(R.id.lineContent).setBackgroundResource(R.drawable.chat_others);
                imageUrl = listmap.get(position).getCOLUMN7();

            } else {
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.itemlist_de02_right, null);
                convertView.findViewById(R.id.lineContent).setBackgroundResource(R.drawable.chat_self);
                imageUrl = listmap.get(position).getCOLUMN9();
            }

            // Clears any earlier click handler; only voice rows set one again below.
            convertView.setOnClickListener(null);
            final ImageView imageAmplify = (ImageView) convertView.findViewById(R.id.imageViewVoice);
            final TextView lblVoiceLength = (TextView) convertView.findViewById(R.id.lblVoiceLength);
            TextView txtMessageContent = (TextView) convertView.findViewById(R.id.tv_chatcontent1);
            ImageView imageMessageContent = (ImageView) convertView.findViewById(R.id.imageViewContent);
            final ImageView imageThumb = (ImageView) convertView.findViewById(R.id.imageThumb);

            /*记住初始化隐藏*/
            txtMessageContent.setVisibility(View.GONE);
            imageMessageContent.setVisibility(View.GONE);
            imageAmplify.setVisibility(View.GONE);
            lblVoiceLength.setVisibility(View.GONE);

            // The avatar is loaded only when a path exists and is not the default placeholder
            // image; otherwise the layout's own image stays.
            if (imageUrl != null && !imageUrl.contains("Default.png")) {
                ImageLoaderHelper.displayImage(context, HttpUrlTools.BASE_DOMAIN + "/" + imageUrl, imageThumb);
            }

            // For picture messages, this tag is overwritten below with the picture path.
            imageMessageContent.setTag(imageUrl);
            TextView lblSendTime = (TextView) convertView.findViewById(R.id.lblSendTime);
            lblSendTime.setText(listmap.get(position).getCOLUMN12());


            final ResponseEntity responseEntity = listmap.get(position);
            // Tapping the avatar acts only for the other party's messages (COLUMN5 "2") whose
            // COLUMN3 is not "1". Without a patient id it opens Activity_DD04 in ADD mode;
            // otherwise it opens Activity_DD03 for that patient.
            imageThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("2".equals(responseEntity.getCOLUMN5())) {
                        if (!"1".equals(responseEntity.getCOLUMN3())) {
                            if (TextUtils.isEmpty(Adapter_DE02.this.patinetId)) {
                                // 添加档案
                                Intent intent = new Intent(context, Activity_DD04.class);
                                intent.putExtra("PAGE_TARGET", "ADD");
                                context.startActivity(intent);
                            } else {
                                // 查看档案
                                Intent intent = new Intent(context, Activity_DD03.class);
                                intent.putExtra("TRANSFER_PATIENT_ID", Adapter_DE02.this.patinetId);
                                context.startActivity(intent);
                            }
                        }
                    }
                }
            });

            // COLUMN10 sets the message kind and COLUMN11 holds its payload: "1" is text, "2" a
            // picture path, and "3" a voice path. Any other value leaves all content views hidden.
            if ("1".equals(listmap.get(position).getCOLUMN10())) {
                txtMessageContent.setVisibility(View.VISIBLE);
                txtMessageContent.setText(listmap.get(position).getCOLUMN11());
            } else if ("2".equals(listmap.get(position).getCOLUMN10())) {
                // Picture messages drop the bubble background so the image stands on its own.
                convertView.findViewById(R.id.lineContent).setBackground(null);
                imageMessageContent.setVisibility(View.VISIBLE);
                final String messagePicUrl = listmap.get(position).getCOLUMN11();
                imageMessageContent.setTag(messagePicUrl);

                if (messagePicUrl != null && !messagePicUrl.contains("Default.png")) {
                    ImageLoaderHelper.displayImage(context, HttpUrlTools.BASE_DOMAIN + "/" + messagePicUrl, imageMessageContent);
                }
                // Tapping the picture opens Activity_CORE01 with the full picture URL under
                // "IMAGEURL".
                imageMessageContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context,
                                Activity_CORE01.class);
                        intent.putExtra("IMAGEURL", HttpUrlTools.BASE_DOMAIN + "/" + messagePicUrl);
                        context.startActivity(intent);
                    }
                });
            } else if ("3".equals(listmap.get(position).getCOLUMN10())) {
                lblVoiceLength.setVisibility(View.VISIBLE);
                imageAmplify.setVisibility(View.VISIBLE);
                // COLUMN14 is the clip length, shown with a trailing apostrophe, e.g. "12" becomes
                // 12'.
                lblVoiceLength.setText(listmap.get(position).getCOLUMN14() + "\'");
                final String voiceUrl = listmap.get(position).getCOLUMN11();

                // The whole row acts as the play button for a voice message, and each tap starts a
                // new task.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new musicTask(voiceUrl, lblVoiceLength, imageAmplify).execute();
                    }
                });
            }
        } catch (Exception e) {
        }
        return convertView;
    }

    /*--------------------------------------语音事件--------------------------------------*/
    class musicTask extends AsyncTask<Object, Object, Object> {

        private String voiceUrl = null;
        private TextView m_text;
        private ImageView m_image;

        /**
         * The full URL is formed by appending the path directly to BASE_DOMAIN, without the slash
         * used for images.
         */
        public musicTask(String url, TextView text, ImageView image) {
            m_text = text;
            m_image = image;
            voiceUrl = HttpUrlTools.BASE_DOMAIN + url;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Runs on a background thread. The returned value is passed to onPostExecute, which
            // does not read it.
            WebServiceHelper webServiceHelper = new WebServiceHelper();
            return webServiceHelper.soundFile(voiceUrl);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The local file name is the URL's last path segment: for a URL ending in
            // "/voice/a.amr", the player reads Doctor/a.amr under external storage.
            String fileName = voiceUrl.substring(voiceUrl.lastIndexOf("/") + 1);
            File file = new File(Environment.getExternalStorageDirectory(), "Doctor/" + fileName);
            try {
                // If a clip is already playing, the tap is ignored. Otherwise the shared player is
                // loaded and started. A player that has played before is no longer idle, so
                // setDataSource throws and control moves to the catch below.
                if (!media.isPlaying()) {
                    //播放文件
                    media.setDataSource(file.getAbsolutePath());
                    media.prepare();
                    media.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The retry releases the old player, replaces the shared field with a fresh one
                // and plays the file. Only IOException is caught here, so other failures propagate
                // out of onPostExecute.
                try {
                    media.release();
                    media = new MediaPlayer();
                    media.setDataSource(file.getAbsolutePath());
                    media.prepare();
                    media.start();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // The completion listener does nothing. After a clip ends, the player is not playing,
            // so the next tap goes through the release-and-recreate path above.
            media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    return;
                }
            });
        }
    }
}
