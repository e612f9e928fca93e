/*
 * Custom title bar that inflates its own layout, with a left button, a title and three optional
 * right buttons, and sets them up from the PageHeadBar_SDK XML attributes. Inflation must finish
 * before attributes are applied, because applyAttributes looks up every child view that the
 * setters later use. Right buttons are addressed by index 0 to 2. getRightButton resolves an index
 * for content and getRightLayout resolves it for visibility and clicks. Any other index resolves
 * to null, and the setter then does nothing.
 */
package com.renletra.widget.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;

public class PageHeadBar extends RelativeLayout
{
	private Context context = null;

	private RelativeLayout mainHead = null;

	private TextView titleView = null;
	private ImageView leftButton = null;

	private PageHeadBarButton rightButton1 = null;
	private PageHeadBarButton rightButton2 = null;
	private PageHeadBarButton rightButton3 = null;

	private RelativeLayout leftButtonLayout = null;

	private RelativeLayout rightLayout1 = null;
	private RelativeLayout rightLayout2 = null;
	private RelativeLayout rightLayout3 = null;

	private int normalColor = 0;
	private int lightColor = 0;

	public PageHeadBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;

		// 绑定外观
		((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sdk_page_head_bar, this);

		// 设置相关属性
		TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.PageHeadBar_SDK);
		// Must follow inflation. The TypedArray is recycled right after, so nothing reads it
		// later.
		applyAttributes(styledAttributes);
		styledAttributes.recycle();

		// 设置颜色
		setColors(context.getResources().getColor(R.color.sdk_light_white), context.getResources().getColor(R.color.sdk_white));
	}

	/**
	 * Looks up the children first, then runs every public setter with the attribute values, so XML
	 * settings take the same path as later runtime calls. Defaults: the left button is shown with
	 * the return drawable. Right buttons are hidden, in image style, with resource 0, empty text
	 * and white text.
	 */
	private void applyAttributes(TypedArray attributes)
	{
		// 创建本页面需要操作的控件
		{
			// 头栏
			// 页面资源
			mainHead = (RelativeLayout)findViewById(R.id.main_head);

			// 左按钮
			leftButton = (ImageView)findViewById(R.id.left_button);

			// 标题
			titleView = (TextView)findViewById(R.id.title);

			// 右按钮
			rightButton1 = (PageHeadBarButton)findViewById(R.id.right_button_1);
			rightButton2 = (PageHeadBarButton)findViewById(R.id.right_button_2);
			rightButton3 = (PageHeadBarButton)findViewById(R.id.right_button_3);

			// 按钮容器
			leftButtonLayout = (RelativeLayout)findViewById(R.id.rl_left_button);
			rightLayout1 = (RelativeLayout)findViewById(R.id.rl_right_button_1);
			rightLayout2 = (RelativeLayout)findViewById(R.id.rl_right_button_2);
			rightLayout3 = (RelativeLayout)findViewById(R.id.rl_right_button_3);
		}

		// 根据属性进行初始化
		{
			// 标题
			setTitle(attributes.getString(R.styleable.PageHeadBar_SDK_sdkTitleText));

			// 左按钮
			setLeftBtnVisibility(attributes.getBoolean(R.styleable.PageHeadBar_SDK_sdkLeftBtnVisible, true));// 左边按钮是否显示
			setLeftBtnResource(attributes.getResourceId(R.styleable.PageHeadBar_SDK_sdkLeftBtnSrc, R.drawable.sdk_btn_return_nor2));

			// 右按钮1
			setRightBtnVisibility(0, attributes.getBoolean(R.styleable.PageHeadBar_SDK_sdkRightBtn1Visible, false));// 是否显示
			setRightBtnImageStyle(0, attributes.getBoolean(R.styleable.PageHeadBar_SDK_sdkRightBtn1ImageStyle, true));// 样式
			setRightBtnResource(0, attributes.getResourceId(R.styleable.PageHeadBar_SDK_sdkRightBtn1Src, 0));
			setRightBtnText(0, attributes.getString(R.styleable.PageHeadBar_SDK_sdkRightBtn1Text));
			setRightBtnTextColor(0, attributes.getColor(R.styleable.PageHeadBar_SDK_sdkRightBtn1TextColor, context.getResources().getColor(R.color.sdk_white)));

			// 右按钮2
			setRightBtnVisibility(1, attributes.getBoolean(R.styleable.PageHeadBar_SDK_sdkRightBtn2Visible, false));// 是否显示
			setRightBtnImageStyle(1, attributes.getBoolean(R.styleable.PageHeadBar_SDK_sdkRightBtn2ImageStyle, true));// 样式
			setRightBtnResource(1, attributes.getResourceId(R.styleable.PageHeadBar_SDK_sdkRightBtn2Src, 0));
			setRightBtnText(1, attributes.getString(R.styleable.PageHeadBar_SDK_sdkRightBtn2Text));
			setRightBtnTextColor(1, attributes.getColor(R.styleable.PageHeadBar_SDK_sdkRightBtn2TextColor, context.getResources().getColor(R.color.sdk_white)));

			// 右按钮3
			setRightBtnVisibility(2, attributes.getBoolean(R.styleable.PageHeadBar_SDK_sdkRightBtn3Visible, false));// 是否显示
			setRightBtnImageStyle(2, attributes.getBoolean(R.styleable.PageHeadBar_SDK_sdkRightBtn3ImageStyle, true));// 样式
			setRightBtnResource(2, attributes.getResourceId(R.styleable.PageHeadBar_SDK_sdkRightBtn3Src, 0));
			setRightBtnText(2, attributes.getString(R.styleable.PageHeadBar_SDK_sdkRightBtn3Text));
			setRightBtnTextColor(2, attributes.getColor(R.styleable.PageHeadBar_SDK_sdkRightBtn3TextColor, context.getResources().getColor(R.color.sdk_white)));
		}
	}

	/**
	 * Maps 0, 1 and 2 to the first, second and third right button, and returns null for any other
	 * index.
	 */
	private PageHeadBarButton getRightButton(int index)// 获得右侧按钮控件
	{
		PageHeadBarButton result = null;

		switch (index)
		{
			case 0:
				result = rightButton1;
				break;
			case 1:
				result = rightButton2;
				break;
			case 2:
				result = rightButton3;
				break;
			default:
				break;
		}

		return result;
	}

	/**
	 * Same mapping for the containers that wrap each right button. Visibility and click listeners
	 * act on these containers, not on the buttons.
	 */
	private RelativeLayout getRightLayout(int index)// 获得右侧按钮容器
	{
		RelativeLayout result = null;

		switch (index)
		{
			case 0:
				result = rightLayout1;
				break;
			case 1:
				result = rightLayout2;
				break;
			case 2:
				result = rightLayout3;
				break;
			default:
				break;
		}

		return result;
	}

	/**
	 * Only stores the two colors; no view is updated here.
	 */
	public void setColors(int lightColor, int normalColor)
	{
		this.normalColor = normalColor;
		this.lightColor = lightColor;
	}

	public void setMainHeadBg(int resId)
	{
		mainHead.setBackgroundResource(resId);
	}

	// 设置标题
	public void setTitle(String title)
	{
		// A missing sdkTitleText attribute arrives as null and shows as an empty title.
		if (title == null)
		{
			title = "";
		}

		titleView.setText(title);
	}

	// 设置是否显示左按钮
	public void setLeftBtnVisibility(boolean visibility)
	{
		// Hides the whole container, so the click listener set on it goes out of reach too.
		leftButtonLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	// 设置是否显示右按钮
	public void setRightBtnVisibility(int index, boolean visibility)
	{
		RelativeLayout layout = getRightLayout(index);
		if (layout != null)
		{
			layout.setVisibility(visibility ? View.VISIBLE : View.GONE);
		}
	}

	// 设置右按钮的显示样式，true,图片显示，false,文字显示
	public void setRightBtnImageStyle(int index, boolean imageStyle)
	{
		// Both parts are set on every call, so switching style never leaves image and text visible
		// together.
		PageHeadBarButton button = getRightButton(index);

		if (button != null)
		{
			button.setImageVisible(imageStyle);

			button.setTextVisible(!imageStyle);
		}
	}

	// 设置左按钮图案
	public void setLeftBtnResource(int resId)
	{
		leftButton.setImageResource(resId);
	}

	// 设置右按钮图案
	public void setRightBtnResource(int index, int resId)
	{
		PageHeadBarButton button = getRightButton(index);
		if (button != null)
		{
			button.setImageResource(resId);
		}
	}

	// 设置右按钮文字
	public void setRightBtnText(int index, String text)
	{
		PageHeadBarButton button = getRightButton(index);
		if (button != null)
		{
			// Null text, as from an absent text attribute, shows as empty.
			button.setText(text == null ? "" : text);
		}
	}

	// 设置右按钮的字体颜色
	public void setRightBtnTextColor(int index, int color)
	{
		PageHeadBarButton button = getRightButton(index);
		if (button != null)
		{
			button.setTextColor(color);
		}
	}

	// 为左按钮添加"点击"的监听
	public void setLeftBtnOnClickListener(View.OnClickListener l)
	{
		// The listener goes on the container rather than on the ImageView inside it.
		leftButtonLayout.setOnClickListener(l);
	}

	// 为右按钮添加"点击"的监听
	public void setRightBtnOnClickListener(int index, View.OnClickListener l)
	{
		RelativeLayout layout = getRightLayout(index);
		if (layout != null)
		{
			// As with the left button, the listener is attached to the container; an index outside
			// 0 to 2 is ignored.
			layout.setOnClickListener(l);
		}
	}
}
