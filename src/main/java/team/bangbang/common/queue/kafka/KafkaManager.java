/*
 * Runs each subscriber as its own Kafka consumer group on a dedicated polling thread, so every
 * subscriber of a topic receives every message; producers are built from shared static settings.
 * subscribe stores the consumer and its thread under the group id. remove looks them up by that
 * same id, wakes the consumer so its thread exits, waits for the thread, then deletes the group
 * through the shared AdminClient. Message values are strings, parsed as JSON before being handed
 * to Subscriber.consume.
 */
package team.bangbang.common.queue.kafka;

import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.common.errors.WakeupException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import team.bangbang.common.config.Config;
import team.bangbang.common.queue.IQueueManager;
import team.bangbang.common.queue.Publisher;
import team.bangbang.common.queue.Subscriber;

public class KafkaManager implements IQueueManager {
	private static final Logger logger = LoggerFactory.getLogger(KafkaManager.class);
	private static Map<String, Object> producerProps = new HashMap<String, Object>();
	private static Map<String, Object> consumerProps = new HashMap<String, Object>();
	/**
	 * Built from consumerProps in the static block, before any group.id has been put into that
	 * map.
	 */
	private static AdminClient adminClient = null;
	//订阅中的消费者与消费线程，key为groupId
	private static Map<String, Consumer<String, String>> consumers = new ConcurrentHashMap<String, Consumer<String, String>>();
	private static Map<String, Thread> threads = new ConcurrentHashMap<String, Thread>();

	static {
		// producer
		producerProps.put("bootstrap.servers", Config.getProperty("spring.kafka.bootstrap-servers"));
		producerProps.put("acks", "all");
		producerProps.put("retries", 3);
		producerProps.put("batch.size", 16384);
		producerProps.put("linger.ms", 1);
		producerProps.put("buffer.memory", 33554432);
		producerProps.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
		producerProps.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
		// consumer
		consumerProps.put("bootstrap.servers", Config.getProperty("mq.kafka.bootstrap-servers"));
		consumerProps.put("enable.auto.commit", "true");
		consumerProps.put("auto.commit.interval.ms", "1000");
		// A new group starts at the end of the topic, so messages sent before subscribe are not
		// delivered to it.
		consumerProps.put("auto.offset.reset", "latest"); // latest,earliest
		consumerProps.put("session.timeout.ms", "30000");
		consumerProps.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
		consumerProps.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
		adminClient = AdminClient.create(consumerProps);
	}
	
	private static String getGroupId(Subscriber subscriber) {
		// Example: topic "order" with index 3 gives "order_group_3"; the same subscriber always
		// maps to the same id, which is how remove finds what subscribe stored.
		return subscriber.getTopic() + "_group_" + subscriber.getIndex();
	}
	
	/** 拉取消息；取消订阅（wakeup）后关闭消费者并返回null */
	private static ConsumerRecords<String, String> poll(Consumer<String, String> consumer, Duration d) {
		try {
			return consumer.poll(d);
		} catch (WakeupException e) {
			consumer.close();
			return null;
		}
	}
	
	public Publisher createPublisher(String topic) {
		// Each call opens a new producer rather than sharing one.
		KafkaProducer<String,String> producer = new KafkaProducer<>(producerProps);
		return new KafkaPublisher(producer,topic);
	}

	public boolean subscribe(Subscriber subscriber) {
		String topic = subscriber.getTopic();
		String groupId = getGroupId(subscriber);
		// group.id is written into the shared map just before the consumer is built from it, so
		// each consumer takes the id that is current at construction.
		consumerProps.put("group.id", groupId);
		
		try {
			List<String> topics = new ArrayList<String>();
			topics.add(topic);
			Consumer<String, String> consumer = new KafkaConsumer<String, String>(consumerProps);
			consumer.subscribe(topics);
			consumers.put(groupId, consumer);
			final Duration d = Duration.ofMillis(1000);
			Runnable r = new Runnable() {
				public void run() {
					while (true) {
						// null means remove woke this consumer and poll has already closed it, so
						// the thread ends here.
						ConsumerRecords<String, String> records = poll(consumer, d);
						if (records == null)
							return;
						for (ConsumerRecord<String, String> record : records) {
							String value = record.value();
							try {
								JSONObject json = JSONObject.parseObject(value);
								subscriber.consume(json);
							}catch(Exception ex) {
								ex.printStackTrace();
								logger.error(ex.getMessage());
								logger.error("队列消费者（" + subscriber.getTopic() + ":" + subscriber.getIndex() + "）因前述异常未能处理此消息，继续处理后续消息");
							}
						}
						try {
							// An interrupt here does not end the loop; the thread ends through the
							// wakeup path.
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
			Thread t = new Thread(r);
			threads.put(groupId, t);
			t.start();
			return true;
		}
		catch(Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public boolean remove(Subscriber subscriber) {
		if(subscriber == null || adminClient == null)
			return false;
		String groupId = getGroupId(subscriber);
		List<String> groupIds = new ArrayList<String>();
		groupIds.add(groupId);
		//先停止消费线程：消费者离开消费组后，消费组才能删除
		Consumer<String, String> consumer = consumers.remove(groupId);
		if(consumer != null)
			consumer.wakeup();
		try {
			Thread t = threads.remove(groupId);
			if(t != null && t != Thread.currentThread())  //在消费线程中取消时不能等待自己
				t.join();
			// get() blocks until the broker answers, so a failed deletion is reported as false
			// even though the consumer has already stopped.
			adminClient.deleteConsumerGroups(groupIds).all().get();
		} catch(Exception ex) {
			logger.error("删除消费组 " + groupId + " 失败：" + ex.getMessage());
			return false;
		}
		
		return true;
	}
}
