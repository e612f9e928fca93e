/*
 * Pages a caller-supplied list of tool items in a grid, and on a click logs the item's name and
 * calls that item's own onClick. ToolViewHolder draws the icon and name. For tools that have a
 * counter, it also shows the number of photos currently selected in the chat photo repository.
 */
package com.renletra.widget.bar;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.renletra.manager.ChatManager;
import com.renletra.misc.Logger;
import com.renletra.widget.BarItem;
import com.renletra.widget.BaseListAdapter;
import com.renletra.widget.BaseViewHolder;
import com.renletra.widget.ItemClickListener;

import java.util.ArrayList;

public class ToolAdapter extends BaseListAdapter
{
	private ArrayList<BarItem> tools = null;

	public ToolAdapter(Context context)
	{
		super(context);
		setOnItemClickListener(new ItemClickListener()
		{

			@Override
			public void onItemClick(BarItem barItem)
			{
				// Every item passed to setTools must be a ToolItem, or this cast fails.
				ToolItem ti = (ToolItem)barItem;
				Logger.log("tool " + ti.getName());
				ti.onClick();
			}

		});
	}

	public void setTools(ArrayList<BarItem> tools)
	{
		this.tools = tools;
		// The list is stored by reference and handed to the base adapter for paging. The last
		// argument is 0 here, where FaceAdapter passes 1.
		setPageItems(4, 2, this.tools, 0);
	}

	@Override
	public BaseViewHolder createViewHolder(View convertView)
	{
		return new ToolViewHolder(convertView);
	}

	@Override
	public int getItemLayoutId()
	{
		return R.layout.sdk_chat_tool_item;
	}

	class ToolViewHolder extends BaseViewHolder
	{

		private ImageView icon = null;

		private TextView nameView = null;

		private TextView counterView = null;

		public ToolViewHolder(View convertView)
		{
			super(convertView);
			this.icon = ((ImageView)convertView.findViewById(R.id.tool));
			this.nameView = ((TextView)convertView.findViewById(R.id.name));
			this.counterView = ((TextView)convertView.findViewById(R.id.counter));
		}

		@Override
		public void bindItem(BarItem barItem)
		{
			ToolItem toolItem = (ToolItem)barItem;
			// -1 marks a tool without an icon, and the bitmap is cleared so the view shows none.
			if (toolItem.getIconResId() != -1)
				this.icon.setImageResource(toolItem.getIconResId());
			else
				this.icon.setImageBitmap(null);
			this.nameView.setText(toolItem.getName());
			if (toolItem.hasCounter())
			{
				// The count is read from the ChatManager singleton at bind time, so the screen
				// only changes when the cell is bound again. A count of zero hides the badge.
				int count = ChatManager.getInstance().getPhotoRepository().getSelectedCount();
				if (count > 0)
				{
					this.counterView.setVisibility(View.VISIBLE);
					this.counterView.setText(String.valueOf(count));
				}
				else
					this.counterView.setVisibility(View.GONE);
			}
			else
				this.counterView.setVisibility(View.GONE);
		}
	}

	interface ToolClickListener
	{
		public void onToolClick(ToolItem tool);
	}
}
