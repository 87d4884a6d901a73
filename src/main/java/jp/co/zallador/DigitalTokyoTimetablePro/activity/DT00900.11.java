package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import java.util.List;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.DT00900ResourceSet;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.EkiToriJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.TableCellTextView;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.TableFixHeaders;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.adapters.BaseTableAdapter;

public class DT00900 extends BaseActivity implements View.OnTouchListener, TableFixHeaders.CurrentPosition,
        TableFixHeaders.onPointerSeekBar {

    public static final String TAG;

    // Only one cell may be touched at a time: the first one pressed holds the lock until released
    class ViewOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            int action = e.getAction();
            // A DOWN on any cell while a different listener holds the lock is consumed, so a
            // second finger cannot start a click or long press; MOVE and UP events still pass
            // through.
            if (lock != null) {
                if (lock != this) {
                    if (action == MotionEvent.ACTION_DOWN) {
                        return true;
                    }
                }
            }
            // The first DOWN takes the lock, and only that listener's UP releases it; returning
            // false lets the view's own click and long-click handling run.
            if (DT00900.this.lock == null) {
                if (action == MotionEvent.ACTION_DOWN) {
                    DT00900.this.lock = this;
                }
            }
            if (DT00900.this.lock != null) {
                if (DT00900.this.lock == this) {
                    if (action == MotionEvent.ACTION_UP) {
                        DT00900.this.lock = null;
                    }
                }
            }
            return false;
        }
    }

    class TableAdapter extends BaseTableAdapter {

        private List<EkiToriJoho> ekiToriJohos;
        private AdapterObserver observer;
        private DT00900ResourceSet resourceSet;
        private int ekiCount;
        public float scale = 1.0f;

        /**
         * Binds a recycled first-column cell for one row: every listener and flag is reset first,
         * because the view may still carry the previous row's state, and only "A01" rows get
         * touch, click and long-click handlers back.
         */
        private void createToriView(View arg2, final int row, final int column) {
            TableFirstItemHolder holder = (TableFirstItemHolder) arg2.getTag();
            TableCellTextView itemView1 = holder.textView1;
            itemView1.setVisibility(View.VISIBLE);
            itemView1.setText("");
            itemView1.setLang(preLang);
            itemView1.setClickable(false);
            itemView1.setLongClickable(false);
            itemView1.setOnTouchListener(null);
            itemView1.setScale(scale);
            itemView1.setColor("#000000");
            itemView1.getLayoutParams().width = (int) (resourceSet.unitWidthA01Tv1 * scale);
            final EkiToriJoho joho = ekiToriJohos.get(row);

            if ("A01".equals(joho.getType())) {
                itemView1.setClickable(true);
                itemView1.setLongClickable(true);
                itemView1.setOnTouchListener(new ViewOnTouchListener());
                itemView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // lockFlg is set on the first click and never cleared in this handler, so
                        // after one tap every later tap on any station cell returns early until
                        // something else resets it.
                        if (!lockFlg) {
                            lockFlg = true;
                        } else {
                            return;
                        }
                        String date;
                        final StringBuilder param1 = new StringBuilder();
                        date = preDate;
                        // A preDate that is empty or not exactly 8 characters falls back to
                        // today's date; the current hour and minute are then appended, so time has
                        // 12 characters, such as 8 date digits plus "0930".
                        if (CommonUtility.isEmpty(preDate) || preDate.length() != 8) {
                            date = CommonUtility.getCurrentFormatDateYMD2();
                        }
                        date = date + CommonUtility.getCurrentFormatDateYMDHM().substring(8, 12);
                        param1.append("gamenid").append("=").append("DT00700");
                        param1.append("&");
                        param1.append("ekiid").append("=").append(joho.getId());
                        param1.append("&");
                        param1.append("time").append("=").append(date);
                        Log.v(TAG, "[params]" + param1.toString());

                        Intent intent = new Intent();
                        intent.setClass(DT00900.this, DT00700.class);
                        intent.putExtra("params", param1.toString());
                        DT00900.this.startActivity(intent);
                    }
                });
                itemView1.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Log.v(TAG, "invoke onLongClick() on A01");
                        // The long press ends the gesture, so the touch lock is dropped here;
                        // otherwise no other cell could take the lock, since its ACTION_DOWN would
                        // be swallowed.
                        fixedTable.removeShowkBarHandler();
                        DT00900.this.lock = null;
                        // Marks are keyed as id + "-" + depArv, so the departure and arrival rows
                        // of one station are marked separately; a row with an empty depArv gives a
                        // key ending in "-".
                        if (containsMarkStationId(cusRowIds, joho.getId() + "-" + joho.getDepArv())) {//マーク済
                            // remove
                            DT00900.this.removeMarkStationId(cusRowIds, joho.getId() + "-" + joho.getDepArv());
                            // b becomes true only when the list still holds another row of this
                            // station with a different, non-empty depArv; when there is none, both
                            // the "-発" and "-着" keys are removed as well.
                            boolean b = false;
                            for (int i = 0; i < ekiToriJohos.size(); i++) {
                                EkiToriJoho toriJoho = ekiToriJohos.get(i);
                                if (toriJoho.getId() != null) {
                                    if (toriJoho.getId().equals(joho.getId())) {
                                        if (joho.getDepArv().length() != 0 && toriJoho.getDepArv().length() != 0) {
                                            if (!joho.getDepArv().equals(toriJoho.getDepArv())) {
                                                b = true;
                                            }
                                        }
                                    }
                                }
                            }
                            if (!b) {
                                DT00900.this.removeMarkStationId(cusRowIds, joho.getId() + "-発");
                                DT00900.this.removeMarkStationId(cusRowIds, joho.getId() + "-着");
                            }

//                            マークはずす時、その駅は唯一近く駅
                            if (ekiCount < 2) {
                                if (preEkiId.contains(joho.getId())) {
                                    if (joho.getDepArv().length() != 0) {
                                        DT00900.this.removeMarkStationId(cusRowIds, joho.getId() + "-発");
                                        DT00900.this.removeMarkStationId(cusRowIds, joho.getId() + "-着");
                                    }
                                }
                            }
                            observer.notifyInvalid();

                        } else {
//                            add
                            if (cusRowIds.size() < 5) {
                                cusRowIds.add(joho.getId() + "-" + joho.getDepArv());
                                observer.notifyInvalid();
                            } else {
                                CommonUtility.showErrorMessage(DT00900.this, R.string.Message_M0028);
                            }
                        }
                        // preEkiMark always mirrors cusRowIds joined with "|", so it is rebuilt
                        // after every add, remove or rejected add.
                        preEkiMark = CommonUtility.connect("|", cusRowIds);
                        return true;
                    }
                });

            }

            String name = joho.getName();
            // Outside language "1", names over 7 characters are cut to 6 plus an ellipsis, so a
            // 9-character name shows as 7 characters.
            if (!"1".equals(preLang) && name.length() > 7) {
                name = name.substring(0, 6) + "…";
            }
            itemView1.setText(name);
            itemView1.setTextSize(getTextSize(row, column));
            if (ekiToriJohos.get(row).isSortBaseEkiFlg()) {
                itemView1.setUnLineflag(true);
            } else {
                itemView1.setUnLineflag(false);
            }
            TableCellTextView itemview2 = holder.textView2;
            itemview2.getLayoutParams().width = (int) (resourceSet.unitWidthA01Tv2 * scale);
            itemview2.setText(joho.getDepArv());
            itemview2.setTextSize(getTextSize(row, column));
            if (joho.isNoPassageAreaFlg()) {
                itemview2.setBackgroundResource(R.drawable.dt00900_table_button_4);
                itemView1.setBackgroundResource(R.drawable.dt00900_table_button_4);
            } else {
                itemview2.setBackgroundResource(R.drawable.dt00900_table_button_1);
                itemView1.setBackgroundResource(R.drawable.dt00900_table_button_1);
            }

        }

    }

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

    private String preEkiId;
    private List<String> cusRowIds;
    private AdapterObserver observer;
    private ViewOnTouchListener lock = null;
    private boolean lockFlg = false;
    private String preDate;
    private String preLang;
    private String preEkiMark;
    private TableFixHeaders fixedTable;

}
