/*
 * Handles a tap on a small horizontal tile's root view. It records the same analytics bundle
 * (template id, channel id, position, realtime flag) under "event_m_tpl", then starts a preview
 * activity for the item. The realtimePreview flag decides which activity opens.
 */
package app.channel.adapter;

import app.util.AppUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;


import app.model.MaterialInfo;

import com.ev.vision.activity.VideoNewPreviewActivity;
import com.ev.vision.activity.VideoPreviewActivity;

public class PreviewLaunchListener implements View.OnClickListener {

    public final MaterialInfo item;
    public final int         position;
    public final TemplateAdapter.HorizontalItemViewHolder holder;

    public PreviewLaunchListener(TemplateAdapter.HorizontalItemViewHolder holder, MaterialInfo item, int position) {
        this.holder = holder;
        this.item = item;
        this.position = position;

    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("param_template_id", item.id);
        bundle.putString("param_channel_id", item.channelId);
        bundle.putInt("param_template_pos", position);
        bundle.putInt("param_real_time",item.realtimePreview);
        // The position logged is the adapter position, which counts the ad markers mixed into the
        // list.
        AppUtil.logAnalyticsEvent("event_m_tpl", bundle);

        Intent intent = null;
        // A value of 1 opens VideoNewPreviewActivity and every other value opens
        // VideoPreviewActivity.
        if(item.realtimePreview == 1){
            intent = new Intent(TemplateAdapter.getContext(holder.adapter), VideoNewPreviewActivity.class);
        }else {
            intent = new Intent(TemplateAdapter.getContext(holder.adapter), VideoPreviewActivity.class);
        }
        // The preview screen receives the item under "template_extra" and no other extras.
        intent.putExtra("template_extra", item);
        TemplateAdapter.getContext(holder.adapter).startActivity(intent);
    }
}
