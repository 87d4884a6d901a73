/*
 * Parses one comma-separated row describing an entry in a vertically scrolling route display, and
 * serves its name in a requested language. The constructor always reads type, ID and name from the
 * first three columns. It fills the four integer box coordinates, the route name, the four
 * translated names and the route ID only when the row is long enough or the type is "1"; fields it
 * skips stay null or 0. getLangName then picks a translated name by language code, or falls back
 * to routeName or name by type.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

/**
 * 縦スクロール表示の路線情報.
 *
 */
public class VetricalRouteJoho {

    /**
     * タイプ. (1：路線名)
     */
    private String type;

    /**
     * id.
     */
    private String id;

    /**
     * 名称.
     */
    private String name;

    /**
     * 大路線座標（左上）x.
     */
    private int ltx;

    /**
     * 大路線座標（左上）y.
     */
    private int lty;

    /**
     * 大路線座標（右下）x.
     */
    private int rbx;

    /**
     * 大路線座標（右下）y.
     */
    private int rby;

    /**
     * 路線名.
     */
    private String routeName;

    /**
     * 路線ID.
     */
    private String routeId;

    /**
     * 英語路線名.
     */
    private String enName;

    /**
     * 中国語１路線名.
     */
    private String ch1Name;

    /**
     * 中国語２路線名.
     */
    private String ch2Name;

    /**
     * 韓国語路線名.
     */
    private String krName;

    /**
     * コンストラクタ.
     * @param data csvデータ
     */
    public VetricalRouteJoho(String data) {
        // The limit -1 keeps trailing empty fields, so the length checks below count empty columns
        // too. At least three fields are needed, or reading index 2 throws.
        String[] vetricalRouteJohoList = data.split(",", -1);

        // タイプ
        this.setType(vetricalRouteJohoList[0]);
        // ID
        this.setId(vetricalRouteJohoList[1]);
        // 名前
        this.setName(vetricalRouteJohoList[2]);
        // ltx
        if (vetricalRouteJohoList.length > 3) {
            // Once a fourth field exists, indices 4 to 6 are read as well, so the row needs at
            // least seven fields. Integer.parseInt throws NumberFormatException on an empty or
            // non-numeric column. A three-field row leaves all coordinates at 0.
            this.setLtx(Integer.parseInt(vetricalRouteJohoList[3]));
            // lty
            this.setLty(Integer.parseInt(vetricalRouteJohoList[4]));
            // rbx
            this.setRbx(Integer.parseInt(vetricalRouteJohoList[5]));
            // rby
            this.setRby(Integer.parseInt(vetricalRouteJohoList[6]));
        }
        // 路線名
        if ("1".equals(vetricalRouteJohoList[0])) {
            // Only type "1" reads column 7, so such rows need at least eight fields. Other types
            // leave routeName null even when column 7 is present.
            this.setRouteName(vetricalRouteJohoList[7]);
        }
        // A ninth field commits the row to columns 8 through 11, so it must have at least twelve
        // fields.
        if (vetricalRouteJohoList.length > 8) {
	        // 英語
	        this.setEnName(vetricalRouteJohoList[8]);
	        // 中国語１
	        this.setCh1Name(vetricalRouteJohoList[9]);
	        // 中国語２
	        this.setCh2Name(vetricalRouteJohoList[10]);
	        // 韓国語
	        this.setKrName(vetricalRouteJohoList[11]);
        }
        // Column 12 is optional; rows of twelve fields or fewer leave routeId null.
        if (vetricalRouteJohoList.length > 12) {
            // ルートID
            this.setRouteId(vetricalRouteJohoList[12]);
        }
    }

    /**
     * type取得.
     * @return type
     */
    public String getType() {
        return type;
    }

    /**
     * id取得.
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * name取得.
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * type設定.
     * @param type タイプ
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * id設定.
     * @param id id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * name設定.
     * @param name 名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 大路線座標（左上）x取得.
     * @return ltx 大路線座標（左上）x
     */
    public int getLtx() {
        return ltx;
    }

    /**
     * 大路線座標（左上）y取得.
     * @return lty 大路線座標（左上）y
     */
    public int getLty() {
        return lty;
    }

    /**
     * 大路線座標（右下）x取得.
     * @return rbx 大路線座標（右下）x
     */
    public int getRbx() {
        return rbx;
    }

    /**
     * 大路線座標（右下）y取得.
     * @return rby 大路線座標（右下）y
     */
    public int getRby() {
        return rby;
    }

    /**
     * 大路線座標（左上）x設定.
     * @param ltx 大路線座標（左上）x
     */
    public void setLtx(int ltx) {
        this.ltx = ltx;
    }

    /**
     * 大路線座標（左上）y設定.
     * @param lty 大路線座標（左上）y
     */
    public void setLty(int lty) {
        this.lty = lty;
    }

    /**
     * 大路線座標（右下）x設定.
     * @param rbx 大路線座標（右下）x
     */
    public void setRbx(int rbx) {
        this.rbx = rbx;
    }

    /**
     * 大路線座標（右下）y設定.
     * @param rby 大路線座標（右下）y
     */
    public void setRby(int rby) {
        this.rby = rby;
    }

	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public String getCh1Name() {
		return ch1Name;
	}

	public void setCh1Name(String ch1Name) {
		this.ch1Name = ch1Name;
	}

	public String getCh2Name() {
		return ch2Name;
	}

	public void setCh2Name(String ch2Name) {
		this.ch2Name = ch2Name;
	}

	public String getKrName() {
		return krName;
	}

	public void setKrName(String krName) {
		this.krName = krName;
	}

    public String getRouteId() {
		return routeId;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	/**
	 * 名称取得.
	 * @param lang 言語
	 * @return 名称
	 */
	public String getLangName(String lang) {
		// The codes are checked in the order en, ch1, ch2, kr. A translated field returned here is
		// null when the row was too short to hold it, with no fallback to the default name.
		if ("en".equals(lang)) {
			return this.enName;
		} else if ("ch1".equals(lang)) {
			return this.ch1Name;
		} else if ("ch2".equals(lang)) {
			return this.ch2Name;
		} else if ("kr".equals(lang)) {
			return this.krName;
		} else {
			// Any other code, including null, uses the default name: type "1" returns routeName
			// and every other type returns name, so type "2" with lang "ja" returns column 2.
			if ("1".equals(this.type)) {
				return this.routeName;
			} else {
				return this.name;
			}
		}
	}

}
