/*
 * Lets the user choose and save a kiJyonEki station, either by typing a name with server
 * suggestions or by picking from nearby stations found through location updates, and offers two
 * confirmed reset actions that delete local files. onCreate loads the settings preferences, init
 * binds views and builds the suggestion and station popups, and buttonInit wires the buttons.
 * onResume clears the location state and calls getGPS, whose lookup ends in setGPSEki,
 * requestEkiData and setEkiList to fill the station list. The confirm button runs
 * setKiJyonEkiOnClick, requestKiJyonEki and setKiJyonEki, which saves the name and id only on an
 * exact server match. Throughout, spinnerButton's tag is 0 for the placeholder entry and 1 for a
 * real station, and the edit text hint "未入力" marks that no list choice is active.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE00100DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE00300DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DT00300ListView;

/**
 * The onClick* hooks overridden near the end and the onCreate overload that takes a layout id are
 * declared in BaseActivity.
 */
public class DT00300 extends BaseActivity {

    private Button setKiJyonEki;
    private Button dataUpdate;
    private Button setSyokika;
    private Button dataSyokika;
    private EditText editText;
    private LocationManager locationManager;
    private Button spinnerButton;
    /**
     * Rebuilt around arrayString each time the station list changes and set on spinnerList. It is
     * never updated in place.
     */
    private ArrayAdapter<Object> adapter;
    private PopupWindow window;
    private PopupWindow spinnerWindow;
    private DT00300ListView spinnerList;
    /**
     * Station name being confirmed. setKiJyonEkiOnClick sets it before requestKiJyonEki, and
     * setKiJyonEki compares the server names against it.
     */
    private String text;
    /**
     * One editor taken in onCreate and reused. Every write to it is followed by an explicit
     * commit.
     */
    private SharedPreferences.Editor editor;
    private ListView list;
    private ArrayAdapter<String> autoTextAdapter;
    private SharedPreferences sharedPreferences;
    /**
     * Entries of the station popup. Index 0 is always the placeholder, and real stations start at
     * index 1.
     */
    private String[] arrayString;
    /**
     * Number of entries after the placeholder, so arrayString holds sum + 1 items. At the first
     * init it is 0, which gives a one-slot array.
     */
    private int sum = 0;
    /**
     * Placeholder text shown as the first station entry and on the button when no station is
     * chosen.
     */
    private String nothing;
    private Button lineBtn;
    private Switch toHoKu;
    private Switch toKai;
    private Switch shinKanSen;
    private Switch hoKuRiKu;
    private Switch hoKkaiDo;
    private Switch kanToKoShiNeTsu;
    private Switch shiNeTsu;
    private Switch chuGoKo;
    private Switch kinKi;
    private Switch shiKoKu;
    private Switch kyuSyu;
    private Context context;
    private String toHoKuText;
    private String toKaiText;
    private String shinKanSenText;
    private String hoKuRiKuText;
    private String hoKkaiDoText;
    private String kanToKoShiNeTsuText;
    private String shiNeTsuText;
    private String chuGoKoText;
    private String kinKiText;
    private String shiKoKuText;
    private String kyuSyuText;
    private boolean initFlag;
    private Button textSizeNormal;
    private Button textSizeLarge;
    private boolean textFlag;
    private boolean spinnerFlg;

    /**
     * The preferences and editor must exist before init, which reads kiJyonEki from them.
     * buttonInit must follow init, because it attaches listeners to the views that init looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dt00300);
        context = this;
        //保存データ取得処理
        sharedPreferences = getSharedPreferences(getString(R.string.file_activity_dt00300_settings), MODE_PRIVATE);
        editor = sharedPreferences.edit();
        init();
        buttonInit();
    }

    /**
     * Runs on every return to the screen, so each visit starts a fresh location lookup.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // currentBestLocation is static and outlives this instance. Without this reset,
        // isBetterLocation would compare new fixes against a fix from an earlier visit, and the
        // poller could reuse it.
        currentBestLocation = null;
        hasGetLocation = false;
        // The button stays blank and inert until setGPSEki finishes and makes it clickable again.
        spinnerButton.setText("");
        spinnerButton.setClickable(false);
        getGPS();
    }

    //ボタン処理
    private void buttonInit() {
        //テキストリスナー
        editText.addTextChangedListener(new myTextWatcher());

        //ボタンリスナーを設定する
        setKiJyonEki.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                setKiJyonEkiOnClick();
            }
        });

        setSyokika.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setSyokikaOnClick();
            }
        });

        dataSyokika.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dataSyokikaOnClick();
            }
        });


        // Opens the DT01200 screen. This screen is left as it is.
        dataUpdate.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DT00300.this, DT01200.class);
                startActivity(intent);
            }
        });


        // Opens the DT02600 screen.
        lineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(DT00300.this, DT02600.class);
                startActivity(intent);
            }
        });
    }

    // 初期データ取得処理
    private void init() {
        // Also re-run by setDataDelete after a reset. It re-finds the views, re-attaches the
        // spinnerButton listener and rebuilds both popups, but buttonInit is not run again.
        setHeaderTitle(getString(R.string.title_activity_dt00300__title));
        setBtnBookmarkVisibility(View.GONE);

        setSyokika = (Button) findViewById(R.id.button_dt00300_setSyokika);
        dataSyokika = (Button) findViewById(R.id.button_dt00300_dataSyokika);
        dataUpdate = (Button) findViewById(R.id.button_dt00300_dataKoushin);
        lineBtn = (Button) findViewById(R.id.dt00300_lineBtn);

        spinnerButton = (Button) findViewById(R.id.spinner_button_dt00300_1);
        editText = (EditText) findViewById(R.id.edit_dt00300_1);
        setKiJyonEki = (Button) findViewById(R.id.button_dt00300_1);

        // Each call appends a history record, so a reset through setDataDelete adds one more
        // record.
        saveRiyoHistory();

        String kiJyonEki = sharedPreferences.getString("kiJyonEki", "");
        String textFlg = sharedPreferences.getString("textFlg", "");
        // setKiJyonEki stores "1" only when the name was confirmed with text in the field, so
        // typed text is restored but a list choice is not.
        if ("1".equals(textFlg)) {
            editText.setText(kiJyonEki);
        }
        spinnerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If neither fine nor coarse location is granted, the inherited permission prompt
                // is shown instead of the list.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    doGeolocationPermissionsShowPrompt();
                } else {
                    // update() applies any size change from a new adapter before the popup is
                    // shown under the button.
                    spinnerWindow.update();
                    spinnerWindow.showAsDropDown(spinnerButton, 0, -1);
                }
            }
        });

        // Kept inert until the location lookup has filled the list.
        spinnerButton.setClickable(false);
        nothing = getString(R.string.title_activity_dt00300_nothing);  //未入力

        // On the first run sum is 0, giving a single empty slot. On a re-run from setDataDelete it
        // keeps the size from the last setEkiList.
        arrayString = new String[sum + 1];
        // The popups are built after nothing is loaded, because the list code later uses that
        // placeholder.
        popAwindow();  //サジェストリスト
        popSpinnerWin(); //駅リスト
    }


    /**
     * 利用履歴保存処理
     */
    private void saveRiyoHistory() {
        // Builds "gamenid=DT00300&os_type=2", logs it, and appends it with the current formatted
        // date. MODE_APPEND keeps earlier records instead of overwriting them.
        String gamenId = "DT00300";
        String os_type = "2";
        StringBuilder param = new StringBuilder();
        param.append("gamenid").append("=").append(gamenId).append("&");
        param.append("os_type").append("=").append(os_type);

        Log.v(gamenId + "RIYO", param.toString());

        String[] riyoHitoryArray = new String[2];
        riyoHitoryArray[0] = param.toString();
        riyoHitoryArray[1] = CommonUtility.getCurrentFormatDate2();

        CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File, riyoHitoryArray, Context.MODE_APPEND);
    }

    /**
     * Called by the location poller or directly by getGPS. A non-null location starts the station
     * lookup. Null shows only the placeholder. The button becomes clickable in both cases, even if
     * requestEkiData returns early on a server error and leaves the list unchanged.
     */
    private void setGPSEki(Location currentBestLocation) {
        if (currentBestLocation != null) {
            requestEkiData(currentBestLocation.getLatitude(), currentBestLocation.getLongitude());
        } else {
            // A one-slot array holds only the placeholder, whatever value sum still holds.
            arrayString = new String[1];
            arrayString[0] = getString(R.string.title_activity_dt00300_nothing);
            adapter = new ArrayAdapter<>(DT00300.this, R.layout.simple_spinner_item,
                    arrayString);
            spinnerList.setAdapter(adapter);
            spinnerButton.setText(arrayString[0]);
            // Tag 0 makes setKiJyonEkiOnClick treat the button as having no station.
            spinnerButton.setTag(0);
        }
        spinnerButton.setClickable(true);
    }

    //GPS情報取得
    private void getGPS() {
        // JSEデータの有無を確認
        File file = new File(getFilesDir(), "jse_data");
        // Station data counts as present only if the jse_data directory exists and has at least
        // one entry.
        boolean dataFlg = false;
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files.length != 0) {
                dataFlg = true;
            }
        }

        // Falls back to the placeholder list when no location provider is enabled, when station
        // data is absent, or when both location permissions are missing. Only when all three
        // checks pass does it start a real lookup.
        if (!isGpsOrNerWorkEnabled("") || !dataFlg
                || (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            setGPSEki(null);
        } else {
            getCurrentLocation();
        }
    }

    // 位置情報サービスが有効かチェック
    public boolean isGpsOrNerWorkEnabled(String provider) {
        // getProviders(true) returns only the enabled providers. An argument of "gps" or "network"
        // tests that one provider, and any other value, such as the "" passed by getGPS, accepts
        // either. For example, with only the network provider enabled, "gps" gives false and ""
        // gives true.
        LocationManager status = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        List<String> providerList = status.getProviders(true);
        if (providerList.size() == 0 || providerList == null) {
            return false;
        }
        if ("gps".equals(provider)) {
            return providerList.contains(LocationManager.GPS_PROVIDER);
        }
        if ("network".equals(provider)) {
            return providerList.contains(LocationManager.NETWORK_PROVIDER);
        }
        return providerList.contains(LocationManager.GPS_PROVIDER)
                || providerList.contains(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Static, so it is shared by every instance of this screen. onResume and dataSyokikaDelete
     * reset it. locationListener writes it, and the poller passes it to setGPSEki.
     */
    private static Location currentBestLocation;
    /**
     * 2分
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    /**
     * Counts one-second polls for the current provider. It is reset to 0 on a switch from network
     * to GPS.
     */
    private int timeout = 0;
    /**
     * Number of one-second polls, about 15 s, that the poller waits for a GPS fix before giving
     * up.
     */
    private static final int GPS_TIMEOUT = 15;
    private static final int NETWORK_TIMEOUT = 15;
    // 1:GPS 2:ネットワーク
    int methodType;
    /**
     * Set by locationListener when it accepts a fix and read by the poller as its stop signal.
     * dataSyokikaDelete also sets it to stop a running lookup.
     */
    boolean hasGetLocation = false;
    /**
     * Coordinates of the accepted fix, written only by locationListener.
     */
    private double nowLat;
    private double nowLng;
    private Location location;


    /**
     * Prefers the network provider and uses GPS only when network is not enabled. Zero minimum
     * time and distance deliver every fix to locationListener. A Runnable posted on spinnerButton
     * then polls on the UI thread until a fix arrives or time runs out.
     */
    private void getCurrentLocation() {
        nowLat = 0;
        nowLng = 0;
        timeout = 0;

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        //利用可能なプロバイダからネットワークを優先
        if (isGpsOrNerWorkEnabled("network")) {
            methodType = 2;
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    0,
                    0,
                    locationListener);
        } else {
            methodType = 1;
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    0,
                    0,
                    locationListener);
        }
        // Example with network but no fix: the first run comes after 10 ms, then 15 runs at
        // one-second intervals raise timeout to 15, and the next run stops the network updates. If
        // GPS is enabled, timeout is reset and GPS gets up to another 15 s, so the whole lookup
        // can take about 30 s before setGPSEki runs.
        spinnerButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (methodType == 2) {
                    if (hasGetLocation) {
                        // Updates are removed before the list is built, so no later fix changes
                        // currentBestLocation.
                        locationManager.removeUpdates(locationListener);
                        // Once the screen is finishing, no list is built and no error dialog is
                        // shown.
                        if (!DT00300.this.isFinishing()) {
                            setGPSEki(currentBestLocation);
                        }
                    } else if (timeout < NETWORK_TIMEOUT) {
                        timeout++;
                        spinnerButton.postDelayed(this, 1000);
                    } else {
                        locationManager.removeUpdates(locationListener);
                        // With GPS off, the network timeout ends the lookup. currentBestLocation
                        // is then usually null, which gives the placeholder list.
                        if (isGpsOrNerWorkEnabled("gps")) {
                            methodType = 1;
                            timeout = 0;
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                    0,
                                    0,
                                    locationListener);
                            // The same Runnable is re-posted after 10 ms and now takes the GPS
                            // branch.
                            spinnerButton.postDelayed(this, 10);
                        } else {
                            if (!DT00300.this.isFinishing()) {
                                setGPSEki(currentBestLocation);
                            }
                        }
                    }
                } else if (methodType == 1) {
                    if (hasGetLocation) {
                        locationManager.removeUpdates(locationListener);
                        if (!DT00300.this.isFinishing()) {
                            setGPSEki(currentBestLocation);
                        }
                    } else if (timeout < GPS_TIMEOUT) {
                        timeout++;
                        spinnerButton.postDelayed(this, 1000);
                    } else {
                        locationManager.removeUpdates(locationListener);
                        if (!DT00300.this.isFinishing()) {
                            setGPSEki(currentBestLocation);
                        }
                    }
                }
            }
        }, 10);
    }


    /**
     * A newer fix wins outright if it is more than two minutes newer and loses if it is more than
     * two minutes older. Otherwise a more accurate fix wins. A newer fix wins if it is not less
     * accurate, or if it is at most 200 m less accurate and comes from the same provider. Example:
     * a fix 30 s newer with accuracy 50 against 20 has a delta of 30, so it wins only if the
     * providers match.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // 一度も場所情報を取得してないので、最新のロケーション情報がベター
            return true;
        }
        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;
        // もし2分以上経っているのなら最新の場所情報を返す
        if (isSignificantlyNewer) {
            return true;
            // 2分以上遅れているので、古いものとする
        } else if (isSignificantlyOlder) {
            return false;
        }
        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());
        // 2つの場所情報を組み合わせて確度を計算
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Two null providers count as the same provider. A null and a non-null provider do not.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }


    /**
     * GPS情報から駅名を取得1
     */
    private void requestEkiData(double latitude, double longitude) {
        //通信パラメータ
        Map<String, String> mapData = new HashMap<>();
        // Parameters are joined as key=value pairs separated by "&". HashMap does not fix the
        // order of the pairs.
        mapData.put("target", "JSE00100");
        mapData.put("latitude", Double.toString(latitude));
        mapData.put("longitude", Double.toString(longitude));

        StringBuilder param = new StringBuilder();
        for (String key : mapData.keySet()) {
            param.append(key).append("=").append(mapData.get(key)).append("&");
        }
        // Removes the "&" after the last pair. The map always has entries here, so the builder is
        // never empty.
        param.deleteCharAt(param.length() - 1);

        String csv = CommonUtility.loadCsv(param.toString());
        //JSE00100
        JSE00100DTO dto = analyzeJSE00100Csv(csv);

        // analyzeJSE00100Csv has already shown the server's error message, so the list is left
        // unchanged.
        if (!"0".equals(dto.errorJoho.getErrCode())) {
            return;
        }

        //書く駅名を表示する為セットする
        setEkiList(dto.eki);
    }

    /**
     * 選択された駅情報からsuggestを表示する
     */
    private void requestAutoText(String ekiName) {
        if (CommonUtility.isNotEmpty(ekiName)) {
            Map<String, String> mapData = new HashMap<>();
            mapData.put("target", "JSE00300");
            mapData.put("node", ekiName.replaceAll("　", ""));

            StringBuilder param = new StringBuilder();
            for (String key : mapData.keySet()) {
                param.append(key).append("=").append(mapData.get(key)).append("&");
            }
            param.deleteCharAt(param.length() - 1);

            String csv = CommonUtility.loadCsv(param.toString());
            //JSE00300
            JSE00300DTO dto = analyzeJSE00300Csv(csv);
            //サジェスト表示
            String[] eki = dto.eki;
            // Suggestions are shown only when the first parsed name is non-empty. A first line
            // with fewer than two fields leaves eki[0] unset.
            if (CommonUtility.isNotEmpty(eki[0])) {
                autoTextAdapter = new ArrayAdapter<>(DT00300.this, R.layout.simple_spinner_item, eki);
                DT00300.this.list.setAdapter(DT00300.this.autoTextAdapter);
                // Not focusable while the user types, so the keyboard and the edit text keep
                // focus. The list's touch listener makes it focusable.
                DT00300.this.window.setFocusable(false);
                if (eki.length > 5) {
                    // More than five names caps the height at 5.7 item heights, so a partly
                    // visible row signals scrolling. For example, a 40 px item gives (int)228.0 =
                    // 228 px. Five or fewer names use wrap content.
                    DT00300.this.window.setHeight((int) (context.getResources().getDimensionPixelSize(R.dimen.dt00300_simple_spinner_item) * 5.7));
                } else {
                    DT00300.this.window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                DT00300.this.window.setWidth(editText.getWidth() - 5);
                DT00300.this.window.update();
                DT00300.this.window.showAsDropDown(DT00300.this.editText, 3, -1);
            }
        }
    }

    /**
     * 駅確定ボタン押下時の処理2
     */
    private void requestKiJyonEki(String ekiName) {
        //通信パラメータ
        Map<String, String> mapData = new HashMap<>();
        mapData.put("target", "JSE00300");
        mapData.put("node", ekiName.replaceAll("　", ""));

        StringBuilder param = new StringBuilder();
        for (String key : mapData.keySet()) {
            param.append(key).append("=").append(mapData.get(key)).append("&");
        }
        param.deleteCharAt(param.length() - 1);

        String csv = CommonUtility.loadCsv(param.toString());
        //JSE00300
        String[] eki = null;
        String[] id = null;
        if (CommonUtility.isEmpty(csv)) {
            setKiJyonEki(eki, id);
        } else {
            JSE00300DTO dto = analyzeJSE00300Csv(csv);
            eki = dto.eki;
            id = dto.id;
            setKiJyonEki(eki, id);
        }
    }

    /**
     * 駅確定ボタン押下時の処理2
     */
    private void setKiJyonEki(String[] eki, String[] id) {
        String eki1 = null;
        String id1 = null;
        boolean exitFlg = false;
        if (eki != null && eki.length != 0) {
            for (int i = 0; i < eki.length; i++) {
                if (text.equals(eki[i])) {
                    eki1 = eki[i];
                    // analyzeJSE00300Csv fills eki and id together, so they share the index.
                    id1 = id[i];
                    exitFlg = true;
                    break;
                }
            }
        }

        if (exitFlg) {
            String edittext = editText.getText().toString();
            editor.putString("kiJyonEki", eki1);
            editor.putString("kiJyonEkiId", id1);
            // "1" records that the field held text at confirmation, and init restores that text on
            // the next visit.
            if (CommonUtility.isNotEmpty(edittext)) {
                editor.putString("textFlg", "1");
            } else {
                editor.putString("textFlg", "0");
            }
            // commit writes synchronously, so the values are stored before the completion dialog
            // appears.
            editor.commit();
            setKiJyonEkiOnClick3();
        } else {
            setKiJyonEkiOnClick2();
        }
    }

    /**
     * GPS情報から駅名を取得1
     */
    private void setEkiList(String[] eki) {
        if (eki == null || eki.length == 0) {
            // An empty or null result leaves the previous list and button text unchanged.
            return;
        }

        String kiJyonEki = sharedPreferences.getString("kiJyonEki", "");
        if (CommonUtility.isNotEmpty(kiJyonEki)) {
            boolean exist = false;
            int j = 0;
            for (int i = 0; i < eki.length; i++) {
                if (kiJyonEki.equals(eki[i])) {
                    exist = true;
                    j = i;
                    break;
                }
            }
            if (exist) {
                sum = eki.length;
                arrayString = new String[sum + 1];
                arrayString[0] = nothing;
                for (int i = 0; i < eki.length; i++) {
                    arrayString[i + 1] = eki[i];
                }
                adapter = new ArrayAdapter<>(DT00300.this, R.layout.simple_spinner_item,
                        arrayString);
                spinnerList.setAdapter(adapter);
                // j is an index into eki, and the placeholder shifts every station by one, so j +
                // 1 is used.
                spinnerButton.setText(arrayString[j + 1]);
                spinnerButton.setTag(1);

            } else {
                sum = eki.length + 1;
                arrayString = new String[sum + 1];
                arrayString[0] = nothing;
                // A saved station that is not nearby is still offered, right after the
                // placeholder, and preselected.
                arrayString[1] = kiJyonEki;
                for (int i = 0; i < eki.length; i++) {
                    arrayString[i + 2] = eki[i];
                }
                adapter = new ArrayAdapter<>(DT00300.this,
                        R.layout.simple_spinner_item, arrayString);
                spinnerList.setAdapter(adapter
                );
                spinnerButton.setText(arrayString[1]);
                spinnerButton.setTag(1);
            }

        } else {
            sum = eki.length;
            arrayString = new String[sum + 1];
            arrayString[0] = nothing;
            for (int i = 0; i < eki.length; i++) {
                arrayString[i + 1] = eki[i];
            }
            adapter = new ArrayAdapter<>(DT00300.this, R.layout.simple_spinner_item,
                    arrayString);
            spinnerList.setAdapter(adapter);
            spinnerButton.setText(arrayString[0]);
            spinnerButton.setTag(0);
        }
    }


    /**
     * JSE00100のCSVデータから駅一覧を取得する。
     */
    public JSE00100DTO analyzeJSE00100Csv(String csv) {
        // CSVデータを行で分割する
        String[] lineData = csv.split("\n");

        // 行データをデリミタ(,)で分割し、要素を取得する
        String[] element;

        ErrorJoho errorJoho = new ErrorJoho(lineData[1]);

        JSE00100DTO dto = new JSE00100DTO();
        dto.errorJoho = errorJoho;

        if (!"0".equals(dto.errorJoho.getErrCode())) {
            //エラーメッセージ表示
            CommonUtility.showErrorMessage(this, dto.errorJoho.getErrMsg());
        } else {
            // 件数
            int length = Integer.valueOf(lineData[2]);
            dto.count = length;

            dto.eki = new String[length];

            // データ出力
            for (int i = 0; i < length; i++) {
                // The -1 limit keeps trailing empty fields, so the column positions stay fixed
                // even when the last columns are blank.
                element = lineData[i + 3].split(",", -1);
                dto.eki[i] = element[1]; //駅名
            }
        }

        return dto;
    }

    /**
     * JSE00300からサジェストデータを解析
     */
    public JSE00300DTO analyzeJSE00300Csv(String suggestCsv) {
        // Every line is read as a record "id,name". Example: "101,A\n102,B" gives eki [A, B] and
        // id [101, 102].
        String[] lineData = suggestCsv.split("\n");

        JSE00300DTO dto = new JSE00300DTO();
        // The arrays are sized to the line count. Parsing stops at the first line with fewer than
        // two fields, which leaves that slot and all later slots null.
        dto.eki = new String[lineData.length];
        dto.id = new String[lineData.length];

        for (int i = 0; i < lineData.length; i++) {
            String[] element = lineData[i].split(",", -1);
            if (element.length < 2) {
                break;
            }
            dto.eki[i] = element[1];
            dto.id[i] = element[0];
        }

        return dto;
    }

    //駅確定ボタン処理
    private void setKiJyonEkiOnClick() {
        // Typed text takes priority. The list choice shown on the button is used only when the
        // field is empty.
        text = editText.getText().toString();
        if (text != null && !"".equals(text)) {
            requestKiJyonEki(text);  //サジェストリスト
        } else {
            text = (String) spinnerButton.getText();
            // An empty button, a placeholder choice (tag 0), or the "未入力" hint clears the saved
            // station to "" with id "-1". afterTextChanged sets that hint on every edit, so once
            // the field has been edited and emptied, the button's station is dropped until a list
            // item is picked again.
            if (!CommonUtility.isNotEmpty(text) || (Integer) spinnerButton.getTag() == 0
                    || "未入力".equals(editText.getHint())) {
                editor.putString("kiJyonEki", "");
                editor.putString("kiJyonEkiId", "-1");
                editor.commit();
                setKiJyonEkiOnClick3();
            } else {
                requestKiJyonEki(text);
            }
        }
    }

    /**
     * その他メッセージ
     */
    private void setKiJyonEkiOnClick2() {
        // Shown when no server name exactly matches the entered or chosen station.
        AlertDialog.Builder ad = new AlertDialog.Builder(DT00300.this);
        ad.setMessage(this.getString(R.string.Message_M0017));
        ad.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

            }
        });
        ad.create().show();
    }

    /**
     * 確定完了メッセージ
     */
    private void setKiJyonEkiOnClick3() {
        AlertDialog.Builder ad = new AlertDialog.Builder(DT00300.this);
        ad.setMessage(getString(R.string.Message_M0035) + "　　　　　　");
        ad.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        ad.create().show();
    }

    //初期設定ボタン
    private void setSyokikaOnClick() {
        // First of two confirmations. Confirming opens setSyokika2, and only its confirmation runs
        // setDataDelete.
        AlertDialog.Builder ad = new AlertDialog.Builder(DT00300.this);
        ad.setMessage(this.getString(R.string.Message_M0018));
        ad.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                setSyokika2();
            }
        });
        ad.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        ad.create().show();
    }

    /**
     * 初期設定ボタン押下時の処理
     */
    private void setSyokika2() {
        AlertDialog.Builder ad = new AlertDialog.Builder(DT00300.this);
        ad.setMessage(this.getString(R.string.Message_M0019));
        ad.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                setDataDelete();
            }
        });
        ad.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        ad.create().show();
    }

    private void setDataDelete() {
        // Deletes every top-level entry in the app files directory that is not kept, clears this
        // screen's preferences and seven other preference files, and shows M0020. It then resets
        // the view size, re-runs init, clears this screen's preferences again, stores the normal
        // size value, and restarts the location lookup.
        String workPath = getFilesDir().getPath();

        File dir = new File(workPath);
        // listFiles returns only the top level. Each removed directory is deleted recursively by
        // delete.
        File files[] = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            //target folder,file
            String path = "jse_data";
            String target = "version";
            String home = "eigyo";
            String jrnew = "img_jr";
            String howto = "howto";
            String about = "about";
            String news = "jrnews";
            String eki_img = "img_eki";
            String hensei_img = "img_hensei";
            String icon_img = "img_icon";
            String map_img = "img_map";
            String gravure_img = "private";
            String gravure = "gravure";
            String travel = "travel";
            // "version" is matched by contains and the other names by equals. For example,
            // "data_version.dat" and "img_map" are kept, while "img_map2" is deleted.
            if (!files[i].getName().equals(path) &&
                    !files[i].getName().contains(target) &&
                    !files[i].getName().equals(home) &&
                    !files[i].getName().equals(jrnew) &&
                    !files[i].getName().equals(howto) &&
                    !files[i].getName().equals(about) &&
                    !files[i].getName().equals(news) &&
                    !files[i].getName().equals(eki_img) &&
                    !files[i].getName().equals(hensei_img) &&
                    !files[i].getName().equals(icon_img) &&
                    !files[i].getName().equals(map_img) &&
                    !files[i].getName().equals(gravure_img) &&
                    !files[i].getName().equals(gravure) &&
                    !files[i].getName().equals(travel)) {


                delete(files[i]);
            }
        }

        //clear all preference
        sharedPreferences.edit().clear().commit();
        getSharedPreferences(getString(R.string.Comm_DT00500_Setting_File), MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences(getString(R.string.Comm_DT00600_Setting_File), MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences(getString(R.string.Comm_DT00900_Setting_File), MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences(getString(R.string.Comm_DT00610_Setting_File), MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences(getString(R.string.Comm_DT02600_Setting_File), MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences(getString(R.string.Comm_Top_Setting_File), MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences(getString(R.string.Comm_Teiki_Setting_File), MODE_PRIVATE).edit().clear().commit();

        AlertDialog.Builder ad = new AlertDialog.Builder(DT00300.this);
        ad.setMessage(DT00300.this.getString(R.string.Message_M0020));
        ad.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        ad.create().show();


        //表示サイズを元に戻す
        ViewGroup scrollView = (ViewGroup) findViewById(R.id.linear_layout);
        TextView head = (TextView) findViewById(R.id.head_title);
        CommonUtility.changeViewSize(this, scrollView, (float) 0.8333333, false);
        // Resets the header's size flag to 0 together with the layout size change above.
        head.setTag(R.id.tag_flag, 0);
        init();

        //clear all preference
        sharedPreferences.edit().clear().commit();
        CommonUtility.setStrProperty(this, R.string.file_activity_dt00300_settings, getString(R.string.title_dt00300_size), getString(R.string.title_dt00300_normal));

        // Rebuilds the station list, which init left with a single placeholder slot.
        getGPS();
    }

    /**
     * データ削除
     */
    public static void delete(File file) {
        if (!file.exists())
            return;
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (int i = 0; i < childFile.length; i++) {
                delete(childFile[i]);
            }
            file.delete();
        }
    }


    //初期設定ボタン処理
    private void dataSyokikaOnClick() {
        // First of two confirmations (M0025, then M0034) before dataSyokikaDelete runs.
        AlertDialog.Builder ad = new AlertDialog.Builder(DT00300.this);
        ad.setMessage(this.getString(R.string.Message_M0025));
        ad.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                dataSyokikaOnClick2();
            }
        });
        ad.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        ad.create().show();
    }

    /**
     * 初期設定ボタン押下時の処理
     */
    private void dataSyokikaOnClick2() {
        AlertDialog.Builder ad = new AlertDialog.Builder(DT00300.this);
        ad.setMessage(this.getString(R.string.Message_M0034));
        ad.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                dataSyokikaDelete();
            }
        });
        ad.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        ad.create().show();
    }

    /**
     * データ初期化
     */
    private void dataSyokikaDelete() {
        // Stops a running lookup. On its next tick the poller sees hasGetLocation, removes the
        // updates, and passes the now-null location to setGPSEki, which shows only the
        // placeholder.
        hasGetLocation = true;
        currentBestLocation = null;
        // Each listed directory is emptied but kept. Unlike setDataDelete, this method leaves
        // every preference file untouched.
        File file = new File(getFilesDir(), "jse_data");
        if (file.exists()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {

                delete(files[i]);
            }
        }

        File file1 = new File(getFilesDir(), "eigyo");
        if (file1.exists()) {
            File[] files1 = file1.listFiles();
            for (int i = 0; i < files1.length; i++) {

                delete(files1[i]);
            }
        }

        File file2 = new File(getFilesDir(), "img_jr");
        if (file2.exists()) {
            File[] files2 = file2.listFiles();
            for (int i = 0; i < files2.length; i++) {

                delete(files2[i]);
            }
        }

        File file3 = new File(getFilesDir(), "jrnews");
        if (file3.exists()) {
            File[] files3 = file3.listFiles();
            for (int i = 0; i < files3.length; i++) {

                delete(files3[i]);
            }
        }

        File file4 = new File(getFilesDir(), "howto");
        if (file4.exists()) {
            File[] files4 = file4.listFiles();
            for (int i = 0; i < files4.length; i++) {

                delete(files4[i]);
            }
        }

        File file5 = new File(getFilesDir(), "about");
        if (file5.exists()) {
            File[] files5 = file5.listFiles();
            for (int i = 0; i < files5.length; i++) {

                delete(files5[i]);
            }
        }

        // Also removes every top-level entry whose name contains "version", whether it is a file
        // or a directory.
        File[] files5 = getFilesDir().listFiles();
        for (int i = 0; i < files5.length; i++) {
            //target folder,file

            String target = "version";
            if (files5[i].getName().contains(target)) {
                delete(files5[i]);
            }
        }

        File file6 = new File(getFilesDir(), "img_eki");
        if (file6.exists()) {
            File[] files6 = file6.listFiles();
            for (int i = 0; i < files6.length; i++) {

                delete(files6[i]);
            }
        }

        File file7 = new File(getFilesDir(), "img_hensei");
        if (file7.exists()) {
            File[] files7 = file7.listFiles();
            for (int i = 0; i < files7.length; i++) {

                delete(files7[i]);
            }
        }

        File file8 = new File(getFilesDir(), "img_icon");
        if (file8.exists()) {
            File[] files8 = file8.listFiles();
            for (int i = 0; i < files8.length; i++) {

                delete(files8[i]);
            }
        }

        File file9 = new File(getFilesDir(), "img_map");
        if (file9.exists()) {
            File[] files9 = file9.listFiles();
            for (int i = 0; i < files9.length; i++) {

                delete(files9[i]);
            }
        }

        File file10 = new File(getFilesDir(), "private");
        if (file10.exists()) {
            File[] files10 = file10.listFiles();
            for (int i = 0; i < files10.length; i++) {

                delete(files10[i]);
            }
        }

        File file11 = new File(getFilesDir(), "gravure");
        if (file11.exists()) {
            File[] files11 = file11.listFiles();

            for (int i = 0; i < files11.length; i++) {

                delete(files11[i]);
            }
        }

        File file12 = new File(getFilesDir(), "travel");
        if (file12.exists()) {
            File[] files12 = file12.listFiles();

            for (int i = 0; i < files12.length; i++) {

                delete(files12[i]);
            }
        }
        AlertDialog.Builder ad = new AlertDialog.Builder(DT00300.this);
        ad.setMessage(this.getString(R.string.Message_M0026));
        ad.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        ad.create().show();
    }

    /**
     * sampleデータをコピー
     */
    private void copyDatFile() {
        // Copies asset files whose names contain ".dat", ".add" or ".ext" and also "version" into
        // the root of the files directory. Files that already exist there are skipped, so earlier
        // copies are never overwritten.
        InputStream in = null;
        FileOutputStream out = null;
        try {
            String asstes_name[] = getAssets().list("");
            String dirname = getApplicationContext().getFilesDir().getAbsolutePath() + "/jse_data";
            if (asstes_name == null) return;
            for (int i = 0; i < asstes_name.length; i++) {
                if (asstes_name[i].contains(".dat") || asstes_name[i].contains(".add") || asstes_name[i].contains(".ext")) {
                    String vesionstring = asstes_name[i].toString();
                    boolean result = vesionstring.contains("version");
                    if (!result) continue;

                    // Removing "/jse_data" turns dirname back into the files directory path.
                    String destName = dirname.replaceAll("/jse_data", "");
                    destName += "/" + asstes_name[i].toString();
                    File destFile = new File(destName);
                    if (destFile.exists()) continue;

                    in = getAssets().open(asstes_name[i]);
                    out = new FileOutputStream(destFile);

                    // Copies in 1024-byte chunks until read returns -1. Each pair of streams is
                    // closed inside the loop, and the finally block closes the last pair again.
                    byte[] buff = new byte[1024];
                    int len;
                    while ((len = in.read(buff)) != -1) {
                        out.write(buff, 0, len);
                    }
                    out.flush();
                    in.close();
                    out.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // サジェストリスト
    @SuppressLint("ClickableViewAccessibility")
    public void popAwindow() {
        // Builds the suggestion popup that requestAutoText fills and shows. Outside touches close
        // it.
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.popupwindow, null);
        list = v.findViewById(R.id.lv);
        list.setSelected(false);
        // Creating the PopupWindow
        this.window = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.window.setBackgroundDrawable(new BitmapDrawable());
        this.window.setOutsideTouchable(true);
        this.window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the list makes the popup focusable and hides the keyboard so an item
                // can be chosen. Returning false lets the list still handle the touch as a click.
                DT00300.this.window.setFocusable(true);
                DT00300.this.window.update();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setText runs afterTextChanged, which closes the popup and may reopen it with
                // suggestions for the chosen name. The dismiss at the end closes it again, and the
                // cursor is moved to the end first.
                editText.setText(((TextView) view).getText());
                Selection.setSelection(editText.getText(), editText.getText().length());
                window.dismiss();
            }
        });
    }

    //後ろキー処理
    @Override
    protected void onClickBack() {
        // finish also stops location updates.
        this.finish();  //画面を終了する。
    }

    @Override
    protected void onClickSetting() {
    }

    @Override
    protected void onClickLanguage() {
    }

    @Override
    protected void onClickBookmark() {
    }

    @Override
    protected void onClickGPS() {

    }

    @Override
    protected void onClickNotes() {

    }

    /**
     * Stops location updates so the listener no longer changes the shared best location. A poll
     * that is still pending checks isFinishing before it touches the views.
     */
    @Override
    public void finish() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.finish();
    }

    /**
     * テキスト監視クラス
     */
    private class myTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A stale suggestion popup is closed before each new lookup.
            if (DT00300.this.window.isShowing()) {
                DT00300.this.window.dismiss();
            }
            // Any exception from the lookup or from parsing is discarded, so a bad response does
            // not break typing.
            try {
                //全角スペースを削除する。
                String no = s.toString().replaceAll("　", "");
                DT00300.this.requestAutoText(no);
            } catch (Exception ex) {
            }
            // Set after every edit, so setKiJyonEkiOnClick ignores the button's station once the
            // field has been edited.
            editText.setHint("未入力");
        }
    }

    /**
     * Builds the station popup that setEkiList fills. It is focusable so items can be picked
     * directly.
     */
    public void popSpinnerWin() {

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.popupwindow, null);
        // Creating the PopupWindow
        spinnerList = v.findViewById(R.id.lv);
        this.spinnerWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.spinnerWindow.setBackgroundDrawable(new BitmapDrawable());
        this.spinnerWindow.setOutsideTouchable(true);
        this.spinnerWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.spinnerWindow.setFocusable(true);
        spinnerList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        spinnerButton.setText(((TextView) view).getText());
                        // Position 0 is the placeholder and sets tag 0 with hint "未入力". Any other
                        // row sets tag 1 and uses the station name as the hint. Clearing the field
                        // first makes confirmation use the button text, and the hint is set after
                        // setText because afterTextChanged would overwrite it.
                        if (position != 0) {
                            editText.setText("");
                            editText.setHint(((TextView) view).getText());
                            spinnerButton.setTag(1);
                        } else {
                            editText.setText("");
                            editText.setHint("未入力");
                            spinnerButton.setTag(0);
                        }
                        Selection.setSelection(editText.getText(), editText.getText().length());
                        spinnerWindow.dismiss();
                    }
                });

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the suggestion popup and is then still passed to the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (window.isShowing()) {
                window.dismiss();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // After onResume the first non-null fix is always accepted, because
            // currentBestLocation is null. Later fixes replace it only when isBetterLocation
            // prefers them.
            if (location == null) {
                return;
            }
            //　位置情報を取得するたびに、判定を行う。
            if (isBetterLocation(location, currentBestLocation)) {
                // The poller reads this flag on its next tick, so an accepted fix ends the wait
                // within about a second.
                hasGetLocation = true;
                currentBestLocation = location;
                nowLat = currentBestLocation.getLatitude();
                nowLng = currentBestLocation.getLongitude();
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };
}
