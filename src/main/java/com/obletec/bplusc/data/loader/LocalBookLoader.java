package com.obletec.bplusc.data.loader;

/**
 * 描述：版面数据的加载回调：先报版面信息，再交出版面数据
 */
public interface LocalBookLoader {
    /** n为版面总数，offset为本版序号，page为本版名称 */
    void onPageInfo(int n, int offset, String page);

    /** obj为版面数据，type为其序号 */
    void onDataLoaded(Object obj, int type);
}
