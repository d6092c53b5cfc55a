/*
 * Checks PinyinHelper.getInitial on Chinese, Latin, digit, empty and null input: text starting
 * with a letter gives an upper-case initial, while digit-led, empty and null input give "~".
 */
package com.obletec.bplusc.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinyinHelperTest
{
    @Test
    public void initialOfChineseLatinAndOtherText()
    {
        // The instance is obtained before any static getInitial call.
        PinyinHelper.getInstance();
        assertEquals("Z", PinyinHelper.getInitial("张三"));
        assertEquals("L", PinyinHelper.getInitial("〇"));
        assertEquals("Y", PinyinHelper.getInitial("阅读"));
        assertEquals("B", PinyinHelper.getInitial("book"));
        assertEquals("~", PinyinHelper.getInitial("1984"));
        assertEquals("~", PinyinHelper.getInitial(""));
        assertEquals("~", PinyinHelper.getInitial(null));
    }
}
