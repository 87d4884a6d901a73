/*
 * Backs a popup list of route lines. Tapping a line loads the timetable from startId to transId
 * into the main table. Only after that response reports error code 0 does it load a second
 * timetable for the tapped line into an added table below. Each load builds a query string from
 * the shared paramsAll map, fetches CSV on a MyThread and handles it on a Handler that parses it
 * with analyzeJSE01900Csv, installs an adapter and scrolls so the selected cell is centred. The
 * added table's delete button reloads the main table without the transfer station and clears the
 * added-route values in dt01900params; progressDialog and showProgressBar are shared by all these
 * loads.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE01900DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.DT01900Params;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.EkiToriJyoho1900;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.JikokuTable;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.JikokuTableJyoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.SenkuJyoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.SenkuJyoho1901;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.TableFixHeaders;

/**
 * popupwindow点击线形-------系内定义的adapter类
 */
public class DT01900PopupListAdapter extends BaseAdapter {
	/**
	 * Must be an Activity: the response handlers cast it to read display metrics, reach the window
	 * manager and check isFinishing.
	 */
	private Context context;
	private List<SenkuJyoho1901> senkuJyoho;
	/**
	 * Shared map of the screen's current query values, passed on to every table adapter;
	 * requestAddTable writes now_senkuid into it.
	 */
	private Map<String, String> paramsAll;
	private String startId;
	private String transId;
	private String walkId;
	private TableFixHeaders tableFixHeaders;
	
	/**
	 * Created, together with addTableTitle and delete, from a fresh inflation in each
	 * requestAddTable call, so they point at the latest added table only.
	 */
	private TableFixHeaders AddTableFixHeaders;
	private DT01900TransMotoTableAdapter adapterTm;//第一次中途駅の時刻表を表示するアダプター
	private AutoFitTextView tableTitle;
	private LinearLayout addTableLayout;
	private LinearLayout addTableLayout2;
	private DT01900AddTableAdapter addAdapter;
	private TextView endContent;
	private JikokuTable jikokuTable;
	private Dialog window2;//ポップアップダイアログ
	private TextView endTitle;
	private TextView addEndContent;
	private TextView addEndTitle;
	private TextView startContent;
	private DT01900Params dt01900params;//各個パラメータを保存するエンティティクロス
	private LayoutInflater mInflater;
	private DT01900TableAdapter adapter2;
	
	private Button delete;
	/**
	 * Shared by all three requests: a new dialog is created only when this is null, and each
	 * handler that dismisses it also nulls it and clears showProgressBar.
	 */
	private PopupProcessBar progressDialog;
	private boolean showProgressBar;
	/**
	 * Reset to false only by the delete button, so the zero-timetable message appears once until
	 * the added table is removed.
	 */
	private boolean countAlertFlg;//表示件数エラーメッセージ表示済みか
	private  float density;//デバイス密度
	private  int width;//セル幅
	private  int height;//セル高
	private  float headerBarHeight;//ヘッドレイアウトの高さ
	/**
	 * Stays 0 when the reflective lookup in the constructor fails, which makes the vertical
	 * centring use a larger visible height.
	 */
	private float statusBarHeight;//ステータスバーの高さ
	private float titleHeight;//タイトル(系統図)の高さ
	private float topHeight;//一番上のエリア(矢印、スクロールボタン)の高さ
	
	/**
	 * The only way to unlock the list again, since every onClick sets clickFlag to true whether or
	 * not it was already locked.
	 */
	public void setClickFlag(boolean clickFlag) {
		this.clickFlag = clickFlag;
	}

	private AutoFitTextView addTableTitle;
	private boolean clickFlag;//クリックロックフラグ：true ロック、false ロックでない

	public DT01900PopupListAdapter(Context context,List<SenkuJyoho1901> senkuJyoho,Map<String, String> paramsAll,String startId,String transId,

			String walkId,TableFixHeaders tableFixHeaders,AutoFitTextView tableTitle,LinearLayout addTableLayout,TextView endContent,JikokuTable jikokuTable,TextView endTitle

			,LinearLayout addTableLayout2,TextView addEndContent,TextView addEndTitle,TextView startContent,DT01900Params dt01900params ,Dialog window2
			) {
		this.mInflater = LayoutInflater.from(context);//把layout转换为View的类
		this.senkuJyoho=senkuJyoho;
		this.context = context;
		this.paramsAll=paramsAll;
		this.startId=startId;
		this.transId=transId;
		this.walkId=walkId;
		this.tableFixHeaders=tableFixHeaders;
		this.tableTitle=tableTitle;
		this.addTableLayout=addTableLayout;
		this.addTableLayout2=addTableLayout2;
		this.endContent=endContent;
		this.jikokuTable=jikokuTable;
		this.endTitle=endTitle;
		this.addEndContent=addEndContent;
		this.addEndTitle=addEndTitle;
		this.startContent=startContent;
		this.dt01900params=dt01900params;
		this.window2=window2;
		//算幅高
		density=context.getResources().getDisplayMetrics().density;//デバイス密度;
		width=context.getResources().getDimensionPixelSize(R.dimen.dt1900_cell_width);
		height=context.getResources().getDimensionPixelSize(R.dimen.dt1900_cell_height);
		headerBarHeight=context.getResources().getDimensionPixelSize(R.dimen.dt1900_headerbar_height);//headerBarの高さ
		titleHeight=context.getResources().getDimensionPixelSize(R.dimen.dt1900_table_title_height);//タイトル(系統図)の高さ
		topHeight=context.getResources().getDimensionPixelSize(R.dimen.dt1900_top_height);//一番上のエリア(矢印、スクロールボタン)の高さ
		//ステータスバーの高さを取得する
        Class<?> c = null; 
        Object obj = null; 
        Field field = null; 
        int x = 0,sbar = 0; 
        // Reads the platform's internal status_bar_height resource id by reflection and resolves
        // it to pixels; any exception is printed and leaves sbar at 0.
        try { 
            c = Class.forName("com.android.internal.R$dimen"); 
            obj = c.newInstance(); 
            field = c.getField("status_bar_height"); 
            x = Integer.parseInt(field.get(obj).toString()); 
            sbar = context.getResources().getDimensionPixelSize(x);  
        } catch(Exception e1) { 
            e1.printStackTrace(); 
        } 
        statusBarHeight=sbar;
       
	}

	

	@Override
	public int getCount() {
		return senkuJyoho.size();
	}

	@Override
	public Object getItem(int position) {
		return senkuJyoho.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row view is inflated for every call and convertView is not reused, so each row
		// gets its own listener bound to its position's route.
		ViewGroup viewGroup = (ViewGroup) mInflater.inflate(R.layout.dt01900_popup_listview_item, null);
		TextView textView = (TextView) viewGroup.findViewById(R.id.dt01900_listview_textView);
		
		String contain1=senkuJyoho.get(position).getSenkuName();
		String contain2;
		//系統名が32文字を超える場合、中間を省略して表示する
		if (contain1.length()>32) {
			//文字列分離
			String[] str0=new String[2];
			str0[0]=contain1.substring(0,14);
			str0[1]=contain1.substring(contain1.length()-17,contain1.length());
			contain2=str0[0]+"…"+str0[1];
		}
		else{
			contain2=contain1;
		}
		
		textView.setText(contain2);
		
		textView.setOnClickListener(new myOnClickListener(paramsAll, startId, transId, senkuJyoho.get(position)));
		
		return viewGroup;
	}
	
	/**
	 * listviewリスナー
	 *
	 */
	public class myOnClickListener implements View.OnClickListener{
		private Map<String, String> paramsAll;
		private String startId;
		private String transId;
		private SenkuJyoho1901 senkuJyoho;//第一次中途駅を選択する路線エンティティ
	
		
		public myOnClickListener(Map<String, String> paramsAll, String startId,  String transId,SenkuJyoho1901 senkuJyoho) {
			
			this.paramsAll = paramsAll;
			this.startId = startId;
			this.transId = transId;
			this.senkuJyoho=senkuJyoho;
			
		}


		/**
		 * With clickFlag false this starts the load, shows the end label and closes the popup;
		 * later taps do nothing until setClickFlag(false) is called.
		 */
		public void onClick(View v) {
			if (clickFlag==false) {
				//中途駅の時刻テーブルを要求する
				requestTransTable(senkuJyoho);
				endTitle.setVisibility(View.VISIBLE);
				// Set at once from the jikokuTable field, before the request started above has
				// returned, because the fetch runs on another thread.
				endContent.setText(jikokuTable.getEkiToriJyoho().getEkiName());
				//ダイアログを閉じる
				window2.dismiss();
			}
		
			clickFlag=true;
			
		}
		
	}
	
	/**
	 *  中途駅時刻表を要する;
	 * @param senkuJyoho　第二駅を選ぶ路線
	 */
	private void requestTransTable(final SenkuJyoho1901 senkuJyoho){
		//３．URLを発行する
			//0.fetchパラメータを定義
		
			Map<String, String> params = new HashMap<String, String>();
			//1.パラメータを入れる
			//ターゲット
			params.put("target", "JSE01900");
			//出発系統
			params.put("senkuid", paramsAll.get("senkuid"));
			//出発駅id
			params.put("depekiid", startId);
			//到着駅id
			params.put("arvekiid", transId);
			
			params.put("view", "0");
			if (paramsAll.get("date")!=null) {
				params.put("date", paramsAll.get("date"));
			}
			if (paramsAll.get("trainid")!=null) {
				params.put("trainid", paramsAll.get("trainid"));
			}
			if (paramsAll.get("ekiid")!=null) {
				params.put("ekiid", paramsAll.get("ekiid"));
			}
			if (paramsAll.get("time")!=null) {
				params.put("time", paramsAll.get("time"));
			}
			//言語
			if (paramsAll.get("lang")!=null) {
				params.put("lang", paramsAll.get("lang"));
			}
			
			//2.パラメータを収束する
			StringBuilder sb0=new StringBuilder();
			//サイクル
			Iterator<String> it=params.keySet().iterator();
			
			while (it.hasNext()) {
				
				String key = it.next();
				sb0.append(key).append("=").append(params.get(key)).append("&");
			}
			sb0.deleteCharAt(sb0.length()-1);
			
			String paramsStr=sb0.toString();
			if (progressDialog==null) {
				progressDialog = new PopupProcessBar(context);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
				showProgressBar = true;
			}
		//４．非同期プロセスを起動する
			//1.リクエストハンドラを作る
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						String result = (String) msg.obj;
						
						//CSVを解析する
						JSE01900DTO jseDto = analyzeJSE01900Csv(result);
						// The parsed DTO is stored on the table view even when the error code is
						// not 0.
						tableFixHeaders.setTag(jseDto);
							
						if ("0".equals(jseDto.errorJoho.getErrCode())) {
							float desity1=context.getResources().getDisplayMetrics().density;
							//タイトル
							tableTitle.setText(jseDto.senkuJyoho.getSenkuName());
							//一つ目の中途駅を選択する時刻表
							adapterTm = new DT01900TransMotoTableAdapter(context, jseDto.jikokuTable, paramsAll);
							adapterTm.setW(width);
							adapterTm.setH(height);
							tableFixHeaders.setAdapter(adapterTm);
							float[] f=new float[2];
							
							DisplayMetrics dm = new DisplayMetrics(); 
							//特定セルを中央に定義する
							((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
							//屏幕高
							float h0=dm.heightPixels;
							//画面幅
							float wValue=dm.widthPixels;
							//セル幅、セル高
							float wValue2=width;
							float hValue2=height;
							
							//水平除き
							f[1]=((float)(jseDto.colum-0.5))*wValue2-(wValue-adapterTm.getWidth(-1))/2;
							if (f[1]<0) {
								f[1]=0;
							}
							
							//垂直除き
							f[0]=(float)((jseDto.row-2.5))*hValue2-(h0-statusBarHeight-headerBarHeight-topHeight-titleHeight-adapterTm.getHeight(-1))/2;
							if (f[0]<0) {
								f[0]=0;
							}
							
							// Ratio of the screen height scaled by dip2px to the screen width less
							// one cell; for density 3, height 1920, width 1080 and cell 150 it is
							// 5761/930, about 6.19.
							Double wh=(dip2px(desity1, h0))/Double.valueOf(dm.widthPixels-wValue2);
							tableFixHeaders.setCurrentScrollX((int)f[1]);
							tableFixHeaders.setCurrentScrollY((int)f[0]);
							tableFixHeaders.setCustomerInitAdapter(adapterTm);
							tableFixHeaders.setWh(wh);
							
							//追加路線を評価する
							requestAddTable(senkuJyoho);
						

							//プログレスバー
							if (progressDialog != null && showProgressBar && !((Activity) context).isFinishing()) {
								// The dialog is closed once requestAddTable has started the second
								// load. The isFinishing check avoids
								// dismissing a dialog whose Activity is closing.
								progressDialog.dismiss();
								progressDialog = null;
								showProgressBar = false;
							}
						}
						else {
							if (progressDialog != null && showProgressBar && !((Activity) context).isFinishing()) {
								progressDialog.dismiss();
								progressDialog = null;
								showProgressBar = false;
							}
						}
						
					}
				};
				//2.スレッドを開始する
				MyThread thread = new MyThread(paramsStr, handler);
				thread.start();	
	}
	
	/**
	 *  追加テーブルを取得して表示する；
	 * @param senkuJyoho　追加する路線
	 */
	private void requestAddTable(final SenkuJyoho1901 senkuJyoho){
		
		// Any previous added table is removed before the new one is inflated, so at most one added
		// table view is kept.
		addTableLayout.removeAllViews();
		//１．追加テーブルのビューを作る
		 final ViewGroup myView3 = (ViewGroup) mInflater.inflate(R.layout.dt01900_add_table, null);
		 addTableTitle=(AutoFitTextView) myView3.findViewById(R.id.dt01900_add_table_tile);//追加テーブルのタイトル
		 AddTableFixHeaders = (TableFixHeaders) myView3.findViewById(R.id.dt01900_add_table);
		 delete=(Button) myView3.findViewById(R.id.dt01900_del_imageView);
		 //３．URLを発行する
		//0.fetchパラメータを定義
		Map<String, String> params = new HashMap<String, String>();
		//1.パラメータを入れる
		//ターゲット
		params.put("target", "JSE01900");
		//出発系統id
		params.put("senkuid", senkuJyoho.getSenkuId());
		// Recorded in the shared paramsAll map, so the adapters that hold the same map see the
		// tapped line's id.
		paramsAll.put("now_senkuid", senkuJyoho.getSenkuId());
		//出発駅id
		final String startId1;
		// The added table departs from transId when transId ends with walkId, otherwise from
		// walkId; startId1 is final so the handler and the new adapter can use it.
		if (transId.endsWith(walkId)) {
			startId1=transId;
		}
		else {
			startId1=walkId;
		}
		params.put("depekiid", startId1);
		params.put("view", "0");
		// Unlike the main-table request, this one sends last=0 and no arrival station.
		params.put("last", "0");
		if (paramsAll.get("date")!=null) {
			params.put("date", paramsAll.get("date"));
		}
		if (paramsAll.get("trainid")!=null) {
			params.put("trainid", paramsAll.get("trainid"));
		}
		if (paramsAll.get("ekiid")!=null) {
			params.put("ekiid", paramsAll.get("ekiid"));
		}
		if (paramsAll.get("time")!=null) {
			params.put("time", paramsAll.get("time"));
		}
		//言語
		if (paramsAll.get("lang")!=null) {
			params.put("lang", paramsAll.get("lang"));
		}
		
		//2.パラメータを収束する
		StringBuilder sb0=new StringBuilder();
		//サイクル
		Iterator<String> it=params.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			sb0.append(key).append("=").append(params.get(key)).append("&");
		}
		sb0.deleteCharAt(sb0.length()-1);
		String paramsStr=sb0.toString();
		
		//４．追加テーブルをリクエストる
		Handler handlerAdd = new Handler() {
			@Override
			public void handleMessage(Message msg) {
		// Same handling as the main table, but with the added table's views and adapter; myView3
		// is attached to addTableLayout only on error code 0.
		String result = (String) msg.obj;
		//CSVを解析する
		JSE01900DTO jseDto = analyzeJSE01900Csv(result);
		AddTableFixHeaders.setTag(jseDto);
			
		if ("0".equals(jseDto.errorJoho.getErrCode())) {
			float desity1=context.getResources().getDisplayMetrics().density;
			//タイトル
			addTableTitle.setText(jseDto.senkuJyoho.getSenkuName());
			dt01900params.setAddSenkuName1(jseDto.senkuJyoho.getSenkuName());
			//追加テーブルの時刻表
			addAdapter = new DT01900AddTableAdapter(context, jseDto.jikokuTable, paramsAll,addTableLayout,addTableLayout2,startId1,addEndContent,addEndTitle,senkuJyoho,dt01900params);
			
			addAdapter.setW(width);
			addAdapter.setH(height);
			AddTableFixHeaders.setAdapter(addAdapter);
			float[] f=new float[2];
			
			DisplayMetrics dm = new DisplayMetrics(); 
			//特定セルを中央に定義する
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			//屏幕高
			float h0=dm.heightPixels;
			//画面幅
			float wValue=dm.widthPixels;
			//セル幅、セル高
			float wValue2=width;
			float hValue2=height;
			//水平除き
			f[1]=((float)(jseDto.colum-0.5))*wValue2-(wValue-addAdapter.getWidth(-1))/2;
			if (f[1]<0) {
				f[1]=0;
			}
			//垂直除き
			f[0]=(float)((jseDto.row-2.5))*hValue2-
					(h0-statusBarHeight-headerBarHeight-topHeight-titleHeight*2-adapterTm.getHeight(-1)-adapterTm.getHeight(0)*2-addAdapter.getHeight(-1))/2;
			if (f[0]<0) {
				f[0]=0;
			}
			Double wh=(dip2px(desity1, h0))/Double.valueOf(dm.widthPixels-wValue2);
			AddTableFixHeaders.setCurrentScrollX((int)f[1]);
			AddTableFixHeaders.setCurrentScrollY((int)f[0]);
			AddTableFixHeaders.setCustomerInitAdapter(addAdapter);
			AddTableFixHeaders.setWh(wh);
			//追加テーブルを表示する
			addTableLayout.addView(myView3);
		
			//現在パラメータを変える
			dt01900params.setDepekiid(startId);
			dt01900params.setArvekiid(transId);
			dt01900params.setAdd_senkuid1(senkuJyoho.getSenkuId());
			dt01900params.setAdd_depekiid1(startId1);
			
			//選択セルの時刻を保存する
			if (jseDto.row!=0&&jseDto.colum!=0) {
				ViewGroup ar2 =(ViewGroup) addAdapter.getView(jseDto.row-3,jseDto.colum-1,null, null);
				if(ar2!=null){
					ViewGroup myView_1=(ViewGroup) ar2.getChildAt(0);
					TableCellTextView tiemText=(TableCellTextView) myView_1.getChildAt(0);
					dt01900params.setTime(tiemText.getText());
				}
			}
			//参数を保存する
			saveRiyoHistory();
			//削除ボタンの機能：駅の内容を削除して、タイトルを隠す；追加テーブルのタイトルを削除して、追加テーブルを削除する
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing both added layouts before reloading means a second added table is
					// dropped as well as the first.
					addTableLayout.removeAllViews();
					addTableLayout2.removeAllViews();
					// Cleared so a zero-timetable result for the reloaded main table shows its
					// message again.
					countAlertFlg=false;
					//3.URLを発行する
						//0.fetchパラメータを定義
						Map<String, String> paramsB = new HashMap<String, String>();
						//1.パラメータを入れる
						//ターゲット
						paramsB.put("target", "JSE01900");
						//出発系統
						paramsB.put("senkuid", paramsAll.get("senkuid"));
						paramsB.put("view", "0");
						if (paramsAll.get("date")!=null) {
							paramsB.put("date", paramsAll.get("date"));
						}
						if (paramsAll.get("trainid")!=null) {
							paramsB.put("trainid", paramsAll.get("trainid"));
						}
						if (paramsAll.get("ekiid")!=null) {
							paramsB.put("ekiid", paramsAll.get("ekiid"));
						}
						if (paramsAll.get("time")!=null) {
							paramsB.put("time", paramsAll.get("time"));
						}
						//言語
						if (paramsAll.get("lang")!=null) {
							paramsB.put("lang", paramsAll.get("lang"));
						}
						
						//2.パラメータを収束する
						StringBuilder sb1=new StringBuilder();
						//サイクル
						Iterator<String> itb1=paramsB.keySet().iterator();
						
						while (itb1.hasNext()) {
							
							String key = itb1.next();
							sb1.append(key).append("=").append(paramsB.get(key)).append("&");
						}
						sb1.deleteCharAt(sb1.length()-1);
						
						final String paramsStrb1=sb1.toString();
						if (progressDialog==null) {
							progressDialog = new PopupProcessBar(context);
							progressDialog.setCanceledOnTouchOutside(false);
							progressDialog.setCancelable(false);
							progressDialog.show();
							showProgressBar = true;
						}
					//４．非同期プロセスを起動する
						//1.リクエストハンドラを作る
							Handler handlerb = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									String result = (String) msg.obj;
									
									//CSVを解析する
									JSE01900DTO jseDto = analyzeJSE01900Csv(result);
									tableFixHeaders.setTag(jseDto);
										
									if ("0".equals(jseDto.errorJoho.getErrCode())) {
										
										float desity=context.getResources().getDisplayMetrics().density;
										//タイトル
										tableTitle.setText(jseDto.senkuJyoho.getSenkuName());
										// The main table is rebuilt with DT01900TableAdapter, not
										// DT01900TransMotoTableAdapter, and is handed the label
										// and layout views it needs.
										adapter2=new DT01900TableAdapter(context, jseDto.jikokuTable, startContent,endContent,paramsAll,tableFixHeaders,tableTitle,addTableLayout,endTitle,addTableLayout2,addEndContent,addEndTitle,dt01900params);
										adapter2.setW(width);
										adapter2.setH(height);
										tableFixHeaders.setAdapter(adapter2);
										adapter2.getW();
										adapter2.getH();
										
										float[] f=new float[2];
										
										DisplayMetrics dm = new DisplayMetrics(); 
										//特定セルを中央に定義する
										((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
										//屏幕高
										int h0=dm.heightPixels;
										//画面幅
										float wValue=dm.widthPixels;
										//セル幅、セル高
										float wValue2=width;
										int hValue2=height;
										//水平除き
										f[1]=((float)(jseDto.colum-0.5))*wValue2-(wValue-adapter2.getWidth(-1))/2;
										if (f[1]<0) {
											f[1]=0;
										}
										
										//垂直除き
										f[0]=(float)((jseDto.row-2.5))*hValue2-(h0-statusBarHeight-headerBarHeight-topHeight*1-titleHeight*1-adapter2.getHeight(-1))/2;
										
										if (f[0]<0) {
											f[0]=0;
										}
										
										Double wh=(dip2px(desity, h0))/Double.valueOf(dm.widthPixels-wValue2);
										tableFixHeaders.setCurrentScrollX((int)f[1]);
										tableFixHeaders.setCurrentScrollY((int)f[0]);
										tableFixHeaders.setCustomerInitAdapter(adapter2);
										tableFixHeaders.setWh(wh);
										
										// Hides both end labels and clears the arrival and every
										// added-route value in dt01900params, while leaving
										// depekiid as it was.
										addEndContent.setText("");
										endContent.setText("");
										addEndTitle.setVisibility(View.INVISIBLE);
										endTitle.setVisibility(View.INVISIBLE);
										
										dt01900params.setArvekiid("");
										dt01900params.setAdd_senkuid1("");
										dt01900params.setAdd_depekiid1("");
										dt01900params.setAddSenkuName1("");
										dt01900params.setAddSenkuName2("");
										dt01900params.setAdd_arvekiid1("");
										dt01900params.setAdd_senkuid2("");
										dt01900params.setAdd_depekiid2("");
										
										
									}
									else {
										if (progressDialog != null && showProgressBar && !((Activity) context).isFinishing()) {
											progressDialog.dismiss();
											progressDialog = null;
											showProgressBar = false;
										}
										// On an error code the handler returns here, so no time is
										// saved and no history is written.
										return;
									}
									
									if (progressDialog != null && showProgressBar && !((Activity) context).isFinishing()) {
										progressDialog.dismiss();
										progressDialog = null;
										showProgressBar = false;
									}
									
									//選択セルの時刻を保存する
									if (jseDto.row!=0&&jseDto.colum!=0) {
										ViewGroup ar2 =(ViewGroup) adapter2.getView(jseDto.row-3,jseDto.colum-1,null, null);
										if(ar2!=null){
											ViewGroup myView_1=(ViewGroup) ar2.getChildAt(0);
											TableCellTextView tiemText=(TableCellTextView) myView_1.getChildAt(0);
											dt01900params.setTime(tiemText.getText());
										}
									}
									//参数を保存する
									saveRiyoHistory();
								}
								
							};
							//2.スレッドを開始する
							MyThread threadC = new MyThread(paramsStrb1, handlerb);
							threadC .start();
												
				}
						});
				}
		else {
			// On an error code the added table view is never attached, and the main table from the
			// first load stays on screen.
			if (progressDialog != null && showProgressBar && !((Activity) context).isFinishing()) {
				progressDialog.dismiss();
				progressDialog = null;
				showProgressBar = false;
			}
		}
			}
		};
		MyThread threadAdd = new MyThread(paramsStr, handlerAdd);
		threadAdd.start();
	}
	
	/**
     * CSVを取得してハンドラへ渡すスレッド
     *
     */
    public class MyThread extends Thread {
        private String paramsStr;
        private Handler handler;
        public MyThread(String paramsStr, Handler handler) {
            this.paramsStr = paramsStr;
            this.handler = handler;
        }

        @Override
        public void run() {
        	Message message = new Message();
    		message.arg1 = 1;
    		message.obj = CommonUtility.loadCsv(paramsStr);
    		handler.sendMessage(message);
        }
    }
    
    /**
	 * 利用履歴を保存する
	 */
	private void saveRiyoHistory() { 
		StringBuilder sb=new StringBuilder(dt01900params.getRiyoHistoryParams());
		sb.append("&").append("os_type").append("=").append("2");
		
		
		Log.v("DT01900RIYO", sb.toString());
		String[] content=new String[2];
		content[0]= sb.toString();
		content[1]= CommonUtility.getCurrentFormatDate();
		
		CommonUtility.writeFile(context, R.string.Comm_Riyo_History_File, content, Context.MODE_APPEND);
	}
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int dip2px(float density0,float ww) {   
		// Adds 0.5 before rounding, so the result rounds up one step further than plain rounding;
		// density 2 and 100 give round(200.5) = 201.
		int dp;
		dp=Math.round(ww*density0+0.5f);
	    return dp;  
	} 
	
	/**
	 * parse JSE01900 csv
	 * 
	 * @param result response string
	 * @return JSE01900DTO
	 */
	private JSE01900DTO analyzeJSE01900Csv(String result) {
		// 0: ヘッダー部
		// 1: 固有エラー
		// 2: 当該系統情報
		// 3: 駅取り情報数
		// 4 - : 駅取り情報
		// - : 時刻表情報数
		// - : 時刻表情報
		// - : 行数 列数
		
		String[] temp = result.split("\n");
		// On a non-zero error code only errorJoho is set and the message is shown, so callers must
		// check the code before using the other fields.
		ErrorJoho errJoho = new ErrorJoho(temp[1]);
		JSE01900DTO dto = new JSE01900DTO();
		dto.errorJoho = errJoho;
		
		// エラーがないの場合
		if ("0".equals(errJoho.getErrCode())) {
		
			String[] temps = null;
			// 系統情報
			temps = temp[2].split(",", -1);
			SenkuJyoho senkuJyoho = new SenkuJyoho();
			senkuJyoho.setSenkuName(temps[0]);
			senkuJyoho.setDirection(temps[1]);
			senkuJyoho.setCustomize(temps[2]);
			dto.senkuJyoho = senkuJyoho;
			
			// 駅取り情報数
			dto.ekiToriCount = Integer.valueOf(temp[3]);
			
			// 時刻表情報数
			temps =temp[4 + dto.ekiToriCount].split(",", -1);
			dto.jikokuTableCount = Integer.valueOf(temps[0]);
			//時刻表が0件の場合、メッセージを一度だけ表示する
			if (dto.jikokuTableCount==0&&countAlertFlg==false) {
				CommonUtility.showErrorMessage(context, temps[1]);
				countAlertFlg=true; 
			}
			
	
			
			// One JikokuTable is made per station line, in order, so list index j matches field j
			// of each timetable row below.
			for (int i = 0; i < dto.ekiToriCount; i++) {
				// 駅取り情報
				EkiToriJyoho1900 ekiToriJyoho = new EkiToriJyoho1900(temp[4 + i]);
				
				
				// 駅種別
				String ekiType = ekiToriJyoho.getEkiType();
				
				JikokuTable jikokuTable = new JikokuTable();
				jikokuTable.setEkiToriJyoho(ekiToriJyoho);
				
				JikokuTableJyoho jikokuTableJyoho = new JikokuTableJyoho(ekiType);
				jikokuTable.setJikokuTableJyoho(jikokuTableJyoho);
				
				dto.jikokuTable.add(jikokuTable);
			}
			// 時刻表情報
			for (int i = 0; i < dto.jikokuTableCount; i++) {
				// Each timetable line holds one comma-separated field per station; field j is
				// appended to station j's table, so every line must have at least ekiToriCount
				// fields.
				temps = temp[5 + i + dto.ekiToriCount].split(",", -1);

				for (int j = 0; j < dto.ekiToriCount; j++) {
					JikokuTableJyoho jikokuTableJyoho = dto.jikokuTable.get(j).getJikokuTableJyoho();
					jikokuTableJyoho.JikokuTableJyohoCsv(temps[j]);
				}
			}
			// Done after all rows are read, so each station's collected entries are converted in
			// one step.
			for (int j = 0; j < dto.ekiToriCount; j++) {
				JikokuTableJyoho jikokuTableJyoho = dto.jikokuTable.get(j).getJikokuTableJyoho();
				jikokuTableJyoho.listToArray();
			}
			// Split without the -1 limit, so this line must carry both numbers before any trailing
			// empty field.
			temps = temp[5 + dto.ekiToriCount + dto.jikokuTableCount].split(",");
			dto.row = Integer.valueOf(temps[0]);
			dto.colum = Integer.valueOf(temps[1]);
		}
		// エラー発生の時 メッセージを表示する
		else {
			CommonUtility.showErrorMessage(context, errJoho.getErrMsg());
			
		}
		
		return dto;
	}

}
