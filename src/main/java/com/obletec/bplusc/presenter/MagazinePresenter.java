/*
 * One class for four magazine actions: the request type passed in sets both the message 'what' and
 * the action name.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 描述：杂志阅读页的请求，请求类型即应答消息的what：
 * INFO（2，getMagazineInfo，参数contentId）杂志信息和本人的书签；
 * PAGE（8，getMagazinePage，参数contentId、chapterId、page）一页的标题、正文和图片；
 * LAYOUT（10，getMagazineLayout，参数contentId）版面，即各章及其页数；
 * CHAPTER（11，getMagazineChapter，参数contentId、chapterId）章信息，结果码说明是否可读（收费未订购为2053，需要月票为7107）。
 */
public class MagazinePresenter extends AbsPresenter {
    public static final int INFO = 2;

    public static final int PAGE = 8;

    public static final int LAYOUT = 10;

    public static final int CHAPTER = 11;

    private final int requestType;

    public MagazinePresenter(Handler handler, int requestType) {
        super(handler);
        // Any int is accepted; nothing here checks it against the four constants.
        this.requestType = requestType;
    }

    @Override
    protected int getRequestType() {
        return requestType;
    }

    @Override
    protected String getAction() {
        switch (requestType) {
            case INFO:
                return "getMagazineInfo";
            case PAGE:
                return "getMagazinePage";
            case LAYOUT:
                return "getMagazineLayout";
            default:
                // Any value other than INFO, PAGE or LAYOUT sends getMagazineChapter, while 'what'
                // keeps the given value.
                return "getMagazineChapter";
        }
    }
}
