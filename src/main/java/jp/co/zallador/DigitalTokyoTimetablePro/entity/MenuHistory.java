/*
 * Pairs a screen id with a boxed number. num can therefore be null, and comparing two values needs
 * equals rather than ==.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

import java.util.ArrayList;
import java.util.List;

public class MenuHistory {

	private List<MenuHistory> MenuHistorys= new ArrayList<MenuHistory>();

	private String gamenId;
	private Integer num;

	public MenuHistory(String gamenId,Integer num) {
		this.gamenId= gamenId;
		this.num = num;
	}

	public String getGamenId() {
		return gamenId;
	}

	public void setGamenId(String gamenId) {
		this.gamenId = gamenId;
	}

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}
}
