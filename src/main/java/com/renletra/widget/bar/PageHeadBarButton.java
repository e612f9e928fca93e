/*
 * Compound button that inflates a layout holding an image part and a text part inside a root
 * layout, and forwards calls to those views. Visibility, background and click listener are
 * redirected to the inner root layout instead of this view. PageHeadBar shows exactly one of the
 * two parts through setImageVisible and setTextVisible.
 */
package com.renletra.widget.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;

public class PageHeadBarButton extends RelativeLayout
{
	private RelativeLayout rootLayout = null;

	private RelativeLayout imageLayout = null;

	private ImageView imageView = null;

	private RelativeLayout textLayout = null;

	private TextView textView = null;

	public PageHeadBarButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sdk_text_image_item_layout, this);

		// Runs after inflation so that the ids resolve.
		initViews();
	}

	private void initViews()
	{
		rootLayout = (RelativeLayout)findViewById(R.id.rl);
		imageLayout = (RelativeLayout)findViewById(R.id.rl_iv);
		imageView = (ImageView)findViewById(R.id.iv);
		textLayout = (RelativeLayout)findViewById(R.id.rl_tv);
		textView = (TextView)findViewById(R.id.tv);
	}

	@Override
	public void setVisibility(int visibility)
	{
		// Applies to the inner root only; this view's own visibility is left unchanged.
		rootLayout.setVisibility(visibility);
	}

	public void setImageVisible(boolean visible)
	{
		imageLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setTextVisible(boolean visible)
	{
		textLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setBackgroundResource(int resId)
	{
		// The background goes on the inner root, so this outer view's own background is untouched.
		rootLayout.setBackgroundResource(resId);
	}

	public void setImageResource(int resId)
	{
		imageView.setImageResource(resId);
	}

	public void setText(String text)
	{
		textView.setText(text);
	}

	public void setTextColor(int color)
	{
		textView.setTextColor(color);
	}

	@Override
	public void setOnClickListener(OnClickListener l)
	{
		// Clicks register on the inner root rather than on this view.
		rootLayout.setOnClickListener(l);
	}
}
