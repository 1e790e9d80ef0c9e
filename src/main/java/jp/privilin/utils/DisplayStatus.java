package jp.privilin.utils;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 表示端末の画面の大きさを返すメソッド
 * 
 *
 */
public class DisplayStatus {
	/**
	 * 表示端末の画面に最適な書き出し背景サイズ(width)を返す。
	 * 
	 * @param disp 画面の大きさを得る対象 Display
	 * @return 書き出し及び読み込みをする背景画像の横幅
	 */
	public static float getBackGroundWidth(Display disp){
		// Multiplies and divides as int before widening, so the fraction is dropped: height 1000
		// gives 1333, height 480 gives 640.
		float width = disp.getHeight() * 4 / 3;	
		return width;
	}

	/**
	 * 表示端末の画面に最適な書き出し背景サイズ(height)を返す。
	 * 
	 * @param disp 画面の大きさを得る対象 Display
	 * @return 書き出し及び読み込みをする背景画像の縦幅
	 */
	public static float getBackGroundHeight(Display disp){
		return disp.getHeight();
	}

	/**
	 * 表示端末の画面の横の幅を返す。
	 * DisplayMetricsの横幅ピクセルにscaledDensityを掛けている。
	 * 
	 * @param disp 画面の大きさを得る対象 Display
	 * @return width
	 */
	public static float getDisplayWidth(WindowManager wm, Display disp){
		DisplayMetrics dispMetrics = new DisplayMetrics();
		disp.getMetrics(dispMetrics);
		// Physical pixel width times scaledDensity, e.g. 720 px at scaledDensity 2.0 gives 1440.
		float width = (float) dispMetrics.widthPixels * dispMetrics.scaledDensity;
		return width;
	}
	/**
	 * 表示端末の画面の縦の幅を、横の幅の3/4として返す。
	 * 
	 * @param disp 画面の大きさを得る対象 Display
	 * @return height
	 */
	public static float getDisplayHeight(WindowManager wm, Display disp){
		// Always 3:4 of the scaled width, e.g. 1440 gives 1080.
		float height = getDisplayWidth(wm, disp) * 3F / 4F;
		return height;
	}
}
