package com.zaldevel.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Map fragment that lays a transparent layer over the map view and reports
 * touches on it to a listener.
 */

public class GGMapFragment extends com.google.android.gms.maps.SupportMapFragment {
	
	private OnMapTouchListener touchListener;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View mapView = super.onCreateView(inflater, container, savedInstanceState);

		// Added last to the parent's view and filling it, so it sits above
		// the map. The cast requires that view to be a ViewGroup.
		TouchInterceptLayout layout = new TouchInterceptLayout(getActivity());
		layout.setBackgroundColor(Color.TRANSPARENT);
		
		((ViewGroup) mapView).addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		return mapView;
	}
	
	/**
	 * A transparent layout that notifies the listener on touch down and up
	 * before passing the event on.
	 *
	 */
	public class TouchInterceptLayout extends FrameLayout {
		
		public TouchInterceptLayout(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// getAction() is compared whole, so extra fingers' pointer-down and pointer-up events
			// don't notify. Nothing is consumed here, because super's result is returned.
			switch (ev.getAction()) {
	           case MotionEvent.ACTION_DOWN:
	        	   if(touchListener!=null)
	        		   touchListener.onMapTouch();
	               break;
	           case MotionEvent.ACTION_UP:
	        	   if(touchListener!=null)
	        		   touchListener.onMapTouch();
	               break;
			}
			
			return super.dispatchTouchEvent(ev);
		}

	}
	
	public interface OnMapTouchListener{
		
		void onMapTouch();
	}
	
	public GGMapFragment setTouchListener(OnMapTouchListener listener){
		
		this.touchListener = listener;
		return this;
	}
}
