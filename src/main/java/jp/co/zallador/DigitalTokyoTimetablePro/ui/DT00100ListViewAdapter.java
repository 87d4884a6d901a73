/*
 * Shows one TextView per String[] row, using the first element as text. The next three elements
 * are stored as view tags under tag_100params, tag_100arealine and tag_100joho, so code holding
 * the view can read them back.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.zallador.DigitalTokyoTimetablePro.R;

/**
 * DT00100のList表示
 */
public class DT00100ListViewAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater mInflater;
	private List<String[]> text;
	/**
	 * Applied to every row in getView; it stays 0 until setTextSize is called.
	 */
	private int textSize;
	
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public DT00100ListViewAdapter(Context context,List<String[]> text){
		this.text = text;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int getCount() {
		return text.size();
	}
	/**
	 * {@inheritDoc}
	 */
	public Object getItem(int position) {
		return text.get(position);
	}

	/**
	 * setText
	 */
	public void setText(List<String[]> text) {
		this.text = text;
	}

	/**
	 * {@inheritDoc}
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each row must hold at least four elements, or the indexing below throws. A new view is
		// inflated on every call.
		TextView item = (TextView)mInflater.inflate(R.layout.unkou_listview_item, null);
		TextView textview = (TextView)item.findViewById(R.id.unkou_listview_item);
		textview.setText(text.get(position)[0]);
		textview.setTag(R.id.tag_100params, text.get(position)[1]);
		textview.setTag(R.id.tag_100arealine, text.get(position)[2]);
		textview.setTag(R.id.tag_100joho, text.get(position)[3]);
		// TextView.setTextSize(float) treats the value as scaled pixels.
		textview.setTextSize(textSize);
		return item;
	}

	/**
	 * {@inheritDoc}
	 */
	public long getItemId(int position) {
		return position;
	}
}
