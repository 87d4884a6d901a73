/*
 * Parses a comma-separated fare table row into its name and a path relative to the files folder.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

/**
 * 運賃表情報（JSE00700の運賃表の行）
 */
public class FareRoute {

	// 運賃表名
	private String name;
	// ファイルパス（filesフォルダからの相対パス）
	private String imagePath;

	public FareRoute(String strBuf) {
		//運賃表名,ファイルパス(csv文字列)
		String strDat[] = strBuf.split(",", -1);
		this.name = strDat[0];
		this.imagePath = strDat[1];
	}

	public String getName() {
		return name;
	}

	public String getImagePath() {
		return imagePath;
	}
}
