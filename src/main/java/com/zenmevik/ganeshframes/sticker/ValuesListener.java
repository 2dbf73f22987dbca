package com.zenmevik.ganeshframes.sticker;

public interface ValuesListener {
	 /**
	  * Delivers the picked item's drawable id, the picker's mode and the item's position.
	  */
	 void onValuesChanged(int id, int mode, int position);
}
