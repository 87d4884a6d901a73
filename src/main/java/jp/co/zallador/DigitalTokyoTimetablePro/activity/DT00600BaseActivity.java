/*
 * Lets screens that extend it pick a nearby station: showNearStation asks LocationUtils for the
 * current position, sends the coordinates as a JSE00100 query through CommonUtility.loadCsv,
 * parses the CSV reply and offers the names in a PopupList. Picking an entry closes the popup and
 * hands the name to the caller's IEkiClickListener. Nothing is shown on timeout, on an error code
 * or when the count is zero.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE00100DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.PopupList;
import jp.co.zallador.DigitalTokyoTimetablePro.utils.IEkiClickListener;
import jp.co.zallador.DigitalTokyoTimetablePro.utils.ILocationListener;
import jp.co.zallador.DigitalTokyoTimetablePro.utils.LocationUtils;

public abstract class DT00600BaseActivity extends BaseActivity{
	public ActivityGroupActivity mParent = null;
	

    
    /**
     * Returns before any location arrives; the popup, if any, appears later from the location
     * callback.
     */
    public void showNearStation(final Context context, final IEkiClickListener listener){
        // 現在地を取得し、近辺の駅の一覧を表示する
        
        LocationUtils.getInstance().requestCurrentLocation(this, new ILocationListener(){
            // A timeout does nothing, so the user sees neither a popup nor a message.
            @Override
            public void onTimeout() {
            }

            @Override
            public void onLocationChanged(double latitude,double longitude) {
                String[] latst = getNearStation(latitude, longitude);
                
                // A null array means an error code, already shown by parseJSE00100Result; an empty
                // one means a count of 0.
                if(latst == null || latst.length == 0) return;
                
                final PopupList list = new PopupList(DT00600BaseActivity.this, R.style.dialog);
                list.setTitle(getString(R.string.dt00600_nearStationListTitle));
                final ArrayAdapter<String> ad = new ArrayAdapter<String>(DT00600BaseActivity.this, R.layout.simple_spinner_item, latst){
                    
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // 一覧のテキストをフォントサイズを指定します。
                        TextView tv = (TextView) super.getView(position, convertView, parent);
                        // Fixes the row text at 18 sp, since the one-argument setTextSize uses
                        // scaled pixels.
                        tv. setTextSize(18);
                        return tv;
                    }
                    
                };
                list.setListAdapter(ad);
                list.show();
                list.setListItemClickListener(new AdapterView.OnItemClickListener(){

                    @Override
                    public void onItemClick(AdapterView<?> baseAdapter, View view, int position,
                            long arg3) {
                        // The adapter item is the displayed hyperdiaEki value, and that string is
                        // what reaches the listener.
                        String eki = ad.getItem(position);
                        list.dismiss();
                        // 選択された駅名をリスナーに通知する
                        if(listener != null) {
                            listener.onEkiClick(eki);
                        }
                    }
                    
                });
                
            }
        });
    }
    
    /**近い駅 */
    private String[] getNearStation(double latitude,double longitude) {
        // The query string is joined in HashMap key order, which is unspecified, and the trailing
        // "&" is then removed.
        Map<String, String> parmas = new HashMap<String, String>(); //1. Query String Table
        parmas.put("target", "JSE00100");
        parmas.put("latitude", Double.toString(latitude));
        parmas.put("longitude", Double.toString(longitude));
        
        StringBuilder strBuf = new StringBuilder();
        for(String key : parmas.keySet()){
        	strBuf.append(key).append("=").append(parmas.get(key)).append("&");
        }
        // 最後(末尾)の"&"文字を消去
        strBuf.deleteCharAt(strBuf.length()-1);
        // CSVファイルデータを取得する
    	String result = CommonUtility.loadCsv(strBuf.toString());
    	
    	// 戻り値を解析、分析する
    	JSE00100DTO dto = parseJSE00100Result(result);
    	
        // エラーコードが"0"以外であれば処理を終了する
        if(!"0".equals(dto.errorJoho.getErrCode())) {
        	// Null tells the location callback to show nothing.
        	return null;
        }
        
        return dto.hyperdiaEki;
    }
    
    
    /** JSE00100解析 
     * @return JSE00100DTO */
	private JSE00100DTO parseJSE00100Result(String result){
        // Reads the CSV: error information on row 1, the station count on row 2, then one station
        // per row from row 3, with the name in the second field and an optional display name in
        // the fourth.
        int ret2;
        String wk = null;
        String[] wks = null;

        // CSVの改行ごとに文字列を読み込む
    	String[] rows = result.split("\n");
    	// エラー情報の生成
    	ErrorJoho errorJoho = new ErrorJoho(rows[1]);
    	// JSE00100DTOの生成
    	JSE00100DTO jse00100Dto = new JSE00100DTO();
		// エラーコードをエンティティに保持する
    	jse00100Dto.errorJoho = errorJoho;

		// エラーが発生した場合、失敗処理を行う
        if(!"0".equals(errorJoho.getErrCode())) {
        	// エラーダイアログを表示する
        	CommonUtility.showErrorMessage(this, errorJoho.getErrMsg());
    		return jse00100Dto;
        }
        // 件数行の行データを取得する
        wk = rows[2];
        // データ件数をjse00100Dtoに保持する
        ret2 = Integer.valueOf(wk);
       	// With count 2 the stations are rows[3] and rows[4]; eki and hyperdiaEki are both sized to
       	// the count.
       	jse00100Dto.count = ret2;

	  	jse00100Dto.eki = new String[ret2];
	  	jse00100Dto.hyperdiaEki = new String[ret2];
	  	// データ件数分の駅名の値をセットする
		for(int i=0; i < ret2; ++i) {
			// The -1 limit keeps trailing empties, so "a,b,c," has four parts and stores an empty
			// hyperdiaEki rather than the name.
			wks = rows[i+3].split(",",-1);
			jse00100Dto.eki[i] = wks[1];
            // The fourth field is read only when it exists. For rows with three or fewer fields,
            // that hyperdiaEki slot takes the eki name instead.
            if(wks.length>3){
            	jse00100Dto.hyperdiaEki[i] = wks[3];
            } else {
            	jse00100Dto.hyperdiaEki[i] = wks[1];
            }
		}
       	return jse00100Dto;
	}
    

}
