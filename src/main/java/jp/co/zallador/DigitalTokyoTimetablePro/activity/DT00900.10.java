package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE00900DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.DT00900ResourceSet;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.EkiToriJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.TableCellTextView;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.TableFixHeaders;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.adapters.BaseTableAdapter;

public class DT00900 extends BaseActivity implements View.OnTouchListener,
		TableFixHeaders.CurrentPosition, TableFixHeaders.onPointerSeekBar {
	public static final String TAG;

	private List<String> cusColIds;
	private List<String> cusRowIds;
	private boolean custmizeSetFlg;
	private boolean customFlg;
	private boolean markFlg;
	private AdapterObserver observer;
	private String params;
	private String preDestEkiId;
	private String preEkiId;
	private String preTrainId;
	private String preView;
	private boolean saveFlg;
	private boolean undoFlg;
	private boolean upDownFlg;
	private int trainRow = -1;
	private List<EkiToriJoho> ekiToriJohosCustmize = new ArrayList<>();
	private int maxB03Count = 0;
	private int maxImageCount = 0;

	/**
	 * Caches the two text views of a first-column cell so that rebinding skips findViewById.
	 */
	static class TableFirstItemHolder {
		LinearLayout parentView;
		TableCellTextView textView1;
		TableCellTextView textView2;

		public TableFirstItemHolder(View view) {
			parentView = (LinearLayout) view.findViewById(R.id.dt00900_item_table_parent);
			textView1 = (TableCellTextView) view.findViewById(R.id.dt00900_item_table_first_textview1);
			textView2 = (TableCellTextView) view.findViewById(R.id.dt00900_item_table_first_textview2);
		}
	}

	/**
	 * Caches the single text view of a time cell.
	 */
	static class TableItemHolder {
		LinearLayout parentView;
		TableCellTextView textView1;

		public TableItemHolder(View view) {
			parentView = (LinearLayout) view.findViewById(R.id.dt00900_item_table_parent);
			textView1 = (TableCellTextView) view.findViewById(R.id.dt00900_item_table_textview1);
		}
	}

	class TableAdapter2 extends BaseTableAdapter {
		private List<EkiToriJoho> ekiToriJohos;
		private DT00900ResourceSet resourceSet;

		// 行の種別に応じた単位高さ
		private int getPixel(int i) {
			String type = ekiToriJohos.get(i).getType();
			if ("C01".equals(type)) {
				return resourceSet.unitHeightC01;
			} else if ("B19".equals(type)) {
				return resourceSet.unitHeightB19;
			} else if ("B18".equals(type)) {
				return resourceSet.unitHeightB18;
			} else if ("B17".equals(type)) {
				return resourceSet.unitHeightB17;
			} else if ("B16".equals(type)) {
				return resourceSet.unitHeightB16;
			} else if ("B15".equals(type)) {
				return resourceSet.unitHeightB15;
			} else if ("B14".equals(type)) {
				return resourceSet.unitHeightB14;
			} else if ("B13".equals(type)) {
				return resourceSet.unitHeightB13;
			} else if ("B12".equals(type)) {
				return resourceSet.unitHeightB12;
			} else if ("B11".equals(type)) {
				return resourceSet.unitHeightB11;
			} else if ("B09".equals(type)) {
				return resourceSet.unitHeightB09;
			} else if ("B08".equals(type)) {
				return resourceSet.unitHeightB08;
			} else if ("B07".equals(type)) {
				return resourceSet.unitHeightB07;
			} else if ("B06".equals(type)) {
				return resourceSet.unitHeightB06;
			} else if ("B05".equals(type)) {
				return resourceSet.unitHeightB05;
			} else if ("B04".equals(type)) {
				return resourceSet.unitHeightB04;
			} else if ("B03".equals(type)) {
				return resourceSet.unitHeightB03;
			} else if ("B02".equals(type)) {
				return resourceSet.unitHeightB02;
			} else if ("B01".equals(type)) {
				return resourceSet.unitHeightB01;
			} else if ("A01".equals(type)) {
				return resourceSet.unitHeightA01;
			} else if ("A00".equals(type)) {
				return resourceSet.unitHeightA00;
			}
			return 0;
		}

		@Override
		public int getItemViewType(int row, int column) {
			// Column -1 is the fixed first column and gets type 0; every other column gets type 1.
			return column == -1 ? 0 : 1;
		}

		@Override
		public int getRowCount() {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
	}

	// Adaper
	class TableAdapter extends BaseTableAdapter {
		private Context context;
		private AdapterObserver observer;

		private List<EkiToriJoho> ekiToriJohos;
		private List<String[]> timetableJohos;
		private List<String[]> colors;
		private DT00900ResourceSet resourceSet;

		public int selectedRow = -1;
		public int selectedColumn = -1;
		private int trainIdRow = -1;
		private int lastHeaderIndex = -1;
		private int firstBottomIndex = -1;

		public float scale = 1;

		private int maxImageCount;
		private int c01Row;
		private int maxB03Count;
		private int ekiCount;

		/**
		 * Builds the adapter from the transfer object and updates the activity-level cusColIds and
		 * cusRowIds with the previous selection, dropping IDs that match no station.
		 */
		public TableAdapter(Context context, AdapterObserver observer, JSE00900DTO dto, int lastHeaderIndex, int firstBottomIndex,
							int c01Row, int maxImageCount, int maxB03Count, DT00900ResourceSet resourceSet) {
			this.context = context;
			this.observer = observer;
			this.ekiToriJohos = dto.ekiToriJohos;
			this.timetableJohos = dto.timetableJohos;
			this.colors = dto.colors;
			this.lastHeaderIndex = lastHeaderIndex;
			this.firstBottomIndex = firstBottomIndex;
			this.maxImageCount = maxImageCount;
			this.c01Row = c01Row;
			this.maxImageCount = maxImageCount;
			this.maxB03Count = maxB03Count;
			Log.v(TAG, "init TableAdapter");
			Log.v(TAG, "[lastHeaderIndex] " + lastHeaderIndex);
			Log.v(TAG, "[firstBottomIndex] " + firstBottomIndex);

			// Undo以外の場合
			if (!undoFlg) {
				// 前回選択した列IDがリストにない場合は追加する（上下切替・駅マーク時は除く）
				for (int i = 0; i < timetableJohos.size(); i++) {
					if (trainRow != -1) {
						// セルは「|」区切りで、2番目が列ID
						String colId = "";
						if(timetableJohos.get(i) != null && timetableJohos.get(i).length > trainRow){
							if(timetableJohos.get(i)[trainRow] != null){
								if(timetableJohos.get(i)[trainRow].length() != 0){
									// A cell is "|"-separated and its second field is the train
									// ID. For example, "x|T123|y" gives "T123". A null, short or
									// empty cell leaves colId as "".
									String[] stringList = timetableJohos.get(i)[trainRow].split("\\|");
									if(stringList.length > 1){
										colId = stringList[1];
									}
								}
							}
						}

						// IDをリストに格納
						if(cusColIds != null){
							if(!cusColIds.contains(colId)){
								// The previous train is re-added only when the screen is not
								// switching direction or coming from station marks, and only if it
								// is not already listed.
								if (!upDownFlg  && !markFlg && preTrainId != null && preTrainId.equals(colId)) {
									cusColIds.add(colId);
								}
							}
						}
					}
				}

				// 前回の駅IDに一致する行IDを追加する
				for(int i = 0; i < ekiToriJohos.size(); i++){
					EkiToriJoho ekiToriJoho = ekiToriJohos.get(i);
					if(cusRowIds != null){
						// Row IDs are keyed as station ID plus "-" plus the departure/arrival
						// value, so the same station can appear once per side.
						if(!containsMarkStationId(cusRowIds, ekiToriJoho.getId() + "-" + ekiToriJoho.getDepArv())){
							// カスタマイズ中でなく、駅マーク画面から来ていない場合
							if (!customFlg && !params.contains("ekimark")) {
								if(preDestEkiId != null && ekiToriJoho.getId() != null && preDestEkiId.contains(ekiToriJoho.getId())){
									// IDをリストに格納
									cusRowIds.add(ekiToriJoho.getId() + "-" + ekiToriJoho.getDepArv());
								}
								// The match uses contains, so preEkiId may hold several IDs and
								// any station whose ID occurs in it is added.
								if(preEkiId != null && ekiToriJoho.getId() != null && preEkiId.contains(ekiToriJoho.getId())){
									ekiCount++;
									// IDをリストに格納
									cusRowIds.add(ekiToriJoho.getId() + "-" + ekiToriJoho.getDepArv());
								}
							}
						}
					}
				}


				// 上下切替・駅マーク時以外
				if (!upDownFlg && !markFlg) {
					for(int i = 0; i < ekiToriJohos.size(); i++){
						EkiToriJoho ekiToriJoho = ekiToriJohos.get(i);

						// 発・着いずれかの駅IDが登録済みなら、この行のIDも追加する
						if (containsMarkStationId(cusRowIds, ekiToriJoho.getId() + "-発")//発車
							|| containsMarkStationId(cusRowIds, ekiToriJoho.getId() + "-着")) //到着
						{
							// IDをリストに格納
							cusRowIds.add(ekiToriJoho.getId() + "-" + ekiToriJoho.getDepArv());
						}


					}
				}

				// 表に存在しない行IDを削除対象として集める
				List<String> stationIdCacheDeleteList = new ArrayList<String>();
				for(String id : cusRowIds){
					int count = 0;
					for(int i = 0; i < ekiToriJohos.size(); i++){
						EkiToriJoho ekiToriJoho = ekiToriJohos.get(i);
						// An ID is kept if any station in the current table matches it. Only IDs
						// with no match are dropped.
						if(compareMarkStationId(id, ekiToriJoho.getId() + "-" + ekiToriJoho.getDepArv())){
							count = 1;
						}
					}
					if(count == 0){
						stationIdCacheDeleteList.add(id);
					}
				}

				// 削除
				for(String id : stationIdCacheDeleteList){
					cusRowIds.remove(id);
				}

				// カスタマイズ用の駅リストを保持する
				if (custmizeSetFlg) {
					ekiToriJohosCustmize =  dto.ekiToriJohos;
					custmizeSetFlg = false;
				}

				// カスタマイズ画面
				if (customFlg && saveFlg) {
					if (CommonUtility.isEmpty(preView)) {
						// 表の駅リストと比べる
						if("0".equals(dto.routeAreaJoho.getCustomize())){
							for(int i = 0; i < cusRowIds.size(); i++){
								int same = -1;
								for(int j = 0; j < ekiToriJohos.size(); j++){
									EkiToriJoho ekiToriJoho = ekiToriJohos.get(j);
									if (compareMarkStationId(cusRowIds.get(i), ekiToriJoho.getId() + "-" + ekiToriJoho.getDepArv())) {
										same = i;
									}
								}

								// 一致しないIDは削除する
								if(same == -1){
									cusRowIds.remove(i);
								}
							}
						}
						// 保存済みの駅リストで比べる
						else if(ekiToriJohosCustmize.size() != 0){
							for(int i = 0; i < cusRowIds.size(); i++){
								int same = -1;
								for(int j = 0; j < ekiToriJohosCustmize.size(); j++){
									EkiToriJoho ekiToriJoho = ekiToriJohosCustmize.get(j);
									if (compareMarkStationId(cusRowIds.get(i), ekiToriJoho.getId() + "-" + ekiToriJoho.getDepArv())) {
										same = i;
									}
								}

								if(same == -1){
									cusRowIds.remove(i);
								}
							}
						}
					} else {
						// A preView of "1" compares against the current table. Any other non-empty
						// value compares against the saved customizing list.
						if("1".equals(preView)){
							// 表の駅リストと比べる
							for(int i = 0; i < cusRowIds.size(); i++){
								int same = -1;
								for(int j = 0; j < ekiToriJohos.size(); j++){
									EkiToriJoho ekiToriJoho = ekiToriJohos.get(j);
									if (compareMarkStationId(cusRowIds.get(i), ekiToriJoho.getId() + "-" + ekiToriJoho.getDepArv())) {
										same = i;
									}
								}

								// 一致しないIDは削除する
								if(same == -1){
									cusRowIds.remove(i);
								}
							}

						} else{
							// 保存済みの駅リストで比べる
							if(ekiToriJohosCustmize.size() != 0){
								for(int i = 0; i < cusRowIds.size(); i++){
									int same = -1;
									for(int j = 0; j < ekiToriJohosCustmize.size(); j++){
										EkiToriJoho ekiToriJoho = ekiToriJohosCustmize.get(j);
										if (compareMarkStationId(cusRowIds.get(i), ekiToriJoho.getId() + "-" + ekiToriJoho.getDepArv())) {
											same = i;
										}
									}

									// 一致しないIDは削除する
									if(same == -1){
										cusRowIds.remove(i);
									}
								}
							}
						}
					}
				}

				// The loops above can add the same ID more than once, for example through both
				// preDestEkiId and preEkiId. Duplicates are removed last.
				removeDuplicate(cusRowIds);
			} else {
				// An undo leaves the saved selections untouched for this single construction.
				// Clearing the flag means the next adapter runs the full rebuild.
				undoFlg = false;
			}

			// resourceSet is assigned only here. getPixel and the view builders depend on it, so
			// they must not run inside the constructor.
			this.resourceSet = resourceSet;
		}

		@Override
		public int getRowCount() {
			if (ekiToriJohos != null) {
				if (firstBottomIndex != -1) {
					// With a bottom block this reduces to firstBottomIndex - lastHeaderIndex - 1,
					// i.e. only the rows between the header block and the bottom block. For
					// example, 20 stations, firstBottomIndex 15 and lastHeaderIndex 2 give 12 body
					// rows.
					return ekiToriJohos.size() - (ekiToriJohos.size() - firstBottomIndex) - (lastHeaderIndex + 1);
				} else {
					// Without a bottom block every row after the header block is a body row. For
					// example, 20 stations and lastHeaderIndex 2 give 17.
					return ekiToriJohos.size() - (lastHeaderIndex + 1);
				}
			}
			return 0;
		}

		@Override
		public int getColumnCount() {
			if (timetableJohos != null && timetableJohos.size() > 0) {
				return timetableJohos.size();
			}
			return 0;
		}

		@Override
		public View getView(int row, int column, View convertView, ViewGroup parent) {
			final int itemViewType = getItemViewType(row, column);

			// Types 2 and 3 are routed here as well, so getItemViewType must return only values
			// from 0 to 3. Any other value throws.
			switch (itemViewType) {
				case 0:
					return getFirstHeader(row, column, convertView, parent);
				case 1:
					return getHeader(row, column, convertView, parent);
				case 2:
					return getFirstBody(row, column, convertView, parent);
				case 3:
					return getBody(row, column, convertView, parent);
				default:
					throw new RuntimeException("wtf?");
			}
		}

		private View getFirstHeader(int row, int column, View convertView, ViewGroup parent) {
			// With no header rows, an empty placeholder view is returned so the fixed corner still
			// has a view.
			if (lastHeaderIndex == -1) {
				return (convertView != null) ? convertView : new View(context);
			} else {
				if (convertView == null) {
					LinearLayout view = new LinearLayout(context);
					int height = getHeight(-1);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, height);

					view.setOrientation(LinearLayout.VERTICAL);
					view.setLayoutParams(params);

					// One child is built per header row, indices 0 through lastHeaderIndex
					// inclusive, stacked vertically inside a container of height getHeight(-1).
					for (int i = 0; i <= lastHeaderIndex; i++) {
						TableFirstItemHolder holder;
						View child =
								getLayoutInflater().inflate(R.layout.dt00900_item_table_first, parent, false);

						holder = new TableFirstItemHolder(child);
						child.setTag(holder);

						int pixel = 0;
						// A B03 row in the first column also takes the scaled unit height of the
						// row below it. The label column therefore covers both rows, while
						// getHeader gives B03 only getHeight(-3).
						if ("B03".equals(ekiToriJohos.get(i).getType())) {
							pixel = getHeight(-3) + (int) (getPixel(i + 1) * scale);
							System.out.println("b03:" + pixel);
						}
						else if ("B05".equals(ekiToriJohos.get(i).getType())) {
							// A B05 row gets zero height in the first column, so it takes no space
							// there.
							pixel = 0;
						}
						else {
							pixel = (int) (getPixel(i) * scale);
						}

						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT, pixel);
						params2.height = pixel;
						params2.weight = 1f;

						child.setLayoutParams(params2);

						createToriView(child, i, column);
						view.addView(child);
					}
					return view;
				} else {
					// A recycled header only rebinds its existing children. Child count and
					// heights stay as first built, so they are not recalculated when scale or the
					// header rows change.
					LinearLayout view = (LinearLayout) convertView;
					int childCount = view.getChildCount();
					for (int i = 0; i < childCount; i++) {
						createToriView(view.getChildAt(i), i, column);
					}
					return view;
				}
			}
		}

		private View getHeader(int row, int column, View convertView, ViewGroup parent) {
			if (lastHeaderIndex == -1) {
				return new View(context);
			} else {
				if (convertView == null) {
					int height = getHeight(-1);
					LinearLayout view = new LinearLayout(context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, height);
					view.setOrientation(LinearLayout.VERTICAL);
					view.setLayoutParams(params);

					for (int i = 0; i <= lastHeaderIndex; i++) {
						View child = getLayoutInflater().inflate(R.layout.dt00900_item_table, parent, false);
						TableItemHolder holder = new TableItemHolder(child);

						int pixel = 0;
						if ("B03".equals(ekiToriJohos.get(i).getType())) {
							pixel = getHeight(-3);
						} else {
							pixel = (int) (getPixel(i) * scale);
						}

						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT, pixel);
						params2.height =   pixel;
						params2.weight = 1f;

						child.setLayoutParams(params2);
						child.setTag(holder);
						createTimetableView(child, i, column);
						view.addView(child);
					}
					return view;
				} else {
					LinearLayout view = (LinearLayout) convertView;
					int childCount = view.getChildCount();
					for (int i = 0; i < childCount; i++) {
						createTimetableView(view.getChildAt(i), i, column);
					}
					return view;
				}
			}
		}

		private View getFirstBody(int row, int column, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView =
						getLayoutInflater().inflate(R.layout.dt00900_item_table_first, parent, false);
				convertView.setTag(new TableFirstItemHolder(convertView));
			}

			// Body row numbers start after the header block, so row 0 maps to ekiToriJohos index
			// lastHeaderIndex + 1.
			createToriView(convertView, (lastHeaderIndex + 1) + row, column);

			return convertView;
		}

		private View getBody(int row, int column, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.dt00900_item_table, parent, false);
				convertView.setTag(new TableItemHolder(convertView));
			}

			// Same offset as the first column, so the time cells and the station label of a row
			// read the same ekiToriJohos index.
			createTimetableView(convertView, (lastHeaderIndex + 1) + row, column);

			return convertView;
		}
	}

}
