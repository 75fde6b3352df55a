/*
 * Produces increasing long ids from the millisecond clock shifted left 12 bits plus a
 * per-millisecond counter. State is shared through synchronized nextId.
 */
package team.bangbang.common.data.generator;

/**
 * 序列号生成器：毫秒时间加毫秒内序号，生成唯一且递增的长整数
 */
public class Sequence {
	/** 毫秒内序号的位数 */
	private static final int SEQUENCE_BITS = 12;
	/**
	 * 4095, the largest counter value in one millisecond.
	 */
	private static final long SEQUENCE_MASK = (1L << SEQUENCE_BITS) - 1;

	private long lastTimestamp = -1L;
	private long sequence = 0L;

	public synchronized long nextId() {
		long timestamp = System.currentTimeMillis();
		// If the clock moves backwards, the last timestamp is reused, so ids never decrease.
		if (timestamp < lastTimestamp) {
			timestamp = lastTimestamp;
		}
		if (timestamp == lastTimestamp) {
			sequence = (sequence + 1) & SEQUENCE_MASK;
			if (sequence == 0) {
				// 本毫秒内序号用完，等待下一毫秒
				while (timestamp <= lastTimestamp) {
					timestamp = System.currentTimeMillis();
				}
			}
		} else {
			sequence = 0L;
		}
		lastTimestamp = timestamp;
		// For example, timestamp 1000 with counter 5 gives 1000 * 4096 + 5 = 4096005.
		return (timestamp << SEQUENCE_BITS) | sequence;
	}
}
