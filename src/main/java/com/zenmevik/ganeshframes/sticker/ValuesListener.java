package com.zenmevik.ganeshframes.sticker;

public interface ValuesListener {
	 /**
	  * Delivers progress, opac and color together in one callback.
	  */
	 void onValuesChanged(int progress, int opac, int color);
}
