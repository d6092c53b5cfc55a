/*
 * Strips every character that is not an ASCII digit or letter from an EditText as soon as its text
 * changes, for example after a paste. onTextChanged calls setText once for each character it
 * removes, then puts the cursor where the last removal happened. The selfChanging flag makes the
 * watcher skip the change events that its own setText calls raise. The other two callbacks do
 * nothing.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 处理输入（如从剪贴板粘贴）中的非法字符，仅保留数字和英文字母。
 */
final class AlphanumericTextWatcher implements TextWatcher {

    private EditText editText = null;

    /**
     * True only while onTextChanged is rewriting the field; every event that arrives during that
     * time is ignored.
     */
    private boolean selfChanging = false;

    public AlphanumericTextWatcher(EditText editText) {
    	this.editText = editText;
    }

    /**
     * 监测到输入改变是特别处理(非法字符移除)
     */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (selfChanging) {
			return;
		}
		String inputStr = s.toString();
    	if (inputStr.length() > 0) {
    		boolean needChange = false;
			int selection = 0;
			int	index = 0;
    		selfChanging = true;
    		// Example: "a-b#" keeps 'a', drops '-' to give "ab#" with index still 1, keeps 'b',
    		// drops '#' to give "ab", and ends with selection 2.
    		while (index < inputStr.length()) {
    			char temp = inputStr.charAt(index);
    			if ((temp >= '0' && temp <= '9') ||
    				(temp >= 'A' && temp <= 'Z') ||
    				(temp >= 'a' && temp <= 'z'))
    			{
    			    // 数字和字母保留
    				index++;
    				continue;
    			} else {
    				// 除去此字符，下标不变以检查后移的字符
    				needChange = true;
    				if (index == 0) {
    					inputStr = inputStr.substring(index + 1);
    					// setText fires this watcher again with the shortened text; that nested
    					// call returns at once, as this loop checks the rest.
    					editText.setText(inputStr);
    				} else {
        				inputStr = inputStr.substring(0, index) + inputStr.substring(index + 1);
        				editText.setText(inputStr);
    				}
    				selection = index;
    			}
    		}
    		selfChanging = false;
			if(needChange) {
				// selection never exceeds the shortened length, because removing the character at
				// index still leaves at least index characters.
				editText.setSelection(selection);
			}
    	}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
