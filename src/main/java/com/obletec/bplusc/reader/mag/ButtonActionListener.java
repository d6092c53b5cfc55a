/*
 * Routes toolbar taps to the MagazineReader it holds. onButtonClick handles the night-mode toggle
 * and the progress and font-size popups, and passes sharing on to onToolbarClick. onToolbarClick
 * closes any open popup unless the more menu was tapped, then runs the catalog, share, exit, book
 * info, bookmark and shelf actions. Share, bookmark and shelf first check the network and show the
 * network error toast when it is down; bookmark and shelf then go through LoginHelper.checkLogin
 * with a task owned by the reader.
 */
package com.obletec.bplusc.reader.mag;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.ToolbarListener;
import com.obletec.bplusc.reader.nightmode.NightModeManager;
import com.mirotra.client.R;

final class ButtonActionListener implements ToolbarListener {
    final MagazineReader reader;

    ButtonActionListener(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public final void onToolbarToggled(boolean visible) {
    }

    @Override
    public final void onStateChanged(boolean hidden, int flags) {
    }

    @Override
    public final void onButtonClick(ToolbarButton action) {
        switch (action) {
        case DAYMODEBUTTON:
            // The mode is read once, before toggling, so the tracked event names the target mode:
            // in day mode it logs the night click and then enables night mode, and the reverse in
            // night mode.
            boolean isNightMode = AppConfig.isNightMode();
            if (!isNightMode) {
            	reader.startTrackOnEvent("magz_click_night", "");
            } else {
            	reader.startTrackOnEvent("magz_click_day", "");
            }

            if (!isNightMode) {
                NightModeManager.getInstance().enableNightMode();
            } else {
                NightModeManager.getInstance().disableNightMode();
            }
            // The popup is closed before the reader is updated for the new mode.
            reader.toolbar.dismissPopup();
            MagazineReader.updateNightMode(reader);
            break;

        case PROGRESSBUTTON:
            // Reset state is recomputed only when this button's popup is not already open. The
            // reset button is disabled when the current page equals savedPage, since there is no
            // other page to return to.
            if (!reader.toolbar.isPopupShowing() || reader.toolbar.getActiveButton() != action) {
                if (reader.savedPage == reader.magazine.getPageIndex()) {
                    reader.progressBar.setResetButtonEnabled(false);
                } else {
                    reader.progressBar.setResetButtonEnabled(true);
                }
            }
            // showView runs on every tap, with this button as the active one.
            reader.toolbar.showView(reader.progressBar, action);
            break;
          
        case FONTSIZE:
            if(!reader.toolbar.isPopupShowing() || reader.toolbar.getActiveButton() != action) {
                reader.prepareFontSizeBar();                 
                // Any stored size of 30 or less puts the bar at 0; for example, 30 shows 0 and 32
                // shows 32.
                if (AppConfig.getFontSize() <= 30) {
                    reader.fontSizeBar.setProgress(0);
                } else {
                    reader.fontSizeBar.setProgress(AppConfig.getFontSize());
                }                
            }
            reader.toolbar.showView(reader.fontSizeBar, action);
            break;

        case SHAREBUTTON:
            // A share tap from the buttons is delegated to the toolbar handler with isChecked
            // false.
            onToolbarClick(action, false);
            break;

        default:
            break;
        }
    }

    @Override
    public final void onToolbarClick(ToolbarButton action, boolean isChecked) {
        // MOREBUTTON skips this dismiss because it opens its own popup through showView below.
        if (action != ToolbarButton.MOREBUTTON) {
            reader.toolbar.dismissPopup();
        }
        switch (action) {
        case CHAPTERANDBOOKMARK:
        	reader.startTrackOnEvent("magz_click_listIcon", "");
        	// The catalog is shown and the reader menu is set visible together.
        	reader.magazine.catalog.showCatalog();
            reader.setMenuVisible(true);
            break;
        case SHAREBUTTON:
        	reader.startTrackOnEvent("magz_more_share", "");
        	if (NetworkManager.getInstance().isNetworkAvailable()) {
	        	reader.toolbar.dismissPopup();
        		MagazineReader.shareMagazine(reader);
	        } else {
	        	Toast.makeText(reader.context, reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
	        }
        	break;
        case LEAVEREADERPAGE:
            reader.exitPage();
            break;
        case ABSTRACTPAGE:
        case BOOKINFOBUTTON:
            reader.showBookInfo();
            break;
        case MOREBUTTON:
        	reader.toolbar.showView(reader.moreMenu, action);
        	break;
        case BOOKMARKBUTTON:
        	reader.startTrackOnEvent("magz_click_boMaIco", "");
        	// Bookmarking needs a connection; addBookmarkTask is then passed to the login check
        	// with the reader's context.
        	if (NetworkManager.getInstance().isNetworkAvailable()) {
	            LoginHelper.checkLogin(reader.context, reader.addBookmarkTask);
        	} else {
        		Toast.makeText(reader.context, reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
        	}
        	break;
        case ADDTOBOOKSHELF:
        	reader.toolbar.dismissPopup();
        	// Adding to the shelf passes the reader itself, not reader.context, to the login
        	// check.
        	if (NetworkManager.getInstance().isNetworkAvailable()) {
        		LoginHelper.checkLogin(reader, reader.addToShelfTask);
        	} else {
        		Toast.makeText(reader.context, reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
        	}
            break;
        default:
            break;
        }
    }
};
