/*
 * List adapter over the owning block's chapters list that shows each chapter title in a reused row
 * with its time field hidden. On every bind the row is first given the normal color, then
 * recolored from the block's color map if it matches currentChapter.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletec.bplusc.reader.catalog.model.ChapterItem;
import com.mirotra.client.R;

/**
 * 章节列表适配器
 */
public final class ChapterListAdapter extends BaseAdapter
{
    final LocalBookChapterListBlock owner;
    private LayoutInflater inflater;

    public ChapterListAdapter(LocalBookChapterListBlock localBookChapterListBlock)
    {
        this.owner = localBookChapterListBlock;
        // The inflater is taken once from the block's context and reused for every new row.
        inflater = LayoutInflater.from(localBookChapterListBlock.context);
    }

    public final int getCount()
    {
        return owner.chapters.size();
    }

    public final Object getItem(int position)
    {
        return owner.chapters.get(position);
    }

    public final long getItemId(int position)
    {
        // The position doubles as the id, so ids shift whenever the chapters list changes order.
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder vHolder;
        // A row and its holder are built once; recycled rows get their holder back from the view
        // tag.
        if (convertView == null )
        {
            vHolder = new ViewHolder(owner);
            convertView = inflater.inflate(R.layout.bookmark_list_one_item, null);
            vHolder.titleView = (TextView)convertView.findViewById(R.id.text);
            vHolder.timeView = (TextView)convertView.findViewById(R.id.addtime);
            // The addtime field is hidden in every row this adapter builds.
            vHolder.timeView.setVisibility(View.GONE);
            convertView.setTag(vHolder);
        }
        else
        {
            vHolder = (ViewHolder)convertView.getTag();
        }
        ChapterItem chapterItem = (ChapterItem)owner.chapters.get(position);
        String chapterTitle = chapterItem.title;
        String chapterUrl = chapterItem.href;
        long chapterOffset = chapterItem.chapterOffset;
        // The normal color is set before the match check so that a recycled row does not keep a
        // highlight left over from another chapter.
        vHolder.titleView.setTextColor(owner.normalTextColor);
        if (owner.currentChapter != null)
        {
            // Chapters with a non-empty href are matched by href. Those without are matched by
            // offset, e.g. an item at chapterOffset 1200 is highlighted when the current chapter's
            // offset is also 1200.
            if (chapterUrl != null && chapterUrl.length() > 0)
            {
                if (chapterUrl.equals(owner.currentChapter.href))
                	vHolder.titleView.setTextColor(owner.context.getResources().getColor(((Integer) LocalBookChapterListBlock.getColorMap().get(
							"textColor")).intValue()));
            }
            else if (chapterOffset == owner.currentChapter.chapterOffset)
                vHolder.titleView.setTextColor(owner.context.getResources().getColor(((Integer) LocalBookChapterListBlock.getColorMap().get(
						"textColor")).intValue()));
        }
        // A null or empty title is replaced by the first-page string only when showFirstPage is
        // set.
        if ((owner.showFirstPage) && (chapterTitle == null || chapterTitle.length() == 0))
        {
            chapterTitle = owner.context.getString(R.string.chapter_first_page);
        }
        vHolder.titleView.setText(chapterTitle);
        return convertView;
    }
}
