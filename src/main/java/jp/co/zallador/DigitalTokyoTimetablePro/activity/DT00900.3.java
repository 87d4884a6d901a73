package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE00900DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSEC0001DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.DT00900ResourceSet;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.EkiToriJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RiyohiJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.EllipsizingTextView;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.TableFixHeaders;

public class DT00900 extends BaseActivity implements View.OnTouchListener,TableFixHeaders.CurrentPosition,TableFixHeaders.onPointerSeekBar{

	public final static String TAG = DT00900.class.getName();
	// リクエストパラメタ
	private String preModifyDate;
	private Map<String, String> preParamsMap; //設定したパラメタ
	private String preSenkuid, preDate, preView, preTrainId, preTrainName, preEkiId, preTime,preLang;
	private String preTrainMark, preEkiMark, preDestEkiId;
	// 利用日情報
	private int preRiyohiTypeId = -1; // 日付設定区分番号
	private String preRiyoTime;
	private int selectedRiyohiType = -1;
	private int selectedRiyohi = -1;
	// dto
	private JSEC0001DTO jse0001dto;
	private JSE00900DTO jse00900dto;

	private boolean refeshFlg; 
	private RiyohiJoho selectedRiyohiJoho;
	private String params;
	private TableFixHeaders fixedTable;
	private TableAdapter tableAdapter1;
	private EllipsizingTextView tvComment;
	private boolean tvCommentVisibleFlg;
	private Button btnUnkoJoho; // 運行情報ボタン
	private DT00900ResourceSet mResourceSet;//リソースセット
	private RelativeLayout seekBg;
	private float scaleSave;
	private boolean scrollFlg;
	private int scrollX1;
	private int scrollY1; 
	private boolean undoFlg; 
	private boolean upDownFlg;
	private boolean customFlg;
	private boolean custmizeSetFlg;
	private boolean markFlg;
	private boolean setFlg;
	private boolean aResultFlg;
	private List<String> cusRowIds;
	private List<String> cusColIds;
	//用库狀態保存
	private List<Map> backDataList = new ArrayList();
	private int trainRow = -1;
	private List<EkiToriJoho> ekiToriJohosCustmize = new ArrayList<EkiToriJoho>();
	private int lastHeader = -1;
	private int firstBottom = -1;
	private int maxB03Count = 0;
	private int c01Num =-1;
	private int maxImageCount = 0;
	private Map<String,String> cache = new HashMap<String, String>();
	private boolean restartFlg;
	private SeekBar seekThumb;
	private float param1Pointer;//滚动条的当前位移量
	private float progressPointer;//滚动条的显示图标的位移量
	private int countTouch=0;
	private Handler handlerLongTouch ;
	private float preX = -1;
	private float preY = -1;
	private int allMax=0;
	private boolean inboundFlg = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.dt00900);
		
		handlerLongTouch = new Handler(){
			@Override
			public void handleMessage(Message msg){
				if(msg.what ==2){
					countTouch =0;
					preX = -1;
					preY = -1;
				}
			}
		};
		
		// dt00900flg decides between a fresh start from the Intent and restoring the state that
		// onStop parked in GlobalVariable.
		if(!dt00900flg){
			init();
						
		}else{
			Log.v("DT00900", "recover");
			getGV();
			// The parked state is cleared right after it is copied back, so a later fresh start
			// cannot pick up stale values.
			clearGV();
			
		}
		mResourceSet = new DT00900ResourceSet(this);
	}
	
	@Override
	protected void onStop() {
		// State is only parked when the screen is not in a set or restart pass. While restartFlg
		// is still true after a restore, nothing is saved again.
		if( setFlg == false && restartFlg == false){
		dt00900flg = true;
		setGV();
		}
		super.onStop();
	}
	
	private void setGV(){//保存全局变量
		GlobalVariable.preParamsMap = preParamsMap;
		GlobalVariable.preSenkuid = preSenkuid;
		GlobalVariable.preDate = preDate;
		GlobalVariable.preView = preView;
		GlobalVariable.preTrainId = preTrainId;
		GlobalVariable.preTrainName = preTrainName;
		GlobalVariable.preEkiId = preEkiId;
		GlobalVariable.preTime = preTime;
		GlobalVariable.preLang = preLang;
		GlobalVariable.preTrainMark = preTrainMark;
		GlobalVariable.preEkiMark = preEkiMark;
		GlobalVariable.preDestEkiId = preDestEkiId;
		
		GlobalVariable.preRiyohiTypeId = preRiyohiTypeId;
		GlobalVariable.preRiyoTime = preRiyoTime;
		GlobalVariable.selectedRiyohiType = selectedRiyohiType;
		GlobalVariable.selectedRiyohi = selectedRiyohi;
		GlobalVariable.selectedRiyohiJoho = selectedRiyohiJoho;
		
		GlobalVariable.jse00900dto = jse00900dto;
		GlobalVariable.jse0001dto = jse0001dto;
		GlobalVariable.cusRowIds = cusRowIds;
		GlobalVariable.cusColIds = cusColIds;
		GlobalVariable.refeshFlg = refeshFlg;
		GlobalVariable.lockFlg = lockFlg;
		GlobalVariable.preModifyDate = preModifyDate;
		GlobalVariable.customFlg = customFlg;
		GlobalVariable.params = params;
		
		// Scroll position and zoom are only saved once the table adapter exists, so
		// GlobalVariable.scrollFlg stays false for a screen that never built its table.
		if(tableAdapter1 != null){
			GlobalVariable.scrollX1 = fixedTable.getActualScrollX();//横軸
			GlobalVariable.scrollY1 = fixedTable.getActualScrollY();
			GlobalVariable.scrollFlg = true;
			GlobalVariable.scaleSave = tableAdapter1.scale;
		}
		

		GlobalVariable.backDataList = backDataList;
		GlobalVariable.tvCommentVisibleFlg = tvCommentVisibleFlg;//备注
		GlobalVariable.upDownFlg = upDownFlg;
		GlobalVariable.saveFlg = saveFlg;
		GlobalVariable.custmizeSetFlg = custmizeSetFlg;
		GlobalVariable.markFlg = markFlg;
		GlobalVariable.trainRow = trainRow;
		GlobalVariable.ekiToriJohosCustmize = ekiToriJohosCustmize;
		GlobalVariable.undoFlg = !undoFlg?true:true;
		
		GlobalVariable.lastHeader = lastHeader;
		GlobalVariable.firstBottom = firstBottom;
		GlobalVariable.maxB03Count = maxB03Count;
		GlobalVariable.c01Num = c01Num;
		GlobalVariable.maxImageCount = maxImageCount;
		GlobalVariable.cache = cache;
		
	}
	
	private void getGV(){//取出全局变量
		preParamsMap = GlobalVariable.preParamsMap;
		preSenkuid = GlobalVariable.preSenkuid;
		preDate = GlobalVariable.preDate;
		preView = GlobalVariable.preView;
		preTrainId = GlobalVariable.preTrainId;
		preTrainName = GlobalVariable.preTrainName;
		preEkiId = GlobalVariable.preEkiId;
		preTime = GlobalVariable.preTime;
		preLang = GlobalVariable.preLang;
		preTrainMark = GlobalVariable.preTrainMark;
		preEkiMark = GlobalVariable.preEkiMark;
		preDestEkiId = GlobalVariable.preDestEkiId;
		
		preRiyohiTypeId = GlobalVariable.preRiyohiTypeId;
		preRiyoTime = GlobalVariable.preRiyoTime;
		selectedRiyohiType = GlobalVariable.selectedRiyohiType;
		selectedRiyohi = GlobalVariable.selectedRiyohi;
		selectedRiyohiJoho = GlobalVariable.selectedRiyohiJoho;
		
		jse00900dto = GlobalVariable.jse00900dto;
		jse0001dto = GlobalVariable.jse0001dto;
		cusRowIds = GlobalVariable.cusRowIds;
		cusColIds = GlobalVariable.cusColIds;
		Log.v("cusRowIds", cusRowIds.toString());
		Log.v("cusColIds", cusColIds.toString());
		refeshFlg = GlobalVariable.refeshFlg;
		lockFlg = GlobalVariable.lockFlg;
		preModifyDate = GlobalVariable.preModifyDate;
		customFlg = GlobalVariable.customFlg;
		params = GlobalVariable.params;
		scrollX1 = GlobalVariable.scrollX1;//横軸
		scrollY1 = GlobalVariable.scrollY1;
		scrollFlg = GlobalVariable.scrollFlg;
		
		scaleSave = GlobalVariable.scaleSave;
		
		backDataList = GlobalVariable.backDataList;
		tvCommentVisibleFlg = GlobalVariable.tvCommentVisibleFlg;//备注
		upDownFlg = GlobalVariable.upDownFlg;
		saveFlg = GlobalVariable.saveFlg;
		custmizeSetFlg = GlobalVariable.custmizeSetFlg;
		markFlg = GlobalVariable.markFlg;
		trainRow = GlobalVariable.trainRow;
		ekiToriJohosCustmize = GlobalVariable.ekiToriJohosCustmize;
		undoFlg = GlobalVariable.undoFlg;
		
		lastHeader = GlobalVariable.lastHeader;
		firstBottom = GlobalVariable.firstBottom;
		maxB03Count = GlobalVariable.maxB03Count;
		c01Num = GlobalVariable.c01Num;
		maxImageCount = GlobalVariable.maxImageCount;
		cache = GlobalVariable.cache;
	}
	
	/**
	 * This resets to 0 or false rather than to the -1 defaults that some fields start with, so a
	 * restore must go through getGV first.
	 */
	private void clearGV(){//清除全局变量
		GlobalVariable.preParamsMap = null;
		GlobalVariable.preSenkuid = null;
		GlobalVariable.preDate = null;
		GlobalVariable.preView = null;
		GlobalVariable.preTrainId = null;
		GlobalVariable.preTrainName = null;
		GlobalVariable.preEkiId = null;
		GlobalVariable.preTime = null;
		GlobalVariable.preLang = null;
		GlobalVariable.preTrainMark = null;
		GlobalVariable.preEkiMark = null;
		GlobalVariable.preDestEkiId = null;
		
		GlobalVariable.preRiyohiTypeId = 0;
		GlobalVariable.preRiyoTime = null;
		GlobalVariable.selectedRiyohiType = 0;
		GlobalVariable.selectedRiyohi = 0;
		GlobalVariable.selectedRiyohiJoho = null;
		
		GlobalVariable.jse00900dto = null;
		GlobalVariable.jse0001dto = null;
		GlobalVariable.cusRowIds = null;
		GlobalVariable.cusColIds = null;
		GlobalVariable.refeshFlg = false;
		GlobalVariable.lockFlg = false;
		GlobalVariable.preModifyDate = null;
		GlobalVariable.customFlg = false;
		GlobalVariable.params = null;
		GlobalVariable.scrollX1 = 0;
		GlobalVariable.scrollY1 = 0;
		GlobalVariable.scrollFlg = false;
		GlobalVariable.scaleSave = 0;
		
		
		GlobalVariable.backDataList = null;
		GlobalVariable.tvCommentVisibleFlg = false;//备注
		GlobalVariable.upDownFlg = false;
		GlobalVariable.saveFlg = false;
		GlobalVariable.custmizeSetFlg = false;
		GlobalVariable.markFlg = false;
		GlobalVariable.trainRow = -1;
		GlobalVariable.ekiToriJohosCustmize = null;
		GlobalVariable.undoFlg = false;

		GlobalVariable.lastHeader = 0;
		GlobalVariable.firstBottom = 0;
		GlobalVariable.maxB03Count = 0;
		GlobalVariable.c01Num = 0;
		GlobalVariable.maxImageCount = 0;
		GlobalVariable.cache = null;
	}
	private boolean lockFlg;

	@Override
	protected void onResume() {
		super.onResume();

		inboundFlg = CommonUtility.isInbound();
		Log.v("DT00900", "onResume");
		
		// On the first resume after a restore, restartFlg is still false, so only the flag is
		// armed here. reInit runs on the next resume. Checking restartFlg before dt00900flg is
		// what delays it by one resume.
		if(setFlg == false){
			if(restartFlg){
				reInit();
				restartFlg = false;
			}
			if(dt00900flg){
				restartFlg = true;
				dt00900flg = false;
				
			}
		}
		
		if(aResultFlg){
			setFlg = false;
			aResultFlg = false;
		}
		
		lockFlg = false;
		
		String comment = "";
		if(jse00900dto != null && jse00900dto.routeAreaJoho != null){
			comment = CommonUtility.halfToFull(jse00900dto.routeAreaJoho.getComment());
		}
		// The comment header is only changed when the route area has a non-empty comment.
		// Otherwise the view keeps whatever it showed before.
		if(tvComment != null && comment != null && !"".equals(comment)){
			tvComment.setMaxLines(1);
			((ImageView)findViewById(R.id.imageNotes)).setImageResource(R.drawable.header_note_on);
			// In the comment text, "%0a" stands for a line break.
			comment = comment.replace("%0a", "\n");
			// A comment longer than 43 characters is cut to its first 42 characters plus an
			// ellipsis. For example, 50 characters become 43.
			if(comment != null && comment.length()>43){
				comment = comment.substring(0,42)+"…";
			}
			// Only the first line is kept, with an ellipsis, because the view is limited to one
			// line.
			if(comment != null && comment.contains("\n")){
				comment = comment.substring(0,comment.indexOf("\n"))+"…";
			}
			
			tvComment.setText(comment);
		}
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Double tap detection: a down event within 70 px of the previous down counts as a tap. A
		// delayed message clears the count and the stored position after 250 ms.
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			float tempX = event.getX();
			float tempY = event.getY();
			double dis = getDistance(preX, preY, tempX, tempY);
			if(dis < 70){
				countTouch++;
			}
			preX = tempX;
			preY = tempY;
			// The second tap toggles the screen and consumes the event, so the table does not also
			// handle it.
			if(countTouch == 2){
				toggleScreen();
				return true;
			}
			
			
			Message msg = new Message();
			msg.what = 2;
			handlerLongTouch.sendMessageDelayed(msg, 250);
			break;
			
		case MotionEvent.ACTION_MOVE:
			// Moves that follow a detected double tap are swallowed so the table does not scroll.
			if(countTouch>=2){
				return true;
			}
			break;

		default:
			break;
		}
		
		// Keeps the counter from growing past 2 if the delayed reset has not yet arrived.
		if(countTouch > 2){
			countTouch = 0;
		}
		return false;
	}

	@Override
	public void onPositionCurrent(final int x,int allMax) {
		// The seek bar maximum is only updated when the table's total changes. The progress update
		// is posted so it runs on the seek bar's thread.
		if(allMax != this.allMax){
			seekThumb.setMax(allMax);
			this.allMax = allMax;
		}
		seekThumb.post(new Runnable() {
			@Override
			public void run() {
				seekThumb.setProgress(x);
			}
		});
	}
	
	/**
	 * Forwards the result string to handler900 so it is handled through that handler.
	 */
	CommonUtility.Callback callback900 = new CommonUtility.Callback() {
		@Override
		public void invoke(String result) {
			android.os.Message msg = new android.os.Message();
			msg.obj = result;
			handler900.sendMessage(msg);
		}
	};
	
	// 運行情報の取得結果をボタンに表示する
	Handler handlerUnko = new Handler(){
		@Override
		public void handleMessage(Message msg){
			Log.v(TAG, "invoke handlerUnko");
			btnUnkoJoho.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			// arg1 of 0 means the lookup failed. The button then shows the failure text and stops
			// responding to clicks.
			if(msg.arg1 == 0){
				btnUnkoJoho.setText(getString(R.string.dt00900_unkojoho_failed));
				btnUnkoJoho.setTextColor(Color.BLACK);
				btnUnkoJoho.setClickable(false);
				return;
			}
			// The status flag is the third character of the result: "1" means information exists
			// (red), "0" means none, and anything else counts as a failure.
			String status = ((String) msg.obj).substring(2, 3);
			if("1".equals(status)){
				btnUnkoJoho.setText(getString(R.string.dt00900_unkojoho_exist));
				btnUnkoJoho.setTextColor(Color.RED);
				btnUnkoJoho.setClickable(true);
			}else if("0".equals(status)){
				btnUnkoJoho.setText(getString(R.string.dt00900_unkojoho_not_exist));
				btnUnkoJoho.setTextColor(Color.BLACK);
				btnUnkoJoho.setClickable(true);
			}else{
				btnUnkoJoho.setText(getString(R.string.dt00900_unkojoho_failed));
				btnUnkoJoho.setTextColor(Color.BLACK);
				btnUnkoJoho.setClickable(false);
			}
		}
	};

	@Override
	public void setPos(int param0, int param1) {
		// A zero width would mean dividing by zero below, so nothing is done until the background
		// has been laid out.
		if(seekBg.getWidth() == 0) return;
		param1Pointer = param0 - seekBg.getX();
		
		if(param1Pointer < 0){
			param1Pointer = 0;
		}
		if(param1Pointer > seekBg.getWidth()){
			param1Pointer = seekBg.getWidth();
		}
		// The touch x offset, clamped to [0, width], is scaled to the progress range. For example,
		// width 400 and allMax 1000 with an offset of 100 give a progress of 250.
		progressPointer = (param1Pointer * allMax)/seekBg.getWidth();
		seekThumb.post(new Runnable() {
			@Override
			public void run() {
				seekThumb.setProgress(Math.round(progressPointer));
			}
		}); 
	}
	
	/**
	 * Rebuilds the views from the restored fields and does not reread the Intent.
	 */
	private void reInit(){
		Log.v("DT00900", "reInit");
		super.checkValid(true, preSenkuid);
		initComponents();
		bindInitEvents();
		fixedTable.setPositionCurrent(this);
	}
	
	private void init(){
		// リクエストパラメタ
		cusRowIds = new ArrayList();
		cusColIds = new ArrayList();
		setBtnNotesVisibility(View.VISIBLE);
		setBtnLanguageVisibility(View.VISIBLE);
		inboundFlg = CommonUtility.isInbound();
		Intent intent = getIntent();
		// The raw parameter string is kept so it can be parked and restored with the rest of the
		// state.
		params = intent.getStringExtra("params"); //一覧表に入る時の設定情報を保存する
		preParamsMap = CommonUtility.getParamtersMap(params); //map型データに変換
		preSenkuid = preParamsMap.get("senkuid");
		if(!CommonUtility.isEmpty(preSenkuid)){
			// Only the first id of a pipe-separated list is used. For example, "A|B" becomes "A".
			// A missing value becomes "" before the area check.
			preSenkuid = preSenkuid.split("\\|")[0];
		}else{
			preSenkuid = "";
		}
		super.checkValid(true, preSenkuid); // 対象エリアに変更する必要のあるときに判定する。
		preDate = preParamsMap.get("date");
		preView = preParamsMap.get("view");
		preTrainId = preParamsMap.get("trainid");

		preTrainName = preParamsMap.get("trainname");
			preEkiId = preParamsMap.get("ekiid");
			if(!CommonUtility.isEmpty(preEkiId)){
				preEkiId.split("\\|");
			}else{
				// Without an ekiid parameter, the station saved in the DT00300 settings is used,
				// or "" if none is saved.
				String ekiId = CommonUtility.getStrProperty(this, R.string.file_activity_dt00300_settings, "kiJyonEkiId");
				if(ekiId != null){
					preEkiId = ekiId;
				}else{
					preEkiId = "";
				}
			}
		
		

		preDestEkiId = preParamsMap.get("dest_ekiid");
		if(!CommonUtility.isEmpty(preDestEkiId)){
			preDestEkiId.split("\\|");
		}else{
			preDestEkiId = "";
		}

		preLang = preParamsMap.get("lang");
		// Outside inbound mode, any language other than "0" or "1" is forced to "1". In inbound
		// mode the value is kept as given.
		if (CommonUtility.isNotEmpty(preLang)&& !inboundFlg) {
			if(!preLang.equals("0") &&!preLang.equals("1")){
				preLang = "1";
			}
		}
		preTrainMark = preParamsMap.get("trainmark");
		preEkiMark = preParamsMap.get("ekimark");
		// Pipe-separated trainmark ids become the custom column ids, and ekimark ids become the
		// custom row ids. Only ekimark sets markFlg.
		if(CommonUtility.isNotEmpty(preTrainMark)){
			for(String s:preTrainMark.split("\\|")){
				cusColIds.add(s);
			}
		}
		if(CommonUtility.isNotEmpty(preEkiMark)){
			for(String s:preEkiMark.split("\\|")){
				cusRowIds.add(s);
			}
			markFlg = true;
		}
		initComponents();
		bindInitEvents();
		// The table reports its position back to this screen, which drives the seek bar through
		// onPositionCurrent.
		fixedTable.setPositionCurrent(this);
	}
	
	/**
	 * 利用日情報履歴を保存する。
	 */
	private void saveRiyoHistory() {
		
		
		// The mark lists are joined back into the pipe-separated form that init reads.
		preTrainMark = CommonUtility.connect("|", cusColIds);
		preEkiMark = CommonUtility.connect("|", cusRowIds);

		// A parameter string in the same key=value& form read by init is rebuilt. An empty view
		// defaults to "1", an empty lang to "0", and os_type is always "2".
		StringBuilder sb = new StringBuilder();
		sb.append("gamenid").append("=DT00900");
		sb.append("&").append("senkuid").append("=").append(preSenkuid);
		sb.append("&").append("date").append("=").append(preDate);
		sb.append("&").append("view").append("=");
		if (CommonUtility.isEmpty(preView)) {
			sb.append("1");
		} else {
			sb.append(preView);
		}
		sb.append("&").append("trainid").append("=").append(preTrainId);
		if (CommonUtility.isNotEmpty(preEkiId)) {
			sb.append("&").append("ekiid").append("=");
			sb.append(preEkiId);
		} else {
			// As in init, the saved DT00300 station is used when no ekiid is set. If that is empty
			// too, the key is left out.
			String ekiId = CommonUtility.getStrProperty(this, R.string.file_activity_dt00300_settings, "kiJyonEkiId");
			if(CommonUtility.isNotEmpty(ekiId)){
				sb.append("&").append("ekiid").append("=");
				sb.append(ekiId);
			}
		}
		sb.append("&").append("time").append("=").append(preRiyoTime);
		sb.append("&").append("trainmark").append("=").append(preTrainMark);
		sb.append("&").append("ekimark").append("=").append(preEkiMark);
		sb.append("&").append("lang").append("=");
		if (CommonUtility.isEmpty(preLang)) {
			sb.append("0");
		} else {
			sb.append(preLang);
		}
		sb.append("&").append("os_type").append("=")
				.append("2");
		Log.v("DT00900RIYO", sb.toString());

		String current = CommonUtility.getCurrentFormatDate2();
		String[] riyoData = { sb.toString(), current };
		// Each call appends one entry, the parameter string plus the current time, to the history
		// file rather than overwriting it.
		CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File, riyoData, Context.MODE_APPEND);

	}
	
	
	private boolean saveFlg;
	
	private float loadLastZoomScale() {
		float scale = CommonUtility.getFloatProperty(this, R.string.Comm_DT00900_Setting_File,
				getString(R.string.dt00900_zoomScale));
		// A negative stored value is treated as "no saved zoom" and falls back to a scale of 1.
		if (scale < 0) {
			scale = 1;
		}
		return scale;
	}

	private void saveLastZoomScale(float scale) {
		CommonUtility.setFloatProperty(this, R.string.Comm_DT00900_Setting_File,
				getString(R.string.dt00900_zoomScale), scale);
	}
	
}
