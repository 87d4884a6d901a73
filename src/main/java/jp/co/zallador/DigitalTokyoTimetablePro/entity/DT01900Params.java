/*
 * Carries the route and station identifiers for the DT01900 screen and turns them into query-style
 * text of key=value pairs joined by &, always starting with gamenid=DT01900. The setters fill the
 * fields before any builder is called. getParams and getHistoryParams collect values in a HashMap
 * and keep only those that CommonUtility.isNotEmpty accepts, so their key order is not fixed.
 * getRiyoHistoryParams writes every key in a fixed order. Values are appended as given, with no
 * encoding.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

import java.util.HashMap;
import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/***
 * 乗換案内画面引数パラメータクラス
 *
 */
public class DT01900Params {

	/** 線区ID */
	private String senkuid;
	/** 日付 */
	private String date;
	/** view */
	private String view;
	/** 駅ID */
	private String ekiid;
	/** lang */
	private String lang;
	/** 線区名 */
	private String senkuName;
	/** 出発駅ＩＤ */
	private String depekiid;
	/** 到着駅ＩＤ */
	private String arvekiid;
	/** trainid */
	private String trainid;
	/** time */
	private String time;

	/** 重複乗車路線1 */
	/** 線区ＩＤ */
	private String add_senkuid1;

	/** 出発駅ＩＤ */
	private String add_depekiid1;

	/** 到着駅ＩＤ */
	private String add_arvekiid1;

	/** 重複乗車路線2 */
	/** 線区ＩＤ */
	private String add_senkuid2;

	/** 出発駅ＩＤ */
	private String add_depekiid2;


	/**
	 * Reached only through the getters; none of the three builders writes these names.
	 */
	private String addSenkuName1;
	private String addSenkuName2;

	/**
	 * Only getRiyoHistoryParams reads the time field; getHistoryParams writes an empty time
	 * instead.
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTrainid() {
		return trainid;
	}

	public void setTrainid(String trainid) {
		this.trainid = trainid;
	}




	/**
	 * 引数パラメータ取得
	 *
	 * @return　パラメータ文字列
	 *
	 */
	public String getParams(){

		// A HashMap iterates in no defined order, so the pairs after gamenid may come out in any
		// order, and callers must not depend on their position.
		Map<String, String> param  = new HashMap<String, String>();
		StringBuilder sb = new StringBuilder();
		sb.append("gamenid");
		sb.append("=");
		sb.append("DT01900");
		sb.append("&");

		//線区ID
		param.put("senkuid", getSenkuid());
		//日付
		param.put("date", getDate());
		//view
		param.put("view", getView());
		//駅ID
		param.put("ekiid", getEkiid());
		//lang
		param.put("lang", getLang());
		//出発駅ＩＤ
		param.put("depekiid", getDepekiid());
		//到着駅ＩＤ
		param.put("arvekiid", getArvekiid());

		/** 重複乗車路線1 */
		//線区ＩＤ
		param.put("add_senkuid1", getAdd_senkuid1());
		//出発駅ＩＤ
		param.put("add_depekiid1", getAdd_depekiid1());
		//到着駅ＩＤ
		param.put("add_arvekiid1", getAdd_arvekiid1());
		/** 重複乗車路線2 */
		//線区ＩＤ
		param.put("add_senkuid2", getAdd_senkuid2());
		//出発駅ＩＤ
		param.put("add_depekiid2", getAdd_depekiid2());

		// Each value that fails CommonUtility.isNotEmpty is left out along with its key, and each
		// pair that is kept ends with &.
		for(String key:param.keySet()){
			if(CommonUtility.isNotEmpty(param.get(key))){
				sb.append(key);
				sb.append("=");
				sb.append(param.get(key));
				sb.append("&");
			}
		}

		// Removes the last &. The fixed prefix already ends with one, so when every value is
		// dropped the result is exactly gamenid=DT01900.
		sb.deleteCharAt(sb.length() -1);

		return sb.toString();
	}

	/**
	 * 引数パラメータ取得
	 *
	 * @return　パラメータ文字列
	 *
	 */
	public String getHistoryParams(){

		// Builds the text the same way as getParams, but also offers trainid and puts an empty
		// string for time in place of the time field.
		Map<String, String> param  = new HashMap<String, String>();
		StringBuilder sb = new StringBuilder();
		sb.append("gamenid");
		sb.append("=");
		sb.append("DT01900");
		sb.append("&");

		//線区ID
		param.put("senkuid", getSenkuid());
		//日付
		param.put("date", getDate());
		//view
		param.put("view", getView());
		//trainid
		param.put("trainid", getTrainid());

		//駅ID
		param.put("ekiid", getEkiid());
		//time
		param.put("time", "");

		//lang
		param.put("lang", getLang());
		//出発駅ＩＤ
		param.put("depekiid", getDepekiid());
		//到着駅ＩＤ
		param.put("arvekiid", getArvekiid());

		/** 重複乗車路線1 */
		//線区ＩＤ
		param.put("add_senkuid1", getAdd_senkuid1());
		//出発駅ＩＤ
		param.put("add_depekiid1", getAdd_depekiid1());
		//到着駅ＩＤ
		param.put("add_arvekiid1", getAdd_arvekiid1());
		/** 重複乗車路線2 */
		//線区ＩＤ
		param.put("add_senkuid2", getAdd_senkuid2());
		//出発駅ＩＤ
		param.put("add_depekiid2", getAdd_depekiid2());

		for(String key:param.keySet()){
			if(CommonUtility.isNotEmpty(param.get(key))){
				sb.append(key);
				sb.append("=");
				sb.append(param.get(key));
				sb.append("&");
			}
		}

		// Same trailing & removal as in getParams; the prefix guarantees there is a character to
		// delete.
		sb.deleteCharAt(sb.length() -1);

		return sb.toString();
	}

	/**
	 * 利用履歴用の引数パラメータを取得
	 *
	 * @return　パラメータ文字列
	 *
	 */

	public String getRiyoHistoryParams() {

		Map<String, String> param = new HashMap<String, String>();
		StringBuilder sb = new StringBuilder();
		// Writes gamenid and all fourteen other keys in a fixed order, whether or not they hold a
		// value; StringBuilder appends a null getter result as the text null. For example, with
		// only senkuid S and date D set, the result begins
		// gamenid=DT01900&senkuid=S&date=D&view=0&trainid=null.
		sb.append("gamenid");
		sb.append("=");
		sb.append("DT01900");
		sb.append("&");

		// 線区ID
		sb.append("senkuid");
		sb.append("=");
		sb.append(getSenkuid());
		sb.append("&");
		// 日付
		sb.append("date");
		sb.append("=");
		sb.append(getDate());
		sb.append("&");
		// view
		sb.append("view");
		sb.append("=");
		// A view value that CommonUtility.isEmpty reports as empty is written as 0, so view never
		// appears blank here.
		if (CommonUtility.isEmpty(getView())) {
			sb.append("0");
		} else {
			sb.append(getView());
		}
		sb.append("&");
		// trainid
		sb.append("trainid");
		sb.append("=");
		sb.append(getTrainid());
		sb.append("&");

		// 駅ID
		sb.append("ekiid");
		sb.append("=");
		sb.append(getEkiid());
		sb.append("&");
		// time
		sb.append("time");
		sb.append("=");
		// Reads the field directly; this is the only builder that outputs the stored time.
		sb.append(time);
		sb.append("&");

		// lang
		sb.append("lang");
		sb.append("=");
		// lang falls back to 0 in the same way as view.
		if (CommonUtility.isEmpty(getLang())) {
			sb.append("0");
		} else {
			sb.append(getLang());
		}

		sb.append("&");
		// 出発駅ＩＤ
		sb.append("depekiid");
		sb.append("=");
		sb.append(getDepekiid());
		sb.append("&");
		// 到着駅ＩＤ
		sb.append("arvekiid");
		sb.append("=");
		sb.append(getArvekiid());
		sb.append("&");

		/** 重複乗車路線1 */
		// 線区ＩＤ
		sb.append("add_senkuid1");
		sb.append("=");
		sb.append(getAdd_senkuid1());
		sb.append("&");
		// 出発駅ＩＤ
		sb.append("add_depekiid1");
		sb.append("=");
		sb.append(getAdd_depekiid1());
		sb.append("&");
		// 到着駅ＩＤ
		sb.append("add_arvekiid1");
		sb.append("=");
		sb.append(getAdd_arvekiid1());
		sb.append("&");

		/** 重複乗車路線2 */
		// 線区ＩＤ
		sb.append("add_senkuid2");
		sb.append("=");
		sb.append(getAdd_senkuid2());
		sb.append("&");
		// 出発駅ＩＤ
		sb.append("add_depekiid2");
		sb.append("=");
		// The final pair has no trailing &, so unlike the other builders nothing is deleted before
		// returning.
		sb.append(getAdd_depekiid2());

		return sb.toString();
	}

	/**
	 * 線区IDを取得します。
	 *
	 * @return 線区ID
	 */
	public String getSenkuid() {
		return senkuid;
	}

	/**
	 * 線区IDを設定します。
	 *
	 * @param senkuid
	 *            線区ID
	 */
	public void setSenkuid(String senkuid) {
		this.senkuid = senkuid;
	}

	/**
	 * 日付を取得します。
	 *
	 * @return 日付
	 */
	public String getDate() {
		return date;
	}

	/**
	 * 日付を設定します。
	 *
	 * @param date
	 *            日付
	 */
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * viewを取得します。
	 *
	 * @return view
	 */
	public String getView() {
		return view;
	}

	/**
	 * viewを設定します。
	 *
	 * @param view
	 *            view
	 */
	public void setView(String view) {
		this.view = view;
	}

	/**
	 * 駅IDを取得します。
	 *
	 * @return 駅ID
	 */
	public String getEkiid() {
		return ekiid;
	}

	/**
	 * 駅IDを設定します。
	 *
	 * @param ekiid
	 *            駅ID
	 */
	public void setEkiid(String ekiid) {
		this.ekiid = ekiid;
	}

	/**
	 * langを取得します。
	 *
	 * @return lang
	 */
	public String getLang() {
		return lang;
	}

	/**
	 * langを設定します。
	 *
	 * @param lang
	 *            lang
	 */
	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getSenkuName() {
		return senkuName;
	}

	public void setSenkuName(String senkuName) {
		this.senkuName = senkuName;
	}

	public String getDepekiid() {
		return depekiid;
	}

	public void setDepekiid(String depekiid) {
		this.depekiid = depekiid;
	}

	public String getArvekiid() {
		return arvekiid;
	}

	public void setArvekiid(String arvekiid) {
		this.arvekiid = arvekiid;
	}

	public String getAddSenkuName1() {
		return addSenkuName1;
	}

	public void setAddSenkuName1(String addSenkuName1) {
		this.addSenkuName1 = addSenkuName1;
	}

	public String getAdd_senkuid1() {
		return add_senkuid1;
	}

	public void setAdd_senkuid1(String add_senkuid1) {
		this.add_senkuid1 = add_senkuid1;
	}

	public String getAdd_depekiid1() {
		return add_depekiid1;
	}

	public void setAdd_depekiid1(String add_depekiid1) {
		this.add_depekiid1 = add_depekiid1;
	}

	public String getAdd_arvekiid1() {
		return add_arvekiid1;
	}

	public void setAdd_arvekiid1(String add_arvekiid1) {
		this.add_arvekiid1 = add_arvekiid1;
	}

	public String getAddSenkuName2() {
		return addSenkuName2;
	}

	public void setAddSenkuName2(String addSenkuName2) {
		this.addSenkuName2 = addSenkuName2;
	}

	public String getAdd_senkuid2() {
		return add_senkuid2;
	}

	public void setAdd_senkuid2(String add_senkuid2) {
		this.add_senkuid2 = add_senkuid2;
	}

	public String getAdd_depekiid2() {
		return add_depekiid2;
	}

	public void setAdd_depekiid2(String add_depekiid2) {
		this.add_depekiid2 = add_depekiid2;
	}

}
