/*
 * Builds the route-search options screen, loads it with the values of an earlier search, and sends
 * the edited options back to the parent activity group. onCreate calls init, which reads a
 * query-style "params" string from the launching intent into the pre* fields, wires the switches
 * and spinners, then runs bindData, setInactive and bindEvent in that order. When the settings or
 * search button is pressed, saveSetting may persist the choices to a preferences file.
 * createSearchRouteResultParams then snapshots the widgets into a SearchResultParams for
 * mParent.dataSet605. Widget positions and the wire strings ("time", "normal", "ic" and so on) are
 * mapped both ways by paired helper methods, so each pair must be kept in step with the string
 * arrays.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.SearchResultParams;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/**
 * Options activity that keeps no state outside its widgets, the pre* values read once in init, and
 * the saved-settings preferences file.
 */
public class DT00605 extends DT00600BaseActivity{
    public static final String TAG = DT00605.class.getName();

    /**
     * Transport and option switches; each maps one-to-one onto a boolean or on/off field of
     * SearchResultParams in createSearchRouteResultParams.
     */
    private Switch cbShinkansen;
    private Switch cbHihoki;
    private Switch cbShindairetsuxya;
    private Switch cbYuuryoutokkyuu;
    private Switch cbNozomi;
    private Switch cbBus;
    private Switch cbJR;
    private Switch cbShitetsu;
    private Switch cbNearbyYuuryou;
    private Switch cbTeiki;

    /**
     * Spinners whose selected position, not their label text, is turned into the request value.
     */
    private Spinner spDisplayOrder;
    private Spinner spTransferTime;
    private Spinner spResultCount;
    private Spinner spFaretype;

    private SearchResultParams params;

    /**
     * Raw values from the incoming params string, keyed by the names in init; each stays null when
     * the string is empty or lacks that key, and bindData treats null as "off" or the default
     * position.
     */
    private String preDepNode;
    private String preArvNode;
    private String preViaNode01;
    private String preViaNode02;
    private String preViaNode03;
    private String preYear;
    private String preMonth;
    private String preDay;
    private String preHour;
    private String preMinute;
    private String preSearchType;
    private String preShinkansen;
    private String preExpress;
    private String preNozomi;
    private String preShindai;
    private String preAirplane;
    private String preBus;
    private String preJr;
    private String prePrivately;
    private String preSort;
    private String preTransfer;
    private String preMaxRoute;
    private String preNearexpress;
    private String preFaretype;
    private String preUsePass;
    private String preLang;
    private String pre18kippu;
    private String prezipangu;
    private String prejrpass;
    private Map<String, String> preParamsMap;
    /**
     * Set in init and used by saveSetting for the first preference write; it is this activity
     * itself.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hands the layout id to the base class's two-argument onCreate, so findViewById in init
        // can see the views.
        super.onCreate(savedInstanceState, R.layout.dt00605);

        // The cast throws ClassCastException unless this activity is hosted by an
        // ActivityGroupActivity; the button handlers and the DT00606 jump all depend on mParent.
        mParent = (ActivityGroupActivity) getParent();

        init();
    }

    private void init() {
        context = this;
        Intent intxent = getIntent();
        String preParams = intxent.getStringExtra("params");

        // With no params extra, every pre* field stays null, so bindData turns all switches off
        // and picks display order position 2, transfer time position 3, result count 0 and fare
        // type 0.
        if (CommonUtility.isNotEmpty(preParams)) {
            // Map.get returns null for any key the parsed string does not contain, which the
            // "on".equals checks below absorb.
            preParamsMap = CommonUtility.getParamtersMap(preParams);
            preDepNode = preParamsMap.get("dep_node");
            preArvNode = preParamsMap.get("arv_node");
            preViaNode01 = preParamsMap.get("via_node01");
            preViaNode02 = preParamsMap.get("via_node02");
            preViaNode03 = preParamsMap.get("via_node03");
            preYear = preParamsMap.get("year");
            preMonth = preParamsMap.get("month");
            preDay = preParamsMap.get("day");
            preHour = preParamsMap.get("hour");
            preMinute = preParamsMap.get("minute");
            preSearchType = preParamsMap.get("search_type");
            preShinkansen = preParamsMap.get("shinkansen");
            preExpress = preParamsMap.get("express");
            preNozomi = preParamsMap.get("nozomi");
            preShindai = preParamsMap.get("shindai");
            preAirplane = preParamsMap.get("airplane");
            preBus = preParamsMap.get("bus");
            preJr = preParamsMap.get("jr");
            prePrivately = preParamsMap.get("privately");
            preSort = preParamsMap.get("sort");
            preTransfer = preParamsMap.get("transfer");
            preMaxRoute = preParamsMap.get("max_route");
            preNearexpress = preParamsMap.get("nearexpress");
            preFaretype = preParamsMap.get("faretype");
            preUsePass = preParamsMap.get("use_pass");
            pre18kippu = preParamsMap.get("18kippu");
            prezipangu = preParamsMap.get("zipangu");
            prejrpass = preParamsMap.get("jrpass");
        }

        cbShinkansen = (Switch) findViewById(R.id.dt00600_cbShinkansen);
        cbHihoki = (Switch) findViewById(R.id.dt00600_cbHihoki);
        cbShindairetsuxya = (Switch) findViewById(R.id.dt00600_cbShindairetsuxya);
        cbYuuryoutokkyuu = (Switch) findViewById(R.id.dt00600_cbYuuryoutokkyuu);
        cbNozomi = (Switch) findViewById(R.id.dt00600_cbNozomi);
        cbBus = (Switch) findViewById(R.id.dt00600_cbBus);
        cbJR = (Switch) findViewById(R.id.dt00600_cbJR);
        cbShitetsu = (Switch) findViewById(R.id.dt00600_cbShitetsu);
        // The near-express switch is bound to the view id dt00600_cbYuryo100; the field name and
        // id differ, so search for both when changing it.
        cbNearbyYuuryou = (Switch) findViewById(R.id.dt00600_cbYuryo100);
        cbTeiki = (Switch) findViewById(R.id.dt00600_cbTeiki);

        spDisplayOrder = (Spinner) findViewById(R.id.dt00600_spDisplayOrder);
        // The order of entries in this string array must match getDisplayOrder and
        // getDisplayOrderPos, because only the selected position is read back.
        ArrayAdapter<String> displayOrderAdapter = new ArrayAdapter<String>(this, R.layout.dt00605_spinner_item, getResources().getStringArray(R.array.dt00600_display_order_array));
        displayOrderAdapter.setDropDownViewResource(R.layout.myspinner_dropdown);
        spDisplayOrder.setAdapter(displayOrderAdapter);
        // Clicking the surrounding row opens the spinner's dropdown, making the whole row
        // tappable; the same pattern is repeated for each spinner below.
        findViewById(R.id.dt00600_vwDisplayOrder).setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		spDisplayOrder.performClick();
        	}
        });

        spTransferTime = (Spinner) findViewById(R.id.dt00600_spTransferTime);
        // Position order here must match getTransferTime and getTransferTimePos (normal, slowly,
        // slow, fast).
        ArrayAdapter<String> transferTimeAdapter = new ArrayAdapter<String>(this, R.layout.dt00605_spinner_item, getResources().getStringArray(R.array.dt00600_transfer_time_array));
        transferTimeAdapter.setDropDownViewResource(R.layout.myspinner_dropdown);
        spTransferTime.setAdapter(transferTimeAdapter);
        findViewById(R.id.dt00600_vwTransferTime).setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		spTransferTime.performClick();
        	}
        });

        spResultCount = (Spinner) findViewById(R.id.dt00600_spResultCount);
        // Only two positions are meaningful: 0 gives 3 routes and any other gives 5.
        ArrayAdapter<String> resultCountAdapter = new ArrayAdapter<String>(this, R.layout.dt00605_spinner_item, getResources().getStringArray(R.array.dt00600_display_count_array));
        resultCountAdapter.setDropDownViewResource(R.layout.myspinner_dropdown);
        spResultCount.setAdapter(resultCountAdapter);
        findViewById(R.id.dt00600_vwResultCount).setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		spResultCount.performClick();
        	}
        });

        spFaretype = (Spinner) findViewById(R.id.dt00600_spFaretype);
        // Position 0 is read as "ic" and any other as "ticket".
        ArrayAdapter<String> faretypeAdapter = new ArrayAdapter<String>(this, R.layout.dt00605_spinner_item, getResources().getStringArray(R.array.dt00600_fare_type_array));
        faretypeAdapter.setDropDownViewResource(R.layout.myspinner_dropdown);
        spFaretype.setAdapter(faretypeAdapter);
        findViewById(R.id.dt00600_vwFaretype).setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		spFaretype.performClick();
        	}
        });

        // bindData runs before bindEvent attaches the Shinkansen listener, so loading cbShinkansen
        // does not overwrite the loaded Nozomi value; setInactive runs after bindData so it
        // disables switches that already hold their loaded state.
        bindData();
        setInactive();
        bindEvent();
    }

    private void bindEvent() {
        Button btnSetting = ((Button)findViewById(R.id.dt00600_btn_setting));
        btnSetting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // saveSetting builds its own params from the same widgets, so the saved values and
                // the ones sent below are the same snapshot.
                saveSetting();
                SearchResultParams params = createSearchRouteResultParams();
                mParent.dataSet605(params, false);
            }
        });

        Button btnSearch = ((Button)findViewById(R.id.dt00600_btn_search));
        btnSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveSetting();
                SearchResultParams params = createSearchRouteResultParams();
                // Same flow as the settings button; the only difference is the true flag passed to
                // dataSet605.
                mParent.dataSet605(params, true);
            }
        });

        ((Button) findViewById(R.id.dt00600_btn_teiki)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	// Opens DT00606 inside the parent group rather than with startActivity.
            	Intent intent = new Intent(DT00605.this, DT00606.class);
            	mParent.moveActivityFromGroup(intent);
            }
        });
        
        // Turning Shinkansen on or off mirrors the new state onto Nozomi, but only while Nozomi is
        // enabled; after setInactive disables it, Nozomi keeps the value bindData gave it.
        cbShinkansen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cmpButton, boolean isChecked) {
                if (cbNozomi.isEnabled()) {
                    cbNozomi.setChecked(isChecked);
                }
            }
        });
    }

    /**
     * Reads every widget fresh on each call; switches become booleans, the pass switch becomes
     * "on"/"off", and spinner positions go through the helper mappers.
     */
    private SearchResultParams createSearchRouteResultParams() {
        SearchResultParams params = new SearchResultParams();
        params.shinkansen = cbShinkansen.isChecked();
        params.airplane = cbHihoki.isChecked();
        params.shindai = cbShindairetsuxya.isChecked();
        params.express = cbYuuryoutokkyuu.isChecked();
        params.nozomi = cbNozomi.isChecked();
        params.bus = cbBus.isChecked();
        params.jr = cbJR.isChecked();
        params.privately = cbShitetsu.isChecked();
        params.sort = getDisplayOrder();
        params.transfer = getTransferTime();
        params.nearexpress = cbNearbyYuuryou.isChecked();
        if (cbTeiki.isChecked()) {
        	params.use_pass = "on";
        } else {
        	params.use_pass = "off";
        }
        // Inverse of the "5" check in bindData; for example, a stored max_route of "4" selects
        // position 0 on load and is sent back as 3.
        if (spResultCount.getSelectedItemPosition() == 0) {
        	params.max_route = 3;
        } else {
        	params.max_route = 5;
        }
        params.faretype = getFaretype();
        return params;
    }

    /**
     * Empty overrides of base-class hooks, so these actions do nothing on this screen.
     */
    @Override
    protected void onClickBookmark() {}

    @Override
    protected void onClickSetting() {}

    @Override
    protected void onClickLanguage() {}

    @Override
    protected void onClickNotes() {}

    @Override
    protected void onClickBack() {}

    @Override
    protected void onClickGPS() {}

    /**
     * When the save switch is on, writes flag_setting "true" and each current option as a string;
     * booleans are stored as "on"/"off" and max_route as decimal text such as "5".
     */
    private void saveSetting() {
        Switch switchSave = (Switch) findViewById(R.id.dt00600_cbSaveSetting);
        if (switchSave.isChecked()) {
            CommonUtility.setStrProperty(context, R.string.Comm_DT00600_Setting_File, "flag_setting", "true");

            SearchResultParams params = createSearchRouteResultParams();
            CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "shinkansen", getBooleanString(params.shinkansen));
            CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "express", getBooleanString(params.express));
            CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "nozomi", getBooleanString(params.nozomi));
            CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "shindai", getBooleanString(params.shindai));
            CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "airplane", getBooleanString(params.airplane));
            CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "bus", getBooleanString(params.bus));
            CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "jr", getBooleanString(params.jr));
            CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "privately", getBooleanString(params.privately));
            CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "sort", params.sort);
            CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "transfer", params.transfer);
            CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "max_route", "" + params.max_route);
            CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "nearexpress", getBooleanString(params.nearexpress));
            CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "faretype", params.faretype);
            CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "use_pass", params.use_pass);
        } else {
            // clear() empties the whole settings file, including any keys this screen does not
            // write; flag_setting is written after the clear so that "false" survives it.
            getSharedPreferences(getString(R.string.Comm_DT00600_Setting_File), 0).edit().clear().commit();
            CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "flag_setting", "false");
        }
    }

    /**
     * Only the first matching flag applies, so 18kippu takes precedence over jrpass, which takes
     * precedence over zipangu; the jrpass and zipangu branches do the same thing.
     */
    private void setInactive() {
    	// Greys out and disables the five switches for faster services and air travel; their
    	// checked state from bindData is left as it was.
    	if ("on".equals(pre18kippu)) {
    		cbHihoki.setBackgroundResource(R.drawable.dt00605_switch_off);
    		cbShinkansen.setBackgroundResource(R.drawable.dt00605_switch_off);
    		cbNozomi.setBackgroundResource(R.drawable.dt00605_switch_off);
    		cbYuuryoutokkyuu.setBackgroundResource(R.drawable.dt00605_switch_off);
    		cbShindairetsuxya.setBackgroundResource(R.drawable.dt00605_switch_off);
            cbHihoki.setEnabled(false);
            cbShinkansen.setEnabled(false);
            cbNozomi.setEnabled(false);
            cbYuuryoutokkyuu.setEnabled(false);
            cbShindairetsuxya.setEnabled(false);
    	} else if ("on".equals(prejrpass)) {
    		// Gives JR the "on" background image but only disables it; the value sent later still
    		// comes from isChecked, not from this drawable.
    		cbJR.setBackgroundResource(R.drawable.dt00605_switch_on);
    		cbShitetsu.setBackgroundResource(R.drawable.dt00605_switch_off);
    		cbHihoki.setBackgroundResource(R.drawable.dt00605_switch_off);
    		cbNozomi.setBackgroundResource(R.drawable.dt00605_switch_off);
    		cbBus.setBackgroundResource(R.drawable.dt00605_switch_off);
    		cbJR.setEnabled(false);
    		cbShitetsu.setEnabled(false);
    		cbHihoki.setEnabled(false);
    		cbNozomi.setEnabled(false);
    		cbBus.setEnabled(false);
    	} else if ("on".equals(prezipangu)) {
    		cbJR.setBackgroundResource(R.drawable.dt00605_switch_on);
    		cbShitetsu.setBackgroundResource(R.drawable.dt00605_switch_off);
    		cbHihoki.setBackgroundResource(R.drawable.dt00605_switch_off);
    		cbNozomi.setBackgroundResource(R.drawable.dt00605_switch_off);
    		cbBus.setBackgroundResource(R.drawable.dt00605_switch_off);
    		cbJR.setEnabled(false);
    		cbShitetsu.setEnabled(false);
    		cbHihoki.setEnabled(false);
    		cbNozomi.setEnabled(false);
    		cbBus.setEnabled(false);
    	}
    }

    /**
     * Position 0 maps to "time", 1 to "sum", and anything else, including -1 when nothing is
     * selected, to "transfer".
     */
    private String getDisplayOrder() {
        int DisplayOrder = spDisplayOrder.getSelectedItemPosition();
        String order;
        if (DisplayOrder == 0) {
            order = "time";
        } else if (DisplayOrder == 1) {
            order = "sum";
        } else {
            order = "transfer";
       }
        return order;
    }

    /**
     * Positions 0 to 2 map to normal, slowly and slow; any other position maps to "fast".
     */
    private String getTransferTime() {
        int TransferTime = spTransferTime.getSelectedItemPosition();
        String time;
        if (TransferTime == 0) {
            time = "normal";
        } else if (TransferTime == 1) {
            time = "slowly";
        } else if (TransferTime == 2) {
            time = "slow";
        } else {
            time = "fast";
       }
        return time;
    }

    /**
     * Only position 0 gives "ic"; every other position, including -1, gives "ticket".
     */
    private String getFaretype() {
        int fare = spFaretype.getSelectedItemPosition();
        String fareType;
        if (fare == 0) {
            fareType = "ic";
        } else {
            fareType = "ticket";
       }
        return fareType;
    }

    /**
     * The checks are exact and case-sensitive, so only the string "on" turns a switch on; "off",
     * "ON" and null all leave it off.
     */
    private void bindData() {
        if ("on".equals(preJr)) {
            cbJR.setChecked(true);
        } else {
            cbJR.setChecked(false);
        }
        if ("on".equals(prePrivately)) {
            cbShitetsu.setChecked(true);
        } else {
            cbShitetsu.setChecked(false);
        }
        if ("on".equals(preAirplane)) {
            cbHihoki.setChecked(true);
        } else {
            cbHihoki.setChecked(false);
        }
        if ("on".equals(preShinkansen)) {
            cbShinkansen.setChecked(true);
        } else {
            cbShinkansen.setChecked(false);
        }
        if ("on".equals(preNozomi)) {
            cbNozomi.setChecked(true);
        } else {
            cbNozomi.setChecked(false);
        }
        if ("on".equals(preExpress)) {
            cbYuuryoutokkyuu.setChecked(true);
        } else {
            cbYuuryoutokkyuu.setChecked(false);
        }
        if ("on".equals(preShindai)) {
            cbShindairetsuxya.setChecked(true);
        } else {
            cbShindairetsuxya.setChecked(false);
        }
        if ("on".equals(preBus)) {
            cbBus.setChecked(true);
        } else {
            cbBus.setChecked(false);
        }
        // spinner
        spDisplayOrder.setSelection(getDisplayOrderPos(preSort));
        // The Pos helpers default unknown values to the last position, so a null sort or transfer
        // restores to "transfer" or "fast" when sent back.
        spTransferTime.setSelection(getTransferTimePos(preTransfer));
        if ("5".equals(preMaxRoute)) {
            spResultCount.setSelection(1);
        } else {
            spResultCount.setSelection(0);
        }
        // Any fare type other than exactly "ticket", including null, restores to position 0
        // ("ic").
        if ("ticket".equals(preFaretype)) {
            spFaretype.setSelection(1);
        } else {
            spFaretype.setSelection(0);
        }
        if ("on".equals(preNearexpress)) {
            cbNearbyYuuryou.setChecked(true);
        } else {
            cbNearbyYuuryou.setChecked(false);
        }
        if ("on".equals(preUsePass)) {
            cbTeiki.setChecked(true);
        } else {
            cbTeiki.setChecked(false);
        }

        Switch switchSave = (Switch)findViewById(R.id.dt00600_cbSaveSetting);
        // The save switch starts off only when the stored flag is exactly "false"; any other
        // stored value turns it on.
        String saveSettingFlag = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "flag_setting");

        if (saveSettingFlag.equals("false")) {
            switchSave.setChecked(false);
        } else {
            switchSave.setChecked(true);
        }
    }

    /**
     * Inverse of getDisplayOrder; for example, "sum" gives 1, which maps back to "sum", while an
     * unknown string gives 2, which comes back as "transfer".
     */
    private int getDisplayOrderPos(String str) {
        if ("time".equals(str)) {
            return 0;
        } else if ("sum".equals(str)) {
            return 1;
        } else {
            return 2;
        }
    }
    
    /**
     * Inverse of getTransferTime; "slow" gives 2, and any unrecognised value gives 3, which reads
     * back as "fast".
     */
    private int getTransferTimePos(String str) {
        if ("normal".equals(str)) {
            return 0;
        } else if ("slowly".equals(str)) {
            return 1;
        } else if ("slow".equals(str)) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Produces the "on"/"off" form that bindData compares against, so saved booleans load back
     * correctly.
     */
    private String getBooleanString(boolean value) {
        if (value) {
            return "on";
        } else {
            return "off";
        }
    }
}
