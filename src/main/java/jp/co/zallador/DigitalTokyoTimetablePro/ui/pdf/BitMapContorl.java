/*
 * Holds one bitmap under a lock: setting a new one recycles the previous bitmap if it is not
 * already recycled, while drop forgets it without recycling.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui.pdf;

import android.graphics.Bitmap;

public class BitMapContorl {
	private Bitmap bm = null;
	public synchronized void setBm(Bitmap inbm){
		if (bm!=null&&bm.isRecycled()==false){
			bm.recycle();
		}
		bm=inbm;
	}
	public synchronized void drop(){
		bm=null;
	}
	public synchronized Bitmap getBm(){
		return bm;
	}
}
