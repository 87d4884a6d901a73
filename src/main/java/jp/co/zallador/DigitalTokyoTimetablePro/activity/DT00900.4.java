package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.AutoFitTextView;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.EllipsizingTextView;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.TableFixHeaders;

public class DT00900 extends BaseActivity
        implements View.OnTouchListener,
        TableFixHeaders.CurrentPosition,
        TableFixHeaders.onPointerSeekBar {

    private TableFixHeaders fixedTable;
    private TableAdapter tableAdapter1;

    //TimeTable
    private RelativeLayout subHeader;
    private RelativeLayout seekBg;
    private LinearLayout controlArea;
    private ImageButton btnCustmize;
    private TextView btnCustmizeText;
    private AutoFitTextView tvRouteArea;
    private EllipsizingTextView tvComment;
    private Button btnRiyohi;
    private Button btnUnkoJoho;
    private Button btnMenu;
    private Button btnUpDown;
    private SeekBar seekThumb;
    private ImageButton btnBackSearch;
    private ImageButton btntLanguage;

    private RelativeLayout rlCustomize;

    private boolean seekBarStatus = true;

    private void initComponents() {
        // ヘッダーの初期化
        setHeaderTitle(R.string.dt00900_title);

        // サブヘッダーの初期化
        this.subHeader = (RelativeLayout) findViewById(R.id.dt00900_subHeader);

        this.tvRouteArea = (AutoFitTextView) findViewById(R.id.dt00900_tvRouteArea);

        //時刻表・上下行切換ボタンの初期化
        this.btnUpDown = (Button) findViewById(R.id.dt00900_btnUp);

        // 操作エリアの初期化
        this.controlArea = (LinearLayout) findViewById(R.id.dt00900_controlArea);

        // 利用費ボタンの初期化
        this.btnRiyohi = (Button) findViewById(R.id.dt00900_btnRiyohi);

        // メニューボタンの初期化
        this.btnMenu = (Button) findViewById(R.id.dt00900_btnMenu);

        // カスタマイズボタンの初期化
        this.rlCustomize = (RelativeLayout) findViewById(R.id.rlCustomize);

        this.btnCustmize = (ImageButton) findViewById(R.id.dt00900_btnCustmize);
        this.btnCustmizeText = (TextView) findViewById(R.id.dt00900_btnCustmize_Text);

        // コメントの初期化
        this.tvComment = (EllipsizingTextView) findViewById(R.id.dt00900_tvComment);

        // 運行情報ボタンの初期化
        this.btnUnkoJoho = (Button) findViewById(R.id.dt00900_btnUnkojoho);

        // 時刻表の初期化
        this.fixedTable = (TableFixHeaders) findViewById(R.id.dt00900_fixedTable);
        this.fixedTable.setOnTouchListener(this);
        fixedTable.setOnLongClickListener(new TableFixHeaders.OnLongListener() {
            @Override
            public void onLongClick(float rawX, float rawY) {
                // A zero max means there is nothing to seek, and it would also divide by zero in
                // the percentage below.
                if (seekThumb.getMax() == 0)
                    return;

                // Index -1 is passed to get the fixed header column width and header row height,
                // which mark the area a long press must clear.
                int width = tableAdapter1.getWidth(-1);
                int height = tableAdapter1.getHeight(-1);

                // ヘッダー部分の長押しは無視する
                if (rawX < width) {
                    return;
                }

                if (rawY < height) {
                    return;
                }

                seekBg.setVisibility(View.VISIBLE);
                float seekbarHeight = CommonUtility.getPixelsFromDP(60, DT00900.this);//60dp
                // The bar is raised by its own 60dp height so it appears just above the touch
                // point instead of under the finger.
                seekBg.setY(rawY - seekbarHeight);

                // Progress is scaled to a percentage of the current max, so the thumb offset stays
                // right even if the max is no longer 100. The zero-max return above keeps this
                // division from failing; e.g. progress 30 of max 100 gives 30.
                int percentSeek = seekThumb.getProgress() * 100 / seekThumb.getMax();

                int seekbarWidth = getResources().getDimensionPixelSize(R.dimen.dt00900_seekbar_width);
                // Integer arithmetic happens before Math.round, so the offset is already
                // truncated; e.g. a 300 px bar at 30 % gives 90.
                float posX = Math.round(seekbarWidth * percentSeek / 100);

                // Shifting left by the thumb offset puts the thumb right under the finger, so
                // dragging starts from the long-pressed spot.
                seekBg.setX(rawX - posX);
            }

            @Override
            public void onLongClickEnd() {
                seekBg.setVisibility(View.GONE);
                fixedTable.setStatus(true);
            }
        });

        // 検索に戻るボタンの初期化
        this.btnBackSearch = (ImageButton) findViewById(R.id.dt00900_btnBackSearch);
        this.seekThumb = (SeekBar) findViewById(R.id.seekThumb);
        this.seekBg = (RelativeLayout) findViewById(R.id.seekBg);

        // The range is fixed at 0-100 here; the long-press placement reads it back through
        // getMax().
        seekThumb.setMax(100); //0-100
        seekThumb.setOnTouchListener(this);
        seekThumb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The auto-hide timer is cancelled while dragging so the bar cannot vanish
                // mid-gesture; it is restarted on release.
                fixedTable.removeHidekBarHandler();
                seekBarStatus = false;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                seekBarStatus = false;
                // The table is scrolled only while the overlay is shown, so progress changes made
                // while it is hidden do not move the table.
                if (seekBg.getVisibility() == View.VISIBLE) {
                    fixedTable.setSeekBarScroll(progress);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                fixedTable.resetHideSeekBarHandler();
                seekBarStatus = true;
                fixedTable.setStatus(true);
            }
        });

        // 言語切替ボタンの初期化
        this.btntLanguage = (ImageButton) findViewById(R.id.dt00900_btnLang);

    }

    public int getScreenWidth() {
        // These use the system display metrics, not this activity's resources, so they report the
        // full physical screen size.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
