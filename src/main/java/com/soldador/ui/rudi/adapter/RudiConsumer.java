/*
 * Implemented by item views so the adapter can hand each view the data item for the position it is
 * bound to.
 */
package com.soldador.ui.rudi.adapter;

public interface RudiConsumer<D> {
	
	void consume(D data);
	
}
