package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * DT00100画面カスタムしたボタン
 * 
 */
public class DT00100Button extends Button {

	/**
	 * typeName picks the target screen and background in DT00100ImageAdapter.getButtonClick. info
	 * is sent as the "params" extra.
	 */
	private String typeName;  //画面用
	private String info;      //遷移先画面に渡すパラメータ
	
	/**
	 * Only the layout-inflation constructor exists.
	 */
	public DT00100Button(Context context, AttributeSet attr) {
		super(context,attr);
	}
	
	/**
	 * typeNameの設定
	 * @param typeNameの値
	 */
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	
	/**
	 * infoの設定
	 * @param infoの値
	 */
	public void setInfo(String info) {
		this.info = info;
	}
	
	/**
	 * typeNameの取得
	 * @return typeName
	 */
	public String getTypeName() {
		return typeName;
	}
	
	/**
	 * infoの取得
	 * @return info
	 */
	public String getInfo() {
		return info;
	}
}
