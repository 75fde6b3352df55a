/*
 * Queue contract: build a publisher per topic, and register or drop subscribers.
 */
package team.bangbang.common.queue;

public interface IQueueManager {
	public Publisher createPublisher(String topic);
	public boolean subscribe(Subscriber subscriber);
	public boolean remove(Subscriber subscriber);
}
