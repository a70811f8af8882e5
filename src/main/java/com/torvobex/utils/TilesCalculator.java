/*
 * Splits a width and height into equal tiles for a fixed grid. Margins and spacing are set first,
 * then calculate is called with the available size, and tileWidth and tileHeight return the
 * result, which is 0 before any calculate.
 */
package com.torvobex.utils;

public class TilesCalculator {
	
	private float mTileWidth;
	private float mTileHeight;
	private int mRows;
	private int mColumns;
	private float mMarginLeft;
	private float mMarginTop;
	private float mMarginRight;
	private float mMarginBottom;
	private float mVerticalSpacing;
	private float mHorizontalSpacing;
	
	public TilesCalculator(int rows, int columns) {
		mRows = rows;
		mColumns = columns;
	}
	
	public void margins(float left, float top, float right, float bottom) {
		mMarginLeft = left;
		mMarginTop = top;
		mMarginRight = right;
		mMarginBottom = bottom;
	}
	
	public void spacing(float vertical, float horizontal) {
		mVerticalSpacing = vertical;
		mHorizontalSpacing = horizontal;
	}
	
	/**
	 * Spacing is taken only between tiles, so 3 columns have 2 gaps. Width 320 with margins 10 and
	 * 10 and spacing 5 leaves 320 - 20 - 10 = 290, or about 96.67 per tile.
	 */
	public void calculate(float width, float height) {
		float curWidth = width - (mMarginLeft + mMarginRight);
		float curHeight = height - (mMarginTop + mMarginBottom);
		
		// Remove spacing
		curWidth -= (mColumns - 1) * mHorizontalSpacing;
		curHeight -= (mRows - 1) * mVerticalSpacing;
		
		mTileWidth = curWidth / mColumns;
		mTileHeight = curHeight / mRows; 
	}
	
	public float tileWidth() {
		return mTileWidth;
	}
	
	public float tileHeight() {
		return mTileHeight;
	}
}
