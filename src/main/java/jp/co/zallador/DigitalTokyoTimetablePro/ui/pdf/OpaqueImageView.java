/*
 * Always reports itself opaque, so Android can skip drawing whatever lies behind the page image.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui.pdf;

import android.content.Context;
import android.widget.ImageView;

/**
 * 不透明な ImageView（ページの画像は全面を塗るので、下を描かなくてよい）
 */
public class OpaqueImageView extends ImageView {

	public OpaqueImageView(Context context) {
		super(context);
	}

	@Override
	public boolean isOpaque() {
		return true;
	}
}
