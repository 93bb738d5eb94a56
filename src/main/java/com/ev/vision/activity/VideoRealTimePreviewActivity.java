/*
 * Screen that plays a live preview of a video template with the user's photos, quotes, music and
 * recording, and hands the result on to the render screen. onCreate reads the template folder,
 * photos and quotes from the intent and, if the folder is known, loads the template config on a
 * background task; otherwise it waits for download messages over EventBus, which it turns into
 * uiHandler messages. Once the config loads, rebuildTemplate fills replaceablePaths, one entry per
 * template asset, and builds a new SXTemplate and player. Crop, quotes and music screens report
 * back through onActivityResult, which updates state and rebuilds or restarts the player.
 * createdVideoPath is cleared whenever an edit makes an earlier render stale.
 */
package com.ev.vision.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtil;

import app.vision.listeners.ActivityCallback;
import app.ads.AdManager;
import app.base.AdActivity;
import app.base.MusicSelectionListener;
import app.base.PhotoChangeListener;
import app.base.PreviewBitmapListener;
import app.base.PreviewHandler;
import app.base.PreviewPlaybackListener;
import app.base.PreviewPlayerStateListener;
import com.ev.vision.message.DownloadMessage;
import app.model.DownloadTask;
import app.model.PhotoItem;
import app.model.QuoteItem;
import app.model.TemplateConfig;
import app.model.TextUiElement;
import app.music.cut.AudioCutDialog;
import app.net.BucketConfig;
import app.net.FileUtils;
import app.net.MaxHeightUpdater;
import app.net.StatusBarUtils;
import app.permission.PermissionHelper;
import app.picture.adapter.RealtimeAdapter;
import app.record.RecordDialogFragment;

import com.bumptech.glide.Glide;
import com.ev.hoo.R;
import com.ev.vision.download.DownloadService;
import com.ev.vision.music.MusicLibraryActivity;
import com.ev.vision.pictureselect.PictureSelectorActivity;
import com.ev.vision.quotes.QuotesActivity;
import com.ev.vision.widget.ProgressBar_dark;
import com.ev.vision.widget.ScaleImageView;
import com.github.ybq.android.spinkit.SpinKitView;
import com.quaveren.sxvideoengine.SXPlayerSurfaceView;
import com.quaveren.sxvideoengine.SXTemplate;
import com.quaveren.sxvideoengine.SXTemplatePlayer;
import com.quaveren.sxvideoengine.SXTextCanvas;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * 模板编辑：预览，准备进入编辑
 */
public class VideoRealTimePreviewActivity extends AdActivity implements  View.OnClickListener,RealtimeAdapter.OnPictureSelectedListener,ProgressBar_dark.OnCloseClickListener, ActivityCallback {

    /**
     * Request codes for the child screens; REQUEST_CODE_RENDER is also compared against the result
     * code in onActivityResult.
     */
    public static int REQUEST_CODE_RENDER = 9999;
    public static int REQUEST_CODE_QUOTES = 9998;
    public static int REQUEST_CODE_MUSIC = 9997;


    /**
     * Every download and progress message below goes through this handler, so the views it changes
     * are touched on the main thread.
     */
    public final Handler uiHandler = new PreviewHandler(this);
    /**
     * Static, so the chosen music outlives this activity instance and is reapplied by startPlayer
     * on every resume.
     */
    public  static DownloadTask selectedMusic;
    public String whereFrom;
    public ScaleImageView coverView;
    public SpinKitView loadingSpin;
    public View rootLayout;
    public View progressLayout;
    public View topView;
    public ProgressBar_dark materialProgress;
    public View backButton;
    public View renderButton;
    public RecyclerView previewList;
    public SXPlayerSurfaceView playerView;
    public Typeface typeface;
    public View musicButton;
    public String ratioStr;
    /**
     * Slot whose crop is in progress; set by cropPhoto and read when the crop result comes back.
     */
    public int currentPhotoIndex =0;
    public int  nextIndex=0;
    public ImageView btnMusicCd;
    public TemplateConfig templateInfo ;
    public String smallImagePath;
    public String filePath;
    public String recordPath;
    public ArrayList<PhotoItem> photoInfos;
    /**
     * One entry per template asset, in asset order: photo paths for photo assets and rendered
     * quote images for text assets. It is sized in onCreate to the photo count plus the quote
     * count.
     */
    public String[] replaceablePaths;
    public RecordDialogFragment recorder;
    public String  templateId;
    public String  createdVideoPath ;
    public RealtimeAdapter previewAdapter;
    public View quotesButton;
    public ArrayList<String> quotesList =new ArrayList<>();
    public ArrayList<QuoteItem> quotesInfos = new ArrayList<>();
    public View btnRecord;
    /**
     * Set once the template config has loaded; until then startPlayer keeps the root layout
     * hidden.
     */
    public boolean playerReady  = false;;
    public boolean autoStart = true;;
    public   SXTemplate template;
    public SXTemplatePlayer player;
    /**
     * lastRenderClickTime is set only in onCreate, so the render debounce only covers the first
     * second after the screen opens.
     */
    public static String lastPath;public long lastRenderClickTime;
    public static String selectedMusicPath;
    public static boolean onAudioChanged;

    /**
     * Static accessors that expose this instance's fields and findMaterialPath to code that holds
     * the activity.
     */
    public static SXTemplatePlayer getPlayer(VideoRealTimePreviewActivity a) { return a.player; }
    public static SXTemplatePlayer getPreviewPlayer(VideoRealTimePreviewActivity a) { return a.player; }
    public static Handler getUiHandler(VideoRealTimePreviewActivity a) { return a.uiHandler; }
    public static ScaleImageView getCoverView(VideoRealTimePreviewActivity a) { return a.coverView; }
    public static ProgressBar_dark getMaterialProgress(VideoRealTimePreviewActivity a) { return a.materialProgress; }
    public static View getProgressLayout(VideoRealTimePreviewActivity a) { return a.progressLayout; }
    public static View getMusicButton(VideoRealTimePreviewActivity a) { return a.musicButton; }
    public static ImageView getMusicCdView(VideoRealTimePreviewActivity a) { return a.btnMusicCd; }
    public static String getRecordPath(VideoRealTimePreviewActivity a) { return a.recordPath; }
    public static String getTemplateId(VideoRealTimePreviewActivity a) { return a.templateId; }
    public static int getNextIndex(VideoRealTimePreviewActivity a) { return a.nextIndex; }
    public static String getFilePath(VideoRealTimePreviewActivity a) { return a.filePath; }
    public static void setFilePath(VideoRealTimePreviewActivity a, String path) { a.filePath = path; }
    public static boolean isAutoStart(VideoRealTimePreviewActivity a) { return a.autoStart; }
    public static void setAutoStart(VideoRealTimePreviewActivity a, boolean autoStart) { a.autoStart = autoStart; }
    public static String resolveMaterialPath(VideoRealTimePreviewActivity a, String id) { return a.findMaterialPath(id); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BucketConfig.isAlwaysEnabled();
        setContentView(R.layout.activity_new_real_time_preview);
        typeface = AppUtil.loadTypeface("avenir_black");
        StatusBarUtils.setStatusBarMode(this, false);
        rootLayout = findViewById(R.id.real_time_preview_rooter);
        progressLayout = findViewById(R.id.video_confirm_progress_fl);
        loadingSpin =  findViewById(R.id.video_loading_spin);
        // Kept invisible until startPlayer runs with playerReady set, so the UI is not shown
        // before a template exists.
        rootLayout.setVisibility(View.INVISIBLE);
        findViewById(R.id.photo_list_layout);

        smallImagePath = getIntent().getStringExtra("small_img_extra");
        topView = findViewById(R.id.confirm_top_view);
        backButton = findViewById(R.id.confirm_back_view);
        materialProgress = findViewById(R.id.video_material_progress);
        materialProgress.setTitle(R.string.loading);
        this.materialProgress.setOnCloseClickListener(this);
        coverView = findViewById(R.id.video_confirm_cover);
        coverView.setVisibility(View.VISIBLE);
        playerView = findViewById(R.id.player_view);
        renderButton =  findViewById(R.id.btn_render);
        quotesButton =  findViewById(R.id.btn_quotes);
        musicButton =  findViewById(R.id.btn_music);
        btnRecord =  findViewById(R.id.btn_record);
        btnMusicCd = findViewById(R.id.btn_cd);
        // Loads the small cover image, which covers the player until startPlayer hides it.
        AppUtil.preloadImage(this,smallImagePath,new PreviewBitmapListener(this));

        previewList =   findViewById(R.id.realtime_preview_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        previewList.setLayoutManager(layoutManager);
        backButton.setOnClickListener(this);
        renderButton.setOnClickListener(this);
        quotesButton.setOnClickListener(this);
        if(musicButton!=null) musicButton.setOnClickListener(this);
        if(btnMusicCd!=null)btnMusicCd.setOnClickListener(this);
        if(btnRecord!=null)btnRecord.setOnClickListener(this);
        progressLayout.setOnClickListener(this);

        TextView btnText = findViewById(R.id.btn_render_tv);
        BucketConfig.isAlwaysEnabled();
        if(typeface!=null &&btnText!=null){
            btnText.setTypeface(typeface);
        }
        BucketConfig.isAlwaysEnabled();
        int topHeight  = getResources().getDimensionPixelSize(R.dimen.size_35dp);
        // Only on systems without light status bar support is the top view's height limited after
        // layout.
        if (!StatusBarUtils.supportsLightStatusBar()&&topView!=null) {
            topView.post(new MaxHeightUpdater(topView, topHeight));
        }

        createdVideoPath= getIntent().getStringExtra("video_create_path");
        ratioStr = getIntent().getStringExtra("h_w_ratio_extra");
        photoInfos = (ArrayList<PhotoItem>) getIntent().getSerializableExtra("photo_info_extra");
        quotesInfos = (ArrayList<QuoteItem>) getIntent().getSerializableExtra("quotes_info_extra");
        templateId = getIntent().getStringExtra("id_extra");
        filePath = getIntent().getStringExtra("file_path_extra");
        whereFrom = getIntent().getStringExtra("where_from");
        Log.d("vision_tag","real time init path = "+filePath);
        // Without a folder in the intent, falls back to a downloaded material folder named by the
        // template id; this can still be null if nothing has been downloaded yet.
        if(TextUtils.isEmpty( filePath)){
            filePath = findMaterialPath(templateId);
        }
        Log.d("vision_tag","real time init path after  = "+filePath);
        previewAdapter = new RealtimeAdapter();
        previewAdapter.setItems(photoInfos);
        previewAdapter.listener = this;
        previewList.setAdapter(previewAdapter);
         // This check runs before the null lists are replaced, so a missing quotes extra hides the
         // quotes button.
         if(quotesInfos!=null && quotesInfos.size() >0) {
            Bundle extras = new Bundle();
            extras.putString("param_template_id",templateId);
            AppUtil.logAnalyticsEvent("event_q_exp",extras);
             quotesButton.setVisibility(View.VISIBLE);
         }else{
             quotesButton.setVisibility(View.GONE);
         }
         if(photoInfos == null){
             photoInfos = new ArrayList<>();
         }
         if(quotesInfos==null){
             quotesInfos = new ArrayList<>();
         }
        // Sized after the lists are defaulted to empty, so a missing extra counts as zero slots.
        // For example, 4 photos and 2 quotes give 6 entries.
        replaceablePaths = new String[photoInfos.size()+quotesInfos.size()];
         // The guard stops a second registration if onCreate runs again on a registered instance.
         if(!EventBus.getDefault().isRegistered(this)) {
             EventBus.getDefault().register(this);
         }
        lastRenderClickTime = System.currentTimeMillis();
        // With no folder yet, nothing loads here; onResume shows the download progress layout, and
        // the download messages drive it.
        if(filePath!=null){
            new PreviewLoadTask().execute(new String[]{filePath});
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("vision_tag","real time path = "+filePath);
        // A missing folder means the material is still downloading, so the spinner gives way to
        // the progress layout.
        if(filePath==null){
            loadingSpin.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }
        startPlayer();
    }

        /**
         * Called on resume, after each edit result and when loading finishes. It shows the root
         * layout only once the template is ready, always hides the cover, and reapplies the chosen
         * music before starting, so a player rebuilt by rebuildTemplate keeps the selected audio.
         */
        public void startPlayer() {
            Log.d("vision_tag","VideoRealTimePreviewActivity==startPlayer");
            if(playerReady) {
                if(loadingSpin!=null)loadingSpin.setVisibility(View.INVISIBLE);
                rootLayout.setVisibility(View.VISIBLE);
            }
            if ( coverView != null) {
                coverView.setVisibility(View.GONE);
            }
            if(player!=null) {
                if(selectedMusic!=null&&!TextUtils.isEmpty( selectedMusic.md5)){
                    player.replaceAudio(selectedMusic.md5);
                }
                player.start();
            }
    }




    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

            Log.d("vision_tag","VideoRealTimePreviewActivity==onActivityResult" + requestCode + "==" + resultCode + "===" + data);

            // A cancelled crop changes nothing, so playback just resumes.
            if (resultCode == Activity.RESULT_CANCELED && requestCode == UCrop.REQUEST_CROP) {

                startPlayer();
            } else if (resultCode == Activity.RESULT_OK
                    && (requestCode == UCrop.REQUEST_CROP)) {
                // Writes the crop output into the slot chosen in cropPhoto. When the decoded image
                // is smaller than the sizes stored on the item, it is rescaled to them and saved
                // over the crop file. Both bitmaps are then recycled to free their memory at once.
                Uri resultUri = UCrop.getOutput(data);
                if (photoInfos != null && photoInfos.size() > currentPhotoIndex && resultUri != null) {
                    photoInfos.get(currentPhotoIndex).setUri(resultUri);
                    photoInfos.get(currentPhotoIndex).path = resultUri.getPath();
                    Bitmap mBitmap = BitmapFactory.decodeFile(photoInfos.get(currentPhotoIndex).path);
                    if (mBitmap != null && mBitmap.getHeight() < photoInfos.get(currentPhotoIndex).width && mBitmap.getWidth() < photoInfos.get(currentPhotoIndex).height) {
                        Bitmap afterBitmap = AppUtil.scaleBitmap(mBitmap, photoInfos.get(currentPhotoIndex).height, photoInfos.get(currentPhotoIndex).width);
                        FileUtils.saveBitmap(afterBitmap, resultUri.getPath());
                        if (afterBitmap != null && !afterBitmap.isRecycled()) {
                            afterBitmap.recycle();
                        }
                    }
                    if (mBitmap != null && !mBitmap.isRecycled()) {
                        mBitmap.recycle();
                    }
                }
                // Refreshes only the edited thumbnail, then rebuilds the template so the new image
                // reaches the player.
                previewAdapter.notifyItemRangeChanged(currentPhotoIndex,1,null);
                rebuildTemplate();
                 startPlayer();
            } else if (resultCode == REQUEST_CODE_RENDER) {
                createdVideoPath= data.getStringExtra("video_create_path");
                startPlayer();

            } else if(resultCode == PictureSelectorActivity.RESULT_FINISH){
                setResult(PictureSelectorActivity.RESULT_FINISH);
                this.finish();
            } else if (requestCode == REQUEST_CODE_QUOTES) {
                if(data!=null) {
                    // Only reached when none of the result-code branches above matched. New quote
                    // texts replace the old ones and are drawn into the text assets by
                    // rebuildTemplate.
                    quotesList = data.getStringArrayListExtra("quotes_list");
                    rebuildTemplate();
                     startPlayer();
                }
            } else if (requestCode == REQUEST_CODE_MUSIC) {
                // Leaving the music screen without a choice keeps the current music and player as
                // they are.
                if(data==null|| data.getSerializableExtra("music_path")==null)
                    return;
                createdVideoPath= null;
                selectedMusic = (DownloadTask)data.getSerializableExtra("music_path");
                // A track with an empty md5 is stored but not applied, and the plain music button
                // stays visible.
                if(!TextUtils.isEmpty(selectedMusic.md5)){
                    btnMusicCd.setVisibility(View.VISIBLE);
                    Glide.with(this).load(R.drawable.cd_play).into(btnMusicCd);
                    musicButton.setVisibility(View.GONE);
                    if(player!=null){
                        player.replaceAudio(selectedMusic.md5);
                    }
                }
            }

        }


    @Override
    public void onBackPressed() {
        Bundle extras = new Bundle();
        extras.putString("param_template_id",templateId);
        AppUtil.logAnalyticsEvent("event_rtrt_prback",extras);
        // Returns the current photo list, under the file path key, and any created video to the
        // caller with result code 1005.
        Intent intent = new Intent();
        intent.putExtra("file_path_extra",photoInfos);
        intent.putExtra("video_create_path",createdVideoPath);
        setResult(1005,intent);
        this.finish();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_back_view) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_render) {
            // Ignores render taps within 1000 ms of lastRenderClickTime.
            if(System.currentTimeMillis() - lastRenderClickTime < 1000 )return;
            Bundle extras = new Bundle();
            extras.putString("param_template_id",templateId);
            AppUtil.logAnalyticsEvent("event_rtrt_render",extras);
            // The confirm screen gets the template folder and the same replaceablePaths the
            // preview uses, so it renders what is being shown.
            Intent intent = new Intent(this, VideoConfirmActivity.class);
            intent.putExtra("real_time_preview_template", filePath);
            intent.putExtra("real_time_preview_source", replaceablePaths);
            intent.putExtra("id_extra", templateId);
            intent.putExtra("video_confirm_from", "source_real_time");
            intent.putExtra("small_img_extra", smallImagePath);
            intent.putExtra("video_create_path", createdVideoPath);
            intent.putExtra("h_w_ratio_extra",ratioStr);
            intent.putExtra("quotes_info_extra",quotesInfos);
            intent.putExtra("where_from",whereFrom);
            if(selectedMusic == null){
                intent.putExtra("event_music_changed",0);
            }else{
                intent.putExtra("event_music_changed",1);
            }
            // Template length in milliseconds: for duration 150 and fps 30 this is 150*1000/30 =
            // 5000.
            intent.putExtra("template_duration",(long) (templateInfo.duration*1000/templateInfo.fps));
            intent.putStringArrayListExtra("quotes_list",quotesList);
            // The render-start event is logged only when no video exists for the current edits;
            // each edit clears createdVideoPath.
            if(TextUtils.isEmpty(createdVideoPath)){
                extras.putString("param_template_id",templateId);
                AppUtil.logAnalyticsEvent("event_render_start",extras);
            }
            startActivityForResult(intent, REQUEST_CODE_RENDER);
            AdManager.showInterstitial("YOUR_PLACEMENT_ID");
        }else if (v.getId() == R.id.btn_quotes) {
            // Changing quotes makes any earlier render out of date, so the stored video path is
            // dropped.
            createdVideoPath= null;
            Bundle extras = new Bundle();
            extras.putString("param_template_id",templateId);
            AppUtil.logAnalyticsEvent("event_q_open",extras);
            Intent intent = new Intent(this, QuotesActivity.class);
             intent.putExtra("param_template_id",templateId);
            // Tells the quotes screen how many text slots the template has.
            intent.putExtra("quotes_number",quotesInfos.size());
            startActivityForResult(intent, REQUEST_CODE_QUOTES);
        }else if (v.getId() == R.id.btn_music) {
            Intent intent = new Intent(this, MusicLibraryActivity.class);
            intent.putExtra("music_duration",(long) (templateInfo.duration*1000/templateInfo.fps));
            startActivityForResult(intent, REQUEST_CODE_MUSIC);

        }else if (v.getId() == R.id.btn_cd) {
            // The CD button opens the library when no music is set yet; otherwise it pauses
            // playback and opens the trim dialog for the current track.
            if(selectedMusic == null){
                Intent intent = new Intent(this, MusicLibraryActivity.class);
                intent.putExtra("music_duration",(long) (templateInfo.duration*1000/templateInfo.fps));
                startActivityForResult(intent, REQUEST_CODE_MUSIC);
            }else {
                AppUtil.logAnalyticsEvent("event_music_change",(Bundle) null);
                if(player!= null)
                    player.pause();
                AudioCutDialog.show(this,selectedMusic,true,new MusicSelectionListener(this));
            }
        }else if (v.getId() == R.id.btn_record) {
            Bundle ext = new Bundle();
            AppUtil.logAnalyticsEvent("event_rec_start",ext);

                // Playback is paused so it does not play over the recording.
                if(player!= null)
                    player.pause();
            recorder = new RecordDialogFragment();
            // The recorder gets the template's own audio file found by the load task, if any, and
            // the template length in milliseconds.
            recorder.secondaryPath = recordPath;
            recorder.duration = templateInfo.duration*1000/templateInfo.fps;
            RecordDialogFragment.showRecorder(this, recorder,new PreviewPlaybackListener(this));
        }

    }


    @Override
    public  void  onRequestPermissionsResult(int requestCode, String[] paramArrayOfString, int[] paramArrayOfInt) {
        super.onRequestPermissionsResult(requestCode, paramArrayOfString, paramArrayOfInt);
            int bool = 1;

            for(int grantResult : paramArrayOfInt) {
                bool = bool != 0 && grantResult == 0 ? 1 : 0;
            }

    }


    @Override
    public void onPause() {
        super.onPause();
        // The player keeps its position; onResume calls startPlayer to resume.
        if(player!= null)
            player.pause();
    }

    @Override
    public void onDestroy() {
        // Stops the player and drops the EventBus subscription so download messages no longer
        // reach a destroyed screen; lastPath is static, so it is cleared here.
        if(player!= null)
            player.stop();
        EventBus.getDefault().unregister(this);
        lastPath = null;
        super.onDestroy();
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    /**
     * Parses the template config off the main thread and looks for the template's audio file.
     * recordPath is written on the background thread and read later from the UI.
     */
    public class PreviewLoadTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] objects) {
            String[] params = (String[]) objects;
            TemplateConfig info = null;
            try {
                info = new TemplateConfig(params[0],VideoRealTimePreviewActivity.this);
                // music.aac is preferred; music.mp3 is used only when the aac file is missing or
                // empty.
                long r_size = FileUtils.getFileSize(params[0]+"/music.aac");
                if( r_size>0){
                    recordPath = params[0]+"/music.aac";
                }else{
                    r_size = FileUtils.getFileSize(params[0]+"/music.mp3");
                    if(r_size>0){
                        recordPath = params[0]+"/music.mp3";
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (IllegalArgumentException argEx){
                argEx.printStackTrace();
            }
            return info;
        }

        @Override
        public void onPostExecute(Object result) {
            TemplateConfig  templateConfig = (TemplateConfig)result;
            if(templateConfig != null) {
                templateInfo = templateConfig;
                // The music button appears only when duration divided by fps is above zero, i.e.
                // the template has length.
                if(templateInfo.duration/templateInfo.fps >0&& musicButton!=null){
                    musicButton.setVisibility(View.VISIBLE);
                }
                // playerReady is set before rebuildTemplate and startPlayer so the root layout
                // becomes visible when the player starts.
                playerReady = true;
                rebuildTemplate();
                // Playback starts right away only if this activity is the top task activity and
                // the screen is on; otherwise it starts when onResume calls startPlayer.
                boolean isInForground = false;
                ActivityManager mAm = (ActivityManager) VideoRealTimePreviewActivity.this.getSystemService("activity");
                List taskList = mAm.getRunningTasks(1);
                if (!taskList.isEmpty()) {
                    ComponentName componentName = ((ActivityManager.RunningTaskInfo)taskList.get(0)).topActivity;
                    if (componentName.getClassName().equals(VideoRealTimePreviewActivity.class.getName())) {
                        PowerManager powerManager = (PowerManager) VideoRealTimePreviewActivity.this.getSystemService(POWER_SERVICE);
                        if (powerManager.isScreenOn()) {
                            isInForground = true;
                        }
                    }
                }
                if(isInForground) {
                    startPlayer();
                }
                }
        }
    }
    /**
     * Fills replaceablePaths from the loaded config and swaps in a new SXTemplate and player.
     * Every call builds a new player, so callers run startPlayer afterwards to play it and reapply
     * music.
     */
    public  void rebuildTemplate(){

        String templatePath = filePath;
        if( templateInfo!=null&& templateInfo.assets!=null){
            // the font carries over to later quotes that do not set their own
            String font = "CarbonPhyber-Regular";
            int photoItemCount = 0;
            // Slot i follows asset i in template order. Photo assets (type 1) take photoInfos in
            // turn and text assets (type 2) take quotes in turn, so each list is read in the
            // order the template lists its assets.
            int quoteItemCount = 0;for(int i = 0;i<templateInfo.assets.size();i++){

                // A photo slot uses the edited or cropped path when set, otherwise the item's
                // name. Photo assets beyond the photo list leave their entry unchanged.
                if (templateInfo.assets.get(i).type == 1) {
                    if(photoInfos.size()>photoItemCount)
                    if(!TextUtils.isEmpty(photoInfos.get(photoItemCount).path)){
                        replaceablePaths[i] = photoInfos.get(photoItemCount).path;
                    }else{
                        replaceablePaths[i] = photoInfos.get(photoItemCount).name;
                    }
                    photoItemCount++;
                }else if(templateInfo.assets.get(i).type == 2){
                    TextUiElement element = (TextUiElement) templateInfo.assets.get(i).element;
                    SXTextCanvas textCanvas = element.textCanvas;

                    // When the user picked quotes, slots past the last picked quote get a single
                    // space; with none picked, each text slot shows its default text.
                    if(quotesList.size()>0){
                        if(quotesList.size()<quoteItemCount+1){
                            textCanvas.setContent(" ");
                        }else  {
                            // Wraps the quote at about 15 characters: a word goes on a new line
                            // when the running length would pass 15. For "the quick brown fox
                            // jumps over" the sums are 4, 10, 16, then fox gives 19 and breaks, so
                            // the text is "the quick brown \nfox jumps over ".
                            String[] words = quotesList.get(quoteItemCount).split("\\ ");

                            StringBuffer buffer = new StringBuffer();
                            int sumLength = 0;
                            for (int k = 0; k < words.length; k++) {
                                sumLength += words[k].length();
                                if (sumLength > 15) {
                                    buffer.append("\n"+words[k] + " ");
                                    sumLength = words[k].length() + 1;
                                } else {
                                    buffer.append(words[k] + " ");
                                    sumLength++;
                                }

                            }
                            String text = buffer.toString();
                            textCanvas.setContent((text));
                        }

                    }else{
                        textCanvas.setContent(quotesInfos.get(quoteItemCount).defaultText);

                    }
                    if(quotesInfos.size()>quoteItemCount){
                        if(!TextUtils.isEmpty(quotesInfos.get(quoteItemCount).font)){
                            font = quotesInfos.get(quoteItemCount).font;
                        }
                        // The font file is loaded from the app's assets by name, and only slots
                        // that have a quote entry get a font.
                        Typeface tf = Typeface.createFromAsset( getAssets(),"fonts/" + font + ".ttf");

                        if(tf!=null) {
                            textCanvas.setFont(tf);
                        }
                    }
                    // The file name carries the slot number and the current time, so each rebuild
                    // writes a new image rather than overwriting one the old player may still use.
                    String  tPath= getExternalCacheDir()+ File.separator +templateId+"_quotes_"+(quoteItemCount+1)+System.currentTimeMillis()+".png";
                    String path = textCanvas.saveToPath( tPath);
                    textCanvas.saveToPath( path);
                    replaceablePaths[i] = path;
                    quoteItemCount++;
                }


            }
        }else{
            // Without asset data, photos fill the entries in list order and text slots are not
            // filled.
            for(int i = 0;i<photoInfos.size();i++){

                if(!TextUtils.isEmpty(photoInfos.get(i).path)){
                    replaceablePaths[i] = photoInfos.get(i).path;
                }else
                    replaceablePaths[i] = photoInfos.get(i).name;
            }
        }
            // Built from the folder path and the filled entries; commit comes before handing the
            // template to the view, which returns the player used everywhere else.
            template = new SXTemplate(templatePath, SXTemplate.TemplateUsage.kForPreview);
            template.setReplaceableFilePaths(
                    replaceablePaths);
            template.commit();
             player =  playerView.setTemplate(template);
            player.setPlayCallback(new PreviewPlayerStateListener(this));

    }



    @Override
    public void onPictureSelected( String uri,  int position) {
        // Permission handling comes first; the listener receives the tapped position.
        PermissionHelper.request(this, position,new PhotoChangeListener(this));
    }

    /**
     * set material loading progress percent
     */
    public void sendProgress(int intValue) {
        // Message 1001 carries the download percent in arg1 for uiHandler to show.
        Message message = uiHandler.obtainMessage();
        message.what = 1001;
        message.arg1 = intValue;
        uiHandler.sendMessage(message);
    }

    /**
     * Static so listeners can start a crop for a slot. The source is the item's original name, and
     * the output goes to crop_<index>.jpg in the crop folder, one reused file per slot.
     */
    public static void cropPhoto(VideoRealTimePreviewActivity content,int index){
        if(content.photoInfos!=null&&(content.photoInfos.size()>index)){
            String path = content.photoInfos.get(index).name;
            File destFile = new File( FileUtils.cropDir);
            if (!destFile.exists())
                destFile.mkdirs();
            if (destFile.canWrite())
                destFile.setWritable(true);
            String  srcPath = FileUtils.cropDir+"crop_" + index+".jpg";
            destFile = new File(srcPath);
            // The output file is created empty before the crop screen writes into it.
            try {
                if (!destFile.exists()) {
                    destFile.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Records which slot is being cropped so the crop result in onActivityResult updates
            // the right item.
            content.createdVideoPath = null;
            content.currentPhotoIndex = index;
             if(content.photoInfos!=null&&(content.photoInfos.size()>index)) {
                 PhotoItem item = content.photoInfos.get(index);
                 // The crop uses the slot's stored height and width and the group name at index+1,
                 // so slot 0 reads group name 1.
                 AppUtil.startCrop(content, path, srcPath, item.height, item.width, content.templateInfo.groupNames.get(index+1));
                 Bundle extras = new Bundle();
                 extras.putString("param_template_id",content.templateId);
                 AppUtil.logAnalyticsEvent("event_rtrt_photoedit",extras);

             }
        }
    }

    /**
     * Message 1002 tells uiHandler the material has finished downloading.
     */
    public void onMaterialDownloaded(String id) {
        Message message = uiHandler.obtainMessage();
        message.what = 1002;
        uiHandler.sendMessage(message);
        Bundle extras = new Bundle();
        extras.putString("param_template_id",templateId);
        extras.putString("param_template_download_id",id);
        AppUtil.logAnalyticsEvent("event_down_material",extras);
    }

    /**
     * send a message to the Handler when the material download starts
     */
    public void sendMaterialLoaded() {
        // Message 1000 signals the start of a download to uiHandler.
        Message message = uiHandler.obtainMessage();
        message.what = 1000;
        uiHandler.sendMessage(message);
    }

    /**
     * Looks in the material folder for a subfolder whose name equals the id and returns the path
     * of its first entry as listed. It returns null for an empty id, no match, an empty subfolder
     * or any exception.
     */
    public final String findMaterialPath(String id){
        if(TextUtils.isEmpty(id))
            return null;
        String path = null;
        try {
            File[] folders = FileUtils.listFilesSafe(FileUtils.materialDir);

            if (folders != null && folders.length > 0) {
                for (File f : folders) {
                    String md5 = f.getName();
                    if (id.equals(md5) && f.isDirectory()) {
                        File[] numbFiles = f.listFiles();
                        if (numbFiles != null && numbFiles.length > 0)
                            path = numbFiles[0].getAbsolutePath();
                        // Stops at the first matching name even when its folder is empty.
                        break;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return path;
    }



    public void onMaterialDownloadFailed(String id) {
        Bundle extras = new Bundle();
        extras.putString("param_template_id",templateId);
        extras.putString("param_template_download_id",id);
        AppUtil.logAnalyticsEvent("event_down_material_failed",extras);
    }

    @Override
    public void onClose() {
        // Closing the progress view stops the download service and leaves the screen.
        DownloadService.stop(this);
        this.finish();
    }

    /**
     * Sticky, so the last download message already posted is delivered as soon as onCreate
     * registers. Delivery is on the main thread, and only messages for this template id are
     * handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void getDownloadMessage(DownloadMessage msg) {
        if (msg != null) {
            Log.d("vision_tag","real time msg = "+msg.message+" msgid = "+msg.messageId);
            if (templateId.equals(msg.message)) {
                if (DownloadMessage.DOWNLOAD_START.equals(msg.messageId)) {
                    sendMaterialLoaded();
                } else if (DownloadMessage.DOWNLOAD_PROGRESS.equals(msg.messageId)) {
                    // The progress value is parsed with Integer.valueOf before being sent as a
                    // percent.
                    sendProgress(Integer.valueOf(msg.progress));
                } else if (DownloadMessage.DOWNLOAD_FINISH.equals(msg.messageId)) {
                    onMaterialDownloaded(msg.message);
                } else if (DownloadMessage.DOWNLOAD_FAIL.equals(msg.messageId)) {
                    onMaterialDownloadFailed(msg.message);
                }
            }
        }
    }

}
