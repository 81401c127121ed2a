/*
 * Lets the drag grid move an entry and hide the dragged cell.
 */
package com.pelsarix.chinabrowserhd.components.draggrid;

public interface DragGridBaseAdapter {
	public void reorderItems(int oldPosition, int newPosition);

	public void setHideItem(int hidePosition);
}
