/*
 * Parses a five-field route row into direction, line ID, line name, area name and direction name,
 * all kept as strings.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

/**
 * 駅の路線・方面情報（JSE00700の路線の行）
 */
public class VetricalRouteJoho700 {

	// 方向（0：下り、1：上り）
	private String type;
	// 線区ID
	private String id;
	// 路線名
	private String name;
	// エリア名
	private String areaName;
	// 方面名（"-"の場合は下り／上り）
	private String homenName;

	public VetricalRouteJoho700(String strBuf) {
		//方向,線区ID,路線名,エリア名,方面名(csv文字列)
		String strDat[] = strBuf.split(",", -1);
		this.type = strDat[0];
		this.id = strDat[1];
		this.name = strDat[2];
		this.areaName = strDat[3];
		this.homenName = strDat[4];
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getHomenName() {
		return homenName;
	}
}
