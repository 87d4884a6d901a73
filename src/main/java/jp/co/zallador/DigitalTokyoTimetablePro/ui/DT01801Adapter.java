/*
 * Builds list rows from a list of IndexArea entries, each row showing a line name, a bookmark
 * button and, when favoriteFlg is set, a coloured direction badge read from a CSV lookup. Tapping
 * a row opens the DT00900 screen directly when the entry has one line id, or shows MyDialog so the
 * user can pick one of two directions, each of which starts DT00900 with its own senkuid. The
 * bookmark button either asks for a name and appends one or two Bookmark rows to the shared
 * bookmark file, or rewrites that file without the entry's rows; either way it updates the entry's
 * isBookmark value and refreshes the list. The listClickFlg and clickFlg fields are shared by
 * every row and listener, and they suppress repeated taps until closeWindow, the dialog's close
 * button, the bookmark listener or setClickFlg clears them.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00900;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.Bookmark;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.IndexArea;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/**
 *
 * @explain 索引一覧ListViewのAdapterクラス
 */
public class DT01801Adapter extends BaseAdapter{

    private LayoutInflater mInflater;
    /**
     * Backing list: getView reads each IndexArea by position, and the bookmark listeners change
     * its isBookmark value in place before calling notifyDataSetChanged.
     */
    private List<IndexArea> text;
    private Context context;
    /**
     * Holds the most recently opened direction dialog, so that closeWindow and the dialog's close
     * button can dismiss it.
     */
    private MyDialog window;
    private int textSize;
    /**
     * Guards direction taps inside the dialog. Once houmenOnClickListener sets it to true, later
     * direction taps start nothing until setClickFlg(false) is called.
     */
    private boolean clickFlg;
    /**
     * When true, getView shows the direction badge, and tapping the badge behaves like tapping the
     * row text.
     */
    private boolean favoriteFlg = false;
    /**
     * Guards row taps. myOnClickListener sets it after each tap, and closeWindow, the dialog close
     * button or a bookmark tap clear it again.
     */
    private boolean listClickFlg;

    public DT01801Adapter(Context context, List<IndexArea> text){
        this.text = text;
        this.context = context;
        this.mInflater = (LayoutInflater)LayoutInflater.from(context);
    }
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setClickFlg(boolean clickFlg) {
        this.clickFlg = clickFlg;
    }

    public void setFavoriteFlg(boolean favoriteFlg) {
        this.favoriteFlg = favoriteFlg;
    }

    /**
     * Dismisses the current dialog, if any, and re-enables row taps.
     */
    public void closeWindow() {
        if (null != window) {
            window.dismiss();
        }
        listClickFlg = false;
    }

    @Override
    public int getCount() {
        return text.size();
    }

    @Override
    public Object getItem(int position) {
        return text.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an item's id changes if the backing list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and never reuses convertView, so each row's listeners
        // are always bound to the item at the current position.
        ViewGroup layout = (ViewGroup) mInflater.inflate(R.layout.dt01801_listview_item, null);
        TextView textView = (TextView) layout.findViewById( R.id.dt01801_item_textView );
        if(favoriteFlg){
            TextView tV=(TextView) layout.findViewById(R.id.dt01801_direction);
            // setWidth takes pixels, so the badge is 70 px wide on every screen density.
            tV.setWidth(70);
            tV.setTextSize(textSize);

            // Requests CSV data for the entry's first line id. The fourth line's third and fourth
            // columns supply the colour code and the direction label.
            String str = CommonUtility.loadCsv("target=JSE01300&" + "senkuid=" + text.get(position).getSenkuId1() + "&date=" + "0");

            String direction = "";
            String colour = "";
            String[] l=str.split("\n");
            // With fewer than four lines or four columns, the label stays empty and no background
            // colour is set.
            if (l.length > 3) {
                // A limit of -1 keeps trailing empty fields, so a row that ends in a comma still
                // has its last column counted.
                String[] columns = l[3].split(",", -1);
                if (columns.length > 3) {
                    colour = columns[2];
                    direction = columns[3];
                }
            }
            tV.setText(direction);
            // A colour of "0" gives blue and "1" gives red; any other value keeps the default
            // background. For example, the row "x,y,1,Z" shows the label Z on red.
            if (colour.equals("0")) {
                tV.setBackgroundColor(Color.parseColor("#0000FF"));
            } else if (colour.equals("1")) {
                tV.setBackgroundColor(Color.parseColor("#FF0000"));
            }
            tV.setVisibility(View.VISIBLE);
            tV.setOnClickListener(new myOnClickListener(text.get(position)));
        } else {
            // Without a badge, the text gets a 5 px left margin so it does not sit against the row
            // edge.
            LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) textView.getLayoutParams();
            layoutParam.leftMargin=5;
            textView.setLayoutParams(layoutParam);
        }
        //文字サイズの設定
        textView.setTextSize(textSize);

        textView.setText(text.get(position).getSenku());
        Button btn = (Button) layout.findViewById(R.id.dt01801_item_btnBookmark);
        // A value of "1" marks the entry as bookmarked and selects myroot02; any other value
        // selects myroot01.
        if (text.get(position).getIsBookmark().equals("1")){
            btn.setBackgroundResource(R.drawable.myroot02);
        } else{
            btn.setBackgroundResource(R.drawable.myroot01);
        }
        btn.setOnClickListener(new myOnClickBookmarkListener(text.get(position), btn));
        textView.setOnClickListener(new myOnClickListener(text.get(position)));
        layout.setBackgroundResource(android.R.drawable.list_selector_background);
        return layout;
    }

    /**
     * Direction chooser for an entry that has a second line id. The constructor builds the view
     * and calls show() itself, so constructing it displays it.
     */
    public class MyDialog extends Dialog {
        private Context context;
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                arg0.dismiss();
            }
        };
        public MyDialog(Context context, int theme, IndexArea indexArea) {
            super(context, theme);
            this.context = context;
            this.setOnCancelListener(onCancelListener);
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
            View dialogView = layoutInflater.inflate(R.layout.dt01801_popupwindow, null) ;

            setContentView(dialogView);

            final TextView title = (TextView)dialogView.findViewById(R.id.dt01801_popupTitle);
            title.setText(indexArea.getSenku());
            final TextView text = (TextView)dialogView.findViewById(R.id.dt01801_popupHoumen1);
            text.setText(indexArea.getHoumen1());
            final TextView text2 = (TextView)dialogView.findViewById(R.id.dt01801_popupHoumen2);
            text2.setText(indexArea.getHoumen2());
            final Button button = (Button)dialogView.findViewById(R.id.dt01801_button);
            // Each direction text starts DT00900 with that direction's own line id.
            text.setOnClickListener(new houmenOnClickListener(indexArea.getSenkuId1()));
            text2.setOnClickListener(new houmenOnClickListener(indexArea.getSenkuId2()));
            // A second id of "-1" hides the second direction row, which leaves a single choice.
            if (indexArea.getSenkuId2().equals("-1")){
                      LinearLayout linear = (LinearLayout) dialogView.findViewById(R.id.dt01801_llHoumen2) ;
                linear.setVisibility(View.GONE);
            }
            button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismisses through the outer window field, which points to the latest
                            // dialog created by myOnClickListener, then re-enables row taps.
                            window.dismiss();
                            listClickFlg = false;
                        }
                    });
            show();
        }

        public void colseDialog(){
            dismiss();
        }

        @Override
        public boolean isShowing(){
            // ポップアップ表示中の場合頭にtrueを設定
            if(super.isShowing()){
                return true;
            }
            return false;
        }
    }

    /**
     * 方面選択Listener
     */
    public class houmenOnClickListener implements View.OnClickListener{
        private String senkuId;
        public houmenOnClickListener(String senkuId){
            this.senkuId = senkuId;
        }
        @Override
        public void onClick(View v) {
            // Only the first direction tap navigates. clickFlg is set true either way, so further
            // taps during the transition start no second screen.
            if (!clickFlg) {
                String senkuId = this.senkuId;
                //画面遷移処理
                Intent intent = new Intent();
                intent.setClass(context,DT00900.class);
                // The parameter string has the form gamenid=DT00900&senkuid=<id>; for id 123 it is
                // "gamenid=DT00900&senkuid=123".
                intent.putExtra("params", "gamenid=DT00900" + "&" + "senkuid=" + senkuId);
                context.startActivity(intent);
            }
            clickFlg=true;
        }
    }

    public class myOnClickListener implements View.OnClickListener{
        private IndexArea indexArea;
        public myOnClickListener(IndexArea indexArea) {
            this.indexArea = indexArea;
        }
        @Override
        public void onClick(View v) {
            if (!listClickFlg) {
                // An empty second id means there is only one direction, so the code goes straight
                // to DT00900 with the first id. Any other value, "-1" included, opens the chooser
                // dialog.
                if (indexArea.getSenkuId2().isEmpty()) {
                    String senkuId = indexArea.getSenkuId1();
                    //画面遷移処理
                    Intent intent = new Intent();
                    intent.setClass(context, DT00900.class);
                    intent.putExtra("params", "gamenid=DT00900" + "&" + "senkuid=" + senkuId);
                    context.startActivity(intent);
                } else {
                    window = new MyDialog(context, R.style.dialog, indexArea);
                    window.setCanceledOnTouchOutside(false);
                    window.setCancelable(false);
                    window.show();
                }
            }
            // Set even after navigating directly, so a second row tap does nothing until
            // closeWindow is called.
            listClickFlg = true;
        }
    }

    public class myOnClickBookmarkListener implements View.OnClickListener{
        private IndexArea indexArea;
        private Button button;
        public myOnClickBookmarkListener(IndexArea indexArea, Button button) {
            this.indexArea = indexArea;
            this.button = button;
        }

        @Override
        public void onClick(View v) {
            if (!listClickFlg) {
                // An isBookmark of "0" adds a bookmark; any other value removes the entry's
                // bookmarks.
                if (indexArea.getIsBookmark().equals("0")) {
                    // An empty or "-1" second id means a single direction, so one Bookmark is
                    // built and passed to the four-argument saveBookmark.
                    if (indexArea.getSenkuId2().isEmpty() || indexArea.getSenkuId2().equals("-1")) {
                        String param = "gamenid" + "=" + "DT00900" + "&" + "senkuid" + "=" + indexArea.getSenkuId1();
                        String mini = context.getResources().getString(R.string.dt00900_bookmarkHint) + indexArea.getSenku();
                        Bookmark bookmark = new Bookmark("DT00900");
                        // The brief leaves out the direction when the line name equals the first
                        // direction. For example, senku "A" with houmen1 "B" gives hint + "A-B",
                        // while senku "A" with houmen1 "A" gives hint + "A".
                        if (indexArea.getSenku().equals(indexArea.getHoumen1())) {
                            bookmark.setBrief(context.getResources().getString(R.string.dt00900_bookmarkHint) + indexArea.getSenku());
                        } else {
                            bookmark.setBrief(context.getResources().getString(R.string.dt00900_bookmarkHint) + indexArea.getSenku() + "-" + indexArea.getHoumen1());
                        }
                        bookmark.setInfo(param);
                        saveBookmark(context, mini, bookmark, indexArea);
                    } else {
                        String param = "gamenid" + "=" + "DT00900" + "&" + "senkuid" + "=" + indexArea.getSenkuId1();
                        String mini = context.getResources().getString(R.string.dt00900_bookmarkHint) + indexArea.getSenku();
                        Bookmark bookmark = new Bookmark("DT00900");
                        if (indexArea.getSenku().equals(indexArea.getHoumen1())) {
                            bookmark.setBrief(context.getResources().getString(R.string.dt00900_bookmarkHint) + indexArea.getSenku());
                        } else {
                            bookmark.setBrief(context.getResources().getString(R.string.dt00900_bookmarkHint) + indexArea.getSenku() + "-" + indexArea.getHoumen1());
                        }
                        bookmark.setInfo(param);
                        // Reuses param for the second id. The second brief adds houmen2 only when
                        // senku differs from houmen1.
                        param = "gamenid" + "=" + "DT00900" + "&" + "senkuid" + "=" + indexArea.getSenkuId2();
                        Bookmark bookmark2 = new Bookmark("DT00900");
                        if (indexArea.getSenku().equals(indexArea.getHoumen1())) {
                            bookmark2.setBrief(context.getResources().getString(R.string.dt00900_bookmarkHint) + indexArea.getSenku());
                        } else {
                            bookmark2.setBrief(context.getResources().getString(R.string.dt00900_bookmarkHint) + indexArea.getSenku() + "-" + indexArea.getHoumen2());
                        }
                        bookmark2.setInfo(param);
                        // The five-argument overload writes both bookmarks after a single name
                        // prompt.
                        saveBookmark(context, mini, bookmark, bookmark2, indexArea);
                    }
                } else {
                    // Reads every row before truncating the file with an empty private-mode write,
                    // then appends the kept rows back. Reversing this order would read an already
                    // emptied file.
                    List<String[]> bookmarkList = CommonUtility.readFileLst(context, R.string.Comm_BOOKMARK_File);
                    CommonUtility.writeFile(context, R.string.Comm_BOOKMARK_File, "", Context.MODE_PRIVATE);
                    List<String[]> array = new ArrayList<>();
                    for (String[] lineArray : bookmarkList) {
                        if (lineArray[2].equals("DT00900")) {
                            // Takes the text between "senkuid=" and the next "&"; for example,
                            // "gamenid=DT00900&senkuid=123" gives "123". Rows whose id matches
                            // either of the entry's ids are dropped, and rows of other types are
                            // kept unchanged.
                            String temp = lineArray[3].split("senkuid=")[1].split("&")[0];
                            if (!temp.equals(indexArea.getSenkuId1()) && !temp.equals(indexArea.getSenkuId2())) {
                                array.add(lineArray);
                            }
                        } else {
                            array.add(lineArray);
                        }
                    }
                    CommonUtility.writeFile(context, R.string.Comm_BOOKMARK_File, array, Context.MODE_APPEND);
                    indexArea.setIsBookmark("0");
                    notifyDataSetChanged();
                }
            }
            // Row taps are re-enabled after every bookmark tap, whatever branch ran.
            listClickFlg = false;
        }
    }

    /**
     * Counts the stored rows whose column 2 equals the bookmark's type. At 20 or more it shows an
     * error and writes nothing; otherwise it asks for a name and appends the bookmark only when OK
     * is pressed.
     */
    public void saveBookmark(final Context context, String mini, Bookmark bookmark, final IndexArea indexArea) {
        List<String[]> array = CommonUtility.readFileLst(context, R.string.Comm_BOOKMARK_File);
        List<String[]> temp = new ArrayList<>();
        for (String[] strings : array) {
            if (bookmark.getType().equals(strings[2])) {
                temp.add(strings);
            }
        }
        if (temp.size() >= 20) {
            CommonUtility.showErrorMessage(context, R.string.Message_M0002);
            return;
        }
        // The name field starts with the suggested text passed in as mini, and the user can edit
        // it.
        final EditText editText = new EditText(context);
        editText.setText(mini);
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.Comm_Save_Bookmark))
                .setMessage(context.getString(R.string.Message_M0003))
                .setView(editText)
                .setPositiveButton(context.getString(R.string.Comm_btnOk_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Line breaks in the typed name become "%0a", so the stored name contains
                        // no newline. The entry is marked "1" and the list refreshed only after
                        // the write.
                        bookmark.setName(editText.getText().toString().replaceAll("\n", "%0a"));
                        CommonUtility.writeFile(context, R.string.Comm_BOOKMARK_File, bookmark.toArray(), Context.MODE_APPEND);
                        indexArea.setIsBookmark("1");
                        notifyDataSetChanged();
                    }
                })
                .setNegativeButton(context.getString(R.string.Comm_btnCancel_txt), new DialogInterface.OnClickListener() {
                    // Cancel leaves the file and the entry's isBookmark value unchanged.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
    }

    /**
     * Two rows will be added, so the limit is 19 and the type count stays at 20 or fewer. For
     * example, 18 existing rows become 20, while 19 existing rows are rejected.
     */
    public void saveBookmark(final Context context, String mini, Bookmark bookmark, Bookmark bookmark2, final IndexArea indexArea) {
        List<String[]> array = CommonUtility.readFileLst(context, R.string.Comm_BOOKMARK_File);
        List<String[]> temp = new ArrayList<>();
        for (String[] strings : array) {
            if (bookmark.getType().equals(strings[2])) {
                temp.add(strings);
            }
        }
        if (temp.size() >= 19) {
            CommonUtility.showErrorMessage(context, R.string.Message_M0002);
            return;
        }
        final EditText editText = new EditText(context);
        editText.setText(mini);
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.Comm_Save_Bookmark))
                .setMessage(context.getString(R.string.Message_M0003))
                .setView(editText)
                .setPositiveButton(context.getString(R.string.Comm_btnOk_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both names share the typed text and get different direction suffixes.
                        // For example, the name "N" becomes "N-" + houmen1 and "N-" + houmen2.
                        bookmark.setName(editText.getText().toString().replaceAll("\n", "%0a") + "-" +indexArea.getHoumen1());
                        CommonUtility.writeFile(context, R.string.Comm_BOOKMARK_File, bookmark.toArray(), Context.MODE_APPEND);
                        bookmark2.setName(editText.getText().toString().replaceAll("\n", "%0a") + "-" +indexArea.getHoumen2());
                        CommonUtility.writeFile(context, R.string.Comm_BOOKMARK_File, bookmark2.toArray(), Context.MODE_APPEND);
                        // isBookmark is set only after both rows are appended, so the button then
                        // shows the bookmarked state.
                        indexArea.setIsBookmark("1");
                        notifyDataSetChanged();
                    }
                })
                .setNegativeButton(context.getString(R.string.Comm_btnCancel_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
    }
}
