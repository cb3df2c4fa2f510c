/*
 * Operations to pause, purge and resume a named print queue, plus the lists of queue names to act
 * on.
 */
package com.dranotia.lpmc.update.printqueue;

import java.util.List;

public interface PrintQueueService {
	void pause(String name);
	void purge(String name);
	void resume(String name);
	List<String> getAllCloudQueueNames();
	List<String> getAllHybridQueueNames();
}
