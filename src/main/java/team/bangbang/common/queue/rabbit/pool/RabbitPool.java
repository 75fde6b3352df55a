/*
 * Keeps one pool of RabbitMQ connections, built once when the class loads, and opens channels on
 * connections borrowed from it.
 */
package team.bangbang.common.queue.rabbit.pool;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

public class RabbitPool {

	private static GenericObjectPool<Connection> objectPool = null;

	static {
		
		RabbitPoolFactory factory = new RabbitPoolFactory();
		
		// 对象池的配置
		GenericObjectPoolConfig<Connection> config = new GenericObjectPoolConfig();
		
		// 连接总数
		config.setMaxTotal(50);
		
		// 最大的idle 连接数
		config.setMaxIdle(20);
		
		// 最小的idle连接数
		config.setMinIdle(5);
		
		config.setMinEvictableIdleTimeMillis(-1);
		config.setSoftMinEvictableIdleTimeMillis(-1);
		
		config.setTimeBetweenEvictionRunsMillis(60000);
		
		objectPool = new GenericObjectPool<Connection>(factory, config);
	}
	
	public Channel getChannel() {
		if (objectPool == null) {
			return null;
		}
		
		try {
			Connection conn = objectPool.borrowObject();
			try {
				return conn.createChannel();
			} finally {
				// The connection goes back to the pool in this finally block whether or not
				// createChannel succeeded, so the returned channel runs on a connection the pool
				// may lend to other callers.
				objectPool.returnObject(conn);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
