/*
 * Builds ViewPager pages that each show a slide's image, title and description, with the image
 * sized from the screen width. instantiateItem inflates a page, adds it to the container and
 * returns the view itself as the page key. isViewFromObject compares that key by identity, and
 * destroyItem removes it. Each new page overwrites the static info-panel reference, and
 * setPrimaryItem overwrites it again, so setVisibleInfor acts on whichever panel was stored last.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.model.Slider;

import java.util.List;

public class SliderAdapter extends PagerAdapter {

    private LayoutInflater layoutInflater;
    private final Context context;
    private final List<Slider> lista;
    private Resources resources;
    /**
     * Static field that holds the info panel of the current primary page (or of the most recently
     * instantiated page until a primary page is set). It is
     * shared by all instances, and setVisibleInfor throws if it is called before any page is
     * built.
     */
    private static LinearLayout mViewInforSlider;

    public SliderAdapter(Context context, List<Slider> lista) {
        this.context = context;
        this.lista = lista;

    }

    @Override
    public int getCount() {
        // lista must be non-null; its size is the page count.
        return lista.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Pages are keyed by their own views, which is what instantiateItem returns.
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.template_slider_layout, container, false);
        mViewInforSlider = (LinearLayout) view.findViewById(R.id.view_infor_slider);
        ImageView imageView;
        TextView txtTitulo;
        TextView txtDescricao;
        imageView = view.findViewById(R.id.sliderImage);
        txtDescricao = view.findViewById(R.id.sliderDesc);
        txtTitulo = view.findViewById(R.id.sliderTitulo);
        Slider slider = lista.get(position);

        try {
            // Image width is the screen width in dp minus 194, and the height is 4 dp more. For
            // example, a 411 dp wide screen gives 217 dp by 221 dp, which is then converted to
            // pixels.
            int widthDps = Math.round(this.getdpWidth() - 194);
            imageView.getLayoutParams().width = getDpToPx(widthDps);
            imageView.getLayoutParams().height = getDpToPx(widthDps + 4);
            imageView.setBackgroundResource(slider.getImagem());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            txtDescricao.setText(slider.getDescricao());
            txtTitulo.setText(slider.getTitulo());

            container.addView(view);
            return view;
        } catch (OutOfMemoryError e) {
            // Fall back to a bitmap scaled to a fixed size
            Bitmap bmp = BitmapFactory.decodeResource(container.getResources(), slider.getImagem());

            // Scales the decoded bitmap to exactly 445 by 802 pixels, ignoring aspect ratio; an
            // 890 by 1604 bitmap gets factors of 0.5 and 0.5. Here the image is set as the
            // ImageView's drawable rather than its background.
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            int newWidth = 445;
            int newHeight = 802;
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            Bitmap resizedBitmap = Bitmap.createBitmap(
                    bmp, 0, 0, width, height, matrix, true);

            BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);
            imageView.setImageDrawable(bmd);
            txtDescricao.setText(slider.getDescricao());
            txtTitulo.setText(slider.getTitulo());

            container.addView(view);
            return view;
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast requires the root of template_slider_layout to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // Points the shared panel at the page now shown, so setVisibleInfor targets that page.
        mViewInforSlider = (LinearLayout) ((View) object).findViewById(R.id.view_infor_slider);
    }

    public static void setVisibleInfor(int visibility) {
        mViewInforSlider.setVisibility(visibility);
    }


    public float getdpWidth() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Screen width in dp; for example, 1080 pixels at density 2.625 gives about 411.4.
        return (metrics.widthPixels / metrics.density);
    }

    private int getDpToPx(int dps) {
        // Resources are fetched once and cached for later conversions.
        if (resources == null)
            resources = context.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, resources.getDisplayMetrics()));
    }
}
