/*
 * Routes subscribe, remove and publisher creation to a Kafka or RabbitMQ backend, chosen once per
 * instance from the "mq.product" setting. It also keeps a per-topic set of subscriber indices, so
 * getSubscriberCount can answer without asking the broker. That set lives in Redis when
 * RedisUtil.HAS_REDIS is true, and otherwise in a static map shared by every instance in this
 * process. Subscribe and remove touch the set only after the backend call has succeeded.
 */
package team.bangbang.common.queue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import team.bangbang.common.config.Config;
import team.bangbang.common.queue.kafka.KafkaManager;
import team.bangbang.common.queue.rabbit.RabbitManager;
import team.bangbang.common.redis.RedisUtil;

public class QueueProxy {
	
	//key为订阅通道名，value为订阅编号set集合
	private static Map<String,Set<String>> subscribers = new HashMap<String,Set<String>>();
	//集群中存储订阅者信息的key前缀
	private static final String KEY_PREFIX = "SUBSCRIBER_UNDER_TOPIC:";
	
	/**
	 * Stays null when the setting names neither backend, for example "activemq"; subscribe and
	 * remove then return false and createPublisher returns null.
	 */
	private IQueueManager manager = null;
	
	public QueueProxy() {
		String mq = Config.getProperty("mq.product");
		if(mq == null || mq.trim().length() == 0)
			mq = "rabbit";
		// A blank or missing setting has already become "rabbit" at this point, and the name is
		// matched ignoring case, so " Kafka " selects Kafka.
		mq = mq.trim();
		if(mq.equalsIgnoreCase("rabbit")) {
			manager = new RabbitManager();
		}
		if(mq.equalsIgnoreCase("kafka"))
			manager = new KafkaManager();
	}
	 
	public boolean subscribe(Subscriber subscriber) {
		if(manager == null)
			return false;
		if(!manager.subscribe(subscriber))
			return false;
		String key = KEY_PREFIX + subscriber.getTopic();
		if(RedisUtil.HAS_REDIS) {
			// Example: topic "order" with index 3 adds member "3" under key
			// "SUBSCRIBER_UNDER_TOPIC:order"; a repeated index is already a member, so it is
			// counted once.
			RedisUtil.addIntoSet(key, String.valueOf(subscriber.getIndex()));
		}
		else {
			Set<String> s = subscribers.get(key);
			if(s == null || s.isEmpty()) {
				s = new HashSet<String>();
				subscribers.put(key, s);
			}
			s.add(String.valueOf(subscriber.getIndex()));
		}
		return true;
	}
	
	public boolean remove(Subscriber subscriber) {
		if(manager == null)
			return false;
		if(!manager.remove(subscriber))
			return false;
		String key = KEY_PREFIX + subscriber.getTopic();
		if(RedisUtil.HAS_REDIS) {
			RedisUtil.removeFromSet(key, String.valueOf(subscriber.getIndex()));
		}
		else {
			Set<String> s = subscribers.get(key);
			if(s != null && !s.isEmpty())
				s.remove(String.valueOf(subscriber.getIndex()));
		}
		return true;
	}

	public Publisher createPublisher(String topic) {
		if(manager == null)
			return null;
		return manager.createPublisher(topic);
	}
	
	/**
	 * A topic with no recorded key counts as 0 in both stores.
	 */
	public static int getSubscriberCount(String topic) {
		String key = KEY_PREFIX + topic;
		if(RedisUtil.HAS_REDIS) {
			Set<String> s = RedisUtil.getSet(key);
			return s == null ? 0 : s.size();
		}
		else {
			Set<String> s = subscribers.get(key);
			return s == null ? 0 : s.size();
		}
	}
}
