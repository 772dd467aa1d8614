/*
 * Backs a two-level ExpandableListView of type choices built from TyPeNetParentModel groups and
 * their TyPeNetSonModel children. Groups act as single-choice radios and children as checkboxes.
 * Selection lives in the models' isSelected flags, which selectGroup and selectChild change before
 * calling notifyDataSetChanged so the views redraw. Children stay selected within only one group
 * at a time, while several children of that group may be checked together.
 */
package com.briratro.lzn.core.display.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.core.display.model.TyPeNetParentModel;
import com.briratro.lzn.core.display.model.TyPeNetSonModel;
import com.briratro.lzn.log.Logger;

import java.util.List;

public class TypeChoseAdapter extends BaseExpandableListAdapter {
	
	Logger logger = new Logger("TypeChoseAdapter");

	private Context context;
	private List<TyPeNetParentModel> parents = null;
	private ExpandableListView listView;

	public TypeChoseAdapter(Context context, List<TyPeNetParentModel> parents, ExpandableListView listView) {
		this.context = context;
		this.parents = parents;
		this.listView = listView;
	}

	public TyPeNetParentModel getParent(int position) {
		return parents.get(position);
	}

	/**
	 * Kept apart from getChild, which returns Object, so callers get the typed child.
	 */
	public TyPeNetSonModel getChild2(int groupPosition, int childPosition) {
		return parents.get(groupPosition).getSeconds().get(childPosition);
	}

	/**
	 * Clears every other group, toggles this one, then clears the children of every other group,
	 * keeping this group's own children. For example, with group B and one of B's children
	 * selected, selectGroup(0) leaves only group A selected, and a second call on 0 unselects A
	 * too.
	 */
	public void selectGroup(int groupPosition) {
		for (int index = 0; index < parents.size(); index++) {
			if (index != groupPosition) {
				parents.get(index).setIsSelected(false);
			}
		}
		TyPeNetParentModel model = getParent(groupPosition);
		model.setIsSelected(!model.isSelected());
		for (int index = 0; index < parents.size(); index++) {
			if (index != groupPosition) {
				for (int index2 = 0; index2 < parents.get(index).getSeconds().size(); index2++) {
					parents.get(index).getSeconds().get(index2).setIsSelected(false);
				}
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Clears the children of every other group, then toggles the tapped child. Group flags are
	 * left alone, so a child can be checked while its group is not.
	 */
	public void selectChild(int groupPosition, int childPosition) {
		for (int index = 0; index < parents.size(); index++) {
			if(index != groupPosition) {
				for (int index2 = 0; index2 < parents.get(index).getSeconds().size(); index2++) {
					parents.get(index).getSeconds().get(index2).setIsSelected(false);
				}
			}
		}
		TyPeNetSonModel model = parents.get(groupPosition).getSeconds().get(childPosition);
		model.setIsSelected(!model.isSelected());
		this.notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChild2(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within the group, so they repeat across groups.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// Recycled rows are reused as they are; the two child views are looked up again on every
		// bind.
		if (convertView == null) {
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.item_son_typechose, null);
		}
		final TextView textView = (TextView) convertView.findViewById(R.id.son_tv);
		final ImageView imageView = (ImageView) convertView.findViewById(R.id.son_iv);
		textView.setText(getChild2(groupPosition, childPosition).getName());
		// Checked children use the pressed text color and a filled checkbox; others use the normal
		// color and an empty box.
		if (getChild2(groupPosition, childPosition).isSelected()) {
			textView.setTextColor(context.getResources().getColor(R.color.item_text_pre));
			imageView.setImageResource(R.drawable.display_ic_checkbox_s);
		} else {
			textView.setTextColor(context.getResources().getColor(R.color.item_text_nor));
			imageView.setImageResource(R.drawable.display_ic_checkbox_n);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return parents.get(groupPosition).getSeconds().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getParent(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return parents.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.item_parent_typechose, null);
		}
		final TextView textView = (TextView) convertView.findViewById(R.id.parent_tv);
		final ImageView imageView = (ImageView) convertView.findViewById(R.id.parent_iv);
		textView.setText(getParent(groupPosition).getName());
		// Groups use radio icons, matching the single group that selectGroup allows.
		if (getParent(groupPosition).isSelected()) {
			logger.debugIfDebug("----->groupPosition = " + groupPosition);
			textView.setTextColor(context.getResources().getColor(R.color.item_text_pre));
			imageView.setImageResource(R.drawable.display_ic_radio_s);
		} else {
			textView.setTextColor(context.getResources().getColor(R.color.item_text_nor));
			imageView.setImageResource(R.drawable.display_ic_radio_n);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
