/*
 * Routes touches from a transparent view to one of three DrawingView layers, chosen by nowLayerNum
 * (1 to 3), and keeps a history of which layer finished each stroke so undo can reach the right
 * layer. setLayer must run before touches arrive, because dispatch calls the stored views
 * directly. The history is shared by onTouchEvent, which pushes, undo, which pops, and startNew,
 * which clears it.
 */
package jp.privilin.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 透明なView. タッチのレイヤーをインデックスで扱うための緩いラッパー。
 * Layerは1から始まる。
 * @see jp.privilin.utils.DrawingView
 * @see #setLayer
 * @see #getNowLayerNum
 * @see #undo
 *
 */
public class DrawTouchView extends View {
	/**
	 * Layer numbers 1, 2 and 3 map to these three views in both onTouchEvent and undo.
	 */
	private DrawingView drawView1, drawView2, drawView3;
	//キャンバスレイヤ(Viewごとのワンタッチ操作を描画するView)のインデックス
	private int	nowLayerNum =1;
	//ワンタッチ操作を行ったレイヤー番号の履歴
	private Deque<Integer> operateLayerList = new ArrayDeque<Integer>();

	public DrawTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * 操作対象レイヤーを設定する。設定後これらのViewにレイヤーから処理が引き渡される。
	 * このレイヤーは、描画に使われるBitmapを保持しているView
	 * 
	 * @param view1 対象レイヤー1
	 * @param view2 対象レイヤー2
	 * @param view3 対象レイヤー3
	 */
	public void setLayer(DrawingView view1, DrawingView view2, DrawingView view3) {
		drawView1 = view1;
		drawView2 = view2;
		drawView3 = view3;
	}

	/**
	 * 現在操作を受け付けているレイヤーの番号を返す.
	 * @return DrawTouchViewが操作対象とするレイヤー番号
	 */
	public int getNowLayerNum() {
		return nowLayerNum;
	}

	/**
	 * 現在操作を受け付けるレイヤーを設定する.
	 * レイヤー番号に応じて、onTouchEventにて処理対象Viewが変更される。
	 */
	public void setNowLayerNum(int nowLayerNum) {
		this.nowLayerNum = nowLayerNum;
	}

	@Override
	protected void onDraw(Canvas canvas) {  
	}
	//	タッチイベントが発生したときに処理
	@Override 
	public boolean onTouchEvent(MotionEvent event) {
		boolean drawReturn = false;
		//動作が終了したときに,過去に行ったレイヤーの履歴を更新
		if (event.getAction() ==  MotionEvent.ACTION_UP) {
			// One entry is pushed per ACTION_UP, matching the single path each DrawingView saves
			// on ACTION_UP, so history and layer stacks stay in step; the layer recorded is
			// whichever is current at the moment of release.
			operateLayerList.add(nowLayerNum); 
			System.out.println("Enqueue layer"+nowLayerNum);
		}

		// Any other layer number dispatches nothing and returns false; under Android touch
		// dispatch, returning false on ACTION_DOWN means this view gets no further events of that
		// gesture.
		if(nowLayerNum ==1){
			System.out.println("DrawTouchLayout -> layer1");
			drawReturn = drawView1.onTouchEvent(event);
		} else if(nowLayerNum ==2) {
			System.out.println("DrawTouchLayout -> layer2");
			drawReturn = drawView2.onTouchEvent(event);
		} else if(nowLayerNum ==3) {
			System.out.println("DrawTouchLayout -> layer3");
			drawReturn = drawView3.onTouchEvent(event);
		}else {
			System.out.println("FrameLayout other");
		}
		return drawReturn;
	}

	/**
	 * 履歴から最後に操作したレイヤー番号を取り出し、
	 * そのレイヤーを1つ巻き戻す。
	 */
	public void undo()
	{
		if(!operateLayerList.isEmpty()){
			// The deque is used as a stack: history [1, 2, 2] undoes layer 2 and leaves [1, 2]; an
			// unknown number is popped with no undo.
			int layerNum = operateLayerList.removeLast();
			System.out.println("Dequeue llllayer"+layerNum);
			if(layerNum==1){
				drawView1.undo();
			}
			else if(layerNum==2){
				drawView2.undo();
			}
			else if(layerNum==3){
				drawView3.undo();
			}
		}
	}

	/**
	 * 操作履歴を初期化する
	 */
	public void startNew(){
		// Clears only the routing history; each layer's bitmap and path list are cleared by
		// DrawingView.startNew.
		operateLayerList.clear();
	}
}
