/*
 * Feeds a RecyclerView of template tiles, picking per position between a large tile, a small
 * horizontal tile with a blurred backdrop and a native banner ad slot, with a footer layout as the
 * fallback type. setTemplates builds the list by mixing incoming MaterialInfo items with synthetic
 * ad markers of kind 1000, so that each run of six templates is followed by an ad, and later pages
 * first finish the run left open at the end. getItemViewType maps each entry to a layout code,
 * onCreateViewHolder inflates the matching holder and stores the parent's context, and
 * onBindViewHolder hands binding to the holder. Helper classes reach the list and context through
 * static accessors.
 */
package app.channel.adapter;

import app.util.AppUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import app.channel.TemplateCache;
import app.config.DebugEggTrigger;
import app.model.MaterialInfo;
import app.net.AppState;
import app.net.BucketConfig;
import app.net.ReadyCallbackListener;
import app.net.ScreenUtils;

import com.ev.hoo.R;
import com.bumptech.glide.Glide;
import com.ev.vision.widget.ScaleImageView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int[] gradientColors0 = {-2621643, -10814759};

    public static final int[] gradientColors1 = {-7936, -4864711};

    public static final int[] gradientColors2 = {-732845, -170191};

    public static final int[] gradientColors3 = {-73408, -364390};

    public static final int[] gradientColors4 = {-16715010, -11555586};

    public static final int[] gradientColors5 = {-6561443, -16718930};

    public static final int[] gradientColors6 = {-65434, -6011470};

    public static final int[] gradientColors7 = {-404445, -45488};

    /**
     * Eight two-stop gradients, picked by position modulo 8, so position 11 takes entry 3. The
     * values are packed ARGB ints.
     */
    public static final int[][] gradientPalette = {
            gradientColors0,
            gradientColors1,
            gradientColors2,
            gradientColors3,
            gradientColors4,
            gradientColors5,
            gradientColors6,
            gradientColors7
    };

    /**
     * Set from the parent view in onCreateViewHolder, so it stays null until the first holder is
     * created. getItemBackground, the click listeners and the ad loader all read it later.
     */
    public Context context;

    /**
     * Holds templates and synthetic ad markers in display order, so an index here is an adapter
     * position and not a template index.
     */
    public List<MaterialInfo> items = new ArrayList<>();

    static {
        // Screen metrics are initialised once, when the class loads.
        ScreenUtils.init();
        float density = ScreenUtils.displayMetrics.density;
    }

    public TemplateAdapter(String channelId) {
    }

    public static List<MaterialInfo> itemsOf(TemplateAdapter adapter) {
        return adapter.items;
    }

    /**
     * The static accessors let listener and callback classes reach a holder's adapter state
     * without being inner classes.
     */
    public static Context getContext(TemplateAdapter adapter) {
        return adapter.context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each holder creation overwrites the shared context with the current parent's context.
        context = viewGroup.getContext();

        BaseViewHolder holder = null;
        // Codes 2000 to 2003 select corner variants of the large and small tiles, 1000 and 2005
        // the plain ones, 1003 the banner ad, and any other code, such as 1002, the footer.
        if (viewType == 2000) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.template_item_layout_top_left, viewGroup, false);
            holder = new ItemViewHolder(itemView);

        } else if (viewType == 2001) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.template_item_layout_top_right, viewGroup, false);
            holder = new ItemViewHolder(itemView);

        } else if (viewType == 1000) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.template_item_layout, viewGroup, false);
            holder = new ItemViewHolder(itemView);

        } else if (viewType == 2002) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.template_item_top_left_horizontal, viewGroup, false);
            holder = new HorizontalItemViewHolder(itemView);

        } else if (viewType == 2003) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.template_item_top_right_horizontal, viewGroup, false);
            holder = new HorizontalItemViewHolder(itemView);

        } else if (viewType == 2005) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.template_item_layout_horizontal, viewGroup, false);
            holder = new HorizontalItemViewHolder(itemView);

        } else if (viewType == 1003) {
            View adView = LayoutInflater.from(context).inflate(R.layout.template_banner_item_layout, viewGroup, false);
            holder = new BannerAdViewHolder(adView);

        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.template_footer_layout, viewGroup, false);
            holder = new FooterViewHolder(itemView);
        }
        return holder;

    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the list get the footer code 1002. Inside the list, ad markers map to
        // 1003, "16:9" items keep the large layout 1000, and every other ratio, including a null
        // one, uses the small layout 2005.
        int s = items.size();
        int viewType = 1000;
        if (position < s) {
            // Native-banner ad slot stored inside the items list.
            if (items.get(position).kind == 1000) {
                viewType = 1003;
            } else  if ("16:9".equals(items.get(position).lengthWidthRatio)) {

                if (position == 0) {
                    BucketConfig.isAlwaysEnabled();
                    BucketConfig.checkTopItemConfig();
                }

                if (position == 1) {
                    BucketConfig.isAlwaysEnabled();
                    BucketConfig.checkTopItemConfig();
                }
            } else {
                if (position == 0) {
                    BucketConfig.isAlwaysEnabled();
                    BucketConfig.checkTopItemConfig();
                }

                if (position == 1) {
                    BucketConfig.isAlwaysEnabled();
                    BucketConfig.checkTopItemConfig();
                }
                viewType = 2005;
            }


        } else {
            viewType = 1002;
        }
        return viewType;
    }



    abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        /**
         * Captures the enclosing adapter so holders and the helper classes given a holder can
         * reach its context and items.
         */
        final TemplateAdapter adapter = TemplateAdapter.this;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Called from onBindViewHolder with the adapter position. The tile holders ignore
         * positions at or past the list size.
         */
        public abstract void bind(int position);
    }

    public List<MaterialInfo> getItems() {
        return items;
    }

    class FooterViewHolder extends BaseViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int position) {

        }
    }

    // 大图模板:可显示外部图片 and 动态图
    class ItemViewHolder extends BaseViewHolder {

        /**
         * Large tile: a gradient placeholder background, a Glide-loaded static or animated image,
         * a corner mark and a click listener that opens the preview.
         */
        public TextView        titleView;
        public ScaleImageView   imageView;
        public View            rootView, silkView;
        public TextView        debugView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            // The debug, root and silk views are null-checked in bind, so a layout may lack them;
            // bind needs the title and image views.
            titleView  = itemView.findViewById(R.id.template_item_title);
            imageView = itemView.findViewById(R.id.template_item_img);
            debugView = itemView.findViewById(R.id.debug_view);
            rootView  = itemView.findViewById(R.id.item_rooter);
            silkView  = itemView.findViewById(R.id.home_list_item_silk);
        }

        @Override
        public void bind(int position) {

            if (position < items.size()) {
                MaterialInfo item = items.get(position);

                if (debugView != null && DebugEggTrigger.debugInfoEnabled) {
                    debugView.setVisibility(View.VISIBLE);
                    debugView.setText("title  = " + item.title + " id = " + item.id + ",  pos = " + position);
                }


                BucketConfig.isAlwaysEnabled();
                // The background is installed only when empty. ClearBackgroundTask sets it to null
                // once an image is ready, so a recycled holder gets a fresh drawable here.
                if (rootView != null && rootView.getBackground() == null) {
                    rootView.setBackground(getItemBackground(TemplateAdapter.this));
                }

                if (rootView != null) {
                    if (rootView.getBackground() != null && rootView.getBackground() instanceof GradientDrawable) {
                        GradientDrawable shapeDrawable = (GradientDrawable) rootView.getBackground();
                        // mutate gives this view its own drawable state, so recoloring one tile
                        // does not recolor others that share the resource. For example, position 9
                        // gets gradientPalette[1].
                        shapeDrawable.mutate();
                        int[] colorPalette = gradientPalette[position % 8];
                        shapeDrawable.setColors(colorPalette);
                    }
                }

                if (silkView != null) {
                    BucketConfig.isAlwaysEnabled();

                    silkView.setVisibility(View.GONE);
                }


                titleView.setText(item.title);

                imageView.setCornerMark(ScaleImageView.CORNER_NONE);

                String imgUrl;
                // The animated image is used only when the GIF bucket is on and the item has one;
                // otherwise the small static image URL is loaded.
                if (BucketConfig.isGifEnabled() && !TextUtils.isEmpty(item.dynamicImage)) {
                    imgUrl = item.dynamicImage;
                } else {
                    imgUrl = item.smallImageUrl;
                }
                BucketConfig.isAlwaysEnabled();
                Context ctx = getContext(TemplateAdapter.this);
                ClearBackgroundTask clearBackgroundTask = new ClearBackgroundTask(this);
                if (!TextUtils.isEmpty(imgUrl)) {
                    // skip loading into an activity that is already destroyed
                    boolean destroyed = false;
                    // With no adapter context the load falls back to AppState.appContext, and the
                    // destroyed-activity check is skipped.
                    if (ctx != null) {
                        destroyed = ctx instanceof Activity && ((Activity) ctx).isDestroyed();
                    } else {
                        ctx = AppState.appContext;
                    }
                    if (!destroyed) {
                        try {
                            // When the load succeeds, the listener runs ClearBackgroundTask, which
                            // removes the gradient placeholder behind the image. Load exceptions
                            // are only logged.
                            Glide.with(ctx).asDrawable().load(imgUrl)
                                    .listener(new ReadyCallbackListener(clearBackgroundTask)).into(imageView);
                        } catch (Exception e) {
                            Log.d("vision_tag", "glide load error, " + e.getMessage());
                        }
                    }
                }

                // Every branch sets a mark, so a recycled view cannot keep the NEW or HOT mark of
                // an earlier item.
                if (ScaleImageView.CORNER_NEW == item.label) {
                    imageView.setCornerMark(ScaleImageView.CORNER_NEW);
                } else if (ScaleImageView.CORNER_HOT == item.label) {
                    imageView.setCornerMark(ScaleImageView.CORNER_HOT);
                } else {
                    imageView.setCornerMark(ScaleImageView.CORNER_NONE);
                }

                BucketConfig.isAlwaysEnabled();
                // The title text is still set above, but the view is hidden on each bind.
                titleView.setVisibility(View.INVISIBLE);

                // Each bind installs a new listener that captures this item and position,
                // replacing the one left by any earlier binding of the recycled view.
                imageView.setOnClickListener(new PreviewClickListener(this, item, position));
            }
        }
    }

    /*
     * 小图模板
     */

    class HorizontalItemViewHolder extends BaseViewHolder {

        /**
         * Small tile: the image is loaded through a callback that blurs the bitmap into
         * blurBackground, and the corner mark sits on that backdrop.
         */
        public TextView        titleView;
        public ScaleImageView   imageView, blurBackground;
        public View            itemRoot, silkView;
        public TextView        debugView;

        public HorizontalItemViewHolder(View itemView) {
            super(itemView);


            titleView    = itemView.findViewById(R.id.template_item_title);
            imageView   = itemView.findViewById(R.id.template_item_img);
            blurBackground = itemView.findViewById(R.id.template_item_blur_bg);
            debugView   = itemView.findViewById(R.id.debug_view);
            itemRoot    = itemView.findViewById(R.id.item_rooter);
            silkView    = itemView.findViewById(R.id.home_list_item_silk);
        }

        @Override
        public void bind(int position) {

            if (position < items.size()) {
                MaterialInfo item = items.get(position);

                if (debugView != null && DebugEggTrigger.debugInfoEnabled) {
                    debugView.setVisibility(View.VISIBLE);
                    debugView.setText("title  = " + item.title + " id = " + item.id);
                }

                BucketConfig.isAlwaysEnabled();
                if (itemRoot != null) {
                    // Unlike the large tile, no background is installed here; an existing gradient
                    // is only recolored.
                    if (itemRoot.getBackground() != null && itemRoot.getBackground() instanceof GradientDrawable) {
                        GradientDrawable shapeDrawable = (GradientDrawable) itemRoot.getBackground();
                        shapeDrawable.mutate();
                        int[] colorPalette = gradientPalette[position % 8];
                        shapeDrawable.setColors(colorPalette);
                    }
                }

                if (silkView != null) {
                    BucketConfig.isAlwaysEnabled();

                    silkView.setVisibility(View.GONE);
                }


                titleView.setText(item.title);
                // In this layout the corner mark goes on the blur background view rather than on
                // the image.
                blurBackground.setCornerMark(ScaleImageView.CORNER_NONE);

                String imgUrl      = item.smallImageUrl;
                // "4:5" items switch the image to a 5 by 4 ratio; other ratios take back the
                // layout's 1 by 1, which a recycled holder may have lost.
                boolean bigStyle = "4:5".equals(item.lengthWidthRatio);

                if (ScaleImageView.CORNER_NEW == item.label) {
                    blurBackground.setCornerMark(ScaleImageView.CORNER_NEW);
                } else if (ScaleImageView.CORNER_HOT == item.label) {
                    blurBackground.setCornerMark(ScaleImageView.CORNER_HOT);
                } else {
                    blurBackground.setCornerMark(ScaleImageView.CORNER_NONE);
                }

                if (bigStyle) {
                    imageView.setRatio(5, 4);
                } else {
                    imageView.setRatio(1, 1);
                }

                // The loaded bitmap goes to BlurBitmapCallback, which posts a blurred copy into
                // blurBackground.
                AppUtil.loadImageWithCallback(getContext(TemplateAdapter.this), imgUrl, imageView, new BlurBitmapCallback(this));

                BucketConfig.isAlwaysEnabled();
                titleView.setVisibility(View.INVISIBLE);

                // The whole tile root takes the tap.
                itemRoot.setOnClickListener(new PreviewLaunchListener(this, item, position));

            }
        }

    }


    public class BannerAdViewHolder extends BaseViewHolder {

        /**
         * Native banner ad slot, used for the kind 1000 markers that setTemplates inserts.
         */
        public FrameLayout adContainer;

        public BannerAdViewHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.ad_container);
        }

        @Override
        public void bind(int position) {

            Log.d("vision_tag", "ad native banner , bind pos " + position);


            // Each bind creates and loads a new NativeAd. NativeAdBannerListener receives both
            // this holder and the ad so it can act on the load result.
            NativeAd  nativeAd = new NativeAd(getContext(TemplateAdapter.this), "YOUR_FB_NATIVE_PLACEMENT_ID");
            nativeAd.setAdListener(new NativeAdBannerListener(this, nativeAd));
            nativeAd.loadAd();
        }
    }

    public void setTemplates(List<MaterialInfo> list, int templateNo) {

        // On the first page, a list that TemplateCache.sameTemplates finds unchanged leaves the
        // adapter as it is and sends no notification.
        if (templateNo == 1 && TemplateCache.sameTemplates(this.items, list)) {
            // 无需更新
            return;
        }

        Log.d("vision_tag", "template origin no = " + templateNo + " list size = " + list.size());

        int offset = 0;
        // On later pages, offset is how many new templates are still needed to finish the
        // six-template run after the last ad. For example, 20 items with the last ad at index 17
        // leave 2 templates after it, so offset = 6 - 2 = 4.
        if (templateNo != 1 && this.items != null && this.items.size() > 0) {
            int size = this.items.size();
            int last = -1;
            for (int i = 0; i < size; i++) {
                MaterialInfo item = this.items.get(i);
                if (item.kind == 1000) {
                    last = i;
                }
            }

            // The check last > 0 leaves offset at 0 when no ad exists (last = -1) or when the only
            // ad is at index 0, so the new page starts its own run.
            if (last > 0) {
                offset = 6 - (size - 1 - last);
            }

            Log.d("vision_tag", "template size = " + size + " last = " + last + " offset = " + offset);
        }

        List<MaterialInfo> newList = new ArrayList<>();

        int listSize = list.size();
        // The first offset templates close the open run and an ad follows them. This reads
        // list.get(i) up to offset - 1, so the page must hold at least offset items.
        if (offset > 0) {

            for (int i = 0; i < offset; i++) {
                newList.add(list.get(i));
            }

            // 补齐广告
            MaterialInfo bannerAD = new MaterialInfo();
            bannerAD.kind = 1000;
            newList.add(bannerAD);
        }

        // s counts templates in the current run. After six have been added, an ad marker goes
        // before the seventh and s restarts at 1. For example, 14 templates with offset 0 give 6
        // templates, ad, 6 templates, ad, 2 templates, with no ad at the end.
        if (listSize > offset) {
            int i = offset;
            int s = 0;
            for (; i < listSize; i++) {
                if (s < 6) {
                    s++;
                } else {
                    MaterialInfo bannerAD = new MaterialInfo();
                    bannerAD.kind = 1000;
                    newList.add(bannerAD);
                    s = 1;
                }
                newList.add(list.get(i));
            }
        }

        Log.d("vision_tag", "template no = "+templateNo+" offset = " + offset + " list size = " + newList.size());

        // 第一次设置
        if (templateNo == 1) {
            // The first page replaces the list contents and redraws everything; later pages are
            // appended and reported as a range insert.
            if (this.items == null) {
                this.items = new ArrayList<>();
            } else {
                this.items.clear();
            }
            this.items.addAll(newList);
            notifyDataSetChanged();
        } else {

            int start = this.items.size();
            this.items.addAll(newList);
            int end = this.items.size();
            notifyItemRangeInserted(start + 1, end - start);
        }


    }

    /***
     * 获取背景
     */
    public static Drawable getItemBackground(TemplateAdapter adapter) {
        // Reads the context set by onCreateViewHolder, so calling this before any holder exists
        // throws a NullPointerException.
        Drawable d = adapter.context.getResources().getDrawable(R.drawable.home_list_item_bg);
        return d;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((BaseViewHolder) viewHolder).bind(i);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    /***
     * 解析缩放比
     */
    public static int[] parseScaleR(String scale) {
        // Splits at the first 'r': the text before it is h and the text after it is w. The result
        // is {w, h} only when both are positive; otherwise it is {0, 0}. For example, "16r9" gives
        // h = 16 and w = 9 and returns {9, 16}. A leading 'r' fails the q > 0 test.
        int[] ratios = new int[]{0, 0};
        if (!TextUtils.isEmpty(scale)) {
            int q = scale.indexOf("r");
            int h = 0;
            int w = 0;
            if (q > 0 && q < scale.length()) {
                String head = scale.substring(0, q);
                String foot = scale.substring(q + 1);

                Log.d("vision_tag", "scale, h = " + head + " w = " + foot);
                if (AppUtil.isNumeric(head)) {
                    h = Integer.valueOf(head);
                }
                if (AppUtil.isNumeric(foot)) {
                    w = Integer.valueOf(foot);
                }


            }

            if (h > 0 && w > 0) {
                ratios[0] = w;
                ratios[1] = h;
            }

        }

        return ratios;
    }

    /***
     * 解析宽高比
     */
    public static int[] parseAspectRatio(String scale) {
        // Same parsing with ':' as the separator. "4:5" gives h = 4 and w = 5 and returns {5, 4};
        // "16:9" returns {9, 16}. A missing or leading colon, or a non-numeric part, returns {0,
        // 0}.
        int[] ratios = new int[]{0, 0};
        if (!TextUtils.isEmpty(scale)) {
            int q = scale.indexOf(":");
            int h = 0;
            int w = 0;
            if (q > 0 && q < scale.length()) {
                String head = scale.substring(0, q);
                String foot = scale.substring(q + 1);

                Log.d("vision_tag", "scale, h = " + head + " w = " + foot);
                if (AppUtil.isNumeric(head)) {
                    h = Integer.valueOf(head);
                }
                if (AppUtil.isNumeric(foot)) {
                    w = Integer.valueOf(foot);
                }


            }

            if (h > 0 && w > 0) {
                ratios[0] = w;
                ratios[1] = h;
            }

        }

        return ratios;
    }

}
