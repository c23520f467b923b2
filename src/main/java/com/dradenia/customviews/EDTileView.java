/*
 * TileView that can be built from a context alone and returns itself from clone().
 */
package com.dradenia.customviews;

import android.content.Context;

import com.jalralio.tileview.TileView;

/**
 *Custom class for TileView 
 */
public class EDTileView extends TileView implements Cloneable{

	public EDTileView(Context context) {
		super(context);
	}

	@Override
	public Object clone()
	{
		// Returns the same instance, so a "clone" shares all of its state with the original.
		return this;
	}
}
