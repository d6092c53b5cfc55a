/*
 * Hosts one news page in a pager. newInstance stores a catalog id and position as arguments, and
 * onCreate reads them back. onCreateView returns a LocalWebView for "default.html" when the id is
 * "default", or else an InnerWebPage that loads the server news page for that catalog. The
 * visibility and lifecycle methods forward resume and destroy calls to whichever page view exists.
 * onDetach also clears the Fragment's child fragment manager field by reflection.
 */
package com.neusoft.qixuetong.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.web.InnerWebPage;
import com.obletec.bplusc.web.LocalWebView;

import java.lang.reflect.Field;

/**
 * web页面的片段
 * 
 */
public final class WebPageFragment extends Fragment
{
    /**
     * Stays "" until onCreate() runs; onCreate() may set it to null.
     */
    private String catalogNewsId = "";

    private int position;

    /**
     * Set only when catalogNewsId is not "default", and null again after onDestroy, so callers of
     * getWebPage must check for null.
     */
    private InnerWebPage webPage;

    /**
     * Set only for the "default" catalog and cleared in onDestroy.
     */
    private LocalWebView localWebView;
 
    
    /**
     * 用于创建这个类的实例，以取代标准的构造方法
     * 
     * @param catalogNewsId 当前页页签ID
     * @param position 当前页位置
     * @return 新的WebPageFragment
     */
    public static WebPageFragment newInstance(String catalogNewsId, int position){

            // The keys "position" and "catalogNewsId" must match the ones read back in onCreate().
            WebPageFragment fragment = new WebPageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putString("catalogNewsId", catalogNewsId);
            // The framework restores arguments when it re-creates the fragment, which it does not
            // do for constructor parameters.
            fragment.setArguments(bundle);
            
            return fragment;
    }

    /* 
     * 《说明》
     * 空的构造函数
     * 《描述》
     * WebPageFragment
     *
     */
    public WebPageFragment()
    {
    }
    
    public InnerWebPage getWebPage() {
        return webPage;
    }
    
		@Override
    public void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            // onCreateView calls equals on this id, so it needs a non-null value, meaning a
            // fragment built through newInstance with a non-null catalogNewsId.
            catalogNewsId = getArguments() != null ? getArguments().getString("catalogNewsId") : null;
            position = getArguments() != null ? getArguments().getInt("position") : 0;
    }

		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        FragmentActivity activity = getActivity();
        // Only the exact literal "default" selects the local page; any other id builds the remote
        // page.
        if(catalogNewsId.equals("default")){
            localWebView = new LocalWebView(activity, "default.html");
            view = localWebView;
        }else{
            // 拼接新闻页地址的查询参数
            String url = AppConfig.getServerUrl() + "files/web/hybc/p/zx_android.jsp?vt=3";
            // The literal already contains "?vt=3" and does not end with "?", so this step always
            // appends "&". The result is server URL +
            // "files/web/hybc/p/zx_android.jsp?vt=3&enterpriseId=...&catalogNewsId=...".
            if(!url.contains("?")){
                url = url + "?";
            }else if(!url.endsWith("?")){
                url = url + "&";
            }
            // Both ids are appended as they are, with no URL encoding.
            url = url + "enterpriseId=" + ErrorMessages.enterpriseId + "&catalogNewsId=" + catalogNewsId;
            webPage = new InnerWebPage(activity,url);
            view = webPage;
        }
  
        return view;
	}
    @Override
    public void onSaveInstanceState(Bundle outState)
    {  
        super.onSaveInstanceState(outState);
    }
    
    /**
     * For an InnerWebPage, true calls onResume and false passes false to setResumed. A
     * LocalWebView is resumed for either value, and nothing happens before a view is created.
     */
    public void setVisibleToUser(boolean isVisibleToUser)
    {
        if(webPage!=null)
        {
            if (isVisibleToUser)
            {
                webPage.onResume();
            }
            else
            {
                webPage.setResumed(isVisibleToUser);
            }
        }
        else if(localWebView != null){
        	
            // This runs whether isVisibleToUser is true or false.
            localWebView.onResume();
        }
        
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        // Destroys whichever page view exists and drops the reference, so getWebPage returns null
        // from then on.
        if(webPage != null)
        {
            webPage.onDestroy();
            webPage = null;
        }
        
        if(localWebView != null){
            localWebView.onDestroy();
            localWebView = null;
        }

        // This only asks the VM to collect; the VM may ignore the request.
        System.gc();
    }

    @Override
    public void onDestroyView(){		
	Log.v("Fragment","Fragment onDestroyView " + catalogNewsId);
	super.onDestroyView();
	}
    
    @Override
    public void onResume()
    {
        super.onResume();
        Fragment hostFragment = getParentFragment();
        // Without a parent fragment, only this fragment's own user visible hint decides.
        boolean areHostsVisible = hostFragment != null ? hostFragment.getUserVisibleHint() : true;
        // When both are visible, an InnerWebPage is resumed in preference to a LocalWebView; at
        // most one of them exists.
        if(getUserVisibleHint() && areHostsVisible){
            if(webPage != null){
                webPage.onResume();
            }
            else if(localWebView != null){
                localWebView.onResume();
            }
        }
            
    }

    
    @Override
    public void onDetach()
    {
        super.onDetach();
        try
        {
            // Clears the Fragment field named "mChildFragmentManager" on this instance after super.onDetach(). If the field
            // is missing or cannot be set, the error is rethrown unchecked.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        }
        catch (NoSuchFieldException e)
        {
            throw new RuntimeException(e);
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
    }

}
