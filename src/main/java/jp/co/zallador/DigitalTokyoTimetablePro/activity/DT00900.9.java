package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE00900DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.DT00900ResourceSet;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.EkiToriJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.TableCellTextView;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.TableFixHeaders;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.adapters.BaseTableAdapter;

public class DT00900 extends BaseActivity implements View.OnTouchListener, TableFixHeaders.CurrentPosition,
        TableFixHeaders.onPointerSeekBar {

    public static final String TAG;

    private JSE00900DTO jse00900dto;

    /**
     * 前画面の区間Id
     */
    private String preSenkuid;

    /**
     * 前画面の列車Id
     */
    private String preTrainId;

    private String params;

    private boolean lockFlg;

    private List<String> cusRowIds;

    private List<String> cusColIds;

    private AdapterObserver observer;

    private String preLang;

    private String preTrainMark;

    private String preDate;


    // ロックオブジェクト
    // 行と列をフリックするときは、片方先にロック。ロック片づけないと、反対方向動かない
    private ViewOnTouchListener lock = null;
    private CountDownLatch latch = new CountDownLatch(0);
    /**
     * 初期日付取得フラグ
     */
    private CountDownLatch initDateLatch = new CountDownLatch(0);
    private boolean markFlg;
    private boolean saveFlg;

    private boolean upDownFlg;

    private boolean customFlg;

    private int trainRow = -1;

    /**
     * One instance is attached per clickable cell, and all of them share the activity's lock
     * field, so at most one cell owns the gesture at a time.
     */
    class ViewOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();

            // A touch-down on a cell other than the one holding the lock is swallowed, so the row
            // and column directions cannot be flicked at once; the other cell only gets touches
            // again after the lock holder sees ACTION_UP.
            if (lock != null && lock != this && action == MotionEvent.ACTION_DOWN) {
                return true;
            }


            // The first cell to see ACTION_DOWN takes the shared lock; returning false below lets
            // the view still handle click and long-click itself.
            if (lock == null && action == MotionEvent.ACTION_DOWN) {
                lock = this;
            }

            // Only the holder can free the lock, and only on ACTION_UP. An ACTION_CANCEL leaves
            // the lock set, which is why the long-click handler clears it by hand.
            if (lock != null && lock == this && action == MotionEvent.ACTION_UP) {
                lock = null;
            }
            return false;
        }
    }

    /**
     * Holds the cell views found once per inflated item, so rebinding a recycled view skips
     * findViewById.
     */
    static class TableItemHolder {

        LinearLayout parentView;
        TableCellTextView textView1;

        public TableItemHolder(View view) {
            parentView = (LinearLayout) view.findViewById(R.id.dt00900_item_table_parent);
            textView1 = (TableCellTextView) view.findViewById(R.id.dt00900_item_table_textview1);
        }
    }

    /**
     * Adapter for the fixed-header timetable. Rows are station entries (ekiToriJohos) and columns
     * are trains (timetableJohos and colors, indexed by column). Every size is multiplied by
     * scale, so zoom only has to change that one field.
     */
    class TableAdapter2 extends BaseTableAdapter {

        private List<EkiToriJoho> ekiToriJohos;
        private List<String[]> timetableJohos;
        private List<String[]> colors;
        private DT00900ResourceSet resourceSet;
        public float scale = 1.0f;

        private int firstBottomIndex = -1;
        private AdapterObserver observer;

        /**
         * The cell position is ignored; every cell uses the base text size times scale, truncated
         * to int.
         */
        private int getTextSize(int x, int y) {
            return (int) (resourceSet.textSize * scale);
        }

        @Override
        public int getWidth(int x) {
            // Column -1 is the fixed header column, as wide as its two text parts together. For
            // example, widths 40 and 60 at scale 1.5 give 150.
            if (x == -1) {
                return (int) ((resourceSet.unitWidthA01Tv1 + resourceSet.unitWidthA01Tv2) * scale);
            } else {
                return (int) (resourceSet.unitWidth * scale);
            }
        }

        @Override
        public int getHeight(int y) {
            int ret = 0;
            // Every row gets the same height: the summed pixel heights of the entries from
            // firstBottomIndex to the end of the list. y is ignored, and firstBottomIndex must be
            // set to a valid index first, because at -1 the loop asks for index -1.
            int bottomDividerIndex = ekiToriJohos.size() - firstBottomIndex;
            for (int index = 0; index < bottomDividerIndex; index++) {
                ret += getPixel(firstBottomIndex + index);
            }
            return (int) (ret * scale);
        }

        /**
         * Binds one cell. Views are recycled, so every property that a branch below may set (text,
         * flag, image, listeners, clickability, background) is reset first; otherwise an older
         * cell's state would carry over.
         */
        private void createTimetableView(View view, final int row, final int col) {

            final String[] joho = timetableJohos.get(col);
            boolean hasGone = false;
            final EkiToriJoho tori = ekiToriJohos.get(row);
            String[] colorValues = colors.get(col);

            final TableItemHolder holder = (TableItemHolder) view.getTag();
            TableCellTextView textView1 = holder.textView1;

            textView1.setText("");

            textView1.setLang(preLang);
            textView1.setImagePath("");
            textView1.setFlag("");

            textView1.setVisibility(View.VISIBLE);

            textView1.setClickable(false);
            textView1.setLongClickable(false);
            textView1.setOnTouchListener(null);
            textView1.setScale(scale);

            // Columns alternate between two backgrounds so neighbouring trains can be told apart.
            // The custom colour, grey no-passage colour and selection below are applied later so
            // they override this.
            if (col % 2 == 0) {
                textView1.setBackgroundResource(R.drawable.table_button_2);
            } else {
                textView1.setBackgroundResource(R.drawable.table_button_3);
            }
            // A01 and B17 rows take their size from a string resource parsed as a float. A value
            // that does not parse throws NumberFormatException while binding.
            if ("A01".equals(tori.getType()) || "B17".equals(tori.getType())) {
                textView1.setTextSize((int) (Float.parseFloat(getResources().getString(R.string.textSize_A01_B17)) * scale));
            } else {
                textView1.setTextSize(getTextSize(row, col));
            }
            textView1.setColor("#000000");
            // colorValues[0] is the text colour and [1] the background colour, both hex without
            // '#'. An empty or short array keeps black text and the default background. A
            // malformed value makes Color.parseColor throw.
            if (colorValues.length > 0 && CommonUtility.isNotEmpty(colorValues[0])) {
                textView1.setColor("#" + colorValues[0]);
            }
            if (colorValues.length > 1 && CommonUtility.isNotEmpty(colorValues[1])) {
                textView1.setBackgroundColor(Color.parseColor("#" + colorValues[1]));
            }
            // Rows the train does not pass through are greyed, still alternating shade by column,
            // and this overrides any custom background colour.
            if (tori.isNoPassageAreaFlg()) {
                if (col % 2 == 0) {
                    textView1.setBackgroundColor(Color.parseColor("#ABABAB"));
                } else {
                    textView1.setBackgroundColor(Color.parseColor("#A3A3A3"));
                }
            }


            // The last row has no next row, so it always uses the normal bottom divider.
            if (row + 1 < ekiToriJohos.size()) {
                EkiToriJoho tmp = ekiToriJohos.get(row + 1);
                hasGone = isBorderDark(tori, tmp);
            }

            if (hasGone) {
                holder.parentView
                        .setBackgroundResource(R.drawable.dt00900_table_bottom_divider_darker);
            } else {
                holder.parentView
                        .setBackgroundResource(R.drawable.dt00900_table_bottom_divider);
            }
            // A no-passage row always gets the dark divider, whatever isBorderDark returned.
            if (tori.isNoPassageAreaFlg()) {
                holder.parentView
                        .setBackgroundResource(R.drawable.dt00900_table_bottom_divider_darker);
            }

            // Highlights the whole column when the train id at trainRow, field 1 of "text|id", is
            // one of the marked trains in cusColIds. Missing or short data leaves the column
            // unmarked.
            if (trainRow != -1) {
                if (joho != null && joho.length > trainRow) {
                    String str = joho[trainRow];
                    if (str != null) {
                        String[] params = str.split("\\|");
                        if (params.length > 1) {
                            String params1 = params[1];
                            if (cusColIds.contains(params1)) {
                                textView1.setBackgroundResource(R.drawable.table_button_selected);
                            }
                        }
                    }
                }
            }
            // Highlights the whole row when its "id-depArv" key is marked. Coming after the column
            // check, it wins when both apply.
            if (containsMarkStationId(cusRowIds, tori.getId() + "-" + tori.getDepArv())) {
                textView1.setBackgroundResource(R.drawable.table_button_selected);
            }

            // choose the type of text then according set value
            if ("B03".equals(tori.getType())) {
                // B03 is the train row. A click opens the train detail screen and a long click
                // toggles the train mark. The cell value is "text|trainId" and must hold both
                // fields, or params[1] below is out of range.
                textView1.setFlag("1");

                textView1.setClickable(true);
                textView1.setLongClickable(true);
                String str = joho[row];
                String[] params = str.split("\\|");
                String text = params[0];
                int textSize = resourceSet.textSizeB03DT0900;
                // The text is cut to at most textSize characters including the ellipsis. For
                // example, with textSize 4, "ABCDEF" becomes "ABC...". A textSize of 0 would make
                // substring throw.
                text = text.length() > textSize ? (text.substring(0, textSize - 1) + "...") : text;

                textView1.setText(text);
                textView1.setOnTouchListener(new ViewOnTouchListener());

                textView1.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        // lockFlg stops a double tap from opening the screen twice. Nothing in
                        // this adapter sets it back to false.
                        if (!lockFlg) {
                            lockFlg = true;
                            String[] params = joho[row].split("\\|");
                            String text = params[1];
                            StringBuilder sb = new StringBuilder();
                            sb.append("gamenid").append("=").append("DT00800").append("&")
                                    .append("trainid").append("=").append(text);
                            // The date is passed on only when it has exactly eight characters;
                            // otherwise the next screen gets no date.
                            if (CommonUtility.isNotEmpty(preDate) && preDate.length() == 8) {
                                sb.append("&").append("date").append("=").append(preDate);
                            }
                            Log.v(TAG, "[params]" + sb.toString());
                            Intent intent = new Intent();
                            intent.setClass(DT00900.this, DT00800.class);
                            intent.putExtra("params", sb.toString());
                            startActivity(intent);
                        }
                    }
                });


                textView1.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Log.v(TAG, "invoke onLongClick() on B03");
                        // A long press may end without ACTION_UP reaching this cell, so the touch
                        // lock is freed here or later touches on other cells would be swallowed.
                        lock = null;
                        String str = joho[row];
                        String[] params = str.split("\\|");
                        String trainId = params[1];
                        if (cusColIds.contains(trainId)) {
                            cusColIds.remove(trainId);
                            observer.notifyInvalid();
                        } else {
                            // No more than five trains can be marked. Trying to add a sixth shows
                            // message M0027 and changes nothing.
                            if (cusColIds.size() < 5) {
                                cusColIds.add(trainId);
                                observer.notifyInvalid();
                            } else {
                                CommonUtility.showErrorMessage(DT00900.this,
                                        R.string.Message_M0027);
                            }
                        }
                        // The current marks are saved as one '|'-joined string.
                        preTrainMark = CommonUtility.connect("|", cusColIds);
                        return true;
                    }
                });

            } else if ("B08".equals(tori.getType())) {
                String str = joho[row];
                final String[] params = str.split("\\|");
                // B08 is "text" or "text|message". Only the two-field form is clickable, and its
                // message shows "%0a" as a line break.
                if (params.length == 1) {
                    textView1.setText(params[0]);
                } else {
                    textView1.setClickable(true);

                    textView1.setText(params[0]);

                    textView1.setOnTouchListener(new ViewOnTouchListener());
                    textView1.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            CommonUtility.showErrorMessage(DT00900.this, params[1].replace("%0a", "\n"));
                        }
                    });
                }
            } else if ("B11".equals(tori.getType()) || "B12".equals(tori.getType())) {
                String str = joho[row];
                final String[] params = str.split("\\|");
                // A seven-field B11/B12 value with a non-empty field 5 offers two destinations.
                // Fields 1 and 4 are the choice labels, fields 3 and 6 the train ids, and fields 2
                // and 5 the section ids.
                if (params.length == 7 && CommonUtility.isNotEmpty(params[5])) {
                    textView1.setClickable(true);
                    textView1.setText(params[0]);
                    textView1.setOnTouchListener(new ViewOnTouchListener());
                    final String[] list = params;
                    textView1.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            new AlertDialog.Builder(DT00900.this)
                                    .setSingleChoiceItems(new String[]{list[1], list[4]}, 0,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int item) {
                                                    // The current search is saved before the section
                                                    // changes. The old section id is kept in temp
                                                    // because startGetInitDate needs it.
                                                    saveSearchData();
                                                    String temp = preSenkuid;
                                                    if (item == 0) {
                                                        preTrainId = list[3];
                                                        preSenkuid = params[2];
                                                    } else {
                                                        preTrainId = list[6];
                                                        preSenkuid = params[5];
                                                    }
                                                    checkValid(true, preSenkuid);
                                                    // Marks belong to the old section, so they are
                                                    // cleared. markFlg is reset only when the screen
                                                    // came with a trainmark parameter.
                                                    cusRowIds.clear();
                                                    cusColIds.clear();
                                                    customFlg = true;
                                                    upDownFlg = false;
                                                    saveFlg = false;
                                                    if (DT00900.this.params.contains("trainmark")) {
                                                        markFlg = false;
                                                    }
                                                    // Fresh latches are created before the async loads
                                                    // start, so code waiting on them blocks until the
                                                    // new section's date and data arrive. Reusing the
                                                    // old zero-count latches would let it go ahead
                                                    // straight away.
                                                    initDateLatch = new CountDownLatch(1);
                                                    latch = new CountDownLatch(1);

                                                    startGetInitDate(temp);
                                                    startGetDate();
                                                    startSearchVerticalTimetable();
                                                    getSearchData();

                                                    dialog.dismiss();
                                                }
                                            }).create().show();
                        }
                    });
                } else if (params.length != 7 && params.length > 2 && CommonUtility.isNotEmpty(params[2])) {
                    textView1.setClickable(true);
                    textView1.setText(params[0]);
                    textView1.setOnTouchListener(new ViewOnTouchListener());
                    textView1.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            saveSearchData();
                            String temp = preSenkuid;
                            preTrainId = params[3];
                            preSenkuid = params[2];
                            checkValid(true, preSenkuid);
                            cusColIds.clear();
                            cusRowIds.clear();
                            customFlg = true;
                            upDownFlg = false;
                            saveFlg = false;
                            if (DT00900.this.params.contains("trainmark")) {
                                markFlg = false;
                            }
                            initDateLatch = new CountDownLatch(1);
                            latch = new CountDownLatch(1);

                            startGetInitDate(temp);
                            startGetDate();
                            startSearchVerticalTimetable();
                            getSearchData();
                        }
                    });
                }
            } else if ("B16".equals(tori.getType())) {
                String str = joho[row];
                final String[] params = str.split("\\|");
                // B16 is clickable only as "text|message" with a message present; any other form
                // just shows field 0.
                if (params.length == 2 && CommonUtility.isNotEmpty(params[1])) {
                    textView1.setText(params[0]);
                    textView1.setOnTouchListener(new ViewOnTouchListener());
                    textView1.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            CommonUtility.showErrorMessage(DT00900.this,
                                    params[1].replace("%0a", "\n"));
                        }
                    });
                } else {
                    textView1.setText(params[0]);
                }
            } else if ("B13".equals(tori.getType()) || "B14".equals(tori.getType())) {
                // The B13/B14 value is "station%0adetail". A station name of five or more
                // characters is cut to three plus "…" and needs the detail part, or index 1
                // throws.
                textView1.setTextSize((int) (resourceSet.textSizeB13 * scale));
                String str = joho[row];
                String[] params = str.split("%0a");
                String text = params[0];
                if (text.length() >= 5) {
                    textView1.setClickable(true);
                    textView1.setText(text.substring(0, 3) + "…" + "\n"
                            + joho[row].split("%0a")[1]);
                    textView1.setOnTouchListener(new ViewOnTouchListener());
                    textView1.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            View layout = LayoutInflater.from(
                                    DT00900.this).inflate(
                                    R.layout.comment_dialog, null);
                            final AlertDialog alert = new AlertDialog.Builder(
                                    DT00900.this).setCustomTitle(
                                    layout).create();
                            TextView tvTitle = (TextView) layout
                                    .findViewById(R.id.dt00900_tvTitle);
                            // B13 shows the starting station title and B14 the terminal station
                            // title.
                            if ("B13".equals(tori.getType())) {
                                tvTitle.setText("始発駅");
                            } else {
                                tvTitle.setText("終着駅");
                            }
                            TextView tv = (TextView) layout
                                    .findViewById(R.id.dt00900_tvComment);
                            tv.setGravity(Gravity.CENTER);
                            Button btnClose = (Button) layout.findViewById(R.id.dt00900_btnClose);
                            TextView tvUrl = (TextView) layout.findViewById(R.id.dt00900_tvUrl);
                            TextView tvEkidori = (TextView) layout.findViewById(R.id.dt00900_tvEkidori);
                            if (jse00900dto != null && jse00900dto.routeAreaJoho != null && CommonUtility.isNotEmpty(jse00900dto.routeAreaJoho.getCommentAndLink())) {
                                String[] comAndUrls = jse00900dto.routeAreaJoho
                                        .getCommentAndLink().split("%0a");
                                // Only the first "%0a" segment of the comment and link is used.
                                // Its '|' parts are "{url=X}label", "{ekidori=id}label" or plain
                                // text.
                                String[] comAndUrl = comAndUrls[0].split("\\|");
                                LinearLayout linearComment = (LinearLayout) layout.findViewById(R.id.linearComment);
                                for (int j = 0; j < comAndUrl.length; j++) {
                                    if (comAndUrl[j].indexOf("url=") != -1) {
                                        final String[] urlJoho = comAndUrl[j].split("\\}");
                                        // Everything before the first '}' is the target and the
                                        // text after it is the label. A part with no '}' has no
                                        // urlJoho[1] and throws.
                                        final String urlStr = urlJoho[0].replace("{url=", "");
                                        TextView textView = new TextView(DT00900.this);
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize());
                                        textView.setText(urlJoho[1]);
                                        textView.setOnClickListener(new android.view.View.OnClickListener() {
                                            public void onClick(View v) {
                                                Uri uri = Uri.parse(urlStr);
                                                Intent intent = new Intent(
                                                        Intent.ACTION_VIEW, uri);
                                                startActivity(intent);
                                            }
                                        });
                                        textView.setGravity(tvUrl.getGravity());
                                        textView.setTextColor(tvUrl.getTextColors());
                                        textView.setPaintFlags(tvUrl.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                        linearComment.addView(textView);
                                    } else if (comAndUrl[j].indexOf("ekidori=") != -1) {
                                        final String[] urlJoho = comAndUrl[j].split("\\}");
                                        final String senkuId = urlJoho[0].replace("{ekidori=", "");
                                        TextView textView = new TextView(DT00900.this);
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize());
                                        textView.setText(urlJoho[1]);
                                        textView.setOnClickListener(new android.view.View.OnClickListener() {
                                            public void onClick(View v) {
                                                // Following a station link reloads the screen for
                                                // that section with no train selected, using the
                                                // same reset and latch order as the section-switch
                                                // cells.
                                                saveSearchData();
                                                String temp = preSenkuid;
                                                preTrainId = "";
                                                preSenkuid = senkuId;
                                                cusColIds.clear();
                                                cusRowIds.clear();
                                                customFlg = true;
                                                upDownFlg = false;
                                                saveFlg = false;
                                                if (DT00900.this.params.contains("trainmark")) {
                                                    markFlg = false;
                                                }
                                                initDateLatch = new CountDownLatch(1);
                                                latch = new CountDownLatch(1);

                                                startGetInitDate(temp);
                                                startGetDate();
                                                startSearchVerticalTimetable();
                                                getSearchData();

                                                alert.dismiss();
                                            }
                                        });
                                        textView.setGravity(tvEkidori.getGravity());
                                        textView.setTextColor(tvEkidori
                                                .getTextColors());
                                        textView.setPaintFlags(tvEkidori
                                                .getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                        linearComment.addView(textView);
                                    } else {
                                        String text = comAndUrl[j].replace("%0a", "\n");
                                        TextView textView = new TextView(DT00900.this);
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize());
                                        textView.setText(text);
                                        textView.setGravity(tv.getGravity());
                                        textView.setTextColor(tv.getTextColors());
                                        linearComment.addView(textView);
                                    }
                                }
                            } else {
                                tvUrl
                                        .setVisibility(View.GONE);
                                tvEkidori.setVisibility(View.GONE);
                            }


                            tv.setText(joho[row]
                                    .split("%0a")[0]);
                            btnClose.setOnClickListener(new android.view.View.OnClickListener() {
                                public void onClick(View v) {
                                    alert.dismiss();
                                }
                            });
                            alert.show();

                            Rect frame = new Rect();
                            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                            WindowManager.LayoutParams params = alert.getWindow().getAttributes();

                            // The dialog is sized to four-fifths of the visible window width. This
                            // is set after show(), since only then does the dialog window have the
                            // attributes that get changed.
                            params.width = frame.width() * 4 / 5;
                            alert.getWindow().setAttributes(params);

                            // Only the close button can dismiss it.
                            alert.setCanceledOnTouchOutside(false); // 触摸对话框外部时不消失
                            alert.setCancelable(false);
                        }
                    });
                } else {
                    textView1.setText(joho[row].replace("%0a", "\n"));
                }
            } else if ("A01".equals(tori.getType())) {

                tori.isSortBaseEkiFlg();
                textView1.setText(joho[row]);

                // Passing, no-stop and placeholder symbols are not times, so those cells are not
                // clickable.
                if (CommonUtility.isNotEmpty(joho[row])
                        && !"レ".equals(joho[row])
                        && !"＝".equals(joho[row])
                        && !"||".equals(joho[row])
                        && !"・".equals(joho[row])
                        && !"┐".equals(joho[row])) {
                    textView1.setClickable(true);
                    textView1.setOnTouchListener(new ViewOnTouchListener());
                    textView1.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            if (!lockFlg) {
                                lockFlg = true;
                                EkiToriJoho ekiToriJoho = ekiToriJohos.get(row);
                                String date = preDate;
                                // Without a valid eight-character date, today's date is used.
                                if (CommonUtility.isEmpty(preDate) || preDate.length() != 8) {
                                    date =  CommonUtility.getCurrentFormatDateYMD2();
                                }
                                String timeStr = date;
                                if (!CommonUtility.isEmpty(joho[row])) {
                                    // A three-digit time gets a leading zero so it is always HHMM.
                                    // For example, "930" becomes date + "0930".
                                    if (joho[row].length() == 3) {
                                        timeStr = date + "0" + joho[row];
                                    } else {
                                        timeStr = date + joho[row];
                                    }
                                }
                                StringBuilder sb = new StringBuilder();
                                sb.append("gamenid").append("=").append("DT00700").append("&")
                                        .append("ekiid").append("=").append(ekiToriJoho.getId()).append("&")
                                        .append("time").append("=").append(timeStr);
                                Log.v(TAG, "[params]" + sb.toString());

                                Intent intent = new Intent();
                                intent.setClass(DT00900.this, DT00700.class);
                                intent.putExtra("params", sb.toString());
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    textView1.setClickable(false);
                }
            } else if ("C01".equals(tori.getType())) {
                // C01 cells show an image path, not text.
                textView1.setImagePath(joho[row].replace("%0a", "\n"));
                textView1.setImageScale(scale);
            } else {
                textView1.setText(joho[row]);
                // In rows of other types, row 0 uses the B13 text size.
                if (row == 0) {
                    textView1.setTextSize((int) (resourceSet.textSizeB13 * scale));
                }
            }

        }
    }

}
