/*
 * Draws freehand strokes on a transparent ARGB bitmap that fills the view, with the stroke in
 * progress drawn over it on each onDraw. On ACTION_UP the stroke is baked into the bitmap and a
 * copy of it, carrying a snapshot of its paint, is appended to pathList. undo drops the newest
 * entry and rebuilds the bitmap by replaying the rest in order. drawCanvas only exists after
 * onSizeChanged, so layout must happen before a stroke ends, startNew or undo.
 */
package jp.privilin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;
import java.util.Deque;

import jp.privilin.diy_icon.R;

/**
 * 
 * Layer毎で表示、編集を行う透明な画像つきのView. 
 * onTouchEventにより一筆ごとの描画ができる. 
 * Viewに対して連続した手の操作が終わったときからundoできる。
 *
 */
public class DrawingView extends View {
	/**
	 * Mirrors the color held in currentPaint; both setColor overloads update the two together.
	 */
	private int paintColor = Color.RED;
	// ペイントエリア
	private OperatePath drawPath;
	// ペイントブラシ
	private Paint drawPaint, canvasPaint;
	// ペイント用キャンバスと画像背景
	private Canvas drawCanvas;
	/**
	 * Created in onSizeChanged and replaced on every undo; it holds every finished stroke of this
	 * layer.
	 */
	private Bitmap canvasBitmap;
	// 現在のペイントブラシ
	private Paint currentPaint;
	//ペイントブラシの太さ
	private float brushSize, lastBrushSize;
	//消しゴムが選ばれているかどうか
	private boolean erase = false;
	//キャンバスレイヤーのレベル
	private int layerNum =0;
	//操作してきたペイントを記録するリスト
	private Deque<OperatePath> pathList;

	public DrawingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupDrawing();
	}
	// ペイント用キャンバス、ペイントブラシの初期セットを行う
	private void setupDrawing(){
		// ペイントブラシの設定
		// ノーマルな大きさと色の設定を読み込む
		setFocusable(true);
		setFocusableInTouchMode(true);
		// The resource integer is used as pixels as it stands, whereas setBrushSize converts its
		// argument from dp.
		brushSize = getResources().getInteger(R.integer.medium_size);
		lastBrushSize = brushSize;
		// 色 タッチ時は赤に設定
		currentPaint = new Paint();
		currentPaint.setDither(true); // ディザリングをON -- ブラシ跡の色を滑らかにする
		currentPaint.setColor(paintColor); // ペイントの色を決める	

		currentPaint.setShader(null);
		currentPaint.setAntiAlias(true); // アンチエイリアスをON -- ブラシ跡の輪郭を滑らかにする
		currentPaint.setStrokeWidth(brushSize);  // ペイントの幅はデフォルトサイズ
		currentPaint.setStyle(Paint.Style.STROKE); // ペイントのスタイルは「線」を引く
		currentPaint.setStrokeJoin(Paint.Join.ROUND); // 結合部分を丸に
		currentPaint.setStrokeCap(Paint.Cap.ROUND); // 開始・終点部分を丸に
		// setErase(false) later sets a null xfermode instead, which composites the same way as
		// SRC_OVER.
		currentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)); // 通常の上書き合成

		drawPaint = new Paint();

		// 描画中のパスを現在のブラシで初期化する
		drawPath = new OperatePath(currentPaint);

		//キャンバスのカラー設定
		canvasPaint = new Paint(Paint.DITHER_FLAG);
		//ペイントパスを記録するリストを初期化
		pathList = new ArrayDeque<OperatePath>();
	}

	/**
	 * 操作レイヤーの番号を設定する。
	 * @param layerNum 
	 */
	public void setLayerNum(int layerNum) {
		this.layerNum = layerNum;
	}

	/**
	 * 操作レイヤーの番号を返す。
	 * @return layerNum;
	 */
	public int getLayerNum(){
		return layerNum;
	}

	// Viewの大きさに合わせてペイント用キャンバスを作り直す
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Every resize starts from an empty bitmap at the new size; strokes painted earlier only
		// come back if undo later replays pathList.
		canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawCanvas = new Canvas(canvasBitmap);
	}

	// 描き直す
	@Override
	protected void onDraw(Canvas canvas) {
		//view
		canvas.drawBitmap(canvasBitmap, 0, 0, canvasPaint);
		//draw view
		canvas.drawPath(drawPath, currentPaint);	
	}

	// タッチ時の動き
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ユーザがタッチする場所
		float touchX = event.getX();
		float touchY = event.getY();

		// getAction() is compared with plain constants, so multi-touch pointer actions, whose
		// values carry an index, fall to default and are ignored.
		switch (event.getAction()) { 
		// 押されたとき
		case MotionEvent.ACTION_DOWN:
			// A new path is made per stroke, so the copy already saved in pathList is never
			// changed by later touches.
			drawPath= new OperatePath(currentPaint);
			// 点を追加
			drawPath.moveTo(touchX, touchY);
			System.out.println("layer:"+layerNum);
			break;
			// 動かされているとき
		case MotionEvent.ACTION_MOVE:
			// Each historical sample is the control point and its midpoint with the current point
			// the end, e.g. (10,10) and current (20,30) end at (15,20). The current point itself
			// then ends the segment, so a move with no history still adds its point.
			for(int i = 0; i < event.getHistorySize(); i++){
				float touchLastX = event.getHistoricalX(i);
				float touchLastY = event.getHistoricalY(i);
				float midX = (touchLastX + touchX)/2;
				float midY = (touchLastY + touchY)/2;
				drawPath.quadTo(touchLastX, touchLastY, midX, midY);	
			}
			drawPath.lineTo(touchX, touchY);
			break;
			//離されたとき
		case MotionEvent.ACTION_UP:
			// 一番最後の点描をする
			drawPath.lineTo(touchX, touchY);
			// The stroke is baked at once; a fresh Paint copy is passed so this draw does not
			// share the live paint object.
			drawCanvas.drawPath(drawPath, new Paint(currentPaint));
			// The copy constructor snapshots both geometry and paint, so undo can replay this
			// stroke with its own color, width and eraser mode even after currentPaint changes.
			pathList.add(new OperatePath(drawPath));
			// Emptying the live path stops onDraw from drawing the stroke twice over the bitmap
			// that now holds it.
			drawPath.reset(); //for redraw
			break;
		default: 
			// Other actions, such as ACTION_CANCEL, return without baking or saving; the partial
			// stroke stays in drawPath until the next ACTION_DOWN replaces it.
			return false;
		}
		// 再描画を要求する
		invalidate(); 
		return true;
	} 
	//色をくれー
	public void setColor(String newColor)
	{
		invalidate();
		// Color.parseColor accepts forms like "#FF0000" or "red" and throws
		// IllegalArgumentException for strings it cannot parse.
		paintColor = Color.parseColor(newColor);
		currentPaint.setColor(paintColor);
	}

	//色をくれー
	public void setColor(int newColor)
	{
		//再描画を要求
		invalidate();
		//ペイント色をセット
		paintColor = newColor;
		currentPaint.setColor(paintColor);
	}

	//ペイントサイズをくれー
	public void setBrushSize(float newSize)
	{
		//pixel amountに変換する
		float pixelAmount = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				newSize, getResources().getDisplayMetrics());
		//ブラッシュサイズを変更
		brushSize=pixelAmount;
		// applyDimension multiplies by density: 10 dp on a density 2.0 screen gives a 20 px
		// stroke.
		currentPaint.setStrokeWidth(brushSize);
	}

	//ペイントサイズをくれー
	public void setLastBrushSize(float lastSize)
	{
		//ブラッシュサイズを変更
		lastBrushSize=lastSize;
	}

	//最後のペイントサイズ帰して
	public float getLastBrushSize()
	{
		// Only stored and returned here; lastBrushSize is never applied to the paint.
		return lastBrushSize;
	}

	//消しゴムをくれー
	public void setErase(boolean isErase)
	{
		erase=isErase;
		// With CLEAR, a baked stroke turns bitmap pixels fully transparent, which erases lines
		// from this layer.
		if(erase) 
			currentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		else 
			currentPaint.setXfermode(null);
	}

	//初期化して新しく描くー
	public void startNew(){
		pathList.clear();
		// CLEAR ignores the color and zeroes every pixel, so the layer becomes fully transparent.
		drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		invalidate();
	}

	public void undo(){
		if (!pathList.isEmpty()) {
			System.out.println("queue Undo! "+layerNum);
			pathList.removeLast();
			// The new bitmap takes the view's current size, which may differ from the size used
			// when the strokes were first drawn.
			if(canvasBitmap != null){canvasBitmap.recycle();}
			canvasBitmap =  Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			drawCanvas = new Canvas(canvasBitmap);
			// 残りのパスを描き直す
			int i=1;
			// The deque iterates oldest first, so later strokes and erasures are laid over earlier
			// ones: with strokes A, B and C, undo removes C and replays A, then B.
			for (OperatePath p : pathList) {
				drawCanvas.drawPath(p,p.getPaint());
				System.out.println("queue reDraw "+i++);
			}
			invalidate();
		}
	}
}
