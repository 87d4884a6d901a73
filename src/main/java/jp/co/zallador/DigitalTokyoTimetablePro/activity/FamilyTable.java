/*
 * Shows a sample scrollable table with fixed header rows and columns. Two buttons step through
 * four zoom levels of cell size and text size. FamilyNexusAdapter reads the current cell width,
 * cell height and text size from its fields. Each zoom step updates those fields, rescales the
 * scroll position so the same cell stays near the top-left corner, and then re-initialises
 * TableFixHeaders with the adapter. The count field holds the current zoom index, which both click
 * listeners share.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.TableFixHeaders;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.adapters.BaseTableAdapter;

public class FamilyTable extends Activity {
	/**
	 * Index into the zoom arrays. It starts at the middle-small level (1) and stays between 0 and
	 * 3.
	 */
	int count = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.table);
		// The four zoom levels in dp, ordered from smallest to largest. The entries at the same
		// index in the width, height and text-size arrays belong together.
		final int[] currentW = new int[]{50,70,99,121};//小号中号大号
		final int[] currentH = new int[]{35,50,71,87};
		final int[] textSize = new int[]{10,14,20,24};
		final float density = getResources().getDisplayMetrics().density;
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The ratio of 400dp to the screen width less a 70dp cell, both in pixels. When zooming,
		// the 70dp is replaced by the current cell width.
		double wh = (Double.valueOf(dip2px(density,400))/Double.valueOf(dm.widthPixels-dip2px(density,70)));
		final TableFixHeaders tableFixHeaders = (TableFixHeaders) findViewById(R.id.table);
		final FamilyNexusAdapter baseTableAdapter = 
				new FamilyNexusAdapter(this);
		baseTableAdapter.setDensity(density);
		baseTableAdapter.setW(dip2px(density,currentW[1]));
		baseTableAdapter.setH(dip2px(density,currentH[1]));
		baseTableAdapter.setTextSize(14);
		tableFixHeaders.setAdapter(baseTableAdapter);
		tableFixHeaders.setWh(wh);
		final Button out = (Button) findViewById(R.id.out);
		out.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Zooms in only while count < 3, so count+1 never goes past index 3.
				if(count<3){
					int i = baseTableAdapter.getW();
					int j = baseTableAdapter.getH();
					int k = tableFixHeaders.getCurrentScrollX();
					int l = tableFixHeaders.getCurrentScrollY();
					int a = dip2px(density,currentW[count+1]);
					int b = dip2px(density,currentH[count+1]);
					double c = (Double.valueOf(dip2px(density,400))/Double.valueOf(dm.widthPixels-a));
					int diffA = a-i;
					int diffB = b-j;
					// Scales the scroll position to the new cell width. Whole cells add diffA
					// each, and the partial cell adds its share. For example, with i=100, a=140
					// and k=250: 250 + 2×40 + 50×40/100 = 350, which equals 250×1.4.
					int e = (k/i*diffA+k+k%i*diffA/i);
					int f = (l/j*diffB+l+l%j*diffB/j);
					baseTableAdapter.setTextSize(textSize[count+1]);
					baseTableAdapter.setW(a);
					baseTableAdapter.setH(b);
					tableFixHeaders.setCurrentScrollX(e);
					tableFixHeaders.setCurrentScrollY(f);
					// The scroll position and sizes are set before the adapter is re-initialised,
					// so the new layout uses them.
					tableFixHeaders.setCustomerInitAdapter(baseTableAdapter);
					tableFixHeaders.setWh(c);
					count++;
				}
			}
		});
		final Button in = (Button) findViewById(R.id.in);
		in.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Zooms out only while count > 0, so count-1 never drops below index 0.
				if(count>0){
					int i = baseTableAdapter.getW();
					int j = baseTableAdapter.getH();
					int k = tableFixHeaders.getCurrentScrollX();
					int l = tableFixHeaders.getCurrentScrollY();
					int a = dip2px(density,currentW[count-1]);
					int b = dip2px(density,currentH[count-1]);
					double c = (Double.valueOf(dip2px(density,400))/Double.valueOf(dm.widthPixels-a));
					int diffA = i-a;
					int diffB = j-b;
					// Computes how much the scroll shrinks, and this amount is subtracted below.
					// For example, with i=140, a=100 and k=350: 2×40 + 70×40/140 = 100, so the new
					// scroll is 250.
					int e = (k/i*diffA+k%i*diffA/i);
					int f = (l/j*diffB+l%j*diffB/j);
					baseTableAdapter.setTextSize(textSize[count-1]);
					baseTableAdapter.setW(a);
					baseTableAdapter.setH(b);
					tableFixHeaders.setCurrentScrollX(k-e);
					tableFixHeaders.setCurrentScrollY(l-f);
					tableFixHeaders.setCustomerInitAdapter(baseTableAdapter);
					tableFixHeaders.setWh(c);
					count--;
				}
			}
		});
	}
	/**
	 * Provides a fixed 100×599 grid of generated labels. Every column and row uses the same w and
	 * h, so changing those fields resizes the whole table.
	 */
	public class FamilyNexusAdapter extends BaseTableAdapter {
		

		private float density;
		private int w;
		private int h;
		private int textSize;
		public float getDensity() {
			return density;
		}

		public void setDensity(float density) {
			this.density = density;
		}
		
		public int getW() {
			return w;
		}

		public void setW(int w) {
			this.w = w;
		}

		public int getH() {
			return h;
		}

		public void setH(int h) {
			this.h = h;
		}
		
		public int getTextSize() {
			return textSize;
		}

		public void setTextSize(int textSize) {
			this.textSize = textSize;
		}

		/**
		 * The context argument is not used. The views are inflated with the enclosing activity's
		 * getLayoutInflater.
		 */
		public FamilyNexusAdapter(Context context) {
		}

		@Override
		public int getRowCount() {
			return 100;
		}

		@Override
		public int getColumnCount() {
			return 599;
		}

		@Override
		public View getView(int row, int column, View convertView, ViewGroup parent) {
			final View view;
			switch (getItemViewType(row, column)) {
			case 0:
				view = getFirstHeader(row, column, convertView, parent);
				break;
			case 1:
				view = getHeader(row, column, convertView, parent);
				break;
			case 2:
				view = getFirstBody(row, column, convertView, parent);
				break;
			case 3:
				view = getBody(row, column, convertView, parent);
				break;
			default:
				// Reached only for a type that getItemViewType never returns.
				throw new RuntimeException("wtf?");
			}

			return view;
		}

		private View getFirstHeader(int row, int column, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (convertView == null) {
				view = getLayoutInflater().inflate(
						R.layout.item_table_header_first, parent, false);
			}

			final TextView textView = (TextView) view
					.findViewById(android.R.id.text1);
			textView.setText("Col1");
			// The corner label keeps size 14 at every zoom level. The other cells use textSize.
			textView.setTextSize(14);
			return view;
		}

		private View getHeader(int row, int column, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.item_table_header,
						parent, false);
			}

			final TextView textView = (TextView) view
					.findViewById(android.R.id.text1);
			textView.setText("Col3" + (column + 2));
			textView.setTextSize(textSize);
			return view;
		}

		private View getFirstBody(int row, int column, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (convertView == null) {
				view = getLayoutInflater()
						.inflate(R.layout.item_table_first, parent, false);
			}
			// Rows alternate between two backgrounds by even or odd row index.
			view.setBackgroundResource((row % 2 == 0) ? R.drawable.bg_table_color1
					: R.drawable.bg_table_color2);
			final TextView textView = (TextView) view
					.findViewById(android.R.id.text1);
			textView.setText("R" + (row + 1) + "-1");
			textView.setTextSize(textSize);
			return view;
		}

		private View getBody(int row, int column, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.item_table, parent,
						false);
			}

			view.setBackgroundResource((row % 2 == 0) ? R.drawable.bg_table_color1
					: R.drawable.bg_table_color2);
			final TextView textView = (TextView) view
					.findViewById(android.R.id.text1);
			textView.setText("R" + (row + 1) + "-" + (column + 2));
			textView.setTextSize(textSize);
			return view;
		}

		@Override
		public int getWidth(int column) {
			// The header column (-1) gets the same width as body columns.
			if (column == -1) {
				return w;
			}
			return w;
		}

		@Override
		public int getHeight(int row) {
			return h;
		}

		@Override
		public int getItemViewType(int row, int column) {
			// Index -1 marks a header. Both -1 gives the corner (0), row -1 gives a column header
			// (1), column -1 gives a row header (2), and anything else gives a body cell (3).
			if (row == -1 && column == -1) {
				return 0;
			} else if (row == -1) {
				return 1;
			} else if (column == -1) {
				return 2;
			}

			return 3;
		}

		@Override
		public int getViewTypeCount() {
			return 5;
		}

	}
	/**
	 * The extra 0.5 before rounding pushes values upward. For example, density 2 and 70dp give
	 * round(140.5) = 141 px.
	 */
	public int dip2px(float density, int dipValue) {
		return Math.round(dipValue * density + 0.5f);
	}
}
