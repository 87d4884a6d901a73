/*
 * Supplies the cells of a fixed-header timetable grid, where -1 stands for the header row or the
 * header column. The constructor splits the given JikokuTable rows into header rows (type B05 or
 * B03) and body rows. The table then asks getItemViewType, getView, getWidth and getHeight for
 * each cell. Header cells show train names and per-column values, the first column shows station
 * names, and body cells show each row's Jyoho entry for that column. The caller must set the cell
 * size through setW and setH before layout, because both start at 0.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.JikokuTable;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.adapters.BaseTableAdapter;

/**
 * JikokuTableテーブル用Adapterクラス
 */
public class DT01900TransMotoTableAdapter extends BaseTableAdapter {
    private LayoutInflater mInflater;
    private int cellWidth;
    private int cellHeight;
    private Context context;
    /**
     * Holds the header rows, in input order, as split by the constructor; getFirstHeader,
     * getHeight and getB03Height read entry 0, so at least one B05 or B03 row must exist.
     */
    private List<JikokuTable> jikokuTableHeader = new ArrayList<>();
    private List<JikokuTable> jikokuTableBody = new ArrayList<>();
    /**
     * Holds every input row unsplit; only getColumnCount reads it.
     */
    private List<JikokuTable> jikokuTable = new ArrayList<>();
    private int textSize;
    private Map<String, String> paramsAll;
    /**
     * Holds the last dialog opened by b03OnClickListener; the dialog's close button dismisses it
     * through this field.
     */
    private MyDialogB03 windowB03;

    public DT01900TransMotoTableAdapter(Context context, List<JikokuTable> item, Map<String, String> paramsAll) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.jikokuTable = item;
        this.paramsAll = paramsAll;
        // 文字サイズを取得する
        this.textSize = Integer.valueOf(context.getString(R.string.cell_text_size));

        // B05・B03はヘッダー、それ以外はボディに振り分ける
        for(int i = 0; i < item.size(); i++){
            // The order of the input is kept within each list, so header entry 0 is whichever B05
            // or B03 row came first.
            if(item.get(i).getJikokuTableJyoho().getType().equals("B05")
                    || item.get(i).getJikokuTableJyoho().getType().equals("B03")){
                jikokuTableHeader.add(item.get(i));
            } else {
                jikokuTableBody.add(item.get(i));
            }
        }
    }

    @Override
    public int getRowCount() {
        // Header rows are not counted here, because they are drawn together in the fixed row -1.
        return jikokuTableBody.size();
    }

    @Override
    public int getColumnCount() {
        // Jyohoの時刻数（最大）による列数の取得
        int max = 0;
        for (int i = 0; i < this.jikokuTable.size(); i++) {
            // Header rows count too. For rows whose Jyoho arrays hold 3, 5 and 4 entries, this
            // returns 5.
            if (max < jikokuTable.get(i).getJikokuTableJyoho().getJyoho().length) {
                max = jikokuTable.get(i).getJikokuTableJyoho().getJyoho().length;
            }
        }
        return max;
    }

    public int getW() {
        return cellWidth;
    }

    // セルの幅
    public void setW(int width) {
        this.cellWidth = width;
    }

    public int getH() {
        return cellHeight;
    }

    // セルの高さ
    public void setH(int height) {
        this.cellHeight = height;
    }

    @Override
    public View getView(final int row, final int column, View convertView, ViewGroup parent) {
        View view;
        // The type numbers match getItemViewType, and getViewTypeCount reports 4 of them; each
        // helper inflates its own layout only when convertView is null.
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
                throw new RuntimeException("wtf?");
        }
        return view;
    }

    /**
     * 最初のヘッダー用
     */
    private View getFirstHeader(int row, int column, View convertView, ViewGroup parent) {
        TableCellTextView tv;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.dt01900_table_cell_a01, parent, false);
        }
        convertView.setBackgroundColor(Color.parseColor("#F7F7F7"));
        LinearLayout headerLayout = (LinearLayout) convertView.findViewById(R.id.dt01900_table_body_layout);
        tv = (TableCellTextView)headerLayout.findViewById(R.id.dt01900_a01_header);
        tv.setTextSize(textSize);
        // Shows the station name of header entry 0 in the top-left corner cell.
        tv.setText(jikokuTableHeader.get(0).getEkiToriJyoho().getEkiName());
        return convertView;
    }

    /**
     * ヘッダー用
     */
    private View getHeader(int row, int column, View convertView, ViewGroup parent) {
        TableCellTextView tv;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.dt01900_table_header, parent, false);
        }
        // Even columns are white and odd columns light gray, the same stripes getBody uses, so
        // each train column reads as one band.
        convertView.setBackgroundColor(Color.parseColor(((column % 2 == 0) ? "#ffffff" : "#F7F7F7")));
        LinearLayout headerLayout = (LinearLayout) convertView.findViewById(R.id.dt01900_table_header_layout);
        // Both header rows are drawn into one view. A B03 row fills the name text, and any other
        // header row fills the id text with its Jyoho entry for this column.
        for(int i=0; i<jikokuTableHeader.size(); i++){
            // This tests getJikokuTableJyoho().getType(), the same type the header split in the
            // constructor tested.
            if(jikokuTableHeader.get(i).getJikokuTableJyoho().getType().equals("B03")){
                tv = (TableCellTextView)headerLayout.findViewById(R.id.dt01900_b03_name);
                tv.setTextSize(textSize);
                String trainName = jikokuTableHeader.get(i).jikokuTableJyoho.getTrainName()[column];
                int textSizeB03 = Integer.valueOf(context.getString(R.string.text_Size_B03_DT01900));
                // If the limit were 5, a 7-character name ABCDEFG would show as ABCD..., which is
                // limit-1 characters plus three dots, and a tap would open the full name. Shorter
                // names get an empty listener instead, which replaces any listener left on a
                // recycled view.
                if(trainName.length() > textSizeB03){
                    tv.setOnClickListener(new b03OnClickListener(trainName));
                    trainName = trainName.subSequence(0, textSizeB03-1) + "...";
                }else{
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
                tv.setFlag("1");
                // The name cell takes the height of the longest train name, so every column
                // matches the header row height that getHeight(-1) reports.
                tv.getLayoutParams().height = getB03Height();
                tv.setText(trainName);
            }else{
                tv = (TableCellTextView)headerLayout.findViewById(R.id.dt01900_b03_id);
                tv.setTextSize(textSize);
                // The id cell is one body row high; with getB03Height it adds up to getHeight(-1)
                // minus 1.
                tv.getLayoutParams().height = cellHeight;
                tv.setItalic("1");
                tv.setText(jikokuTableHeader.get(i).jikokuTableJyoho.getJyoho()[column]);
            }
        }
        return convertView;
    }

    /**
     * 最初の行用
     */
    private View getFirstBody(int row, int column, View convertView, ViewGroup parent) {
        TableCellTextView tv;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.dt01900_table_cell_a01, parent, false);
        }
        LinearLayout secondLayout = (LinearLayout) convertView.findViewById(R.id.dt01900_table_body_layout);
        View tableCell = convertView.findViewById(R.id.bottom_divider);
        View rightLine = secondLayout.findViewById(R.id.right_divider_header);
        View rightLineType = secondLayout.findViewById(R.id.right_divider_type);
        // Rows marked as no-passage are drawn in darker grays. The else branch resets the normal
        // colors, because a recycled view may still carry a flagged row's colors.
        if(jikokuTableBody.get(row).getEkiToriJyoho().isNoPassageAreaFlg()){
            convertView.setBackgroundColor(Color.parseColor("#A3A3A3"));
            if (tableCell != null) {
                tableCell.setBackgroundColor(Color.parseColor("#9F9F9F")); }
            if(rightLine != null){
                rightLine.setBackgroundColor(Color.parseColor("#9F9F9F")); }
            if(rightLineType != null){
                rightLineType.setBackgroundColor(Color.parseColor("#9F9F9F")); }
        }else{
            convertView.setBackgroundColor(Color.parseColor("#F7F7F7"));
            if (tableCell != null) {
                tableCell.setBackgroundColor(Color.parseColor("#e5e5e5")); }
            if(rightLine != null){
                rightLine.setBackgroundColor(Color.parseColor("#e5e5e5")); }
            if(rightLineType != null){
                rightLineType.setBackgroundColor(Color.parseColor("#e5e5e5")); }
        }
        tv = (TableCellTextView)secondLayout.findViewById(R.id.dt01900_a01_header);
        tv.setTextSize(textSize);
        TableCellTextView tvType = (TableCellTextView)secondLayout.findViewById(R.id.dt01900_a01_type);
        // B05 and B04 rows show a full-width space in both texts, which also clears any name left
        // on a recycled view.
        if(jikokuTableBody.get(row).getJikokuTableJyoho().getType().equals("B05")
                || jikokuTableBody.get(row).getJikokuTableJyoho().getType().equals("B04")){
            tv.setText("　");
            tvType.setText("　");
        }else {
            String text = jikokuTableBody.get(row).ekiToriJyoho.getEkiName();
            String type = jikokuTableBody.get(row).ekiToriJyoho.getStartEndType();
            if(CommonUtility.isEmpty(type)){
                type = "　";
            }
            // When getLang is false, names longer than 7 characters are cut to 6 plus an ellipsis,
            // so an 8-character name keeps its first 6. The language choice is also passed to the
            // cell through setLang.
            if (!getLang()) {
                tv.setLang("0");
                if(text.length()>7) {
                    text = text.subSequence(0, 6) + "…";
                }
            } else{
                tv.setLang("1");
            }

            tv.setText(text);
            tvType.setTextSize(textSize);
            tvType.setText(type);
        }
        return convertView;
    }

    /**
     * 行用
     */
    private View getBody(final int row, final int column, View convertView, ViewGroup parent) {
        TableCellTextView tv;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.dt01900_table_cell, parent, false);
        }
        convertView.setBackgroundColor(Color.parseColor(((column % 2 == 0) ? "#ffffff" : "#F7F7F7")));
        LinearLayout secondLayout = (LinearLayout) convertView.findViewById(R.id.dt01900_table_body_layout);
        tv = (TableCellTextView)secondLayout.findViewById(R.id.dt01900_text);
        tv.setTextSize(textSize);
        // The cell text is this row's Jyoho entry at the column index.
        if(jikokuTableBody.get(row).jikokuTableJyoho.getJyoho().length != 0) {
            tv.setText(jikokuTableBody.get(row).jikokuTableJyoho.getJyoho()[column]);
        }else{
            return null;
        }
        View tableCell = convertView.findViewById(R.id.bottom_divider);
        View rightLine = secondLayout.findViewById(R.id.right_divider);
        if(jikokuTableBody.get(row).getEkiToriJyoho().isNoPassageAreaFlg()){
            // Flagged rows keep the column stripes in darker shades: even columns use #ABABAB and
            // odd columns #A3A3A3.
            tv.setBackgroundColor((column % 2 == 0? Color.parseColor("#ABABAB") : Color.parseColor("#A3A3A3")));
            if (tableCell != null) {
                tableCell.setBackgroundColor(Color.parseColor("#9F9F9F")); }
            if(rightLine != null){
                rightLine.setBackgroundColor((column % 2 == 0? Color.parseColor("#ABABAB") : Color.parseColor("#A3A3A3"))); }
        }else{
            tv.setBackgroundColor((column % 2 == 0? Color.parseColor("#ffffff") : Color.parseColor("#F7F7F7")));
            if (tableCell != null) {
                tableCell.setBackgroundColor(Color.parseColor("#e5e5e5")); }
            if(rightLine != null){
                rightLine.setBackgroundColor(Color.parseColor("#e5e5e5")); }
        }
        return convertView;
    }

    /**
     * 幅
     */
    @Override
    public int getWidth(int column) {
        // The header column (-1) is as wide as the station-name and type dimensions added
        // together; every other column uses cellWidth.
        if (column == -1) {
            return this.context.getResources().getDimensionPixelSize(R.dimen.dt1900_A01_tv1_width)
                    + this.context.getResources().getDimensionPixelSize(R.dimen.dt1900_A01_tv2_width);
        } else {
            return cellWidth;
        }
    }

    /**
     * 高さ
     */
    @Override
    public int getHeight(int row) {
        // For the header row, the longest train name length in header entry 0 is clamped to the
        // range 1 to the limit. If the limit were 10 and the longest name 4, the height would be 4
        // name-line heights, plus the blank dimension, plus cellHeight for the id cell, plus 1.
        if (row == -1) {
            int max = 0;
            for(int i = 0; i < jikokuTableHeader.get(0).jikokuTableJyoho.getTrainName().length; i++){
                int trainNameSize = jikokuTableHeader.get(0).jikokuTableJyoho.getTrainName()[i].length();
                if(trainNameSize > max){
                    max = trainNameSize;
                }
            }
            float blank = 1;
            int textSizeB03 = Integer.valueOf(context.getString(R.string.text_Size_B03_DT01900));
            if(max < textSizeB03){
                blank = (max == 0 ?  1 : max);
            } else {
                blank = textSizeB03;
            }
            return (int)(this.context.getResources().getDimensionPixelSize(R.dimen.dt1900_train_name_cell_height) * (blank))
                    + this.context.getResources().getDimensionPixelSize(R.dimen.dt1900_train_name_cell_height_blank) + cellHeight + 1;
        } else {
            return cellHeight;
        }
    }

    //表示言語の取得
    private boolean getLang() {
        String lang = paramsAll.get("lang");
        // A missing, empty or "0" lang value means the default language; any other value turns the
        // alternate language on.
        if (lang == null || "".equals(lang) || "0".equals(lang)) {
            return false;
        } else {
            return true;
        }
    }

    // B03の高さ
    private int getB03Height(){
        // Uses the same sizing as getHeight(-1) but leaves out the id cell and the extra pixel; if
        // every name is empty, max is 0 and one line of height is still used.
        int max = 0;
        for(int i = 0; i < jikokuTableHeader.get(0).jikokuTableJyoho.getTrainName().length; i++){
            int trainNameSize = jikokuTableHeader.get(0).jikokuTableJyoho.getTrainName()[i].length();
            if(trainNameSize > max){
                max = trainNameSize;
            }
        }
        float blank = 1;
        int textSizeB03 = Integer.valueOf(context.getString(R.string.text_Size_B03_DT01900));
        if(max < textSizeB03){
            blank = (max == 0 ?  1 :max);
        } else {
            blank = textSizeB03;
        }
        return (int)(this.context.getResources().getDimensionPixelSize(R.dimen.dt1900_train_name_cell_height) * (blank))
                + this.context.getResources().getDimensionPixelSize(R.dimen.dt1900_train_name_cell_height_blank);
    }

    @Override
    public int getItemViewType(int row, int column) {
        // Row and column -1 together give the corner (0), row -1 alone the header row (1), column
        // -1 alone the first column (2), and any other cell a body cell (3).
        if (row == -1 && column == -1) {
            return 0;
        } else if (row == -1) {
            return 1;
        } else if (column == -1) {
            return 2;
        } else {
            return 3;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }
    /**
     *　B03名称のクリック処理
     */
    public class b03OnClickListener implements View.OnClickListener{
        private String name;
        public b03OnClickListener(String s) {
            this.name = s;
        }
        @Override
        public void onClick(View v) {
            // The dialog shows itself in its constructor, so creating it is enough to display it;
            // cancelling is then turned off, so only its close button closes it.
            windowB03 = new MyDialogB03(context, R.style.dialog, name);
            windowB03.setCanceledOnTouchOutside(false);
            windowB03.setCancelable(false);
        }
    }
    /**
     * B03名称の全文表示ダイアログ
     */
    public class MyDialogB03 extends Dialog {
        private Context context;
        public MyDialogB03(Context context, int theme, String message) {
            super(context, theme);
            this.context = context;
            // onCancelListener is a field initializer, which Java runs after super() and before
            // this line, so it is already set here.
            this.setOnCancelListener(onCancelListener);
            LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflate.inflate(R.layout.dt01900_popupwindow_b03, null);
            this.setContentView(layout);
            LinearLayout myWindow = (LinearLayout) layout.findViewById(R.id.dt01900_layout);
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The context must be an Activity for the cast above. The popup takes three quarters
            // of the screen width, so a 1080-pixel-wide display gives 810 pixels.
            myWindow.getLayoutParams().width = (int) (dm.widthPixels * 3 / 4);
            TextView tv = (TextView) this.findViewById(R.id.dt01900_popupContext);
            tv.setText(message);
            Button throwButton = (Button) layout.findViewById(R.id.dt01900_button);
            throwButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses through the outer windowB03 field, which b03OnClickListener
                    // assigns when this constructor returns, before any tap can reach the button.
                    windowB03.dismiss();
                }
            });
            // Shows the dialog only after its content and width are set.
            this.show();
        }

        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        };

        public void colseDialog() {
            this.dismiss();
        }

        @Override
        public boolean isShowing() {
            if (super.isShowing()) {
                return true;
            } else {
                return false;
            }
        }
    }
}
