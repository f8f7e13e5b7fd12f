/*
 * Holds a display text and a paired value, both empty by default. toString returns only the text,
 * so anything that prints the item shows the text.
 */
package com.model;

import java.io.Serializable;

public class MyItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String text = "";

	private String value = "";

	public MyItem() {
		this.text = "";
		this.value = "";
	}

	public MyItem(String _text, String _value) {
		this.text = _text;
		this.value = _value;
	}

	@Override
	public String toString() {
		return this.text.toString();
	}

	public String getText() {
		return this.text;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
}
