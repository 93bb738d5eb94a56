/*
 * Takes a loaded bitmap, blurs it into a mutable ARGB_8888 copy with RenderScript's intrinsic
 * blur, and posts the result to the holder's blur background through a SetBitmapRunnable. A failed
 * copy or a failed blur still posts an image, either the original bitmap or the unblurred copy, so
 * the background is not left empty. Posting hands the work to the view's thread, which is the
 * thread Android requires for setting the image.
 */
package app.channel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import app.net.BitmapCallback;

/***
 * 模糊图片回调
 */
public class BlurBitmapCallback implements BitmapCallback {

    public final TemplateAdapter.HorizontalItemViewHolder holder;

    public BlurBitmapCallback(TemplateAdapter.HorizontalItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onBitmapReady(Bitmap bp) {
        // A null bitmap posts nothing, so the background keeps whatever it showed before.
        if (bp != null) {
            Context context = TemplateAdapter.getContext(holder.adapter);
            Bitmap output = null;
            try {
                // The copy is the blur's destination and must be mutable so that the output
                // allocation can be written back into it.
                output = bp.copy(Bitmap.Config.ARGB_8888, true);
            } catch (Exception | Error e) {
                // copy failed: the original bitmap is shown unblurred
            }

            if (output != null) {
                RenderScript rs = null;
                try {
                    rs = RenderScript.create(context);
                    ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                    Allocation tmpIn = Allocation.createFromBitmap(rs, bp);
                    Allocation tmpOut = Allocation.createFromBitmap(rs, output);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        scriptIntrinsicBlur.setRadius(10.0f);
                    } else {
                        scriptIntrinsicBlur.setRadius(10.0f); //最大只能25
                    }
                    scriptIntrinsicBlur.setInput(tmpIn);
                    scriptIntrinsicBlur.forEach(tmpOut);
                    tmpOut.copyTo(output);
                    // The allocations and the script are released only when the blur succeeds,
                    // while the finally block destroys the RenderScript context on every path that
                    // created one.
                    tmpIn.destroy();
                    tmpOut.destroy();
                    scriptIntrinsicBlur.destroy();
                } catch (Exception | Error error) {
                    // blurring is best effort; the copy is shown as is
                } finally {
                    if (rs != null) {
                        rs.destroy();
                    }
                }
                bp = output;
            }

            // Layouts without a blur view skip the post, because post needs a view to run on.
            if (holder.blurBackground != null) {
                holder.blurBackground.post(new SetBitmapRunnable(this, bp));
            }


        }

    }
}
