/*
 * Handles the result of a video-address request on the main thread. For a successful description
 * it picks one address by the user's data package type or by the network type, decodes it and
 * starts the local video player. Error codes lead to a network toast or to an error dialog whose
 * re-login callback repeats the request. Messages whose what is not the request type only trigger
 * the progress message.
 */
package com.obletec.bplusc.reader.paper;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.view.ErrorDialog;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.presenter.VideoUrlPresenter;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.presenter.parser.VideoUrlItem;
import com.obletec.bplusc.presenter.parser.VideoUrlParser;
import com.obletec.bplusc.reader.playmedia.PlayVideo;
import com.obletec.bplusc.util.Logger;
import com.mirotra.client.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 视频地址返回结果处理Handler
 */
final class VideoResultHandler extends Handler {
	
	/** 所属 MnPaperReader 主类 */
	final MnPaperReader reader;
	
	VideoResultHandler(MnPaperReader reader) {
		this.reader = reader;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		reader.progressHandler.sendEmptyMessage(0);
		// resultCode is the decimal text of arg1, so arg1 0 gives "0" for success and arg1 2004
		// gives "2004".
		String resultCode = String.valueOf(msg.arg1);
		if(msg.what == VideoUrlPresenter.REQUEST_TYPE){
			// 获取视频描述信息
			DescriptionResult descresult = (DescriptionResult) msg.obj;
			// “get description information” success
			if(resultCode != null && resultCode.equals("0")){				
				VideoUrlParser parser = new VideoUrlParser();
				ArrayList<VideoUrlItem> paraseResultList = parser.parse(descresult);
				List<String> typeLists = new ArrayList<String>();
				List<String> videoPath = new ArrayList<String>();
				// typeLists and videoPath stay index-aligned with paraseResultList, and the
				// selection loops below rely on that. A null or empty parse result leaves them
				// empty, so no address is chosen.
				if(paraseResultList != null && paraseResultList.size() != 0){
					for(int i=0;i<paraseResultList.size();i++){
						typeLists.add(paraseResultList.get(i).getType());
						videoPath.add(paraseResultList.get(i).getUrl());
						Logger.error("debug", "url = " + URLDecoder.decode(paraseResultList.get(i).getUrl()));
					}

				}				
				// 获取视频真实地址
				String Url = "";
				// Each loop keeps the last matching entry: with types "1", "3", "3" on WIFI, the
				// third item's URL is used. A set data package type takes precedence over the
				// network type.
				if(reader.dataPackageType != null){//用户开通的流量包类型
					
					for(int i=0;i<typeLists.size();i++){
					     if(reader.dataPackageType.equals(typeLists.get(i))){
							     Url = URLDecoder.decode(paraseResultList.get(i).getUrl()); 
							 }
					}
				}else if("WIFI".equals(String.valueOf(NetworkManager.getNetworkType()))){    //wifi网络
					for(int i=0;i<typeLists.size();i++){
					     if("3".equals(typeLists.get(i))){
							     Url = URLDecoder.decode(paraseResultList.get(i).getUrl()); 
							 }
					}
				}else if("4G".equals(String.valueOf(NetworkManager.getNetworkType()))) { //4G网络
					for(int i=0;i<typeLists.size();i++){
					     if("3".equals(typeLists.get(i))){
							     Url = URLDecoder.decode(paraseResultList.get(i).getUrl()); 
							 }
					}
				} else if("2G".equals(String.valueOf(NetworkManager.getNetworkType()))) {//2G网络
					for(int i=0;i<typeLists.size();i++){
					     if("1".equals(typeLists.get(i))){
							Url = URLDecoder.decode(paraseResultList.get(i).getUrl()); 
					     }
					}
				} else { //其他网络
					// Networks other than WIFI, 4G and 2G, as reported by NetworkManager, pick
					// type "2".
					for(int i=0;i<typeLists.size();i++){
					     if("2".equals(typeLists.get(i))){
							Url = URLDecoder.decode(paraseResultList.get(i).getUrl()); 
					     }
					}
				}
				
				// No address of the wanted type: the player is not started.
				if(Url.length() == 0){
					Toast.makeText(reader.activityContext, R.string.open_file_fail, Toast.LENGTH_SHORT).show();
					reader.hideProgress();
					return;
				}
				// One fixed URL prefix is rewritten to another before playback, and other URLs
				// pass through unchanged.
				Url = Url.replace("rtsp://media.example/", AppConfig.getVideoServerUrl());
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("URL", Url);
				params.put("isLocal", "local");
				PlayVideo.getInstance(MnPaperReader.instance).startLocalVideoPlayer(MnPaperReader.instance, params);
				

				// 隐藏进度条
				reader.hideProgress();
			}
			// “get description information” error
			else if(resultCode != null && resultCode.equalsIgnoreCase("2004")){
				//网络故障，提示
				Toast.makeText(reader.activityContext, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
			}
			else if(resultCode != null && 
					(resultCode.equalsIgnoreCase("-1") || resultCode.equalsIgnoreCase("7071")) && !ErrorDialog.isShowing(reader.activityContext)){
				// Codes -1 and 7071 open an error dialog only if none is already showing. Its
				// LoginRetryCallback, given this handler, reaches the reader to redo the stored
				// video request after re-login.
				new ErrorDialog(reader.activityContext).show(resultCode, new LoginRetryCallback(this));
			}
		}
	}
}
