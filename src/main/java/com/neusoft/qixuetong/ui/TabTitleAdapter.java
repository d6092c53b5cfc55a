/*
 * Builds one tab view for each page of a BasePagerAdapter, using the page title as its text. Each
 * getView call makes a new EdgeTextView and never reuses the view passed in. It turns the edge on
 * for titles judged wide, then adds a 4-character length filter and single-line mode.
 */
package com.neusoft.qixuetong.ui;

import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.qixuetong.ui.adapter.BaseTabAdapter;
import com.neusoft.qixuetong.ui.adapter.BasePagerAdapter;

final class TabTitleAdapter extends BaseTabAdapter
{
    private final BasePagerAdapter titles;
    final TabViewPager pager;

    TabTitleAdapter(TabViewPager pager, BasePagerAdapter adapter)
    {			
        this.pager = pager;
        titles = adapter;
    }

    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        String s = titles.getPageTitle(i);	//获取页签标题
        EdgeTextView edgetextview = new EdgeTextView(pager.getContext());
        edgetextview.setText(s);
        // 全角字符计2个宽度，其余计1个，达到8时显示边界
        boolean flag = false;
        // Titles of 4 characters or fewer never get the edge. A 5-character all-Chinese title
        // reaches 8 at its 4th character. "ABCDEFGH" reaches 8 only at its last letter, and
        // "ABCDE" totals 5 and stays plain.
        if(s.length() > 4)
        {
            int width = 0;
            int i1 = s.length();
            for(int k = 0; k < i1; k++)
            {
                char c = s.charAt(k);
                // U+0391 starts the Greek capitals and U+FFE5 is the full-width yen sign. This
                // range includes Greek, CJK and full-width forms, and each character in it counts
                // as 2.
                if(c >= '\u0391' && c <= '\uFFE5')
                    width += 2;
                else
                    width++;
                if(width >= 8)
                {
                    flag = true;
                    break;
                }
            }
        }
        edgetextview.setEdgeVisible(flag);
        edgetextview.setFilters(new android.text.InputFilter[] {
            new android.text.InputFilter.LengthFilter(4)
        });
        edgetextview.setSingleLine(true);
        return edgetextview;
    }

    public final int getCount()
    {
        return titles.getCount();//获取信息条数
    }
}
