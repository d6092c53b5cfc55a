/*
 * Routes presses from the reader's toolbar, bottom bar and more menu into actions on the shared
 * BookReader, such as opening panels, starting login-gated requests and switching day or night
 * mode. onButtonClick handles the bottom-bar buttons and hands COMMENTBUTTON on to onToolbarClick.
 * onClick sends more-menu buttons back through onToolbarClick, using each view's tag. The panels
 * (the more view and the display, light and progress views) are built lazily, stored on the reader
 * and reused, and each is shown through toolsBar.showContent with the button that opened it.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.ToolbarListener;
import com.mirotra.client.R;

final class ButtonActionHandler implements ToolbarListener, View.OnClickListener {
	final BookReader reader;

	ButtonActionHandler(BookReader reader) {
		this.reader = reader;
	}

	@Override
	public final void onToolbarClick(ToolbarButton toolbarButton, boolean status) {
		// Cases that need the network check availability first and only then ask for login, while
		// PRESENTBUTTON, SCOREBUTTON and RECOMMENDBUTTON go straight to login.
		switch (toolbarButton) {
		case CHAPTERANDBOOKMARK: // 显示目录和书签
			reader.startTrackOnEvent("book_click_listIcon", "");
			reader.chapterListView
					.setVisibility(View.VISIBLE);
			// The toolbar is hidden before the chapter list layer is shown, so the two are not on
			// screen together.
			if (!reader.toolsBar.isHidden()) {
				reader.toolsBar.hide();
			}

			reader.chapterListLayer.show();
			break;
		case LEAVEREADERPAGE:
			if (!reader.toolsBar.isHidden()) {
				reader.toolsBar.hide();
			}
			reader.exitReader();
			break;
		case ADDTOBOOKSHELF: // 加入书架按钮
			// Without a network a long toast is shown and no login check or request starts.
			if (NetworkManager.getInstance().isNetworkAvailable()) {
				LoginHelper.checkLogin(reader, reader.addToShelfLoginCallback);
			} else {
				Toast.makeText(reader.appContext,
						reader.getString(R.string.network_error_hint),
						Toast.LENGTH_LONG).show();
			}

			break;
		case MOREBUTTON: // 更多: its buttons come back here by their tags
			// The more view is built only once per reader, so later presses reuse it along with
			// the listeners attached here.
			if (reader.moreView == null) {
				reader.moreView = new MoreView(reader.appContext);
				for (View button : new View[] { reader.moreView.presentBookButton, reader.moreView.detailButton,
						reader.moreView.ticketButton, reader.moreView.downloadButton, reader.moreView.scoreButton,
						reader.moreView.commentButton, reader.moreView.recommendButton, reader.moreView.favoriteButton }) {
					// Each of these buttons is handled by onClick below, which reads its tag as a
					// ToolbarButton.
					button.setOnClickListener(this);
				}
				// The download attribute is refreshed only when the more view is first created,
				// not on each later opening.
				reader.updateDownloadAttribute();
			}
			// Passing the button lets toolsBar report it later through getCurrentTarget, which the
			// bottom-bar cases compare against.
			reader.toolsBar.showContent(reader.moreView, toolbarButton);
			break;
		case PRESENTBUTTON:
			reader.toolsBar.hide();
			LoginHelper.checkLogin(reader, reader.presentBookLoginCallback);
			break;
		case SCOREBUTTON:
			reader.toolsBar.hide();
			LoginHelper.checkLogin(reader, reader.scoringLoginCallback);
			break;
		case RECOMMENDBUTTON:
			reader.toolsBar.hide();
			LoginHelper.checkLogin(reader, reader.recommendLoginCallback);
			break;
		case COLLECTBUTTON: // add to favourites: 7071 offers login and sends it again
			reader.toolsBar.hide();
			reader.dispatchPresenterRequest(6);
			break;
		case TICKETBUTTON: // the month ticket: 7107 offers to buy one
			reader.toolsBar.hide();
			BookReader.requestBuyStatus(reader, null);
			break;
		case DETAILBUTTON:
		case BOOKINFOBUTTON:
			// Does nothing when the chapter list view has not been created.
			if (null != reader.chapterListView) {
				reader.chapterListView.openBookstore();
			}
			break;

		case DOWNLOAD:
		case TOPBAR_DOWNLOAD: {
			if (NetworkManager.getInstance().isNetworkAvailable()) {
				LoginHelper.checkLogin(reader, reader.downloadLoginCallback);
			} else {
				Toast.makeText(this.reader.appContext,
						reader.getString(R.string.network_error_hint),
						Toast.LENGTH_LONG).show();
			}
			break;
		}
		case COMMENTBUTTON:
		case TOPBAR_COMMENT: { // 书评
			reader.startTrackOnEvent("book_more_comment", "");
			if (!this.reader.toolsBar.isHidden()) {
				this.reader.toolsBar.hide();
			}
			if (NetworkManager.getInstance().isNetworkAvailable()) {
				LoginHelper.checkLogin(reader,
						reader.commentLoginCallback);
			} else {
				Toast.makeText(this.reader.appContext,
						reader.getString(R.string.network_error_hint),
						Toast.LENGTH_LONG).show();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public final void onButtonClick(ToolbarButton toolbarButton) {
		switch (toolbarButton) {
		case PLAYBUTTON: // the bottom bar's read-aloud button
		case TTSBUTTON:
			reader.startReadAloud(false);
			break;
		case COMMENTBUTTON: // the bottom bar's comment button
			// Reuses the toolbar path, so the bottom-bar comment button gets the same tracking,
			// toolbar hiding, network check and login.
			onToolbarClick(toolbarButton, false);
			break;
		case SHAREBUTTON: // the book, as the selection's share does it
			reader.toolsBar.hide();
			// No share dialog opens until chapter info is available.
			if (reader.chapterInfo2 != null) {
				reader.shareDialog = new ShareDialog(reader, null, reader.bookName, reader.bigLogoUrl, "1", reader.contentId,
						reader.chapterInfo2.getChapterId(), reader.chapterInfo2.getChapterName(), "1");
				reader.shareDialog.show();
			}
			break;
		case FONTSIZE:
			// The current format index, line spacing and page mode are applied only when the view
			// is first built.
			if (this.reader.displaySettingView == null) {
				this.reader.displaySettingView = new ReaderDisplaySettingView(
						this.reader.appContext);
				this.reader.displaySettingView.applySettings(reader.formatIndex,
						reader.lineSpacing, reader.pageMode);
				this.reader.displaySettingView.setListener(reader.settingsListener);
			}
			// The font refresh runs only when the toolbar is hidden or showing another panel, so a
			// second press while this panel is up skips it.
			if (this.reader.toolsBar.isHidden()
					|| this.reader.toolsBar
							.getCurrentTarget() != toolbarButton) {
				FontManager.getInstance().getFontMap();
				ReaderDisplaySettingView.onFinish();
				this.reader.updateFontButtons();
			}
			this.reader.toolsBar.showContent(this.reader.displaySettingView, toolbarButton);
			break;
		case BRIGHTBUTTON:
			if (this.reader.lightSettingView == null) {
				this.reader.lightSettingView = new ReaderLightSettingView(
						this.reader);
				this.reader.lightSettingView.setListener(reader.barListener);
			}
			// As with fonts, the light view is refreshed only when it is being newly brought up.
			if (this.reader.toolsBar.isHidden()
					|| this.reader.toolsBar
							.getCurrentTarget() != toolbarButton) {
				this.reader.lightSettingView.refresh();
			}
			this.reader.toolsBar.showContent(this.reader.lightSettingView, toolbarButton);
			break;
		case PROGRESSBUTTON:
			this.reader.startTrackOnEvent("book_click_progress", "");
			if (this.reader.progressView == null) {
				this.reader.progressView = new ReaderProgressView(
						this.reader.appContext);
				this.reader.progressView.setScreenInfo(reader.displayMetrics.widthPixels, reader.displayMetrics.density);
				this.reader.progressView
						.setProgressListener(reader.progressListener);
			}
			// Panels are reset on every press, before the check for whether this panel is already
			// showing.
			reader.resetPanels();
			if (this.reader.toolsBar.isHidden()
					|| this.reader.toolsBar
							.getCurrentTarget() != toolbarButton) {
				// Only on opening is the progress view synced to the current page, the pending
				// state cleared and the seek bar reset.
				this.reader.progressView.update(reader.currentPage, true, false);
				reader.clearProgressState();
				reader.pendingButton = null;
				this.reader.progressView.resetSeekBar();
			}
			this.reader.toolsBar.showContent(this.reader.progressView, toolbarButton);
			break;
		case DAYMODEBUTTON: {
			// 太阳和月亮的日夜模式切换
			boolean nightModeFlag = AppConfig.isNightMode();
			// The flag holds the mode being left, so from day mode the event "book_click_night" is
			// tracked and night mode is applied.
			if (!nightModeFlag) {
				this.reader.startTrackOnEvent("book_click_night", "");
			} else {
				this.reader.startTrackOnEvent("book_click_day", "");
			}

			this.reader.toolsBar.hide();
			// The inverted flag is applied to the screen and the reader, and then the page is
			// redrawn so the new colours show.
			BookReader.applyScreenMode(!nightModeFlag);
			reader.applyNightMode(!nightModeFlag);
			this.reader.redrawPage();
			break;
		}
		default:
			break;
		}
	}

	/** The more menu's buttons. */
	@Override
	public final void onClick(View v) {
		// The action is chosen by the ToolbarButton stored as the clicked view's tag.
		onToolbarClick((ToolbarButton) v.getTag(), false);
	}

	@Override
	public final void onToolbarToggled(boolean waitingTts) {
	}

	@Override
	public final void onStateChanged(boolean startingState, int minFontsize) {
		boolean showProgress = false;
		// Acts only when minFontsize is 1 and startingState is false; anything else leaves the
		// panels untouched.
		if (minFontsize == 1 && !startingState) {
			if (reader.isSpeaking
					&& reader.speechSynthesizer != null) {
				String state = reader.speechSynthesizer
						.getParameter("tts_play_state");
				// While speech is active and the synthesizer reports state "2" or "0", only the
				// TTS controls are updated and no progress panel opens.
				if (state.equals("2") || state.equals("0")) {
					reader.updateTtsControls(false);
				} else {
					showProgress = true;
				}
			} else {
				showProgress = true;
			}
			if (showProgress) {
				BookReader.showProgressPanel(reader, ToolbarButton.PROGRESSBUTTON);
			}
		}
	}
}
