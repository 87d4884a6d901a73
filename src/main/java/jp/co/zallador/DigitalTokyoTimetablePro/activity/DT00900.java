package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE00900DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSEC0001DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.DT00900ResourceSet;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.EkiToriJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RiyohiJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.AutoFitTextView;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.EllipsizingTextView;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.PopupList;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.PopupProcessBar;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.TableFixHeaders;

public class DT00900 extends BaseActivity implements
		View.OnTouchListener, TableFixHeaders.CurrentPosition, TableFixHeaders.onPointerSeekBar {
	private static final float INITIAL_SCALE = 1.0F;
	public static final int MAX_FOCUS_COLUMN_COUNT = 5;
	public static final int MAX_FOCUS_ROW_COUNT = 5;
	private static final int MSG_WHAT_HIDE_ZOOM_CONTROL = 0;
	private static final int MSG_WHAT_RESET_COUNT_TOUCH = 2;
	private static final int MSG_WHAT_SHOW_ZOOM_CONTROL = 1;
	/**
	 * Upper bound of the seek bar range, which runs from 0 to 100.
	 */
	private static final int SEEK_MAX_VALUE = 100;
	/** ログタグの指定文字列 */
	public static final String TAG;
	private JSE00900DTO jse00900dto;
	private JSEC0001DTO jse0001dto;
	private boolean aResultFlg;
	private DT00900ResourceSet mResourceSet;
	private boolean custmizeSetFlg = false;
	/** ViewOnTouchListener */
	private ViewOnTouchListener lock = null;
	private boolean customFlg = false;
	private TextView btnCustmizeText;
	private ImageButton btnBackSearch;
	private ImageButton btnCustmize;
	private Button btnMenu;
	private Button btnRiyohi;
	private Button btnUnkoJoho;
	private Button btnUpDown;
	private ImageButton btntLanguage;
	private LinearLayout controlArea;
	private List<String> cusColIds;
	private List<String> cusRowIds;
	private TableFixHeaders fixedTable;
	private TableFixHeaders fixedTable2;
	private Handler handlerLongTouch;
	private boolean lockFlg;
	private View.OnClickListener mNoteslistener;
	private boolean markFlg;
	private float param1Pointer;
	private String params;
	private String preDate;
	private String preDestEkiId;
	private String preEkiId;
	private String preEkiMark;
	private String preLang;
	private String preModifyDate;
	private Map<String, String> preParamsMap;
	private String preRiyoTime;
	private String preSenkuid;
	private String preTime;
	private String preTrainId;
	private String preTrainMark;
	private String preTrainName;
	private String preView;
	private PopupProcessBar progressDialog;
	private float progressPointer;
	private boolean refeshFlg;
	private boolean restartFlg;
	private RelativeLayout rlCustomize;
	private boolean saveFlg;
	private float scaleSave;
	private boolean scrollFlg;
	private int scrollX1;
	private int scrollY1;
	private RelativeLayout seekBg;
	private SeekBar seekThumb;
	private RiyohiJoho selectedRiyohiJoho;
	private boolean setFlg;
	private boolean showProgressBar;
	private RelativeLayout subHeader;
	private EllipsizingTextView tvComment;
	private boolean tvCommentVisibleFlg;
	private AutoFitTextView tvRouteArea;
	private boolean undoFlg;
	private boolean upDownFlg;
	/**
	 * -1 means no fee type has been chosen yet. The same sentinel is used by the fields below.
	 */
	private int preRiyohiTypeId = -1;
	private int selectedRiyohiType = -1;
	private int selectedRiyohi = -1;
	/**
	 * A count of zero makes await() return at once until a latch with a real count is assigned.
	 */
	private CountDownLatch initDateLatch = new CountDownLatch(0);
	/**
	 * Counted down by callback001 only after the date wheel has been updated, so a waiter sees
	 * updated wheel data.
	 */
	private CountDownLatch latch = new CountDownLatch(0);
	private List<Map> backDataList = new ArrayList<>();
	private int trainRow = -1;
	private List<EkiToriJoho> ekiToriJohosCustmize = new ArrayList<>();
	private int lastHeader = -1;
	private int firstBottom = -1;
	private int maxB03Count = 0;
	private int c01Num = -1;
	private int maxImageCount = 0;
	private Map<String, String> cache = new HashMap<>();
	private boolean beforeDayMoveFlg = false;
	private String iniDate = "";
	private boolean seekBarStatus = true;
	private int countTouch = 0;
	/**
	 * -1 marks that no previous touch point has been recorded.
	 */
	private float preX = -1.0F;
	private float preY = -1.0F;
	private int allMax = 0;
	private String beforeSenkuid = "";
	private boolean inboundFlg = false;
	/** Callback */
	Handler handler_c001 = new Handler();
	CommonUtility.Callback callback001 = new CommonUtility.Callback() {
		@Override
		public void invoke(String jsonString) {
			// The CSV is parsed on whatever thread invokes the callback, and only the view update
			// is posted.
			jse0001dto = analyzeJSEC0001Csv(jsonString);
			// This handler is bound to the thread that created the activity, so updateDateWheel
			// runs there rather than on the callback's thread.
			handler_c001.post(new Runnable() {
				@Override
				public void run() {
					updateDateWheel(jse0001dto);
					latch.countDown();
				}
			});
		}
	};

	/**
	 * Touch filter shared across views through the activity-wide lock field, so overlapping
	 * touches on different views do not both act.
	 */
	class ViewOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			// While another listener holds the lock, a new ACTION_DOWN is consumed here, so its
			// view never starts a gesture and only one view at a time handles a touch sequence.
			if (lock != null && lock != this && action == MotionEvent.ACTION_DOWN) {
				// 処理せずに終了
				return true;
			}
			// The first listener to see ACTION_DOWN while nothing is locked takes the lock.
			if (lock == null && action == MotionEvent.ACTION_DOWN) {
				lock = this;
			}
			// Only the owner's ACTION_UP releases the lock. An up event seen by any other listener
			// leaves it in place.
			if (lock != null && lock == this && action == MotionEvent.ACTION_UP) {
				lock = null;
			}
			// Returning false lets the view itself still process every event that was not blocked
			// above.
			return false;
		}
	}

	private PopupList selectLanguageDialog = null;
	/**
	 * The codes are strings "0" to "4", and their order follows the language menu items.
	 */
	private String[] langCodeList = new String[] { "0","1","2","3","4" };
	/**
	 * getCount and getItem read datas instead of the superclass list, so setData can replace the
	 * rows without rebuilding the adapter.
	 */
	class MenuAdapter extends ArrayAdapter<String> {
		public String[] datas;

		public MenuAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
			super(context, resource, textViewResourceId, objects);
			datas = objects;
		}

		@Override
		public int getCount() {
			return datas.length;
		}

		/**
		 * notifyDataSetChanged makes the attached list redraw with the new array. A null array
		 * would fail in getCount.
		 */
		public void setData(String[] datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public String getItem(int position) {
			return datas[position];
		}
	}
	/** MenuAdapter */
	private MenuAdapter menuAdapter;
	/** TableAdapter */
	private TableAdapter tableAdapter1;
	/** TableAdapter2 */
	private TableAdapter2 tableAdapter2;
	/** AdapterObserver */
	private AdapterObserver observer = null;
}
