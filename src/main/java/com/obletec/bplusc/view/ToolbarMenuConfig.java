/*
 * Builds the toolbar menu for one page-type number as three parallel arrays: an action code, an
 * icon id and a title id for each item. A caller calls loadMenu with the page number and then
 * reads the three getters, so index i of all three arrays describes the same menu item. The arrays
 * stay on the instance until the next loadMenu or clearMenu. The static downloadStarted flag is
 * shared by every instance and is read only inside loadMenu, so a change to it shows up after
 * loadMenu runs again.
 */
package com.obletec.bplusc.view;

import com.mirotra.client.R;

/**
 * 标题栏菜单配置：按页面类型编号提供图标、标题和事件编号
 * 
 */
final public class ToolbarMenuConfig {
	
	/**
	 * 为真时下载菜单项使用下载列表图标和“全部开始”标题
	 */
	public static boolean downloadStarted = false;
	/**
	 * Sets no arrays, so until loadMenu matches a known page number all three getters return null.
	 */
	public ToolbarMenuConfig() {
		
	}
	/**
	 * 页面类型编号
	 */
	private final int modeCode25 = 25;
	/**
	 * Each of these constants holds the number in its own name, while the switch in loadMenu
	 * matches on the same numbers written as literals.
	 */
	private final int modeCode33 = 33;
	private final int modeCode34 = 34;
	private final int modeCode71 = 71;
	private final int modeCode5 = 5;
	private final int modeCode46 = 46;
	private final int modeCode81 = 81;
	private final int modeCode82 = 82;
	private final int modeCode47 = 47;
	private final int modeCode52 = 52;
	private final int modeCode55 = 55;
	private final int modeCode155 = 155;
	private final int modeCode56 = 56;
	private final int modeCode156 = 156;
	private final int modeCode78 = 78;
	private final int modeCode178 = 178;
	private final int modeCode66 = 66;
	private final int modeCode67 = 67;
	private final int modeCode68 = 68;
	private final int modeCode69 = 69;
	private final int modeCode42 = 42;
	private final int modeCode43 = 43;
	/**
	 * 清空当前标题菜单
	 */
	public final void clearMenu(){
		// Setting all three arrays to null keeps them consistent with each other. A caller reading
		// the getters after this must handle null rather than an empty array.
		iconIds = null;
		actionCodes = null;
		titleIds = null;
	}
	
	/**
	 * 按照页面类型编号加载不同的标题栏图标 
	 * @param modeCode
	 */
	public final void loadMenu(int modeCode) {
		// Every matched case assigns all three arrays with the same length, which keeps the arrays
		// parallel. Across all cases, action 32 sits with the login icon, 33 with the logout icon,
		// 0 with refresh, and 46 with either the night or the daytime icon. Many page numbers come
		// in pairs that differ only in that night or daytime entry, for example 5 and 81, 75 and
		// 79, or 190 and 191.
		switch (modeCode) {
		// Gives a one-item menu holding only refresh (action 0). The cases grouped just below give
		// this same single item.
		case 25:	
				actionCodes = new Integer[] {						
						0 };
				iconIds = new Integer[] {
						R.drawable.cmcc_toolbar_refresh };
				titleIds = new Integer[] { R.string.menu_refresh };
			break;
		// These nine page numbers fall through to one shared body, so each of them gets the same
		// single refresh item as page 25.
		case 33:
		case 42:
		case 43:
		case 52:
		case 47:
		case 66:
		case 67:
		case 68:
		case 69:
			actionCodes = new Integer[] { 0 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_refresh };
			titleIds = new Integer[] { R.string.menu_refresh };
		break;

		// The five items are login (32), refresh (0), recommend (2), feedback (3) and night mode
		// (46). Case 40 below repeats this content exactly, so a change here needs the same change
		// there.
		case 34:
			actionCodes = new Integer[] { 
					32,
					0,
					2,
					3, 
					46 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_login,
					R.drawable.cmcc_toolbar_refresh,
					R.drawable.cmcc_toolbar_recommend,
					R.drawable.cmcc_toolbar_feedback,
					R.drawable.cmcc_toolbar_night };
			titleIds = new Integer[] {
					R.string.menu_login,
					R.string.menu_refresh,
					R.string.menu_recommed_operate, 
					R.string.menu_user_feedback,
					R.string.menu_change_to_night};
		break;
		// Its content is identical to case 34. The two are kept as separate cases, so they can
		// drift apart if only one of them is edited.
		case 40:
			actionCodes = new Integer[] {
					32,
					0,
					2,
					3,
					46};
			iconIds = new Integer[] {
					R.drawable.cmcc_toolbar_login,
					R.drawable.cmcc_toolbar_refresh,
					R.drawable.cmcc_toolbar_recommend,
					R.drawable.cmcc_toolbar_feedback,
					R.drawable.cmcc_toolbar_night};
			titleIds = new Integer[] {
					R.string.menu_login,
					R.string.menu_refresh,
					R.string.menu_recommed_operate,
					R.string.menu_user_feedback,
					R.string.menu_change_to_night};
		break;
	    // Same five-item layout as 34, but the first item is logout (33) instead of login. Case 41
	    // below repeats this exact content.
	    case 71:
			actionCodes = new Integer[] {
					33,
					0,
					2,
					3,
					46};
			iconIds = new Integer[] {R.drawable.cmcc_toolbar_logout,
					R.drawable.cmcc_toolbar_refresh,
					R.drawable.cmcc_toolbar_recommend,
					R.drawable.cmcc_toolbar_feedback,
					R.drawable.cmcc_toolbar_night};
			titleIds = new Integer[] {R.string.menu_logout,
					R.string.menu_refresh,
					R.string.menu_recommed_operate,
					R.string.menu_user_feedback,
					R.string.menu_change_to_night};
		break;
		case 41:
			actionCodes = new Integer[] {
					33,
					0,
					2,
					3,
					46};
			iconIds = new Integer[] {
					R.drawable.cmcc_toolbar_logout,
					R.drawable.cmcc_toolbar_refresh,
					R.drawable.cmcc_toolbar_recommend,
					R.drawable.cmcc_toolbar_feedback,
					R.drawable.cmcc_toolbar_night};
			titleIds = new Integer[] {
					R.string.menu_logout,
					R.string.menu_refresh,
					R.string.menu_recommed_operate,
					R.string.menu_user_feedback,
					R.string.menu_change_to_night};
		break;
		// Replaces recommend and feedback with clear messages (7) and adds check refresh (85) as
		// the fifth item. Cases 46, 81 and 82 vary only the login/logout entry and the
		// night/daytime entry.
		case 5:
		    actionCodes = new Integer[]{
		    		32, 
		    		0,
		    		7, 
		    		46, 
		    		85};
			iconIds = new Integer[] {
					R.drawable.cmcc_toolbar_login,
					R.drawable.cmcc_toolbar_refresh,
					R.drawable.cmcc_toolbar_clearall,
					R.drawable.cmcc_toolbar_night,
					R.drawable.cmcc_toolbar_check_refresh };
			titleIds = new Integer[] { 
					R.string.menu_login,
					R.string.menu_refresh,
					R.string.menu_clear_message, 
					R.string.menu_change_to_night,
					R.string.menu_check_refresh};
		break;
		case 46:
			actionCodes = new Integer[] {
					33, 
					0,
					7, 
					46, 
					85 };
			iconIds = new Integer[] {R.drawable.cmcc_toolbar_logout,
					R.drawable.cmcc_toolbar_refresh,
					R.drawable.cmcc_toolbar_clearall,
					R.drawable.cmcc_toolbar_night ,
					R.drawable.cmcc_toolbar_check_refresh};
			titleIds = new Integer[] {R.string.menu_logout,
					R.string.menu_refresh,
					R.string.menu_clear_message, 
					R.string.menu_change_to_night,
					R.string.menu_check_refresh};
		break;
		// Same as case 5 except that index 3 uses the daytime icon and title, while action 46
		// stays unchanged. A handler must therefore decide on 46 by the current mode, not by which
		// entry was shown.
		case 81:
			actionCodes = new Integer[] {
						32,
						0,
						7,
						46,
						85};
			iconIds = new Integer[] {
					R.drawable.cmcc_toolbar_login ,
					R.drawable.cmcc_toolbar_refresh,
					R.drawable.cmcc_toolbar_clearall,
					R.drawable.cmcc_toolbar_daytime,
					R.drawable.cmcc_toolbar_check_refresh};
			titleIds = new Integer[] {
					R.string.menu_login ,
					R.string.menu_refresh,
					R.string.menu_clear_message,
					R.string.menu_change_to_daytime,
					R.string.menu_check_refresh};
		break;
		case 82:
			actionCodes = new Integer[] {
					33,
					0,
					7,
					46,
					85};
			iconIds = new Integer[] {
					R.drawable.cmcc_toolbar_logout,
					R.drawable.cmcc_toolbar_refresh,
					R.drawable.cmcc_toolbar_clearall,
					R.drawable.cmcc_toolbar_daytime,
					R.drawable.cmcc_toolbar_check_refresh};
			titleIds = new Integer[] {
					R.string.menu_logout,
					R.string.menu_refresh,
					R.string.menu_clear_message, 
					R.string.menu_change_to_daytime,
					R.string.menu_check_refresh};
		break;
		// Six items; the action codes do not depend on downloadStarted, and only the second icon
		// and title switch with it. Example: with downloadStarted true, index 1 is action 86 with
		// the download-list icon and the all-start title. With it false, index 1 is still 86 but
		// uses the plain download icon and the all-pause title.
		case 48:
			actionCodes = new Integer[]{ 
					83, 
					86,
					0,
					39, 
					46, 
					85};
			// The flag is read only at this moment, so if it is toggled after loadMenu(48) the
			// arrays keep the old icon until loadMenu is called again.
			if(downloadStarted){
				iconIds = new Integer[] {
						R.drawable.cmcc_toolbar_clean_bookshelf,
						R.drawable.cmcc_toolbar_download_list,
						R.drawable.cmcc_toolbar_refresh,
						R.drawable.cmcc_toolbar_local_file_import,
						R.drawable.cmcc_toolbar_daytime,
						R.drawable.cmcc_toolbar_check_refresh};	
				titleIds = new Integer[] { 
						R.string.menu_bookshelf_clear_up,
						R.string.menu_file_download_allStart, 
						R.string.menu_refresh,
						R.string.menu_local_import,
						R.string.menu_change_to_daytime,
						R.string.menu_check_refresh};			
			}else{
				iconIds = new Integer[] {
						R.drawable.cmcc_toolbar_clean_bookshelf,
						R.drawable.cmcc_toolbar_download,
						R.drawable.cmcc_toolbar_refresh,
						R.drawable.cmcc_toolbar_local_file_import,
						R.drawable.cmcc_toolbar_daytime,
						R.drawable.cmcc_toolbar_check_refresh};		
				titleIds = new Integer[] { R.string.menu_bookshelf_clear_up,
						R.string.menu_file_download_allPause, 
						R.string.menu_refresh,
						R.string.menu_local_import,
						R.string.menu_change_to_daytime,
						R.string.menu_check_refresh};
			}
		break;
		// Mirrors case 48 item for item and uses the same downloadStarted switch. The only
		// difference is that index 4 shows night mode instead of daytime.
		case 31:
			actionCodes = new Integer[]{ 
					83, 
					86,
					0,
					39, 
					46, 
					85};
			if(downloadStarted){
				iconIds = new Integer[] {
						R.drawable.cmcc_toolbar_clean_bookshelf,
						R.drawable.cmcc_toolbar_download_list,
						R.drawable.cmcc_toolbar_refresh,
						R.drawable.cmcc_toolbar_local_file_import,
						R.drawable.cmcc_toolbar_night,
						R.drawable.cmcc_toolbar_check_refresh};	
				titleIds = new Integer[] { 
						R.string.menu_bookshelf_clear_up,
						R.string.menu_file_download_allStart, 
						R.string.menu_refresh,
						R.string.menu_local_import,
						R.string.menu_change_to_night,
						R.string.menu_check_refresh};		
			}else{
				iconIds = new Integer[] {
						R.drawable.cmcc_toolbar_clean_bookshelf,
						R.drawable.cmcc_toolbar_download,
						R.drawable.cmcc_toolbar_refresh,
						R.drawable.cmcc_toolbar_local_file_import,
						R.drawable.cmcc_toolbar_night,
						R.drawable.cmcc_toolbar_check_refresh};		
				titleIds = new Integer[] { R.string.menu_bookshelf_clear_up,
						R.string.menu_file_download_allPause, 
						R.string.menu_refresh,
						R.string.menu_local_import,
						R.string.menu_change_to_night,
						R.string.menu_check_refresh};		
			}
		
		break;
		// Four items: logout, refresh, clear messages and night mode. Case 70 is the daytime twin,
		// and case 162 further down holds the same content as 70.
		case 62:
			actionCodes = new Integer[] {33, 0, 7, 46};
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_logout,
					R.drawable.cmcc_toolbar_refresh,
					R.drawable.cmcc_toolbar_clearall,
					R.drawable.cmcc_toolbar_night};
			titleIds = new Integer[] { R.string.menu_logout,
					R.string.menu_refresh,
					R.string.menu_clear_message,
					R.string.menu_change_to_night};
		break;
		case 70:
			actionCodes = new Integer[] {33, 0, 7, 46};
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_logout,
					R.drawable.cmcc_toolbar_refresh,
					R.drawable.cmcc_toolbar_clearall,
					R.drawable.cmcc_toolbar_daytime};
			titleIds = new Integer[] { R.string.menu_logout,
					R.string.menu_refresh,
					R.string.menu_clear_message,
					R.string.menu_change_to_daytime};
		break;
		// Five page numbers share a two-item menu: refresh and night mode.
		case 63:
		case 64:
		case 65:
		case 77:
		case 78:
			actionCodes = new Integer[] {0,
					 46 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_refresh ,
					R.drawable.cmcc_toolbar_night};
			titleIds = new Integer[] { R.string.menu_refresh,
					R.string.menu_change_to_night};
		break;
		// Two items, where action 40 is the download toggle and its icon and title follow
		// downloadStarted the same way as index 1 of case 48. Case 73 is the daytime twin of this
		// case.
		case 72:
			actionCodes = new Integer[] {40, 46};
			if(downloadStarted){
				iconIds = new Integer[] {R.drawable.cmcc_toolbar_download_list,
						R.drawable.cmcc_toolbar_night};
				titleIds = new Integer[] {R.string.menu_file_download_allStart,
						R.string.menu_change_to_night};
			}else{
				iconIds = new Integer[] {R.drawable.cmcc_toolbar_download,
						R.drawable.cmcc_toolbar_night};
				titleIds = new Integer[] {R.string.menu_file_download_allPause,
						R.string.menu_change_to_night};
			}
		break;
		case 73:
			actionCodes = new Integer[] {40, 46};
			if(downloadStarted){
				iconIds = new Integer[] {R.drawable.cmcc_toolbar_download_list,
						R.drawable.cmcc_toolbar_daytime};
				titleIds = new Integer[] {R.string.menu_file_download_allStart,
						R.string.menu_change_to_daytime};
			}else{
				iconIds = new Integer[] {R.drawable.cmcc_toolbar_download,
						R.drawable.cmcc_toolbar_daytime};
				titleIds = new Integer[] {R.string.menu_file_download_allPause,
						R.string.menu_change_to_daytime};
			}
		break;
		// Cases 75, 76, 79 and 80 form a grid of login or logout crossed with night or daytime.
		// All four share refresh (0) and check refresh (85) in the same positions.
		case 75:
			actionCodes = new Integer[] {32, 0, 46, 85};
			iconIds = new Integer[] {R.drawable.cmcc_toolbar_login,
					R.drawable.cmcc_toolbar_refresh,
					R.drawable.cmcc_toolbar_night,
					R.drawable.cmcc_toolbar_check_refresh};
			titleIds = new Integer[] {R.string.menu_login, R.string.menu_refresh,
					R.string.menu_change_to_night, R.string.menu_check_refresh};
		break;
		case 76:
			actionCodes = new Integer[] {33, 0, 46, 85};
			iconIds = new Integer[] {R.drawable.cmcc_toolbar_logout,
					R.drawable.cmcc_toolbar_refresh,
					R.drawable.cmcc_toolbar_night,
					R.drawable.cmcc_toolbar_check_refresh};
			titleIds = new Integer[] {R.string.menu_logout, R.string.menu_refresh,
					R.string.menu_change_to_night, R.string.menu_check_refresh};
		break;
		case 79:
			actionCodes = new Integer[] {32, 0, 46, 85};
			iconIds = new Integer[] {R.drawable.cmcc_toolbar_login,
					R.drawable.cmcc_toolbar_refresh,
					R.drawable.cmcc_toolbar_daytime,
					R.drawable.cmcc_toolbar_check_refresh};
			titleIds = new Integer[] {R.string.menu_login, R.string.menu_refresh,
					R.string.menu_change_to_daytime, R.string.menu_check_refresh};
		break;
		case 80:
			actionCodes = new Integer[] {33, 0, 46, 85};
			iconIds = new Integer[] {R.drawable.cmcc_toolbar_logout,
					R.drawable.cmcc_toolbar_refresh,
					R.drawable.cmcc_toolbar_daytime,
					R.drawable.cmcc_toolbar_check_refresh};
			titleIds = new Integer[] {R.string.menu_logout, R.string.menu_refresh,
					R.string.menu_change_to_daytime, R.string.menu_check_refresh};
		break;
		// Adds download management (70) as a third item after refresh and night mode. Case 90 is
		// identical except that it uses daytime.
		case 89:
			actionCodes = new Integer[] {0,
					 46,
					 70};
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_refresh,
		 		    R.drawable.cmcc_toolbar_night ,R.drawable.cmcc_toolbar_download_list};
			titleIds = new Integer[] { R.string.menu_refresh,
					R.string.menu_change_to_night,R.string.menu_download_manage};
		break;
		case 90:
			actionCodes = new Integer[] {0,
					 46,
					 70};
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_refresh,
		 		    R.drawable.cmcc_toolbar_daytime ,R.drawable.cmcc_toolbar_download_list};
			titleIds = new Integer[] { R.string.menu_refresh,
					R.string.menu_change_to_daytime,R.string.menu_download_manage};
		break;
		// Both numbers share refresh plus daytime. There is no night-mode counterpart among these
		// two.
		case 91:
		case 92:
			actionCodes = new Integer[] {0,
					 46 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_refresh,
		 		    R.drawable.cmcc_toolbar_daytime };
			titleIds = new Integer[] { R.string.menu_refresh,
					R.string.menu_change_to_daytime};
		break;
		// These four cases drop refresh and keep only the login or logout entry, the night or
		// daytime entry, and check refresh (85) in positions 0, 1 and 2.
		case 93:
			actionCodes = new Integer[] {32, 46, 85};
			iconIds = new Integer[] {R.drawable.cmcc_toolbar_login,
					R.drawable.cmcc_toolbar_night,
					R.drawable.cmcc_toolbar_check_refresh};
			titleIds = new Integer[] {R.string.menu_login,
					R.string.menu_change_to_night,
					R.string.menu_check_refresh};
		break;
		case 94:
			actionCodes = new Integer[] {32, 46, 85};
			iconIds = new Integer[] {R.drawable.cmcc_toolbar_login,
					R.drawable.cmcc_toolbar_daytime,
					R.drawable.cmcc_toolbar_check_refresh};
			titleIds = new Integer[] {R.string.menu_login,
					R.string.menu_change_to_daytime,
					R.string.menu_check_refresh};
		break;
		case 95:
			actionCodes = new Integer[] {33, 46, 85};
			iconIds = new Integer[] {R.drawable.cmcc_toolbar_logout,
					R.drawable.cmcc_toolbar_night,
					R.drawable.cmcc_toolbar_check_refresh};
			titleIds = new Integer[] {R.string.menu_logout,
					R.string.menu_change_to_night,
					R.string.menu_check_refresh};
		break;
		case 96:
			actionCodes = new Integer[] {33, 46, 85};
			iconIds = new Integer[] {R.drawable.cmcc_toolbar_logout,
					R.drawable.cmcc_toolbar_daytime,
					R.drawable.cmcc_toolbar_check_refresh};
			titleIds = new Integer[] {R.string.menu_logout,
					R.string.menu_change_to_daytime,
					R.string.menu_check_refresh};
		break;
			// The feedback item (3) sits between clear messages and night mode here, unlike case
			// 34, where it follows recommend. Cases 56, 155 and 156 swap the login/logout entry
			// and the night/daytime entry.
			case 55:
				actionCodes = new Integer[] {
					32,
					0,
					7,
				    3,
				    46};
				iconIds = new Integer[] {
						R.drawable.cmcc_toolbar_login ,
						R.drawable.cmcc_toolbar_refresh ,
						R.drawable.cmcc_toolbar_clearall,
						R.drawable.cmcc_toolbar_feedback,
						R.drawable.cmcc_toolbar_night };
				titleIds = new Integer[] {
						R.string.menu_login, R.string.menu_refresh ,
						R.string.menu_clear_message, 
						R.string.menu_user_feedback,
						R.string.menu_change_to_night };
			break;
			case 56:
				actionCodes = new Integer[] {
						33,
						0,
						7,
					    3,
					    46};
				iconIds = new Integer[] {
						R.drawable.cmcc_toolbar_logout ,
						R.drawable.cmcc_toolbar_refresh ,
						R.drawable.cmcc_toolbar_clearall ,
						R.drawable.cmcc_toolbar_feedback,
						R.drawable.cmcc_toolbar_night };
				titleIds = new Integer[] { R.string.menu_logout ,
						R.string.menu_refresh ,
						R.string.menu_clear_message, 
						R.string.menu_user_feedback,
						R.string.menu_change_to_night };
			break;
			case 155:
				actionCodes = new Integer[] {
					32,
					0,
					7,
				    3,
				    46};
				iconIds = new Integer[] {
						R.drawable.cmcc_toolbar_login ,
						R.drawable.cmcc_toolbar_refresh ,
						R.drawable.cmcc_toolbar_clearall,
						R.drawable.cmcc_toolbar_feedback,
						R.drawable.cmcc_toolbar_daytime };
				titleIds = new Integer[] {
						R.string.menu_login, R.string.menu_refresh ,
						R.string.menu_clear_message, 
						R.string.menu_user_feedback,
						R.string.menu_change_to_daytime };
			break;
			case 156:
				actionCodes = new Integer[] {
						33,
						0,
						7,
					    3,
					    46};
				iconIds = new Integer[] {
						R.drawable.cmcc_toolbar_logout ,
						R.drawable.cmcc_toolbar_refresh ,
						R.drawable.cmcc_toolbar_clearall,
						R.drawable.cmcc_toolbar_feedback,
						R.drawable.cmcc_toolbar_daytime };
				titleIds = new Integer[] { R.string.menu_logout ,
						R.string.menu_refresh ,
						R.string.menu_clear_message, 
						R.string.menu_user_feedback,
						R.string.menu_change_to_daytime };
			break;
			// Holds the same content as case 70: logout, refresh, clear messages and daytime.
			case 162:
				actionCodes = new Integer[] {
						33,
						0,
						7,
						46};
				iconIds = new Integer[] {
						R.drawable.cmcc_toolbar_logout,
						R.drawable.cmcc_toolbar_refresh,
						R.drawable.cmcc_toolbar_clearall ,
						R.drawable.cmcc_toolbar_daytime };
				titleIds = new Integer[] {
						R.string.menu_logout , R.string.menu_refresh ,
						R.string.menu_clear_message, 
						R.string.menu_change_to_daytime};
			break;
			case 180:
				actionCodes = new Integer[] {
					32,
					0,
					7,
				    46};
				iconIds = new Integer[] {
						R.drawable.cmcc_toolbar_login ,
						R.drawable.cmcc_toolbar_refresh ,
						R.drawable.cmcc_toolbar_clearall,
						R.drawable.cmcc_toolbar_night };
				titleIds = new Integer[] {
						R.string.menu_login, R.string.menu_refresh ,
						R.string.menu_clear_message,
						R.string.menu_change_to_night};
			break;
			// This is the one case whose first item is download management (70), with logout moved
			// to index 1. Code that reads fixed positions, such as assuming index 0 is login or
			// logout, would pick the wrong item here.
			case 178:
				actionCodes = new Integer[] {
						70,
						33,
						0,
						46};
				iconIds = new Integer[] {R.drawable.cmcc_toolbar_download_list, R.drawable.cmcc_toolbar_logout ,
						R.drawable.cmcc_toolbar_refresh,
						R.drawable.cmcc_toolbar_daytime};
				titleIds = new Integer[] {R.string.download_manage,R.string.menu_logout ,R.string.menu_refresh ,
						R.string.menu_change_to_daytime};
	      break;	
		case 181:
			actionCodes = new Integer[] {
					32,
					0,
					7,
				    46};
			iconIds = new Integer[] {R.drawable.cmcc_toolbar_login,
					R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_clearall ,
					R.drawable.cmcc_toolbar_daytime};
			titleIds = new Integer[] {R.string.menu_login, R.string.menu_refresh ,
					R.string.menu_clear_message,R.string.menu_change_to_daytime};
	    break;
		// The smallest login menu: login plus night mode, with no refresh. Cases 194 to 196 follow
		// the same two-action shape with 32 and 46.
		case 182:
			actionCodes = new Integer[] {32,
				    46};
			iconIds = new Integer[] {R.drawable.cmcc_toolbar_login ,
					R.drawable.cmcc_toolbar_night};
			titleIds = new Integer[] {R.string.menu_login,R.string.menu_change_to_night};
		break;
		// Cases 190 to 193 repeat the 75, 76, 79 and 80 grid of login or logout crossed with night
		// or daytime. The items appear in the same order.
		case 190:
			actionCodes = new Integer[] {
					32,
					0,
				    46,
				    85};
			iconIds = new Integer[] {
					R.drawable.cmcc_toolbar_login ,
					R.drawable.cmcc_toolbar_refresh ,
					R.drawable.cmcc_toolbar_night, R.drawable.cmcc_toolbar_check_refresh };
			titleIds = new Integer[] {R.string.menu_login, R.string.menu_refresh  ,
			R.string.menu_change_to_night, R.string.menu_check_refresh};
		break;
		case 191:
			actionCodes = new Integer[] {32,
					0,
				    46,
				    85};
			iconIds = new Integer[] {R.drawable.cmcc_toolbar_login ,
					R.drawable.cmcc_toolbar_refresh ,
					R.drawable.cmcc_toolbar_daytime, R.drawable.cmcc_toolbar_check_refresh};
			titleIds = new Integer[] {R.string.menu_login, R.string.menu_refresh,
				R.string.menu_change_to_daytime, R.string.menu_check_refresh};
		break;
		case 192:
			actionCodes = new Integer[] {33,
					0,
				    46,
				    85};
			iconIds = new Integer[] {R.drawable.cmcc_toolbar_logout ,
					R.drawable.cmcc_toolbar_refresh ,
					R.drawable.cmcc_toolbar_night, R.drawable.cmcc_toolbar_check_refresh };
			titleIds = new Integer[] {R.string.menu_logout, R.string.menu_refresh  ,
			R.string.menu_change_to_night, R.string.menu_check_refresh};
		break;
		case 193:
			actionCodes = new Integer[] {33,
					0,
				    46,
				    85};
			iconIds = new Integer[] {R.drawable.cmcc_toolbar_logout ,
					R.drawable.cmcc_toolbar_refresh ,
					R.drawable.cmcc_toolbar_daytime, R.drawable.cmcc_toolbar_check_refresh };
			titleIds = new Integer[] {R.string.menu_logout, R.string.menu_refresh  ,
			R.string.menu_change_to_daytime, R.string.menu_check_refresh};	
		break;
		// Actions are 32 then 46, so a selection at index 0 dispatches action 32 whatever the
		// title array shows.
		case 194:
			actionCodes = new Integer[] {32,
				    46};
			iconIds = new Integer[] {R.drawable.cmcc_toolbar_login ,
					R.drawable.cmcc_toolbar_night};
			titleIds = new Integer[] {R.string.menu_logout,R.string.menu_change_to_night};
		break;
		case 195:
			actionCodes = new Integer[] {32,
				    46};
			iconIds = new Integer[] {R.drawable.cmcc_toolbar_login,
					R.drawable.cmcc_toolbar_daytime};
			titleIds = new Integer[] {R.string.menu_login,R.string.menu_change_to_daytime};
		break;
		case 196:
			actionCodes = new Integer[] {32,
				    46};
			iconIds = new Integer[] {R.drawable.cmcc_toolbar_login,  R.drawable.cmcc_toolbar_daytime};
			titleIds = new Integer[] {R.string.menu_logout,R.string.menu_change_to_daytime};
		break;
			// An unmatched page number leaves all three arrays as they were, so the previous
			// page's menu remains. If that previous menu is not wanted, the caller must call
			// clearMenu first.
			default:
				break;
		}
	}

	/**
	 * 获取标题栏图标数组
	 * @return 标题栏图标
	 */
	public final Integer[] getIconIds() {
		// Returns the field itself rather than a copy, so writing into the returned array changes
		// the menu seen by later callers until the next loadMenu.
		return iconIds;
	}

	/**
	 * 获取标题栏标题数组
	 * @return 标题栏标题
	 */
	public final Integer[] getTitleIds(){
		// Returns the live array shared with the instance; its length always matches getIconIds
		// after loadMenu matches a case.
		return titleIds;
	}

	/**
	 * 获取标题栏事件数组
	 * @return 标题栏事件
	 */
	public final Integer[] getActionCodes() {
		// Each entry is the action for the item at the same index in the icon and title arrays. A
		// menu handler maps a selected position to its action by indexing this array.
		return actionCodes;
	}

	/**
	 * All three arrays are replaced together by loadMenu and nulled together by clearMenu. They
	 * are only ever swapped as a set, never resized or edited in place by this class.
	 */
	private Integer[]iconIds;
	private Integer[]actionCodes;
	private Integer[]titleIds;
	
}
