/*
 * Describes one map area from an eight-field comma line: a key, area name, base station, route
 * image name, and four colour values for normal and selected background and text. The colours are
 * stored as unparsed strings for whatever renders them.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

public class RouteMapAreaJoho {
	/**
	 * Every field is filled by the constructor and may be an empty string when its column is
	 * blank.
	 */
	private String key;
	private String areaName;
	private String baseEki;
	private String routeImageName;
	private String bgColor;
	private String bgSelectColor;
	private String textColor;
	private String textSelectColor;

	/**
	 * Exactly the first eight fields are used, and more are ignored. Limit -1 matters here:
	 * "k,a,b,i,c1,c2,c3," keeps its trailing empty field, giving an empty textSelectColor. Without
	 * it, the line would split into seven parts and index 7 would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public RouteMapAreaJoho(String strBuf) {
		//key,area_name,base_eki,route_image_name,bg_color,bg_select_color,text_color,text_select_color
		String strDat[] = strBuf.split(",", -1);
		this.setKey(strDat[0]);
		this.setAreaName(strDat[1]);
		this.setBaseEki(strDat[2]);
		this.setRouteImageName(strDat[3]);
		this.setBgColor(strDat[4]);
		this.setBgSelectColor(strDat[5]);
		this.setTextColor(strDat[6]);
		this.setTextSelectColor(strDat[7]);
	}

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public String getBaseEki() {
		return baseEki;
	}
	public void setBaseEki(String baseEki) {
		this.baseEki = baseEki;
	}
	public String getRouteImageName() {
		return routeImageName;
	}
	public void setRouteImageName(String routeImageName) {
		this.routeImageName = routeImageName;
	}
	public String getBgColor() {
		return bgColor;
	}
	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}
	public String getBgSelectColor() {
		return bgSelectColor;
	}
	public void setBgSelectColor(String bgSelectColor) {
		this.bgSelectColor = bgSelectColor;
	}
	public String getTextColor() {
		return textColor;
	}
	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}
	public String getTextSelectColor() {
		return textSelectColor;
	}
	public void setTextSelectColor(String textSelectColor) {
		this.textSelectColor = textSelectColor;
	}

}
