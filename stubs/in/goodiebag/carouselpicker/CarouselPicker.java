// Stand-in for the CarouselPicker library (not served here): a support ViewPager whose adapter shows one drawable per page.
package in.goodiebag.carouselpicker;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class CarouselPicker extends ViewPager {

    public CarouselPicker(Context context) {
        super(context);
    }

    public CarouselPicker(Context context, AttributeSet attrs) {
        // This stub hands the attributes only to ViewPager and adds none of the carousel setup,
        // such as the visible-item count or the page transformer, that the library applies in its
        // constructor.
        super(context, attrs);
    }

    public interface PickerItem {
        int getDrawable();
    }

    public static class DrawableItem implements PickerItem {

        private final int drawable;

        public DrawableItem(int drawable) {
            this.drawable = drawable;
        }

        @Override
        public int getDrawable() {
            return drawable;
        }
    }

    public static class CarouselViewAdapter extends PagerAdapter {

        private final Context context;
        private final List<PickerItem> items;

        // drawable: the library's item layout choice; the stand-in has one layout, an ImageView per page.
        public CarouselViewAdapter(Context context, List<PickerItem> items, int drawable) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(items.get(position).getDrawable());
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
