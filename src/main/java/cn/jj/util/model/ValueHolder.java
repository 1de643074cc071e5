/*
 * A mutable holder for one value of type T, which starts as null.
 */
package cn.jj.util.model;

/**
 * 无固定型数据类
 */
public class ValueHolder<T> {

	protected T value = null;

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
