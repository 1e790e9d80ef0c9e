/*
 * A Path that carries its own Paint; the copy constructor copies both geometry and paint, while
 * the Paint constructor shares the object given.
 */
package jp.privilin.utils;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * 操作レイヤー毎に処理ができるようにしたいためのPath. 
 * ペイントオブジェクトを保持する.
 *  
 *
 */
public class OperatePath extends Path{

	private Paint paint;
	public OperatePath(OperatePath p){
		super(p);
		this.paint = new Paint(p.getPaint());
	}
	public OperatePath(Paint paint)
	{
		this.paint=paint;
	}
	public Paint getPaint(){
		return paint;
	}
}
