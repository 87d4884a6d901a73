/*
 * Turns one comma-separated train row into display-ready text fields. The constructor rewrites
 * each literal "%0a" to a newline, splits the row, and passes columns 0 through 14, in order, to
 * the setters. Each setter except setArvInfo marks a non-empty value by putting "●" before its
 * first line and after every newline; values the check rejects are stored as given. Getters only
 * return what the setters stored, so text read back already carries the markers, and the newline
 * rewrite happens in the constructor alone.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/**
 * The constructor reads fixed positions 0 to 14, so a row must split into at least 15 fields or an
 * ArrayIndexOutOfBoundsException is thrown; fields past 14 are ignored. The split limit of -1
 * keeps trailing empty fields, so a row ending in commas still has its empty columns. Only the
 * lowercase "%0a" is rewritten; "%0A" stays as literal text.
 */
public class TrainJoho {

    /**
     * 列車番号.
     */
    private String trainNo;

    /**
     * 列車番号（記事付き）.
     */
    private String trainNoKiji;

    /**
     * 列車種別.
     */
    private String trainType;

    /**
     * 列車種別（記事付き）.
     */
    private String trainTypeKiji;

    /**
     * 列車名.
     */
    private String trainName;

    /**
     * 列車名（記事付き）.
     */
    private String trainNameKiji;

    /**
     * 運転日.
     */
    private String runningDay;

    /**
     * 運転日（記事付き）.
     */
    private String runningDayKiji;

    /**
     * 休日.
     */
    private String restDay;

    /**
     * 休日（記事付き）.
     */
    private String restDayKiji;

    /**
     * 発着情報.
     */
    private String depInfo;

    /**
     * 到着駅.
     */
    private String arvInfo;

    /**
     * 設備.
     */
    private String equip;

    /**
     * 設備（記事付き）.
     */
    private String equipKiji;

    /**
     * 記事.
     */
    private String kiji;

    /**
     * コンストラクタ.
     * @param data csvデータ
     */
    public TrainJoho(String data) {
        // 改行「%0a」を改行コード値に変換
        String[] trainJoho = data.replace("%0a", "\n").split(",", -1);

        // 列車番号
        this.setTrainNo(trainJoho[0]);
        // 列車番号（記事付き）
        this.setTrainNoKiji(trainJoho[1]);
        // 列車種別
        this.setTrainType(trainJoho[2]);
        // 列車種別（記事付き）
        this.setTrainTypeKiji(trainJoho[3]);
        // 列車名
        this.setTrainName(trainJoho[4]);
        // 列車名（記事付き）
        this.setTrainNameKiji(trainJoho[5]);
        // 運転日
        this.setRunningDay(trainJoho[6]);
        // 運転日（記事付き）
        this.setRunningDayKiji(trainJoho[7]);
        // 休日
        this.setRestDay(trainJoho[8]);
        // 休日（記事付き）
        this.setRestDayKiji(trainJoho[9]);
        // 発着情報
        this.setDepInfo(trainJoho[10]);
        // 到着駅
        this.setArvInfo(trainJoho[11]);
        // 設備
        this.setEquip(trainJoho[12]);
        // 設備（記事付き）
        this.setEquipKiji(trainJoho[13]);
        // 記事
        this.setKiji(trainJoho[14]);
    }

    /**
     * 列車番号取得.
     * @return 列車番号
     */
    public String getTrainNo() {
        // Returns the value as setTrainNo stored it, so a non-empty number comes back with its
        // bullet markers rather than as it appeared in the row.
        return trainNo;
    }

    /**
     * 列車番号（記事付き）取得.
     * @return 列車番号（記事付き）
     */
    public String getTrainNoKiji() {
        return trainNoKiji;
    }

    /**
     * 列車種別取得.
     * @return 列車種別
     */
    public String getTrainType() {
        return trainType;
    }

    /**
     * 列車種別（記事付き）取得.
     * @return 列車種別（記事付き）
     */
    public String getTrainTypeKiji() {
        return trainTypeKiji;
    }

    /**
     * 列車名取得.
     * @return 列車名
     */
    public String getTrainName() {
        return trainName;
    }

    /**
     * 列車名（記事付き）取得.
     * @return 列車名（記事付き）
     */
    public String getTrainNameKiji() {
        return trainNameKiji;
    }

    /**
     * 運転日取得.
     * @return 運転日
     */
    public String getRunningDay() {
        return runningDay;
    }

    /**
     * 運転日（記事付き）取得.
     * @return 運転日（記事付き）
     */
    public String getRunningDayKiji() {
        return runningDayKiji;
    }

    /**
     * 休日取得.
     * @return 休日
     */
    public String getRestDay() {
        return restDay;
    }

    /**
     * 休日（記事付き）取得.
     * @return 休日（記事付き）
     */
    public String getRestDayKiji() {
        return restDayKiji;
    }

    /**
     * 発着情報取得.
     * @return 発着情報
     */
    public String getDepInfo() {
        return depInfo;
    }

    /**
     * 到着駅取得.
     * @return 到着駅
     */
    public String getArvInfo() {
        // Unlike the other getters, this one returns the column unmarked, because setArvInfo
        // stores it without bullets.
        return arvInfo;
    }

    /**
     * 設備取得.
     * @return 設備
     */
    public String getEquip() {
        return equip;
    }

    /**
     * 設備（記事付き）取得.
     * @return 設備（記事付き）
     */
    public String getEquipKiji() {
        return equipKiji;
    }

    /**
     * 記事取得.
     * @return 記事
     */
    public String getKiji() {
        return kiji;
    }

    /**
     * 列車番号設定.
     * @param trainNo 列車番号
     */
    public void setTrainNo(String trainNo) {
        // A value accepted by CommonUtility.isNotEmpty gets a marker on each line, so "123M\n臨時"
        // becomes "●123M\n●臨時". The setter is not idempotent: passing getTrainNo() back in yields
        // "●●123M".
        if (CommonUtility.isNotEmpty(trainNo)) {
            // Because replace swaps every newline for a newline plus a marker, a value ending in a
            // newline gains a lone trailing marker, so "A\n" becomes "●A\n●".
            this.trainNo = "●" + trainNo.replace("\n", "\n●");
        } else {
            // Values the check rejects are stored exactly as given, with no marker added.
            this.trainNo = trainNo;
        }
    }

    /**
     * 列車番号（記事付き）設定.
     * @param trainNoKiji 列車番号（記事付き）
     */
    public void setTrainNoKiji(String trainNoKiji) {
        // The same marking rule as setTrainNo applies to column 1. The marked and unmarked
        // variants of a field are set independently, so neither is derived from the other.
        if (CommonUtility.isNotEmpty(trainNoKiji)) {
            this.trainNoKiji = "●" + trainNoKiji.replace("\n", "\n●");
        } else {
            this.trainNoKiji = trainNoKiji;
        }
    }

    /**
     * 列車種別設定.
     * @param trainType 列車種別
     */
    public void setTrainType(String trainType) {
        if (CommonUtility.isNotEmpty(trainType)) {
            this.trainType = "●" + trainType.replace("\n", "\n●");
        } else {
            this.trainType = trainType;
        }
    }

    /**
     * 列車種別（記事付き）設定.
     * @param trainTypeKiji 列車種別（記事付き）
     */
    public void setTrainTypeKiji(String trainTypeKiji) {
        if (CommonUtility.isNotEmpty(trainTypeKiji)) {
            this.trainTypeKiji = "●" + trainTypeKiji.replace("\n", "\n●");
        } else {
            this.trainTypeKiji = trainTypeKiji;
        }
    }

    /**
     * 列車名設定.
     * @param trainName 列車名
     */
    public void setTrainName(String trainName) {
        // A multi-line name such as "A\nB" is stored as "●A\n●B" and reads back in that form.
        if (CommonUtility.isNotEmpty(trainName)) {
            this.trainName = "●" + trainName.replace("\n", "\n●");
        } else {
            this.trainName = trainName;
        }
    }

    /**
     * 列車名（記事付き）設定.
     * @param trainNameKiji 列車名（記事付き）
     */
    public void setTrainNameKiji(String trainNameKiji) {
        if (CommonUtility.isNotEmpty(trainNameKiji)) {
            this.trainNameKiji = "●" + trainNameKiji.replace("\n", "\n●");
        } else {
            this.trainNameKiji = trainNameKiji;
        }
    }

    /**
     * 運転日設定.
     * @param runningDay 運転日
     */
    public void setRunningDay(String runningDay) {
        // Each line of a multi-line run-day entry becomes a separately marked line, matching the
        // newlines the constructor produced from "%0a".
        if (CommonUtility.isNotEmpty(runningDay)) {
            this.runningDay = "●" + runningDay.replace("\n", "\n●");
        } else {
            this.runningDay = runningDay;
        }
    }

    /**
     * 運転日（記事付き）設定.
     * @param runningDayKiji 運転日（記事付き）
     */
    public void setRunningDayKiji(String runningDayKiji) {
        if (CommonUtility.isNotEmpty(runningDayKiji)) {
            this.runningDayKiji = "●" + runningDayKiji.replace("\n", "\n●");
        } else {
            this.runningDayKiji = runningDayKiji;
        }
    }

    /**
     * 休日設定.
     * @param restDay 休日
     */
    public void setRestDay(String restDay) {
        if (CommonUtility.isNotEmpty(restDay)) {
            this.restDay = "●" + restDay.replace("\n", "\n●");
        } else {
            this.restDay = restDay;
        }
    }

    /**
     * 休日（記事付き）設定.
     * @param restDayKiji 休日（記事付き）
     */
    public void setRestDayKiji(String restDayKiji) {
        if (CommonUtility.isNotEmpty(restDayKiji)) {
            this.restDayKiji = "●" + restDayKiji.replace("\n", "\n●");
        } else {
            this.restDayKiji = restDayKiji;
        }
    }

    /**
     * 発着情報設定.
     * @param depInfo 発着情報
     */
    public void setDepInfo(String depInfo) {
        // Departure and arrival info is marked like the other text columns, unlike setArvInfo
        // below, which is the only setter that stores its value raw.
        if (CommonUtility.isNotEmpty(depInfo)) {
            this.depInfo = "●" + depInfo.replace("\n", "\n●");
        } else {
            this.depInfo = depInfo;
        }
    }

    /**
     * 到着駅設定.
     * @param arvInfo 到着駅
     */
    public void setArvInfo(String arvInfo) {
        // Stores column 11 as given, with no marker added, although any "%0a" in it was already
        // turned into a newline by the constructor.
        this.arvInfo = arvInfo;
    }

    /**
     * 設備設定.
     * @param equip 設備
     */
    public void setEquip(String equip) {
        if (CommonUtility.isNotEmpty(equip)) {
            this.equip = "●" + equip.replace("\n", "\n●");
        } else {
            this.equip = equip;
        }
    }

    /**
     * 設備（記事付き）設定.
     * @param equipKiji 設備（記事付き）
     */
    public void setEquipKiji(String equipKiji) {
        if (CommonUtility.isNotEmpty(equipKiji)) {
            this.equipKiji = "●" + equipKiji.replace("\n", "\n●");
        } else {
            this.equipKiji = equipKiji;
        }
    }

    /**
     * 記事設定.
     * @param kiji 記事
     */
    public void setKiji(String kiji) {
        // Column 14 is the last one the constructor reads. It is marked like the rest, so a note
        // of N lines reads back with N markers.
        if (CommonUtility.isNotEmpty(kiji)) {
            this.kiji = "●" + kiji.replace("\n", "\n●");
        } else {
            this.kiji = kiji;
        }
    }

}
