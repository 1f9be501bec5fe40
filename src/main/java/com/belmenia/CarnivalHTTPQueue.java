/*
 * Unbounded blocking queue of HTTP jobs; its Consumer loops on Carnival's shared queue, blocking
 * in take and running each job's executeHTTP in order until interrupted.
 */
package com.belmenia;

import java.util.concurrent.LinkedBlockingQueue;

class CarnivalHTTPQueue extends LinkedBlockingQueue<QueueableHttpRequest> {
	private static final long serialVersionUID = -6031706807019274076L;

	class Consumer implements Runnable {
		@Override
		public void run() {
			try {
				while (true) {
					consume(Carnival.getInstance().getQueue().take());
				}
			} catch (InterruptedException ex) {
			}
		}

		private void consume(QueueableHttpRequest request) {
			request.executeHTTP();
		}
	}
}
