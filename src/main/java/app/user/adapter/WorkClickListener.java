/*
 * Opens a confirm screen for a tapped work in the user's grid, chosen by the entry's number: 1
 * opens ConfirmActivity and 2 opens VideoConfirmActivity, while any other value or a null path
 * opens nothing. Both launch through the owning fragment with request code 1000, so the result
 * lands in UserFragment.onActivityResult.
 */
package app.user.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import app.model.FileEntry;

import com.ev.vision.activity.ConfirmActivity;
import com.ev.vision.activity.VideoConfirmActivity;

public class WorkClickListener implements View.OnClickListener {
    public final WorksAdapter.WorkViewHolder holder;
    public final FileEntry item;
    public final int position;

    public WorkClickListener(WorksAdapter.WorkViewHolder holder, FileEntry item, int position) {
        this.holder = holder;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (item.number == 1) {
            if (item.path != null) {
                Intent intent = new Intent(holder.outer.activity, ConfirmActivity.class);
                intent.putExtra("video_page_from_user_key",true);
                intent.putExtra("video_local_path_extra", item.path);
                // position is the adapter index captured at bind time; when the confirm screen
                // returns it with result 999, UserFragment removes that row.
                intent.putExtra("video_work_pos_extra", position);
                holder.outer.fragment.startActivityForResult(intent, 1000, null);
            }
        }else if(item.number == 2){
            if (item.path != null) {
                Intent intent = new Intent(holder.outer.activity, VideoConfirmActivity.class);
                intent.putExtra("video_page_from_user_key",true);
                intent.putExtra("video_local_path_extra", item.path);
                intent.putExtra("video_work_pos_extra", position);
                holder.outer.fragment.startActivityForResult(intent, 1000, null);
            }
        }
        // The log runs for every tap, including taps that opened nothing.
        Log.d("vision_tag", "item click pos = " + position + " localpath = " + item.path);
    }
}
