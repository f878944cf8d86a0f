/*
 * An ArrayAdapter of strings that draws each item into the android.R.id.text1 text view of the
 * given layout. Items come either from the list passed to the first constructor or from an array
 * loaded through setData, which also refills the adapter's own items.
 */
package com.welveto.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class MyArrayAdapter extends ArrayAdapter<String>{

	private String[] listdata;
	private final LayoutInflater mInflater;
	private int resource;
	/**
	 * Set only by the list constructor; when it is non-null, getView reads from it instead of
	 * listdata.
	 */
	private List<String> object;
	
	public MyArrayAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);

		mInflater = (LayoutInflater) context.getSystemService(
	            Context.LAYOUT_INFLATER_SERVICE);
		this.resource=resource;
		this.object = objects;
	}
	public MyArrayAdapter(Context context, int resource) {
		super(context, resource);

		mInflater = (LayoutInflater) context.getSystemService(
	            Context.LAYOUT_INFLATER_SERVICE);
		this.resource=resource;
	}	
    public void setData(String[] listdata){
    	// Clearing first makes setData replace the items rather than append to them; a null array
    	// leaves the adapter empty.
    	this.clear();

    	this.listdata=listdata;
        if (listdata != null) {
            for (String tmp : listdata) {
                this.add(tmp);
            }
        }
    	
    }
    
	/**
	 * Returns the array last passed to setData, or null if none was set.
	 */
	public String[] getData(){
		
		return listdata;
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

        if (convertView == null) {
            // Passing the parent with attach set to false applies the layout's own layout params
            // without adding the view to the parent.
            view = mInflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }
		TextView mTextView = (TextView) view.findViewById(android.R.id.text1);
		if(object != null){
		mTextView.setText(object.get(position));
		}else{
			mTextView.setText(listdata[position]);
		}

		return view;
	}

}
