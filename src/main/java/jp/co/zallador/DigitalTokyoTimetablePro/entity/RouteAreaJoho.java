/*
 * Parses one comma-separated route area line into string fields: name, sort key, customize value,
 * opposite route id and name, annotation, an optional annotation-with-link, and last-modified
 * value.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

public class RouteAreaJoho {

	// 路線名
	private String routeAreaName;
	// 路線ソートkey
	private String type;
	// カスタマイズ
	private String customize;
	// 逆側路線ID
	private String oppositeRouteId;
	// 逆側路線名
	private String oppositeRouteName;
	// 注釈
	private String comment;
	// 注釈＋リンク
	private String commentAndLink;
	// 最終更新日
	private String modifyDate;

	/**
	 * Columns map by position, not declaration order. Index 4 is the annotation, 5 the modify date
	 * and 6 the opposite name. Index 7 is read by nothing. At least seven fields are required, or
	 * ArrayIndexOutOfBoundsException is thrown. Since fields are split on every comma, an
	 * annotation containing a comma shifts all later columns.
	 */
	public RouteAreaJoho(String strBuf) {
		// 路線名,路線ソートkey,カスタマイズ,逆側路線ID,	注釈,最終更新日,逆側路線名,ソートID,注釈＋リンク(csv文字列)
		String strDat[] = strBuf.split(",", -1);
		this.setRouteAreaName(strDat[0]);
		this.setType(strDat[1]);
		this.setCustomize(strDat[2]);
		this.setOppositeRouteId(strDat[3]);
		this.setComment(strDat[4]);
		this.setModifyDate(strDat[5]);
		this.setOppositeRouteName(strDat[6]);
		// The link column is optional. "n,k,c,r,note,d,opp" leaves commentAndLink null. A
		// nine-field line such as "n,k,c,r,note,d,opp,s,link" sets it to "link". The getter can
		// therefore return null, and callers must handle that.
		if (strDat.length >= 9) {
			this.setCommentAndLink(strDat[8]);
		}

	}

	public String getRouteAreaName() {
		return routeAreaName;
	}

	public String getType() {
		return type;
	}

	public String getCustomize() {
		return customize;
	}

	public String getOppositeRouteId() {
		return oppositeRouteId;
	}

	public String getComment() {
		return comment;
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

	public void setCustomize(String customize) {
		this.customize = customize;
	}

	public void setOppositeRouteId(String oppositeRouteId) {
		this.oppositeRouteId = oppositeRouteId;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}
	/**
	 * @return 逆側路線名
	 */
	public String getOppositeRouteName() {
		return oppositeRouteName;
	}

	/**
	 * @param oppositeRouteName 逆側路線名
	 */
	public void setOppositeRouteName(String oppositeRouteName) {
		this.oppositeRouteName = oppositeRouteName;
	}

	/**
	 * @return the commentAndLink
	 */
	public String getCommentAndLink() {
		return commentAndLink;
	}

	/**
	 * @param commentAndLink the commentAndLink to set
	 */
	public void setCommentAndLink(String commentAndLink) {
		this.commentAndLink = commentAndLink;
	}
}
