/*
 * Turns bottom-toolbar callbacks from the local-book reader into actions on the LocalBookReader it
 * holds. onToolbarClick opens the chapter list or leaves the reader. onButtonClick maps the
 * button's ordinal to an int code through the table that getButtonCodeMap builds once and caches,
 * then opens the font, brightness or progress panel, starts speech or toggles night mode.
 * onStateChanged opens the progress panel or, during speech, the TTS menu. Panels are created on
 * first use and stored on the reader, and each is refreshed only when it is not already the
 * toolbar's shown panel.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirotra.client.R;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.ToolbarListener;
import com.obletec.bplusc.reader.book.FontManager;
import com.obletec.bplusc.reader.book.ReaderDisplaySettingView;
import com.obletec.bplusc.reader.book.ReaderLightSettingView;
import com.obletec.bplusc.reader.book.ReaderProgressView;
import com.obletec.bplusc.util.Logger;

/**
 * 底部工具栏状态变更监听器
 *
 */
public final class BottomBarListener implements ToolbarListener {
	
	/**
	 * Shared reader whose fields and methods every callback reads and changes; the constructor
	 * assigns it and it is never replaced.
	 */
	final LocalBookReader reader;
	
	/**
	 * Package-private, so this listener is created only from inside this package, together with
	 * the reader it will drive.
	 */
	BottomBarListener(LocalBookReader reader) {
		this.reader = reader;
	}
	
    /**
     * Showing or hiding the toolbar needs no reaction from this listener.
     */
    @Override
    public void onToolbarToggled(boolean hidden) {
    }

    /**
     * refreshProgress runs before the switch for every button, so buttons with no case below still
     * get that refresh.
     */
    @Override
    public void onToolbarClick(ToolbarButton type, boolean checked) {
        // 先隐藏底部工具条
        reader.toolsBar.refreshProgress();

        // The switch compares the enum constants directly, unlike onButtonClick, which goes
        // through the int code table.
        switch (type) {
            case CHAPTERANDBOOKMARK:
                // Shows the chapter list, hides the whole toolbar, then opens the menu bar that
                // holds it (whose opening would toggle a still shown toolbar).
                reader.chapterList.setVisibility(View.VISIBLE);
                reader.toolsBar.hide();
                reader.menuBar.show();
                break;
            // Leaving is handed wholly to the reader; nothing else in this listener runs after
            // exitReader.
            case LEAVEREADERPAGE:
                // 返回
            	reader.exitReader();
                break;
            // Any other toolbar button gets only the progress refresh above.
            default:
                break;
        }
    }

    /**
     * Cache for the code table. It is null until getButtonCodeMap first fills it, and being static
     * it is then shared by every instance.
     */
    private static int[] buttonCodes;

    /**
     * Builds, on its first call, an int table indexed by ToolbarButton ordinal and returns it;
     * later calls return the cached array. Each slot is set inside its own try, so a
     * NoSuchFieldError for a constant missing at run time skips only that slot. A slot left unset
     * stays 0, which no case in onButtonClick matches. Example: FONTSIZE's slot holds 4, so
     * onButtonClick(FONTSIZE) takes case 4.
     */
    public static int[] getButtonCodeMap() {
        // The static field is read once into a local, so the null test and the return use the same
        // array.
        int[] codeMap = buttonCodes;
        if (codeMap == null) {
            // One slot per enum constant, so any button's ordinal is a valid index.
            codeMap = new int[ToolbarButton.values().length];
            try {
                codeMap[ToolbarButton.ABSTRACTPAGE.ordinal()] = 82;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.ADDBOOKMARK.ordinal()] = 44;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.ADDTOBOOKSHELF.ordinal()] = 80;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.ALLCHOICEBUTTON.ordinal()] = 89;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.AUTHORBUTTON.ordinal()] = 91;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.BOOKBUTTON.ordinal()] = 90;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.BOOKINFOBUTTON.ordinal()] = 92;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.BOOKMARKBUTTON.ordinal()] = 64;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                // Code 74 selects the brightness panel branch in onButtonClick.
                codeMap[ToolbarButton.BRIGHTBUTTON.ordinal()] = 74;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.CHAPTERANDBOOKMARK.ordinal()] = 43;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.COLLECTBUTTON.ordinal()] = 65;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.COLLECTION.ordinal()] = 45;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.COMMENT.ordinal()] = 81;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.COMMENTBUTTON.ordinal()] = 61;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.CUTTINGBUTTON.ordinal()] = 75;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                // DAYMODEBUTTON maps to 7, which toggles the day mode below. Only codes 2, 4, 6, 7,
                // 73 and 74 have cases; every other code reaches default.
                codeMap[ToolbarButton.DAYMODEBUTTON.ordinal()] = 7;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.DECREASEBUTTON.ordinal()] = 50;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.DETAILBUTTON.ordinal()] = 63;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.DISPLAYBUTTON.ordinal()] = 3;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.DOWNLOAD.ordinal()] = 46;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.FLIPNONE.ordinal()] = 19;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.FLIPSIMULATE.ordinal()] = 17;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.FLIPSMOOTH.ordinal()] = 16;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.FLIPTRANSLATE.ordinal()] = 18;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.FONTDECREASE.ordinal()] = 8;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.FONTGROUP.ordinal()] = 30;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.FONTINCREASE.ordinal()] = 9;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.FONTPRINTED.ordinal()] = 29;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                // Code 4 selects the font panel branch in onButtonClick.
                codeMap[ToolbarButton.FONTSIZE.ordinal()] = 4;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.FONTSONGDYNASTY.ordinal()] = 28;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.FONTSYSTEM.ordinal()] = 27;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.FORMATCOMPACT.ordinal()] = 13;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.FORMATLOOSE.ordinal()] = 14;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.FORMATSTANDARD.ordinal()] = 12;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.FORMATUSERDEFINED.ordinal()] = 15;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.INCREASEBUTTON.ordinal()] = 51;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.LEAVEREADERPAGE.ordinal()] = 79;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.LIGHTDOWN.ordinal()] = 10;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.LIGHTUP.ordinal()] = 11;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.LISTBUTTON.ordinal()] = 66;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.LOC_VOICE_FEMALE.ordinal()] = 31;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.LOC_VOICE_MALE.ordinal()] = 32;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.MOREBUTTON.ordinal()] = 5;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.NEXTBUTTON.ordinal()] = 47;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                // Code 1 has no case in onButtonClick, so presses of NULL fall to default.
                codeMap[ToolbarButton.NULL.ordinal()] = 1;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.ORIENTATIONBUTTON.ordinal()] = 78;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                // 73 shares the speech branch with TTSBUTTON's code 6.
                codeMap[ToolbarButton.PLAYBUTTON.ordinal()] = 73;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.PREBUTTON.ordinal()] = 48;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.PRESENTBUTTON.ordinal()] = 62;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                // Code 2 opens the progress panel; onStateChanged reaches the same panel through
                // showProgressView instead.
                codeMap[ToolbarButton.PROGRESSBUTTON.ordinal()] = 2;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.RECOMMENDBUTTON.ordinal()] = 58;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.RESETBUTTON.ordinal()] = 49;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.SCOREBUTTON.ordinal()] = 60;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.SEEKBAR.ordinal()] = 77;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.SHAREBUTTON.ordinal()] = 57;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.THEMEDARK.ordinal()] = 24;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.THEMEDAY.ordinal()] = 26;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.THEMEGREEN.ordinal()] = 21;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.THEMENIGHT.ordinal()] = 25;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.THEMEPINK.ordinal()] = 23;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.THEMESHEEPSKIN.ordinal()] = 22;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.THEMEWHITE.ordinal()] = 20;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.TICKETBUTTON.ordinal()] = 59;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.TIMER10.ordinal()] = 83;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.TIMER120.ordinal()] = 88;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.TIMER20.ordinal()] = 84;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.TIMER30.ordinal()] = 85;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.TIMER60.ordinal()] = 86;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.TIMER90.ordinal()] = 87;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.TOPBAR_COMMENT.ordinal()] = 94;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.TOPBAR_DOWNLOAD.ordinal()] = 93;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.TTSBUTTON.ordinal()] = 6;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.TTSFINISHBUTTON.ordinal()] = 55;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.TTSMOREBUTTON.ordinal()] = 56;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.TTSPLAYBUTTON.ordinal()] = 53;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.TTS_LOCAL.ordinal()] = 52;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.TTS_ONLINE.ordinal()] = 54;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.VOICE_FEMALE.ordinal()] = 33;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.VOICE_MALE.ordinal()] = 34;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.VOICE_NET_DONGBEI.ordinal()] = 41;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.VOICE_NET_GUANGDONG.ordinal()] = 39;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.VOICE_NET_HUNAN.ordinal()] = 42;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.VOICE_NET_SICHUAN.ordinal()] = 40;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.VOICE_NET_XIAOHUI.ordinal()] = 36;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.VOICE_NET_XIAOLING.ordinal()] = 35;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.VOICE_NET_XIAOXIN.ordinal()] = 38;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.VOICE_NET_XIAOYING.ordinal()] = 37;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.ZOOMBUTTON.ordinal()] = 76;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.bigPictureMode.ordinal()] = 68;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.close.ordinal()] = 72;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.comfort.ordinal()] = 70;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.mixMode.ordinal()] = 67;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.morePictureMode.ordinal()] = 69;
            } catch (final NoSuchFieldError ignored) {
            }
            try {
                codeMap[ToolbarButton.slow.ordinal()] = 71;
            } catch (final NoSuchFieldError ignored) {
            }
            // Stored only after every slot has been set, so later calls skip the build and get the
            // filled table.
            buttonCodes = codeMap;
        }
        // The same array comes back on every call, so a caller writing into it would change
        // dispatch for all callers.
        return codeMap;
    }

    /**
     * Logs the press, looks up the button's code and runs that code's case. buttonId must not be
     * null, because its ordinal indexes the table. The font, brightness and progress cases share
     * one pattern: create the panel if it is missing, refresh it unless it is already the
     * toolbar's active view for this same button, then show it.
     */
    @Override
    public void onButtonClick(ToolbarButton buttonId) {
        Logger.debug("LocalBookReader", "onBottomBarChecked() type = " + buttonId);
        // default is written first, but it only catches codes that no case lists, including 0 for
        // an unmapped slot.
        switch (getButtonCodeMap()[buttonId.ordinal()]) {
            default:
                break;
            case 4:
                // 字体设置
                if (reader.displaySettingView == null) {
                    // Built and wired once. Later presses reuse this view, with its listeners and
                    // font row already in place.
                    reader.displaySettingView = new ReaderDisplaySettingView(reader.appContext);
                    // Format -1: the view picks the preset from the line spacing.
                    reader.displaySettingView.applySettings(-1, reader.lineSpacing,
                            reader.themeIndex);
                    // Display-setting changes go to the reader's displaySettingListener, which is
                    // separate from the stateListener that the font buttons get below.
                    reader.displaySettingView.setListener(reader.displaySettingListener);
                    // The font row, under the font size: each button tagged with its font goes to
                    // the reader's LocalBookStateListener (changeFont).
                    ViewGroup panel = (ViewGroup) reader.displaySettingView.getChildAt(0);
                    // Inflated against panel so its layout parameters come from that parent, but
                    // not attached yet, because it is inserted at a chosen index next.
                    ViewGroup fonts = (ViewGroup) LayoutInflater.from(reader.appContext)
                            .inflate(R.layout.reader_font_setting_layout, panel, false);
                    // Index 2 puts the row before the child that held that index, and every later
                    // child moves down by one.
                    panel.addView(fonts, 2);
                    // tags[i] goes to the row's child i, so this order must match the layout's
                    // child order. The layout needs at least four children, or getChildAt returns
                    // null.
                    ToolbarButton[] tags = { ToolbarButton.FONTSYSTEM, ToolbarButton.FONTSONGDYNASTY,
                            ToolbarButton.FONTPRINTED, ToolbarButton.FONTGROUP };
                    for (int i = 0; i < tags.length; i++) {
                        fonts.getChildAt(i).setTag(tags[i]);
                        fonts.getChildAt(i).setOnClickListener(reader.stateListener);
                    }
                }

                // True when no panel is open or another button's panel is open. Example: pressing
                // the font button twice in a row refreshes the panel only on the first press.
                if (!reader.toolsBar.hasActiveView()
                        || reader.toolsBar.getCurrentTarget() != buttonId) {
                    FontManager.getInstance().getFontMap();
                    ReaderDisplaySettingView.onFinish();
                    reader.updateFontButtons();
                }

                // showContent is called on every press, even when this panel is already shown.
                reader.toolsBar.showContent(
                        reader.displaySettingView, buttonId);
                break;
            // Codes 73 and 6 fall through to the same call, so the two buttons act alike.
            case 73: // the bottom bar's play button
            case 6: // 朗读

                // 显示快捷设置dialog
                reader.onTtsButtonClicked();

                break;
            case 7: // 夜间模式

                // The progress display is refreshed before the mode changes.
                reader.toolsBar.refreshProgress();

                // 夜间模式 切换

                reader.applyNightMode(!reader.nightMode);

                // restorePage is called only after applyNightMode has run, as the last step of
                // this case.
                reader.restorePage();
                break;

            case 74:
                // 亮度设置
                if (reader.lightSettingView == null) {
                    // Created once. Its events go to reader.barListener, not to the
                    // displaySettingListener that the font panel uses.
                    reader.lightSettingView = new ReaderLightSettingView(reader.appContext);
                    reader.lightSettingView.setListener(reader.barListener);
                }

                if (!reader.toolsBar.hasActiveView()
                        || reader.toolsBar.getCurrentTarget() != buttonId) {
                    // As in the font case, the panel is refreshed only when it is not already the
                    // one shown for this button.
                    reader.lightSettingView.refresh();
                }

                reader.toolsBar.showContent(reader.lightSettingView,
                        buttonId);
                break;

            case 2: // 进度
            	// Created once and given the screen width in pixels and the density, read from
            	// displayMetrics at that moment. This branch does not pass on later size changes.
            	if (reader.progressView == null) {
            		reader.progressView = new ReaderProgressView(reader.appContext);
            		reader.progressView.setScreenInfo(reader.displayMetrics.widthPixels, reader.displayMetrics.density);
            		reader.progressView.setProgressListener(reader.progressListener);
            	}

            	// 设置显示进度
            	reader.resetProgressView();

            	// resetProgressView runs on every press. The page's progress, the panel's last
            	// action, pageBitmap and the seek bar are reset only when progress is not already
            	// the shown panel.
            	if (!reader.toolsBar.hasActiveView() ||
            			reader.toolsBar.getCurrentTarget() != buttonId) {
            		reader.progressView.update(reader.pageContent, false, reader.animateProgress);
            		reader.ensureChapterListLoaded();
            		reader.pageBitmap = null;
            		reader.progressView.resetSeekBar();
            	}

            	// Unlike the other panels, progress is shown through showContentAnimated, with
            	// false as its last argument.
            	reader.toolsBar.showContentAnimated(reader.progressView, buttonId, false);
            	break;
        }
    }

    @Override
    public void onStateChanged(boolean hidden, int state) {
        // Acts only when state is 1 and the toolbar is not hidden. Every other combination is
        // ignored.
        if (state == 1 && hidden == false) {
            // Starts true. Only a speaking synthesizer in play state "2" or "0" clears it.
            boolean showProgressPanel = true;

            // 朗读进行中时不打开进度面板
            if (reader.isSpeaking && reader.speechSynthesizer != null) {
                // The result is compared without a null check, so the synthesizer must return a
                // value for tts_play_state. States "2" and "0" show the TTS panel instead of the
                // progress panel. Any other state, or no active speech, opens the progress panel.
                String playerState = reader.speechSynthesizer.getParameter("tts_play_state");
                if (playerState.equals("2") || playerState.equals("0")) {
                    reader.showTtsMenu(false);
                    showProgressPanel = false;
                }
            }
            if (showProgressPanel) {
                // The progress panel is opened through the reader, with PROGRESSBUTTON as its
                // button.
                reader.showProgressView(ToolbarButton.PROGRESSBUTTON);
            }
        }
    }
}
