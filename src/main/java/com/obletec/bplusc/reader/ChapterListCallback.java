/*
 * Passes a chapter picked from a list to the reader as an intent.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;

/**
 * 描述：章节目录所属的阅读器：目录中选了一章时转到该章（意图中带章节）
 */
public interface ChapterListCallback {
    void turnToChapter(Intent intent);
}
