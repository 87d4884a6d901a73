package jp.co.zallador.DigitalTokyoTimetablePro.entity;

/**
 * One station stop of a train, read from one CSV row of at least 6 fields. The times are kept as
 * text and are not parsed.
 */
public class TrainTimetable {

    /**
     * 駅ID.
     */
    private String ekiId;

    /**
     * 駅名.
     */
    private String ekiName;

    /**
     * 到着時刻.
     */
    private String arvTime;

    /**
     * 出発時刻.
     */
    private String depTime;

    /**
     * 路線ID.
     */
    private String line;

    /**
     * 変更状態フラグ 0：通常 1：変更
     */
    private boolean isChanged;

    /**
     * コンストラクタ.
     * @param data csvデータ
     */
    public TrainTimetable(String data) {
        // The limit of -1 keeps trailing empty fields, so an empty last field still yields index
        // 5. A row with fewer than 6 fields throws ArrayIndexOutOfBoundsException. Fields are
        // split on plain commas with no quoting, so a station name containing a comma shifts every
        // later column.
        String[] trainTimetable = data.split(",", -1);

        // 駅ID
        this.setEkiId(trainTimetable[0]);
        // 駅名
        this.setEkiName(trainTimetable[1]);
        // 到着時刻
        this.setArvTime(trainTimetable[2]);
        // 出発時刻
        this.setDepTime(trainTimetable[3]);
        // 路線ID
        this.setLine(trainTimetable[4]);
        // 変更状態フラグ
        this.setChanged("1".equals(trainTimetable[5]));
    }

    /**
     * 駅ID取得.
     * @return 駅ID
     */
    public String getEkiId() {
        return ekiId;
    }

    /**
     * 駅名取得.
     * @return 駅名
     */
    public String getEkiName() {
        return ekiName;
    }

    /**
     * 到着時刻取得.
     * @return 到着時刻
     */
    public String getArvTime() {
        return arvTime;
    }

    /**
     * 出発時刻取得.
     * @return 出発時刻
     */
    public String getDepTime() {
        return depTime;
    }

    /**
     * 路線ID取得.
     * @return 路線ID
     */
    public String getLine() {
        return line;
    }

    /**
     * 変更状態フラグ取得.
     * @return 変更状態フラグ
     */
    public boolean isChanged() {
        // True only when the sixth field is exactly "1". An empty value, "0" or any other text
        // counts as unchanged.
        return isChanged;
    }

    /**
     * 駅ID設定.
     * @param ekiId 駅ID
     */
    public void setEkiId(String ekiId) {
        this.ekiId = ekiId;
    }

    /**
     * 駅名設定.
     * @param ekiName 駅名
     */
    public void setEkiName(String ekiName) {
        this.ekiName = ekiName;
    }

    /**
     * 到着時刻設定.
     * @param arvTime 到着時刻
     */
    public void setArvTime(String arvTime) {
        this.arvTime = arvTime;
    }

    /**
     * 出発時刻設定.
     * @param depTime 出発時刻
     */
    public void setDepTime(String depTime) {
        this.depTime = depTime;
    }

    /**
     * 路線ID設定.
     * @param line 路線ID
     */
    public void setLine(String line) {
        this.line = line;
    }

    /**
     * 変更状態フラグ設定.
     * @param isChanged 変更状態フラグ
     */
    public void setChanged(boolean isChanged) {
        this.isChanged = isChanged;
    }

}
