package jp.co.zallador.DigitalTokyoTimetablePro.entity;

import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/**
 * 編成表詳細情報
 *
 */
public class HenseiHyoDetailJoho {


	/** タイトル */
	private String title;

	/** 左側 */
	private String leftSide;

	/** 図のイメージパス */
	private String imagePath;

	/** 右側 */
	private String rightSide;

	/** コメント */
	private String comment;

	/**
	 * @param params
	 */
	public HenseiHyoDetailJoho(String params) {

		// A trailing comma gets a space appended; with split limit -1 the last field then becomes
		// " " instead of "".
		if (params.endsWith(",")) {
			params = params + " ";
		}
		// The escape "%0a" becomes a real newline before splitting, so a newline never affects the
		// field boundaries.
		params = params.replace("%0a", "\n");
		// Needs at least five fields or throws ArrayIndexOutOfBoundsException.
		String[] param = params.split(",",-1);
		//タイトル
		setTitle(param[0]);
		//左側
		if( param[1] != null ){
			// Puts a line break before each "【↓" marker, for example "A【↓B" becomes "A\n【↓B". The
			// null check never fails because split elements are never null.
			param[1] = param[1].replaceAll("【↓","\n【↓");
		}
		setLeftSide(param[1]);
		//図のイメージパス
		setImagePath(param[2]);
		//右側
		setRightSide(param[3]);
		//コメント
		setComment(param[4]);
	}

	/**
	 * タイトルを取得します。
	 *
	 * @return タイトル
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 左側を取得します。
	 *
	 * @return 左側
	 */
	public String getLeftSide() {
		return leftSide;
	}

	/**
	 * 図のイメージパスを取得します。
	 *
	 * @return 図のイメージパス
	 */
	public String getImagePath() {
		return imagePath;
	}

	/**
	 * 右側を取得します。
	 *
	 * @return 右側
	 */
	public String getRightSide() {
		return rightSide;
	}

	/**
	 * コメントを取得します。
	 *
	 * @return コメント
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * タイトルを設定します。
	 *
	 * @param title
	 *            タイトル
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 左側を設定します。
	 *
	 * @param leftSide
	 *            左側
	 */
	public void setLeftSide(String leftSide) {
		this.leftSide = leftSide;
	}

	/**
	 * 図のイメージパスを設定します。
	 *
	 * @param imagePath
	 *            図のイメージパス
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * 右側を設定します。
	 *
	 * @param rightSide
	 *            右側
	 */
	public void setRightSide(String rightSide) {
		this.rightSide = rightSide;
	}

	/**
	 * コメントを設定します。
	 * 各行の先頭に「●」を付けます。
	 *
	 * @param comment
	 *            コメント
	 */
	public void setComment(String comment) {
		if(CommonUtility.isNotEmpty(comment)){
			// Prefixes every line, for example "a\nb" becomes "●a\n●b". Null or empty comments are
			// stored unchanged.
			this.comment = "●" + comment.replace("\n", "\n●");
		} else{
			this.comment = comment;
		}
	}

}
