package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE00900DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.DT00900ResourceSet;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.EkiToriJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.TableCellTextView;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.TableFixHeaders;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.adapters.BaseTableAdapter;

public class DT00900 extends BaseActivity implements View.OnTouchListener, TableFixHeaders.CurrentPosition, TableFixHeaders.onPointerSeekBar {

    public static final String TAG;

    private boolean lockFlg;

    private String params;
    private ViewOnTouchListener lock = null;
    private AdapterObserver observer;
    private RelativeLayout subHeader;
    private LinearLayout controlArea;
    private String preEkiMark;
    private String preDate;
    private String preLang;
    private List<String> cusRowIds;
    private Map<String, String> cache = new HashMap<String, String>();
    /**
     * 判断底边框颜色
     */
    private boolean isBorderDark(EkiToriJoho time1, EkiToriJoho time2) {
        boolean flag = false;
        // Two A01 rows share a dark border only when their names are equal. Otherwise the border
        // is dark if either row is of type B13, B14, B15 or B17.
        if ("A01".equals(time1.getType()) && "A01".equals(time2.getType())) {
            flag = time1.getName().equals(time2.getName());
        } else {
            flag = ("B17".equals(time1.getType()) || "B17".equals(time2.getType()) || "B13".equals(time1.getType()) || "B13"
                    .equals(time2.getType())) || "B14".equals(time1.getType()) || "B14".equals(time2.getType()) || "B15".equals(time1
                    .getType()) || "B15".equals(time2.getType());
        }
        return flag;
    }

    /**
     * 图片列计算
     */
    private int getImagesH(String images, Context context) {
        int h = 0;
        if (CommonUtility.isNotEmpty(images)) {
            // The string holds newline-separated file names relative to the app files directory.
            // The result is the sum of their pixel heights, and 0 when the string is empty.
            String[] imagesUrl = images.split("\n");

            final int COUNT = imagesUrl.length;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the size and allocates no pixels; only outHeight is
            // used here.
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPurgeable = true;
            options.inInputShareable = true;
            for (int i = 0; i < COUNT; i++) {
                // Image heights are cached by file name as strings, so each file is decoded once
                // for its bounds. A missing or unreadable file leaves outHeight at -1, and that -1
                // is added and cached.
                if (cache.containsKey(imagesUrl[i])) {
                    h += Integer.parseInt(cache.get(imagesUrl[i]));
                } else {
                    BitmapFactory.decodeFile(context.getFilesDir() + "/" + imagesUrl[i], options);
                    h += options.outHeight;
                    cache.put(imagesUrl[i], options.outHeight + "");
                }
            }
        }
        return h;
    }

    class ViewOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            int action = event.getAction();

            // While another cell's listener holds the lock, a new press on this cell is consumed,
            // so only one station cell reacts to a touch at a time.
            if (lock != null && lock != this && action == MotionEvent.ACTION_DOWN) {
                return true;
            }

            // The first cell to receive ACTION_DOWN takes the lock and keeps it until its own
            // ACTION_UP; returning false lets the click and long-click listeners still fire.
            if (lock == null && action == MotionEvent.ACTION_DOWN) {
                lock = this;
            }

            // Only the owner releases the lock on ACTION_UP. An ACTION_CANCEL does not release it,
            // so the long-click handler clears it directly.
            if (lock != null && lock == this && action == MotionEvent.ACTION_UP) {
                lock = null;
            }

            return false;
        }

    }

    /**
     * 去除List中重复元素
     *
     * @param list
     * @return List<String>
     */
    public static List<String> removeDuplicate(List<String> list) {
        // Passing through a HashSet removes duplicates but does not keep the original order. The
        // given list is changed in place and returned.
        HashSet h = new HashSet(list);
        list.clear();
        list.addAll(h);
        return list;
    }

    /**
     * 第一列头部holder
     */
    static class TableFirstItemHolder {

        LinearLayout parentView;

        TableCellTextView textView1;

        TableCellTextView textView2;

        public TableFirstItemHolder(View v) {
            parentView = (LinearLayout) v.findViewById(R.id.dt00900_item_table_parent);
            textView1 = (TableCellTextView) v.findViewById(R.id.dt00900_item_table_first_textview1);
            textView2 = (TableCellTextView) v.findViewById(R.id.dt00900_item_table_first_textview2);
        }
    }

    /**
     * 表格单元格holder
     */
    static class TableItemHolder {

        LinearLayout parentView;
        TableCellTextView textView1;

        public TableItemHolder(View v) {
            parentView = (LinearLayout) v.findViewById(R.id.dt00900_item_table_parent);
            textView1 = (TableCellTextView) v.findViewById(R.id.dt00900_item_table_textview1);
        }

    }

    private double getDistance(float x1, float y1, float x2, float y2) {
        double distance = 0;
        // -1 in either first coordinate means there is no start point yet, and the distance is 0.
        if (x1 != -1 && y1 != -1) {
            double x = Math.pow((double) (x2 - x1), 2);
            double y = Math.pow((double) (y2 - y1), 2);
            distance = Math.sqrt(x + y);
        }
        return distance;
    }

    /**
     * 从firstBottomIndex行开始显示的表格Adapter
     */
    class TableAdapter2 extends BaseTableAdapter {

        private Context context;

        private List<EkiToriJoho> ekiToriJohos;
        // 时刻表中用的
        private List<String[]> timetableJohos;
        private List<String[]> colors;

        private AdapterObserver observer;

        private int lastHeaderIndex = -1;

        /**
         * 从头部向下索引行数
         */
        private int firstBottomIndex = -1;

        public int selectedRow = -1;

        public int selectedColumn = -1;

        public float scale = 1;

        private DT00900ResourceSet resourceSet;

        public TableAdapter2(Context activity, AdapterObserver observer, JSE00900DTO dto, int lastHeaderIndex, int firstBottomIndex, TableAdapter adapter, DT00900ResourceSet resourceSet) {
            context = activity;
            this.observer = observer;

            this.ekiToriJohos = dto.ekiToriJohos;
            this.timetableJohos = dto.timetableJohos;
            this.colors = dto.colors;
            this.lastHeaderIndex = lastHeaderIndex;
            this.firstBottomIndex = firstBottomIndex;
            this.resourceSet = resourceSet;
            Log.v(TAG, "init TableAdapter");
            Log.v(TAG, "[lastHeaderIndex] " + this.lastHeaderIndex);
            Log.v(TAG, "[firstBottomIndex] " + this.firstBottomIndex);

        }

        @Override
        public int getColumnCount() {
            // A null or empty timetable gives zero columns.
            if (timetableJohos == null || timetableJohos.size() <= 0) {
                return 0;
            }

            return timetableJohos.size();
        }

        @Override
        public View getView(int row, int column, View converView, ViewGroup parent) {

            int type = getItemViewType(row, column);

            View itemView = null;

            if (type == 0) {
                itemView = getFirstHeader(row, column, converView, parent);
            } else {
                itemView = getHeader(row, column, converView, parent);
            }

            return itemView;

        }

        /**
         * 创建第一行
         */
        private View getFirstHeader(int row, int column, View converView, ViewGroup parent) {

            View itemView = null;

            if (converView == null) {

                LinearLayout layout = new LinearLayout(context);

                int rowHeight = getHeight(-1);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, rowHeight);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(params);

                // Each cell stacks one child per station row from firstBottomIndex to the end, so
                // a single table cell holds the whole lower block of a column.
                for (int i = firstBottomIndex; i < ekiToriJohos.size(); i++) {
                    LayoutInflater inflater = getLayoutInflater();
                    itemView = inflater.inflate(R.layout.dt00900_item_table_first, parent, false);

                    TableFirstItemHolder tableItemHolder = new TableFirstItemHolder(itemView);

                    itemView.setTag(tableItemHolder);

                    int viewHeight = (int) (getPixel(i) * scale);
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, viewHeight);
                    params2.height = viewHeight;
                    itemView.setLayoutParams(params2);

                    createToriView(itemView, i, column);

                    layout.addView(itemView);
                }

                itemView = layout;

            } else {

                // A reused view already has one child per row. Child i is redrawn from
                // ekiToriJohos.get(i), which starts at 0 rather than at firstBottomIndex, and
                // child heights are not reset when scale changes.
                LinearLayout layout = (LinearLayout) converView;
                int childrenCount = layout.getChildCount();

                for (int i = 0; i < childrenCount; i++) {

                    View view = layout.getChildAt(i);

                    createToriView(view, i, column);
                }

                itemView = converView;

            }

            return itemView;
        }

        /**
         * 创建时刻表列
         */
        private View getHeader(int row, int column, View converView, ViewGroup parent) {

            // Unlike the first column, timetable columns never reuse converView; a new layout is
            // inflated on every call.
            int rowHeight = getHeight(-1);

            LinearLayout layout = new LinearLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, rowHeight);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(params);

            for (int i = firstBottomIndex; i < ekiToriJohos.size(); i++) {
                LayoutInflater inflater = getLayoutInflater();
                View itemView = inflater.inflate(R.layout.dt00900_item_table, parent, false);

                TableItemHolder tableItemHolder = new TableItemHolder(itemView);

                itemView.setTag(tableItemHolder);

                int viewHeight = (int) (getPixel(i) * scale);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, viewHeight);
                params2.height = viewHeight;
                itemView.setLayoutParams(params2);

                createTimetableView(itemView, i, column);

                layout.addView(itemView);
            }

            return layout;
        }


        private void createToriView(View convertView, int row, int column) {

            TableFirstItemHolder itemHolder = (TableFirstItemHolder) convertView.getTag();

            TableCellTextView textView1 = itemHolder.textView1;
            // Every property is reset before the type check because a reused cell may hold
            // listeners and state from an A01 row.
            textView1.setLang(preLang);
            textView1.setVisibility(View.VISIBLE);
            textView1.setText("");
            textView1.setClickable(false);
            textView1.setLongClickable(false);
            textView1.setOnTouchListener(null);
            textView1.setScale(scale);
            textView1.setColor("#000000");
            textView1.getLayoutParams().width = (int) (resourceSet.unitWidthA01Tv1 * scale);

            final EkiToriJoho joho = ekiToriJohos.get(row);

            if ("A01".equals(joho.getType())) {

                textView1.setClickable(true);
                textView1.setLongClickable(true);
                textView1.setOnTouchListener(new ViewOnTouchListener());
                textView1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // lockFlg stops repeated taps from starting several DT00700 screens; this
                        // code sets it and never clears it.
                        if (!lockFlg) {
                            lockFlg = true;
                            String time = "";
                            // An 8-character preDate, taken as yyyyMMdd, is used as the date;
                            // otherwise today's date is used. The current hour and minute are
                            // always appended. For example, preDate "20240105" at 09:30 gives
                            // "202401050930".
                            if (!CommonUtility.isEmpty(preDate) && preDate.length() == 8) {
                                time = preDate;
                            } else {
                                time = CommonUtility.getCurrentFormatDateYMD2();
                            }
                            // Characters 8 to 12 of the yyyyMMddHHmm timestamp are HHmm. If the
                            // timestamp were shorter than 12 characters, substring would throw.
                            time += CommonUtility.getCurrentFormatDateYMDHM().substring(8, 12);

                            StringBuilder sb = new StringBuilder();
                            sb.append("gamenid");
                            sb.append("=");
                            sb.append("DT00700");
                            sb.append("&");
                            sb.append("ekiid");
                            sb.append("=");
                            sb.append(joho.getId());
                            sb.append("&");
                            sb.append("time");
                            sb.append("=");
                            sb.append(time);

                            Log.v(TAG, "[params]" + sb.toString());

                            Intent intent = new Intent();
                            intent.setClass(DT00900.this, DT00700.class);
                            intent.putExtra("params", sb.toString());
                            startActivity(intent);
                        }
                    }
                });
                textView1.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        Log.v(TAG, "invoke onLongClick() on A01");
                        // The lock is cleared here because a long press may end without an
                        // ACTION_UP reaching this listener, and a lock left in place would block
                        // every other station cell.
                        lock = null;
                        // A mark key is the station id joined to its departure/arrival value with
                        // "-", so the same station can be marked separately for departure and
                        // arrival. A long press toggles the mark on or off.
                        if (!containsMarkStationId(cusRowIds, joho.getId() + "-" + joho.getDepArv())) {
                            // At most five rows can be marked. Trying to add a sixth shows message
                            // M0028 and leaves the list unchanged.
                            if (cusRowIds.size() < 5) {
                                cusRowIds.add(joho.getId() + "-" + joho.getDepArv());
                                observer.notifyInvalid();
                            } else {
                                CommonUtility.showErrorMessage(DT00900.this, R.string.Message_M0028);
                            }
                        } else {
                            removeMarkStationId(cusRowIds, joho.getId() + "-" + joho.getDepArv());
                            observer.notifyInvalid();
                        }
                        // The marks are stored again as one "|"-joined string after every toggle,
                        // including when the limit was hit and nothing changed.
                        preEkiMark = CommonUtility.connect("|", cusRowIds);

                        return true;
                    }
                });
            }

            final String text = joho.getName();
            // Language "1" shows the full name. Other languages cut names longer than 7 characters
            // to 6 characters plus an ellipsis, so a 9-character name becomes 7 characters shown.
            textView1.setText("1".equals(preLang) ? text
                    : text.length() > 7 ? text.substring(0, 6) + "\u2026" : text);
            textView1.setTextSize(getTextSize(row, column));


            TableCellTextView textView21 = itemHolder.textView2;
            textView21.getLayoutParams().width = (int) (resourceSet.unitWidthA01Tv2 * scale);
            textView21.setText(joho.getDepArv());
            textView21.setTextSize(getTextSize(row, column));

            // Both text views get the same background, so the name cell and the departure/arrival
            // cell always match for rows in the no-passage area.
            if (joho.isNoPassageAreaFlg()) {
                textView21.setBackgroundResource(R.drawable.dt00900_table_button_4);
                textView1.setBackgroundResource(R.drawable.dt00900_table_button_4);
            } else {
                textView21.setBackgroundResource(R.drawable.dt00900_table_button_1);
                textView1.setBackgroundResource(R.drawable.dt00900_table_button_1);
            }

        }

    }

    /**
     * 全体画面
     */
    @Override
    protected void toFullScreen() {
        super.toFullScreen();
        subHeader.setVisibility(View.GONE);
        controlArea.setVisibility(View.GONE);
    }

    /**
     * 全体画面退出
     */
    @Override
    protected void exitFullScreen() {
        super.exitFullScreen();
        subHeader.setVisibility(View.VISIBLE);
        controlArea.setVisibility(View.VISIBLE);
    }

    /**
     * 全画面
     */
    private void toggleScreen() {
        if (isFullScreen()) {
            exitFullScreen();
        } else {
            toFullScreen();
        }
    }

    /**
     * 언어 ID와 언어명 매핑
     */
    private String getLangName(String langID) {
        String langName = "";
        if ("0".equals(langID)) {
            langName = getString(R.string.inbound_lang_ja);
        } else if ("1".equals(langID)) {
            langName = getString(R.string.inbound_lang_en);
        } else if ("2".equals(langID)) {
            langName = getString(R.string.inbound_lang_ch1);
        } else if ("3".equals(langID)) {
            langName = getString(R.string.inbound_lang_ch2);
        } else if ("4".equals(langID)) {
            langName = getString(R.string.inbound_lang_kr);
        } else {
            // Unknown language IDs fall back to Japanese.
            langName = getString(R.string.inbound_lang_ja);
        }
        return langName;
    }
    /**
     * ブックマーク、履歴言語切換
     */
    private String getLangNameBookMarkHistory(String langID) {
        String langName = "";
        if ("0".equals(langID)) {
            langName = getString(R.string.inbound_lang_ja_bookmark_history);
        } else if ("1".equals(langID)) {
            langName = getString(R.string.inbound_lang_en_bookmark_history);
        } else if ("2".equals(langID)) {
            langName = getString(R.string.inbound_lang_ch1_bookmark_history);
        } else if ("3".equals(langID)) {
            langName = getString(R.string.inbound_lang_ch2_bookmark_history);
        } else if ("4".equals(langID)) {
            langName = getString(R.string.inbound_lang_kr_bookmark_history);
        } else {
            // Unknown language IDs fall back to the Japanese bookmark/history label.
            langName = getString(R.string.inbound_lang_ja_bookmark_history);
        }
        return langName;
    }

    @Override
    protected void onClickGPS() {

    }

}
