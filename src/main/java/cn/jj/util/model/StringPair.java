/*
 * Holds a fixed pair of strings. Only subclasses can change the fields.
 */
package cn.jj.util.model;

/**
 * 字符串键值对
 */
public class StringPair {

	protected String first;
	protected String second;

	public StringPair(String first, String second){
		this.first = first;
		this.second = second;
	}

	public String getFirst() {
		return this.first;
	}

	public String getSecond() {
		return this.second;
	}
}
