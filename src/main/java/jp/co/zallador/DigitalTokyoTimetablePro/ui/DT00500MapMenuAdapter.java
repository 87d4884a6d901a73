/*
 * Builds the map menu's tab buttons from a String[][] whose rows hold a label at index 0 and a
 * colour key at index 1. The selected position gets the selected height from resources and every
 * other tab gets the unselected height. selectItem starts at 0, so the first tab shows as selected
 * until setSelectItem changes it.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import jp.co.zallador.DigitalTokyoTimetablePro.R;

/**
 * 地図画面:地図メニューのAdapter
 *
 */
public class DT00500MapMenuAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private Context mContext;
	private String[][] list;
	private int selectItem;
	
	public DT00500MapMenuAdapter(Context context, String[][] list){
		mContext = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);

	}
	
	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectItem(int selectItem) {
		if (this.selectItem != selectItem) {
			this.selectItem = selectItem;
			// Redraws only when the selection actually moves, so setting the same position again
			// does nothing.
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		final ViewGroup layout = (ViewGroup) mInflater
				.inflate(R.layout.dt00500_map_tag_button, null);
		TextView menuList = (TextView) layout
				.findViewById(R.id.dt00500_map_button_tv);
		menuList.setText(list[position][0]);
		menuList.setBackgroundResource(setBackgroundColor(list[position][1]));
		if (selectItem == position) {
			(menuList.getLayoutParams()).height = mContext.getResources()
					.getDimensionPixelSize(
							R.dimen.dt00500_map_menu_button_selected_height);
		} else {
			(menuList.getLayoutParams()).height = mContext.getResources()
					.getDimensionPixelSize(
							R.dimen.dt00500_map_menu_button_unselected_height);
		}
		// The row's tag is its label text.
		layout.setTag(list[position][0]);

		return layout;
	}

	private int setBackgroundColor(String bgColor) {
		// A key other than "green" or "blue" returns 0, and setBackgroundResource(0) leaves the
		// button with no background.
		int BgColor = 0;
		if (bgColor.equals("green")) {
			BgColor = R.drawable.dt00500_map_menu_button_4f5e77;
		}
		if (bgColor.equals("blue")) {
			BgColor = R.drawable.dt00500_map_menu_button_4f7768;
		}
		return BgColor;
	}
	

}
