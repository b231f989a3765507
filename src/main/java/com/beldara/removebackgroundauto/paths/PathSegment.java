/*
 * Holds a Path together with an integer size and order; the order can be changed after
 * construction, but the path and size cannot.
 */
package com.beldara.removebackgroundauto.paths;

import android.graphics.Path;

public class PathSegment {

	private Path path;
	private int size;
	private int order;
	
	public PathSegment(Path path, int size, int order) {
		this.path = path;
		this.size = size;
		setOrder(order);
	}
	
	public Path getPath(){
		return path;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getSize() {
		return size;
	}
}
