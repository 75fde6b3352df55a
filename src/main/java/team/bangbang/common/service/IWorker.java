/*
 * Declares a runnable task that can also report a text description of itself.
 */
package team.bangbang.common.service;

public interface IWorker extends Runnable {

	public String getDescription();

}
