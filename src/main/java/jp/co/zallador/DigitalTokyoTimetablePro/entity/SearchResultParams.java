/*
 * Carries the parameters of a route search. init sets defaults, a copy constructor duplicates a
 * set, and toString emits them as key=value pairs joined by '&'. Year through minute are derived
 * from date only inside setDate. Since every field is public, assigning date directly leaves those
 * numbers stale, and toString would still print the old values. The month-to-minute getters return
 * the zero-padded strings used in output.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

import java.util.Calendar;
import java.util.Date;

import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

public class SearchResultParams {

	// 日付
	public Date date;

	// 画面ID
	public String gamenid;
	// 出発駅ID
	public String dep_node;
	// 到着駅ID
	public String arv_node;
	// 経由駅ID１
	public String via_node01;
	// 経由駅ID２
	public String via_node02;
	// 経由駅ID３
	public String via_node03;
	// 0埋めしない
	// 年
	public int year;
	// 月（０埋めさせる用）(getMonth()使ってね)
	public int month;
	// 日（０埋めさせる用）(getDay()使ってね)
	public int day;
	// 時（０埋めさせる用）(getHour()使ってね)
	public int hour;
	// 分（０埋めさせる用）(getMinute()使ってね)
	public int minute;
	// 検索種別
	public String search_type;
	// 新幹線フラグ(ON:on,OFF:off）
	public boolean shinkansen;
	// 飛行機（ON:on,OFF:off）
	public boolean airplane;
	// 寝台フラグ（ON:on,OFF:off）
	public boolean shindai;
	// 特急(ON:on,OFF:off）
	public boolean express;
	// のぞみ（ON:on,OFF:off）
	public boolean nozomi;
	// バス（ON:on,OFF:off）
	public boolean bus;
	// JR（ON:on,OFF:off）
	public boolean jr;
	//民鉄（ON:on,OFF:off）
	public boolean privately;
	// ソートタイプ
	public String sort;
	// 乗り換え
	public String transfer;
	// 最大経路数
	public int max_route;
	// NEAR経路フラグ(ON:on,OFF:off）
	public boolean nearexpress;
	// 運賃種別
	public String faretype;
	// 定期券利用指定
	public String use_pass;
	// 18きっぷ利用指定
	public String kippu18;
	// JRパス利用
	public String jrpass;
	// ジパング利用
	public String zipangu;
	// ルートNAVIラベル
	public String rn_label;

	/**
	 * Starts from the defaults in init, including the current time.
	 */
	public SearchResultParams() {
		init();
	}

	/**
	 * Field-by-field copy. Date is assigned by reference, so both objects share one mutable Date.
	 * The derived year-to-minute values are copied directly rather than recomputed, so they match
	 * the source even if its date was reassigned without setDate. A null source throws
	 * NullPointerException.
	 */
	public SearchResultParams(SearchResultParams srcParams) {
		this.gamenid = srcParams.gamenid;
		this.dep_node = srcParams.dep_node;
		this.arv_node = srcParams.arv_node;
		this.via_node01 = srcParams.via_node01;
		this.via_node02 = srcParams.via_node02;
		this.via_node03 = srcParams.via_node03;
		this.date = srcParams.date;
		this.year = srcParams.year;
		this.month = srcParams.month;
		this.day = srcParams.day;
		this.hour = srcParams.hour;
		this.minute = srcParams.minute;
		this.search_type = srcParams.search_type;
		this.shinkansen = srcParams.shinkansen;
		this.airplane = srcParams.airplane;
		this.shindai = srcParams.shindai;
		this.express = srcParams.express;
		this.nozomi = srcParams.nozomi;
		this.bus = srcParams.bus;
		this.jr = srcParams.jr;
		this.privately = srcParams.privately;
		this.sort = srcParams.sort;
		this.transfer = srcParams.transfer;
		this.max_route = srcParams.max_route;
		this.nearexpress = srcParams.nearexpress;
		this.faretype = srcParams.faretype;
		this.use_pass = srcParams.use_pass;
		this.kippu18 = srcParams.kippu18;
		this.jrpass = srcParams.jrpass;
		this.zipangu = srcParams.zipangu;
		this.rn_label = srcParams.rn_label;
	}

	/**
	 * Resets every field. Strings become empty rather than null, so toString prints "key=" instead
	 * of "key=null". All transport flags are turned on, nearexpress off, and max_route is 5.
	 * setDate with the current time refills year through minute.
	 */
	public void init() {

		this.gamenid = "DT00601";
		this.dep_node = "";
		this.arv_node = "";
		this.via_node01 = "";
		this.via_node02 = "";
		this.via_node03 = "";
		this.setDate(new Date());
		this.search_type = "";
		this.shinkansen = true;
		this.airplane = true;
		this.shindai = true;
		this.express = true;
		this.nozomi = true;
		this.bus = true;
		this.jr = true;
		this.privately = true;
		this.sort = "";
		this.transfer = "";
		this.max_route = 5;
		this.nearexpress = false;
		this.faretype = "";
		this.use_pass = "";
		this.kippu18 = "";
		this.jrpass = "";
		this.zipangu = "";
		this.rn_label = "";
	}

	/**
	 * Values are appended as they are, with no URL encoding. An '&' or '=' inside a value would
	 * therefore split into extra pairs. Key order is fixed.
	 */
	public String toString() {
		StringBuilder result = new StringBuilder();
		// 出発、到着、経由
		result.append("gamenid=");
		result.append(this.gamenid);
		result.append("&dep_node=");
		result.append(this.dep_node);
		result.append("&arv_node=");
		result.append(this.arv_node);
		result.append("&via_node01=");
		result.append(this.via_node01);
		result.append("&via_node02=");
		result.append(this.via_node02);
		result.append("&via_node03=");
		result.append(this.via_node03);

        // 日付関連
        if (this.date != null) {
			// This whole block is skipped when date is null, so no year-to-minute keys appear.
			// Year is printed unpadded, while the other parts use the padded getters.
			result.append( "&year=");
			result.append( this.year );
			result.append( "&month=");
			result.append( this.getMonth() );
			result.append( "&day=");
			result.append( this.getDay() );
			result.append( "&hour=");
			result.append( this.getHour() );
			result.append( "&minute=");
			result.append( this.getMinute() );
        }


        // 各種オプション関係
		result.append("&search_type=");
		// Booleans print as on or off. Further down, kippu18 is emitted under the key "18kippu",
		// because a Java identifier cannot start with a digit.
		result.append(search_type);
		result.append("&shinkansen=");
		result.append(getBooleanString(shinkansen));
		result.append("&airplane=");
		result.append(getBooleanString(airplane));
		result.append("&shindai=");
		result.append(getBooleanString(shindai));
		result.append("&express=");
		result.append(getBooleanString(express));
		result.append("&nozomi=");
		result.append(getBooleanString(nozomi));
		result.append("&bus=");
		result.append(getBooleanString(bus));
		result.append("&jr=");
		result.append(getBooleanString(jr));
		result.append("&privately=");
		result.append(getBooleanString(privately));
		result.append("&sort=");
		result.append(sort);
		result.append("&transfer=");
		result.append(transfer);
		result.append("&max_route=");
		result.append(max_route);
		result.append("&nearexpress=");
		result.append(getBooleanString(nearexpress));
		result.append("&faretype=");
		result.append(faretype);
		result.append("&use_pass=");
		result.append(use_pass);
		result.append("&rn_label=");
		result.append(rn_label);
		result.append("&18kippu=");
		result.append(kippu18);
		result.append("&jrpass=");
		result.append(jrpass);
		result.append("&zipangu=");
		result.append(zipangu);
		return result.toString();
	}

	/**
	 * The reference is stored even when null. A null then returns early and leaves year through
	 * minute at their previous values, which toString hides because it checks date. Calendar uses
	 * the default time zone, and MONTH is zero-based: a MONTH of 11 becomes month 12.
	 */
	public void setDate(Date date) {
		this.date = date;
		// nullだったら何もしない
        if (date == null) {
			return;
        }

        Calendar calendar = Calendar.getInstance() ;
        calendar.setTime(date);

		this.year = calendar.get(Calendar.YEAR);
		this.month = calendar.get(Calendar.MONTH) + 1; // 0月～11月の１２個なので＋１している
		this.day = calendar.get(Calendar.DATE);
		this.hour = calendar.get(Calendar.HOUR_OF_DAY); // 24H表記
		this.minute = calendar.get(Calendar.MINUTE);
	}

	/**
	 * Concatenates year with the padded month and day, with no separators. For example, month 3
	 * and day 7 end in "0307".
	 */
	public String getDateStr() {
		return this.year + "" + this.getMonth() + "" + this.getDay();
	}
	public String getMonth() {
		// 0埋めして出力
		return CommonUtility.addZero(month, 2);
	}
	public String getDay() {
		return CommonUtility.addZero(day, 2);
	}
	public String getHour() {
		return CommonUtility.addZero(hour, 2);
	}
	public String getMinute() {
		return CommonUtility.addZero(minute, 2);
	}

	 /**
	  * Maps the flag to the "on" and "off" strings the query expects.
	  */
	 private String getBooleanString(boolean flg) {
		 return (flg ? "on" : "off");
	 }
}
