/*
 * Abstract queue consumer bound to a topic and an index; subclasses implement the handling of each
 * JSON message.
 */
package team.bangbang.common.queue;

import com.alibaba.fastjson.JSONObject;

public abstract class Subscriber {
	private String topic = null;
	private int index = 0;
	/**
	 * The index is fixed once built, while the topic can be reset later through setTopic.
	 */
	public Subscriber(String topic,int index) {
		this.topic = topic;
		this.index = index;
	}
	
	public int getIndex() {
		return index;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public abstract boolean consume(JSONObject message);
}
