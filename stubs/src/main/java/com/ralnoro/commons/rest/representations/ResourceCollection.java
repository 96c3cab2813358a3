package com.ralnoro.commons.rest.representations;

import java.util.List;

/** Stand-in for the commons collection representation: count and items. */
public class ResourceCollection<T> {
	private int count;
	private List<T> items;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<T> getItems() {
		return items;
	}

	public void setItems(List<T> items) {
		this.items = items;
	}
}
