/*
 * Backs a list of saved bookmark rows, each a map with title, brief, type, info and date strings,
 * building one row view per entry and writing the list back to the bookmark file. getView resolves
 * each row's type through getButtonClick into a target screen, colour and label. It also wires a
 * top-bookmark toggle, an edit-mode delete path and a row tap handled by myOnClickListener. In
 * edit mode, imgVisibility turns on the delete icons, while imgDVisible and the per-row imgVisible
 * array mark the one row awaiting delete confirmation. Deleting a row updates the list, then
 * rewrites the whole file through writeData.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.ActivityGroupActivity;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00500;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00600;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00601;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00610;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00611;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00700;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00701;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00702;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00704;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00800;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00900;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT01000;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT01301;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT01500;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT01700;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT01900;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT02100;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT02200;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT02300;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT02400;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/**
 * 所有機能画面
 *
 */
public class DT01300DeletableAdapter extends BaseAdapter {

	/**
	 * Base size for the row texts; the date and type labels are drawn smaller relative to it. It
	 * stays 0 until setTextSize is called.
	 */
	private int textSize;
	/**
	 * Set anew by each getView call to whether that row is the current top bookmark, then read
	 * later in the same call to pick the delete handler and to seed the row's click listener.
	 */
	private boolean topFlg;
	
	private LayoutInflater mInflater;
	private List<Map<String, Object>> text;
	/**
	 * Edit mode: when true, rows show the delete icon and drag handle instead of the top button
	 * and right arrow.
	 */
	public boolean imgVisibility = false;
	/**
	 * True while a delete icon has been tapped and a row waits for confirmation; while set, every
	 * row is made non-clickable.
	 */
	public boolean imgDVisible = false;
	/**
	 * Per-position flag marking the row whose delete confirmation is showing; its size is fixed
	 * from the list at construction.
	 */
	public boolean[] imgVisible;
	private Context context;

	//各type情報格納用配列
	private Object[] typeInfoResult;
	/**
	 * Keeps the caller's list itself, so remove, insert and the delete handlers change the
	 * caller's data as well.
	 */
	public DT01300DeletableAdapter(Context context, List<Map<String, Object>> text) {
		super();
		mInflater = LayoutInflater.from(context);
		this.text = text;
		imgVisible = new boolean[text.size()];
		this.context = context;

	}

	//	設定文字サイズ
	public void setTextSize(int textSize){
		this.textSize = textSize;
	}

	public int getCount() {
		return text.size();
	}

	public Object getItem(int arg0) {
		return text.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}
	//行削除
	public void remove(Object obj){
		// Removes the first element equal to obj rather than by index; the file is not rewritten
		// here.
		text.remove(obj);
		notifyDataSetChanged();
	}
	//指定行に追加
	public void insert(Object obj,int position){
		// Unchecked cast: obj must be a row map, and position must lie between 0 and getCount().
		text.add(position, (Map<String, Object>) obj);
		notifyDataSetChanged();
	}
	//ファイル書き込み
	public void writeData(){
		// One buffer reused for every row, holding title, brief, type, info and date in that
		// order.
		String[] prefs = new String[5];
		// 一旦ファイルを空にする。
		CommonUtility.writeFile(context,R.string.Comm_BOOKMARK_File,"", 0);
		// Rows are appended after the mode-0 write of an empty string has cleared the file, so the
		// file ends up holding the list in its current order. Newlines in title, brief and info
		// become %0a so each row stays one record; type and date are written unchanged.
		for(int i=0;i<text.size();i++){
			Map<String, Object> map = text.get(i);
			prefs[0] = ((String) map.get("title")).replaceAll("\n", "%0a");
			prefs[1] = ((String) map.get("brief")).replaceAll("\n", "%0a");
			prefs[2] = (String) map.get("type");
			prefs[3] = ((String) map.get("info")).replaceAll("\n", "%0a");
			prefs[4] = (String) map.get("date");
			CommonUtility.writeFile(context,R.string.Comm_BOOKMARK_File,prefs,Context.MODE_APPEND);
		}

	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh layout is inflated on every call and convertView is ignored, so each row is
		// rebuilt from the list and the current flags.
		View view = mInflater.inflate(R.layout.dt01300_simple,null);

		String info = (String) text.get(position).get("info");
		// info is a query-style string; its gamenid value selects the DT00900 direction branch and
		// the title handling below.
		Map<?, ?> params = CommonUtility.getParamtersMap(info);
		String gamenID = (String) params.get("gamenid");
		if (gamenID.equals("DT00900")) {
			//infoからsenkuidを取り出して方面情報を取得する
			TextView direction = (TextView)view.findViewById(R.id.dt01300_direction);
			direction.setWidth(70);
			direction.setTextSize(textSize);
			
			// The senkuid is whatever remains of info after removing the gamenid=DT00900&senkuid=
			// prefix, e.g. info gamenid=DT00900&senkuid=123 yields
			// target=JSE01300&senkuid=123&date=0.
			String data = CommonUtility.loadCsv("target=JSE01300&senkuid=" + info.replace("gamenid=DT00900&senkuid=","")
					+ "&date=0");
	
			String line=null;
			String[] lines = data.split("\n");
			String direction_name = "";
			String direction_color = "";
			
			// The direction comes from the fourth CSV line: column 2 is a colour code and column 3
			// the name. Fewer lines or columns leave both empty, so the label gets no text and no
			// background colour.
			if(lines.length > 3){
				line = lines[3];
				String[] tmp = line.split(",",-1);
				if(tmp.length > 3){
					direction_color = tmp[2];
					direction_name = tmp[3];
				}
			}
			// 方面をセット
			direction.setText(direction_name);
			// 方面色設定
			if(direction_color.equals("0")){
				direction.setBackgroundColor(Color.parseColor("#0000FF"));
			}else if(direction_color.equals("1"))
				direction.setBackgroundColor(Color.parseColor("#FF0000"));
			// 0 is View.VISIBLE.
			direction.setVisibility(0);
		}
		
		TextView title = (TextView)view.findViewById(R.id.dt01300_title);

		title.setTextSize(textSize);
		ImageView img = (ImageView)view.findViewById(R.id.dt01300_img);
		TextView imgD = (TextView)view.findViewById(R.id.dt01300_imgD);
		imgD.setTextSize(textSize);
		ImageView imgDrag = (ImageView)view.findViewById(R.id.dt01300_imgDrag);
		ImageView rightArrow = (ImageView)view.findViewById(R.id.dt01300_rightArrow);

		TextView datetext = (TextView)view.findViewById(R.id.dt01300_date);
		datetext.setTextSize(textSize - 2);

		TextView typetext  = (TextView)view.findViewById(R.id.dt01300_type);
		typetext.setTextSize(textSize - 2);

		ImageButton btn = (ImageButton) view.findViewById(R.id.btn_top);

		// The top setting stores a single row key; comparing it with this row's key tells whether
		// this row is the top bookmark.
		final String strTopInfo = CommonUtility.getStrProperty(context,R.string.Comm_Top_Setting_File, context.getString(R.string.Comm_Top_bookmark));
 
		// The key joins the five fields with commas, e.g. title A, brief B, type DT00500, info x,
		// date d gives A,B,DT00500,x,d. Rows with identical fields share a key and would all show
		// as top.
		final String itemKey=(text.get(position).get("title") + "," +
				text.get(position).get("brief") + "," +
				text.get(position).get("type") + "," +
				text.get(position).get("info") + "," +
				text.get(position).get("date"));
		
		if (itemKey.equals(strTopInfo)){
			btn.setImageResource(R.drawable.bookmark01_on);
			topFlg=true;
			// Tapping the lit button clears the stored key; the redraw then shows no row as top.
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// 空文字をセットする。
					CommonUtility.setStrProperty(context,R.string.Comm_Top_Setting_File, context.getString(R.string.Comm_Top_bookmark), "");
					notifyDataSetChanged();
				}
			});
			
		} else {
			topFlg=false;
			// Any other row asks for confirmation first. OK replaces the stored key with this
			// row's key, so at most one key is top at a time.
			btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
					alertDialog.setMessage(R.string.Message_M0082);
					
					//「はい」を押した場合の処理
					alertDialog.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int which) {
									// 当行の内容をトップ設定に上書きする。
									CommonUtility.setStrProperty(context,R.string.Comm_Top_Setting_File, context.getString(R.string.Comm_Top_bookmark), itemKey);
									notifyDataSetChanged();
									// 後始末
									dialog.dismiss();
								}
							});
					
					//「いいえ」を押した場合の処理
					alertDialog.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});					
					AlertDialog ad = alertDialog.create();
					ad.show();					
				}
			});
		}

		// This overrides the textSize - 2 set above, so the type label ends up five units below
		// the base size.
		typetext.setTextSize(textSize - 5);
		
		// A copy of the row's fields plus the formatted date, label and colour, handed to
		// myOnClickListener for the DT01301 screen.
		final Map<String, Object> map = new HashMap();
		map.put("title", (String)text.get(position).get("title"));

		//title
		if(gamenID.equals("DT00900")){
			// DT00900 rows keep 88 pixels free on the right for the 70-wide direction label, and
			// the title drops its leading 縦型時刻表＞.
			title.setPadding(title.getPaddingLeft(), title.getPaddingTop(), 88, title.getPaddingBottom());
			title.setText(((String)text.get(position).get("title")).replaceFirst("^縦型時刻表＞", ""));
		}else{
			title.setText((String)text.get(position).get("title"));
		}

		//date
		String datef = CommonUtility.getFormatDateYMDHM((String)text.get(position).get("date"));
		
		map.put("date", (String)text.get(position).get("date"));
		map.put("datef", datef);
		datetext.setText(datef);

		//typeName
		String typeName = (String)text.get(position).get("type");
		map.put("typeName",typeName);
		//type
		typeInfoResult = getButtonClick(typeName);

		// In this copy, type holds the display label from getButtonClick, while typeName keeps the
		// raw screen ID.
		map.put("type",(String)typeInfoResult[2]);

		//type
		String type = (String)typeInfoResult[2];

		typetext.setText(type);
		map.put("color",(String)typeInfoResult[1]);
		//種別文字色を黒色に
		typetext.setTextColor(Color.parseColor("#000000"));

		//info
		map.put("info",(String)text.get(position).get("info"));

		map.put("brief",(String)text.get(position).get("brief"));

		// Edit mode swaps the top button and arrow for the delete icon and drag handle.
		if(imgVisibility){
			btn.setVisibility(View.GONE);
			img.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.GONE);
			imgDrag.setVisibility(View.VISIBLE);
		}

		// When no row awaits confirmation, the delete icon is shown, the confirm text is hidden
		// and the row stays clickable.
		if(imgVisibility && !imgDVisible){
			btn.setVisibility(View.GONE);
			img.setVisibility(View.VISIBLE);
			imgD.setVisibility(View.GONE);
			imgDrag.setVisibility(View.VISIBLE);
			img.setClickable(true);
			img.setFocusable(true);
			view.setFocusable(true);
			view.setClickable(true);
		}

		// Only the row whose delete icon was tapped swaps the icon for the confirm text; the other
		// rows keep their icon.
		if(imgVisibility && imgDVisible){

			if(imgVisible[position]){
				btn.setVisibility(View.GONE);
				img.setVisibility(View.GONE);
				imgD.setVisibility(View.VISIBLE);
			}
		}
		
		// Deleting the top row also clears the stored top key; apart from that, the two handlers
		// are identical.
		if(topFlg){
		imgD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes by the position captured when this view was bound, then resets the
				// confirm state, redraws and rewrites the whole file.
				text.remove(position);
				imgDVisible = false;
				imgVisible[position] = false;
				notifyDataSetChanged();
				writeData();
				// トップ設定中の行を削除したのでトップ設定を空にする。
				CommonUtility.setStrProperty(context,R.string.Comm_Top_Setting_File, context.getString(R.string.Comm_Top_bookmark), "");
			}

		});
		}else{
		imgD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text.remove(position);
				imgDVisible = false;
				imgVisible[position] = false;
				
				notifyDataSetChanged();
				writeData();
			}

		});
		}

		// Tapping the delete icon marks this row and enters confirm state; the redraw shows the
		// confirm text on this row and makes every row non-clickable.
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				imgVisible[position] = true;
				imgDVisible = true;
				notifyDataSetChanged();
			}

		});		

		final String info2 = (String)text.get(position).get("info");
		// The flags are copied now, so the listener acts on the state at bind time; each redraw
		// after a state change binds fresh listeners.
		view.setOnClickListener( new myOnClickListener(typeName, info2, imgVisibility, imgDVisible, topFlg, map));

		view.setBackgroundResource(android.R.drawable.list_selector_background);

		// While a confirmation is pending, every row loses click, focus and its pressed
		// background.
		if( imgVisibility && imgDVisible ){

			img.setClickable(false);
			img.setFocusable(false);
			view.setFocusable(false);
			view.setClickable(false);
			view.setBackgroundResource(android.R.color.transparent);

		}

		//flag1500がonの場合、DT01500以外の行は表示しない。
		final String flag_1500 = (String)text.get(position).get("flag1500");
		final String AllFunctions = "DT01500";
		// When flag1500 is on, any row whose type is not DT01500 is replaced by a zero-size
		// LinearLayout set to GONE, so it takes no space. The inflated view and its listeners are
		// discarded.
		if("on".equals(flag_1500) && !AllFunctions.equals(typeName)){
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,0);	
			view = new LinearLayout(context);
			view.setLayoutParams(param);
			((LinearLayout)view).setOrientation(LinearLayout.HORIZONTAL);
			view.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Handles a row tap using the flags and field copy captured in getView.
	 */
	public class myOnClickListener implements View.OnClickListener{
		private String typeName;
		private String info;
		private boolean modeFlag;
		private boolean deleteFlag;
		private boolean topFlag;
		private Map<String, Object> map;

		public myOnClickListener(String typeName, String info, boolean modeFlag, boolean deleteFlag,boolean topFlag , Map<String, Object> map){
			this.typeName = typeName;
			this.info = info;
			this.modeFlag = modeFlag;
			this.deleteFlag = deleteFlag;
			this.topFlag = topFlag;
			this.map = map;
		}

		public void onClick(View v) {
			// Does nothing while a delete confirmation is pending.
			if(!deleteFlag){
				Intent intent = new Intent();
				if(!modeFlag){
					// Outside edit mode, the row opens the screen mapped to its type and passes
					// info as params; this reuses the shared typeInfoResult field. DT00500 and
					// DT00600 are routed through ActivityGroupActivity, which receives the screen
					// ID as nextGamenID.
					typeInfoResult = getButtonClick(typeName);

					Class<?> nextActivity = (Class<?>)typeInfoResult[0];
					if(nextActivity.equals(DT00500.class)){
						nextActivity = ActivityGroupActivity.class;
						intent.putExtra("nextGamenID", "DT00500");
					}else if(nextActivity.equals(DT00600.class)){
						nextActivity = ActivityGroupActivity.class;
						intent.putExtra("nextGamenID", "DT00600");
					}
					

					intent.setClass(context, nextActivity);
					intent.putExtra("params", info);
				}else{
					// In edit mode, the row opens DT01301 with every field, plus flag_top as the
					// string true or false.
					intent.setClass(context, DT01301.class);
					intent.putExtra("title", (String)map.get("title"));
					intent.putExtra("date", (String)map.get("date"));
					intent.putExtra("datef", (String)map.get("datef"));
					intent.putExtra("typeName", (String)map.get("typeName"));
					intent.putExtra("type", (String)map.get("type"));
					intent.putExtra("color", (String)map.get("color"));
					intent.putExtra("info", (String)map.get("info"));
					intent.putExtra("brief", (String)map.get("brief"));
					if(topFlag){
						intent.putExtra("flag_top", "true");
					}else{
						intent.putExtra("flag_top", "false");
					}
				}
				context.startActivity(intent);
			}
		}
	}

	//typeの値より、一致時の画面クラス・表示文字列・背景色を設定
	public Object[] getButtonClick (String typeValue){
		//typeの値、画面クラス名、色コード、表示文字列
		Object[][] typeInfo = {
				{"DT00500",DT00500.class,"#80C241",context.getString(R.string.dt01300_500)},
				{"DT00601",DT00601.class,"#80C241",context.getString(R.string.dt01300_601)},
				{"DT00600",DT00600.class,"#80C241",context.getString(R.string.dt01300_600)},
				{"DT00610",DT00610.class,"#80C241",context.getString(R.string.dt01300_610)},
				{"DT00611",DT00611.class,"#80C241",context.getString(R.string.dt01300_611)},
				{"DT00700",DT00700.class,"#FFC000",context.getString(R.string.dt01300_700)},
				{"DT00701",DT00701.class,"#FFC000",context.getString(R.string.dt01300_701)},
				{"DT00702",DT00702.class,"#FFC000",context.getString(R.string.dt01300_702)},
				{"DT00704",DT00704.class,"#FFC000",context.getString(R.string.dt01300_704)},
				{"DT01700",DT01700.class,"#FFC000",context.getString(R.string.dt01300_1700)},
				{"DT00800",DT00800.class,"#66FF99",context.getString(R.string.dt01300_800)},
				{"DT00900",DT00900.class,"#66FF99",context.getString(R.string.dt01300_900)},
				{"DT01900",DT01900.class,"#66FF99",context.getString(R.string.dt01300_1900)},
				{"DT01500",DT01500.class,"#FF99FF",context.getString(R.string.dt01300_1500)},
				{"DT02100",DT02100.class,"#E6E673",context.getString(R.string.dt01300_2100)},
				{"DT02200",DT02200.class,"#999999",context.getString(R.string.dt01300_2200)},
				{"DT02300",DT02300.class,"#80C241",context.getString(R.string.dt01300_2300)},
				{"DT02400",DT02400.class,"#FF99FF",context.getString(R.string.dt01300_2400)},
				{"DT01000",DT01000.class,"#999999",context.getString(R.string.dt01300_1000)}
		};

		// The result holds screen class, colour code and label. The table keys are distinct, so at
		// most one row matches; an unknown type leaves all three null.
		Object[] result = new Object[3];
		for(int i = 0;i<typeInfo.length;i++){
			// The match is exact and case-sensitive, and the loop keeps scanning after a hit.
			if(typeInfo[i][0].equals(typeValue)){
				// 画面クラス
				result[0] = typeInfo[i][1];
				// 背景色
				result[1] = typeInfo[i][2];
				// 表示文字列
				result[2] = typeInfo[i][3];
			}
		}

		return result;

	}
}
