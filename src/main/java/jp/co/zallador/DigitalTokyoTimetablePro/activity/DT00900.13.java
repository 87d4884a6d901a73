package jp.co.zallador.DigitalTokyoTimetablePro.activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.DT00900ResourceSet;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.EkiToriJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.TableFixHeaders;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.adapters.BaseTableAdapter;
import jp.co.zallador.DigitalTokyoTimetablePro.wheel.adapters.AbstractWheelTextAdapter;

/**
 * This screen shows a timetable grid in synchronized fixed-header tables, plus wheel and menu
 * pickers.
 */
public class DT00900 extends BaseActivity implements View.OnTouchListener,
        TableFixHeaders.CurrentPosition, TableFixHeaders.onPointerSeekBar {

    /**
     * These are the largest B03 entry count and image count. They size the B03 block and C01 rows.
     */
    private int maxB03Count = 0;
    private int maxImageCount = 0;

    class TableAdapter extends BaseTableAdapter {
        private List<EkiToriJoho> ekiToriJohos;
        private List<String[]> timetableJohos;
        public float scale = 1;
        private int trainIdRow = -1;
        private int lastHeaderIndex = -1;
        private DT00900ResourceSet resourceSet;
        private int maxB03Count;
        private int maxImageCount;

        private int c01Row;
        @Override
        public int getWidth(int column) {
            // コラム幅を判定する
            if (column == -1) {
                // Column -1 is the fixed left header column. Its width is the sum of the two A01
                // text widths.
                return (int) ((resourceSet.unitWidthA01Tv1 + resourceSet.unitWidthA01Tv2) * scale);
            } else {
                return (int) (resourceSet.unitWidth * scale);
            }
        }

        private int getB03Height() {
            return resourceSet.unitHeightB03;
        }

        @Override
        public int getHeight(int row) {

            // Row -3 is a virtual row used only to size the B03 block: one B03 unit per entry for
            // the largest count, plus a blank margin. Ceil keeps fractional scaled pixels from
            // clipping the last entry. For example, a height of 20, scale 1.5, count 3 and a blank
            // of 5 gives 90 + 7.5, which rounds up to 98.
            if (row == -3) {
                // B03の高さ（最大件数分）と余白
                double a = (getB03Height() * scale) * maxB03Count;
                double b = resourceSet.unitHeightB03Blank * scale;


                return (int) (Math.ceil(a + b));
            }

            // Header rows 0..lastHeaderIndex are summed into the single fixed header row. Each B03
            // entry contributes the full row -3 height (already scaled), and that value replaces
            // rather than accumulates, so several B03 entries still count once. Other types are
            // summed unscaled and scaled once at the end.
            if (row == -1 && lastHeaderIndex != -1) {

                // ヘッダの高さを行の増加に合わせて増加させる
                int b03Height = 0;
                int pixel = 0;
                for (int i = 0; i <= lastHeaderIndex; i++) {
                    if ("B03".equals(ekiToriJohos.get(i).getType())) {
                        b03Height = getHeight(-3);
                    } else {
                        pixel = pixel + getPixel(i);
                    }
                }
                return (int) (pixel * scale + b03Height);
            }

            // C01行は画像数に応じた高さにする
            if (c01Row != -1 && c01Row - lastHeaderIndex - 1 == row) {
                // The C01 height does not come from resourceSet. It is two pixels per image for
                // the largest image count, times scale.
                return (int) (maxImageCount * 2 * scale);
            }
            return (int) (getPixel(row + lastHeaderIndex + 1) * scale);
        }

        /**
         * This returns the height for the item type at absolute index row in ekiToriJohos. Unknown
         * types get 0, so such rows collapse to no height.
         */
        private int getPixel(int row) {
            // 項目種別ごとの高さを返す
            return "C01".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightC01:
                    "B19".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB19 :
                    "B18".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB18:
                            "B17".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB17:
                                    "B16".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB16:
                                            "B15".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB15:
                                                    "B14".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB14:
                                                            "B13".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB13:
                                                                    "B12".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB12:
                                                                            "B11".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB11:
                                                                                    "B09".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB09:
                                                                                            "B08".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB08:
                                                                                                    "B07".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB07:
                                                                                                            "B06".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB06:
                                                                                                                    "B05".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB05:
                                                                                                                            "B04".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB04:
                                                                                                                                    "B03".equals(ekiToriJohos.get(row).getType()) ? getB03Height():
                                                                                                                                            "B02".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB02:
                                                                                                                                                    "B01".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB01:
                                                                                                                                                            "A01".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightA01:
                                                                                                                                                                    "A00".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightA00 : 0;

        }

        public int getTextSize(int row, int column) {
            return (int) (resourceSet.textSize * scale);
        }

        /**
         * This throws if trainIdRow is still -1.
         */
        public String[] getTrainJoho() {
            return timetableJohos.get(trainIdRow);
        }

        /**
         * Type 0 is the corner cell, 1 the top header, 2 the left header and 3 the body. The count
         * below must stay 4 to match.
         */
        @Override
        public int getItemViewType(int row, int column) {
            // 0：左上 1：上 2：左 3：右下

            return row == -1 && column == -1 ? 0:
                    row == -1 ? 1:
                    column == -1? 2: 3;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }
    }

    /**
     * This keeps tables and adapters in parallel lists so that all of them can be refreshed or
     * scrolled together.
     */
    class AdapterObserver {
        private List<BaseTableAdapter> tableAdapters = new ArrayList<BaseTableAdapter>();
        private List<TableFixHeaders> tableFixHeaders = new ArrayList<TableFixHeaders>();

        public void add(TableFixHeaders tableFixHeader,
                        BaseTableAdapter tableAdapter) {
            tableFixHeaders.add(tableFixHeader);
            tableAdapters.add(tableAdapter);
        }

        public void notifyInvalid() {
            for (BaseTableAdapter adapter : tableAdapters) {
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Scroll responses are turned off on every table before moving the others. This stops each
         * scrollTo from firing another synchronized scroll back into the tables. The table that
         * started the scroll is skipped because it is already in position. Responses are turned
         * back on only after all tables have moved.
         */
        public void scrollTo(TableFixHeaders tableFixHeader, int x, int y) {
            for (TableFixHeaders fixHeader : tableFixHeaders) {
                fixHeader.responseScrollChanged = false;
            }
            for (TableFixHeaders fixHeader : tableFixHeaders) {
                if (tableFixHeader != fixHeader) {
                    fixHeader.scrollTo(x, y);
                }
            }
            for (TableFixHeaders fixHeader : tableFixHeaders) {
                fixHeader.responseScrollChanged = true;
            }
        }
    }

    class WheelViewAdpater extends AbstractWheelTextAdapter {

        public Object[] datas;
        public List<Integer[]> textColors;
        public int type;

        protected WheelViewAdpater(Context context, Object[] datas,
                                   List<Integer[]> textColors) {
            super(context, R.layout.dialog_item, 0);
            this.datas = datas;
            this.textColors = textColors;
        }

        protected WheelViewAdpater(Context context, Object[] datas) {
            super(context, R.layout.dialog_item, 0);
            this.datas = datas;
            textColors = null;
        }

        @Override
        public int getItemsCount() {
            return datas.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return datas[index].toString();
        }

        /**
         * Each textColors entry is read as red, green and blue at indices 0 to 2. If the list is
         * absent, every item is black.
         */
        public int getItemColor(int position, int alpha) {
            if (textColors == null) {
                return Color.BLACK;
            }
            Integer[] colors = textColors.get(position);
            return Color.argb(alpha, colors[0], colors[1], colors[2]);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            // The color is set before the text on the view that the superclass inflates or
            // recycles.
            View view = super.getItem(index, convertView, parent);
            TextView text = (TextView) view.findViewById(R.id.text1);
            text.setTextColor(getItemColor(index, 255));
            text.setText(getItemText(index));
            return view;
        }
    }

    /**
     * This holds its own array so that setData can replace the contents without rebuilding the
     * adapter. getCount and getItem read only datas.
     */
    class MenuAdapter extends ArrayAdapter<String> {
        public String[] datas;

        public MenuAdapter(Context context, int resource,
                           int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);
            datas = objects;
        }

        @Override
        public int getCount() {
            return datas.length;
        }

        public void setData(String[] object) {
            datas = object;
            notifyDataSetChanged();
        }

        @Override
        public String getItem(int position) {
            return datas[position];
        }

    }
}
