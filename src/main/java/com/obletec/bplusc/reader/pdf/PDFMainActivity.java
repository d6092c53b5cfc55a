package com.obletec.bplusc.reader.pdf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.pdf.toolbar.BrightSettingView;
import com.obletec.bplusc.reader.pdf.toolbar.PDFReaderProgressView;
import com.obletec.bplusc.reader.pdf.toolbar.ProgressInfo;
import com.obletec.bplusc.reader.widget.BarListener;
import com.obletec.bplusc.settings.BrightSettings;
import com.mirotra.client.R;


/**
 * 描述：PDF阅读界面。打开intent的data所指的PDF（file或content），用android.graphics.pdf.PdfRenderer渲染页面；
 * 左右翻页（pageGallery）或上下滚动（pageList），工具栏有进度、亮度、日夜、裁边、放大、横竖屏、书签和目录。
 */
public class PDFMainActivity extends CMActivity implements DayModeListener {
    /** The file open in the reader; emptied when the reader is left. */
    public static String currentBookPath = "";

    static DayModeListener dayModeListener;

    Context context;
    DisplayMetrics displayMetrics;
    final Handler uiHandler = new Handler(Looper.getMainLooper());

    PDFToolsBar toolsBar;
    PageGallery pageGallery;
    ListView pageList;
    CropView cropView;
    PageAdapter pageAdapter;
    PageNavigator pageNavigator;
    BookmarkManager bookmarkManager;
    CatalogView catalogView;
    PDFReaderProgressView progressView;
    BrightSettingView brightSettingView;

    ReaderMode readerMode = ReaderMode.GALLERY;
    boolean dayMode = true;
    int brightness;
    float targetScale = 1.0F;
    boolean cropApplied = false;
    private String title;

    /** Previous and next page buttons and the seek bar of the progress panel. */
    final BarListener progressListener = new BarListener() {
        @Override
        public void onBottomBarAction(ToolbarButton button) {
            int current = pageGallery.getSelectedItemPosition();
            if (button == ToolbarButton.PREBUTTON) {
                showPage(current - 1);
            } else if (button == ToolbarButton.NEXTBUTTON) {
                showPage(current + 1);
            }
        }

        @Override
        public void onSeekProgress(int index, int progress) {
            showPage(index);
        }
    };

    /** The brightness panel's seek bar: applied to the window and stored. */
    final BarListener brightnessListener = new BarListener() {
        @Override
        public void onBottomBarAction(ToolbarButton button) {
        }

        @Override
        public void onSeekProgress(int index, int progress) {
        }

        @Override
        public void onBrightnessInput(int value) {
            brightness = value;
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.screenBrightness = value / 255.0F;
            getWindow().setAttributes(attributes);
            AppConfig.setBrightness(value);
            AppConfig.save();
        }
    };

    /**
     * Runs off the UI thread after UiSyncRunnable: finds the printed part of the current page and
     * offers it as the crop frame.
     */
    final Runnable afterSyncTask = new Runnable() {
        @Override
        public void run() {
            Bitmap page = pageAdapter.getPage(pageGallery.getSelectedItemPosition(), pageGallery.getWidth());
            final RectF bounds = PageNavigator.contentBounds(page);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    cropView.setCropFraction(bounds);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        displayMetrics = getResources().getDisplayMetrics();
        // The stored orientation is the one the toolbar switched to last (crop is refused in landscape).
        setRequestedOrientation(AppConfig.isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        brightness = AppConfig.getBrightness();
        BrightSettings.setBright(this, AppConfig.isAutoBrightness());

        Uri data = getIntent().getData();
        try {
            ParcelFileDescriptor input = getContentResolver().openFileDescriptor(data, "r");
            pageNavigator = new PageNavigator(input);
        } catch (Exception e) {
            Toast.makeText(this, R.string.open_file_fail, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        currentBookPath = data.getPath();
        title = data.getLastPathSegment();
        bookmarkManager = new BookmarkManager(this, data.toString());
        catalogView = new CatalogView(this);
        dayModeListener = this;

        FrameLayout root = new FrameLayout(this);
        pageAdapter = new PageAdapter(this);
        pageList = new ListView(this);
        pageList.setAdapter(pageAdapter);
        pageList.setVisibility(View.GONE);
        pageGallery = new PageGallery(this);
        pageGallery.setAdapter(pageAdapter);
        cropView = new CropView(this);
        cropView.setVisibility(View.GONE);
        toolsBar = new PDFToolsBar(this);
        toolsBar.setVisibility(View.GONE);
        for (View view : new View[] { pageList, pageGallery, cropView, toolsBar }) {
            root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setContentView(root);

        toolsBar.setTitle(title);
        toolsBar.setListener(new ToolbarActionHandler(this));
        toolsBar.setModeSelectListener(new ReaderModeListener(this));
        toolsBar.updateOrientation();
        pageGallery.setEventListener(new ToolbarHideListener(this));
        AdapterView.OnItemClickListener tapListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toolsBar.toggle();
            }
        };
        pageGallery.setOnItemClickListener(tapListener);
        pageList.setOnItemClickListener(tapListener);
        pageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    toolsBar.hidePanel();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        pageGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pageNavigator.goToPage(position + 1);
                updateProgressView();
                toolsBar.refresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        toolsBar.refresh();
    }

    @Override
    protected void onDestroy() {
        if (dayModeListener == this) {
            dayModeListener = null;
        }
        if (progressView != null) {
            progressView.release();
        }
        closeDocument();
        super.onDestroy();
    }

    /** The day button changed the brightness, so an open brightness panel follows it. */
    @Override
    public void onDayModeChanged(boolean dayMode) {
        updateBrightSettingView();
    }

    /** Goes to page index (0-based) in both page views; other values are ignored. */
    void showPage(int index) {
        if (index < 0 || index >= pageAdapter.getCount()) {
            return;
        }
        pageGallery.setSelection(index);
        pageList.setSelection(index);
        pageNavigator.goToPage(index + 1);
        updateProgressView();
        toolsBar.refresh();
    }

    /** The progress panel shows the navigator's current page. */
    void updateProgressView() {
        if (progressView == null) {
            return;
        }
        int page = pageNavigator.getCurrentPage(), count = pageNavigator.getPageCount();
        progressView.setChapterInfo(new ProgressInfo(title, page, count));
        progressView.setButtonEnabled(ToolbarButton.PREBUTTON, page > 1);
        progressView.setButtonEnabled(ToolbarButton.NEXTBUTTON, page < count);
    }

    /**
     * The page popup goes with the progress panel: shown above it when the panel opens, hidden
     * when the same tap closes it.
     */
    void preparePanel() {
        boolean closing = toolsBar.isPanelShowing() && toolsBar.getActiveButton() == ToolbarButton.PROGRESSBUTTON;
        progressView.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        progressView.setPopupVisible(toolsBar.bottomBar, toolsBar.bottomBar.getHeight() + progressView.getMeasuredHeight(), !closing);
    }

    void updateBrightSettingView() {
        if (brightSettingView != null) {
            brightSettingView.setBrightProgress(brightness);
        }
    }

    /** Leaves crop mode; a frame smaller than the page crops every page to it. */
    void exitCropMode() {
        RectF crop = cropView.getCropFraction();
        if (crop.width() < 1.0F || crop.height() < 1.0F) {
            pageAdapter.setCrop(crop);
            pageAdapter.notifyDataSetChanged();
            cropApplied = true;
        }
        setReaderMode(ReaderMode.GALLERY);
    }

    float getCurrentScale() {
        View page = pageGallery.getSelectedView();
        return page instanceof PageView ? ((PageView) page).getScale() : 1.0F;
    }

    /** Applies targetScale to the current page (ZoomLatchTask, on the UI thread). */
    void zoomCurrentPage() {
        View page = pageGallery.getSelectedView();
        if (page instanceof PageView) {
            ((PageView) page).setScale(targetScale);
        }
    }

    /** Where the current page is drawn, in the coordinates of the views over the gallery. */
    RectF getPageRect() {
        View page = pageGallery.getSelectedView();
        if (!(page instanceof PageView)) {
            return new RectF(0, 0, 0, 0);
        }
        RectF rect = ((PageView) page).getPageRect();
        rect.offset(page.getLeft() + pageGallery.getLeft(), page.getTop() + pageGallery.getTop());
        return rect;
    }

    /**
     * Shows message in a progress dialog while job runs on its own thread; the dialog is dismissed
     * through handler when the job ends.
     */
    static void runWithProgress(PDFMainActivity activity, String message, final Runnable job, final Handler handler) {
        final ProgressDialog dialog = ProgressDialog.show(activity, null, message, true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    job.run();
                } finally {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /** Shows the views of a mode: the list to scroll, the gallery to page, the gallery and the crop frame to crop. */
    void setReaderMode(ReaderMode mode) {
        readerMode = mode;
        pageList.setVisibility(mode == ReaderMode.SCROLL ? View.VISIBLE : View.GONE);
        pageGallery.setVisibility(mode == ReaderMode.SCROLL ? View.GONE : View.VISIBLE);
        cropView.setVisibility(mode == ReaderMode.CROPING ? View.VISIBLE : View.GONE);
    }

    /** The list starts at the gallery's page. */
    void scrollToCurrentPage() {
        pageList.setSelection(pageGallery.getSelectedItemPosition());
    }

    /** While scrolling, the gallery follows the first page in view. */
    void syncGalleryPosition() {
        if (readerMode == ReaderMode.SCROLL) {
            pageGallery.setSelection(pageList.getFirstVisiblePosition());
        }
    }

    /** Presses a bottom button once the current event is handled. */
    void postSelectButton(ToolbarButton button) {
        uiHandler.post(new ToolbarActionTask(this, button));
    }

    /** The current page is held still and its printed part is offered as the crop frame. */
    void enterCropMode() {
        syncGalleryPosition();
        cropView.reset();
        pageGallery.setLoading(true, null);
        runWithProgress(this, getString(R.string.runningFaceDetection), new UiSyncRunnable(this), uiHandler);
    }

    void closeDocument() {
        if (pageNavigator != null) {
            pageNavigator.close();
            pageNavigator = null;
            pageAdapter.reset();
        }
    }
}
