/*
 * Plain holder for a walking-transfer station, filled through setters; every field stays null
 * until it is set.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

/**
 * 徒歩乗換駅情報（JSE01902）
 */
public class WalkEki1902 {

	// 駅ID
	private String id;
	// 駅名
	private String name;
	// 徒歩時間（分）
	private String distance;
	// 経路検索用駅名
	private String hyperEki;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDistance() {
		return distance;
	}

	/**
	 * Minutes are kept as text, as in WalkEki.
	 */
	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setHyperEki(String hyperEki) {
		this.hyperEki = hyperEki;
	}
}
