package com.obletec.bplusc.bookshelf;

/**
 * 欢迎页看完（滑过最后一页，或在最后一页停留到时）
 */
public interface WelcomeCallback
{
    void finishWelcome();
}
