/*
 * Parses an image name and four integer coordinates (left-top and right-bottom per the input
 * comment), reducing the name to its last path segment.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

public class RouteMapJoho {
	private String routeImageName;
	private int ltx;
	private int lty;
	private int rbx;
	private int rby;

	public RouteMapJoho(String strBuf) {
		//画像名,LTX,LTY,RBX,RBY(csv文字列)
		String strDat[] = strBuf.split(",", -1);

		// ファイル名からパス区切りを取り除く
		int tmpNum = strDat[0].lastIndexOf("/");
		// Only forward slashes are treated as separators. "maps/a/x.png" becomes "x.png", a name
		// without a slash is kept whole, and "maps/" becomes an empty string.
		if(tmpNum!=-1) {
			//スラッシュあり
			strDat[0] =  strDat[0].substring(tmpNum +1);
		}

		this.setRouteImageName(strDat[0]);
		// Each coordinate goes through parseInt, so a blank or non-numeric column throws
		// NumberFormatException.
		this.setLtx(Integer.parseInt(strDat[1]));
		this.setLty(Integer.parseInt(strDat[2]));
		this.setRbx(Integer.parseInt(strDat[3]));
		this.setRby(Integer.parseInt(strDat[4]));
	}

	public String getRouteImageName() {
		return routeImageName;
	}

	public void setRouteImageName(String routeImageName) {
		this.routeImageName = routeImageName;
	}

	public int getLtx() {
		return ltx;
	}

	public int getLty() {
		return lty;
	}

	public void setLtx(int ltx) {
		this.ltx = ltx;
	}

	public void setLty(int lty) {
		this.lty = lty;
	}

	public int getRbx() {
		return rbx;
	}

	public int getRby() {
		return rby;
	}

	public void setRbx(int rbx) {
		this.rbx = rbx;
	}

	public void setRby(int rby) {
		this.rby = rby;
	}


}
