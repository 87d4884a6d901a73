/*
 * Reads layout sizes, text sizes and zoom limits from the Android resources of the given Context
 * once, in the constructor, into public final fields that cannot change afterwards. Pixel sizes
 * come from dimen resources, while text sizes and zoom limits are stored as string resources and
 * parsed into numbers, so a malformed string makes construction throw NumberFormatException.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

import android.content.Context;
import android.content.res.Resources;

import jp.co.zallador.DigitalTokyoTimetablePro.R;

/***
 * 乗換案内リソースファイルセットクラス
 *
 */
public class DT00900ResourceSet {
    /**
     * Row heights in pixels, each read from the dimen resource with the matching name; the values
     * follow the device's display metrics and any qualified resource folders.
     */
    public final int unitHeightA00;
    public final int unitHeightA01;
    public final int unitHeightB01;
    public final int unitHeightB02;
    public final int unitHeightB03;
    public final int unitHeightB03Blank;
    public final int unitHeightB04;
    public final int unitHeightB05;
    public final int unitHeightB06;
    public final int unitHeightB07;
    public final int unitHeightB08;
    public final int unitHeightB09;
    public final int unitHeightB11;
    public final int unitHeightB12;
    public final int unitHeightB13;
    public final int unitHeightB14;
    public final int unitHeightB15;
    public final int unitHeightB16;
    public final int unitHeightB17;
    public final int unitHeightB18;
    public final int unitHeightB19;
    public final int unitHeightC01;
    /**
     * Widths in pixels from the unit_width resources.
     */
    public final int unitWidth;
    public final int unitWidthA01Tv1;
    public final int unitWidthA01Tv2;
    public final int dt00900BtnUnkojohoHeight;
    /**
     * Plain integers parsed from string resources, not converted by display density.
     */
    public final int textSize;
    public final int textSizeB13;
    public final int textSizeA01_B17;
    public final int textSizeB03DT0900;
    /**
     * Zoom limits parsed from string resources as floats.
     */
    public final float maxZoomScale;
    public final float minZoomScale;


    /**
     * The Context must allow resource access when this runs, and every field is assigned here
     * because all of them are final.
     */
    public DT00900ResourceSet(Context context) {
        Resources mResorces = context.getResources();
        // getDimensionPixelSize rounds the dimension to whole pixels and returns at least 1 for
        // any nonzero value.
        unitHeightA00 = mResorces.getDimensionPixelSize(R.dimen.unit_height_A00);
        unitHeightA01 = mResorces.getDimensionPixelSize(R.dimen.unit_height_A01);
        unitHeightB01 = mResorces.getDimensionPixelSize(R.dimen.unit_height_B01);
        unitHeightB02 = mResorces.getDimensionPixelSize(R.dimen.unit_height_B02);
        unitHeightB03 = mResorces.getDimensionPixelSize(R.dimen.unit_height_B03);
        unitHeightB03Blank = mResorces.getDimensionPixelSize(R.dimen.unit_height_B03_blank);
        unitHeightB04 = mResorces.getDimensionPixelSize(R.dimen.unit_height_B04);
        unitHeightB05 = mResorces.getDimensionPixelSize(R.dimen.unit_height_B05);
        unitHeightB06 = mResorces.getDimensionPixelSize(R.dimen.unit_height_B06);
        unitHeightB07 = mResorces.getDimensionPixelSize(R.dimen.unit_height_B07);
        unitHeightB08 = mResorces.getDimensionPixelSize(R.dimen.unit_height_B08);
        unitHeightB09 = mResorces.getDimensionPixelSize(R.dimen.unit_height_B09);
        unitHeightB11 = mResorces.getDimensionPixelSize(R.dimen.unit_height_B11);
        unitHeightB12 = mResorces.getDimensionPixelSize(R.dimen.unit_height_B12);
        unitHeightB13 = mResorces.getDimensionPixelSize(R.dimen.unit_height_B13);
        unitHeightB14 = mResorces.getDimensionPixelSize(R.dimen.unit_height_B14);
        unitHeightB15 = mResorces.getDimensionPixelSize(R.dimen.unit_height_B15);
        unitHeightB16 = mResorces.getDimensionPixelSize(R.dimen.unit_height_B16);
        unitHeightB17 = mResorces.getDimensionPixelSize(R.dimen.unit_height_B17);
        unitHeightB18 = mResorces.getDimensionPixelSize(R.dimen.unit_height_B18);
        unitHeightB19 = mResorces.getDimensionPixelSize(R.dimen.unit_height_B19);
        unitHeightC01 = mResorces.getDimensionPixelSize(R.dimen.unit_height_C01);

        unitWidth = mResorces.getDimensionPixelSize(R.dimen.unit_width);
        unitWidthA01Tv1 = mResorces.getDimensionPixelSize(R.dimen.unit_width_A01_tv1);
        unitWidthA01Tv2 = mResorces.getDimensionPixelSize(R.dimen.unit_width_A01_tv2);

        dt00900BtnUnkojohoHeight = mResorces.getDimensionPixelSize(R.dimen.dt00900_btnUnkojoho_height);

        // Integer.parseInt rejects decimals and surrounding spaces, so these strings must hold
        // bare whole numbers such as 14.
        textSize = Integer.parseInt(mResorces.getString(R.string.textSize));
        textSizeB13 = Integer.parseInt(mResorces.getString(R.string.textSize_B13));
        textSizeA01_B17 = Integer.parseInt(mResorces.getString(R.string.textSize_A01_B17));
        textSizeB03DT0900 = Integer.parseInt(mResorces.getString(R.string.text_Size_B03_DT0900));

        // Float.parseFloat accepts forms such as 3.0 or 0.5 and, unlike parseInt, ignores leading
        // and trailing whitespace.
        maxZoomScale = Float.parseFloat(context.getResources().getString(R.string.maxZoomScale));
        minZoomScale = Float.parseFloat(context.getResources().getString(R.string.minZoomScale));

    }


 }
