/*
 * Opens the tapped history row in a reader activity started from the owner's parent. The content
 * id, name, cover URL, chapter and position are passed as extras.
 */
package com.obletec.bplusc.recentlyread;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.RecentlyReadItem;

/**
 * 描述：点击最近阅读的一行，从记下的章节和位置打开阅读：杂志（类型3）用杂志阅读，类型2和5不打开，
 * 其余用图书阅读
 */
final class ItemClickListener implements AdapterView.OnItemClickListener
{
    final RecentlyReadView owner;

    ItemClickListener(RecentlyReadView owner)
    {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        RecentlyReadItem item = (RecentlyReadItem) owner.historyAdapter.getItem(position);
        if (item == null)
        {
            return;
        }
        // A type that does not parse falls back to -1, which matches none of 2, 3 or 5, so such
        // rows open in the book reader.
        int type = StringUtils.parseIntOrDefault(item.contentType, -1);
        if (type == 2 || type == 5)
        {
            return;
        }
        Intent intent = new Intent(owner.mParent, type == 3 ? MagazineReader.class : BookReader.class);
        intent.putExtra("CONTENT_ID_TAG", item.contentId);
        intent.putExtra("BOOKNAME_TAG", item.contentName);
        intent.putExtra("BIG_LOGO_TAG", item.coverUrl);
        // The chapter extra is left out when the id is empty or is the literal text "null", so the
        // reader sees no chapter id at all in those cases.
        if (!StringUtils.isEmpty(item.chapterId) && !"null".equals(item.chapterId))
        {
            intent.putExtra("CHAPTER_ID_TAG", item.chapterId);
        }
        // A position that does not parse is sent as 0.
        intent.putExtra("CHAPTER_NUM_TAG", StringUtils.parseIntOrDefault(item.position, 0));
        owner.mParent.startActivity(intent);
    }
}
