/*
 * Turns finger movement over a 3x3 grid of rings into a digit string and draws the pattern as it
 * grows. onTouchEvent passes every event position to checkNode, including the batched history on
 * moves. For a node not yet taken, checkNode updates matrix, selected and pwd together and reports
 * matrix to the callback. onDraw renders only from those three fields plus the last touch point,
 * and clear resets them as one. A gesture runs from ACTION_DOWN, which clears and calls
 * onStartGesture, to ACTION_UP, which hands pwd to onGesturecomplete and clears again;
 * setLock(true) clears and makes the view refuse touches.
 */
package com.talreza.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码view：3x3个点，手指划过的点依次连成密码。
 * The view is split into a 3x3 grid of equal cells (width/3 by height/3); node (row, col) sits at
 * the centre of its cell, ((col + 0.5) * width / 3, (row + 0.5) * height / 3), and a touch selects
 * it within a radius of min(width, height) / 9. Node (row, col) adds the character
 * '1' + row * 3 + col to the password, so the top row is 1 2 3 and the bottom row 7 8 9.
 */
public class CMGestureLockView extends View {

	private static final int SIZE = 3;

	private GestureLockCallBack callBack;
	private boolean isLock = false;// 锁定后不响应触摸
	/**
	 * clear replaces this with a new array rather than resetting it, so an array already handed to
	 * onDrawGesture is not wiped by the next gesture.
	 */
	private boolean[][] matrix = new boolean[SIZE][SIZE];// 已选中的点
	/**
	 * Holds the same nodes as matrix and pwd, in touch order; matrix stops a node being added
	 * twice, so there are at most nine entries.
	 */
	private List<int[]> selected = new ArrayList<int[]>();// 选中顺序(row, col)
	private StringBuilder pwd = new StringBuilder();
	/**
	 * Latest event position, kept for onDraw's line from the last node to the finger.
	 */
	private float touchX, touchY;
	/**
	 * True only from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; moves and lifts outside that
	 * span change nothing.
	 */
	private boolean isDrawing = false;

	private Paint circlePaint;// 未选中圆圈
	private Paint selectedPaint;// 选中圆圈
	private Paint linePaint;// 连线

	public CMGestureLockView(Context context) {
		super(context);
		init();
	}

	public CMGestureLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(2 * density);
		circlePaint.setColor(Color.WHITE);
		selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectedPaint.setStyle(Paint.Style.FILL);
		selectedPaint.setColor(Color.rgb(40, 219, 54));
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(4 * density);
		linePaint.setColor(Color.rgb(40, 219, 54));
	}

	public void setCallBack(GestureLockCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * @param lock true时不再响应手势
	 */
	public void setLock(boolean lock) {
		this.isLock = lock;
		if (lock) {
			clear();
		}
	}

	private float cellWidth() {
		return getWidth() / (float) SIZE;
	}

	private float cellHeight() {
		return getHeight() / (float) SIZE;
	}

	private float centerX(int col) {
		return (col + 0.5f) * cellWidth();
	}

	private float centerY(int row) {
		return (row + 0.5f) * cellHeight();
	}

	private float radius() {
		// With a 600x600 view each cell is 200 px and the radius is about 66.7 px, a third of the
		// smaller cell side.
		return Math.min(cellWidth(), cellHeight()) / 3f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While locked or disabled nothing is consumed, so the gesture goes elsewhere and no state
		// changes.
		if (isLock || !isEnabled()) {
			return false;
		}
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Starts each gesture empty, even if the previous one never saw ACTION_UP.
			clear();
			isDrawing = true;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the move events in the middle of a
				// pattern.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (callBack != null) {
				callBack.onStartGesture();
			}
			checkNode(touchX, touchY);
			break;
		case MotionEvent.ACTION_MOVE:
			if (isDrawing) {
				// Historical points too, so a fast move does not jump over a node.
				for (int i = 0; i < event.getHistorySize(); i++) {
					checkNode(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				checkNode(touchX, touchY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isDrawing) {
				// The lift point is tested too, so a node reached only on the final event still
				// counts.
				checkNode(touchX, touchY);
				isDrawing = false;
				// Read before clear() below empties pwd.
				String result = pwd.toString();
				if (callBack != null) {
					callBack.onGesturecomplete(result);
				}
				clear();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			isDrawing = false;
			clear();
			break;
		}
		// Redraws after every event so the trailing line follows the finger.
		invalidate();
		return true;
	}

	/** Adds the node under (x, y), if any and not yet selected. */
	private void checkNode(float x, float y) {
		// Before layout the cell size is zero, so no node can be hit.
		if (getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		// The cast truncates toward zero, so x between -200 and 0 on a 600 px view still gives col
		// 0; the distance test below then rejects it because the node centre is over 100 px away.
		int col = (int) (x / cellWidth());
		int row = (int) (y / cellHeight());
		if (row < 0 || row >= SIZE || col < 0 || col >= SIZE || matrix[row][col]) {
			return;
		}
		float dx = x - centerX(col);
		float dy = y - centerY(row);
		float r = radius();
		// Squared distances avoid a square root. With centre (100, 100) and radius 66.7, a touch
		// at (180, 100) is 80 px out and selects nothing, although it lies inside the cell.
		if (dx * dx + dy * dy > r * r) {
			return;
		}
		matrix[row][col] = true;
		selected.add(new int[] { row, col });
		// Row 1, col 2 gives '1' + 5 = '6'.
		pwd.append((char) ('1' + row * SIZE + col));
		if (callBack != null) {
			callBack.onDrawGesture(matrix);
		}
	}

	/** 清除已绘制的手势 */
	private void clear() {
		matrix = new boolean[SIZE][SIZE];
		selected.clear();
		pwd.setLength(0);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float r = radius();
		for (int row = 0; row < SIZE; row++) {
			for (int col = 0; col < SIZE; col++) {
				canvas.drawCircle(centerX(col), centerY(row), r, circlePaint);
				if (matrix[row][col]) {
					// A selected node keeps its ring and gets a filled dot a third of the ring's
					// radius.
					canvas.drawCircle(centerX(col), centerY(row), r / 3f, selectedPaint);
				}
			}
		}
		// Joins each selected node to the one picked before it, in selection order.
		for (int i = 1; i < selected.size(); i++) {
			int[] a = selected.get(i - 1);
			int[] b = selected.get(i);
			canvas.drawLine(centerX(a[1]), centerY(a[0]), centerX(b[1]), centerY(b[0]), linePaint);
		}
		// The open segment to the finger shows only while a gesture is in progress.
		if (isDrawing && selected.size() > 0) {
			int[] last = selected.get(selected.size() - 1);
			canvas.drawLine(centerX(last[1]), centerY(last[0]), touchX, touchY, linePaint);
		}
	}

	/**
	 * 手势回调
	 */
	public interface GestureLockCallBack {
		/** 开始绘制(手指按下) */
		void onStartGesture();

		/** 绘制完成(手指抬起)，pwd为依次经过的点 */
		void onGesturecomplete(String pwd);

		/** 每选中一个点回调一次，matrix[row][col]为是否选中 */
		void onDrawGesture(boolean[][] matrix);
	}
}
