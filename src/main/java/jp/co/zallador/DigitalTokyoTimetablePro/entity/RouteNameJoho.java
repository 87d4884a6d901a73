/*
 * Parses a route name with its start and end station names from a three-field comma line.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

public class RouteNameJoho {
	private String name;   //路線名
	private String startPos;//始発駅名
	private String endPos;  //終着駅名

	/**
	 * Needs at least three fields, or ArrayIndexOutOfBoundsException is thrown. Extra fields are
	 * ignored, and a name containing a comma would shift the columns.
	 */
	public RouteNameJoho(String strBuf) {
		//路線 + "," + 始発 + "," + 終着(csv文字列)
		String strDat[] = strBuf.split(",", -1);

		this.setName(strDat[0]);
		this.setStartPos(strDat[1]);
		this.setEndPos(strDat[2]);
	}

	public String getName() {
		return name;
	}

	public String getStartPos() {
		return startPos;
	}

	public String getEndPos() {
		return endPos;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStartPos(String startPos) {
		this.startPos = startPos;
	}

	public void setEndPos(String endPos) {
		this.endPos = endPos;
	}
}
