/*
 * Holds one bookmark row; the constructor stamps the creation time, and toArray returns the five
 * fields in file order.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ブックマーク
 * ブックマークファイルの1行（名称,概要,種別,位置情報,登録日時）を表す。
 */
public class Bookmark {

	/** 名称 */
	private String name = "";
	/** 概要 */
	private String brief = "";
	/** 種別（画面ID） */
	private String type;
	/** 位置情報（画面のパラメタ） */
	private String info = "";
	/** 登録日時 (yyyyMMddHHmmss) */
	private String date;

	/**
	 * @param type 種別（画面ID）
	 */
	public Bookmark(String type) {
		this.type = type;
		// Formatted in the device's default time zone; setDate can overwrite this stamp.
		this.date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	public String getType() {
		return type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * ファイルに書き込む項目の配列（名称,概要,種別,位置情報,登録日時）
	 */
	public String[] toArray() {
		// The order must match the file's columns; name stays empty unless setName is called.
		return new String[] { name, brief, type, info, date };
	}
}
