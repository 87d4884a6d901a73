/*
 * Parses a comma-separated station map row into its name and a path relative to the files folder.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

/**
 * 駅構内図情報（JSE00700の構内図の行）
 */
public class EkiMap {

	// 構内図名
	private String name;
	// ファイルパス（filesフォルダからの相対パス）
	private String imagePath;

	public EkiMap(String strBuf) {
		//構内図名,ファイルパス(csv文字列)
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
