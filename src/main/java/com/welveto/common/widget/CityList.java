/*
 * An AdapterView typed to an ArrayAdapter of strings whose constructor creates twelve Buttons,
 * each labelled and tagged with its index.
 */
package com.welveto.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表控件
 *
 */
public class CityList extends AdapterView<ArrayAdapter<String>> {

	public CityList(Context context, AttributeSet attrs) {
		super(context, attrs);

		List<Button> buttons = new ArrayList<Button>();
		for(int i = 0; i < 12 ; i++)
		{
			Button button = new Button(context);
			// The tag stores the loop index as an Integer and the label repeats it, so index 3
			// gives tag 3 and the text "Button3".
			button.setTag(Integer.valueOf(i));
			button.setText("Button" + i);
			buttons.add(button);
		}

	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {

	}

	@Override
	public ArrayAdapter<String> getAdapter() {
		return null;
	}

	@Override
	public void setAdapter(ArrayAdapter<String> adapter) {

	}

}
