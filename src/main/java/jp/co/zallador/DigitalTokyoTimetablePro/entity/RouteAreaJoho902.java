/*
 * Parses a short route line into a name, a sort key and an optional last-modified value.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

public class RouteAreaJoho902 {

	// 路線名
	private String routeAreaName;
	// 路線ソートkey
	private String type;
	// 最終更新日
	private String modifyDate;

	public RouteAreaJoho902(String strBuf) {
		// 路線名,路線ソートkey,最終更新日(csv文字列)
		String strDat[] = strBuf.split(",", -1);
		this.setRouteAreaName(strDat[0]);
		this.setType(strDat[1]);
		// The date is taken only when there are exactly three fields. "a,b" leaves modifyDate
		// null, and so does "a,b,c,d". Fewer than two fields throws
		// ArrayIndexOutOfBoundsException.
		if(strDat.length == 3) {
			this.setModifyDate(strDat[2]);
		}
	}

	public String getRouteAreaName() {
		return routeAreaName;
	}

	public String getType() {
		return type;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public void setRouteAreaName(String routeAreaName) {
		this.routeAreaName = routeAreaName;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}
}
