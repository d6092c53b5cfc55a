/*
 * Detail dialog for a shelf item, opened with the item and a folder listener. onCreate builds the
 * view: it hides the folder row for some types, scales the icons to the screen width, picks a
 * cover image with fallbacks, and fills in the author, name and reading progress. The click
 * listeners are fields created with the dialog. When clicked to delete, classify or close, they
 * read its context, bookItem, folderManager and shareDialog fields.
 */
package com.obletec.bplusc.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.folder.FolderListener;
import com.obletec.bplusc.reader.book.ShareDialog;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.obletec.bplusc.util.StringUtils;
import com.mirotra.client.R;

public final class LocalBookDetailDialog extends Dialog {

	/**
	 * Package-visible fields are read by the click listener classes.
	 */
	Context context;
	BookshelfItem bookItem;
	FolderListener folderManager;
	/**
	 * Kept so DeleteClickListener opens a new ShareDialog only when the last one is gone or
	 * hidden.
	 */
	ShareDialog shareDialog;
	
	public LocalBookDetailDialog(Context context, BookshelfItem bookItem, FolderListener folderManager) {
		super(context);
		this.context = context;
		this.bookItem = bookItem;
		this.folderManager = folderManager;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touching outside closes the dialog; the key listener consumes only the search key.
		this.setCanceledOnTouchOutside(true);
		this.setOnKeyListener(new BackKeyListener(this));
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
	    // The content layout params use the full screen width in pixels, and the window itself is
	    // set to fill the width with wrap-content height.
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
	    this.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
        LinearLayout myView= (LinearLayout)LayoutInflater.from(context)
                .inflate(R.layout.local_book_detial_dialog, null);
        ImageView imageFolderIcon = (ImageView) myView.findViewById(R.id.folder_image);
        ImageView imageIcon = (ImageView)myView.findViewById(R.id.image);
        // 分类
        LinearLayout folderLayout = (LinearLayout)myView.findViewById(R.id.folder_layout);
        
        // The folder row is hidden for types 1 and 6, so those items can't be moved into a folder
        // from here.
        if (bookItem.type == 1 || bookItem.type == 6)
        {
        	folderLayout.setVisibility(View.GONE);
        }
        // 针对不同的分辨率，按比例设置图片的大小
        Drawable nullImage = ThemeColors.getDrawable(R.drawable.delete_image);
        // Icon size scales the intrinsic size of delete_image by screen width: up to 320 px it is
        // halved, below 720 it is two thirds, above 800 it is one and a half, and from 720 to 800
        // it stays at the intrinsic size. Integer math rounds down, so a 61 px icon on a screen
        // 480 px wide becomes 61*2/3 = 40.
        if(dm.widthPixels <=320){            
            ViewGroup.LayoutParams fl = imageFolderIcon
                    .getLayoutParams();
		    fl.height=nullImage.getIntrinsicHeight()/2;
		    fl.width=nullImage.getIntrinsicWidth()/2;
		    // The same params object goes to both icons, so they share a size.
		    imageFolderIcon.setLayoutParams(fl);
		    imageIcon.setLayoutParams(fl);
        } else if(dm.widthPixels <720){
        	ViewGroup.LayoutParams fl = imageFolderIcon
        			.getLayoutParams();
        	fl.height=nullImage.getIntrinsicHeight()*2/3;
        	fl.width=nullImage.getIntrinsicWidth()*2/3;
        	imageFolderIcon.setLayoutParams(fl);
        	imageIcon.setLayoutParams(fl);
        } else if(dm.widthPixels >800){
            ViewGroup.LayoutParams fl = imageFolderIcon
                    .getLayoutParams();
		    fl.height=nullImage.getIntrinsicHeight()*3/2;
		    fl.width=nullImage.getIntrinsicWidth()*3/2;
		    imageFolderIcon.setLayoutParams(fl);
		    imageIcon.setLayoutParams(fl);
        } else{
            ViewGroup.LayoutParams fl = imageFolderIcon
                    .getLayoutParams();
		    fl.height=nullImage.getIntrinsicHeight();
		    fl.width=nullImage.getIntrinsicWidth();
		    imageFolderIcon.setLayoutParams(fl);
		    imageIcon.setLayoutParams(fl);
        }
        
        // requestFeature must come before setContentView, which Android enforces with an
        // exception; the transparent background leaves only the inflated layout visible.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.setContentView(myView,lp);
        
        // 书名和作者
        TextView authorTxt = (TextView)myView.findViewById(R.id.author);
        authorTxt.setTextColor(ThemeColors.getColor(R.color.gray));
        TextView booknameTxt = (TextView)myView.findViewById(R.id.bookname);
        booknameTxt.setTextColor(ThemeColors.getColor(R.color.black));
        ImageView pictureImage =(ImageView)myView.findViewById(R.id.picture);
        pictureImage.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // A cover url is used through its cached image path, or the generated cover drawable when
        // nothing is cached.
        if (!StringUtils.isEmpty(bookItem.record.coverUrl)) {
        	String imgPath = ImageNameUtils.getCachedImagePath(bookItem.record.coverUrl);
			if(imgPath != null) {
				pictureImage.setImageURI(Uri.parse(imgPath));
			} else {
				Drawable drawable = ImageConstants.getCoverDrawable(bookItem.record.contentType, bookItem.record.contentName);
				pictureImage.setImageDrawable(drawable);
			}
		} else {
			if (bookItem.record.filePath != null) {
				// Without a cover url, a file-based item tries ImageConstants.getCoverPath. If
				// that image can't be loaded, the view is left with no drawable and the generated
				// cover is used instead.
				String cover = ImageConstants.getCoverPath(bookItem.record);
				
				if(cover == null){
					Drawable drawable = ImageConstants.getCoverDrawable(bookItem.record.contentType, bookItem.record.contentName);
					pictureImage.setImageDrawable(drawable);
				}else {
					pictureImage.setImageURI(Uri.parse(cover));
					Drawable drawable = pictureImage.getDrawable();
					if (drawable == null) {
						drawable = ImageConstants.getCoverDrawable(bookItem.record.contentType, bookItem.record.contentName);
						pictureImage.setImageDrawable(drawable);
					}
				}
			} else {
				Drawable drawable = ImageConstants.getCoverDrawable(bookItem.record.contentType, bookItem.record.contentName);
				pictureImage.setImageDrawable(drawable);
			}
		}
        // 阅读进度
        LinearLayout progressLayout = (LinearLayout)myView.findViewById(R.id.progress_layout);
        TextView progressTitle = (TextView)myView.findViewById(R.id.progress_title);
        progressTitle.setTextColor(ThemeColors.getColor(R.color.gray));
        TextView readProgress = (TextView)myView.findViewById(R.id.progress_text);
        // 删除
        TextView deleteTxt = (TextView)myView.findViewById(R.id.delete);
        deleteTxt.setTextColor(ThemeColors.getColor(R.color.black));
        // 分类
        TextView classifyTxt = (TextView)myView.findViewById(R.id.classify);
        classifyTxt.setTextColor(ThemeColors.getColor(R.color.black));
        // The classify text is hidden for type 1 only; for type 6 the whole folder row is already
        // gone.
        if (bookItem.type == 1) {
        	classifyTxt.setVisibility(View.GONE);
        } else {
        	classifyTxt.setVisibility(View.VISIBLE);
        }
        // 为删除和分类添加监听器
        folderLayout.setOnClickListener(classifyClickListener);
        LinearLayout deleteLayout = (LinearLayout)myView.findViewById(R.id.delete_layout);
        deleteLayout.setOnClickListener(deleteLayoutClickListener);

        String author = this.bookItem.record.authorName;
        // The author is shown only for non-local formats; otherwise the text is blanked but the
        // view stays visible.
        if (!StringUtils.isEmpty(author) && !FileExtensions.isLocalFormat(this.bookItem.record.contentType)) {
			authorTxt.setText(author);
			authorTxt.setVisibility(View.VISIBLE);
		} else {
			authorTxt.setText("");
			authorTxt.setVisibility(View.VISIBLE);
		}

		String bookname = bookItem.record.contentName;
		// An empty name is shown as blank text; the view stays visible either way.
		if (StringUtils.isEmpty(bookname)) {
			booknameTxt.setText("");
			booknameTxt.setVisibility(View.VISIBLE);
		} else {
			booknameTxt.setText(bookname);
		}
		
		// Progress shows the stored readProgress when present. Otherwise it shows 0.0% when
		// page is -1, or the chapter name for content type 1. In every other case the
		// progress row is hidden.
		if (StringUtils.isEmpty(this.bookItem.record.readProgress)) {
			if (this.bookItem.record.page == -1) {
				readProgress.setText("0.0%");
				progressLayout.setVisibility(View.VISIBLE);
			} else if ("1".equals(this.bookItem.record.contentType)){
				if (this.bookItem.record.chapterName != null) {
					readProgress.setText(this.bookItem.record.chapterName);
					progressLayout.setVisibility(View.VISIBLE);
				} else {
					readProgress.setText("");
					progressLayout.setVisibility(View.GONE);
				}
			} else {
				readProgress.setText("");
				progressLayout.setVisibility(View.GONE);
			}
		} else {
			// A stored readProgress string is shown as is, with no formatting.
			readProgress.setText(this.bookItem.record.readProgress);
			progressLayout.setVisibility(View.VISIBLE);
		}

    }
    
    /**
     * Field initializers run during construction, before onCreate, so each listener holds this
     * dialog from the start.
     */
    protected View.OnClickListener deleteClickListener = new DeleteClickListener(this); 

    protected View.OnClickListener classifyClickListener = new ClassifyClickListener(this); 

    protected View.OnClickListener deleteLayoutClickListener = new DeleteLayoutClickListener(this);
    
    protected View.OnClickListener cancelClickListener = new CancelClickListener(this);

}
