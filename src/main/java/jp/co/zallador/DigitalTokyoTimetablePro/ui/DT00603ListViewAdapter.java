/*
 * Shows search history rows as a list with stations, a date and time line, a via icon and a
 * bookmark button, and lets rows be deleted one at a time. Each row's criteria string at index 2
 * is matched with bookmarks after blankedInfo empties its date, time, search_type and use_pass
 * values. Bookmark state comes from the per-row isbookmark flags together with the bookmark file,
 * which is reread on each draw. The flags imgVisibility, imgDVisible and imgVisible drive a delete
 * mode. A deletion shortens text and isbookmark together, and writeData rewrites the history file
 * from text.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.Bookmark;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/**
 * Show DT00603_myRoute StationList.<br>
 */
public class DT00603ListViewAdapter extends BaseAdapter {
    private List<String[]> text;
    private LayoutInflater mInflater;
    private Context mcontext;
    private int textSize;
    /**
     * Overwritten on each getView call, so these fields hold the station views of the most
     * recently drawn row.
     */
    private TextView depEki;
    private TextView arvEki;

    /**
     * Bookmark file contents as of the last getView call. isSavedRoute searches this list, and the
     * removal handler filters it and writes it back.
     */
    private List<String[]> bookmarktemp;
    /**
     * Parallel to text and sized from it in the constructor; it starts all false, and a bookmark
     * already in the file is also detected from the file when the row is drawn.
     */
    private Boolean[] isbookmark;
    /**
     * Set at the start of a button handler and cleared before the handler returns; while it is
     * set, a further onClick does nothing.
     */
    private boolean isClick = false;
    /**
     * Set from outside the adapter; when true, every row hides its bookmark area and shows the img
     * view that starts a deletion.
     */
    public boolean imgVisibility = false;
    /**
     * Becomes true when a row's img view is clicked and false after that row is deleted. Together
     * with imgVisible, it picks the one row that shows its delete control.
     */
    public boolean imgDVisible = false;
    /**
     * One flag per row, sized from the data in the constructor; the clicked row's entry is set so
     * that this row swaps img for imgD.
     */
    public boolean[] imgVisible;

    /**
     * Our constructor.
     *
     * @param data data.
     * @param context context.
     */
    public DT00603ListViewAdapter(Context context, List<String[]> data) {
        this.text = data;
        // Both per-row arrays are sized here from the initial data and indexed by position in
        // getView.
        this.isbookmark = new Boolean[data.size()];
        Arrays.fill(isbookmark, false);
        this.imgVisible = new boolean[text.size()];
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new view is inflated for every row without a parent, so convertView is never reused.
        View view = mInflater.inflate(R.layout.dt00603_item, null);
        depEki = (TextView) view.findViewById(R.id.dt00603_depEki);
        arvEki = (TextView) view.findViewById(R.id.dt00603_arvEki);
        TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
        final Button myRoute = (Button) view.findViewById(R.id.dt00603_myRoute);
        ImageView imgKeiyu = (ImageView) view.findViewById(R.id.dt00603_imgKeiyu);

        imgKeiyu.setVisibility(View.GONE);
        Boolean check = false;
        bookmarktemp = CommonUtility.readFileLst(mcontext, R.string.Comm_BOOKMARK_File);
        // The icon follows isbookmark or a matching entry in the file read just above.
        if (isbookmark[position] || isSavedRoute(text.get(position)[2])) {
            // check is passed to the row's listener, so a row found in the file opens the removal
            // dialog instead of the save dialog.
            check = true;
            myRoute.setBackground(mcontext.getResources().getDrawable(R.drawable.myroot02));
        } else {
            check = false;
            myRoute.setBackground(mcontext.getResources().getDrawable(R.drawable.myroot01));
        }

        // Example: "dep_node=A&arv_node=B&hour=9&minute=5" sets both stations and the hour and
        // minute. Pairs with an empty value split into one part and are skipped.
        String[] itemArrays = text.get(position)[2].split("&");
        String minute = "";
        String year = "";
        String month = "";
        String day = "";
        String hour = "";

        for (String item : itemArrays) {
            if (item.split("=").length > 1) {
                String key = item.split("=")[0];
                String value = item.split("=")[1];
                if (key.equals("arv_node")) {
                    arvEki.setText(value);
                } else if (key.equals("dep_node")) {
                    depEki.setText(value);
                } else if (key.equals("year")) {
                    year = value;
                } else if (key.equals("month")) {
                    month = value;
                } else if (key.equals("day")) {
                    day = value;
                } else if (key.equals("hour")) {
                    hour = value;
                } else if (key.equals("minute")) {
                    minute = value;
                } else if (key.equals("via_node01")) {
                    if (CommonUtility.isNotEmpty(value)) {
                        imgKeiyu.setVisibility(View.VISIBLE);
                    }
                } else if (key.equals("via_node02")) {
                    if (CommonUtility.isNotEmpty(value)) {
                        imgKeiyu.setVisibility(View.VISIBLE);
                    }
                } else if (key.equals("via_node03")) {
                    if (CommonUtility.isNotEmpty(value)) {
                        imgKeiyu.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Missing keys stay empty, so with only hour=9 and minute=5 the line reads "// 9:5";
        // values are shown as stored, with no zero padding.
        tvDate.setText(new StringBuffer().append(year).append("/").append(month).append("/").append(day)
                .append(" ").append(hour).append(":").append(minute).toString()
        );

        // The listener gets a copy of the row, so blanking its criteria in the handler leaves the
        // row in text unchanged.
        myRoute.setOnClickListener(new myOnClickListener(check, text.get(position).clone(), myRoute, position));
        // Only one row may show the delete button at a time.
        Integer integer = 0;
        for (boolean imgVisiblemaybe : this.imgVisible) {
            if (imgVisiblemaybe) {
                integer++;
            }
        }

        // Example: if rows 0 and 2 are both flagged, the count is 2 and the array is replaced with
        // all false, so neither row shows imgD.
        if (integer > 1) {
            this.imgVisible = new boolean[text.size()];
        }
        ImageView img = (ImageView) view.findViewById(R.id.dt00603_img);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.dt00603_bookmark_area);
        final TextView imgD = (TextView) view.findViewById(R.id.dt00603_imgD);

        // In delete mode the bookmark area is hidden and the img trigger shown; the next two
        // checks decide whether this row shows img or its imgD control.
        if (imgVisibility) {
            layout.setVisibility(View.GONE);
            img.setVisibility(View.VISIBLE);
        }
        if (imgVisibility && !imgDVisible) {
            img.setVisibility(View.VISIBLE);
            imgD.setVisibility(View.GONE);
            img.setClickable(true);
            img.setFocusable(true);
            view.setFocusable(true);
            view.setClickable(true);
        }
        // Only the row whose imgVisible entry is set swaps img for imgD, and only while
        // imgDVisible is true.
        if (imgVisibility && imgDVisible && imgVisible[position]) {
            img.setVisibility(View.GONE);
            imgD.setVisibility(View.VISIBLE);
        }


        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flags this row and turns on the delete control, then redraws so getView shows
                // imgD in place of img.
                imgVisible[position] = true;
                imgDVisible = true;
                DT00603ListViewAdapter.this.notifyDataSetChanged();

            }
        });

        imgD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is removed from text, and its isbookmark entry from a copied list, so
                // later positions in both shift down by one together.
                text.remove(position);
                imgDVisible = false;
                imgVisible[position] = false;
                List<Boolean> tempList = new ArrayList<Boolean>(
                        Arrays.asList(isbookmark));
                tempList.remove(position);
                isbookmark = tempList.toArray(new Boolean[tempList.size()]);
                DT00603ListViewAdapter.this.notifyDataSetChanged();
                // The history file is rewritten from the shortened text after the redraw.
                writeData();
            }
        });
        return view;
    }

    /**
     * Truncates the history file by writing an empty string in private mode, then appends each row
     * in turn. The copy is reversed so text itself keeps its order, and the last shown row is
     * written first. Example: rows shown as C, B, A are written as A, B, C.
     */
    public void writeData() {
        CommonUtility.writeFile(this.mcontext, R.string.Comm_DT00601_History_File, "",
                Context.MODE_PRIVATE);
        List<String[]> writeLst = new ArrayList<>(text);
        Collections.reverse(writeLst);

        for (int i = 0; i < writeLst.size(); i++) {
            String[] item = writeLst.get(i);
            CommonUtility.writeFile(this.mcontext, R.string.Comm_DT00601_History_File, item,
                    Context.MODE_APPEND);
        }
    }

    /**
     * Returns true at the first bookmark row whose index 3 equals the blanked criteria.
     * bookmarktemp must already be read, as getView does just before calling this method.
     */
    private boolean isSavedRoute(String criteria) {
        String info = blankedInfo(criteria);
        for (String[] item : bookmarktemp) {
            if (item[3].equals(info)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The criteria with date, time, search_type and use_pass values blanked, the form in which a
     * history row's route is saved as a bookmark.
     */
    private static String blankedInfo(String criteria) {
        // Each pair is replaced by its key and an equals sign wherever that text occurs. Example:
        // "dep_node=A&hour=9&use_pass=1" becomes "dep_node=A&hour=&use_pass=". Keys are matched by
        // prefix, so any key starting with one of these names is blanked too.
        String info = criteria;
        for (String key : criteria.split("&")) {
            if (key.startsWith("year")) {
                info = info.replace(key, "year=");
            } else if (key.startsWith("month")) {
                info = info.replace(key, "month=");
            } else if (key.startsWith("day")) {
                info = info.replace(key, "day=");
            } else if (key.startsWith("hour")) {
                info = info.replace(key, "hour=");
            } else if (key.startsWith("minute")) {
                info = info.replace(key, "minute=");
            } else if (key.startsWith("search_type")) {
                info = info.replace(key, "search_type=");
            } else if (key.startsWith("use_pass")) {
                info = info.replace(key, "use_pass=");
            }
        }
        return info;
    }

    /**
     * Register bookmark.
     *
     * @param brief String
     * @param bookmark Bookmark
     * @param myRoute Button
     */
    private void saveBookmark(String brief, Bookmark bookmark, Button myRoute) {
        // The limit counts only bookmark rows whose index 2 equals the new bookmark's type.
        List<String[]> sol = CommonUtility.readFileLst(mcontext, R.string.Comm_BOOKMARK_File);
        List<String[]> sameLst = new ArrayList<String[]>();
        for (String[] book : sol) {
            if (bookmark.getType().equals(book[2])) {
                sameLst.add(book);
            }
        }
        // Example: with 20 rows of that type already stored, the error message is shown and
        // nothing is written; with 19, the naming dialog opens.
        if (sameLst.size() >= 20) {
            CommonUtility.showErrorMessage(mcontext, R.string.Message_M0002);
        } else {
            final EditText input = new EditText(mcontext);
            input.setText(brief);
            new AlertDialog.Builder(mcontext).setTitle(mcontext.getString(R.string.Comm_Save_MyrouteTitle))
                    .setMessage(mcontext.getString(R.string.Comm_Save_MyrouteMessage))
                    .setView(input)
                    .setPositiveButton(mcontext.getString(R.string.Comm_btnOk_txt), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Line breaks typed into the name are stored as the text %0a, and the
                            // row is appended rather than rewriting the file.
                            bookmark.setName(input.getText().toString().replaceAll("\n", "%0a"));
                            CommonUtility.writeFile(mcontext, R.string.Comm_BOOKMARK_File, bookmark.toArray(), Context.MODE_APPEND);

                            // The redraw makes getView reread the file and recheck every row with
                            // isSavedRoute.
                            DT00603ListViewAdapter.this.notifyDataSetChanged();
                        }
                    }).setNegativeButton(mcontext.getString(R.string.Comm_btnCancel_txt), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).create().show();
        }
    }


    /**
     * Handles one row's bookmark button. ischecked, fixed when getView built the listener, selects
     * removal or save, and position indexes isbookmark.
     */
    private class myOnClickListener implements View.OnClickListener {
        private Boolean ischecked;
        private Button myRoute;
        private String[] mdata;
        private int position;

        public myOnClickListener(Boolean ischecked, String[] mdata, Button myRoute, int position) {
            this.ischecked = ischecked;
            this.mdata = mdata;
            this.myRoute = myRoute;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (!isClick) {
                isClick = true;
                if (ischecked) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(mcontext);
                    alert.setMessage(mcontext.getString(R.string.Message_M0084));
                    alert.setPositiveButton(mcontext.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Date, time, search_type and use_pass values are blanked, so
                                    // the criteria match a bookmark stored without them.
                                    mdata[2] = blankedInfo(mdata[2]);

                                    // Only the first bookmark row whose index 3 equals the blanked
                                    // criteria is dropped, tracked by temp; for example, two
                                    // matching rows leave one behind.
                                    List<String[]> bookmarkLstObj = new ArrayList<String[]>();
                                    Boolean temp = false;
                                    if (bookmarktemp.size() != 0) {
                                        for (String[] item : bookmarktemp) {
                                            if (item[3].equals(mdata[2]) && !temp) {
                                                temp = true;
                                                continue;
                                            }
                                            bookmarkLstObj.add(item);
                                        }
                                    }
                                    // bookmarktemp is replaced before the write, so it stays equal
                                    // to the file written below.
                                    bookmarktemp = bookmarkLstObj;
                                    String str = CommonUtility.getStrProperty(mcontext, R.string.Comm_Top_Setting_File, mcontext.getString(R.string.Comm_Top_bookmark));
                                    if (CommonUtility.isNotEmpty(str)) {
                                        // Like the bookmark match, this compares the top setting
                                        // with the criteria at index 2.
                                        if (str.split(",")[3].equals(mdata[2])) {
                                            CommonUtility.setStrProperty(mcontext, R.string.Comm_Top_Setting_File, mcontext.getString(R.string.Comm_Top_bookmark), "");
                                        }
                                    }

                                    // Clears the row's own flag, so the next draw depends only on
                                    // the file lookup.
                                    isbookmark[position] = false;
                                    // MODE_PRIVATE replaces the whole bookmark file with the
                                    // filtered list.
                                    CommonUtility.writeFile(mcontext, R.string.Comm_BOOKMARK_File, bookmarktemp, Context.MODE_PRIVATE);
                                    DT00603ListViewAdapter.this.notifyDataSetChanged();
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
                } else {
                    // Stations are read for the suggested name while the date, time, search_type
                    // and use_pass pairs are blanked in the copied criteria, giving the same
                    // string that blankedInfo returns.
                    String[] myroots = mdata[2].split("&");
                    String depStation = "";
                    String arvStation = "";
                    for (String key : myroots) {
                        if (key.startsWith("dep_node")) {
                            depStation = key.split("=")[1];
                        } else if (key.startsWith("arv_node")) {
                            arvStation = key.split("=")[1];
                        } else if (key.startsWith("year")) {
                            mdata[2] = mdata[2].replace(key, "year=");
                        } else if (key.startsWith("month")) {
                            mdata[2] = mdata[2].replace(key, "month=");
                        } else if (key.startsWith("day")) {
                            mdata[2] = mdata[2].replace(key, "day=");
                        } else if (key.startsWith("hour")) {
                            mdata[2] = mdata[2].replace(key, "hour=");
                        } else if (key.startsWith("minute")) {
                            mdata[2] = mdata[2].replace(key, "minute=");
                        } else if (key.startsWith("search_type")) {
                            mdata[2] = mdata[2].replace(key, "search_type=");
                        } else if (key.startsWith("use_pass")) {
                            mdata[2] = mdata[2].replace(key, "use_pass=");
                        }
                    }
                    // Records the row as bookmarked for getView, which combines this flag with the
                    // file lookup.
                    isbookmark[position] = true;
                    // Example: dep_node=A and arv_node=B give the hint text followed by A～B.
                    String brief = mcontext.getString(R.string.dt00601_bookmarkHint) + depStation + "～" + arvStation;
                    Bookmark book = new Bookmark("DT00601");
                    book.setBrief(brief);
                    // Only the blanked criteria are stored as info; no date is set on this
                    // bookmark.
                    book.setInfo(mdata[2]);
                    saveBookmark(brief, book, myRoute);
                }
                // The flag is cleared once the dialog has been shown, since show returns without
                // waiting for the user.
                isClick = false;
            }
        }
    }
}
