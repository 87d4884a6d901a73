/*
 * Shows a large map image that the user can pan and pinch-zoom. A downsampled copy of the whole
 * image is drawn as a backdrop, and full-resolution 256-pixel tiles are decoded for the visible
 * area on a thread pool and drawn over it. Gestures change offsetX, offsetY and currentScale,
 * rebuild the matrix through fitTrans, and queue updateImage. onDraw then places the backdrop and
 * the tiles from the matrix's translate and scale. The load methods reset state and set fileName
 * before decoding. Background tile work compares its own file name with fileName and stops when
 * they differ. The lock field lets a newer tile pass cancel an older one.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.PopupWindow;

import java.lang.ref.SoftReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00500;

public class MapView extends View {

	public static final String TAG = MapView.class.getName();

	/**
	 * Rectangle in map pixels that the popup is tied to when no flash is shown: left/top corner
	 * and right/bottom corner. onScroll scales it and adds the pan offsets, then hides the popup
	 * or moves it to the right/bottom corner.
	 */
	private float winLX, winLY, winRX, winRY;
	/**
	 * Dismissed on every tap-up and repositioned on every scroll step. It is null until a caller
	 * sets it.
	 */
	private PopupWindow win;

	public float getWinLX() {
		return winLX;
	}

	public void setWinLX(float winLX) {
		this.winLX = winLX;
	}

	public float getWinLY() {
		return winLY;
	}

	public void setWinLY(float winLY) {
		this.winLY = winLY;
	}

	public float getWinRX() {
		return winRX;
	}

	public void setWinRX(float winRX) {
		this.winRX = winRX;
	}

	public float getWinRY() {
		return winRY;
	}

	public void setWinRY(float winRY) {
		this.winRY = winRY;
	}

	public PopupWindow getWin() {
		return win;
	}

	public void setWin(PopupWindow win) {
		this.win = win;
	}

	private Executor executor;
	private int cpuCoreNumber;
	private boolean centerFlg;
	private float centerX;
	private float centerY;
	private String fileName;
	private Matrix matrix;
	/**
	 * Zoom bounds applied by onScale through clamp. For example, a scale of 1.2 multiplied by a
	 * factor of 4 gives 4.8, which is clamped to 4.0.
	 */
	public float maxZoomIn = 4.0f;
	public float minZoomOut = 0.7f;
	private float currentScale = 1.0f;
	/**
	 * Scale before the current pinch step; onScale divides by it to get the step ratio.
	 */
	private float lastScale;
	private float ratio;
	private PointF midPoint;
	private Rect scaledRect;
	private Rect dest;
	/**
	 * Full pixel size of the map image. It is recorded by the bounds pass of loadBitmap (sample 2)
	 * or loadBitmapFor100 (sample 4) and is zero until then, which onDraw checks. It is also the
	 * content size used for edge clamping.
	 */
	int width, height;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleGestureDetector;
	private PointF touchPos;
	private PointF touchPosOnMap;
	private OnSingleTapListener onSingleTapListener;

	private OnActionListener onActionListener;

	private FlashPoint flashPoint;

	private boolean enableFlash;

	private Context context;

	/**
	 * onDraw paints nothing until a load method or region loading sets this.
	 */
	private boolean redraw;

	/**
	 * Tile grid indexed [column][row], sized region_w_count by region_h_count. It is null before
	 * loadRegions and after recycleRegions.
	 */
	private Region[][] regions;

	/**
	 * True from a full load until loadRegions finishes for the same file. While it is set,
	 * onDraw's centering does not queue a tile update, and updateRegions derives the offsets from
	 * centerX/centerY itself.
	 */
	private boolean loadFlg;

	/**
	 * Set during each pinch step so that only the scaled backdrop is drawn. A runnable posted 500
	 * ms later clears it, after which tiles are drawn again.
	 */
	private boolean noRefreshFlg;

	Paint paint;
	/**
	 * Nine-element buffer for Matrix.getValues, reused on every frame.
	 */
	float[] values;

	private RectF flashRect;

	/**
	 * Edge correction the last single-finger scroll would have needed at its proposed offset. A
	 * value beyond ±1 means the drag pushed past an edge; onFling reads the sign to pick a
	 * direction.
	 */
	private float mFixTransX;
	private float mFixTransY;

	public MapView(Context context) {
		super(context);

		paint = new Paint();
		values = new float[9];

		// フラッシュ表示範囲
		flashRect = new RectF();

		// パン操作変数
		offsetX = 0;
		offsetY = 0;

		// リージョンカウント変数
		region_w_count = 0;
		region_h_count = 0;

		this.context = context;

		// Activityを保持
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		}

		init();
	}

	/**
	 * Token of the newest tile pass: each updateRegions run stores its own runnable here. A
	 * running pass stops at its next tile once another pass has replaced it.
	 */
	private Runnable lock = null;
	private Bitmap scaledOrgBitmap = null;
	/**
	 * Previous backdrop, handed over by the load methods instead of being recycled. recycle()
	 * frees it if it is still reachable.
	 */
	private SoftReference<Bitmap> lastScaledOrgBitmap = null;

	/**
	 * Tile range handled by the last pass; updateRegions does nothing when the new range equals
	 * it. Load methods reset it to zero.
	 */
	private int lastStartX = 0;
	private int lastStartY = 0;
	private int lastEndX = 0;
	private int lastEndY = 0;

	private int onScrollCount = 0;

	/**
	 * Fling speed in pixels per second that an axis must exceed before onFling asks the host
	 * activity to move the map.
	 */
	private int SWIPE_MIN_VELOCITY = 3000;

	private Activity mActivity;

	private void init() {
		cpuCoreNumber = Runtime.getRuntime().availableProcessors();
		// Fixed pool with one thread per core. Every pan or zoom step queues a tile pass here, so
		// passes can run concurrently and rely on lock to cancel each other.
		executor = Executors.newFixedThreadPool(cpuCoreNumber);

		scaledRect = new Rect();
		dest = new Rect();
		matrix = new Matrix();
		midPoint = new PointF();
		touchPos = new PointF();
		touchPosOnMap = new PointF();

		flashPoint = new FlashPoint();
		enableFlash = false;

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			/**
			 * タップした際
			 */
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Raw screen coordinates of the tap. Below, the view's screen position and the pan
				// offset are removed and the result is divided by the scale to get map pixels. For
				// example, raw x 500, view at x 0, offsetX -300 and scale 2 give (500 + 300) / 2 =
				// 400.
				touchPos.x = e.getRawX();
				touchPos.y = e.getRawY();

				// タッチ画面座標
				int[] screen = new int[2]; // 画面座標値
				getLocationOnScreen(screen);
				touchPosOnMap.x = (touchPos.x - (offsetX) - screen[0]) / currentScale;
				touchPosOnMap.y = (touchPos.y - (offsetY) - screen[1]) / currentScale;

				// タップイベントを呼び出す
				if (onSingleTapListener != null) {
					onSingleTapListener.onClick();
				}

				return false;
			}

			/**
			 * クリック
			 */
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// コンテクストタップはウインドウを閉じる
				if (win != null) {
					// Runs on every tap-up, including one that later becomes a confirmed single
					// tap, so any tap closes the popup.
					win.dismiss();
				}

				return super.onSingleTapUp(e);
			}

			/**
			 * スワイプ
			 * 
			 * distanceX距離は引き算されるので、初期値 - 終了値の結果となる
			 * 
			 */
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// シングルタッチのスクロールの場合
				if (e1.getPointerCount() == 1 && e2.getPointerCount() == 1) {

					// スクロールの可否を判断するフラグ設定
					mFixTransX = getFixTrans(offsetX - distanceX, getWidth(), width * currentScale);
					// Records, for each axis, the correction getFixTrans would apply at offset
					// minus distance. For example, with view width 1000, content 2000 and offset
					// -900 moved by 200, the trial offset is -1100, below the minimum of -1000,
					// giving a correction of +100.
					mFixTransY = getFixTrans(offsetY - distanceY, getHeight(), height * currentScale);

					// 移動距離を保持しておく
					mDistanceX = distanceX;
					// GestureDetector reports previous minus current position, so a positive value
					// means the finger moved left or up. onFling compares this sign with the edge
					// correction.
					mDistanceY = distanceY;

					// Pan updates run under the matrix monitor, which onDraw also takes while it
					// draws.
					synchronized (matrix) {
						// Zero-length movements are ignored, so they do not pan the map or queue
						// a tile update.
						if (distanceX != 0 || distanceY != 0) {

							// 移動距離を保持
							moveDistanceX = -distanceX;
							// Negated so that adding it moves the content with the finger.
							moveDistanceY = -distanceY;

							// 移動量を足す
							offsetX = offsetX + moveDistanceX;
							offsetY = offsetY + moveDistanceY;

							matrix.reset();
							matrix.postScale(currentScale, currentScale);
							// Runs after scaling and before translating: it clamps offsetX/offsetY
							// first, so postTranslate and onDraw both use the corrected offsets.
							fitTrans();
							matrix.postTranslate(offsetX, offsetY);

							// 新たに画像を取得
							updateImage(fileName);

							invalidate();
						}
					}
				}

				if (enableFlash) {
					if (win != null) {
						int[] screen = new int[2]; // 画面座標値
						getLocationOnScreen(screen);
						int height = getHeight(); // 縦幅を取得
						int width = getWidth(); // 横幅を取得
						int yAddWin = 0;
						// The flash rectangle's bottom is converted to screen y. If it lies above
						// the view, the popup is pushed down by the gap. If the popup would run
						// past the view's bottom, it is pulled up by the overflow. For example,
						// view top 100, height 800, rectangle bottom 850 and popup height 120 give
						// -(120 - (900 - 850)) = -70.
						if (flashRect.bottom * currentScale + offsetY + screen[1] < screen[1]) {
							yAddWin = (int) (screen[1] - (flashRect.bottom * currentScale + offsetY + screen[1]));
						}
						if ((flashRect.bottom * currentScale + offsetY + screen[1] + win.getContentView().getHeight()) > (screen[1] + height)) {
							yAddWin = -(int) ((win.getContentView().getHeight()) - (screen[1] + height - (flashRect.bottom * currentScale + offsetY + screen[1])));
						}

						// スクロールvs地図領域判定
						if ((flashRect.right * currentScale + offsetX) < 0 || (flashRect.left * currentScale + offsetX) > width || (flashRect.bottom * currentScale + offsetY + screen[1]) < screen[1]
								|| (flashRect.top * currentScale + offsetY + screen[1]) > (screen[1] + height)) {
							// Reached when the rectangle lies wholly left, right, above or below
							// the view. Otherwise the popup moves to the rectangle's bottom-right
							// corner with the same 2×scale margin as the flash outline, and -1
							// keeps its size.
							win.getContentView().setVisibility(View.GONE);
						} else {
							win.getContentView().setVisibility(View.VISIBLE);
							win.update((int) (flashRect.right * currentScale + offsetX + currentScale * 2), (int) (flashRect.bottom * currentScale + offsetY + currentScale * 2 + screen[1] + yAddWin), -1, -1);
						}
					}
				} else {
					if (win != null) {
						int[] screen = new int[2]; // 画面座標値
						getLocationOnScreen(screen);
						int height = getHeight(); // 縦幅を取得
						int width = getWidth(); // 横幅を取得
						int yAddWin = 0;
						// Same placement as the flash branch, using the winLX..winRY rectangle and
						// no margin.
						if (winRY * currentScale + offsetY + screen[1] < screen[1]) {
							yAddWin = (int) (screen[1] - (winRY * currentScale + offsetY + screen[1]));
						}
						if ((winRY * currentScale + offsetY + screen[1] + win.getContentView().getHeight()) > (screen[1] + height)) {
							yAddWin = -(int) ((win.getContentView().getHeight()) - (screen[1] + height - (winRY * currentScale + offsetY + screen[1])));
						}

						// スクロールvs地図領域判定
						if ((winRX * currentScale + offsetX) < 0 || (winLX * currentScale + offsetX) > width || (winRY * currentScale + offsetY + screen[1]) < screen[1]
								|| (winLY * currentScale + offsetY + screen[1]) > (screen[1] + height)) {
							win.getContentView().setVisibility(View.GONE);
						} else {
							win.getContentView().setVisibility(View.VISIBLE);
							win.update((int) (winRX * currentScale + offsetX), (int) (winRY * currentScale + offsetY + screen[1] + yAddWin), -1, -1);
						}
					}
				}

				return true;
			}

			/**
			 * フリック
			 */
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

				// While the host activity reports a map scroll in progress, flings are consumed
				// and the scroll count is reset.
				if (((DT00500) mActivity).isMapScroll) {
					onScrollCount = 0;
					return true;
				}

				boolean result = false;
				// A fling asks for a neighbouring map only if three things hold: the drag already
				// overshot that edge by more than 1 px, the last move went the same way, and the
				// speed exceeds SWIPE_MIN_VELOCITY. The checks run left, up, right, down, and the
				// first direction the host accepts ends handling. For example, mFixTransX -5,
				// mDistanceX -12 and velocityX 4000 request "left".
				if (mFixTransX < -1f && mDistanceX < 0 && SWIPE_MIN_VELOCITY < Math.abs(velocityX)) {
					result = ((DT00500) mActivity).scrollMapToDirection("left");
					if (result)
						return true;
				}
				if (mFixTransY < -1f && mDistanceY < 0 && SWIPE_MIN_VELOCITY < Math.abs(velocityY)) {
					result = ((DT00500) mActivity).scrollMapToDirection("up");
					if (result)
						return true;
				} if (mFixTransX > 1f && mDistanceX > 0 && SWIPE_MIN_VELOCITY < Math.abs(velocityX)) {
					result = ((DT00500) mActivity).scrollMapToDirection("right");
					if (result)
						return true;
				}
				if (mFixTransY > 1f && mDistanceY > 0 && SWIPE_MIN_VELOCITY < Math.abs(velocityY)) {
					result = ((DT00500) mActivity).scrollMapToDirection("down");
					if (result)
						return true;
				}

				return super.onFling(e1, e2, velocityX, velocityY);
			}

		});

		scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				// Stores the scale at the start of the gesture so the first ratio is taken against
				// it.
				lastScale = currentScale;
				return super.onScaleBegin(detector);
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {

				synchronized (matrix) {
					// Span ratio for this step; for example, fingers going from 250 to 300 px
					// apart give 1.2.
					float factor = detector.getCurrentSpan() / detector.getPreviousSpan();
					
					lastScale = currentScale;
					currentScale *= factor;
					midPoint.x = detector.getFocusX();
					midPoint.y = detector.getFocusY();
	
					// When clamping leaves the scale unchanged at a bound, the step returns before
					// the offsets are touched, so further pinching past the limit does not drift
					// the map.
					currentScale = clamp(minZoomOut, currentScale, maxZoomIn);
					if ((currentScale == minZoomOut || currentScale == maxZoomIn) && currentScale == lastScale) {
						return true;
					}
	
					ratio = currentScale / lastScale;
					// Keeps the map point under the pinch focus fixed. For example, offset -100,
					// focus 400 and ratio 2 give -200 + 400 × (1 - 2) = -600. The point (400 +
					// 100) / s before equals (400 + 600) / 2s after.
					offsetX = offsetX * ratio + midPoint.x * (1 - ratio);
					offsetY = offsetY * ratio + midPoint.y * (1 - ratio);
	
					matrix.reset();
					matrix.postScale(currentScale, currentScale);
					fitTrans();
					matrix.postTranslate(offsetX, offsetY);
	
					// 新たに画像を取得
					updateImage(fileName);
	
					// Tiles are skipped while the scale changes. The delayed runnable re-enables
					// them and redraws.
					noRefreshFlg = true;
					invalidate();
	
					Runnable r = new Runnable() {
						@Override
						public void run() {
							noRefreshFlg = false;
							invalidate();
						}
					};
					postDelayed(r, 500);
	
					return true;
				}
			}
		});

	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Nothing is drawn until a load has enabled redraw and an image size is known.
		if (redraw && width > 0) {

			// matrix 用スライド量
			if (centerFlg) {
				// Deferred centering requested by moveCenterTo or a load: the offsets are chosen
				// so that map point (centerX, centerY) sits mid-view, then fitTrans may shift
				// them. For example, centerX 1000, scale 2 and width 800 give offsetX = -2000 +
				// 400 = -1600. During a load, the tile pass is left to loadRegions.
				centerFlg = false;
				int[] screen = new int[2]; // 画面座標値
				getLocationOnScreen(screen);

				offsetX = -centerX * currentScale + getWidth() / 2;
				offsetY = -centerY * currentScale + getHeight() / 2;
				matrix.reset();
				matrix.postScale(currentScale, currentScale);
				fitTrans();
				matrix.postTranslate(offsetX, offsetY);
				if (!loadFlg) {
					updateImage(fileName);
				}
			}

			canvas.save();
			paint.setAlpha(255);

			// 地図のマトリクスを取得
			matrix.getValues(values);
			// The translate values equal the clamped offsets, because fitTrans runs before
			// postTranslate.
			float mtx = values[Matrix.MTRANS_X];
			float mty = values[Matrix.MTRANS_Y];
			float mvx = values[Matrix.MSCALE_X];
			float mvy = values[Matrix.MSCALE_Y];

			synchronized (matrix) {

				if (scaledOrgBitmap != null && !scaledOrgBitmap.isRecycled()) {
					// 地図の描画範囲を設定
					scaledRect.left = (int) ((int) mtx + 0 * mvx);
					scaledRect.top = (int) ((int) mty + 0 * mvy);
					scaledRect.right = (int) (scaledRect.left + width * mvx);
					scaledRect.bottom = (int) (scaledRect.top + height * mvy);
					// 地図描画
					canvas.drawBitmap(scaledOrgBitmap, null, scaledRect, paint);
				}

				// Each tile is placed at its map-pixel origin times the scale and sized from its
				// own bitmap, so narrower edge tiles fit. Cells without a bitmap leave the
				// backdrop showing.
				if (regions != null && !noRefreshFlg) {
					for (int y = 0; y < region_h_count; y++) {
						for (int x = 0; x < region_w_count; x++) {
							Region region = null;
							if (regions[x][y] != null) {
								region = regions[x][y];
							}
							Bitmap bitmap = null;
							if (region != null) {
								bitmap = region.bitmap;
							}
							if (bitmap != null) {
								int left = region.left;
								int top = region.top;

								dest.left = (int) ((int) mtx + left * mvx);
								dest.top = (int) ((int) mty + top * mvy);
								dest.right = (int) (dest.left + bitmap.getWidth() * mvx);
								dest.bottom = (int) (dest.top + bitmap.getHeight() * mvy);

								canvas.drawBitmap(bitmap, null, dest, paint);
							}
						}
					}
				}

				if (enableFlash) {
					flashPoint.setScale(currentScale);
					// Outline drawn around the rectangle, enlarged by 2×scale on each side, with
					// stroke width 5×scale. The invalidate after update keeps the pulse animating
					// every frame while flashing is enabled.
					flashPoint.draw(canvas, (flashRect.left * currentScale + offsetX - currentScale * 2), (flashRect.top * currentScale + offsetY - currentScale * 2), (flashRect.right * currentScale + offsetX + currentScale * 2),
							(flashRect.bottom * currentScale + offsetY + currentScale * 2), currentScale * 5);
					flashPoint.update(getDrawingTime());
					invalidate();
				}
			}
		}
	}

	// 見えるものが端に来た時に、戻るような挙動
	private void fitTrans() {
		// Adds the correction from getFixTrans, so that after this call each offset lies in its
		// allowed range for the current scale.
		float transX = getFixTrans(offsetX, getWidth(), width * currentScale);
		float transY = getFixTrans(offsetY, getHeight(), height * currentScale);
		offsetX = offsetX + transX;
		offsetY = offsetY + transY;
	}

	/**
	 * 指定座標を中心に移動する
	 * 
	 * @param centerX
	 * @param centerY
	 */
	public void moveCenterTo(float centerX, float centerY) {
		// Takes effect on the next onDraw that has redraw set and a known width.
		this.centerX = centerX;
		this.centerY = centerY;
		centerFlg = true;
	}

	public float getCenterX() {
		// Inverse of the centering formula: the map x at the middle of the view. For example,
		// offsetX -1600, width 800 and scale 2 give -(-1600 - 400) / 2 = 1000.
		final float dbMtx = -((offsetX - getWidth() / 2) / currentScale);
		return dbMtx;
	}

	public float getCenterY() {
		final float dbMty = -((offsetY - getHeight() / 2) / currentScale);
		return dbMty;
	}

	/**
	 * Copies the four edges in map pixels, so later changes to the caller's RectF do not move the
	 * flash. Drawing starts only after enableFlashPoint.
	 */
	public void startFlashPoint(RectF rect) {
		flashRect.left = rect.left;
		flashRect.right = rect.right;
		flashRect.top = rect.top;
		flashRect.bottom = rect.bottom;
	}

	public void enableFlashPoint() {
		enableFlash = true;
		// Restarts the timer so the first update measures from now, and starts at full opacity.
		flashPoint.startTime = System.nanoTime();
		flashPoint.alpha = 255;
	}

	public void endFlashPoint() {
		enableFlash = false;
	}

	private float clamp(float min, float input, float max) {
		return Math.max(min, Math.min(input, max));
	}

	public float getTouchedX() {
		return touchPos.x;
	}

	public float getTouchedY() {
		return touchPos.y;
	}

	public float getTouchedXOnMap() {
		return touchPosOnMap.x;
	}

	public float getTouchedYOnMap() {
		return touchPosOnMap.y;
	}

	public float getCurrentScale() {
		return currentScale;
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		onSingleTapListener = listener;
	}

	public OnActionListener getOnActionListener() {
		return onActionListener;
	}

	public void setOnActionListener(OnActionListener onActionListener) {
		this.onActionListener = onActionListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (((DT00500) mActivity).isMapScroll) {
			onScrollCount = 0;
			return true;
		}

		gestureDetector.onTouchEvent(event);
		scaleGestureDetector.onTouchEvent(event);

		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			if (onActionListener != null) {
				onActionListener.onActionStart();
			}
		} else if (action == MotionEvent.ACTION_UP) {
			if (onActionListener != null) {
				onActionListener.onActionEnd();
			}
		}
		return true;
	}

	/**
	 * Pulsing red rectangle: update moves alpha between 0 and 255 by elapsed time, and each draw
	 * call paints the shape with that alpha on one shared Paint.
	 */
	class FlashPoint {

		int color;
		int width;
		int height;
		float scale;

		int dir;
		float startFlashScale = 1.0f;
		float endFlashScale = 2.0f;
		float flashAmout;

		float scaleAmount;

		Rect rect;
		float startTime;
		float durationTime;
		float alpha;

		Paint paint;

		public FlashPoint() {
			color = Color.RED;
			width = height = 20;
			scale = 1.0f;
			dir = -1;

			startFlashScale = 1.0f;
			endFlashScale = 2.0f;
			flashAmout = 4.0f;

			scaleAmount = 0.1f;

			rect = new Rect(0, 0, 0, 0);
			startTime = 0.0f;
			durationTime = 0.25f;
			alpha = 255f;

			paint = new Paint();
			paint.setColor(color);
			paint.setStyle(Paint.Style.FILL);
		}

		public void setScale(float scale) {
			this.scale = scale;
		}

		/**
		 * Filled square centered on (x, y), 20 px on a side times scale.
		 */
		public void draw(Canvas canvas, float x, float y) {
			canvas.save();

			rect.left = (int) (x - (width * scale / 2));
			rect.right = (int) (rect.left + width * scale);
			rect.top = (int) (y - (height * scale / 2));
			rect.bottom = (int) (rect.top + height * scale);

			paint.setAlpha((int) alpha);
			canvas.drawRect(rect, paint);

			canvas.restore();
		}

		/**
		 * Outline variant. It switches the shared paint to stroke style each call and uses the
		 * last argument as the stroke width.
		 */
		public void draw(Canvas canvas, float left, float top, float right, float bottom, float width) {
			canvas.save();
			rect.left = (int) left;
			rect.top = (int) top;
			rect.right = (int) right;
			rect.bottom = (int) bottom;
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(width);
			paint.setAlpha((int) alpha);
			canvas.drawRect(rect, paint);
			canvas.restore();
		}

		public void update(float dt) {
			float now = System.nanoTime();
			float tick = (now - startTime) / 1000000000f;

			// Alpha changes by elapsed seconds × 256 / 0.25 in the current direction, so a full
			// fade takes about a quarter second. For example, a 16 ms frame changes alpha by about
			// 16.4. At either bound the value is pinned and the direction flips.
			alpha += tick * 256f / durationTime * dir;

			if (alpha >= 255f) {
				alpha = 255f;
				dir = -1;
			} else if (alpha <= 0f) {
				alpha = 0f;
				dir = 1;
			}

			startTime = now;
		}
	}

	public interface OnSingleTapListener {
		void onClick();
	}

	public interface OnActionListener {
		void onActionStart();

		void onActionEnd();
	}

	private void createInitScale(float initScale) {
		currentScale = initScale; // 初期表示倍率
	}

	/** 開始時に背景地図を縮小して読み込む */
	public boolean loadImageFor100start(String file) {
		// Resets the view for a new file: it centers on map point (0, 0), which fitTrans then
		// clamps, clears the tiles, and sets the scale to 1. It then synchronously decodes a
		// 1/4-sample backdrop. Tiles are loaded only by loadImageFor100end.
		matrix.reset();

		offsetX = 0;
		offsetY = 0;

		centerFlg = true;
		centerX = 0;
		centerY = 0;

		redraw = true; // 画面の初期化を許可

		fileName = file;

		recycleRegions();

		// 拡大率の初期化
		createInitScale(1.0f);

		lastStartX = 0;
		lastStartY = 0;
		lastEndX = 0;
		lastEndY = 0;

		loadFlg = true;

		postInvalidate();

		// The old backdrop goes to lastScaledOrgBitmap instead of being recycled. With sample 4,
		// the bounds pass records width and height.
		if (scaledOrgBitmap != null) {
			lastScaledOrgBitmap = new SoftReference<Bitmap>(scaledOrgBitmap);
			scaledOrgBitmap = null;
		}

		// ビットマップを1/4で読み込む
		scaledOrgBitmap = loadBitmapFor100(context.getFilesDir() + "/" + file, 4);

		if (scaledOrgBitmap == null) {
			return false;
		}

		if (scaledOrgBitmap == null) {
			return false;
		}

		return true;
	}

	/** その後非同期にバックグラウンドでリージョンをロードする */
	public void loadImageFor100end(final String file) {

		// Posts the tile load to the executor after 100 ms, then frees the 1/4 backdrop and
		// replaces it with a 1/2-sample decode.
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				// Inside the anonymous class, this is the runnable itself and serves as the lock
				// token for cancellation.
				loadRegions(context.getFilesDir() + "/" + file, this, file);

			}
		};
		postDelayed(new Runnable() { // 表示優先の描画待機
			@Override
			public void run() {
				executor.execute(r);
			}
		}, 100);
		recycleOrgBitmap();
		// ビットマップを取得する
		scaledOrgBitmap = loadBitmap(context.getFilesDir() + "/" + file, 2);

	}

	/** 画像(地図画像)読み込み
	 * @param file 画像ファイル名 */
	public boolean loadImage(String file) {
		return loadImage(file, 1.0f);
	}

	/** 画像(地図画像)読み込み
	 * @param file 画像ファイル名*/
	public boolean loadImage(final String file, float initScale) {

		// Same reset as the start variant, but with a caller-chosen initial scale and a 1/2-sample
		// backdrop. If the backdrop cannot be decoded, false is returned and no tile load is
		// scheduled.
		matrix.reset();

		offsetX = 0;
		offsetY = 0;

		centerFlg = true;
		centerX = 0;
		centerY = 0;

		redraw = true; // 画面の初期化を許可

		fileName = file;

		recycleRegions();

		// 拡大率の初期化
		createInitScale(initScale);

		lastStartX = 0;
		lastStartY = 0;
		lastEndX = 0;
		lastEndY = 0;

		loadFlg = true;

		postInvalidate();

		if (scaledOrgBitmap != null) {
			lastScaledOrgBitmap = new SoftReference<Bitmap>(scaledOrgBitmap);
			scaledOrgBitmap = null;
		}

		// ビットマップを取得する
		scaledOrgBitmap = loadBitmap(context.getFilesDir() + "/" + file, 2);

		if (scaledOrgBitmap == null) {
			return false;
		}

		if (scaledOrgBitmap == null) {

			return false;
		}

		final Runnable r = new Runnable() {
			@Override
			public void run() {
				loadRegions(context.getFilesDir() + "/" + file, this, file);
			}
		};
		postDelayed(new Runnable() { // 表示優先の描画待機
									 @Override
									 public void run() {
										 executor.execute(r);
									 }
								 }, 100
		);

		return true;
	}

	/**
	 * Keeps the current offsets, scale and centering state. It only switches fileName, swaps in a
	 * new 1/2-sample backdrop and schedules a fresh tile load, which builds a new grid.
	 */
	public boolean loadImageRestart(final String file) {

		fileName = file;

		lastStartX = 0;
		lastStartY = 0;
		lastEndX = 0;
		lastEndY = 0;

		postInvalidate();

		if (scaledOrgBitmap != null) {
			lastScaledOrgBitmap = new SoftReference<Bitmap>(scaledOrgBitmap);
			scaledOrgBitmap = null;
		}

		scaledOrgBitmap = loadBitmap(context.getFilesDir() + "/" + file, 2);

		if (scaledOrgBitmap == null) {
			return false;
		}

		if (scaledOrgBitmap == null) {

			return false;
		}

		final Runnable r = new Runnable() {
			@Override
			public void run() {
				loadRegions(context.getFilesDir() + "/" + file, this, file);
			}
		};
		postDelayed(new Runnable() { // 表示優先の描画待機
									 @Override
									 public void run() {
										 executor.execute(r);
									 }
								 }, 100
		);

		return true;
	}

	/**  画像(地図Bitmap)の表示領域のリージョンを非同期に更新する
	 * @param file 画像ファイル名
	 */
	public boolean updateImage(final String file) {

		// Each call queues a separate pass with no decoder, so updateRegions opens one for the
		// file itself.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				updateRegions(context.getFilesDir() + "/" + file, this, file, null);
			}
		};

		executor.execute(r);

		return true;
	}

	/**
	 * Runs on the executor. It opens a decoder, builds the tile grid, decodes the visible tiles
	 * with the same decoder, then frees it and clears loadFlg. Any file switch found along the way
	 * abandons the work.
	 */
	private void loadRegions(String file, Runnable lock, String fileName) {
		try {
			// リージョンを生成する
			BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(file, false);
			int oriWidth = regionDecoder.getWidth(); // 地図データの横幅
			int oriHeight = regionDecoder.getHeight(); // 地図データの高さ

			redraw = true;
			// Grid size rounds up. For example, a 1000×600 image gives 4×3 tiles; the last column
			// ends at 1000 (232 px wide) and the last row at 600 (88 px high).
			int region_w_count = (int) Math.ceil(oriWidth * 1.0f / REGION_SIZE);
			int region_h_count = (int) Math.ceil(oriHeight * 1.0f / REGION_SIZE);
			if (fileName != null && fileName.equals(this.fileName)) {
				this.region_w_count = region_w_count;
				this.region_h_count = region_h_count;
				regions = new Region[region_w_count][region_h_count];
				int maxCount = this.region_w_count * this.region_h_count;
				for (int y = 0; y < maxCount; y++) {
					// The linear counter is split into row yn and column xn. For example, counter
					// 5 with 4 columns gives row 1, column 1.
					int yn = y / region_w_count;
					int xn = y - (yn * region_w_count);
					int left = xn * REGION_SIZE;
					int top = yn * REGION_SIZE;
					int right = left + REGION_SIZE;
					int bottom = top + REGION_SIZE;
					if (xn == region_w_count - 1) {
						right = oriWidth;
					}
					if (yn == region_h_count - 1) {
						bottom = oriHeight;
					}
					Region region = new Region(null, left, top, right, bottom);
					if (fileName != null && fileName.equals(this.fileName)) {
						regions[xn][yn] = region;
					} else {
						if (regionDecoder != null && !regionDecoder.isRecycled()) {
							regionDecoder.recycle();
						}
						return;
					}
				}

				// Passes its open decoder, so the first visible tiles are decoded without opening
				// the file twice. Both methods check isRecycled before freeing it.
				updateRegions(file, lock, fileName, regionDecoder);

			}
			if (regionDecoder != null && !regionDecoder.isRecycled()) {
				regionDecoder.recycle();
			}

			// loadFlg is cleared only if no other file was loaded in the meantime.
			if (fileName != null && fileName.equals(this.fileName)) {
				loadFlg = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getOnScrollCount() {
		return onScrollCount;
	}

	public void setOnScrollCount(int onScrollCount) {
		this.onScrollCount = onScrollCount;
	}

	/**
	 * Decodes the tiles in the visible range that have no bitmap yet. It uses a decoder passed in
	 * or opens its own, and stops early when a newer pass or another file takes over.
	 */
	private void updateRegions(String file, Runnable lock, String fileName, BitmapRegionDecoder regionDecoder) {
		try {
			redraw = true;
			// onDraw で利用される centerX と centerY が指定されたため
			// offsetXと offsetYをセットされた centerX , centerYで上書きが必要
			if(loadFlg && centerFlg){
				offsetX = -centerX * currentScale + getWidth() / 2;
				offsetY = -centerY * currentScale + getHeight() / 2;
			}
			// Visible tile range from the screen edges in map pixels. For example, offsetX -600,
			// scale 2 and width 800 give startX = 600 / 256 / 2 = 1 and endX = 1400 / 256 / 2 = 2.
			// The start is clamped at 0 and the end at the grid size.
			int startX = (int) (-offsetX / REGION_SIZE / currentScale);
			int startY = (int) (-offsetY / REGION_SIZE / currentScale);
			int endX = (int) ((-offsetX + getWidth()) / REGION_SIZE / currentScale);
			int endY = (int) ((-offsetY + getHeight()) / REGION_SIZE / currentScale);

			if (startX < 0) {
				startX = 0;
			}
			if (startY < 0) {
				startY = 0;
			}
			if (endY > region_h_count - 1) {
				endY = region_h_count - 1;
			}
			if (endX > region_w_count - 1) {
				endX = region_w_count - 1;
			}

			// A range equal to the last one is skipped entirely. Decoded tiles are kept until
			// recycleRegions, so ranges already shown stay drawn.
			if (startX != lastStartX || startY != lastStartY || endX != lastEndX || endY != lastEndY) {// どっか変わった

				if (fileName != null && fileName.equals(this.fileName)) {
					lastStartX = startX;
					lastStartY = startY;
					lastEndX = endX;
					lastEndY = endY;
				} else {
					if (regionDecoder != null && !regionDecoder.isRecycled()) {
						regionDecoder.recycle();
					}
					return;
				}

				// Claims the lock; any older pass sees the change before its next tile and
				// returns.
				this.lock = lock;
				BitmapRegionDecoder regionDecoder2 = regionDecoder;

				if (regionDecoder2 == null) {
					if (fileName != null && fileName.equals(this.fileName)) {
						// リージョンを生成する
						regionDecoder2 = BitmapRegionDecoder.newInstance(file, false);
					} else {
						return;
					}
				}

				Rect rect = new Rect();
				int endY2 = endY;
				int endX2 = endX;
				for (int y = startY; y <= endY2; y++) {
					for (int x = startX; x <= endX2; x++) {
						// Checked before every tile, so a cancelled pass decodes at most one more
						// tile.
						if (this.lock != lock || !(fileName != null && fileName.equals(this.fileName))) {// どっか変わった
							if (regionDecoder2 != null && !regionDecoder2.isRecycled()) {
								regionDecoder2.recycle();
							}
							return;
						}
						if (fileName != null && fileName.equals(this.fileName) && regions != null) {
							Region region = regions[x][y];
							if (region != null && region.bitmap == null) {
								rect.left = region.left;
								rect.top = region.top;
								rect.right = region.right;
								rect.bottom = region.bottom;
								// Returns null when memory runs out, leaving the cell empty; a
								// later range change decodes it again.
								final Bitmap bitmap = loadRegion(regionDecoder2, rect);
								// If the file changed during decoding, the new bitmap is freed
								// instead of stored.
								if (fileName != null && fileName.equals(this.fileName)) {
									region.bitmap = bitmap;
									// Called from a worker thread, so postInvalidate is used
									// instead of invalidate.
									postInvalidate();
								} else if (bitmap != null) {
									bitmap.recycle();
								}
							}
						}
					}
				}
				if (regionDecoder2 != null && !regionDecoder2.isRecycled()) {
					regionDecoder2.recycle();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes one tile at full resolution. OutOfMemoryError triggers a GC request and yields null,
	 * and other exceptions reach the caller's handler.
	 */
	private Bitmap loadRegion(BitmapRegionDecoder regionDecoder, Rect rect) {
		try {
			return regionDecoder.decodeRegion(rect, new BitmapFactory.Options());
		} catch (OutOfMemoryError e) {
			System.gc();
			return null;
		}
	}

	/**
	 * Decodes in two passes. The first reads only the bounds; it has no sample size, so outWidth
	 * and outHeight are the full image size. The second decodes with inSampleSize in RGB_565,
	 * which uses two bytes per pixel.
	 */
	private Bitmap loadBitmap(String file, int scale) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			BitmapFactory.decodeFile(file, options);
			// Size is recorded only for sample 2, so retries at larger samples leave width and
			// height as they are.
			if (scale == 2) {
				width = options.outWidth; // 地図データの横幅
				height = options.outHeight; // 地図データの高さ
			}
			options.inSampleSize = scale; // 2のべき乗が基本
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(file, options);
		} catch (OutOfMemoryError e) {
			System.gc();
			// On OutOfMemoryError it retries with the next sample size, 2 then 3 and upward, until
			// a decode returns.
			return loadBitmap(file, scale + 1);
		}
	}

	/**
	 * Same two-pass decode at sample 4. On OutOfMemoryError it continues through loadBitmap with
	 * the next sample size.
	 */
	private Bitmap loadBitmapFor100(String file, int scale) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			BitmapFactory.decodeFile(file, options);
			if (scale == 4) {
				width = options.outWidth; // 地図データの横幅
				height = options.outHeight; // 地図データの高さ
			}
			options.inSampleSize = scale; // 2のべき乗が基本
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(file, options);
		} catch (OutOfMemoryError e) {
			System.gc();
			return loadBitmap(file, scale + 1);
		}
	}

	/**
	 * Recycles the backdrop and drops the reference; an already recycled bitmap is left as it is.
	 */
	private void recycleOrgBitmap() {
		if (scaledOrgBitmap != null && !scaledOrgBitmap.isRecycled()) {
			scaledOrgBitmap.recycle();
			scaledOrgBitmap = null;
		}
	}

	private void recycleLastOrgBitmap() {
		if (lastScaledOrgBitmap != null && lastScaledOrgBitmap.get() != null && !lastScaledOrgBitmap.get().isRecycled()) {
			lastScaledOrgBitmap.get().recycle();
			lastScaledOrgBitmap = null;
		}
	}

	/**
	 * Frees the backdrop, the previous backdrop and all tiles. A later load method starts the view
	 * again.
	 */
	public void recycle() {
		recycleOrgBitmap();
		recycleLastOrgBitmap();
		recycleRegions();
		System.gc();
	}

	/**
	 * Walks the grid with the current counts, recycles each decoded tile, then drops the array so
	 * onDraw and updateRegions skip tiles.
	 */
	private void recycleRegions() {

		Log.v(TAG, "[recycleRegions] ");

        if (regions == null) return;

		for (int x = 0; x < region_w_count; x++) {
			for (int y = 0; y < region_h_count; y++) {
				if (regions[x][y] != null && regions[x][y].bitmap != null) {
					regions[x][y].bitmap.recycle();
				}
			}
		}

		regions = null;

	}

	/**
	 * Returns the amount to add to trans to bring it into the allowed range. Content larger than
	 * the view may move between viewSize - contentSize and 0; smaller content must stay inside the
	 * view. For example, view 800, content 2000 and trans 100 give -100; content 500 and trans -50
	 * give +50.
	 */
	private float getFixTrans(float trans, float viewSize, float contentSize) {
		float minTrans, maxTrans;
		if (contentSize <= viewSize) {
			minTrans = 0;
			maxTrans = viewSize - contentSize;
		} else {
			minTrans = viewSize - contentSize;
			maxTrans = 0;
		}

		if (trans < minTrans) {
			return -trans + minTrans;
		}
		if (trans > maxTrans) {
			return -trans + maxTrans;
		}

		return 0;
	}

	// ===================
	// Region - inner
	// ===================
	class Region {
		/**
		 * Decoded tile, null until a pass decodes it. left/top/right/bottom are the tile's bounds
		 * in full-image pixels and serve both as the decode rectangle and as the draw origin.
		 */
		public Bitmap bitmap;
		public int left;
		public int top;
		public int right;
		public int bottom;

		public Region(Bitmap bitmap, int left, int top, int right, int bottom) {
			this.bitmap = bitmap;
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}

		public void recycle() {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	// 定数設定
	public static final int REGION_SIZE = 256; // リージョンのタイルサイズ

	// 画面移動　パン操作変数
	private float offsetX;
	/**
	 * Screen-pixel translation of the map origin inside the view: a map point p appears at p ×
	 * currentScale + offset.
	 */
	private float offsetY;

	// リージョンカウント変数
	private int region_w_count;
	/**
	 * Grid size set by loadRegions; updateRegions clamps its range to it, and onDraw and
	 * recycleRegions iterate with it.
	 */
	private int region_h_count;

	// スクロール用
	private float mDistanceX;
	/**
	 * Last scroll distance with GestureDetector's sign, read by onFling.
	 */
	private float mDistanceY;

	private float moveDistanceX;
	/**
	 * Last scroll step with the finger's sign, added to the offsets.
	 */
	private float moveDistanceY;

}
