/*
 * Receives the speech synthesizer's callbacks for a LocalBookReader and keeps the page view in
 * step with them. Progress callbacks update the play button and move the spoken-text highlight,
 * using reader.ttsRequestIndex and reader.firstLayout to skip repeated redraws. Completion clears
 * the highlight and then acts only while reader.isSpeaking is true: it continues to the next text
 * or chapter, or handles the error according to whether an online or local voice is in use.
 */
package com.obletec.bplusc.reader.localbook;

import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.reader.ReaderAudioManager;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.ErrorDialog;
import com.mirotra.client.R;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

final class TtsSynthesizerListener implements SynthesizerListener
{
    final LocalBookReader reader;

    TtsSynthesizerListener(LocalBookReader localbookreader)
    {
        super();
        reader = localbookreader;
    }

    @Override
    public final void onBufferProgress(int percent, int beginPos, int endPos, String info)
    {

    }

    @Override
    public final void onCompleted(SpeechError speecherror)
    {
        // Completion always resets the highlight and the play controls to paused; when reading
        // continues below, speech is started again.
        reader.contentDisplayView.clearSpeechHighlight();
        if (reader.ttsMoreView != null)
        {
            reader.ttsMoreView.setPlayStatus(false, false);
        }
        ReaderAudioManager.getInstance(LocalBookReader.instance).showPaused();
        // When isSpeaking is false, speech was stopped, so only the log line runs and nothing more
        // is read.
        if (reader.isSpeaking){
        	if (speecherror == null)
            {
                Logger.log("TTSPlayer", "BookReader.mSynListener.onEnd(), nextPage");
                // Restart from index 0. On a chapter's last page, either move to the next chapter
                // (when there is one) or show the end toast. Otherwise the page's text still to
                // read is spoken; once the page has been read there is none, and
                // startSpeakingText shows the next page, which is read as it is shown.
                reader.ttsRequestIndex = 0;
                // With no bookLoader, the else branch runs and the current page's text is spoken.
                if(reader.bookLoader!=null&&reader.bookLoader.isLastPage()){
                	if(reader.bookLoader.hasPage(true)){
                		reader.jumpToNextChapter();
                	}else{
                		reader.showToast(reader.getString(R.string.bookreader_reach_end));
                	}
                }else{
                	String currentText = reader.getCurrentText();
                	reader.updateSpeechParams();
                	reader.startSpeakingText(currentText);
                }
            } else if(reader.useOnlineVoice)
            {
            	Logger.log("TTSPlayer",
                        (new StringBuilder("BookReader.mSynListener.onEnd(), onlineVoice, error=")).append(
                                speecherror.getErrorCode()).append(", ").append(speecherror.getErrorDescription()).toString());
            	int errorcode = speecherror.getErrorCode();
            	// For these codes, if a local TTS plugin is installed, the reader switches to the
            	// local voice and returns without an error dialog. Without the plugin, a toast is
            	// shown, speech is paused, and execution falls through to the error dialog below.
            	if(errorcode == 10204 || errorcode ==10202 || errorcode==20001
            			|| errorcode==10114 || errorcode==10205 || errorcode==10108
            			||errorcode==20002)//合成错误,网络异常等请求错误
            	{
            		if(PluginUtils.isTtsInstalled())
            		{
            			Toast.makeText(reader, R.string.tts_turn_to_local_text, Toast.LENGTH_SHORT).show();
                		reader.switchVoiceOnline(false);
                		return;
            		}else
            		{
            			Toast.makeText(reader, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
            			reader.pauseSpeech();
            		}
            		
            	}
            	try
            	{
            		// Each online error that reaches here creates a new ErrorDialog and stores it
            		// in reader.errorDialog, replacing any earlier one.
            		reader.errorDialog = new ErrorDialog(LocalBookReader.instance);
	                // The error code is posted only when the network is available, and the error
	                // is then shown as a server error; with no network, only the network dialog is
	                // shown.
	                if (NetworkManager.getInstance().isNetworkAvailable())
					{
						reader.errorDialog.showServerError();
						reader.postTtsError(speecherror.getErrorCode());
					} else
					{
						reader.errorDialog.showNetworkError();
					}
            	} catch (Resources.NotFoundException e){
					// A missing resource while building the dialog is only printed, so the
					// callback still returns normally.
					e.printStackTrace();
				}
                
            } else
            {
                Logger.log("TTSPlayer",
                        (new StringBuilder("BookReader.mSynListener.onEnd(), localVoice, error=")).append(
                                speecherror.getErrorCode()).append(", ").append(speecherror.getErrorDescription()).toString());
                // Code 11202 reinitialises the speech utility instead of being reported; every
                // other local error code is posted.
                if (speecherror != null && speecherror.getErrorCode() == 11202)
                {
                	reader.initSpeechUtility();
                } else
                {
                	reader.postTtsError(speecherror.getErrorCode());
                }
            }
        }else{
         Logger.log("TTSPlayer", "BookReader.mSynListener.onEnd(), stoped");
        }
    }

    @Override
    public final void onSpeakBegin()
    {
        // Highlights are cleared when speech begins or pauses, and onSpeakProgress draws them
        // again.
        reader.contentDisplayView.clearSpeechHighlight();
    }

    @Override
    public final void onSpeakPaused()
    {
        reader.contentDisplayView.clearSpeechHighlight();
    }

    @Override
    public final void onSpeakProgress(int percent, int beginPos, int endPos)
    {
    	try
		{
			// The first progress callback after a start ends the play button's loading state.
			if (reader.ttsMoreView != null && reader.ttsLoading)
			{
				reader.refreshTtsView();
				reader.ttsMoreView.setPlayStatus(true, reader.ttsLoading);
			}
			// 计算当前所在页面的内容索引位置，加上页面起始字符索引位置，得到相应的索引位置
			if (reader.ttsController != null) {
				// getSentenceOffset maps the synthesizer's percent and positions to a character
				// index in reader.pageContent, and BookReader.hasStarted chooses how the highlight
				// is drawn.
				int index = reader.ttsController.getSentenceOffset(reader.pageContent, percent, beginPos, BookReader.hasStarted);
				if (BookReader.hasStarted){
					// 得到朗读的段落索引，start和end表示段落向前向后的起始索引值
					reader.contentDisplayView.setSpeakHighlight(index, beginPos, endPos, BookReader.hasStarted);
				} else if (reader.ttsRequestIndex != index || reader.firstLayout) {
					// The end is the span length added to the index: for example, beginPos 10,
					// endPos 25 and index 40 give a highlight from 40 to 55.
					int end = endPos - beginPos + index;
					// Once the index is stored, later callbacks with the same index redraw nothing
					// unless firstLayout is still set.
					reader.ttsRequestIndex = index;
					reader.contentDisplayView.setSpeakHighlight(index, index, end, BookReader.hasStarted);
					if (reader.firstLayout){
						//因为需要起点重叠一致性，所以就需要设定first的标记位，一旦首次语音合成回调，就撤销首次语音合成的特殊处理标记位
						reader.firstLayout = false;
					}
				}
				
			}
		} catch (Exception e)
		{
			// Any exception while refreshing the view or highlighting is printed and not passed
			// back to the synthesizer.
			e.printStackTrace();
		}
    }

    @Override
    public final void onSpeakResumed()
    {

    }

    @Override
    public final void onEvent(int eventType, int param1, int param2, Bundle extras)
    {
    }
}
