/*
 * A custom View that draws one timetable cell, either as a vertical stack of images read from the
 * app's files directory or as text in one of several layouts. Setters fill in the fields, and
 * onDraw then chooses the drawing path by precedence: an image path comes first, then text
 * containing a newline, then the vertical flag, then the English language code, and otherwise
 * plain centered text. Before an image can be drawn, setImagePath must be called so that the
 * bitmaps array matches the newline-separated path list. Processed bitmaps are kept in a static
 * cache keyed by file name and shared by every instance.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.utils.TypefaceManager;

public class TableCellTextView extends View {
    /**
     * Static, so a file is decoded and whitened once for the whole process, and nothing in this
     * class ever removes an entry.
     */
    private static final Map<String, Bitmap> cache = new HashMap<>();
    /**
     * The size is in pixels, because it goes straight to Paint.setTextSize.
     */
    private int fTextSize = 20;
    /**
     * Only the value "1" has an effect: it gives a skew of -0.25 in the single-line paths.
     */
    private String italic;
    private String color;
    private TextPaint textPaint;
    private Paint pt;
    private RectF r;
    private String text;
    /**
     * The value "1" selects the vertical drawText layout, and any other value falls through to the
     * horizontal paths.
     */
    private String flag;
    private String lang;
    private Matrix matrix;
    private String imagePath;
    /**
     * Holds one slot per path in imagePath; a slot stays null when its file could not be decoded.
     */
    private Bitmap [] bitmaps;
	private int imageHs;
    private Context context;
    private float scale;
    private boolean bold;
    private float imageScale;
    private boolean unLineflag;
    private int mBackgroundResourceId;

    /**
     * Fixes the cell size through LinearLayout params, so the parent is expected to be a
     * LinearLayout; the tag lets other code find cells by that string.
     */
    public TableCellTextView(Context context, int width, int height) {
        super(context);
        this.textPaint = new TextPaint();
        this.pt = new Paint();
        this.r = new RectF();
        this.text = "";
        this.flag = "0";
        this.matrix = new Matrix();
        this.imageScale = 1.0f;
        this.scale = 1.0f;
        this.color = "#000000";
        this.mBackgroundResourceId = -1;
        this.context = context;
        this.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        this.setTag("TableCellTextView");
    }

    public TableCellTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.textPaint = new TextPaint();
        this.pt = new Paint();
        this.r = new RectF();
        this.text = "";
        this.flag = "0";
        this.matrix = new Matrix();
        this.imageScale = 1.0f;
        this.scale = 1.0f;
        this.color = "#000000";
        this.mBackgroundResourceId = -1;
        this.context = context;
        this.setTag("TableCellTextView");
    }


    public String getItalic() {
        return this.italic;
    }

    public void setItalic(String italic) {
        this.italic = italic;
    }

    public boolean isUnLineflag() {
        return this.unLineflag;
    }

    public void setUnLineflag(boolean unLineflag) {
        this.unLineflag = unLineflag;
    }

    public String getFlag() {
        return this.flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The drawing rectangle is the full view inset by 1 pixel on each side, so a 100-wide view
        // gives r.left 1 and r.width 98 for the centering maths below.
        this.r.set(0.0f, 0.0f, (float) this.getWidth(), (float) this.getHeight());
        this.r.inset(1.0f, 1.0f);
        if (CommonUtility.isNotEmpty(this.imagePath)) {
            this.drawImage(canvas);
        } else if (this.text.contains("\n")) {
            this.drawTextMulLine(canvas);
        } else if ("1".equals(this.flag)) {
            this.drawText(canvas);
        } else if ("1".equals(this.lang)) {
            this.drawTextNormal_en(canvas);
        } else {
            this.drawTextNormal(canvas);
        }

    }

    /**
     * Draws one line centered in the cell; text longer than 5 characters is drawn 5 pixels
     * smaller, so the default 20 becomes 15.
     */
    public void drawTextNormal(Canvas canvas) {
        // Resetting clears bold, skew and color from the previous draw, because the same Paint is
        // reused and fake-bold is only ever switched on.
        this.pt.reset();
        setCustomTypeface(this.pt);
        this.pt.setAntiAlias(true);
        this.pt.setShader((Shader) null);
        if (this.text.length() > 5) {
            this.pt.setTextSize((float) (this.fTextSize - 5));
        } else {
            this.pt.setTextSize((float) this.fTextSize);
        }

        if (this.unLineflag) {
            this.pt.setUnderlineText(true);
        } else {
            this.pt.setUnderlineText(false);
        }

        if (this.getBold()) {
            this.pt.setFakeBoldText(true);
        }

        // Black is skipped because a reset Paint is already black. Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        if (!"#000000".equals(this.color)) {
            this.pt.setColor(Color.parseColor(this.color));
        }

        if ("1".equals(this.italic)) {
            this.pt.setTextSkewX(-0.25f);
        }

        // Horizontal centering is left + width/2 - textWidth/2 in integer shifts; with left 1,
        // width 98 and text 40 wide, the text starts at x 30.
        int _x = (int) this.r.left + ((int) this.r.width() >> 1) - ((int) this.pt.measureText(this.text) >> 1);
        // Centers the text's ascent-to-descent box vertically and converts to a baseline: height
        // 50, text height 23 and bottom 6 give 50 - 13 - 6 = 31.
        int _y = (int) (this.getHeight() - (this.getHeight() - this.getTextHeight(this.pt)) / 2 - this.pt.getFontMetrics().bottom);
        canvas.drawText(this.text, (float) _x, (float) _y, this.pt);
    }

    /**
     * English variant: it does not use the custom typeface, keeps the full text size, and trims
     * overflowing text with an ellipsis instead of shrinking it.
     */
    public void drawTextNormal_en(Canvas canvas) {
        this.pt.reset();
        this.pt.setAntiAlias(true);
        this.pt.setShader((Shader) null);
        this.pt.setTextSize((float) this.fTextSize);
        if (this.unLineflag) {
            this.pt.setUnderlineText(true);
        } else {
            this.pt.setUnderlineText(false);
        }

        boolean isOver = false;

        float composeWidth;
        // The first check measures the whole text; after that, each step drops one character and
        // measures the remainder plus the ellipsis. The view must be wider than the ellipsis plus
        // 2 pixels, or trimming runs down to an empty string and substring throws.
        for (composeWidth = this.pt.measureText(this.text); composeWidth > (float) (this.getWidth() - 2); composeWidth = this.pt.measureText(this.text + "\u2026")) {
            this.text = this.text.substring(0, this.text.length() - 1);
            isOver = true;
        }

        if (isOver) {
            // The trimmed result is written back into the text field, so later draws start from
            // the shortened string.
            this.text += "\u2026";
        }

        if (!"#000000".equals(this.color)) {
            this.pt.setColor(Color.parseColor(this.color));
        }

        if ("1".equals(this.italic)) {
            this.pt.setTextSkewX(-0.25f);
        }

        int _x = (int) this.r.left + ((int) this.r.width() >> 1) - ((int) this.pt.measureText(this.text) >> 1);
        int _y = (int) (this.getHeight() - (this.getHeight() - this.getTextHeight(this.pt)) / 2 - this.pt.getFontMetrics().bottom);
        canvas.drawText(this.text, (float) _x, (float) _y, this.pt);
    }

    /**
     * Lays out text containing newlines with StaticLayout, centered horizontally within r.width
     * and wrapping further where needed.
     */
    public void drawTextMulLine(Canvas canvas) {
        canvas.save();
        this.textPaint.reset();
        setCustomTypeface(this.textPaint);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setShader((Shader) null);
        this.textPaint.setTextSize((float) this.fTextSize);
        this.textPaint.setUnderlineText(false);
        if (!"#000000".equals(this.color)) {
            this.textPaint.setColor(Color.parseColor(this.color));
        }

        StaticLayout tempStaticLayout = new StaticLayout(this.text, this.textPaint, (int) this.r.width(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
        // Shifts the canvas down by half the spare height, so the block of lines is vertically
        // centered; save and restore undo this shift for the next draw.
        canvas.translate(0.0F, (float) ((this.getHeight() - tempStaticLayout.getHeight()) / 2));
        tempStaticLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Keeps only the first two lines, trims the first to the view width with an ellipsis, and
     * stores the result back into text. It needs at least one newline, or index 1 of the split
     * throws.
     */
    public void drawTextMulLine_en(Canvas canvas) {
        canvas.save();
        this.textPaint.reset();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setShader((Shader) null);
        this.textPaint.setTextSize((float) this.fTextSize);
        this.textPaint.setUnderlineText(false);
        if (!"#000000".equals(this.color)) {
            this.textPaint.setColor(Color.parseColor(this.color));
        }

        boolean flag = false;
        String oneLine = this.text.split("\n")[0];
        float tempSize;
        // The test is >=, so a line exactly width-2 wide is trimmed as well.
        for (tempSize = this.textPaint.measureText(oneLine); tempSize >= (float) (this.getWidth() - 2); tempSize = this.textPaint.measureText(oneLine + "\u2026")) {
            oneLine = oneLine.substring(0, oneLine.length() - 1);
            flag = true;
        }

        if (flag) {
            oneLine = oneLine + "\u2026";
        }

        this.text = oneLine + "\n" + this.text.split("\n")[1];
        StaticLayout tempStaticLayout = new StaticLayout(this.text, this.textPaint, (int) this.r.width(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
        canvas.translate(0.0F, (float) ((this.getHeight() - tempStaticLayout.getHeight()) / 2));
        tempStaticLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Stacks the bitmaps from top to bottom, each scaled by imageScale and centered horizontally;
     * a null slot is skipped and adds no height.
     */
    private void drawImage(Canvas canvas) {
        canvas.save();
        Paint paint = new Paint();
        String [] paths=imagePath.split("\n");
        int tempHeight=0;
        for(int i=0;i<paths.length;i++){
            Bitmap temp=bitmaps[i];

            this.matrix.reset();
            if(temp!=null){
                float tempSize;
                // Spare width after scaling; half of it is the left offset. For example, a
                // 40-pixel-wide bitmap at scale 2 in a 100-wide view is placed at x 10.
                tempSize = (float) getWidth()-((float) temp.getWidth() * this.imageScale);

                this.matrix.postScale(this.imageScale, this.imageScale);
                this.matrix.postTranslate((int) (tempSize / 2.0F), tempHeight);
                canvas.drawBitmap(temp, this.matrix, paint);
                tempHeight+=(temp.getHeight()*imageScale);
            }

        }
        canvas.restore();
    }

    /**
     * The name is resolved relative to the app's internal files directory;
     * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
     */
    public Bitmap loadImage(String file) {
        Bitmap bitmap1 = BitmapFactory.decodeFile(this.context.getFilesDir() + "/" + file);
        return bitmap1;
    }

    /**
     * Builds a new ARGB_8888 bitmap in which every pixel exactly equal to c becomes fully
     * transparent (0); the input bitmap is read but not changed.
     */
    public static Bitmap setTransparent(Bitmap bitmap, int c) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixel = new int[width * height];
        bitmap.getPixels(pixel, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        for(int i = 0; i < pixel.length; ++i) {
            if (pixel[i] == c) {
                pixel[i] = 0;
            }
        }

        bitmap = Bitmap.createBitmap(pixel, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        return bitmap;
    }

    /**
     * Draws the text as a vertical column. Brackets, corner brackets, the long vowel mark, period,
     * hyphen and wave dash are turned sideways, and every other character is drawn upright and
     * centered horizontally. tempY carries the running vertical position from one character to the
     * next.
     */
    public void drawText(Canvas canvas) {
        Paint paint = new Paint();
        setCustomTypeface(paint);
        paint.setAntiAlias(true);
        paint.setShader((Shader) null);
        paint.setTextSize((float) this.fTextSize);
        paint.setUnderlineText(false);
        if (!"#000000".equals(this.color)) {
            paint.setColor(Color.parseColor(this.color));
        }

        int tempY = 0;
        boolean flag = false;
        // Text containing "..." uses a different starting offset, which centers the column as if
        // it were shorter.
        if (this.text.contains("...")) {
            flag = true;
        }

        // Depending on the Java version, split("") may or may not produce a leading empty string.
        // The block below adds one when it is missing, so the real characters always sit at
        // indexes 1 to xAxis-1 and index-1 is always valid.
        String[] oneStr = this.text.split("");
        int xAxis = oneStr.length;
        int hs = this.getHeight();
        int singleTextHeight = this.getTextHeight(paint);
        int textLen = this.text.length();
        if(xAxis>0) {
            if (!oneStr[0].equals("")) {
                ++xAxis;
                String[] temp = { "" };
                String[] tempTemp = new String[xAxis];
                System.arraycopy(temp, 0, tempTemp, 0, 1);
                System.arraycopy(oneStr, 0, tempTemp, 1, oneStr.length);
                oneStr = tempTemp;
            }
        }
        int _value = 0;
        // baseline offset of the last rotated character
        int rotatedY = 0;

        for(int index = 1; index < xAxis; ++index) {
            canvas.save();
            if (!")".equals(oneStr[index]) && !"(".equals(oneStr[index]) && !")".equals(oneStr[index]) && !"(".equals(oneStr[index]) && !"\u300c".equals(oneStr[index]) && !"\u300d".equals(oneStr[index]) && !"\u30fc".equals(oneStr[index]) && !".".equals(oneStr[index]) && !"-".equals(oneStr[index]) && !"\uff5e".equals(oneStr[index])) {
                int _x = (int) this.r.left + ((int) this.r.width() >> 1) - ((int) paint.measureText(oneStr[index]) >> 1);
                if (tempY == 0) {
                    if (!flag) {
                        // The first upright glyph starts so that the column is roughly centered;
                        // with height 200, glyph height 20 and 5 characters, tempY = (200 -
                        // 20*3.5)/2 = 65.
                        tempY = (int)(hs -(double) singleTextHeight *((double)textLen-1.5)) /2;
                    } else {
                        // With "..." present: (200 - (5-4)*20)/2 = 90 for the same numbers.
                        tempY = (hs - (textLen - 4) * singleTextHeight) / 2;
                    }
                } else {
                    tempY += singleTextHeight;
                }
                // After a sideways bracket, the next upright glyph is moved up by a quarter of the
                // glyph height; after a long vowel mark, it is moved down by 4 scaled pixels.
                if (")".equals(oneStr[index-1])||"(".equals(oneStr[index-1])) {
                    tempY -= singleTextHeight / 4;
                }
                if("\u30fc".equals(oneStr[index-1])){
                    tempY = (int) (tempY + 4*this.scale);
                }
                canvas.drawText(oneStr[index], (float)_x, (float)tempY, paint);
                canvas.restore();
            } else {
                boolean isShort = false;
                // A sideways character at index 1 starts the column itself, and isShort marks that
                // case for the offset and advance chosen below.
                if (_value == 0 && index==1) {
                    if (!flag) {
                        _value=(hs - singleTextHeight * textLen) / 2;
                    } else {
                        _value=(hs - (textLen - 2) * singleTextHeight) / 2;
                    }
                    isShort = true;
                } else {
                    // Otherwise the sideways glyph's position along the column is the last tempY
                    // plus a fixed scaled gap that depends on the character.
                    if (".".equals(oneStr[index])) {
                        _value =(int)( tempY + 8 *this.scale);
                    } else if (")".equals(oneStr[index])||"(".equals(oneStr[index])) {
                        _value=(int) (tempY+ 10*this.scale);
                    }else if ("-".equals(oneStr[index])) {
                        _value = (int) (tempY + 12*this.scale);
                    }else {
                        _value = (int) (tempY + 5*this.scale);
                    }
                }
                int hs0=0;
                // rotatedY is the negated horizontal position: after a 90-degree rotation, the old
                // x axis becomes -y, so a cell-centered hs0 is drawn at y = -hs0 minus a
                // per-character dimension offset.
                if(rotatedY==0&&index==1) {
                    hs0 =(int) (((int) this.r.left + (int) this.r.width()-singleTextHeight)/2+paint.getFontMetrics().bottom-this.scale*3);
                }else{
                    hs0 =(int) this.r.left + ((int) this.r.width() >> 1) - (singleTextHeight >> 1);
                }
                if (".".equals(oneStr[index])) {
                    rotatedY =  (int) (-1 * hs0 -getResources().getDimensionPixelSize(R.dimen.sign_4)*this.scale);

                } else if (")".equals(oneStr[index])||"(".equals(oneStr[index])) {
                    if(isShort) {
                        rotatedY =  (int) (-1 * hs0 -getResources().getDimensionPixelSize(R.dimen.sign_1)*this.scale);
                    }else{
                        rotatedY =  (int) (-1 * hs0 -getResources().getDimensionPixelSize(R.dimen.sign_2)*this.scale);
                    }

                } else if ("-".equals(oneStr[index])) {
                    rotatedY =  (int) (-1 * hs0 -getResources().getDimensionPixelSize(R.dimen.sign_5)*this.scale);

                } else if("\u30fc".equals(oneStr[index])){
                    rotatedY =  (int) (-1 * hs0 -getResources().getDimensionPixelSize(R.dimen.sign_3)*this.scale);

                }else if("\uff5e".equals(oneStr[index])){
                    rotatedY =  (int) (-1 * hs0 -getResources().getDimensionPixelSize(R.dimen.sign_6)*this.scale);
                }else {
                    rotatedY =  (int) (-1 * hs0 -getResources().getDimensionPixelSize(R.dimen.sign_7)*this.scale);

                }
                // The wave dash is not rotated but reflected across the diagonal by a matrix that
                // swaps x and y, so its drawing y is -rotatedY plus half a glyph height instead of
                // rotatedY.
                if("\uff5e".equals(oneStr[index])){
                        float[] values = {
                                0, 1, 0,
                                1, 0, 0,
                                0, 0, 1
                        };
                        Matrix matrix = new Matrix();
                        matrix.setValues(values);
                        canvas.concat(matrix);

                }else{
                    canvas.rotate(90);
                }
                // Two sideways brackets in a row are pulled half a glyph height closer together.
                if (")".equals(oneStr[index-1])||"(".equals(oneStr[index-1])) {
                    _value-=singleTextHeight/2;
                }
                if("\uff5e".equals(oneStr[index])){
                    canvas.drawText(oneStr[index], (float) _value, -rotatedY+singleTextHeight/2, paint);
                }else {
                    canvas.drawText(oneStr[index], (float) _value, (float) rotatedY, paint);
                }
                canvas.restore();
                // The next character's position comes from this glyph's position plus a scaled
                // step: 23 for most characters and for a bracket at the column start, 15 for other
                // brackets, 13 for a hyphen, and no advance after a period.
                if (".".equals(oneStr[index])) {
                    tempY = _value;
                } else if (")".equals(oneStr[index])||"(".equals(oneStr[index])) {
                    if(isShort) {
                        tempY = (int) (_value + 23*this.scale);
                    }else{
                        tempY = (int) (_value + 15 *this.scale);
                    }
                }else if ("-".equals(oneStr[index])) {
                    tempY=(int) (_value+ 13*this.scale);
                }  else {
                    tempY = (int) (_value + 23 *this.scale);
                }
            }
        }
    }

    /**
     * Two overloads, for TextPaint and plain Paint; both leave the paint's typeface unchanged when
     * the manager has no custom one.
     */
    private void setCustomTypeface(TextPaint paint) {
        Typeface t = TypefaceManager.getInstance().getCustomTypeface();
        if (t != null) paint.setTypeface(t);
    }

    private void setCustomTypeface(Paint paint) {
        Typeface t = TypefaceManager.getInstance().getCustomTypeface();
        if (t != null) paint.setTypeface(t);
    }

    public String getImagePath() {
        return this.imagePath;
    }

    /**
     * Splits the newline-separated list and fills bitmaps by index, so drawImage's loop over the
     * same split lines up with it. An empty or null path leaves bitmaps as it was.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        String [] paths;
        if (CommonUtility.isNotEmpty(imagePath)) {
            paths = imagePath.split("\n");
            this.imageHs =0;
            int bSize=paths.length;
            this.bitmaps=new Bitmap[bSize];

            for(int i=0;i< bSize;i++) {
                // A cache hit reuses the already processed bitmap. On a miss the file is loaded,
                // its pure white pixels are made transparent, and the result is cached. A file
                // that fails to decode leaves its entry null.
                Bitmap temp = cache.get(paths[i]);
                if (temp == null) {
                    temp = this.loadImage(paths[i]);
                    // A failed decode skips the slot, leaving it null, and adds nothing to
                    // imageHs.
                    if (temp == null) {
                        continue;
                    }
                    this.bitmaps[i] = setTransparent(temp, Color.rgb(255, 255, 255));
                    cache.put(paths[i], this.bitmaps[i]);
                }else{
                    this.bitmaps[i]=temp;
                }
                imageHs+=this.bitmaps[i].getHeight();
            }
        }
    }

    /**
     * ascent is negative, so an ascent of -18 and a descent of 5 give a height of 23.
     */
    private int getTextHeight(Paint paint){
        int retVal = (int) (-paint.ascent()+paint.descent());
        return retVal;
    }

    public void setTextSize(int fTextSize) {
        this.fTextSize = fTextSize;
    }

    /**
     * The stored factor is twice the argument, so setImageScale(0.5f) draws images at their
     * natural size.
     */
    public void setImageScale(float f) {
        this.imageScale = 2.0F * f;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public boolean getBold() {
        return this.bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }
}
