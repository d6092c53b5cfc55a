/*
 * Checks that each title-bar button calls its own TitleBarListener method. It installs a dynamic
 * proxy that records the name of every method called on it. Clicking ten buttons in a fixed order
 * must give exactly ten names in the same order, so a button that called the wrong method, none or
 * two would change the list.
 */
package com.obletec.bplusc.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.mirotra.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CMTitleBarTest
{
    @Test
    public void eachButtonCallsItsListenerMethod()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CMTitleBar bar = new CMTitleBar(activity, null);
        final List<String> calls = new ArrayList<String>();
        // The proxy returns null for every call, which suits listener methods that return void.
        bar.titleBarListener = (TitleBarListener) Proxy.newProxyInstance(TitleBarListener.class.getClassLoader(),
            new Class<?>[] { TitleBarListener.class }, new InvocationHandler()
            {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args)
                {
                    calls.add(method.getName());
                    return null;
                }
            });

        int[] buttons = { R.id.title_bar_back, R.id.title_bar_bookstore, R.id.title_bar_cancel, R.id.title_bar_catalog,
            R.id.title_bar_listening, R.id.title_bar_menu, R.id.title_bar_search, R.id.title_bar_setting,
            R.id.title_bar_weather, R.id.title_bar_wlan_regist };
        for (int id : buttons)
        {
            bar.findViewById(id).performClick();
        }
        // Names are given as the interface spells them, including onCancleClickListener.
        assertEquals(Arrays.asList("onBackClickListener", "onBookStoreClickListener", "onCancleClickListener",
            "onCatalogClickListener", "onListeningClickListener", "onMenuClickListener", "onSearchClickListener",
            "onSettingClickListener", "onWeatherClickListener", "onWlanRegistClickListener"), calls);
    }
}
