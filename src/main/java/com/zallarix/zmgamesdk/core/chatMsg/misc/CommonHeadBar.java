/*
 * Builds a title bar from an inflated layout holding a title view and left and right buttons, each
 * button wrapped in its own layout. Every constructor ends in the three-argument one, which
 * inflates the children and then applies the XML attributes through the public setters. Click
 * listeners go on the wrapping layouts, not the buttons, and getHeadBottom reports where the bar
 * ends on screen.
 */
package com.zallarix.zmgamesdk.core.chatMsg.misc;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;

public class CommonHeadBar extends RelativeLayout {
	private static final int LAYOUT = R.layout.common_headbar_layout;

	private RelativeLayout headRoot = null;
	private Button leftButton = null;
	private Button rightButton = null;
	private TextView titleView = null;
	private RelativeLayout leftLayout = null;
	private RelativeLayout rightLayout = null;

	/**
	 * Inflation must come before reading attributes, because readAttributes calls setters that
	 * dereference the child views.
	 */
	public CommonHeadBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
		readAttributes(context, attrs);
	}

	public CommonHeadBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommonHeadBar(Context context) {
		this(context, null);
	}

	private void initViews(Context context) {
		inflate(context, LAYOUT, this);
		headRoot = (RelativeLayout) findViewById(R.id.main_head);
		leftButton = (Button) findViewById(R.id.left_btn);
		rightButton = (Button) findViewById(R.id.right_btn);
		titleView = (TextView) findViewById(R.id.title);
		leftLayout = (RelativeLayout) findViewById(R.id.left_layout);
		rightLayout = (RelativeLayout) findViewById(R.id.right_layout);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray def = context.obtainStyledAttributes(attrs,
				R.styleable.CommonHeadBar);
		try {
			String title = def.getString(R.styleable.CommonHeadBar_titleTextStr);
			// Defaults: the left button is shown and the right one hidden when the attribute is
			// absent.
			boolean leftBtnVisible = def.getBoolean(
					R.styleable.CommonHeadBar_isHasLeftBtn, true);
			boolean rightBtnVisible = def.getBoolean(
					R.styleable.CommonHeadBar_isHasRightBtn, false);
			String rightBtnText = null;
			// The right button text is only read and applied when the button is visible; otherwise
			// the layout's own text stays.
			if (rightBtnVisible) {
				rightBtnText = def
						.getString(R.styleable.CommonHeadBar_rightBtnTextStr);
				setRightBtnText(rightBtnText);
			}
			setTitle(title);
			setLeftBtnVisibility(leftBtnVisible);
			setRightBtnVisibility(rightBtnVisible);

		} finally {
			def.recycle();
		}
	}

	public void setTitle(String txt) {
		titleView.setText(txt);
	}
	
	public void setTitle(int id){
		titleView.setText(id);
	}

	public void setRightBtnText(String btnStr) {
		rightButton.setText(btnStr);
	}
	
	public void setRightBtnText(int id){
		rightButton.setText(id);
	}
	
	public void setRightBtnTextColor(ColorStateList color){
		rightButton.setTextColor(color);
	}
	
	public void setRightBtnEnable(boolean x) {
		rightButton.setEnabled(x);
		rightLayout.setEnabled(x);
	}

	public void setLeftBtnVisibility(boolean x) {
		// INVISIBLE, not GONE, so a hidden button still keeps its space in the bar.
		int visible = x ? View.VISIBLE : View.INVISIBLE;
		leftButton.setVisibility(visible);
		if (leftLayout != null) {
			leftLayout.setVisibility(visible);
		}
	}

	public void setRightBtnVisibility(boolean x) {
		int visible = x ? View.VISIBLE : View.INVISIBLE;
		rightButton.setVisibility(visible);
		if (rightLayout != null) {
			rightLayout.setVisibility(visible);
		}

	}

	public void setLeftClickListener(OnClickListener listener) {
		// The button stops taking clicks so taps fall through to the surrounding layout, which
		// holds the listener; with no layout the listener is dropped.
		leftButton.setClickable(false);
		if (leftLayout != null) {
			leftLayout.setOnClickListener(listener);
		}
	}

	public void setRightClickListener(OnClickListener listener) {
		rightButton.setClickable(false);
		if (rightLayout != null) {
			rightLayout.setOnClickListener(listener);
		}
	}

	/**
	 * Adds the bar's bottom edge within its parent to its on-screen top Y; for example, bottom 120
	 * and screen Y 50 give 170.
	 */
	public int getHeadBottom() {
		int[] location = new int[2];
		headRoot.getLocationOnScreen(location);
		return headRoot.getBottom() + location[1];
	}
}
