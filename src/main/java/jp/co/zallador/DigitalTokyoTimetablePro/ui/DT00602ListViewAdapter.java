/*
 * Shows saved route rows as a list. Each row has departure and arrival stations, a via-station
 * icon and a button whose picture tells whether the row is already in the bookmark file. Each
 * row's criteria string at index 3 is a set of key=value pairs joined by &. getView rereads the
 * bookmark file on every draw and keeps it in bookmarktemp. The button's listener either opens a
 * naming dialog that appends a bookmark or confirms a removal that rewrites the file without the
 * row. Both paths end in notifyDataSetChanged, so the icons are redrawn from the file.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.Bookmark;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/**
 * Show DT00602_myRoute List.<br>
 * [data]<br>
 * 3:Search criteria<br>
 * 4:Save date<br>
 */
public class DT00602ListViewAdapter extends BaseAdapter {
    /**
     * The list indexed by getView and replaced by setText; index 3 and index 4 together form the
     * key a bookmark is matched on.
     */
    private List<String[]> text;
    private LayoutInflater mInflater;
    private Context mcontext;
    private int textSize;
    /**
     * Contents of the bookmark file as read by the latest getView call. The removal handler
     * filters this list and writes it back, so it reflects the file at the last redraw.
     */
    private List<String[]> bookmarktemp;
    /**
     * Set at the start of a button handler and cleared before the handler returns; while it is
     * set, a further onClick does nothing.
     */
    private boolean isClick = false;

    /**
     * Our constructor.
     *
     * @param data data.
     * @param context context.
     */
    public DT00602ListViewAdapter(Context context, List<String[]> data) {
        this.text = data;
        this.mcontext = context;
        mInflater = LayoutInflater.from(mcontext);
    }

    /**
     * Set text size.
     * @param size int
     */
    public void setTextSize(int size) {
        this.textSize = size;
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
        return position;
    }

    /**
     * Set text.
     *
     * @param text List<String[]>
     */
    public void setText(List<String[]> text) {
        this.text = text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row view is inflated on every call, so convertView is not reused and no view
        // state carries over between rows.
        View view = mInflater.inflate(R.layout.dt00602_item, parent, false);
        TextView tvDepEki = (TextView) view.findViewById(R.id.dt00602_depEki);
        TextView tvArvEki = (TextView) view.findViewById(R.id.dt00602_arvEki);
        Button myRoute = (Button) view.findViewById(R.id.dt00602_myRoute);
        ImageView imgKeiyu = (ImageView) view.findViewById(R.id.dt00602_imgKeiyu);
        // Rereading here makes the button picture follow the file as it stands at draw time,
        // including rows just written or removed by the dialogs below.
        bookmarktemp = CommonUtility.readFileLst(mcontext, R.string.Comm_BOOKMARK_File);

        // The via icon starts hidden and is shown only if one of via_node01 to via_node03 has a
        // non-empty value.
        imgKeiyu.setVisibility(View.GONE);
        // Example: "dep_node=A&arv_node=B&via_node01=" sets A and B as the stations; the via pair
        // splits into one part and is skipped, so the icon stays hidden.
        String[] myroots1 = text.get(position)[3].split("&");
        for (String it : myroots1) {
            if (it.split("=").length > 1) {
                String item = it.split("=")[0];
                String value = it.split("=")[1];
                if (item.equals("arv_node")) {
                    tvArvEki.setText(value);
                } else if (item.equals("dep_node")) {
                    tvDepEki.setText(value);
                } else if (item.equals("via_node01")) {
                    if (CommonUtility.isNotEmpty(value)) {
                        imgKeiyu.setVisibility(View.VISIBLE);
                    }
                } else if (item.equals("via_node02")) {
                    if (CommonUtility.isNotEmpty(value)) {
                        imgKeiyu.setVisibility(View.VISIBLE);
                    }
                } else if (item.equals("via_node03")) {
                    if (CommonUtility.isNotEmpty(value)) {
                        imgKeiyu.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // The row counts as bookmarked if any bookmark row matches both its criteria (index 3) and
        // its save date (index 4); a row with the same criteria but another date does not match.
        Boolean check = false;
        for (String[] it : bookmarktemp) {
            if (it[3].equals(text.get(position)[3]) && it[4].equals(text.get(position)[4])) {
                check = true;
            }
        }

        if (check) {
            myRoute.setBackground(mcontext.getResources().getDrawable(R.drawable.myroot02));
        } else {
            myRoute.setBackground(mcontext.getResources().getDrawable(R.drawable.myroot01));
        }
        // The listener gets a copy of the row array and the check computed here, so its choice
        // between save and remove holds until the next redraw builds a new listener.
        myRoute.setOnClickListener(new myOnClickListener(check, text.get(position).clone(), myRoute));

        return view;
    }

    /**
     * Register bookmark.
     * @param brief String
     * @param bookmark Bookmark
     * @param myRoute Button
     */
    private void saveBookmark(String brief, Bookmark bookmark, Button myRoute) {
        // The limit counts only bookmark rows whose index 2 equals the new bookmark's type, so
        // bookmarks of other types do not use up this quota.
        List<String[]> sol = CommonUtility.readFileLst(mcontext, R.string.Comm_BOOKMARK_File);
        List<String[]> sameLst = new ArrayList<String[]>();
        for (String[] book : sol) {
            if (bookmark.getType().equals(book[2])) {
                sameLst.add(book);
            }
        }
        // Example: with 20 rows of the same type already stored, the error message is shown and
        // nothing is written; with 19, the naming dialog opens.
        if (sameLst.size() >= 20) {
            CommonUtility.showErrorMessage(mcontext, R.string.Message_M0002);
        } else {
            final EditText input = new EditText(mcontext);
            input.setText(brief);
            new AlertDialog.Builder(mcontext)
                    .setTitle(mcontext.getString(R.string.Comm_Save_MyrouteTitle))
                    .setMessage(mcontext.getString(R.string.Comm_Save_MyrouteMessage))
                    .setView(input)
                    .setPositiveButton(mcontext.getString(R.string.Comm_btnOk_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Line breaks typed into the name are stored as the text %0a. The new
                            // row is appended rather than rewriting the file.
                            bookmark.setName(input.getText().toString().replaceAll("\n", "%0a"));
                            CommonUtility.writeFile(mcontext, R.string.Comm_BOOKMARK_File, bookmark.toArray(), Context.MODE_APPEND);
                            // The redraw makes getView reread the file, so the button picture
                            // follows what was just appended.
                            DT00602ListViewAdapter.this.notifyDataSetChanged();
                        }
                    }).setNegativeButton(mcontext.getString(R.string.Comm_btnCancel_txt), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).create().show();

        }
    }

    /**
     * Click handler for one row's bookmark button; ischecked, fixed when getView built it, decides
     * whether the click adds a bookmark or offers to remove the existing one.
     */
    private class myOnClickListener implements View.OnClickListener {
        private Boolean ischecked;
        private Button myRoute;
        private String[] mdata;

        public myOnClickListener(Boolean ischecked, String[] mdata, Button myRoute) {
            this.ischecked = ischecked;
            this.mdata = mdata;
            this.myRoute = myRoute;
        }

        @Override
        public void onClick(View v) {
            if (!isClick) {
                isClick = true;
                if (!ischecked) {
                    // Departure and arrival names are taken from the copied criteria to build the
                    // suggested name; for example, dep_node=A and arv_node=B give the hint text
                    // followed by A～B.
                    String[] myroots1 = mdata[3].split("&");
                    String depStation = "";
                    String arvStation = "";
                    for (String item : myroots1) {

                        if (item.startsWith("dep_node")) {
                            depStation = item.split("=")[1];
                        } else if (item.startsWith("arv_node")) {
                            arvStation = item.split("=")[1];
                        }
                    }
                    String brief = mcontext.getString(R.string.dt00601_bookmarkHint) + depStation + "～" + arvStation;
                    // The new bookmark has type DT00601 and keeps the row's criteria and save
                    // date, the same two fields getView matches on.
                    Bookmark book = new Bookmark("DT00601");
                    book.setBrief(brief);
                    book.setInfo(mdata[3]);
                    book.setDate(mdata[4]);
                    saveBookmark(brief, book, myRoute);
                } else {

                    AlertDialog.Builder alert = new AlertDialog.Builder(mcontext);
                    alert.setMessage(mcontext.getString(R.string.Message_M0084));
                    alert.setPositiveButton(mcontext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Every bookmark row whose criteria and date both match is dropped, so
                            // duplicates of this route go together; the remaining rows keep their
                            // order.
                            List<String[]> bookmarkLstObj = new ArrayList<String[]>();
                            if (bookmarktemp.size() != 0) {
                                for (String[] item : bookmarktemp) {
                                    if (!(item[3].equals(mdata[3]) && item[4].equals(mdata[4]))) {
                                        bookmarkLstObj.add(item);
                                    }
                                }
                            }

                            //ブックマーク削除時にトップページ設定ファイル内のブックマークが同じだったら内容を空白にする。
                            String topContent = CommonUtility.getStrProperty(mcontext, R.string.Comm_Top_Setting_File, mcontext.getString(R.string.Comm_Top_bookmark));
                            // Fields 3 and 4 of the comma-split top setting are compared with the
                            // same criteria and date key used above.
                            if (CommonUtility.isNotEmpty(topContent)) {
                                if (topContent.split(",")[3].equals(mdata[3]) && topContent.split(",")[4].equals(mdata[4])) {
                                    CommonUtility.setStrProperty(mcontext, R.string.Comm_Top_Setting_File, mcontext.getString(R.string.Comm_Top_bookmark), "");
                                }
                            }

                            bookmarktemp = bookmarkLstObj;
                            // MODE_PRIVATE replaces the file's contents, so the filtered list
                            // becomes the whole bookmark file, and bookmarktemp stays equal to it.
                            CommonUtility.writeFile(mcontext, R.string.Comm_BOOKMARK_File, bookmarktemp, Context.MODE_PRIVATE);
                            DT00602ListViewAdapter.this.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });
                    alert.setNegativeButton(mcontext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.create().show();
                }
                // The flag is cleared once the dialog has been shown, since show returns without
                // waiting for the user.
                isClick = false;
            }
        }
    }
}
