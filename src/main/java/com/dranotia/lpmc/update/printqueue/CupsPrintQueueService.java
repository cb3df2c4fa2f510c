/*
 * Serves CUPS systems on Linux and macOS: pause, purge and resume do nothing, and both queue-name
 * lists are empty, so callers find no queues to handle.
 */
package com.dranotia.lpmc.update.printqueue;

import java.util.Collections;
import java.util.List;

public class CupsPrintQueueService implements PrintQueueService {

	@Override
	public void pause(String printQueueName) {

	}

	@Override
	public void purge(String printQueueName) {

	}

	@Override
	public void resume(String printQueueName) {

	}

	@Override
	public List<String> getAllCloudQueueNames() {
		return Collections.emptyList();
	}

	@Override
	public List<String> getAllHybridQueueNames() {
		return Collections.emptyList();
	}
}
