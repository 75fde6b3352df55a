/*
 * Plain holder for one template tag: its name, start position, length, and the boundary text up to
 * the next tag.
 */
package team.bangbang.common.utility;

/**
 * 模版中的标签信息
 */
public class TagInfo {
	/** 标签名称 */
	private String name = null;
	/** 标签在模版中的起始位置 */
	private int position = 0;
	/** 标签的长度 */
	private int length = 0;
	/** 标签后直到下一个标签前的标识文本 */
	private String boundary = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getBoundary() {
		return boundary;
	}

	public void setBoundary(String boundary) {
		this.boundary = boundary;
	}
}
