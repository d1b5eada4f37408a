package com.renrovel.offline.views.CustomViews;

import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.renrovel.cast.android.R;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerticalViewPagerTest
{
    @Test
    public void pagesMoveVerticallyInAnAppCompatActivity()
    {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VerticalViewPager pager = new VerticalViewPager(activity);
        TextView[] pages = new TextView[2];
        for (int i = 0; i < pages.length; i++)
        {
            pages[i] = new TextView(activity);
            pages[i].setText(R.string.app_name);
        }
        pager.setAdapter(new PagerAdapter()
        {
            @Override public int getCount() { return pages.length; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public Object instantiateItem(ViewGroup container, int position)
            {
                container.addView(pages[position]);
                return pages[position];
            }
        });
        activity.setContentView(pager, new ViewGroup.LayoutParams(100, 200));
        pager.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 100, 200);

        pager.setCurrentItem(1, false);

        Assert.assertEquals("Renrovel Cast", pages[0].getText().toString());
        Assert.assertEquals(-200f, pages[0].getTranslationY(), 0.01f);
        Assert.assertEquals(0f, pages[1].getTranslationY(), 0.01f);
    }
}
