/*
 * Maps each topic to a fanout exchange and each subscriber to its own durable queue bound to that
 * exchange, so every subscriber queue gets a copy of each published message. checkExchange
 * declares an exchange only when it is not yet recorded, either in the Redis set or, without
 * Redis, in the local set; subscribe and createPublisher both call it first. Channels come from a
 * new RabbitPool each time. subscribe leaves its channel open for deliveries, while the declare
 * and delete paths close theirs.
 */
package team.bangbang.common.queue.rabbit;

import com.alibaba.fastjson.JSONObject;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import team.bangbang.common.queue.IQueueManager;
import team.bangbang.common.queue.Publisher;
import team.bangbang.common.queue.Subscriber;
import team.bangbang.common.queue.rabbit.pool.RabbitPool;
import team.bangbang.common.redis.RedisUtil;

public class RabbitManager implements IQueueManager {
	private final static Logger logger = LoggerFactory.getLogger(RabbitManager.class);
	// 记录所有exchange（topic）的set，减少通信次数，使性能提高
	private static Set<String> exchanges = new HashSet<String>();
	private static final String KEY = "RABBIT_EXCHANGES";

	/**
	 * Example: topic "order" gives exchange "order_Exchange"; getQueueName gives "order_3" for
	 * index 3 on that topic.
	 */
	public static String getExchangeName(String topic) {
		return topic + "_Exchange";
	}

	private static String getQueueName(Subscriber subscriber) {
		return subscriber.getTopic() + "_" + subscriber.getIndex();
	}

	private static void checkExchange(String topic) {
		String exchangeName = getExchangeName(topic);
		if (RedisUtil.HAS_REDIS) {
			// 第一次获取时为null，但不会被返回，而是直接遇到下面的exchangeDeclare语句
			Set<String> s = RedisUtil.getSet(KEY);
			if (s != null && s.contains(exchangeName))
				return;
		} else {
			if (exchanges.contains(exchangeName))
				return;
		}
		RabbitPool rp = new RabbitPool();
		Channel channel = rp.getChannel();
		try {
			// The name is recorded only after the declare succeeds, so a failed declare is tried
			// again on the next call.
			channel.exchangeDeclare(exchangeName, BuiltinExchangeType.FANOUT.getType());
			if (RedisUtil.HAS_REDIS) {
				RedisUtil.addIntoSet(KEY, exchangeName);
			} else {
				exchanges.add(exchangeName);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (channel != null) {
				try {
					channel.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public Publisher createPublisher(String topic) {
		checkExchange(topic);
		RabbitPool rp = new RabbitPool();
		Channel channel = rp.getChannel();
		// The channel is handed to the publisher still open.
		return new RabbitPublisher(channel, topic);
	}

	@Override
	public boolean subscribe(Subscriber subscriber) {
		String topic = subscriber.getTopic();
		checkExchange(topic);
		String queueName = getQueueName(subscriber);
		final RabbitPool rp = new RabbitPool();
		Channel channel = null;
		try {
			channel = rp.getChannel();
			setExchangeProperty(channel, queueName, getExchangeName(topic), BuiltinExchangeType.FANOUT.getType());
			Consumer consumer = new DefaultConsumer(channel) {
				@Override
				public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties,
						byte[] body) throws IOException {
					// The queue is bound with the string "fanout" as its routing key; deliveries
					// whose routing key differs are dropped without reaching consume.
					if (envelope.getRoutingKey().equals(BuiltinExchangeType.FANOUT.getType())) {
						String message = new String(body, "UTF-8");
						try {
							JSONObject json = JSONObject.parseObject(message);
							subscriber.consume(json);
						} catch (Exception ex) {
							ex.printStackTrace();
							logger.error(ex.getMessage());
						}
					}
				}
			};
			// With autoAck true a message counts as acknowledged on delivery, so one whose consume
			// throws is not redelivered.
			channel.basicConsume(queueName, true, consumer);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	private void setExchangeProperty(Channel channel, String queueName, String exchangeName, String routingKey) {
		try {
			// Durable, not exclusive and not auto-deleted: the queue outlives this connection and
			// keeps collecting messages until remove deletes it.
			channel.queueDeclare(queueName, true, false, false, null);
			channel.queueBind(queueName, exchangeName, routingKey);
			// 确保公平分发，消息的分发优先让给空闲消费者消息，每次发送1条
			channel.basicQos(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean remove(Subscriber subscriber) {
		if (subscriber == null)
			return false;
		String queueName = getQueueName(subscriber);
		RabbitPool rp = new RabbitPool();
		Channel channel = null;
		try {
			channel = rp.getChannel();
			// Deleting the queue also discards any messages still waiting in it.
			channel.queueDelete(queueName);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (channel != null) {
				try {
					channel.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
}
