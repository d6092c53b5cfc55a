/*
 * An AlertDialog that offers the ways of sharing an item and hands the share data to each of them.
 * One of two constructors stores that data in package-visible fields. onCreate inflates a layout,
 * sizes it to the screen and attaches a click listener to each row; each listener reads those
 * fields back, mostly through createShareIntent, and dismisses the dialog. One shared touch
 * listener colors the pressed row, and onWindowFocusChanged picks the icons each time the dialog
 * gains focus.
 */
package com.obletec.bplusc.reader.book;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.util.IntentKeys;
import com.mirotra.client.R;

public final class ShareDialog extends AlertDialog {

    private LinearLayout shareSinaLayout;
    private LinearLayout shareToWxLayout;
    private LinearLayout shareToCrowdLayout;

    /**
     * These package-visible fields are read directly by the row listeners, so renaming or removing
     * one breaks those listeners.
     */
    String bookName;
    String bigLogoUrl;
    String contentId;
    String chapterId;

    private String pendingTitle;

    String extraOne;

    String extraTwo;

    String extraFour;

    String extraFive;

    String extraThree;

    Context context;
    /**
     * Not final, because RecommendClickListener may shorten it in place before building its
     * message.
     */
    String quote;

    String shareType;
    private LinearLayout shareQrLayout;
    String mediaType;
    private LinearLayout recommendLayout;
    private String chapterName;
    private String authorName;

    private String extraSix;

    private ImageView wxFriendIcon;
    private ImageView crowdIcon;
    private ImageView sinaIcon;

    private String wxAppId;
    private final String wxAppIdKey = "wx_app_id";
    private com.tencent.mm.sdk.openapi.e wxApi;
    /**
     * False when the dialog is created over an MnPaperReader. In that case onCreate uses the
     * no_sms layout and attaches no RecommendClickListener.
     */
    private boolean showRecommend = true;

    /**
     * @param quote
     *            分享内容
     * @param bookName
     *            书名
     * @param shareType
     *            分享类型
     * @param contentId
     *            内容ID
     * @param chapterId
     *            章节ID
     * @param chapterName
     *            章节名
     * @param mtype
     *            内容类型
     */
    public ShareDialog(final Context context, String quote, String bookName, String bigLogo,
            String shareType, String contentId, String chapterId, String chapterName, String mtype) {
        // Constructor with a quote. The extra fields are set to null, and pendingTitle and
        // extraSix keep their default of null.
        super(context, R.style.sharePop);

        this.context = context;
        this.quote = quote;
        this.bookName = bookName;
        this.bigLogoUrl = bigLogo;
        this.shareType = shareType;
        this.contentId = contentId;
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.extraOne = null;
        this.extraTwo = null;
        this.extraThree = null;
        this.mediaType = mtype;
        this.extraFour = null;
        this.extraFive = null;
        if (context instanceof MnPaperReader) {
            showRecommend = false;
        } else {
            showRecommend = true;
        }

    }

    /**
     * Field initializers run right after super in each constructor, so this listener exists before
     * onCreate attaches it to the rows.
     */
    View.OnTouchListener touchListener = new ShareButtonTouchListener(this);

    public ShareDialog(Context context, String bookName, String bigLogoUrl, String shareType,
            String contentId, String chapterId, String extraOne, String extraTwo, String mediaType,
            String extraSix) {
        // Constructor without a quote. Because quote is null, RecommendClickListener builds a
        // default message; extraSix reaches createShareIntent as the url extra.
        super(context, R.style.sharePop);

        this.context = context;
        this.quote = null;
        this.bookName = bookName;
        this.bigLogoUrl = bigLogoUrl;
        this.pendingTitle = null;
        this.shareType = shareType;
        this.contentId = contentId;
        this.chapterId = chapterId;
        this.extraOne = extraOne;
        this.extraTwo = extraTwo;
        this.extraThree = null;
        this.mediaType = mediaType;
        this.extraSix = extraSix;
        this.extraFour = null;
        this.extraFive = null;
        if (context instanceof MnPaperReader) {
            showRecommend = false;
        } else {
            showRecommend = true;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int margin = 0;
        // The margin comes off the screen width. For example, 1080 px gives 1080 - 80 = 1000, and
        // 480 px gives 480 - 60 = 420.
        if (dm.widthPixels >= 720) {
            margin = 80;
        } else {
            margin = 60;
        }
        int dialogWidth = dm.widthPixels - margin;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = null;
        // The no_sms layout is used whenever showRecommend is false. The recomm_to_friend lookup
        // further down is gated by the same flag, so the two choices stay in step.
        if (showRecommend) {
            contentView = inflater.inflate(R.layout.share_list_dialog, null);
        } else {
            contentView = inflater.inflate(R.layout.share_list_dialog_no_sms, null);
        }
        setContentView(contentView, new LinearLayout.LayoutParams(dialogWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        ImageButton cancelButton = (ImageButton) contentView.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new ShareCancelClickListener(this));

        ImageView line1 = (ImageView) findViewById(R.id.line_1);
        ViewGroup.LayoutParams lp = line1.getLayoutParams();
        // Sets the height in raw pixels, not density-scaled units.
        lp.height = 2;
        line1.setLayoutParams(lp);

        // These icons are replaced in onWindowFocusChanged, which runs after onCreate, so they
        // must be assigned here first.
        sinaIcon = (ImageView) findViewById(R.id.sina_icon);
        wxFriendIcon = (ImageView) findViewById(R.id.share_to_wx_image);
        crowdIcon = (ImageView) findViewById(R.id.share_to_crowd_image);
        // wechat layout
        wxAppId = getWxAppId();
        // The friend and crowd rows share touchListener but get their own click listeners. The app
        // id read just above is kept for onWindowFocusChanged.
        shareToWxLayout = (LinearLayout) findViewById(R.id.share_to_wx);
        shareToWxLayout.setOnClickListener(new WeixinShareClickListener(this));
        shareToWxLayout.setOnTouchListener(touchListener);
        // wechat crowd layout
        shareToCrowdLayout = (LinearLayout) findViewById(R.id.share_to_crowd);
        shareToCrowdLayout.setOnClickListener(new CrowdShareClickListener(this));
        shareToCrowdLayout.setOnTouchListener(touchListener);

        if (showRecommend) {
            recommendLayout = (LinearLayout) findViewById(R.id.recomm_to_friend);
            recommendLayout.setOnClickListener(new RecommendClickListener(this));
            recommendLayout.setOnTouchListener(touchListener);
        }

        shareSinaLayout = (LinearLayout) findViewById(R.id.share_sina_layout);
        shareSinaLayout.setOnClickListener(new SinaShareClickListener(this));
        shareSinaLayout.setOnTouchListener(touchListener);

        LinearLayout share_list_fourth_raw = (LinearLayout) findViewById(R.id.share_list_fourth_raw);

        shareQrLayout = (LinearLayout) findViewById(R.id.share_qr_layout);

        // shareType is dereferenced here, so it must be non-null when the dialog is created. For
        // "7" the fourth row is hidden, while the QR click listener below is still attached.
        if (shareType.equals("7")) {
            share_list_fourth_raw.setVisibility(View.GONE);
        }

        shareQrLayout.setOnClickListener(new QrShareClickListener(this));
        shareQrLayout.setOnTouchListener(touchListener);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // A new wxApi is built on every focus gain, so the icons follow the current result of
            // wxApi.a(). True shows the normal friend and crowd icons; false shows the uninstalled
            // variants.
            wxApi = com.tencent.mm.sdk.openapi.n.a(context, wxAppId);
            if (wxApi.a()) {
                wxFriendIcon.setImageResource(R.drawable.share_wx_friend);
                crowdIcon.setImageResource(R.drawable.share_wx_crowd);
            } else {
                wxFriendIcon.setImageResource(R.drawable.share_wx_friend_uninstalled);
                crowdIcon.setImageResource(R.drawable.share_wx_crowd_uninstalled);
            }
            sinaIcon.setImageResource(R.drawable.share_weibo_sina);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Reads the WeChat app id from the application's meta-data.
     */
    private String getWxAppId() {
        // Looks up wx_app_id in the application meta-data. If the package lookup throws or there
        // is no meta-data bundle, the initial value is returned. A bundle without the key gives
        // getString's null.
        String appIdKey = "";
        String pkgName = context.getPackageName();
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName,
                    PackageManager.GET_META_DATA);
            if (null != appInfo.metaData) {
                appIdKey = appInfo.metaData.getString(wxAppIdKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return appIdKey;
    }

    /**
     * Only feeds the AUTHOR_NAME_TAG extra of createShareIntent, so it must be called before a row
     * is tapped to have any effect.
     */
    public void setAuthorName(String author) {
        this.authorName = author;
    }

    /**
     * Builds an intent for cls that carries every share field as an extra, null values included.
     * The crowd, friend, Sina and QR listeners all use it. The quote goes under contentKey, the
     * extra fields under rtId, ppId, std, statusKey and extendKey, and extraSix under urlKey.
     */
    final Intent createShareIntent(Context c, Class cls) {
        Intent i = new Intent(c, cls);
        i.putExtra("contentID", contentId);
        i.putExtra("chapterID", chapterId);
        i.putExtra("CHAPTER_NAME_TAG", chapterName);

        i.putExtra(IntentKeys.bookName, bookName);
        i.putExtra(IntentKeys.bigLogo, bigLogoUrl);
        i.putExtra(IntentKeys.contentKey, quote);
        i.putExtra(IntentKeys.shareObject, shareType);

        i.putExtra(IntentKeys.rtId, extraOne);
        i.putExtra(IntentKeys.ppId, extraTwo);
        i.putExtra(IntentKeys.std, extraThree);

        i.putExtra(IntentKeys.typeKey, mediaType);

        i.putExtra(IntentKeys.urlKey, extraSix);

        i.putExtra(IntentKeys.statusKey, extraFour);
        i.putExtra(IntentKeys.extendKey, extraFive);
        i.putExtra("AUTHOR_NAME_TAG", authorName);
        return i;
    }
}
